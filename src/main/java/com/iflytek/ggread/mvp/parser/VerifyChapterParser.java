/*
 * Reads "verifyResult" as an int: 1 gives true, while 0, any other number or a missing key gives
 * false.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyChapterParser extends AbstractParser<Boolean> {

    @Override
    public Boolean parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return dataJson.optInt("verifyResult") == 1;
    }
}
