/*
 * A Robolectric test of the recharge screen against StubServer: with a signed-in user set in
 * SystemInfo, entering an amount and pressing the button creates a recharge, and the result label
 * waits for the server's unpaid state.
 */
package com.iflytek.ggread.activity;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuRechargeActivityTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        // These fields make SystemInfo report a signed-in user, so the recharge request carries a
        // user id, an account and a token.
        SystemInfo.pluginUserlID = "u13800001111";
        SystemInfo.userAccount = "13800001111";
        SystemInfo.pluginToken = "token";
    }

    /** A recharge is created and its state asked for; the server answers unpaid. */
    @Test
    public void rechargeAnswersUnpaid() throws Exception {
        GuGuRechargeActivity recharge = Robolectric.buildActivity(GuGuRechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_price)).setText("10");
        recharge.findViewById(R.id.recharge_button).performClick();

        TextView result = (TextView) recharge.findViewById(R.id.recharge_result);
        String unpaid = GuGuApp.getApp().getString(R.string.recharge_unpaid);
        // The label turns to the unpaid text only after the server has answered both the creation
        // and the state query.
        await(() -> unpaid.equals(result.getText().toString()));
        // An unpaid answer leaves the screen open.
        assertFalse(recharge.isFinishing());
    }
}
