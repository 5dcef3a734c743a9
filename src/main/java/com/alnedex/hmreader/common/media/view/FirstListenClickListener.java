/*
 * Handles a click on the first-listen guide by calling hideGuideIfLearned, but only when the view
 * has the feature enabled and the first_listen preference is true.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.iflytek.lab.util.PreferenceUtils;

/*default*/ class FirstListenClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    FirstListenClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A missing preference reads as true, so the guide keeps responding until the flag is
        // stored as false.
        if (!view.firstListenEnabled ||
                !PreferenceUtils.getInstance().getBoolean("first_listen", true)) {
            return;
        }
        view.hideGuideIfLearned();
    }
}
