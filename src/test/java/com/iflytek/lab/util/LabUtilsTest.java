package com.iflytek.lab.util;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.lab.handler.AsyncNetworkHandler;
import com.iflytek.lab.handler.MultiCallHandler;
import com.iflytek.lab.net.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class LabUtilsTest {

    /** Sentences end at 。！？ and line ends, with their closing quotes; ranges grow by whole sentences. */
    @Test
    public void sentenceRanges() {
        String text = "他说：“走吧。”我们走了！\n天黑了？";
        assertArrayEquals(new int[]{0, 8}, StringUtils.getSentencesRangeByOffset(text, 3, -1));
        assertArrayEquals(new int[]{8, 14}, StringUtils.getSentencesRangeByOffset(text, 10, -1));
        assertArrayEquals(new int[]{0, 14}, StringUtils.getSentencesRangeByOffset(text, 0, 16));
        assertArrayEquals(new int[]{8, 12}, StringUtils.getSentencesRangeByOffset(text, 9, 4));
        assertNull(StringUtils.getSentencesRangeByOffset(text, text.length(), 4000));
    }

    /** A cancel reaches every handler, also one added or a call set after it. */
    @Test
    public void cancelReachesLateHandlers() {
        Call call = RequestManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:1/").build());
        AsyncNetworkHandler pending = new AsyncNetworkHandler();
        MultiCallHandler handler = new MultiCallHandler();
        handler.addCallHandler(pending);
        handler.cancel();
        pending.setCall(call);
        assertTrue(call.isCanceled());
        AsyncNetworkHandler late = new AsyncNetworkHandler();
        handler.addCallHandler(late);
        assertTrue(late.isCanceled());
    }

    /** At most three tasks run at once; each end is reported, then the whole. */
    @Test
    public void concurrentTasksReportProgress() throws Exception {
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger maxRunning = new AtomicInteger();
        List<ConcurrentExecutor.ConcurrentTask> tasks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            tasks.add(new ConcurrentExecutor.ConcurrentTask() {
                ConcurrentExecutor.OnConcurrentTaskCompleteListener listener;

                public void setOnTaskCompleteListener(ConcurrentExecutor.OnConcurrentTaskCompleteListener l) {
                    listener = l;
                }

                public void run() {
                    maxRunning.set(Math.max(maxRunning.get(), running.incrementAndGet()));
                    CommonExecutor.execute(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                return;
                            }
                            running.decrementAndGet();
                            listener.onExecuteComplete();
                        }
                    });
                }
            });
        }
        final List<String> events = new ArrayList<>();
        new ConcurrentExecutor(tasks, new ConcurrentExecutor.OnTaskExecuteListener() {
            public void onExecuteProgress(int progress, int total, ConcurrentExecutor.ConcurrentTask task) {
                events.add(progress + "/" + total);
            }

            public void onExecuteComplete() {
                events.add("complete");
            }
        }).execute();
        await(() -> events.contains("complete"));
        assertEquals("[1/5, 2/5, 3/5, 4/5, 5/5, complete]", events.toString());
        assertEquals(3, maxRunning.get());
    }
}
