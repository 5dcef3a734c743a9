/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * See SpeechSynthesizer for what the stand-in does.
 */
package com.iflytek.cloud;

/** Told once after createSynthesizer whether the engine is ready (0 = ready). */
public interface InitListener {

    void onInit(int code);
}
