/*
 * Click handler that first sets the urge-feedback button state with both flags false, then posts
 * urge feedback for the activity's current book.
 */
package com.iflytek.ggread.activity;

import android.view.View;

class GuGuBookReadActivity$11
  implements View.OnClickListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$11(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.updateBtnFeedbackStatus(false, false);
    this.activity.postBookUrgeFeedbackData(this.activity.bookId);
  }
}
