/*
 * Bridges the font selector to the reading fragment: each font change is handed on to
 * BookReadFragment.applyFont.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.bean.Font;

/**
 * BookReadFragment's font listener (the class FontChangeListener.2.java held under a taken name,
 * built under the name the fragment uses).
 */
class FontChangedListener implements FontSelector.OnFontChangedListener {
    final BookReadFragment fragment;

    FontChangedListener(final BookReadFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * fontId arrives as FontSelector sends it, which is the font's url: the font file's path, or
     * "" for the system font.
     */
    @Override
    public void onFontChanged(String fontId, Font font) {
        // Forwards the chosen font id and font to the reading fragment unchanged.
        this.fragment.applyFont(fontId, font);
    }
}
