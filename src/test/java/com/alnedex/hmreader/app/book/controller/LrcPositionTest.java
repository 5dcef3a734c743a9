/*
 * Tests the static conversions between text positions in a chapter and times in recorded audio,
 * using three lyric lines for chapter index 2. Each line covers a span of time and a span of
 * chapter offsets, and the spans follow one another: 0 to 10000 ms covers 2.0 to 2.5, 10000 to
 * 20000 covers 2.5 to 2.7, and 20000 to 30000 covers 2.7 to 2.99. The results of
 * calcAudioPositionMillis are the start times of those lines, or -1. findLrcLine goes the other
 * way, from a time in milliseconds to the line that covers it.
 */
package com.alnedex.hmreader.app.book.controller;

import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Text positions to recorded-audio times through the lyrics (resume and seek of a recorded
 * chapter), and times back to lyric lines (the lyrics followed).
 */
@RunWith(RobolectricTestRunner.class)
public class LrcPositionTest {

    @Test
    public void positionsMapToTheTimeOfTheLyricLineThatReadsThem() {
        AudioLrc lrc = lrc();
        // Content of 22 characters, whose length is what the positions are measured against. The
        // chapter index 2 matches the chapterIndex set on every lyric line.
        TextChapter chapter = new TextChapter("一二三四五六七八九十。一二三四五六七八九十。");
        chapter.setChapterIndex("2");
        // just past half of chapter 2 (2.52) is read by the line from 10 s; near that line's end (2.65),
        // the next line's time is taken
        assertEquals(10000, BookReadListenActivity.calcAudioPositionMillis(13, lrc, chapter, true));
        assertEquals(20000, BookReadListenActivity.calcAudioPositionMillis(16, lrc, chapter, true));
        assertEquals(0, BookReadListenActivity.calcAudioPositionMillis(1, lrc, chapter, true));
        // without lyrics, or with a chapter index that is no number, the position is kept (-1)
        assertEquals(-1, BookReadListenActivity.calcAudioPositionMillis(33, null, chapter, true));
        // An index that is not a number cannot be matched to a lyric line, so the result is -1
        // even with lyrics present.
        chapter.setChapterIndex("x");
        assertEquals(-1, BookReadListenActivity.calcAudioPositionMillis(33, lrc, chapter, true));

        // 15000 ms falls between 10000 and 20000, so the second line is found. 45000 ms is past
        // the last line's end of 30000, so no line is found.
        assertEquals("00:10", AudioPlayerView.findLrcLine(15000, lrc).getTime());
        assertEquals(null, AudioPlayerView.findLrcLine(45000, lrc));
    }

    /**
     * The three lines are added in order of time and offset, and the lookups expect that order.
     */
    static AudioLrc lrc() {
        AudioLrc lrc = new AudioLrc();
        lrc.lrcItemList.add(line("00:00", 0, 10000, 2.0f, 2.5f));
        lrc.lrcItemList.add(line("00:10", 10000, 20000, 2.5f, 2.7f));
        lrc.lrcItemList.add(line("00:20", 20000, 30000, 2.7f, 2.99f));
        return lrc;
    }

    static AudioLrc.LrcLine line(String time, int from, int to, float fromOffset, float toOffset) {
        AudioLrc.LrcLine line = new AudioLrc.LrcLine();
        line.time = time;
        line.from = from;
        line.to = to;
        // Every line belongs to chapter 2, the index the chapter under test must carry.
        line.chapterIndex = 2;
        line.fromChapterOffset = fromOffset;
        line.toChapterOffset = toOffset;
        return line;
    }
}
