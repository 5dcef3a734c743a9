/*
 * Wraps the payment and account requests. Each network method builds a signed POST to a path under
 * VersionInfo.MIGU_SERVER through a fresh RequestManager, adds form parameters, names a parser
 * class and enqueues the caller's callback, so it returns nothing and results arrive
 * asynchronously. Each parser's type matches the callback's type parameter, for example
 * BalanceParser yields Float for RequestJSONCallback<Float>. createOrder's callback receives the
 * order id that confirmOrder takes, and recharge's RechargeRecord carries the id that
 * confirmRecharge and queryRechargeState take. The class has no fields; its only local state is
 * the two balances cached in IflySetting.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.bean.RechargeRecord;
import com.iflytek.ggread.mvp.parser.OrderCreationParser;
import com.iflytek.ggread.mvp.parser.OrderTypeParser;
import com.iflytek.ggread.mvp.parser.RechargeRecordParser;
import com.iflytek.ggread.mvp.parser.RechargeStateParser;
import com.iflytek.ggread.mvp.parser.gugu.BalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBalanceParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuTokenParser;
import com.iflytek.ggread.mvp.parser.migu.OrderConfirmParser;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.setting.IflySetting;

import java.util.ArrayList;

public class PayModel {

    /**
     * Account-kind codes 0 and 1; the request methods below take sourceid as a string such as "1"
     * or "2" rather than these ints.
     */
    public static final int ACCOUNT_TYPE_GUGU = 0;
    public static final int ACCOUNT_TYPE_MIGU = 1;

    //**********************************************************************************************
    // 对外提供的接口
    //**********************************************************************************************

    /*****************************************************************************************
     * 查询咕咕阅读账户余额
     * <p>
     * <b>Abstract</b><br/>
     * 查询咕咕阅读账户余额
     *
     * @param userId   用户id
     * @param phone    移动手机号
     * @param callback 结果回调
     */
    public void balanceGuGu(final String userId, final String phone,
                            RequestJSONCallback<Float> callback) {
        // Same endpoint as balanceMiGu; only sourceid "1" and BalanceParser, which reads the
        // "balance" field, tell the two apart.
        String url = VersionInfo.MIGU_SERVER + "/user/balance";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("sourceid", "1")
                .addParams("userid", userId)
                .addParams("phone", phone)
                .signature(true)
                .parser(BalanceParser.class)
                .enqueue(callback);
    }

    /**
     * 查询咪咕阅读账户余额
     */
    public void balanceMiGu(final String userId, final String phone,
                            RequestJSONCallback<Float> callback) {
        // sourceid "2" selects the other account, and MiGuBalanceParser reads "ticket" instead of
        // "balance"; a missing field gives NaN from optDouble.
        String url = VersionInfo.MIGU_SERVER + "/user/balance";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("sourceid", "2")
                .addParams("userid", userId)
                .addParams("phone", phone)
                .signature(true)
                .parser(MiGuBalanceParser.class)
                .enqueue(callback);
    }

    /**
     * 消费确认接口
     *
     * @param sourceId 咕咕和咪咕
     * @param orderId  订单id
     */
    public void confirmOrder(final String sourceId, String orderId, RequestJSONCallback<String> callback) {
        // The callback gets the "orderId" string that OrderConfirmParser reads back, or null when
        // the body is not valid JSON.
        String url = VersionInfo.MIGU_SERVER + "/order/confirmation";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("orderid", orderId)
                .signature(true)
                .parser(OrderConfirmParser.class)
                .enqueue(callback);
    }

    public void confirmRecharge(final String rechargeId, String verifyCode, RequestJSONCallback callback) {
        // No parser class is named here, unlike the other requests in this class, and the callback
        // is the raw RequestJSONCallback type; rechargeId is the id that RechargeRecordParser took
        // from "rechargeId".
        String url = VersionInfo.MIGU_SERVER + "/recharge/verification";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("rechargeid", rechargeId)
                .addParams("verifycode", verifyCode)
                .signature(true)
                .enqueue(callback);
    }

    /**
     * 获取订单id
     *
     * @param sourceId 1：咕咕阅读 2：咪咕阅读
     * @param userId   用户id
     * @param phone    电话号码
     * @param bookId   书籍id
     * @param chapter  章节序号
     */
    public void createOrder(final String sourceId, final String userId, final String phone,
                            String bookId, String chapter, String type, RequestJSONCallback<String> callback) {
        // chapter goes out as "chaptersort"; the callback receives the "orderId" string from
        // OrderCreationParser, or null on unparseable JSON.
        String url = VersionInfo.MIGU_SERVER + "/order/creation";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("bookid", bookId)
                .addParams("chaptersort", chapter)
                .addParams("userid", userId)
                .addParams("phone", phone)
                .addParams("type", type)
                .signature(true)
                .parser(OrderCreationParser.class)
                .enqueue(callback);
    }

    /**
     * 获取本地缓存金额
     */
    public float getLocalBalanceGuGu() {
        // Reads only the value last saved by setLocalBalanceGuGu, with no request, so it lags
        // until a new balanceGuGu result is stored.
        return IflySetting.getInstance().getFloat("balanceGuGu");
    }

    /**
     * 获取本地缓存金额
     */
    public float getLocalBalanceMiGu() {
        return IflySetting.getInstance().getFloat("balanceMiGu");
    }

    /**
     * 获取订阅书籍章节token
     */
    public void getToken(String phone, RequestJSONCallback<String> callback) {
        // Only the phone number is sent; MiGuTokenParser hands back the "token" field, or an empty
        // string if it is absent.
        String url = VersionInfo.MIGU_SERVER + "/user/token";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("phone", phone)
                .signature(true)
                .parser(MiGuTokenParser.class)
                .enqueue(callback);
    }

    /**
     * 查询出该用户可以购买的章节有哪些类型
     *
     * @param sourceId 1：咕咕阅读 2：咪咕阅读
     * @param userId   用户id
     * @param phone    手机号码
     * @param bookId   书籍id
     * @param chapter  章节序号
     */
    public void orderType(final String sourceId, final String userId, final String phone,
                          final String bookId, String chapter,
                          RequestJSONCallback<ArrayList<OrderType>> callback) {
        // OrderTypeParser.parseList unwraps the "orderList" array, so the callback gets an
        // ArrayList<OrderType> while the parser's element type is OrderType.
        String url = VersionInfo.MIGU_SERVER + "/order/list";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("sourceid", sourceId)
                .addParams("phone", phone)
                .addParams("bookid", bookId)
                .addParams("chaptersort", chapter)
                .addParams("userid", userId)
                .signature(true)
                .parser(OrderTypeParser.class)
                .enqueue(callback);
    }

    /**
     * 查询充值状态
     */
    public void queryRechargeState(String rechargeId, RequestJSONCallback<String> callback) {
        // The callback gets the "result" string as sent; its values are not interpreted here.
        String url = VersionInfo.MIGU_SERVER + "/recharge/query";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("rechargeid", rechargeId)
                .signature(true)
                .parser(RechargeStateParser.class)
                .enqueue(callback);
    }

    /**
     * 充值咕点接口
     */
    public void recharge(String price, final String userId, final String phone,
                         final String carrier,
                         RequestJSONCallback<RechargeRecord> callback) {
        // price and carrier are sent as strings; the callback gets a RechargeRecord, or null if
        // parsing failed.
        String url = VersionInfo.MIGU_SERVER + "/recharge/creation";
        RequestManager.newInstance().post()
                .url(url)
                .addParams("price", price)
                .addParams("userid", userId)
                .addParams("phone", phone)
                .addParams("carrier", carrier)
                .signature(true)
                .parser(RechargeRecordParser.class)
                .enqueue(callback);
    }

    /**
     * 保存本地缓存金额
     */
    public void setLocalBalanceGuGu(float balance) {
        // Writes the key that getLocalBalanceGuGu reads, so the two key strings must stay
        // identical.
        IflySetting.getInstance().setSetting("balanceGuGu", balance);
    }

    /**
     * 保存本地缓存金额
     */
    public void setLocalBalanceMiGu(float balance) {
        // Writes the key that getLocalBalanceMiGu reads, so the two key strings must stay
        // identical.
        IflySetting.getInstance().setSetting("balanceMiGu", balance);
    }
}
