/*
 * Forwards each click on the attached view to the menu view's onDayNightClick, without passing the
 * clicked view.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;

class DayNightClickListener implements View.OnClickListener {
   final ReadMenuView_ menuView;
   DayNightClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onClick(View view) {
        menuView.onDayNightClick();
    }
}
