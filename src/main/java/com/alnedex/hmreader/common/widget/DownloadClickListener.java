/*
 * Forwards each click on the attached view to the menu view's onDownloadClick, without passing the
 * clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   DownloadClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onDownloadClick();
    }
}
