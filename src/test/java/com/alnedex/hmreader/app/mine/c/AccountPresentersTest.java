/*
 * Checks the account presenters and loaders against the stub server. Each test passes anonymous
 * view callbacks that append a tag to the shared events list. It then waits for the list to reach
 * a size and compares its whole string form, so both the callbacks and their order are checked.
 * setUp points AppConfig at the server and clears UserSession's id and login flag, so each test
 * starts signed out with no cached id. Some calls answer on the calling thread and are checked
 * with no wait.
 */
package com.alnedex.hmreader.app.mine.c;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;
import com.alnedex.hmreader.app.bean.MiguPayUrlInfo;
import com.alnedex.hmreader.app.bean.ParticipateInfo;
import com.alnedex.hmreader.app.bean.PayOrderInfo;
import com.alnedex.hmreader.app.bean.ProvinceInfo;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.mine.d.ActivityView;
import com.alnedex.hmreader.app.mine.d.ConsumeRecordView;
import com.alnedex.hmreader.app.mine.d.MiguPayView;
import com.alnedex.hmreader.app.mine.d.ParticipateView;
import com.alnedex.hmreader.app.mine.d.PayView;
import com.alnedex.hmreader.app.mine.d.ProvinceView;
import com.alnedex.hmreader.app.mine.d.ThirdPartyLoginView;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.util.UserSession;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountPresentersTest {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty every time.
     */
    final List<String> events = new ArrayList<>();
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        AppConfig.init(server.getBaseUrl());
        // Clearing the in-memory id and login flag makes every test start signed out.
        UserSession.userId = null;
        UserSession.isLoggedIn = false;
    }

    /** The user id is queried from the server once, kept, and found without asking on later starts. */
    @Test
    public void userIdIsQueriedOnceAndKept() throws Exception {
        UserIdCallback callback = new UserIdCallback() {
            public void execute(String userId) { events.add(userId); }
            public void onQueryUserIdFailed(IflyException e) { events.add("failed " + e.getCode()); }
        };
        // The first request asks the server; the answer must pass isValidUserId and be stored in
        // preferences under KEY_USER_ID.
        new UserIdRequester(callback).requestUserIdThenRun();
        await(() -> events.size() >= 1);
        String userId = events.get(0);
        assertTrue(UserSession.isValidUserId(userId));
        assertEquals(userId, PreferenceUtils.getInstance().getString(UserSession.KEY_USER_ID));

        UserSession.userId = null;  // a new start: only the preference remains
        new UserIdRequester(callback).requestUserIdThenRun();
        // No wait before this check: the second request must call execute on the calling thread
        // with the stored id, so both entries are equal.
        assertEquals("[" + userId + ", " + userId + "]", events.toString());
    }

    /** The consumption records list the chapters paid on the server; an unknown record fails. */
    @Test
    public void consumeRecordsShowTheAnswerAndTheError() throws Exception {
        // Marking chapter 3 of book 1001 as paid gives one record, and the detail id "1001-3"
        // resolves; "none" is unknown and reports error code 1.
        server.markPaid("1001", 3);
        ConsumeRecordPresenter presenter = new ConsumeRecordPresenter(new ConsumeRecordView() {
            public void onRecordsLoaded(String userId, List<ConsumeRecordInfo> records) {
                events.add(userId + ": " + records.size());
            }
            public void onRecordDetailLoaded(ConsumeRecordInfo record) { events.add("detail"); }
            public void showError(IflyException e) { events.add("error " + e.getCode()); }
        });
        presenter.loadRecords("u1");
        await(() -> events.size() >= 1);
        presenter.loadRecordDetail("1001-3");
        await(() -> events.size() >= 2);
        presenter.loadRecordDetail("none");
        await(() -> events.size() >= 3);
        assertEquals("[u1: 1, detail, error 1]", events.toString());
    }

    /** Pay URL, pay order and province come from the server between loading and done. */
    @Test
    public void payAndProvinceLoadersShowTheirAnswers() throws Exception {
        new MiguPayLoader(new MiguPayView() {
            public void showLoading() { events.add("loading"); }
            public void hideLoading() { events.add("done"); }
            public void showError(IflyException e) { events.add("error " + e.getCode()); }
            public void onPayUrlLoaded(MiguPayUrlInfo payUrl) { events.add("url"); }
        }).loadMiguPayUrl();
        // Each loader brackets its answer between showLoading and hideLoading, so one loader adds
        // three events; the waits move from 3 to 6, then to 7 for the province loader, which
        // reports only its answer.
        await(() -> events.size() >= 3);
        // The pay loader is given a user id before startPay is called.
        UserSession.userId = "u1";
        new PayLoader(new PayView() {
            public Context getContext() { return HMApp.getContext(); }
            public void showLoading() { events.add("loading"); }
            public void hideLoading() { events.add("done"); }
            public void showError(IflyException e) { events.add("error " + e.getCode()); }
            public void onPayOrderCreated(PayOrderInfo info) { events.add("order"); }
        }).startPay(600, "token");
        await(() -> events.size() >= 6);
        new ProvinceLoader(new ProvinceView() {
            public void onProvinceLoaded(ProvinceInfo info) { events.add("province"); }
        }).loadProvinces(HMApp.getContext());
        await(() -> events.size() >= 7);
        assertEquals("[loading, url, done, loading, order, done, province]", events.toString());
    }

    /**
     * Shared by both sign-in tests, writing to the same events list.
     */
    final ThirdPartyLoginView loginView = new ThirdPartyLoginView() {
        public void showLoginLoading() { events.add("loading"); }
        public void hideLoginLoading() { events.add("done"); }
        public void onLoginResult(User user) { events.add("user " + user); }
        public void onLoginFailed(IflyException e) { events.add("failed " + e.getCode()); }
    };

    /** With the server out of reach the user id lookup fails, and sign-in tells the screen so. */
    @Test
    public void signInTellsOfAFailedUserIdLookup() throws Exception {
        // An unreachable base URL makes the user id lookup fail; the sign-in then reports failed
        // -1, with no loading event before it.
        AppConfig.init("http://127.0.0.1:9/");
        new ThirdPartyLogin(loginView).loginThirdParty(HMApp.getContext(), "open", "name", "token", "", null, true);
        await(() -> events.size() >= 1);
        assertEquals("[failed -1]", events.toString());
    }

    /** Third-party sign-in answers not signed in; taking part needs a sign-in and asks nothing without. */
    @Test
    public void signInFailsAndParticipationWaitsForIt() throws Exception {
        UserSession.userId = "u1";
        // With a user id already set, sign-in reaches the server, which answers with code 3
        // between loading and done.
        new ThirdPartyLogin(loginView).loginThirdParty(HMApp.getContext(), "open", "name", "token", "", null, true);
        await(() -> events.size() >= 3);
        new ParticipateLoader(new ParticipateView() {
            public Context getContext() { return HMApp.getContext(); }
            public void showLoading() { events.add("loading"); }
            public void hideLoading() { events.add("done"); }
            public void showError(IflyException e) { events.add("error " + e.getCode()); }
            public void onParticipated(ParticipateInfo info) { events.add("participated"); }
        }).participate("u1", 11);
        // participate adds nothing: the list still holds only the three sign-in events, and no
        // wait is needed because nothing is asked without a sign-in.
        assertEquals("[loading, failed 3, done]", events.toString());
        assertEquals(false, UserSession.isLoggedIn());
    }

    /** A participation result reaches the screen with the activity name the server gave. */
    @Test
    public void participationKeepsTheActivityNameTheServerGave() {
        ParticipateLoader loader = new ParticipateLoader(new ParticipateView() {
            public Context getContext() { return HMApp.getContext(); }
            public void showLoading() { }
            public void hideLoading() { }
            public void showError(IflyException e) { }
            public void onParticipated(ParticipateInfo info) { events.add(info.activityName); }
        });
        ParticipateInfo info = new ParticipateInfo();
        info.activityName = "每日签到";
        // Drives the callback chain directly with a result built by the test, with no network, and
        // the view must receive that result's activity name.
        new ParticipateCallback(new ParticipateAction(loader, "u1", 11)).onResponse(info);
        assertEquals("[每日签到]", events.toString());
    }

    /** Activity info is kept in the database and read back on the calling thread. */
    @Test
    public void activityInfoIsSavedAndLoaded() {
        ActivityInfoLoader loader = new ActivityInfoLoader(new ActivityView() {
            public void showLoading() { events.add("loading"); }
            public void hideLoading() { events.add("done"); }
            public void showError(IflyException e) { events.add("error"); }
            public void onActivityInfoLoaded(ActivityInfo info) { events.add(info.getName()); }
        });
        loader.saveActivityInfo(new ActivityInfo(7L, "7", "每日签到", ""));
        // No wait is used, so each load reports on the calling thread; id 7 was just saved and is
        // found.
        loader.loadActivityInfo(7);
        // Id 8 was never saved, so only loading and done are reported, with no info and no error.
        loader.loadActivityInfo(8);
        assertEquals("[loading, 每日签到, done, loading, done]", events.toString());
    }
}
