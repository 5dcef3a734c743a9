/*
 * Subclass of ady that, after the superclass handling of a loaded ad, makes the activity's ad
 * layout visible.
 */
package com.iflytek.ggread.activity;

import unnamed.ady;

class GuGuBookReadActivity$19 extends ady
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$19(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onAdLoaded()
  {
    super.onAdLoaded();
    this.activity.adLayout.setVisibility(0);
  }
}
