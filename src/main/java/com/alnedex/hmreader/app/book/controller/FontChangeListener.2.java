package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Font;

class FontChangeListener implements FontPicker.OnFontSelectedListener {
    final BookReadFragment fragment;

    FontChangeListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFontSelected(String fontId, Font font) {
        // Forwards the chosen font id and font to the reading fragment unchanged.
        this.fragment.applyFont(fontId, font);
    }
}
