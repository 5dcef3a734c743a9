/*
 * Forwards each click on the attached view to the menu view's onNetworkUrlClick, without passing
 * the clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class NetworkUrlClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   NetworkUrlClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onNetworkUrlClick();
    }
}
