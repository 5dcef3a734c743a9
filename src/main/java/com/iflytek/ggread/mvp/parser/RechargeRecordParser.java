/*
 * Maps a recharge-creation response onto a RechargeRecord, taking the id from "rechargeId" and the
 * price from the "coin" field.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.RechargeRecord;

import org.json.JSONObject;

public class RechargeRecordParser extends AbstractParser<RechargeRecord> {

    @Override
    public RechargeRecord parse(String data) {
        JSONObject dataJson = null;
        RechargeRecord record = null;
        try {
            dataJson = new JSONObject(data);

            record = new RechargeRecord();
            record.setId(dataJson.optString("rechargeId"));
            record.setCarrier(dataJson.optString("carrier"));
            record.setType(dataJson.optString("type"));
            record.setPrice(dataJson.optString("coin"));
            record.setPort(dataJson.optString("port"));
            record.setMessage(dataJson.optString("message"));
            record.setUrl(dataJson.optString("url"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, not only JSON errors, discards the half-filled record, so callers get
            // either a full record or null.
            record = null;
        }

        return record;
    }
}
