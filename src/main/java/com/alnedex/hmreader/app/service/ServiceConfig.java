/*
 * Holds the settings an anchor choice depends on, read once from preferences by from().
 * AnchorSelector then matches anchors against the voice name stored here.
 */
package com.alnedex.hmreader.app.service;

import android.content.Context;

import com.iflytek.lab.util.PreferenceUtils;

/**
 * The listening settings an anchor is chosen by: the voice the user picked last (kept by
 * TtsPlayerParams under "anchor_identifier").
 */
public class ServiceConfig {

    public final Context context;
    public final String voiceName;

    /**
     * Package-private: outside this package a config is built only through from().
     */
    ServiceConfig(Context context, String voiceName) {
        this.context = context;
        this.voiceName = voiceName;
    }

    public static ServiceConfig from(Context context) {
        return new ServiceConfig(context, PreferenceUtils.getInstance().getString("anchor_identifier"));
    }
}
