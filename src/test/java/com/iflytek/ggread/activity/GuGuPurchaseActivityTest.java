package com.iflytek.ggread.activity;

import static com.iflytek.ggread.activity.GuGuLoginActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.presenter.OrderTypePresenter;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuPurchaseActivityTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        SystemInfo.pluginUserlID = "u13800001111";
        SystemInfo.userAccount = "13800001111";
        SystemInfo.pluginToken = "token";
    }

    /**
     * The order types of the fee chapter (book 1001, chapter 3) are loaded as the reader does and
     * shown; choosing one creates the order, which the server answers unpaid.
     */
    @Test
    public void orderTypesAreShownAndTheOrderAnswersUnpaid() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new OrderTypePresenter(new IOrderTypeView() {
            public void showLoadingOrderTypeView() {}
            public void hideLoadingOrderTypeView() {}
            public void showProgress() {}
            public void hideProgress() {}
            public void showError(GuGuException error) {}
            public void hideError() {}
            public void showOrderType(ArrayList<OrderType> types) {
                GuGuPurchaseActivity.startForResult(caller, 2, "1001", "3", types);
            }
        }).loadOrderType("1", SystemInfo.pluginUserlID, SystemInfo.getLoginPhone(), "1001", "3");
        idleUntil(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        GuGuPurchaseActivity purchase = Robolectric.buildActivity(GuGuPurchaseActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();

        ListView list = (ListView) purchase.findViewById(R.id.purchase_order_types);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("本章 0.1 元", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 0, 0);
        String unpaid = GuGuApp.getApp().getString(R.string.purchase_failed, "unpaid: balance 0");
        idleUntil(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(purchase.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
    }
}
