/*
 * Reads the promotion list from preferences and reduces it to the first message that names a
 * package. From that message it then derives the installer's download address and file name.
 * Parsing never throws and never returns null, so callers can iterate the result directly.
 */
package com.alnedex.hmreader.app.mine.flow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.FlowMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotion of the data-traffic partner app ("flow" app) offered instead of a download: the
 * promotion messages kept in the preferences ("flow.msg", a JSON list of FlowMsg), and where the
 * partner app's installer comes from.
 */
public class FlowMsgHelper {

    static final String KEY_FLOW_MSG = "flow.msg";

    /** The saved promotion messages as JSON, or null when none was saved. */
    public static String getSavedMsg() {
        return PreferenceUtils.getInstance().getString(KEY_FLOW_MSG, null);
    }

    public static List<FlowMsg> getFlowMsgList() {
        return parseList(getSavedMsg());
    }

    static List<FlowMsg> parseList(String json) {
        // Blank or missing JSON gives a new empty list. A malformed entry is caught below and
        // gives the same, as does the JSON text "null", for which Gson returns null.
        if (StringUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        try {
            List<FlowMsg> list = new Gson().fromJson(json, new TypeToken<List<FlowMsg>>() {
            }.getType());
            return list == null ? new ArrayList<FlowMsg>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The message of a partner app among the list (the first with a package), or null. */
    public static FlowMsg findFlowMsg(List<FlowMsg> list) {
        if (list != null) {
            for (FlowMsg msg : list) {
                // Null entries and entries with a blank package are skipped: for [null, package
                // "", package "a.b"], the third entry is returned.
                if (msg != null && !StringUtils.isBlank(msg.getFlowAppPackageName())) {
                    return msg;
                }
            }
        }
        return null;
    }

    public static FlowMsg parseFlowMsg(String json) {
        return findFlowMsg(parseList(json));
    }

    /** Where the partner app's installer is downloaded from. */
    public static String getApkUrl(FlowMsg msg) {
        return msg == null ? null : msg.downloadUrl;
    }

    /** The file name the installer is kept under. */
    public static String getApkPath(FlowMsg msg) {
        // The package name plus ".apk", so a message for package "a.b" gives "a.b.apk".
        return msg == null ? null : msg.flowAppPackageName + ".apk";
    }
}
