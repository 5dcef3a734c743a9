/*
 * Holds the parsed lyrics of one audio chapter: the range of text chapters it spans and its lines.
 * LrcLine defines equality by content, which list lookups and hash sets rely on.
 */
package com.alnedex.hmreader.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyrics of a recorded-audio chapter: lines in time order, each tied to a span of the text
 * chapters fromChapterIndex..toChapterIndex.
 */
public class AudioLrc {

    public int fromChapterIndex;
    public int toChapterIndex;
    /**
     * Starts as an empty list rather than null.
     */
    public List<LrcLine> lrcItemList = new ArrayList<>();

    /**
     * One lyric line: its time span [from, to] in milliseconds (time is from as "mm:ss"), its
     * text, and the text span it reads, as chapter index plus the fraction of the chapter read
     * (3.25 is a quarter into chapter 3).
     */
    public static class LrcLine {
        public String time;
        public int from;
        public int to;
        public int chapterIndex;
        public float fromChapterOffset;
        public float toChapterOffset;
        public String text;

        public String getTime() {
            return time;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public float getFromChapterOffset() {
            return fromChapterOffset;
        }

        public float getToChapterOffset() {
            return toChapterOffset;
        }

        public String getText() {
            return text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LrcLine)) {
                return false;
            }
            LrcLine other = (LrcLine) o;
            // Equality uses from, to, chapterIndex and text. The time string and the two chapter
            // offsets are ignored, so two lines that differ only in those are equal.
            return from == other.from && to == other.to && chapterIndex == other.chapterIndex
                    && (text == null ? other.text == null : text.equals(other.text));
        }

        @Override
        public int hashCode() {
            // Leaving chapterIndex out of the hash stays consistent with equals, because equal
            // lines always share from, to and text. With from 1000, to 2500 and a null text, the
            // hash is 31 * (31 * 1000 + 2500) = 1038500.
            return 31 * (31 * from + to) + (text == null ? 0 : text.hashCode());
        }
    }
}
