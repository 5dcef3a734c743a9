/*
 * Robolectric tests of the bookshelf fragment inside GuGuMainActivity against StubServer. shelf()
 * finds the shelf fragment's view, so the tests can read its banner and book list. The update test
 * saves a book locally with two chapters, opens the home screen with no active network, then
 * connects Wi-Fi and clicks the shelf tab to start the update check.
 */
package com.iflytek.ggread.fragment;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.connectWifi;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.xszssq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuBookShelfFragmentTest {

    /**
     * The shelf's banner shows once the ads stand-in reports the ad loaded.
     */
    @Test
    public void showsTheBannerOnceTheAdHasLoaded() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        GuGuMainActivity home = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        home.findViewById(R.id.tab1).performClick();
        // Running every queued main-looper task lets the ad report come in before the banner is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shelf(home).findViewById(R.id.banner).getVisibility());
    }

    /**
     * The shelf opened offline shows the book unmarked; online, the shelf tab's update check marks
     * a book whose server catalog grew (1001 has 3 chapters there) on the shelf that is open.
     */
    @Test
    public void marksAnUpdatedBookOnTheOpenShelf() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        GuGuBook book = new GuGuBook();
        book.setContentID("1001");
        // Two chapters locally; the server's larger catalog is what counts as an update.
        book.setChapterListSize(2);
        book.save();
        // No active network, so the first shelf load cannot check for updates.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GuGuMainActivity home = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        ListView list = (ListView) shelf(home).findViewById(R.id.book_list);
        await(() -> list.getCount() == 1);
        // getView(0, null, list) builds a fresh row from the adapter, so the marker reflects the
        // adapter's current data.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.book_updated).getVisibility());

        connectWifi();
        // Clicking the shelf tab once online runs the update check on the shelf already open.
        home.findViewById(R.id.tab1).performClick();
        await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.book_updated).getVisibility() == View.VISIBLE);
    }

    private static View shelf(GuGuMainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuBookShelfFragment) {
                return fragment.getView();
            }
        }
        // Null when no shelf fragment is attached.
        return null;
    }
}
