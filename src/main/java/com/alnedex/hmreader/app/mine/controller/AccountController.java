/*
 * Holds a step to run after a third-party sign-in.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.ThirdPartyInfo;

/**
 * Account steps that follow a sign-in.
 */
public class AccountController {

    public static final String KEY_THIRD_PARTY_INFO = "third_party_info";

    /**
     * A third-party sign-in registered a new account: the platform account it was made from is
     * kept with it.
     */
    public static void onThirdPartyRegistered(Context context, ThirdPartyInfo info) {
        if (info == null) {
            return;
        }
        // Serialized with Gson under KEY_THIRD_PARTY_INFO, replacing any info saved earlier; a
        // null info leaves the earlier info in place.
        PreferenceUtils.getInstance().putString(KEY_THIRD_PARTY_INFO, new Gson().toJson(info));
    }
}
