/*
 * Redraws the book view's current page: it looks up the current chapter and the page at pageIndex,
 * renders that page through the shared PageLayoutManager onto both the left and right canvases
 * with the current highlight, then invalidates the view.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.PageLayoutManager;

class DrawPageRunnable implements Runnable
{
	final BookView bookView;

	DrawPageRunnable(BookView bookView)
	{
		this.bookView = bookView;
	}

	@Override
	public void run()
	{
		TextChapter textChapter = bookView.getCurrentChapter();
		// Without a loaded chapter or a page at that index, nothing is drawn or invalidated.
		if (textChapter != null)
		{
			TextChapter.PageInfo pageInfo = textChapter.getPage(bookView.pageIndex);
			if (pageInfo != null)
			{
				PageLayoutManager.getInstance().drawPage(bookView.book, textChapter, pageInfo, bookView.leftCanvas, bookView.pageBitmap,
						bookView.pageView, bookView.highlightProvider.getHighlight());
				PageLayoutManager.getInstance().drawPage(bookView.book, textChapter, pageInfo, bookView.rightCanvas, bookView.pageBitmap,
						bookView.pageView, bookView.highlightProvider.getHighlight());
				bookView.invalidate();
			}
		}
	}
}
