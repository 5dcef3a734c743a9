/*
 * Pulls the "token" string out of a token response; an absent key gives an empty string, and
 * malformed JSON throws JSONException.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MiGuTokenParser extends AbstractParser<String> {

    @Override
    public String parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return dataJson.optString("token");
    }
}
