package com.alnedex.hmreader.common.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.base.BaseFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog opened from the reading menu: the chapters of the book the hosting screen reads,
 * with the current one selected. A chapter picked is opened by the host at its start.
 */
public class ChapterCatalogDialog extends BaseFragment2 {

    private static final String ARG_CHAPTER_INDEX = "chapter.index";

    /**
     * The screen that hosts the catalog: its loaded catalog, and opening a chapter of it at the
     * chapter's start.
     */
    public interface CatalogSource {
        List<TextChapterInfo> getCatalog();

        void openCatalogChapter(TextChapterInfo info);
    }

    public static ChapterCatalogDialog newInstance(String currentChapterIndex) {
        ChapterCatalogDialog dialog = new ChapterCatalogDialog();
        Bundle args = new Bundle();
        args.putString(ARG_CHAPTER_INDEX, currentChapterIndex);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        final CatalogSource source = activity instanceof CatalogSource ? (CatalogSource) activity : null;
        final List<TextChapterInfo> catalog = source == null || source.getCatalog() == null
                ? new ArrayList<TextChapterInfo>() : source.getCatalog();
        String current = getArguments() == null ? null : getArguments().getString(ARG_CHAPTER_INDEX);
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < catalog.size(); i++) {
            TextChapterInfo info = catalog.get(i);
            names.add(info == null ? "" : info.getName());
            if (info != null && TextUtils.equals(current, info.getChapterIndex())) {
                selected = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reader_catalog)
                .setSingleChoiceItems(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names),
                        selected, new CatalogItemClickListener(this, source, catalog))
                .create();
        return dialog;
    }

    void openChapter(CatalogSource source, TextChapterInfo info) {
        dismissDialog();
        if (source != null && info != null) {
            source.openCatalogChapter(info);
        }
    }

    public ListView getListView() {
        Dialog dialog = getDialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
    }
}
