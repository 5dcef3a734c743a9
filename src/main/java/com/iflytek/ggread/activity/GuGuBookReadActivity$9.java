/*
 * Hides the ad layout as soon as a finger moves more than 10 px from where it went down, and
 * consumes every touch it receives.
 */
package com.iflytek.ggread.activity;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

class GuGuBookReadActivity$9 implements View.OnTouchListener
{
  private static final int EVENT_TYPE_SCROLL = 2;
  private static final int EVENT_TYPE_TAP = 1;
  private PointF downPoint;
  private int eventType;
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$9(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 0:
      this.eventType = 1;
      this.downPoint = new PointF(event.getX(), event.getY());
      break;
    case 2:
      // Movement within 10 px on both axes still counts as a tap and changes nothing; 8 below is
      // View.GONE.
      if ((Math.abs(event.getX() - this.downPoint.x) <= 10.0F) && (Math.abs(event.getY() - this.downPoint.y) <= 10.0F))
        break;
      this.eventType = 2;
      this.activity.adLayout.setVisibility(8);
      break;
    default:
      break;
    }
    return true;
  }
}
