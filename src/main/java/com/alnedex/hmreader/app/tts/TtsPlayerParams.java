/*
 * Holds the synthesizer settings that TtsPlayer.applyParams pushes to the engine, and loads and
 * saves them through PreferenceUtils. fromPreferences rebuilds an object from stored keys, falls
 * back to a default voice name and normalizes speed and engine type. saveToPreferences writes the
 * same keys asynchronously. buildResourcePath puts together the resource list the local engine
 * needs, and updateFrom copies a chosen anchor's voice and avatar into an existing object.
 */
package com.alnedex.hmreader.app.tts;

import android.util.Log;

import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

public class TtsPlayerParams {

    public String extraParams = null;
    public String engineType = "cloud";
    public String localResourcePath;
    public boolean netCheck = false;
    public int effect = -1;
    public int speed = 50;
    /**
     * pitch, timeout and ttsProcScale are held as strings and passed to the engine as they are;
     * speed and volume are ints that applyParams turns into strings.
     */
    public String pitch = "50";
    public int volume = 50;
    public String streamType = "3";
    public String timeout = "8000";
    public String ttsProcScale = "10000";
    public String voiceName;
    public String voiceId;
    public String anchorAvatar;

    public static TtsPlayerParams fromPreferences(AnchorUtils.AnchorInfo defaultVoice) {
        TtsPlayerParams params = new TtsPlayerParams();

        params.engineType = PreferenceUtils.getInstance().getString("engine_type", "cloud");
        params.voiceName = PreferenceUtils.getInstance().getString("anchor_identifier");
        params.anchorAvatar = PreferenceUtils.getInstance().getString("anchor_avatar");
        if (defaultVoice == null) {
            Log.w("TTSPlayerParams", "找不到默认的主播");
        }
        // A stored voice name wins; the default voice is used only when the stored one is blank
        // and a default was given.
        if (StringUtils.isBlank(params.voiceName) && defaultVoice != null) {
            params.voiceName = defaultVoice.voice.voiceName;
        }

        // Any stored engine type other than "local", including a missing one, is normalized to
        // "cloud"; only "local" builds a resource path from the voice name.
        if ("local".equals(params.engineType)) {
            params.engineType = "local";
            params.localResourcePath = buildResourcePath(
                    params.voiceName);
        } else {
            params.engineType = "cloud";
        }

        // effect
        params.effect = PreferenceUtils.getInstance().getInt("effect", -1);

        // speed
        params.speed = PreferenceUtils.getInstance().getInt("speed", params.speed);
        boolean invalid;
        // Only six speed values are accepted; any other stored value, such as 60, is reset to 50.
        switch (params.speed) {
            case 25:
            case 38:
            case 50:
            case 63:
            case 75:
            case 100:
                invalid = false;
                break;
            default:
                invalid = true;
                break;
        }
        if (invalid) {
            //  恢复默认的语速 对于异常的值
            params.speed = 50;
        }
        // volume
        params.volume = PreferenceUtils.getInstance().getInt("volume", params.volume);

        // voice id
        params.voiceId = PreferenceUtils.getInstance().getString("voice.id", null);
        return params;
    }

    /**
     * A null argument writes nothing. localResourcePath and extraParams are not saved;
     * fromPreferences rebuilds the path from the engine type and voice name.
     */
    public static void saveToPreferences(TtsPlayerParams params) {

        if (params != null) {
            PreferenceUtils.getInstance().putStringAsync("engine_type", params.engineType);
            PreferenceUtils.getInstance().putStringAsync("anchor_identifier", params.voiceName);
            PreferenceUtils.getInstance().putStringAsync("voice.id", params.voiceId);
            PreferenceUtils.getInstance().putStringAsync("anchor_avatar", params.anchorAvatar);
            PreferenceUtils.getInstance().putIntAsync("effect", params.effect);
            PreferenceUtils.getInstance().putIntAsync("speed", params.speed);
            PreferenceUtils.getInstance().putIntAsync("volume", params.volume);
        }
    }

    public static void saveSpeed(int newSpeed) {

        PreferenceUtils.getInstance().putIntAsync("speed", newSpeed);
    }

    /**
     * Joins the shared common asset resource and the anchor's resource with ';'. A
     * download-manager path starting with "tts/" is resolved as an asset, and any other value as a
     * file-system path.
     */
    public static String buildResourcePath(String anchorIdentifier) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(
                ResourceUtil.generateResourcePath(
                        HMApp.getContext(), ResourceUtil.RESOURCE_TYPE.assets, String.format("tts/%s.jet", "common"))).append(";");

        String resourcePath = AudioDownloadManager.getInstance().getResourcePath(anchorIdentifier);
        if (resourcePath != null && resourcePath.startsWith("tts/")) {
            stringBuilder.append(
                    ResourceUtil.generateResourcePath(HMApp.getContext(), ResourceUtil.RESOURCE_TYPE.assets, resourcePath));
        } else {
            stringBuilder.append(ResourceUtil.generateResourcePath(
                    HMApp.getContext(), ResourceUtil.RESOURCE_TYPE.path, resourcePath));
        }

        return stringBuilder.toString();
    }

    /**
     * Ignores a null anchor or a null voice name. It never changes engineType or
     * localResourcePath, so callers must rebuild the path themselves when the engine type changes.
     */
    public void updateFrom(AnchorUtils.AnchorInfo anchorInfo) {

        if (anchorInfo == null || anchorInfo.voice.voiceName == null) {
            // do nothing when anchor info is invalid
            return;
        }

        this.voiceName = anchorInfo.voice.voiceName;
        this.voiceId = anchorInfo.voice.voiceId;
        this.anchorAvatar = anchorInfo.anchor.absoluteIconUrl();
    }
}
