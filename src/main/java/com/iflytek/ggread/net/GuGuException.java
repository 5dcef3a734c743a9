/*
 * Checked exception with a message and an optional numeric code.
 */
package com.iflytek.ggread.net;

/**
 * A failed request or task of the GuGu stack: a server answer with an error code, a transport
 * error or an answer that could not be parsed.
 */
public class GuGuException extends Exception {

    /**
     * Holds the server envelope code or the HTTP status as RequestManager sets it; the
     * message-only constructor leaves it 0.
     */
    private int code;

    public GuGuException(String message) {
        super(message);
    }

    public GuGuException(int code, String message) {
        super(message);
        this.code = code;
    }

}
