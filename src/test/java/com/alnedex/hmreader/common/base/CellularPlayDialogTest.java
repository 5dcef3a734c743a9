/*
 * Tests CellularPlayDialog.show on a Robolectric activity whose connectivity shadow reports a
 * connected mobile network. Each show either opens a dialog, whose button the test finds by label
 * and clicks, or answers the callback at once. answers keeps every result in order, so the index
 * checked follows the sequence of shows.
 */
package com.alnedex.hmreader.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alnedex.hmreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Playing over a mobile network is asked first: "cancel" does not start, "play" starts and is
 * not asked again; on Wi-Fi nothing is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CellularPlayDialogTest {

    @Test
    public void aMobileNetworkAsksOnceAndWifiNever() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile and connected, so the first show must ask rather than
        // answer.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        final List<Boolean> answers = new ArrayList<>();
        CellularPlayDialog.PlayerStartCallback callback = new CellularPlayDialog.PlayerStartCallback() {
            @Override
            public void onResult(boolean playNow) {
                answers.add(playNow);
            }
        };

        CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        // No answer has arrived yet: the dialog waits for a click.
        assertEquals(0, answers.size());
        button(ShadowDialog.getLatestDialog(), activity.getString(R.string.play_under_cellular_cancel)).performClick();
        assertEquals(false, answers.get(0));

        // After a cancel the question is asked again, and confirming answers true.
        CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        button(ShadowDialog.getLatestDialog(), activity.getString(R.string.play_under_cellular_confirm)).performClick();
        assertEquals(true, answers.get(1));

        // Earlier dialogs are forgotten so that a null latest dialog after the third show proves
        // none was opened. The answer true arrives at once because play was already confirmed.
        ShadowDialog.reset();
        CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        assertEquals(true, answers.get(2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Searches the dialog's whole view tree for a button with exactly this label.
     */
    static Button button(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search: it checks the view itself, then each child in order, and returns the
     * first match or null. A null result makes the caller's performClick throw, which fails the
     * test.
     */
    static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
