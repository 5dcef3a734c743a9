/*
 * Forwards each click on the attached view to the menu view's onFontDecreaseClick, without passing
 * the clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class FontDecreaseClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   FontDecreaseClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onFontDecreaseClick();
    }
}
