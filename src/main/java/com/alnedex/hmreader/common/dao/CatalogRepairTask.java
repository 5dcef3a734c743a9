/*
 * Background job that runs the two catalog repairs of TextChapterInfoHelper in order, VT9 flags
 * first and then site ids. Each step has its own try block, so a failure in the first is reported
 * and the second still runs. Each step's duration is logged in a finally block whether it
 * succeeded or threw.
 */
package com.alnedex.hmreader.common.dao;

import android.util.Log;

import com.alnedex.hmreader.common.util.ExceptionHandler;

/**
 * 目录修正任务
 */
class CatalogRepairTask implements Runnable {

    final TextChapterInfoHelper owner;

    CatalogRepairTask(TextChapterInfoHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        try {
            // Any Throwable, not only Exception, is caught so a failed repair is reported rather
            // than ending the executor's thread.
            owner.repairVt9Flags();
        } catch (Throwable e) {
            ExceptionHandler.report("error.screen.blank", new Exception("矫正目录失败(VT9)"
                    + ", 可能会引起白屏", e));
        } finally {
            Log.d("TextChapterInfoHelper", "[TEXT_CHAPTER_INFO] " + ", 矫正目录耗时(VT9): " + (System
                    .currentTimeMillis() - start));
        }
        start = System.currentTimeMillis();
        try {
            owner.repairSiteIds();
        } catch (Throwable e) {
            ExceptionHandler.report("error.screen.blank", new Exception("矫正目录失败(site)"
                    + ", 可能会引起白屏", e));
            return ;
        } finally {
            Log.d("TextChapterInfoHelper", "[TEXT_CHAPTER_INFO] " + ", 矫正目录耗时(site): " +
                    (System.currentTimeMillis() - start));
        }
    }
}
