/*
 * Lets the listener report a playback problem through a list dialog. newInstance packs the book,
 * chapter id, title, feedback type and a log bundle into the arguments. onCreateDialog reads them
 * back and shows the problem list from resources. A tap builds the report and passes it to send,
 * which posts it and shows a toast with the outcome.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.widget.ToastHelper;

/**
 * "Report a playback problem" of the listening player: the user picks what is wrong with the
 * chapter playing, and the report goes to the server's feedback (type, bookId, content naming the
 * chapter and the problem).
 */
public class PlayerLogDialog extends DialogFragment {

    public static PlayerLogDialog newInstance(Book book, String chapterId, String title, int type, Bundle logBundle) {
        PlayerLogDialog dialog = new PlayerLogDialog();
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putString("chapterId", chapterId);
        args.putString("title", title);
        args.putInt("type", type);
        args.putBundle("log", logBundle);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are set only by newInstance; a dialog made any other way has none, and the
        // read of the book below fails.
        final Bundle args = getArguments();
        final Book book = args.getParcelable("book");
        final String[] problems = getResources().getStringArray(R.array.player_problems);
        // The application context is kept because the request finishes after the dialog has
        // closed, when the activity may already be gone; the result toasts use it.
        final Context appContext = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.player_log_title)
                .setItems(problems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: chapterId "12", title "Chapter 3" and the problem "No sound"
                        // give "12 Chapter 3: No sound"; a missing book sends an empty bookId.
                        send(appContext, args.getInt("type"), book == null ? "" : book.getBookId(),
                                args.getString("chapterId") + " " + args.getString("title") + ": " + problems[which]);
                    }
                })
                .create();
    }

    /**
     * The request is queued and not awaited; only a toast tells whether it went through. The type
     * is sent as its decimal string.
     */
    static void send(final Context context, int type, String bookId, String content) {
        RequestManager.getInstance().enqueue(Request.newInstance()
                .post()
                .url(AppConfig.getApiUrl("feedback"))
                .addParam("type", String.valueOf(type))
                .addParam("bookId", bookId)
                .addParam("content", content)
                .callback(new ActionCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        ToastHelper.show(context, context.getString(R.string.player_log_sent));
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        ToastHelper.show(context, context.getString(R.string.player_log_failed));
                    }
                }));
    }
}
