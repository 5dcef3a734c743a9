/*
 * Relays brightness seek bar events to the menu view: each progress change goes to
 * onBrightProgressChanged with the bar and the fromUser flag, and releasing the thumb calls
 * onBrightTrackingStopped.
 */
package com.alnedex.hmreader.common.widget;

import android.widget.SeekBar;

class BrightSeekListener implements SeekBar.OnSeekBarChangeListener {
   final ReadMenuView_ menuView;
   BrightSeekListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
        menuView.onBrightProgressChanged(seekBar,fromUser);
    }
    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {
        
    }
    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
        menuView.onBrightTrackingStopped();
    }
}
