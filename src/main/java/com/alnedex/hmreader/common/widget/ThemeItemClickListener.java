/*
 * Passes only the clicked position of a theme grid item to onThemeItemClick, dropping the parent,
 * the item view and the row id.
 */
package com.alnedex.hmreader.common.widget;

import android.view.View;
import android.widget.AdapterView;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
   final ReadMenuView_ menuView;
   ThemeItemClickListener(ReadMenuView_ menuView){
	    this.menuView = menuView;
    }
   
    		@Override
    		public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
        menuView.onThemeItemClick(position);
    }
}
