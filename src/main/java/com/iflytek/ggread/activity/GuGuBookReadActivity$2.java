/*
 * Callback for the book-details request that, unless the activity is destroyed, stores the book as
 * curBook, gives it to the catalog view and starts a catalog download sized by its chapter count.
 * Auto-caching and the listen view's book are set only when isViewCatalog is false. Failures are
 * only logged.
 */
package com.iflytek.ggread.activity;

import com.iflytek.business.content.download.BookDownloadManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;

class GuGuBookReadActivity$2 extends RequestJSONCallback<GuGuBook>
{
  final GuGuBookReadActivity activity;
  final String bookId;

  GuGuBookReadActivity$2(GuGuBookReadActivity activity, String bookId)
  {
    this.activity = activity;
    this.bookId = bookId;
  }

  public void onFailure(GuGuException exception)
  {
    Logging.d(GuGuBookReadActivity.TAG, exception.toString());
  }

  public void onResponse(GuGuBook book)
  {
    if (!this.activity.isDestroyed())
    {
      this.activity.curBook = book;
      this.activity.bookCatalogView.setBook(this.activity.curBook);
      BookDownloadManager.getInstance(this.activity.context).downloadCatalogList(this.bookId, this.activity.curBook.getChapterListSize(), null);
      if (!this.activity.isViewCatalog)
      {
        this.activity.startAutoCacheChapter();
        this.activity.bookListenView.setBook(this.activity.curBook);
      }
      // This is posted with zero delay, so it runs after the current UI work and skips the focus
      // request if the activity is paused by then or has no content view.
      Dispatch.getInstance().postDelayedByUIThread(new Runnable()
      {
        public void run()
        {
          if ((!activity.isPause) && (activity.readContentView != null))
            activity.readContentView.requestFocus();
        }
      }
      , 0L);
      // Listening starts right away when the activity was opened for listening.
      if (this.activity.isListenWhenOpen)
        this.activity.startListenBook(true);
    }
  }
}
