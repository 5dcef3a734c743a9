/*
 * Click handler that first sets the not-complete feedback button state with both flags false, then
 * posts that feedback for the current book.
 */
package com.iflytek.ggread.activity;

import android.view.View;

class GuGuBookReadActivity$12
  implements View.OnClickListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$12(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.updateTvFeedbackBtnStatus(false, false);
    this.activity.postBookNotCmplFeedbackData(this.activity.bookId);
  }
}
