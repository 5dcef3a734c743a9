/*
 * Lays out the pages of every chapter held by the book view on a background thread. Then, on the
 * main thread, it restores the reading position by applying the page index it was given to the
 * current chapter.
 */
package com.alnedex.hmreader.common.widget;

import android.os.AsyncTask;

import com.alnedex.hmreader.app.bean.TextChapter;

class LayoutPagesTask extends AsyncTask<Integer, Integer, Integer>
{
	final BookView bookView;

	LayoutPagesTask(BookView bookView)
	{
		this.bookView = bookView;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		return layoutPages2(params);
	}

	@Override
	protected void onPostExecute(Integer pageIndex)
	{
		applyProgress(pageIndex);
	}

	protected Integer layoutPages2(Integer... params)
	{
		for (int i = 0; i< bookView.chapters.size(); ++i)
			bookView.chapters.valueAt(i).layoutPages();
		// execute must get at least one argument, the page index, which comes back here unchanged.
		return params[0];
	}

	protected void applyProgress(Integer pageIndex)
	{
		if (bookView.chapters != null)
		{
			TextChapter textChapter = bookView.chapters.get(bookView.currentChapterIndex);
			if (textChapter != null)
				bookView.applyPageProgress(bookView.currentChapterIndex, pageIndex);
		}
	}
}
