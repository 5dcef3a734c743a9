/*
 * Forwards each click on the attached view to the menu view's onTextCatalogClick, without passing
 * the clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class TextCatalogClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   TextCatalogClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onTextCatalogClick();
    }
}
