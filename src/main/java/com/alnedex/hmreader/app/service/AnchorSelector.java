/*
 * Picks one of the loaded anchors and reports it both to the running PlayerService and to the
 * caller's SelectCallback, in that order. The voice name to match comes from the ServiceConfig
 * passed to setConfig beforehand. With no config, or no anchor matching it, the first anchor with
 * a non-blank voice name is used instead.
 */
package com.alnedex.hmreader.app.service;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

/**
 * Chooses the anchor the player speaks with from the loaded anchors: the one the user picked
 * last, else the first that has a voice. The choice is handed to the PlayerService.
 */
public class AnchorSelector {

    /**
     * Optional: when null, no saved voice is matched and selection falls straight to the first
     * voiced anchor.
     */
    private ServiceConfig config;

    /**
     * Exactly one of the two methods is called per selectAnchor call.
     */
    public interface SelectCallback {
        void onSelected(AnchorUtils.AnchorInfo anchor);

        void onFailed(Exception error);
    }

    public void setConfig(ServiceConfig config) {
        this.config = config;
    }

    public void selectAnchor(VirtualAnchorData data, SelectCallback callback) {
        // A null data object is passed on as a null list, so it ends in onFailed like an empty
        // one.
        List<AnchorUtils.AnchorInfo> anchors = AnchorUtils.toAnchorInfos(data == null ? null : data.anchors);
        if (!AnchorUtils.hasValidAnchors(anchors)) {
            // Returns before the service is touched, so a failed selection leaves the previous
            // anchor in place.
            callback.onFailed(new NoAnchorException());
            return;
        }
        AnchorUtils.AnchorInfo chosen = AnchorUtils.findByVoiceName(anchors, config == null ? null : config.voiceName);
        if (chosen == null) {
            // The fallback takes list order: with anchors [no voice, "a", "b"] and no saved match,
            // "a" is chosen.
            for (AnchorUtils.AnchorInfo info : anchors) {
                if (!StringUtils.isBlank(info.voice.voiceName)) {
                    chosen = info;
                    break;
                }
            }
        }
        // The service may not be running; the caller still gets onSelected and can hand the anchor
        // on itself.
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            service.setAnchor(chosen);
        }
        callback.onSelected(chosen);
    }
}
