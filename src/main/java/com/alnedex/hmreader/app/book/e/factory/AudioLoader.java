/*
 * Contract for starting audio playback of a book: loading one audio chapter, loading a chapter
 * list around a selected chapter, or starting from a chapter index, each returning a CallHandler
 * for the request. The three withOption methods each return an AudioLoader, so options can be
 * chained before a load call.
 */
package com.alnedex.hmreader.app.book.e.factory;

import com.iflytek.lab.handler.CallHandler;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.AudioOptionB;
import com.alnedex.hmreader.app.book.loader.AudioOptionC;

import java.util.List;

public interface AudioLoader {

    CallHandler loadAudio(Book book,
                          AudioChapter audioChapter,
                          String startChapterIndex,
                          int index);

    CallHandler loadAudioList(Book book,
                              AudioChapter selectedChapter,
                              List<TextChapterInfo> chapterInfoList);

    CallHandler startAudioBook(Book book, String startChapterIndex);

    AudioLoader withOptionA(AudioOptionA callback);

    AudioLoader withOptionB(AudioOptionB callback);

    AudioLoader withOptionC(AudioOptionC callback);

}
