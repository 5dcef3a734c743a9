/*
 * Forwards each click on the attached view to the menu view's onMoreClick, without passing the
 * clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class MoreClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   MoreClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onMoreClick();
    }
}
