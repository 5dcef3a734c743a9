/*
 * Turns an order-creation response into its "orderId" string; malformed JSON is logged and gives
 * null, while a missing key gives an empty string.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCreationParser extends AbstractParser<String> {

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
