package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches each offered count to a loaded info. Matches go to the adapter now; counts without a
 * match are queried one at a time.
 */
class BatchChargeInfoCallback implements ChargeInfoLoader.ChargeInfoCallback {
	
	final ChapterDownloadFragment host;
	final List chapterIndexes;

	BatchChargeInfoCallback(ChapterDownloadFragment host, List chapterIndexes) {
		this.host = host;
		this.chapterIndexes = chapterIndexes;
	}

	@Override
	public void onChargeInfoLoaded(final List<ChaptersChargeInfo> list) {
	    // Despite its name, this list collects the infos that were found. Retry callbacks later
	    // add to this same list.
	    final List<ChaptersChargeInfo> missingList = new ArrayList<ChaptersChargeInfo>();
	    if (!ListUtils.isEmpty(list)) {
	        host.chargeInfos.clear();
	        host.chargeInfos.addAll(list);
	        
	        if(host.book.isChargeByBook()) {
	            final ChaptersChargeInfo chargeInfo = list.get(0);
	            host.updateChargeViews(chargeInfo);
	        }
        }
		
	    if(!ListUtils.isEmpty(chapterIndexes)) {
	        for(int chapterIndex=0; chapterIndex<chapterIndexes.size(); chapterIndex++) {
                int downChapters = (Integer) chapterIndexes.get(chapterIndex);
                // Count 0 gets a new empty info, so it is never queried again.
                ChaptersChargeInfo chargeInfo = host.findChargeInfo(downChapters, list);
                
                if(chargeInfo != null) {
                    missingList.add(chargeInfo);
                } else {
                    host.queryChapterPrice(new ChargeInfoRetryCallback(this, downChapters, missingList), downChapters);
                }
            } 
	    }
	    
	    if(!ListUtils.isEmpty(missingList)) {
	        host.adapter.addChargeInfos(missingList);
	    }
	}

	@Override
	public void onChargeInfoError(IflyException e) {
	}
}
