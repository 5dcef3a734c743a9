/*
 * Relays a click on the view it is attached to into the emulated flip handler of the menu view
 * given at construction.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

/**
 * Forwards clicks to the menu view's onFlipEmulateClick.
 */
class FlipEmulateClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   FlipEmulateClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onFlipEmulateClick();
    }
}
