/*
 * Passes each check-state change of the system brightness box to onSystemBrightChecked, casting
 * the button to CheckBox and dropping the isChecked flag.
 */
package com.alnedex.hmreader.common.widget;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class SystemBrightListener implements CompoundButton.OnCheckedChangeListener {
   final ReadMenuView_ menuView;
   SystemBrightListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        menuView.onSystemBrightChecked((CheckBox)buttonView);
    }
}
