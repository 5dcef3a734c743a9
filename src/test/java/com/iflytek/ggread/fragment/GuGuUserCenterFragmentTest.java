/*
 * Opens the mine tab of the main activity and taps the purchase record entry. It checks that the
 * entry opens the detail screen with the record's server URL and title as extras.
 */
package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuUserCenterFragmentTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    /** The mine tab shows the user's records; each opens its server page in the detail screen. */
    @Test
    public void mineTabOpensTheRecordPages() {
        GuGuMainActivity activity = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        activity.findViewById(R.id.tab4).performClick();
        // Lets the tab switch's pending work run, so the user center views exist before they are
        // looked up.
        GuGuBookStoreFragmentTest.idle();

        activity.findViewById(R.id.user_center_purchase_record).performClick();
        // The shadow hands back the intent the click started, without launching the detail
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuGuBookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(VersionInfo.PLUGIN_PURCHASE_RECORD_URL, started.getStringExtra("contenturl"));
        assertEquals("消费记录", started.getStringExtra("contentname"));
    }
}
