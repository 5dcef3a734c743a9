/*
 * Forwards each click on the view it is attached to into the menu view's onBackClick, dropping the
 * clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   BackClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onBackClick();
    }
}
