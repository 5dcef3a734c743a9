/*
 * Robolectric tests of the home screen's tab bar and its double-back exit. setUp builds
 * GuGuMainActivity against StubServer. shownFragment() finds the one visible fragment in the
 * R.id.fragment container, and the helpers broadcast through LocalBroadcastManager and idle the
 * main looper. The exit test swaps in a SecurityManager, so the exit call the activity makes
 * raises an exception instead of ending the test run.
 */
package com.iflytek.ggread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.fragment.GuGuBookShelfFragment;
import com.iflytek.ggread.fragment.GuGuBookStoreFragment;
import com.iflytek.ggread.fragment.GuGuSearchFragment;
import com.iflytek.ggread.fragment.GuGuUserCenterFragment;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuMainActivityTest {
    private GuGuMainActivity activity;

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        activity = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
    }

    /**
     * Each tab shows its fragment; while the delete button is shown (by the shelf's broadcast) the
     * tabs stay put, until the hide broadcast takes it away.
     */
    @Test
    public void tabsShowTheirFragmentsAndTheDeleteButtonBlocksThem() {
        // Parallel arrays: clicking tabs[i] must show a fragment of class fragments[i].
        Class<?>[] fragments = {GuGuBookShelfFragment.class, GuGuBookStoreFragment.class,
                GuGuSearchFragment.class, GuGuUserCenterFragment.class};
        int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // idle(0) runs the queued fragment transaction without moving the clock.
            idle(0);
            assertEquals(fragments[i], shownFragment());
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }

        View deleteButton = activity.findViewById(R.id.btn_book_delete);
        // While the delete button shows, a click on tab1 leaves the last tab from the loop, the
        // user center, in place.
        broadcast("com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN");
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        activity.findViewById(R.id.tab1).performClick();
        idle(0);
        assertEquals(GuGuUserCenterFragment.class, shownFragment());

        broadcast("com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN");
        assertEquals(View.GONE, deleteButton.getVisibility());
        activity.findViewById(R.id.tab1).performClick();
        idle(0);
        assertEquals(GuGuBookShelfFragment.class, shownFragment());
    }

    /**
     * Back warns first; a second back more than 1.5 s later warns again, one within 1.5 s exits.
     */
    @Test
    public void backTwiceWithinOneAndAHalfSecondsExits() {
        // The first back press only toasts the exit tip.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        // 1600 ms is over the 1.5 s window, so this press only warns again and the activity keeps
        // running.
        idle(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // 1000 ms after that warning is inside the window, so the next press exits with status 0.
        idle(1000);
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into a SecurityException carrying the status, and the empty
        // checkPermission lets everything else through, including restoring the previous manager
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // finish() ran before the exit call was reached, since the exception stops everything
        // after it.
        assertTrue(activity.isFinishing());
    }

    private void broadcast(String action) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
        // Delivery goes through the main looper, so idling lets the receiver update the delete
        // button.
        idle(1000);
    }

    private Class<?> shownFragment() {
        Class<?> shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // More than one visible fragment in the container fails the assertion; none returns
            // null.
            if (fragment.getId() == R.id.fragment && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
