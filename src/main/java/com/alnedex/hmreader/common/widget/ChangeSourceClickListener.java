/*
 * Relays a click on whatever view it is set on to the change-source handler of the menu view fixed
 * at construction.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

/**
 * Forwards clicks to the menu view's onChangeSourceClick.
 */
class ChangeSourceClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   ChangeSourceClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onChangeSourceClick();
    }
}
