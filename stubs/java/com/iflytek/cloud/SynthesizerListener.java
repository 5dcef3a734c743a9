/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * See SpeechSynthesizer for what the stand-in does.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** The events of one startSpeaking session, delivered on the main thread. */
public interface SynthesizerListener {

    void onSpeakBegin();

    /** percent of the text synthesized so far; beginPos/endPos: the span ready in the text. */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    /** percent (0..100) of the text spoken; beginPos/endPos: the sentence spoken now. */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** The session ended: null when the whole text was spoken, else the error. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
