/*
 * Builds the reading menu's chapter list as an AlertDialog whose rows come from
 * ChapterListAdapter, fed by the hosting activity through CatalogSource. newInstance stores the
 * current chapter index in the fragment's arguments. onCreateDialog then reads the host and that
 * index, and a tapped row is handed back to the host by its position.
 */
package com.alnedex.hmreader.common.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.catalog.ChapterListAdapter;
import com.alnedex.hmreader.common.base.BaseFragment2;

import java.util.List;

/**
 * The catalog opened from the reading menu: the chapters of the book the hosting screen reads, in
 * ChapterListAdapter's rows (current chapter marked, locks on chapters still to be bought). A
 * chapter picked is opened by the host at its start.
 */
public class ChapterCatalogDialog extends BaseFragment2 implements DialogInterface.OnClickListener {

    /**
     * Argument key for the current chapter index, kept as a string in the form newInstance
     * receives it.
     */
    private static final String ARG_CHAPTER_INDEX = "chapter.index";

    /**
     * The screen that hosts the catalog: its book and loaded catalog, and opening a chapter of it
     * at the chapter's start.
     */
    public interface CatalogSource {
        Book getBook();

        List<TextChapterInfo> getCatalog();

        void openCatalogChapter(TextChapterInfo info);
    }

    private CatalogSource source;
    private ChapterListAdapter adapter;

    public static ChapterCatalogDialog newInstance(String currentChapterIndex) {
        ChapterCatalogDialog dialog = new ChapterCatalogDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CHAPTER_INDEX, currentChapterIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity must implement CatalogSource, or this cast throws
        // ClassCastException. Both source and adapter are set here, before onClick can run.
        source = (CatalogSource) getActivity();
        adapter = new ChapterListAdapter(getActivity(), source.getCatalog(), getArguments().getString(ARG_CHAPTER_INDEX),
                source.getBook(), null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reader_catalog)
                .setAdapter(adapter, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position in the adapter, so getItem returns that row's
        // chapter.
        source.openCatalogChapter(adapter.getItem(which));
    }
}
