/*
 * Reads "orderId" from an order-confirmation response; malformed JSON is logged and yields null,
 * while a missing key yields an empty string.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmParser extends AbstractParser<String> {

    @Override
    public String parse(String data) {
        String orderId = null;
        try {
            JSONObject dataJson = new JSONObject(data);
            orderId = dataJson.optString("orderId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderId;
    }
}
