/*
 * Reads the last listened book back from a JSON string in preferences, parsed with Gson, through
 * one eagerly created instance.
 */
package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.Book;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/** Listening state kept across runs: the book listened to last. */
public class ListenConfig {

    private static final String KEY_LAST_BOOK = "listen.last.book";
    private static final ListenConfig instance = new ListenConfig();

    public static ListenConfig getInstance() {
        return instance;
    }

    public Book getLastBook() {
        String json = PreferenceUtils.getInstance().getString(KEY_LAST_BOOK);
        // No stored JSON means no last book.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Book.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
