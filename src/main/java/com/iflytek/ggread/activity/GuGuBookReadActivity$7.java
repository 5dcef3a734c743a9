/*
 * Turns touches on the reading pager into page and chapter navigation. A press that moves at most
 * 10 px acts as a tap on release, chosen by which third of the pager width it began in. A drag of
 * 10 px or more past the first or last pager item opens the previous or next chapter.
 */
package com.iflytek.ggread.activity;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class GuGuBookReadActivity$7 implements View.OnTouchListener
{
  private static final int EVENT_TYPE_DOWN_PRESS = 1;
  private static final int EVENT_TYPE_NONE = 0;
  private PointF downPoint;
  /**
   * 1 from the press until a move, with a chapter loaded, goes beyond 10 px on either axis, then
   * 0; only 1 lets a release act as a tap.
   */
  private int eventType;
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$7(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    boolean handled = false;
    switch (event.getAction())
    {
    case 0:
      this.eventType = 1;
      this.activity.flipType = 2;
      this.downPoint = new PointF(event.getX(), event.getY());
      break;
    case 1:
      if (this.eventType == 0)
        break;
      // Left third flips back, middle third opens the settings, right third flips forward
      if (this.downPoint.x < this.activity.viewPager.getWidth() / 3)
      {
        this.activity.flipType = 1;
        this.activity.previousPage();
        break;
      }
      // The bounds are strict, so a press exactly on a boundary falls through to the next page:
      // with width 900, x = 300 is neither below nor above 300.
      if ((this.activity.viewPager.getWidth() / 3 < this.downPoint.x) && (this.downPoint.x < 2 * this.activity.viewPager.getWidth() / 3))
      {
        if ((this.activity.settingView != null) && (!this.activity.settingView.isShow()) && (this.activity.curBook != null))
          this.activity.showSettingView(true);
        break;
      }
      this.activity.flipType = 1;
      this.activity.nextPage();
      break;
    case 2:
      if (this.activity.curChapter == null)
        break;
      if ((Math.abs(event.getX() - this.downPoint.x) > 10.0F) || (Math.abs(event.getY() - this.downPoint.y) > 10.0F))
        this.eventType = 0;
      if (event.getX() - this.downPoint.x >= 10.0F)
      {
        if (this.activity.viewPager.getCurrentItem() != 0)
          break;
        this.activity.previousChapter();
        return true;
      }
      if ((this.downPoint.x - event.getX() < 10.0F) || (this.activity.viewPager.getCurrentItem() != -1 + this.activity.viewPager.getAdapter().getCount()))
        break;
      this.activity.nextChapter();
      return true;
    default:
      break;
    }
    // True consumes the event, so the pager's own touch handling is skipped; after a drag it
    // returns false and the pager scrolls as usual, unless a chapter change already returned true.
    if (this.eventType == 1)
      handled = true;
    return handled;
  }
}
