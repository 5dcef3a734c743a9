/*
 * Plain public fields with no logic. BookmarkModel fills them and stores each one under a JSON key
 * of the same name.
 */
package com.iflytek.ggread.mvp.bean;

/**
 * A bookmark in a GuGu book: the chapter, the character offset in it (as the reader counts it)
 * and the chapter's length, with the time it was set and its id.
 */
public class Bookmark {

    public int chapterIndex;
    public String chapterName;
    public int position;
    public int totalCount;
    public String bookmarkTime;
    public String bookmarkID;

}
