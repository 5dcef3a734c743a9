/*
 * Parses order-type responses. parseList takes the whole body, pulls out its "orderList" array and
 * passes that array's text to the base class's list handling. parse maps one element's type, price
 * and description into an OrderType, and logs the error and returns null when the text is not
 * JSON.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.OrderType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeParser extends AbstractParser<OrderType> {

    @Override
    public OrderType parse(String data) {
        JSONObject dataJson = null;
        OrderType record = null;
        try {
            dataJson = new JSONObject(data);

            record = new OrderType();
            record.setType(dataJson.optString("type"));
            // optDouble gives NaN for a missing or non-numeric price, and the float cast keeps it
            // NaN.
            record.setPrice((float) dataJson.optDouble("price"));
            record.setDescription(dataJson.optString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return record;
    }

    @Override
    public ArrayList<OrderType> parseList(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        return super.parseList(dataJson.optJSONArray("orderList").toString());
    }
}
