/*
 * Listens for player broadcasts and mirrors them in the activity's TTS fragment. A
 * sentence-progress broadcast updates the seek bar, play state, highlighted sentence, times and
 * scroll position. An anchor-load failure shows the listening error; any other action does
 * nothing.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerProgressReceiver2 extends BroadcastReceiver {
    final BookReadListenActivity activity;

    PlayerProgressReceiver2(BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "action.progress.sentence":
                int duration = intent.getIntExtra("player.duration", 0);
                int progress = intent.getIntExtra("player.progress", 0);
                int percent = intent.getIntExtra("player.percent", 0);
                // These keys must match the keys the sender puts in the intent, exactly as written
                // here.
                int sentenceStart = intent.getIntExtra("sentenct.start", 0);
                int sentenceEnd = intent.getIntExtra("sentenct.end", 0);
                intent.getIntExtra("player.type", 0);
                activity.ttsFragment.setSeekProgress((float) percent);
                activity.ttsFragment.updatePlayState();
                // Highlight and times run only when the duration is above zero; a missing duration
                // extra defaults to 0 and skips them.
                if (duration > 0) {
                    activity.highlightSentence(progress);
                    activity.ttsFragment.updateTimes(duration, progress);
                }
                // Missing sentence extras default to 0, which passes this check and scrolls to {0,
                // 0}; only a negative start or end skips the scroll.
                if (sentenceStart >= 0 && sentenceEnd >= 0) {
                    int[] sentencePos = {sentenceStart, sentenceEnd};
                    activity.ttsFragment.scrollToLine(sentencePos, true);
                    activity.ttsFragment.updatePlayState();
                }
                break;
            case "action.load.anchor.failed":
                activity.showListenLoadError(true);
                break;
        }
    }
}
