/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, "MSC"), which no Maven registry serves.
 * See SpeechSynthesizer for what the stand-in does.
 */
package com.iflytek.cloud;

/** An error of a speech session: a code and its description. */
public class SpeechError extends Exception {

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "." + "(错误码:" + errorCode + ")" : description;
    }

    @Override
    public String toString() {
        return getPlainDescription(true);
    }
}
