/*
 * Identity is the index alone, through both equals and hashCode, so chapters from the catalog, a
 * bookmark or a download can be matched in lists and sets. The pages list is filled later by page
 * splitting, and totalTextCount adds up its pages.
 */
package com.iflytek.ggread.mvp.bean;

import com.iflytek.business.content.readtext.ReadTextPage;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a book: index (1-based), name, text (with its {@code <title>} tag) and whether the
 * reader may read it; {@code ReadUtil.splitPages} fills its pages.
 */
public class Chapter {

    private String bookId;
    private int index;
    private String name;
    private String content;
    private boolean order;
    /**
     * Created empty so getPages never returns null. Callers get this same list, not a copy.
     */
    private List<ReadTextPage> pages = new ArrayList<ReadTextPage>();

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public List<ReadTextPage> getPages() {
        return pages;
    }

    /**
     * Number of characters on all pages of the chapter.
     */
    public int totalTextCount() {
        // Before the pages are filled this is 0. With pages of 300 and 250 characters it is 550.
        int count = 0;
        for (ReadTextPage page : pages) {
            count += page.totalTextCount();
        }
        return count;
    }

    /**
     * Chapters are compared within one book (the reader's), so the same index is the same chapter,
     * whether or not the chapter came with its book id (catalog and bookmark entries may not).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Chapter)) {
            return false;
        }
        Chapter other = (Chapter) o;
        return index == other.index;
    }

    @Override
    public int hashCode() {
        // Returns the index, so equal chapters, which share an index, also share a hash.
        return index;
    }
}
