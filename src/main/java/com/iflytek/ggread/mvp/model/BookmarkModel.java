/*
 * Every change reads the whole list for the book, edits it and writes the whole list back, so the
 * stored JSON holds every bookmark of that book. getBookmarks turns a page into an offset range
 * within the chapter and keeps the stored bookmarks that fall inside it.
 */
package com.iflytek.ggread.mvp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The reader's bookmarks, kept per book (a JSON list in the preferences "bookmarks", key = book id),
 * in the order they were added.
 */
public class BookmarkModel {

    /**
     * One file serves all books, with each book id as its own key.
     */
    private final SharedPreferences preferences =
            GuGuApp.getApp().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);

    public List<Bookmark> loadBookmarks(String bookId) {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        try {
            // A book with no key reads as an empty array, so the result is an empty list, never
            // null.
            JSONArray array = new JSONArray(preferences.getString(bookId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Bookmark bookmark = new Bookmark();
                // The opt readers fill missing keys with 0 or an empty string instead of failing.
                bookmark.chapterIndex = object.optInt("chapterIndex");
                bookmark.chapterName = object.optString("chapterName");
                bookmark.position = object.optInt("position");
                bookmark.totalCount = object.optInt("totalCount");
                bookmark.bookmarkTime = object.optString("bookmarkTime");
                bookmark.bookmarkID = object.optString("bookmarkID");
                bookmarks.add(bookmark);
            }
        } catch (JSONException e) {
            // On bad JSON, whatever was read before the failure is still returned.
            e.printStackTrace();
        }
        return bookmarks;
    }

    /**
     * Stores the bookmark with a new id and the current time.
     */
    public void addBookmark(String bookId, Bookmark bookmark) {
        // The given object itself is changed, so the caller sees the new id and time afterwards.
        bookmark.bookmarkID = UUID.randomUUID().toString();
        // Minutes are the finest unit kept, so two bookmarks set within the same minute show the
        // same time.
        bookmark.bookmarkTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        List<Bookmark> bookmarks = loadBookmarks(bookId);
        bookmarks.add(bookmark);
        save(bookId, bookmarks);
    }

    public void deleteBookmark(String bookId, String bookmarkID) {
        List<Bookmark> bookmarks = loadBookmarks(bookId);
        // Walking backwards lets remove(i) run without skipping the next element, and every
        // bookmark with this id is removed.
        for (int i = bookmarks.size() - 1; i >= 0; i--) {
            if (bookmarks.get(i).bookmarkID.equals(bookmarkID)) {
                bookmarks.remove(i);
            }
        }
        save(bookId, bookmarks);
    }

    /**
     * The bookmarks on this page of the chapter. A page holds the offsets after the text of the
     * pages before it, up to and including its own last character (the reader's offsets start at
     * 1 on a page and reach the chapter's length on its last page).
     */
    public List<Bookmark> getBookmarks(Chapter chapter, ReadTextPage page) {
        List<Bookmark> found = new ArrayList<Bookmark>();
        if (page == null) {
            return found;
        }
        int start = 0;
        for (ReadTextPage p : chapter.getPages()) {
            // Pages are summed by their index rather than by list order. With earlier pages of 300
            // and 280 characters and this page of 250, start is 580 and end is 830. Positions 581
            // to 830 match, and 580 belongs to the page before.
            if (p.getIndex() < page.getIndex()) {
                start += p.totalTextCount();
            }
        }
        int end = start + page.totalTextCount();
        for (Bookmark bookmark : loadBookmarks(chapter.getBookId())) {
            if (bookmark.chapterIndex == chapter.getIndex() && bookmark.position > start && bookmark.position <= end) {
                found.add(bookmark);
            }
        }
        return found;
    }

    private void save(String bookId, List<Bookmark> bookmarks) {
        JSONArray array = new JSONArray();
        try {
            for (Bookmark bookmark : bookmarks) {
                JSONObject object = new JSONObject();
                object.put("chapterIndex", bookmark.chapterIndex);
                object.put("chapterName", bookmark.chapterName);
                object.put("position", bookmark.position);
                object.put("totalCount", bookmark.totalCount);
                object.put("bookmarkTime", bookmark.bookmarkTime);
                object.put("bookmarkID", bookmark.bookmarkID);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole list replaces the old value, through a background write.
        preferences.edit().putString(bookId, array.toString()).apply();
    }
}
