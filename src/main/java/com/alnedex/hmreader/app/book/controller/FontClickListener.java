/*
 * Maps a tap on a row of the font dialog back to the Font at the same position in the list and
 * passes it to FontSelector.onFontPicked.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.DialogInterface;

import com.alnedex.hmreader.app.bean.Font;

import java.util.List;

/**
 * Hands the font picked in the font selector's list to the selector.
 */
class FontClickListener implements DialogInterface.OnClickListener {
    private final FontSelector selector;
    private final List<Font> fonts;

    FontClickListener(FontSelector selector, List<Font> fonts) {
        this.selector = selector;
        this.fonts = fonts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only row positions count: dialog button ids such as BUTTON_POSITIVE are negative and so
        // are dropped, as is any index past the end of the list.
        if (which >= 0 && which < fonts.size()) {
            selector.onFontPicked(fonts.get(which));
        }
    }
}
