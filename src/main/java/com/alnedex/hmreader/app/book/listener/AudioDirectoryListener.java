/*
 * Callbacks for loading a book's audio chapter list: a start signal, an end signal, and either the
 * chapters or the error.
 */
package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioChapter;

import java.util.List;

/**
 * Audio catalog load events.
 */
public interface AudioDirectoryListener {

    void onAudioStart();

    void onAudioDirectoryLoaded(List<AudioChapter> chapters);

    void onAudioDirectoryError(IflyException exception);

    void onAudioEnd();

}
