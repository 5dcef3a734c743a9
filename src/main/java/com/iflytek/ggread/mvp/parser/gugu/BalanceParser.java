/*
 * Extracts the "balance" number as a Float; a missing or non-numeric value becomes NaN, and
 * malformed JSON throws.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser extends AbstractParser<Float> {

    @Override
    public Float parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return (float) dataJson.optDouble("balance");
    }
}
