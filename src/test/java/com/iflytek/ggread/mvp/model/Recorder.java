/*
 * Records the callbacks a request makes, so a test can wait for the finish and then read the
 * outcome.
 */
package com.iflytek.ggread.mvp.model;

import com.alnedex.hmreader.TestSupport;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what a request's callback receives; await() runs the main looper until onFinish.
 * Create it as an anonymous subclass ({@code new Recorder<X>() {}}) so the callback's type is known.
 */
abstract class Recorder<T> extends RequestJSONCallback<T> {
    /**
     * Event names are kept in arrival order, so a test can assert the exact sequence.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Stays null until onResponse runs. error likewise stays null until onFailure runs.
     */
    T response;
    GuGuException error;

    @Override
    public void onStart() {
        events.add("start");
    }

    @Override
    public void onResponse(T response) {
        events.add("response");
        this.response = response;
    }

    @Override
    public void onFailure(GuGuException e) {
        events.add("failure");
        error = e;
    }

    @Override
    public void onFinish() {
        events.add("finish");
    }

    /**
     * Returns this, so a call can chain, as in await().response.
     */
    Recorder<T> await() throws InterruptedException {
        TestSupport.await(() -> events.contains("finish"));
        return this;
    }
}
