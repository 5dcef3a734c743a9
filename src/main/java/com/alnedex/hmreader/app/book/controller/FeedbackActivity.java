/*
 * Builds a feedback form in code, with a multi-line text field and a send button, and posts the
 * text together with the report details from the launching intent. show puts those details into
 * the intent, and send reads them back when the reader taps send. FeedbackCallback routes the
 * server's answer to onSent or onSendFailed.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.DisplayConfig;

/**
 * Reports a problem with a book (or the chapter it was opened on) to the server (path "feedback",
 * posted form: type, bookId, sourceKey, sourceName, sourceType, content). The outcome is announced
 * by the local broadcasts FEED_SUCCESS and FEED_FAILD (with err_msg), which the reading screen
 * shows.
 */
public class FeedbackActivity extends BaseActivity {

    public static final String ACTION_FEED_SUCCESS = "com.iflytek.ggread.action.FEED_SUCCESS";
    /**
     * Receivers match on these exact strings, so any change has to be made together with them.
     */
    public static final String ACTION_FEED_FAILED = "com.iflytek.ggread.action.FEED_FAILD";

    EditText contentView;
    Button sendButton;

    public static void show(Activity activity, int type, String bookId, String sourceKey, String sourceName, int sourceType) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bookId", bookId);
        intent.putExtra("sourceKey", sourceKey);
        intent.putExtra("sourceName", sourceName);
        intent.putExtra("sourceType", sourceType);
        // The activity is started without a result request, so the outcome reaches other screens
        // only through the broadcasts.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DisplayConfig.dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        contentView = new EditText(this);
        contentView.setHint(R.string.reader_feedback_hint);
        contentView.setMinLines(4);
        root.addView(contentView);
        sendButton = new Button(this);
        sendButton.setText(R.string.reader_feedback_send);
        sendButton.setOnClickListener(new SendClickListener(this));
        root.addView(sendButton);
        setContentView(root);
    }

    void send() {
        // The text is trimmed first, so text of only spaces counts as blank; the hint is then
        // shown as a toast instead of sending.
        String content = contentView.getText().toString().trim();
        if (StringUtils.isBlank(content)) {
            showToast(R.string.reader_feedback_hint);
            return;
        }
        Intent intent = getIntent();
        Request request = Request.newInstance()
                .post()
                .url("feedback")
                .addParam("type", String.valueOf(intent.getIntExtra("type", 0)))
                .addParam("bookId", intent.getStringExtra("bookId"))
                .addParam("sourceKey", intent.getStringExtra("sourceKey"))
                .addParam("sourceName", intent.getStringExtra("sourceName"))
                .addParam("sourceType", String.valueOf(intent.getIntExtra("sourceType", 0)))
                .addParam("content", content)
                .callback(new FeedbackCallback(this));
        // The button is disabled before the request is queued, so a second tap cannot post the
        // report twice. onSendFailed enables it again, and onSent closes the screen.
        sendButton.setEnabled(false);
        RequestManager.getInstance().enqueue(request);
    }

    void onSent() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_FEED_SUCCESS));
        // The screen closes only on success; after a failure it stays open with the text kept for
        // another try.
        finish();
    }

    void onSendFailed(String message) {
        sendButton.setEnabled(true);
        Intent intent = new Intent(ACTION_FEED_FAILED);
        // The message is null when the failure carried no exception.
        intent.putExtra("err_msg", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    static class SendClickListener implements View.OnClickListener {
        private final FeedbackActivity activity;

        SendClickListener(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.send();
        }
    }

    static class FeedbackCallback extends ActionCallback<String> {
        private final FeedbackActivity activity;

        FeedbackCallback(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String result) {
            activity.onSent();
        }

        @Override
        public void onFailure(IflyException e) {
            activity.onSendFailed(e == null ? null : e.getMessage());
        }
    }
}
