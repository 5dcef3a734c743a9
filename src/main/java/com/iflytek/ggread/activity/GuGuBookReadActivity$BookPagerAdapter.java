/*
 * Backs the reading pager with one flat list of text pages covering the chapters currently loaded.
 * Chapter page sets are appended, prepended or removed as reading moves on, and each position gets
 * a fresh page view drawn with the current reading settings. The goToPage variants turn a text
 * offset, a chapter and page index, or a word into a pager position and jump there.
 */
package com.iflytek.ggread.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.iflytek.util.log.Logging;

import java.util.Vector;

class GuGuBookReadActivity$BookPagerAdapter extends PagerAdapter
{
  final GuGuBookReadActivity activity;
  /**
   * Pages in reading order across all loaded chapters; pager positions are indices into this list.
   */
  private Vector<ReadTextPage> pages = new Vector<>();

  public GuGuBookReadActivity$BookPagerAdapter(GuGuBookReadActivity activity, Vector<ReadTextPage> initialPages)
  {
    this.activity = activity;
    this.pages.clear();
    this.pages.addAll(initialPages);
  }

  /**
   * The chapter list must not be empty, since its first page is read for the log line.
   */
  public void addNextChapterPages(Vector<ReadTextPage> chapterPages)
  {
    Logging.d(GuGuBookReadActivity.TAG, "添加第" + chapterPages.get(0).getChapterIndex() + "章(" + chapterPages.size() + "张)");
    this.pages.addAll(chapterPages);
    notifyDataSetChanged();
  }

  public void addPreviousChapterPages(Vector<ReadTextPage> chapterPages)
  {
    Logging.d(GuGuBookReadActivity.TAG, "添加第" + chapterPages.get(0).getChapterIndex() + "章(" + chapterPages.size() + "张)");
    this.pages.addAll(0, chapterPages);
    notifyDataSetChanged();
    // Prepending shifts every old page up by the inserted count, so this lands where the old first
    // page now sits: inserting 12 pages moves it from 0 to 12.
    this.activity.viewPager.setCurrentItem(chapterPages.size(), false);
  }

  public void destroyItem(ViewGroup container, int position, Object object)
  {
    if ((object instanceof View))
      container.removeView((View)object);
  }

  public int getCount()
  {
    return this.pages.size();
  }

  public ReadTextPage getCurrentPage()
  {
    return getPage(this.activity.viewPager.getCurrentItem());
  }

  public ReadTextPage getPage(int position)
  {
    return this.pages.get(position);
  }

  // Jumps to the page holding the given text offset, or to the first page if none does
  public void goToPage(int textOffset)
  {
    // Sums page text counts until the offset falls inside: with pages of 100 and 80 characters,
    // offset 150 passes 100 and stops at 180, giving page 1.
    int i = 0;
    int j = 0;
    while (true)
    {
      if (j >= this.pages.size())
      {
        j = 0;
        break;
      }
      i += this.pages.get(j).totalTextCount();
      if (textOffset < i)
        break;
      j++;
    }
    this.activity.viewPager.setCurrentItem(j, false);
  }

  public void goToPage(int chapterIndex, int pageIndex)
  {
    goToPage(chapterIndex, pageIndex, false);
  }

  public void goToPage(int chapterIndex, int pageIndex, boolean smoothScroll)
  {
    int i = this.activity.viewPager.getCurrentItem();
    // The last matching page wins; with no match the current item is kept.
    for (int j = 0; j < this.pages.size(); j++)
    {
      ReadTextPage page = this.pages.get(j);
      if ((page.getChapterIndex() == chapterIndex) && (page.getIndex() == pageIndex))
        i = j;
    }
    this.activity.viewPager.setCurrentItem(i, smoothScroll);
  }

  public void goToPage(ReadTextWord word)
  {
    int i = 0;
    // Picks the last page containing the word, or position 0 if none does.
    for (int j = 0; j < this.pages.size(); j++)
    {
      if (this.pages.get(j).containsWord(word))
        i = j;
    }
    this.activity.viewPager.setCurrentItem(i, false);
  }

  public Object instantiateItem(ViewGroup container, int position)
  {
    // A new view is built for every instantiation and removed in destroyItem; isViewFromObject
    // relies on the returned object being that view.
    GuGuPageView pageView = new GuGuPageView(this.activity.context);
    pageView.setReadingConfigs(SystemInfo.readingConfigs);
    pageView.setPage(this.pages.get(position));
    pageView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
    container.addView(pageView);
    return pageView;
  }

  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }

  public void removePages(Vector<ReadTextPage> chapterPages)
  {
    Logging.d(GuGuBookReadActivity.TAG, "移除第" + chapterPages.get(0).getChapterIndex() + "章(" + chapterPages.size() + "张)");
    this.pages.removeAll(chapterPages);
    notifyDataSetChanged();
  }
}
