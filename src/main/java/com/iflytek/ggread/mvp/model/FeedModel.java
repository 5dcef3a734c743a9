/*
 * Sends user feedback to the plugin server's feedback endpoint as a signed POST, with no parser,
 * and the reply goes to callback. productCode is sent as channelcode, appVersion as version, and
 * the numeric feedType as the text contenttype.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;

public class FeedModel {

    public void sendFeed(String content,String productCode,String appVersion,String guid,int feedType,String contact,RequestJSONCallback<String> callback){
        String url = VersionInfo.PLUGIN_SERVER_URL + "app/user/feedback.ajax";
        RequestManager.newInstance().post().url(url).addParams("content",content)
                .addParams("channelcode",productCode).addParams("version",appVersion)
                .addParams("guid",guid)
                .addParams("contenttype",feedType+"")
                .addParams("contact",contact)
                .signature(true)
                .parser(null).enqueue(callback);

    }
}
