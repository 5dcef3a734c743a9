/*
 * Observer for the urge-new-chapters feedback request. It saves a record under feedback_urge_new
 * with 1 on success and 0 otherwise, then sends message 10205 to the activity with the same flag.
 * Failures also send a 10204 tip message with an error text.
 */
package com.iflytek.ggread.activity;

import com.iflytek.business.common.Result;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.pay.interfaces.IObserver;

class GuGuBookReadActivity$14
  implements IObserver
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$14(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onError(int errorCode)
  {
    // Code 4099 gets the network-error text; every other error code gets the generic one.
    if (errorCode == 4099)
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_net_error));
    else
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_other_error));
    Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_urge_new", 0);
    this.activity.sendUITipMsg(10205, null, 0, 0);
  }

  public void onResult(Result result)
  {
    // Any state other than 4096 is a failure; the tip is sent before the record is saved and the
    // 10205 message follows.
    if (result.getState() == 4096)
    {
      Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_urge_new", 1);
      this.activity.sendUITipMsg(10205, null, 1, 0);
    }
    else
    {
      this.activity.sendUITipMsg(10204, this.activity.context.getString(R.string.bookread_feedback_other_error));
      Feedbacker.getInstance(this.activity.context).saveFeedbackRecord(this.activity.bookId, "feedback_urge_new", 0);
      this.activity.sendUITipMsg(10205, null, 0, 0);
    }
  }

  public void onStart()
  {
  }
}
