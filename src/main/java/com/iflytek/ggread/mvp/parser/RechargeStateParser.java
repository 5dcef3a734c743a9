/*
 * Returns the "result" string of a recharge query, empty if absent; malformed JSON throws
 * JSONException to the caller.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeStateParser extends AbstractParser<String> {

    @Override
    public String parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return dataJson.optString("result");
    }
}
