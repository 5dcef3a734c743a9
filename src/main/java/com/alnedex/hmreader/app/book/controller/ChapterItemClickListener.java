/*
 * Handles taps in the count grid: an unlocked cell that is not already chosen becomes the
 * selection and the price views reload.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
	
	final ChapterDownloadFragment host;
	
	ChapterItemClickListener(ChapterDownloadFragment host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Locked cells and taps on the current choice send no price query.
		if(!host.adapter.isLocked(position) && host.adapter.getSelectedPosition() != position) {
			host.adapter.setSelectedPosition(position);
			host.updateChargeInfo();
		}
	}
}
