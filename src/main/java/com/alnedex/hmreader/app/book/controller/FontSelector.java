/*
 * Builds a list dialog of the available fonts and reports the one tapped. findFonts collects a
 * system entry plus every .ttf or .otf file in the app's fonts folder. onCreateDialog shows their
 * names in that same order, and FontClickListener maps the tapped row back to the list, so the
 * names and fonts must stay parallel. onFontPicked then hands the font to the listener set with
 * setOnFontChangedListener and closes the dialog.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.common.base.BaseFragment2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the reader pick the font of the text: the system font, or one of the font files kept in the
 * app's "fonts" folder. The choice goes to the {@link OnFontChangedListener} as the file's path
 * ("" for the system font) and the font.
 */
public class FontSelector extends BaseFragment2 {

    public interface OnFontChangedListener {
        void onFontChanged(String localFontName, Font font);
    }

    /**
     * May stay null; a pick then only closes the dialog.
     */
    private OnFontChangedListener listener;

    public static FontSelector newInstance() {
        return new FontSelector();
    }

    public FontSelector setOnFontChangedListener(OnFontChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The fonts on offer, the system font (without a file) first.
     */
    static List<Font> findFonts(Context context) {
        List<Font> fonts = new ArrayList<>();
        Font system = new Font();
        // The id "0" and the empty url mark the system entry; no file stands behind it.
        system.id = "0";
        system.name = context.getString(R.string.reader_default_font);
        system.url = "";
        fonts.add(system);
        // listFiles gives null when the folder is missing or cannot be read, so with no fonts
        // folder only the system entry is offered; file order is whatever the file system returns.
        File[] files = new File(context.getFilesDir(), "fonts").listFiles();
        if (files != null) {
            for (File file : files) {
                // Lower-casing makes the extension test case-insensitive: "Song.TTF" is kept, with
                // "Song.TTF" as both id and name, while "notes.txt" is skipped.
                String name = file.getName().toLowerCase();
                if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                    Font font = new Font();
                    font.id = file.getName();
                    font.name = file.getName();
                    font.url = file.getAbsolutePath();
                    fonts.add(font);
                }
            }
        }
        return fonts;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Font> fonts = findFonts(getActivity());
        List<String> names = new ArrayList<>();
        for (Font font : fonts) {
            names.add(font.name);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reader_change_font)
                .setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names),
                        new FontClickListener(this, fonts))
                .create();
    }

    void onFontPicked(Font font) {
        if (listener != null) {
            listener.onFontChanged(font.url, font);
        }
        dismissDialog();
    }
}
