/*
 * When the previous chapter loads, opens it at its last page and shows it; a null chapter is only
 * logged with the requested chapter index.
 */
package com.alnedex.hmreader.common.widget;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.TextChapter;

class PrevChapterCallback implements ChapterLoadListener
{
	final BookView bookView;
	final int chapterIndex;

	PrevChapterCallback(BookView bookView, int chapterIndex)
	{
		this.bookView = bookView;
		this.chapterIndex = chapterIndex;
	}

	@Override
	public void onChapterLoaded(TextChapter textChapter, boolean nextChapter)
	{
		if (textChapter != null)
		{
			// Pages must be laid out before the count is read, so a chapter of 12 pages opens at
			// index 11.
			textChapter.layoutPagesCheck();
			bookView.pageIndex = textChapter.getPagesCount() - 1;
			if (!bookView.pagesReady)
				bookView.loadState = 2;
			bookView.showChapter(textChapter, nextChapter);
			bookView.logStep("load prevoius chapter");
		}
		else
			Logging.d("jdoe", "text chapter is null: " + chapterIndex);
	}
}
