/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * See SpeechSynthesizer for what the stand-in does.
 */
package com.iflytek.cloud;

/** An error of a speech session; the stand-in never has one (onCompleted gets null). */
public class SpeechError extends Exception {
}
