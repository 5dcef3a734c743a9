/*
 * When the next chapter loads, starts it at its first page, sets loadState to 2 if pages aren't
 * ready yet, and shows it.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;

class NextChapterCallback implements ChapterLoadListener
{
	final BookView bookView;

	NextChapterCallback(BookView bookView)
	{
		this.bookView = bookView;
	}

	@Override
	public void onChapterLoaded(TextChapter textChapter, boolean nextChapter)
	{
		bookView.pageIndex = 0;
		if (!bookView.pagesReady)
			bookView.loadState = 2;
		bookView.showChapter(textChapter, nextChapter);
	}
}
