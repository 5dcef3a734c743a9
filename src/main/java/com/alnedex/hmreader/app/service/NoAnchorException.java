/*
 * Signals through SelectCallback.onFailed that no anchor could be chosen.
 */
package com.alnedex.hmreader.app.service;

/**
 * The server offered no anchor with a voice to speak with.
 */
public class NoAnchorException extends Exception {

    public NoAnchorException() {
        super("no anchor to speak with");
    }
}
