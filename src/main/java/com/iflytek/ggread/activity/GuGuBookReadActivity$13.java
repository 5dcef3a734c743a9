/*
 * Observer for the book-not-complete feedback request. Each outcome saves a record under the key
 * feedback_book_not_cmpl with 1 for success or 0 for failure, then sends message 10206 to the
 * activity with that same flag, so the stored record and the UI agree. Failures also send a 10204
 * tip message carrying an error text.
 */
package com.iflytek.ggread.activity;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.pay.interfaces.IObserver;

class GuGuBookReadActivity$13
  implements IObserver
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$13(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onError(int errorCode)
  {
    // Error code 4099 selects the network-error text; any other code gets the generic error text.
    if (errorCode == 4099)
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_net_error));
    else
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_other_error));
    Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_book_not_cmpl", 0);
    this.activity.sendUITipMsg(10206, null, 0, 0);
  }

  public void onResult(Result result)
  {
    // Only state 4096 counts as success; any other state is treated like an error and shows the
    // generic text.
    if (result.getState() == 4096)
    {
      Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_book_not_cmpl", 1);
      this.activity.sendUITipMsg(10206, null, 1, 0);
    }
    else
    {
      Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_book_not_cmpl", 0);
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_other_error));
      this.activity.sendUITipMsg(10206, null, 0, 0);
    }
  }

  public void onStart()
  {
  }
}
