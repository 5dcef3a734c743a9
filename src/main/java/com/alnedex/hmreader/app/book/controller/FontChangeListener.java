/*
 * Passes a font selection from the font selector straight to the activity's applyFont, with the
 * local font name and font unchanged.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Font;

class FontChangeListener implements FontSelector.OnFontChangedListener {

    BookReadActivity parent;

    FontChangeListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onFontChanged(String localFontName, Font font) {
        parent.applyFont(localFontName, font);
    }
}
