/*
 * Broadcast receiver that turns reading and listening actions into calls on the reading activity
 * by switching on the intent's action string. Reading actions change the background, the progress
 * tip, the chapter, bookmarks and the catalog. Listening actions drive the listen view's progress,
 * highlight, loading and pause states, and they start or stop listening together with the
 * page-tracking calls. Every branch works on fields shared with the activity, such as curChapter,
 * adapter and bookListenView, and each action's handling time is logged at the end.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.log.Logging;

import unnamed.gr;

class GuGuBookReadActivity$16 extends BroadcastReceiver
{
  final GuGuBookReadActivity activity;

  GuGuBookReadActivity$16(GuGuBookReadActivity activity)
  {
    this.activity = activity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // The start time feeds the duration log after the switch, which runs for every action, matched
    // or not.
    long startTime = System.currentTimeMillis();
    switch (intent.getAction())
    {
    case "com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND":
      // The background defaults to 1 when the extra is missing.
      this.activity.changeBackgroundImage(intent.getIntExtra("background", 1));
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS":
      this.activity.showChangeReadProgressTipView(intent.getIntExtra("progress", 0));
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED":
      this.activity.updateReadProgress(intent.getIntExtra("progress", 0));
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS":
      intent.getIntExtra("progress", 0);
      this.activity.hideChangeReadProgressTipView();
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER":
      // Clearing adapter and bookmarkOffset makes the chapter response rebuild the pager with only
      // the new chapter instead of adding pages, and it skips any bookmark jump. curChapter must
      // already be loaded for the index minus one.
      this.activity.adapter = null;
      this.activity.bookmarkOffset = -1;
      this.activity.loadChapter(this.activity.curChapter.getIndex() - 1);
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER":
      // This does the same reset as the previous-chapter case, but loads the chapter at index plus
      // one.
      this.activity.adapter = null;
      this.activity.bookmarkOffset = -1;
      this.activity.loadChapter(this.activity.curChapter.getIndex() + 1);
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK":
      this.activity.addBookmark();
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK":
      this.activity.deleteBookmark();
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG":
      this.activity.showCatalogView(true);
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_START":
      // Page tracking moves from the read page to the listen page and the read-book event ends;
      // the stop action below reverses these three calls. Settings are hidden before listening
      // starts.
      FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
      FlowerCollector.onPageEnd("PAGE_BOOK_READ");
      FlowerCollector.onEventEnd(context, "EVENT_READ_BOOK");
      this.activity.showSettingView(false, false);
      this.activity.startListenBook(true);
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS":
      // Progress is ignored until a chapter is loaded, because the percentage divides by that
      // chapter's text count.
      if (this.activity.curChapter != null)
      {
        ReadTextWord readTextWord = (ReadTextWord)intent.getSerializableExtra("readTextWord");
        // This gives the percent of the chapter reached by the spoken word, e.g. offset 250 of
        // 1000 characters gives 25.0, cast to 25; any fraction is truncated.
        int progress = (int)(readTextWord.offset * 100.0F / this.activity.curChapter.totalTextCount());
        this.activity.bookListenView.setProgress(progress);
        // The read pages follow the spoken word only when a pager exists.
        if (this.activity.adapter != null)
          this.activity.adapter.goToPage(readTextWord);
      }
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE":
    {
      Sentence sentence = (Sentence)intent.getSerializableExtra("sentence");
      // A missing flag counts as the first sentence, so the second argument is true only for later
      // sentences.
      boolean isFirstSentence = intent.getBooleanExtra("isFirstSentence", true);
      this.activity.bookListenView.changeHighLightSentence(sentence, !isFirstSentence);
      this.activity.bookListenView.onPlayerResume();
      this.activity.bookListenView.hideLoadingView();
      break;
    }
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER":
      this.activity.bookListenView.showLoadingView();
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME":
      this.activity.bookListenView.hideLoadingView();
      this.activity.bookListenView.onPlayerResume();
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES":
    {
      // After repeated failures the listen view is paused and marked failed, and a dialog that
      // tapping outside can't close offers a retry.
      this.activity.bookListenView.hideLoadingView();
      this.activity.bookListenView.onPlayerPause();
      this.activity.bookListenView.setFailedAfterRetryManyTimes(true);
      final AlertDialog dialog = new AlertDialog(this.activity);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setTitle(R.string.alert_common_tip);
      dialog.setMessage(R.string.alert_network_poor_message);
      dialog.setPositiveButton(R.string.alert_retry, new View.OnClickListener()
      {
        public void onClick(View view)
        {
          // Retry resumes the listen view before the retry intent is passed on, then closes the
          // dialog.
          activity.bookListenView.onPlayerResume();
          Intent retryIntent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
          gr.a(context).a(retryIntent);
          dialog.dismiss();
        }
      });
      dialog.setNegativeButton(R.string.alert_cancel, new View.OnClickListener()
      {
        public void onClick(View view)
        {
          dialog.dismiss();
        }
      });
      dialog.setHighlight(0);
      dialog.show();
      break;
    }
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER":
      // A toast is shown before moving on with nextPage.
      ToastUtil.showToast(R.string.play_next_chapter_soon);
      this.activity.nextPage();
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE":
      this.activity.bookListenView.onPlayerPause();
      // While paused, pending message 0 is removed from the position handler, which may be null,
      // and the book is added to the shelf.
      if (this.activity.saveListenPositionHandler != null)
        this.activity.saveListenPositionHandler.removeMessages(0);
      this.activity.addToBookShelf();
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME":
      this.activity.bookListenView.onPlayerResume();
      // Any queued message 0 is removed before a fresh one is sent, so at most one is pending.
      if (this.activity.saveListenPositionHandler != null)
      {
        this.activity.saveListenPositionHandler.removeMessages(0);
        this.activity.saveListenPositionHandler.sendEmptyMessage(0);
      }
      break;
    case "com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP":
      // These calls reverse the page tracking done on listen start.
      FlowerCollector.onPageEnd("PAGE_BOOK_LISTEN");
      FlowerCollector.onPageStart("PAGE_BOOK_READ");
      FlowerCollector.onEventBegin(context, "EVENT_READ_BOOK");
      this.activity.bookListenView.show(false);
      this.activity.keepScreenON();
      // The service is stopped and isListenWhenOpen is cleared, so later chapter loads no longer
      // start listening. The read view becomes visible again (0 is VISIBLE) and the configured
      // background is restored.
      ListenBookService.stop(context);
      this.activity.isListenWhenOpen = false;
      this.activity.findViewById(R.id.book_read_view).setVisibility(0);
      this.activity.readContentView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
      break;
    case "com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK":
      // Error correction opens only when a chapter is loaded, passing its index and 7.
      if (this.activity.curChapter != null)
        GuGuErrCorrectActivity.start(this.activity, this.activity.bookId, this.activity.curChapter.getIndex(), 7);
      break;
    // The show and hide settings actions, like any unknown action, do nothing here apart from the
    // timing log.
    case "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS":
    case "com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS":
    default:
      break;
    }
    Logging.d(GuGuBookReadActivity.TAG, intent.getAction() + " " + (System.currentTimeMillis() - startTime) + "ms");
  }
}
