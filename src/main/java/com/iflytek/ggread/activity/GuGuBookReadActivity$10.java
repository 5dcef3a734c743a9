/*
 * Touch listener for the reading activity that always returns false, so every touch still goes on
 * to the view's normal handling.
 */
package com.iflytek.ggread.activity;

import android.view.MotionEvent;
import android.view.View;

class GuGuBookReadActivity$10
  implements View.OnTouchListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$10(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    return false;
  }
}
