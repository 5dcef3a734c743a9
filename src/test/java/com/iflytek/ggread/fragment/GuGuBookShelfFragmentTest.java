package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.xszssq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        shadowOf(Looper.getMainLooper()).idle();
        View shelf = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuBookShelfFragment) {
                shelf = fragment.getView();
            }
        }
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.banner).getVisibility());
    }
}
