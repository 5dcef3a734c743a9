package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Records what a request's callback receives; await() runs the main looper until onFinish.
 * Create it as an anonymous subclass ({@code new Recorder<X>() {}}) so the callback's type is known.
 */
abstract class Recorder<T> extends RequestJSONCallback<T> {
    final List<String> events = new ArrayList<>();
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

    Recorder<T> await() throws InterruptedException {
        idleUntil(() -> events.contains("finish"));
        assertTrue("no answer: " + events, events.contains("finish"));
        return this;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
