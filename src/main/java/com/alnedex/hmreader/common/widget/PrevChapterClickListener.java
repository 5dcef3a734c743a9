/*
 * Relays a click on the view it is attached to into the previous-chapter handler of the menu view
 * given at construction.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

/**
 * Forwards clicks to the menu view's onPrevChapterClick.
 */
class PrevChapterClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   PrevChapterClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onPrevChapterClick();
    }
}
