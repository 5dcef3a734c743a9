/*
 * Holds a chapter index and two offsets; the empty constructor leaves all three at 0, the other
 * sets them together.
 */
package com.alnedex.hmreader.app.bean;

/** The sentence being read aloud: its chapter index and its [start, end) in the chapter text. */
public class HighlightSentence {

    public int chapterIndex;
    public int start;
    public int end;

    public HighlightSentence() {
    }

    public HighlightSentence(int chapterIndex, int start, int end) {
        this.chapterIndex = chapterIndex;
        this.start = start;
        this.end = end;
    }
}
