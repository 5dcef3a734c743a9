/*
 * Callback for a chapter-content request that puts the chapter into the pager and into the
 * activity's chapters list, which acts as a window of loaded chapters. onStart and onFinish
 * bracket the request by showing and hiding both loading views and by setting isLoadingChapter. A
 * chapter that isn't ordered is not shown; it leads to login or to fetching order types instead.
 * Otherwise loadNextOrPrevious decides whether pages are prepended (1) or appended (0), and
 * pendingChapterIndex picks the chapter to jump to afterwards.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.log.Logging;

class GuGuBookReadActivity$3 extends RequestJSONCallback<Chapter>
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$3(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onFailure(GuGuException exception)
  {
    Logging.d(GuGuBookReadActivity.TAG, exception.toString());
    this.activity.showErrorView();
    ToastUtil.showToast(R.string.net_err);
  }

  public void onFinish()
  {
    super.onFinish();
    this.activity.hideLoadingView();
    this.activity.bookCatalogView.hideLoadingView();
    this.activity.isLoadingChapter = false;
  }

  public void onResponse(Chapter chapter)
  {
    if (this.activity.isDestroyed())
      return;
    if (!chapter.isOrder())
    {
      // When the user is not logged in, login opens for a result with request code 1; otherwise
      // the order type list is fetched for this chapter.
      if (!SystemInfo.isLogin())
      {
        GuGuLoginActivity.startForResult((Activity)this.activity.context, 1);
        ToastUtil.showToast(R.string.catalog_login_first);
      }
      else
      {
        this.activity.getOrderTypeList(chapter);
      }
      return;
    }
    this.activity.curChapter = chapter;
    // No adapter means a fresh start: the list and pager are rebuilt with only this chapter, and a
    // positive bookmark offset picks the starting page.
    if (this.activity.adapter == null)
    {
      this.activity.chapters.clear();
      this.activity.chapters.add(chapter);
      this.activity.chapterNameView.setText(this.activity.curChapter.getName());
      this.activity.adapter = new GuGuBookReadActivity$BookPagerAdapter(this.activity, this.activity.curChapter.getPages());
      this.activity.viewPager.a(this.activity.adapter);
      this.activity.viewPager.a(0, false);
      this.activity.setProgress();
      this.activity.setBookmark();
      if (this.activity.bookmarkOffset > 0)
        this.activity.adapter.goToPage(this.activity.curChapter.getIndex(), this.activity.getPageIndexByOffset(this.activity.curChapter, this.activity.bookmarkOffset));
    }
    else if (this.activity.loadNextOrPrevious == 1)
    {
      this.activity.adapter.addPreviousChapterPages(chapter.getPages());
      // at most five chapters are kept loaded; drop the one at the far end
      if (this.activity.chapters.size() == 5)
      {
        // Prepending pushes out the last chapter, which keeps the list in reading order with the
        // new chapter first.
        Chapter removedChapter = (Chapter)this.activity.chapters.remove(this.activity.chapters.size() - 1);
        this.activity.adapter.removePages(removedChapter.getPages());
      }
      this.activity.chapters.add(0, chapter);
    }
    else if (this.activity.loadNextOrPrevious == 0)
    {
      this.activity.adapter.addNextChapterPages(chapter.getPages());
      if (this.activity.chapters.size() == 5)
      {
        // Appending drops the first chapter, and because its pages leave the front of the adapter
        // every later page index falls by its page count, e.g. 8 removed pages turn index 12 into
        // 4. The value read from viewPager is reduced by the same amount.
        Chapter removedChapter = (Chapter)this.activity.chapters.remove(0);
        this.activity.adapter.removePages(removedChapter.getPages());
        this.activity.chapters.add(chapter);
        this.activity.viewPager.a(this.activity.viewPager.c() - removedChapter.getPages().size(), false);
      }
      else
      {
        this.activity.chapters.add(chapter);
      }
    }
    // After an append the view goes to the first page of the pending chapter, and after a prepend
    // to its last page.
    if (this.activity.loadNextOrPrevious == 0)
      this.activity.adapter.goToPage(this.activity.pendingChapterIndex, 0, true);
    else if (this.activity.loadNextOrPrevious == 1)
      this.activity.adapter.goToPage(this.activity.pendingChapterIndex, chapter.getPages().size() - 1, true);
    // Listening restarts on each loaded chapter while isListenWhenOpen is set; otherwise full
    // screen is turned on.
    if (this.activity.isListenWhenOpen)
      this.activity.startListenBook(true);
    else
      SystemInfo.changeFullScreenState(this.activity, true);
  }

  public void onStart()
  {
    super.onStart();
    this.activity.showLoadingView();
    this.activity.bookCatalogView.showLoadingView();
    this.activity.isLoadingChapter = true;
  }
}
