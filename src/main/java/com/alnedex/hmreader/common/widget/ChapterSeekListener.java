/*
 * Relays all three chapter seek bar events to the menu view, passing the bar each time and, for
 * progress changes, also the new progress value and whether the user caused it.
 */
package com.alnedex.hmreader.common.widget;

import android.widget.SeekBar;

class ChapterSeekListener implements SeekBar.OnSeekBarChangeListener {
   final ReadMenuView_ menuView;
   ChapterSeekListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
        menuView.onChapterProgressChanged(seekBar,progress,fromUser);
    }
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {
        menuView.onChapterTrackingStarted(seekBar);
    }
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
        menuView.onChapterTrackingStopped(seekBar);
    }
}
