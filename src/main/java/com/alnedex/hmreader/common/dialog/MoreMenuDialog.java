/*
 * Builds a single-choice dialog once, in the constructor, turns the tapped position into a
 * SleepTimerManager call, and then dismisses itself.
 */
package com.alnedex.hmreader.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.timer.SleepTimerManager;

/**
 * The listening timer menu: off, after 15, 30 or 60 minutes, or at the end of the chapter. The
 * choice goes to SleepTimerManager.
 */
public class MoreMenuDialog {

    /**
     * Indexed by choice position, so the sleep_timer_choices array must list its items in this
     * order. Positions 0 and 4 stand for off and chapter end, and their zeros are never used as
     * minutes.
     */
    private static final int[] MINUTES = {0, 15, 30, 60, 0};

    private final AlertDialog dialog;

    public MoreMenuDialog(Context context) {
        int checked = 0;
        SleepTimerManager timer = SleepTimerManager.getInstance();
        if (timer.getMode() == SleepTimerManager.MODE_CHAPTER_END) {
            // The preselected item is read when the dialog is built: index 4 in chapter-end mode,
            // otherwise 0.
            checked = MINUTES.length - 1;
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.sleep_timer_title)
                .setSingleChoiceItems(R.array.sleep_timer_choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == 0) {
                            SleepTimerManager.getInstance().cancel();
                        } else if (which == MINUTES.length - 1) {
                            SleepTimerManager.getInstance().start(SleepTimerManager.MODE_CHAPTER_END, 0);
                        } else {
                            // Position 2, for example, starts a 30-minute timer.
                            SleepTimerManager.getInstance().start(SleepTimerManager.MODE_MINUTES, MINUTES[which]);
                        }
                        d.dismiss();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
