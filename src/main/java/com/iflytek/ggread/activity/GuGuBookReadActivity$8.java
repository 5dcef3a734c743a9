/*
 * Retries loading when the user taps reload: it requests the book info and then the catalog for
 * the activity's current book id and source.
 */
package com.iflytek.ggread.activity;

import com.iflytek.view.GuGuOnReloadListener;

class GuGuBookReadActivity$8 implements GuGuOnReloadListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$8(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onClickReload()
  {
    this.activity.loadBookInfo(this.activity.bookId, this.activity.bookSource);
    this.activity.loadCatalog(this.activity.bookId, this.activity.bookSource);
  }
}
