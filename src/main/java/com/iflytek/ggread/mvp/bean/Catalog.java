/*
 * A holder for the list as given: the list is not copied, and it stays null until setChapters
 * runs.
 */
package com.iflytek.ggread.mvp.bean;

import java.util.List;

/**
 * A book's table of contents: its chapters (index and name, no text) in order.
 */
public class Catalog {

    private List<Chapter> chapters;

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}
