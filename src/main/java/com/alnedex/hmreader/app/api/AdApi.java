/*
 * Groups the app's ad network calls as static helpers. Ad configs are fetched through
 * RequestManager and cached as a JSON file under the external cache directory. The read, save and
 * load helpers all find that file through getCacheFilePath. Ad requests and tracking pings skip
 * RequestManager's Request type and go straight to its OkHttpClient, with replies handled by
 * AdResponseCallback and TrackingCallback. escapeUnicode is a standalone string helper.
 */
package com.alnedex.hmreader.app.api;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.LocalFileManager;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.MapUtils;
import com.alnedex.hmreader.app.bean.AppAdConfigs;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;

public class AdApi {

    /**
     * Queues one GET to the configured ad-config URL on the shared RequestManager, and the result
     * arrives asynchronously through the callback.
     */
    public static void fetchAdConfigs(ActionCallback<AppAdConfigs> callback) {
        String url = AppConfig.getAdConfigsUrl();
        Request request = Request.newInstance()
                .get()
                .url(url)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Hands the same cache path used by readCachedAdConfigs and saveCachedAdConfigs, together with
     * the callback, to LocalFileManager.
     */
    public static void loadCachedAdConfigs(ActionCallback<AppAdConfigs> callback) {
        String filePath = getCacheFilePath();
        LocalFileManager.newInstance()
                .file(filePath)
                .callback(callback);
    }

    /**
     * Reads the cache synchronously on the calling thread; on an IOException the trace is printed
     * and the empty initial value is returned instead.
     */
    public static String readCachedAdConfigs() {
        String str = "";
        String filePath = getCacheFilePath();
        try {
            str = FileUtils.readDataFromFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Write failures are only printed, so callers get no signal that a later read may still see
     * older content.
     */
    public static void saveCachedAdConfigs(String json) {
        String filePath = getCacheFilePath();
        try {
            FileUtils.writeDataToFile(filePath, json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves to the external cache directory, then http, then advert_configs.json, creating the
     * http directory on first use so the first write has a parent to land in.
     */
    private static String getCacheFilePath() {
        File parentDir = new File(HMApp.getInstance().getExternalCacheDir(), "http");
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        File cacheFile = new File(parentDir, "advert_configs.json");
        return cacheFile.getAbsolutePath();
    }

    /**
     * Builds a JSON object of ad unit, app, device and screen fields and posts it to the server's
     * ad/request endpoint. The raw response goes to an AdResponseCallback that also receives
     * sceneId.
     */
    public static void requestAd(final String sceneId,
                                 final String requestId,
                                 final String thirdPartyAdUnitId,
                                 final String adUnitId,
                                 final String appId,
                                 final String appName,
                                 final String pkgName,
                                 final String sign,
                                 final String secretKey,
                                 String userAgent,
                                 int adWidth,
                                 int adHeight,
                                 ActionCallback<String> callback) {
        JsonObject params = new JsonObject();
        //广告单元ID
        params.addProperty("adunitid", adUnitId);
        //物料类别，填"json"
        params.addProperty("tramaterialtype", "json");
        //支持deeplink跳转，0不支持,1支持
        params.addProperty("is_support_deeplink", "1");
        //设备类型，0表示phone
        params.addProperty("devicetype", "0");
        //操作系统
        params.addProperty("os", "Android");
        //系统版本		字符串，示例：6.0.1
        params.addProperty("osv", IflyHelper.getOSVersionName());
        //Android系统:android_id
        params.addProperty("adid", IflyHelper.getAndroidId(HMApp.getInstance()));
        //IMEI(设备唯一识别码)
        params.addProperty("imei", IflyHelper.getIMEI(HMApp.getInstance()));
        // Every device field is read from the application context at call time, so values reflect
        // the current network and screen.
        params.addProperty("mac", IflyHelper.getMacAddress(HMApp.getInstance()));
        params.addProperty("density", CommonUtils.getDensity(HMApp.getInstance()));//设备像素密度
        params.addProperty("operator", IflyHelper.getNetworkProvider(HMApp.getInstance()));//运营商类型
        //网络类型
        params.addProperty("net", IflyHelper.getCurrentNetworkType(HMApp.getInstance()));
        //设备IP
        params.addProperty("ip", IflyHelper.getHostIP());
        //请求流量源的userAgent信息
        params.addProperty("ua", userAgent);
        //unix时间戳
        params.addProperty("ts", System.currentTimeMillis());
        //广告展示容器的宽度
        params.addProperty("adw", adWidth);
        //广告展示容器的高度
        params.addProperty("adh", adHeight);
        //设备分辨率的宽
        params.addProperty("dvw", CommonUtils.getScreenWidth(HMApp.getInstance()));
        //设备分辨率的高
        params.addProperty("dvh", CommonUtils.getScreenHeight(HMApp.getInstance()));
        //设备方向，0表示正向竖屏
        params.addProperty("orientation", "0");
        //手机生产商
        params.addProperty("vendor", IflyHelper.getOSManufacturer());
        //手机型号
        params.addProperty("model", IflyHelper.getDeviceModel());
        //系统语言
        params.addProperty("lan", "zh-CN");
        params.addProperty("isboot", "0");
        //当次请求需要获取广告的个数
        params.addProperty("batch_cnt", "1");
        //appid
        params.addProperty("appid", appId);
        //app名称
        params.addProperty("appname", appName);
        //包名
        params.addProperty("pkgname", pkgName);
        OkHttpClient okHttpClient = RequestManager.getInstance().getOkHttpClient();
        // The ad server sits on the server setting too.
        String url = AppConfig.getServerUrl() + "ad/request";
        // The JSON text is sent verbatim as the body under the form-urlencoded media type below;
        // it is not rewritten as key=value pairs.
        String json = params.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), json);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url);
        builder.post(requestBody);

        // onStart runs on the calling thread before the call is queued, so it always precedes any
        // result delivered through AdResponseCallback.
        if (callback != null) {
            callback.onStart();
        }
        okHttpClient.newCall(builder.build()).enqueue(new AdResponseCallback(callback, sceneId));
    }

    /**
     * Fire-and-forget GET: each map entry becomes a header, and builder.header replaces an earlier
     * value of the same name. A null or empty map adds none, and the outcome goes to a
     * TrackingCallback, never the caller.
     */
    public static void sendTrackingRequest(String url, Map<String, String> params) {
        OkHttpClient okHttpClient = RequestManager.getInstance().getOkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        if (!MapUtils.isEmpty(params)) {
            for (String key : params.keySet()) {
                builder.header(key, params.get(key));
            }
        }
        builder.url(url);
        okHttpClient.newCall(builder.build()).enqueue(new TrackingCallback());
    }

    /**
     * Sends one headerless tracking GET per array entry in index order; the calls run
     * asynchronously, so they may complete in any order.
     */
    public static void sendTrackingUrls(org.json.JSONArray urls) {
        if (urls == null || urls.length() <= 0) return;
        int length = urls.length();
        for (int i = 0; i < length; i++) {
            String url = urls.optString(i);
            sendTrackingRequest(url, null);
        }
    }

    public static String escapeUnicode(String src) {
        StringBuffer buf = new StringBuffer();
        int len = src.length();
        for (int i = 0; i < len; i++) {
            char ch = src.charAt(i);
            if (ch > 0x1F && ch < 0x7F) { //可打印ASCII字符
                buf.append(ch);
            } else {
                //其他字符转为unicode转义
                buf.append(String.format("\\u%04x", (int) ch));
            }
        }
        return buf.toString();
    }
}
