/*
 * Builds a single-choice AlertDialog from a list of anchors, marking new ones and checking the one
 * PlayerService currently reports. show creates the controller, takes the anchors from
 * VirtualAnchorData when no list is given, and opens the dialog. refreshAnchors later rebuilds the
 * rows from the same list. A click hands the anchor of that row to the select callback and
 * dismisses the dialog; the seek callback is only stored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor (voice) chooser of the listening player: the anchors offered, new ones marked, the
 * one speaking checked. Picking one hands it to the AnchorSelectCallback and closes the list.
 */
public class AnchorDialogController {

    public interface AnchorSelectCallback {
        void onAnchorSelected(AnchorUtils.AnchorInfo anchorInfo);
    }

    /** Asks the player to go to a position (ms of recorded audio, or an offset of the text). */
    public interface SeekCallback {
        void onSeek(int position);
    }

    private final Context context;
    /**
     * Never null, because a null list becomes an empty one, so names and checkedIndex use it
     * without checks.
     */
    private final List<AnchorUtils.AnchorInfo> anchors;
    private final AnchorSelectCallback selectCallback;
    /**
     * Kept for other classes of this package; nothing in this class calls it.
     */
    final SeekCallback seekCallback;
    /**
     * Set only by show; on a controller made through the constructor alone it stays null, and
     * refreshAnchors and setOnDismissListener then do nothing.
     */
    private AlertDialog dialog;

    AnchorDialogController(Context context, List<AnchorUtils.AnchorInfo> anchors,
                           AnchorSelectCallback selectCallback, SeekCallback seekCallback) {
        this.context = context;
        this.anchors = anchors == null ? new ArrayList<AnchorUtils.AnchorInfo>() : anchors;
        this.selectCallback = selectCallback;
        this.seekCallback = seekCallback;
    }

    public static AnchorDialogController show(Context context, Book book, String from, VirtualAnchorData data,
                                              List<AnchorUtils.AnchorInfo> anchors,
                                              AnchorSelectCallback selectCallback, SeekCallback seekCallback) {
        // A given list, even an empty one, wins over the anchors in data; with both null the
        // dialog has no rows.
        if (anchors == null && data != null) {
            anchors = AnchorUtils.toAnchorInfos(data.anchors);
        }
        AnchorDialogController controller = new AnchorDialogController(context, anchors, selectCallback, seekCallback);
        // The row labels and the checked row are computed once here, from the player's state at
        // this moment.
        controller.dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.anchor_dialog_title)
                .setSingleChoiceItems(controller.names(), controller.checkedIndex(), controller.new ItemClick())
                .create();
        controller.dialog.show();
        return controller;
    }

    /** Redraws the list, e.g. after the anchor speaking changed. */
    public void refreshAnchors() {
        if (dialog == null) {
            return;
        }
        ListView list = dialog.getListView();
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, names()));
        int checked = checkedIndex();
        // With no match the check is not set again on the new adapter.
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    private String[] names() {
        String[] names = new String[anchors.size()];
        for (int i = 0; i < names.length; i++) {
            AnchorUtils.AnchorInfo info = anchors.get(i);
            String name = info.getName();
            // E.g. a new anchor named "A" shows as "A", a space, then the new-mark string.
            names[i] = info.isNew ? name + " " + context.getString(R.string.anchor_new_mark) : name;
        }
        return names;
    }

    private int checkedIndex() {
        // No player service, no current anchor or no voice leaves no row checked (-1).
        PlayerService service = HMApp.getPlayerService();
        AnchorUtils.AnchorInfo current = service == null ? null : service.getAnchor();
        if (current != null && current.voice != null) {
            for (int i = 0; i < anchors.size(); i++) {
                AnchorUtils.AnchorInfo info = anchors.get(i);
                // Anchors match by voiceName and the first match wins; entries with no voice never
                // match.
                if (info.voice != null && current.voice.voiceName != null
                        && current.voice.voiceName.equals(info.voice.voiceName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private class ItemClick implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface d, int which) {
            // A row outside the list gives null, so nothing is passed on, but the dialog still
            // closes.
            AnchorUtils.AnchorInfo info = which >= 0 && which < anchors.size() ? anchors.get(which) : null;
            if (info != null && selectCallback != null) {
                selectCallback.onAnchorSelected(info);
            }
            d.dismiss();
        }
    }
}
