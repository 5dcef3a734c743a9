/*
 * Two callbacks, one per kind of playback, each naming the AudioLoader that finished so that a
 * listener serving several loaders can ignore stale ones.
 */
package com.alnedex.hmreader.app.book.loader;

import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;

/**
 * What to play once a listen load is done: the text by speech, or a recorded audio chapter.
 */
public interface AudioOptionC {

    void onPlayText(AudioLoader loader, TextChapter textChapter);

    void onPlayAudio(AudioLoader loader, AudioChapter audioChapter);

}
