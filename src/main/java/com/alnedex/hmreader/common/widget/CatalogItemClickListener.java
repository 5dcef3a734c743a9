package com.alnedex.hmreader.common.widget;

import android.content.DialogInterface;

import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.util.List;

/**
 * Opens the chapter picked in the catalog.
 */
class CatalogItemClickListener implements DialogInterface.OnClickListener {
    private final ChapterCatalogDialog dialog;
    private final ChapterCatalogDialog.CatalogSource source;
    private final List<TextChapterInfo> catalog;

    CatalogItemClickListener(ChapterCatalogDialog dialog, ChapterCatalogDialog.CatalogSource source,
                             List<TextChapterInfo> catalog) {
        this.dialog = dialog;
        this.source = source;
        this.catalog = catalog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which >= 0 && which < catalog.size()) {
            dialog.openChapter(source, catalog.get(which));
        }
    }
}
