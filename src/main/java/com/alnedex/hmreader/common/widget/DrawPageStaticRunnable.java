/*
 * Renders the current chapter's page at pageIndex onto both the left and right canvases with the
 * current highlight, then invalidates the book view; unlike DrawPageRunnable it passes null in
 * place of the page view.
 */
package com.alnedex.hmreader.common.widget;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.util.PageLayoutManager;

class DrawPageStaticRunnable implements Runnable
{
	final BookView bookView;

	DrawPageStaticRunnable(BookView bookView)
	{
		this.bookView = bookView;
	}

	@Override
	public void run()
	{
		TextChapter textChapter = bookView.getCurrentChapter();
		// Nothing is drawn when the chapter or the page is missing.
		if (textChapter != null)
		{
			TextChapter.PageInfo pageInfo = textChapter.getPage(bookView.pageIndex);
			if (pageInfo != null)
			{
				PageLayoutManager.getInstance().drawPage(bookView.book, textChapter, pageInfo, bookView.leftCanvas, bookView.pageBitmap, null,
						bookView.highlightProvider.getHighlight());
				PageLayoutManager.getInstance().drawPage(bookView.book, textChapter, pageInfo, bookView.rightCanvas, bookView.pageBitmap, null,
						bookView.highlightProvider.getHighlight());
				bookView.invalidate();
			}
		}
	}
}
