/*
 * Callback for one lyrics load: it receives either the loaded AudioLrc or the error.
 */
package com.alnedex.hmreader.app.book.listener;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.AudioLrc;

/**
 * The lyrics of one audio chapter.
 */
public interface LrcListener {

    void onLrcLoaded(AudioLrc audioLrc);

    void onLrcError(IflyException exception);

}
