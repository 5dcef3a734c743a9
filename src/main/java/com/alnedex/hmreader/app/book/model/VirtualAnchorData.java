/*
 * Gson target for the anchor list: a list of Anchor records, which AnchorUtils turns into
 * AnchorInfo entries that carry voices.
 */
package com.alnedex.hmreader.app.book.model;

import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

/**
 * The reading voices ("anchors") the server offers, as AnchorLoader receives them from
 * anchor/list. Each anchor speaks through one synthesizer voice.
 */
public class VirtualAnchorData {

    public List<Anchor> anchors;

    public static class Anchor {
        public String anchorId;
        public String name;
        public String iconUrl;
        /** The synthesizer voice: voice_name, and voice_id for local voices. */
        public String voiceName;
        public String voiceId;
        /** "cloud" or "local" (a voice resource on the device, spoken offline). */
        public String engineType;
        public int effect = -1;
        /** Marked new by the server until the user has seen it in the anchor list. */
        public boolean isNew;

        /**
         * Resolves the stored icon path through UserSession.absoluteStorageUrl, so the raw iconUrl
         * is not used as the address itself.
         */
        public String absoluteIconUrl() {
            return UserSession.absoluteStorageUrl(iconUrl);
        }

        /**
         * Any engine type other than exactly local, including null, counts as online.
         */
        public boolean isOffline() {
            return "local".equals(engineType);
        }
    }
}
