/*
 * Callback for the catalog request that drives the catalog view: loading is shown on start and
 * hidden on finish, failure shows the error view, and success passes the catalog with
 * pendingChapterIndex and refreshes the view, unless the activity is destroyed.
 */
package com.iflytek.ggread.activity;

import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.util.log.Logging;

class GuGuBookReadActivity$4 extends RequestJSONCallback<Catalog>
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$4(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onFailure(GuGuException exception)
  {
    Logging.d(GuGuBookReadActivity.TAG, exception.toString());
    this.activity.bookCatalogView.showErrorView();
  }

  public void onFinish()
  {
    super.onFinish();
    this.activity.bookCatalogView.hideLoadingView();
  }

  public void onResponse(Catalog catalog)
  {
    if (!this.activity.isDestroyed())
    {
      this.activity.bookCatalogView.setCatalog(catalog, this.activity.pendingChapterIndex);
      this.activity.bookCatalogView.updateViewWithData();
    }
  }

  public void onStart()
  {
    super.onStart();
    this.activity.bookCatalogView.showLoadingView();
  }
}
