/*
 * Stores a batch price answer in the fragment and matches it against the download counts the
 * chapter grid offers. Any count with no matching entry gets its own price query. Those queries go
 * through ChargeInfoRetryCallback, which adds to the same list of found entries that this callback
 * hands to the adapter.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.ArrayList;
import java.util.List;

class BatchChargeInfoCallback implements ChargeInfoLoader.ChargeInfoCallback {
	
	final ChapterDownloadFragment host;
	final List downloadCounts;

	BatchChargeInfoCallback(ChapterDownloadFragment host, List downloadCounts) {
		this.host = host;
		this.downloadCounts = downloadCounts;
	}

	@Override
	public void onChargeInfoLoaded(final List<ChaptersChargeInfo> list) {
	    // Retry callbacks later add to this same list.
	    final List<ChaptersChargeInfo> foundInfos = new ArrayList<ChaptersChargeInfo>();
	    // An empty answer keeps the fragment's earlier entries in place, but the counts are still
	    // matched below.
	    if (!ListUtils.isEmpty(list)) {
	        host.chargeInfos.clear();
	        host.chargeInfos.addAll(list);
	        
	        if(host.book.isChargeByBook()) {
	            final ChaptersChargeInfo chargeInfo = list.get(0);
	            host.updateChargeViews(chargeInfo);
	        }
        }
		
	    if(!ListUtils.isEmpty(downloadCounts)) {
	        for(int countIndex=0; countIndex<downloadCounts.size(); countIndex++) {
                int downChapters = (Integer) downloadCounts.get(countIndex);
                // findChargeInfo returns a new blank entry for a count of 0, so a 0 count never
                // needs a retry.
                ChaptersChargeInfo chargeInfo = host.findChargeInfo(downChapters, list);
                
                if(chargeInfo != null) {
                    foundInfos.add(chargeInfo);
                } else {
                    // Each missing count sends its own query for exactly that count, and the
                    // answers arrive later in any order.
                    host.queryChapterPrice(new ChargeInfoRetryCallback(this, downChapters, foundInfos), downChapters);
                }
            } 
	    }
	    
	    // Only the entries matched now are handed over here, and retries hand over the list again
	    // as they finish.
	    if(!ListUtils.isEmpty(foundInfos)) {
	        host.adapter.addChargeInfos(foundInfos);
	    }
	}

	@Override
	public void onChargeInfoError(IflyException e) {
	}
}
