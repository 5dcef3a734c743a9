/*
 * Extends the platform LruCache with String keys and weighs each entry in sizeOf. A chapter is
 * weighed by its text, and every other value counts as one unit against maxSize.
 */
package com.alnedex.hmreader.common.util;

import android.util.LruCache;

import com.alnedex.hmreader.app.bean.TextChapter;

/**
 * An in-memory cache that drops the least recently used entries once the entries together pass
 * maxSize bytes. A chapter counts its text (two bytes a character); any other value counts one.
 */
public class MemoryLruCache extends LruCache<String, Object> {

    public MemoryLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Object value) {
        if (value instanceof TextChapter) {
            String html = ((TextChapter) value).htmlText();
            // Two bytes for each UTF-16 character: 1,000 characters weigh 2,000. Null or empty
            // text still weighs 1, so an entry never has size zero.
            return Math.max(1, html == null ? 0 : html.length() * 2);
        }
        return 1;
    }
}
