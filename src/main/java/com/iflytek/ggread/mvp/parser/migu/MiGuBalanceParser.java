/*
 * Extracts the "ticket" number as the balance Float; a missing or non-numeric value gives NaN, and
 * malformed JSON throws.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MiGuBalanceParser extends AbstractParser<Float> {

    @Override
    public Float parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return (float) dataJson.optDouble("ticket");
    }
}
