/*
 * Receives the online configuration requested by the splash screen and only logs it as a string;
 * no value from it is applied.
 */
package com.iflytek.ggread.activity;

import com.iflytek.sunflower.OnlineConfigListener;
import com.iflytek.util.log.Logging;

import org.json.JSONObject;

class GuGuAuthConfigListener implements OnlineConfigListener {
    private GuGuAuthActivity activity;

    GuGuAuthConfigListener(GuGuAuthActivity a){
        activity = a;
    }
    @Override
    public void onDataReceived(JSONObject jsonObject) {
        Logging.d("TAG", jsonObject.toString());
    }
}
