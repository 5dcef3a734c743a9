/*
 * Stores the answer to the whole-book price query in the fragment and redraws the price from its
 * first entry.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.List;

class SingleChargeInfoCallback implements ChargeInfoLoader.ChargeInfoCallback {
	
	final ChapterDownloadFragment host;

	SingleChargeInfoCallback(ChapterDownloadFragment host) {
		this.host = host;
	}

	@Override
	public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
		// An empty answer keeps the earlier entries and the current views.
		if(!ListUtils.isEmpty(chargeInfos)) {
			host.chargeInfos.clear();
			host.chargeInfos.addAll(chargeInfos);
			
			// For other books the entries are only stored, and getSelectedChargeInfo reads them
			// later.
			if(host.book.isChargeByBook()) {
				final ChaptersChargeInfo chargeInfo = chargeInfos.get(0);
				host.updateChargeViews(chargeInfo);
			}
		}
	}

	@Override
	public void onChargeInfoError(IflyException e) {
	}
}
