package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;

import com.iflytek.business.common.serverinterface.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    @Test
    public void codeIsSentButLoginAnswersNotSignedIn() throws Exception {
        LoginModel model = new LoginModel();
        Recorder<String> code = new Recorder<String>() {};
        model.loadSMSCode("13800000000", code);
        assertEquals("sent", code.await().response);

        Recorder<String> login = new Recorder<String>() {};
        model.login("13800000000", "1234", login);
        assertEquals(Arrays.asList("start", "failure", "finish"), login.await().events);
        assertEquals(3, login.error.getCode());
    }
}
