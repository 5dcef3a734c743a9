/*
 * Robolectric tests of phone-number sign-in against StubServer. setUp clears the in-memory login,
 * start() opens the login screen the way a caller expecting a result would, and type() fills a
 * text field. The successful path asks the server for a code, reads the issued code back through
 * FeeRoutes and checks both the activity result and the login stored in IflySetting.
 */
package com.iflytek.ggread.activity;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.setting.IflySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.FeeRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuLoginActivityTest {
    /**
     * The same number keys the issued code in FeeRoutes and the stored login values.
     */
    private static final String PHONE = "13800001111";

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        // Clearing the user id and token makes sure no earlier login counts, so isLogin starts
        // false.
        SystemInfo.pluginUserlID = null;
        SystemInfo.pluginToken = null;
    }

    /** The code the server issued for the phone number signs in; the login is kept and the caller gets OK. */
    @Test
    public void loginWithTheIssuedCodeIsKeptAndReturnsOk() throws Exception {
        GuGuLoginActivity login = start();
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_get_code).performClick();
        // codeFor is null until the server has handled the code request, which happens off the
        // main thread.
        await(() -> FeeRoutes.codeFor(PHONE) != null);
        type(login, R.id.login_code, FeeRoutes.codeFor(PHONE));
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SystemInfo.isLogin());
        assertEquals(PHONE, SystemInfo.getLoginPhone());
        IflySetting setting = IflySetting.getInstance();
        // The stored user id is the phone number with a "u" prefix, here "u13800001111".
        assertEquals("u" + PHONE, setting.getString("pluginUserlID"));
        assertEquals(PHONE, setting.getString("userAccount"));
        assertEquals(SystemInfo.pluginToken, setting.getString("pluginToken"));
        assertEquals(GuGuLoginActivity.LOGIN_TYPE_PHONE, setting.getSetting("loginType"));
    }

    /** An empty phone number or code is refused with a message; a wrong code is refused by the server. */
    @Test
    public void emptyPhoneOrCodeAndWrongCodeAreRefused() throws Exception {
        GuGuLoginActivity login = start();
        // No number typed: the refusal toast is shown at once, with no server call.
        login.findViewById(R.id.login_get_code).performClick();
        assertEquals(text(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(text(R.string.login_code_empty), ShadowToast.getTextOfLatestToast());

        // "12" is not the issued code, so the refusal comes from the server's reply text and the
        // screen stays open.
        type(login, R.id.login_code, "12");
        login.findViewById(R.id.login_button).performClick();
        await(() -> "wrong code, not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(SystemInfo.isLogin());
    }

    private static GuGuLoginActivity start() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 1; the intent recorded on the caller is replayed into a real activity.
        GuGuLoginActivity.startForResult(caller, 1);
        return Robolectric.buildActivity(GuGuLoginActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(int resId) {
        return GuGuApp.getApp().getString(resId);
    }
}
