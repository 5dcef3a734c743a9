/*
 * Forwards each click on the attached view to the menu view's onChangeFontClick, without passing
 * the clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class ChangeFontClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   ChangeFontClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onChangeFontClick();
    }
}
