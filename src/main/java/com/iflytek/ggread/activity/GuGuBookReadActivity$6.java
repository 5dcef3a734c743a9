/*
 * Keeps the reader's state in step with the pager each time a page is selected. It looks up the
 * page and its chapter for the position, counts the flip and may load an ad when ads are enabled,
 * and restarts listening if the visible listen panel holds another chapter. It then refreshes the
 * chapter title, progress and bookmark, and stores the chapter and page indices that the next
 * selection compares against.
 */
package com.iflytek.ggread.activity;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.util.log.Logging;

import android.support.v4.view.ViewPager;

class GuGuBookReadActivity$6 implements ViewPager.OnPageChangeListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$6(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onPageScrollStateChanged(int state)
  {
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void onPageSelected(int position)
  {
    // The adapter must be the book pager adapter; the page is read straight from its list by
    // position.
    ReadTextPage page = ((GuGuBookReadActivity$BookPagerAdapter)this.activity.viewPager.getAdapter()).getPage(position);
    this.activity.curChapter = this.activity.getChapterByPosition(position);
    // With no chapter for the position nothing else runs, so the stored last indices keep their
    // old values.
    if (this.activity.curChapter != null)
    {
      if (IflytekConfigs.showAds())
      {
        this.activity.recordFlipCount();
        if (this.activity.curChapter.getIndex() == this.activity.lastChapterIndex)
        {
          if (this.activity.lastPageIndex > page.getIndex())
          {
          }
        }
        else if (this.activity.curChapter.getIndex() < this.activity.lastChapterIndex)
        {
        }
        if (this.activity.needLoadAd())
          this.activity.loadAd();
        if (this.activity.needShowAd())
        {
        }
      }
      Logging.d(GuGuBookReadActivity.TAG, "当前是第" + this.activity.curChapter.getIndex() + "章的第" + page.getIndex() + "页" + ",viewPager:" + position);
      if ((this.activity.bookListenView.getVisibility() == 0) && (!this.activity.curChapter.equals(this.activity.bookListenView.getChapter())))
        this.activity.startListenBook(false);
      if (this.activity.curChapter != null)
        this.activity.chapterNameView.setText(this.activity.curChapter.getName());
      this.activity.setProgress();
      this.activity.setBookmark();
      this.activity.lastChapterIndex = this.activity.curChapter.getIndex();
      this.activity.lastPageIndex = page.getIndex();
    }
  }
}
