/*
 * Wraps two signed login requests to the plugin server, neither with a parser, and each reports
 * the reply to a String callback. loadSMSCode posts characteristicCode as phonenum to the
 * identify-code endpoint. login sends phone and code to the login endpoint as a GET rather than a
 * POST.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;

public class LoginModel {


    /**
     * 发送短信验证码
     * @param characteristicCode
     * @param callback
     */
    public void loadSMSCode(String characteristicCode, RequestJSONCallback<String> callback) {
        String url = VersionInfo.PLUGIN_SERVER_URL + "app/user/getidentifycode.ajax";
        RequestManager.newInstance().post().url(url).addParams("phonenum", characteristicCode)
                        .signature(true).parser(null).enqueue(callback);
    }

    public void login(String phone, String smsCode, RequestJSONCallback<String> callback) {
        String url = VersionInfo.PLUGIN_SERVER_URL + "app/user/login.ajax";
        RequestManager.newInstance().get()
                .url(url)
                .addParams("phonenum", phone)
                .addParams("code", smsCode)
                .signature(true)
                .parser(null)
                .enqueue(callback);
    }

}
