/*
 * A DialogFragment whose arguments carry the book and the audio chapter. onCreateDialog reads them
 * and asks AudioDownloadManager whether the chapter is saved already. If it is not, the positive
 * button starts download. download shows a toast, runs fetch on CommonExecutor and posts a result
 * toast back to the UI thread. fetch streams the response into a .part file next to the target,
 * renames it into place, then inserts a download record through the DAO.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioDownloadRecord;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The recorded-audio download dialog of the listening screens: asks to download the audio
 * chapter, then fetches it into AudioDownloadManager's audio file (recorded as a download), from
 * where the player plays it without the network.
 */
public class AudioDialogFactory extends DialogFragment {

    private Book book;
    private AudioChapter audioChapter;

    public static AudioDialogFactory newInstance(Book book, AudioChapter audioChapter) {
        AudioDialogFactory dialog = new AudioDialogFactory();
        // Passed through a Bundle so a recreated fragment still has them; onCreateDialog reads the
        // same two keys.
        Bundle args = new Bundle();
        args.putParcelable("book", book);
        args.putParcelable("audio.chapter", audioChapter);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        book = getArguments().getParcelable("book");
        audioChapter = getArguments().getParcelable("audio.chapter");
        // The application context is taken because the download can outlive this dialog and its
        // activity, and the result toast still needs a context then.
        final Context appContext = getActivity().getApplicationContext();
        boolean downloaded = AudioDownloadManager.getInstance().isDownloaded(audioChapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(book.getName())
                .setMessage(getString(downloaded ? R.string.audio_downloaded : R.string.audio_download_ask, audioChapter.getName()));
        // An already downloaded chapter gets only the cancel button.
        if (!downloaded) {
            builder.setPositiveButton(R.string.audio_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download(appContext, audioChapter);
                }
            });
        }
        // Cancel is always present; its null listener just closes the dialog.
        return builder.setNegativeButton(R.string.play_under_cellular_cancel, null).create();
    }

    /**
     * Static, and given the application context, so nothing of the fragment is held while the
     * fetch runs.
     */
    static void download(final Context context, final AudioChapter chapter) {
        ToastHelper.show(context, context.getString(R.string.audio_downloading, chapter.getName()));
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(chapter);
                // Toasts belong on the UI thread, so the result is posted back from the worker
                // thread.
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(context, context.getString(ok ? R.string.audio_download_done
                                : R.string.audio_download_failed, chapter.getName()));
                    }
                });
            }
        });
    }

    private static boolean fetch(AudioChapter chapter) {
        File file = AudioDownloadManager.getInstance().getAudioFile(chapter);
        // Writing to a separate .part file means the real file appears only once it is complete;
        // the player's file name never points at a half-written copy.
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(chapter.absoluteAudioUrl()).build();
        // try-with-resources closes the response on every path, the early returns included.
        try (Response response = RequestManager.getInstance().getOkHttpClient().newCall(request).execute()) {
            // A non-success status or a missing body writes nothing and reports failure.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            // The mkdirs result is not checked; if the folder cannot be made, opening the .part
            // file throws and the catch reports failure.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            // A failed rename reports failure and no record is written.
            if (!part.renameTo(file)) {
                return false;
            }
            // Inserted only after the file is in place, so a record written here names a complete
            // file. The record keeps getAudioUrl, while the request itself used absoluteAudioUrl.
            HMApp.getApp().getDaoSession().getAudioDownloadRecordDao().insert(new AudioDownloadRecord(null,
                    chapter.getBookId(), chapter.getChapterId(), chapter.getAudioUrl(), file.getAbsolutePath(), 1,
                    System.currentTimeMillis()));
            return true;
        } catch (Exception e) {
            // Any exception, including one from the insert, removes a leftover .part file and
            // reports failure.
            part.delete();
            return false;
        }
    }
}
