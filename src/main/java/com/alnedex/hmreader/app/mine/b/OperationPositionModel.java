/*
 * Fetches the list of operation positions from the server, reads the copy of that list kept in
 * preferences, and posts participation in a position's activity. POSITIONS_TYPE is the one list
 * type used both to decode the server response and to decode the kept JSON, so whatever writes the
 * preference must store the same shape. Requests are enqueued on the shared RequestManager and
 * answer through their callbacks later.
 */
package com.alnedex.hmreader.app.mine.b;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.ParticipateOppActInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The operation positions (places on the screens with their adverts and activities) and taking
 * part in their activities. OperationPositionLoader keeps the loaded positions in preference
 * "operation_position_data".
 */
public class OperationPositionModel {

    /**
     * Built once through a TypeToken subclass so that Gson keeps OperationPosition as the element
     * type, which erasure would drop from a plain List.
     */
    static final Type POSITIONS_TYPE = new TypeToken<List<OperationPosition>>() {
    }.getType();

    /**
     * GET operation/positions?lastTime=&cityLev=&vipType=&mac=; data: [OperationPosition].
     */
    public void loadPositions(long lastTime, String cityLev, String vipType, String mac, ActionCallback<List<OperationPosition>> callback) {
        Request request = Request.newInstance()
                .get()
                .url("operation/positions")
                .addParam("lastTime", String.valueOf(lastTime))
                .addParam("cityLev", cityLev)
                .addParam("vipType", vipType)
                .addParam("mac", mac)
                .type(POSITIONS_TYPE)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * The positions last kept; none when nothing was kept.
     */
    public List<OperationPosition> getCachedPositions() {
        String json = PreferenceUtils.getInstance().getString("operation_position_data");
        List<OperationPosition> positions = null;
        // A blank or missing entry skips parsing. A malformed entry makes Gson throw, and that is
        // logged and treated as if nothing were kept.
        if (!StringUtils.isBlank(json)) {
            try {
                positions = new Gson().fromJson(json, POSITIONS_TYPE);
            } catch (RuntimeException e) {
                Logging.e("OperationPositionModel", "bad kept positions: " + e);
            }
        }
        // Never returns null: the JSON text "null" also makes Gson return null, and that case ends
        // here as a new empty list too.
        return positions != null ? positions : new ArrayList<OperationPosition>();
    }

    /**
     * POST operation/participate (userId, actId); data: ParticipateOppActInfo.
     */
    public void participateOppAct(String userId, long actId, ActionCallback<ParticipateOppActInfo> callback) {
        Request request = Request.newInstance()
                .post()
                .url("operation/participate")
                .addParam("userId", userId)
                .addParam("actId", String.valueOf(actId))
                .type(ParticipateOppActInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }
}
