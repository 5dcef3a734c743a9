/*
 * Converts the server's anchors into AnchorInfo entries that pair each anchor with a Voice, and
 * tracks which anchors count as new. An anchor is new only when the server marks it so and its id
 * is not in the seen-id set, which is kept in preferences as one comma-joined string. Marking
 * anchors as seen adds ids to that set, and updateNewAnchorState recomputes the marks from it. The
 * list helpers scan in order and skip null entries.
 */
package com.alnedex.hmreader.app.book.model;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Anchors as the player uses them: each AnchorInfo pairs the anchor shown to the user with the
 * synthesizer voice it speaks with. Which anchors are new is kept per anchor id in the
 * preferences ("anchor.seen.ids") once the user has seen them.
 */
public class AnchorUtils {

    private static final String KEY_SEEN = "anchor.seen.ids";

    /**
     * Built by toAnchorInfos. anchor keeps the id, the name and the server's new mark, while voice
     * holds copies of the synthesizer fields.
     */
    public static class AnchorInfo {
        public VirtualAnchorData.Anchor anchor;
        public Voice voice;
        /** New and not yet seen in the anchor list. */
        public boolean isNew;

        public String getAnchorId() {
            return anchor == null ? null : anchor.anchorId;
        }

        public String getName() {
            return anchor == null ? null : anchor.name;
        }
    }

    /** What TtsPlayer speaks with. */
    public static class Voice {
        public String voiceName;
        public String voiceId;
        public String engineType;
        public int effect = -1;

        /**
         * Any engine type other than exactly local, including null, counts as online.
         */
        public boolean isOffline() {
            return "local".equals(engineType);
        }
    }

    /**
     * Null anchors are skipped, so the result may be shorter than the input. A null input gives an
     * empty list, not null. The seen set is read once for the whole list.
     */
    public static List<AnchorInfo> toAnchorInfos(List<VirtualAnchorData.Anchor> anchors) {
        List<AnchorInfo> infos = new ArrayList<>();
        if (anchors == null) {
            return infos;
        }
        Set<String> seen = seenIds();
        for (VirtualAnchorData.Anchor anchor : anchors) {
            if (anchor == null) {
                continue;
            }
            AnchorInfo info = new AnchorInfo();
            info.anchor = anchor;
            info.voice = new Voice();
            info.voice.voiceName = anchor.voiceName;
            info.voice.voiceId = anchor.voiceId;
            info.voice.engineType = anchor.engineType;
            info.voice.effect = anchor.effect;
            // Example: with a stored set of a1,a2, an anchor the server marks new gets false when
            // its id is a2 and true when its id is a3.
            info.isNew = anchor.isNew && !seen.contains(anchor.anchorId);
            infos.add(info);
        }
        return infos;
    }

    /** True when some anchor has a voice to speak with. */
    public static boolean hasValidAnchors(List<AnchorInfo> anchors) {
        if (anchors != null) {
            for (AnchorInfo info : anchors) {
                // An anchor counts only when its voice name is not blank. The voice id and engine
                // type are not checked.
                if (info != null && info.voice != null && !StringUtils.isBlank(info.voice.voiceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasNewAnchor(List<AnchorInfo> anchors) {
        if (anchors != null) {
            for (AnchorInfo info : anchors) {
                if (info != null && info.isNew) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Remembers every anchor of the list as seen, so none counts as new any more. */
    public static void markAnchorsSeen(List<AnchorInfo> anchors) {
        // A null or empty list returns without touching preferences.
        if (ListUtils.isEmpty(anchors)) {
            return;
        }
        // Starts from the stored set, so ids seen earlier are kept and repeated ids collapse into
        // one.
        Set<String> seen = seenIds();
        for (AnchorInfo info : anchors) {
            if (info != null && info.getAnchorId() != null) {
                seen.add(info.getAnchorId());
            }
        }
        // The set is written back as a comma-joined string in HashSet order, and seenIds splits it
        // again on reading.
        StringBuilder builder = new StringBuilder();
        for (String id : seen) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id);
        }
        PreferenceUtils.getInstance().putString(KEY_SEEN, builder.toString());
        // Also clears the in-memory marks, so this list matches what was stored without a reload.
        clearAnchors(anchors);
    }

    /** Drops the new marks of the list's anchors (the anchor list has been shown). */
    public static void clearAnchors(List<AnchorInfo> anchors) {
        if (anchors != null) {
            for (AnchorInfo info : anchors) {
                if (info != null) {
                    info.isNew = false;
                }
            }
        }
    }

    /** Recomputes the new marks from the server's marks and the anchors seen so far. */
    public static void updateNewAnchorState(List<AnchorInfo> anchors) {
        if (anchors == null) {
            return;
        }
        Set<String> seen = seenIds();
        for (AnchorInfo info : anchors) {
            if (info != null && info.anchor != null) {
                // Unlike toAnchorInfos, entries without an anchor keep their current mark here.
                info.isNew = info.anchor.isNew && !seen.contains(info.anchor.anchorId);
            }
        }
    }

    /** Lets go of a list of anchors a screen held. */
    public static void release(List<AnchorInfo> anchors) {
        if (anchors != null) {
            // Empties the caller's list in place. The AnchorInfo objects and the stored seen ids
            // are untouched.
            anchors.clear();
        }
    }

    /** The anchor of the list with this voice name, or null. */
    public static AnchorInfo findByVoiceName(List<AnchorInfo> anchors, String voiceName) {
        if (anchors != null && voiceName != null) {
            for (AnchorInfo info : anchors) {
                // Returns the first match in list order, compared case-sensitively.
                if (info != null && info.voice != null && voiceName.equals(info.voice.voiceName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored string on every call and returns a new mutable set, so callers can add to
     * it without changing the stored value until they write it back. Example: a stored a1,a2 gives
     * {a1, a2}, and a blank value gives an empty set.
     */
    private static Set<String> seenIds() {
        String ids = PreferenceUtils.getInstance().getString(KEY_SEEN, "");
        Set<String> seen = new HashSet<>();
        if (!StringUtils.isBlank(ids)) {
            seen.addAll(Arrays.asList(ids.split(",")));
        }
        return seen;
    }
}
