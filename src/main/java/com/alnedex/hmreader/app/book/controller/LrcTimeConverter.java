package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.TextChapter;

import java.util.List;

/**
 * Maps a position in a text chapter to the time of the recorded audio that reads it, through the
 * lyrics (the listening screens' seek and resume). Moved here from BookReadListenActivity
 * (calcAudioPositionMillis), which BookListenFragment and AudioPlayerView call as well.
 */
public class LrcTimeConverter {

    /**
     * Returns -1 when lrc or chapter is null, the chapter index text does not parse, or the time
     * string cannot be converted. Callers treat a negative value as "keep the previous position".
     */
    public static long positionToTime(int offset, AudioLrc lrc, TextChapter textChapter, boolean compare) {
        if (lrc == null || textChapter == null) {
            return -1;
        }
        int chapterId = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        if (chapterId < 0) {
            return -1;
        }
        String lrcTime = "00:00";
        // Without compare, the offset snaps to the start of its sentence. With no sentence range,
        // "00:00" (0 ms) is kept.
        if (!compare) {
            int[] range = textChapter.getSentenceRangeByOffset(offset);
            if (range != null) {
                lrcTime = findLrcTime(lrc, chapterId, textChapter, range[0]);
            }
        } else {
            lrcTime = findLrcTime(lrc, chapterId, textChapter, offset);
        }
        try {
            return DateTimeUtil.timeStringToMills(lrcTime);
        } catch (Exception e) {
        }
        return -1;
    }

    private static String findLrcTime(AudioLrc lrc, int chapterIndex, TextChapter textChapter, int offset) {
        if (lrc == null) {
            return "00:00";
        }
        List<AudioLrc.LrcLine> lrcLineList = lrc.lrcItemList;
        if (lrcLineList.isEmpty()) {
            return "00:00";
        }
        int high = lrcLineList.size() - 1;
        int low = 0;

        // Position is the chapter index plus the fraction of the chapter already read, in float:
        // index 3, offset 51, 200 words gives 3 + 50/200 = 3.25. LrcLine from/to chapter offsets
        // are compared on this same scale.
        float currentPosition = (float) chapterIndex + ((float) offset - 1) / textChapter.totalWordsCount();
        AudioLrc.LrcLine lrcLine = null;
        int currentLineIndex = 0;
        String lrcTime = "00:00";
        // binary search for the lyric line covering the position
        while (low <= high) {
            // Unsigned shift keeps the midpoint correct even if low + high overflows int.
            currentLineIndex = (low + high) >>> 1;
            lrcLine = lrcLineList.get(currentLineIndex);
            if (currentPosition < lrcLine.getFromChapterOffset()) {
                high = currentLineIndex - 1;
            } else if (currentPosition > lrcLine.getToChapterOffset()) {
                low = currentLineIndex + 1;
            } else {
                lrcTime = lrcLine.getTime();
                break;
            }
        }
        // The first or last probed line returns that line's own time, whether or not the search
        // matched it.
        if (currentLineIndex == 0) {
            return lrcLineList.get(0).getTime();
        }
        if (currentLineIndex == lrcLineList.size() - 1) {
            return lrcLineList.get(lrcLineList.size() - 1).getTime();
        }
        // Inside a line, the nearer end decides. For a line covering 3.20–3.30 at position 3.27,
        // from = 0.07 > end = 0.03, so the next line's time is used. With no match, lrcTime stays
        // "00:00" unless this step picks the next line.
        float fromPerSate = currentPosition - lrcLine.getFromChapterOffset();
        float endPerSate = lrcLine.getToChapterOffset() - currentPosition;
        if (fromPerSate > endPerSate) {
            lrcTime = lrcLineList.get(currentLineIndex + 1).getTime();
        }
        return lrcTime;
    }

}
