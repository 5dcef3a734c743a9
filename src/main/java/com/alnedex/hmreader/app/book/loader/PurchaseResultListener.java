/*
 * Handles the result of the manual pay screen opened by LoginPurchaseTask. On RESULT_OK it
 * extracts the order info from the result intent. VT9 books then report success to the manager's
 * payListener with the chapter from that info, while other books reload the chapter through
 * queryChapterInfo first. Any other result is only logged, and the listener is not told.
 */
package com.alnedex.hmreader.app.book.loader;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.controller.ChapterPayController;
import com.alnedex.hmreader.common.base.ActivityResultCallback;

class PurchaseResultListener implements ActivityResultCallback {
    final LoginPurchaseTask task;

    PurchaseResultListener(final LoginPurchaseTask task2) {
        this.task = task2;
    }

    @Override
    public void onActivityResult(int resultCode, Intent intent) {
        Logging.d("fgtian", "购买结果: " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Logging.d("fgtian", "购买成功");
            OrderChapterInfo orderChapterInfo = ChapterPayController.getOrderChapterInfo(intent);
            if (this.task.book.isVt9Book()) {
                TextChapter chapter = orderChapterInfo.textChapter;
                if (this.task.owner.payListener != null) {
                    this.task.owner.payListener.onPaySuccess(chapter, orderChapterInfo);
                }
            } else {
                Logging.d("fgtian", "购买成功了,正在查询章节信息...");
                // The retry count starts at 0, and the chapter id is taken from the task's chapter
                // rather than from the returned order info.
                this.task.owner.queryChapterInfo(this.task.activity, this.task.book, this.task.chapter.getChapterId(), this.task.index, orderChapterInfo, 0);
            }
        } else {
            Logging.d("fgtian", "购买失败");
        }
    }
}
