/*
 * Dialog button handler that dismisses the activity's TTS switch dialog and overwrites the
 * audio_to_tts_book_id preference with an empty string, without starting playback.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.PreferenceUtils;

class ClearAudioTtsDialogListener implements AlertDialog.OnClickListener {

    BookReadActivity parent;

    ClearAudioTtsDialogListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.ttsSwitchDialog.dismiss();
        PreferenceUtils.getInstance().putString("audio_to_tts_book_id", "");
    }
}
