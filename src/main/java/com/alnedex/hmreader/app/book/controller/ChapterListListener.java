/*
 * Receives the download counts a book offers. It starts the batch price query and builds the grid
 * adapter. It then picks the default selection, either through a cache check or by falling back to
 * the last count.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.catalog.ChapterDownloadAdapter;
import com.alnedex.hmreader.app.book.loader.ChapterPriceQuery;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

class ChapterListListener implements ChapterPriceQuery.ChapterPriceCallback {
	
	final ChapterDownloadFragment host;
	
	ChapterListListener(ChapterDownloadFragment host) {
		this.host = host;
	}

	@Override
	public void onChaptersLoaded(List<Integer> availableChapters) {
		// An empty answer builds no adapter, so the button keeps asking for a scope.
		if (!ListUtils.isEmpty(availableChapters)) {
			
			host.queryChargeInfo(availableChapters);
			
			host.adapter = new ChapterDownloadAdapter(host.getActivity(), host.book, host.startChapter, availableChapters);
			host.chapterGrid.setAdapter(host.adapter);
			
			boolean findDefaultDownCount = false;
			for (int i = 0; i < availableChapters.size(); i++) {
				final int downChapters = availableChapters.get(i);
				// Every position matching the user's default count posts its own cache check on
				// the UI thread.
				if(downChapters == UserSession.getInstance().batchDownChapterDefault) {
					findDefaultDownCount = true;
					host.selectedPosition = i;
					Dispatch.getInstance().postByUIThread(new ChapterCacheCheckTask(this, downChapters, availableChapters));
				}
			}
			
			// Without a default match, the last, largest-index count is selected right away.
			if(!findDefaultDownCount) {
				host.adapter.setSelectedPosition(availableChapters.size() - 1);
				host.updateChargeInfo();
			}
		}
	}
}
