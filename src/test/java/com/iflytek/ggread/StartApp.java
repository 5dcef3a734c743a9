/*
 * Runs the app's start under Robolectric as a demonstration. The splash activity is built from the
 * package's launch intent. The main looper then advances in 100 ms steps until the splash starts
 * another activity. That intent builds the main activity, and the texts of its visible views are
 * printed. The stub server is found by reflection, so this class runs even when that class is
 * absent, and then VersionInfo.init is simply not called.
 */
package com.iflytek.ggread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuAuthActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start, as the README's start command runs it: with the stub server running, the
 * launcher activity starts from the launcher intent, the clock runs until the home screen is
 * reached, and the reached activity and the texts shown in its window are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        startStubServer();
        GuGuApp app = GuGuApp.getApp();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(GuGuAuthActivity.class, launcher).setup().get();
        Intent next = null;
        // Allows up to 200 steps of 100 ms of looper time, 20 seconds in all, and stops as soon as
        // the splash has started something. If nothing starts, next stays null.
        for (int i = 0; i < 200 && next == null; i++) {
            run(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity reached = Robolectric.buildActivity(GuGuMainActivity.class, next).setup().get();
        // Gives another 3 seconds of looper time for the home screen's loads to settle before its
        // texts are read.
        for (int i = 0; i < 30; i++) {
            run(100);
        }
        System.out.println("Reached: " + reached.getClass().getName());
        for (String text : shownTexts(reached.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        assertEquals(GuGuMainActivity.class, reached.getClass());
    }

    /**
     * Starts the stub server (the test sources' stubserver.StubServer, when present) and points
     * the app's server setting at it.
     */
    private static void startStubServer() throws Exception {
        Class<?> server;
        try {
            server = Class.forName("stubserver.StubServer");
        } catch (ClassNotFoundException e) {
            return;
        }
        // shared is static, so invoke takes a null target. The base url it reports becomes the
        // app's server through VersionInfo.init.
        Object shared = server.getMethod("shared").invoke(null);
        VersionInfo.init((String) server.getMethod("getBaseUrl").invoke(shared));
    }

    /**
     * Lets the app's threads work for a moment of real time, then moves the clock on.
     */
    private static void run(long millis) throws InterruptedException {
        // The real sleep gives background threads wall-clock time. idleFor only moves the paused
        // main looper's clock and runs the tasks that become due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks the ancestors, so a hidden view's whole subtree is left out.
        if (!view.isShown()) {
            return texts;
        }
        // Texts are gathered depth first in child order, which is the order they are printed.
        // Empty TextViews are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(shownTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
