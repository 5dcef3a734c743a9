/*
 * The listener contract of a player. Events, sentence progress, state changes and errors each
 * carry the player id, so one listener can serve several players.
 */
package com.alnedex.hmreader.app.tts;

/**
 * What a TtsPlayer reports to its owner. Every call carries the player id given to the player.
 * Public states: 0 released, 1 stopped, 2 finished, 3 preparing, 4 playing, 5 paused.
 */
public interface PlayCallback {

    /** 1: a new text starts; 2: buffering (arg: percent); 3: speech began (once per text). */
    void onPlayEvent(int playerId, int event, int arg);

    /**
     * The sentence [sentenceStart, sentenceEnd) of the text is being spoken, position is the
     * spoken offset; rangeChanged is false while the sentence is the one reported before.
     */
    void onProgress(int playerId, int sentenceStart, int sentenceEnd, int position, boolean rangeChanged);

    /**
     * oldState and newState take the public state values 0 to 5.
     */
    void onPlayStateChanged(int playerId, int oldState, int newState);

    void onError(int playerId, int errorType, Exception e);
}
