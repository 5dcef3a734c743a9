/*
 * Download listener that mirrors chapter auto-caching in the activity: start sets the auto-cache
 * state to true, and success or error sets it back to false. Progress callbacks are ignored.
 */
package com.iflytek.ggread.activity;

import com.iflytek.business.content.download.IChapterDownloadListener;

class GuGuBookReadActivity$15
  implements IChapterDownloadListener
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$15(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onError(int errorCode)
  {
    this.activity.setAutoCacheState(false);
  }

  public void onProgress(int arg1, int arg2, int arg3, int arg4)
  {
  }

  public void onStart()
  {
    this.activity.setAutoCacheState(true);
  }

  public void onSuccess(String result)
  {
    this.activity.setAutoCacheState(false);
  }
}
