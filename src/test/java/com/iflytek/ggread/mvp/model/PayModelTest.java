package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.bean.OrderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayModelTest {
    private final PayModel model = new PayModel();

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    @Test
    public void answersUnpaid() throws Exception {
        Recorder<Float> balance = new Recorder<Float>() {};
        model.balanceMiGu("7", "13800000000", balance);
        assertEquals(0f, balance.await().response, 0f);

        Recorder<ArrayList<OrderType>> types = new Recorder<ArrayList<OrderType>>() {};
        model.orderType("2", "7", "13800000000", "1001", "3", types);
        assertEquals(1, types.await().response.size());
        assertEquals(0.1f, types.response.get(0).getPrice(), 0.0001f);

        Recorder<String> order = new Recorder<String>() {};
        model.createOrder("2", "7", "13800000000", "1001", "3", "1", order);
        assertEquals("failure", order.await().events.get(1));
        assertEquals(4, order.error.getCode());

        Recorder<String> recharge = new Recorder<String>() {};
        model.queryRechargeState("r-7-10", recharge);
        assertEquals("unpaid", recharge.await().response);
    }
}
