/*
 * Relays a click on the view it is attached to into the cover flip handler of the menu view given
 * at construction.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

/**
 * Forwards clicks to the menu view's onFlipCoverClick.
 */
class FlipCoverClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   FlipCoverClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onFlipCoverClick();
    }
}
