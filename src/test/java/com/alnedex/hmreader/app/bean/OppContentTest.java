/*
 * Exercises operation positions against the stub server. A loader fetches the positions and hands
 * out each position's contents by position number, and those contents react to clicks inside a
 * real BaseActivity. setUp points AppConfig at the server, sets a static user id and builds the
 * activity. Every check then waits on the main looper, because loading, clicks and saving all
 * finish asynchronously.
 */
package com.alnedex.hmreader.app.bean;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnedex.hmreader.app.mine.b.OperationPositionModel;
import com.alnedex.hmreader.app.mine.c.OperationPositionLoader;
import com.alnedex.hmreader.app.mine.d.OperationPositionView;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.iflytek.lab.exception.IflyException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OppContentTest {

    final List<String> events = new ArrayList<>();
    StubServer server;
    BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        AppConfig.init(server.getBaseUrl());
        // UserSession.userId is static, so it is set before each test builds its activity.
        UserSession.userId = "u1";
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * The operation positions load from the server; clicking their contents signs in (the gift is
     * shown), opens a recommended book to read (it goes on the shelf) and opens a topic page.
     */
    @Test
    public void positionsLoadAndTheirContentsHandleClicks() throws Exception {
        // The anonymous view records errors and the loaded count in events, whose full order the
        // last assertion checks.
        final OperationPositionLoader loader = new OperationPositionLoader(new OperationPositionView() {
            public void showLoading() { }
            public void hideLoading() { }
            public void showError(IflyException e) { events.add("error " + e.getCode()); }
            public void onPositionsLoaded(List<OperationPosition> positions) { events.add(positions.size() + " positions"); }
        });
        loader.refreshPositions("2", "0", "");
        // Position 4's contents being present is the sign that the load has finished.
        await(() -> loader.getPosContents(4) != null);
        List<OppContent> signs = loader.getPosContents(1);
        List<OppContent> recommended = loader.getPosContents(4);
        assertEquals(3, recommended.size());

        // Position 1's first content is clicked; its listener adds "participated" only once taking
        // part has been answered.
        signs.get(0).handleClick(activity, new OppContent.OnParticipateOppActListener() {
            public void onParticipateOppAct() { events.add("participated"); }
        });
        await(() -> events.contains("participated"));
        // The gift message is read from the most recent alert dialog the click showed.
        assertEquals("恭喜获得 10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        recommended.get(0).handleClick(activity, null);
        // Opening the book is asynchronous; the wait ends once book 1001 is on the shelf.
        await(() -> BookshelfManager.getInstance().isOnShelf("1001"));
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertTrue(read.getComponent().getClassName(), read.getComponent().getClassName().contains("BookReadActivity"));
        // Three recommended before and one opened leaves two: the opened book is removed from
        // position 4's contents.
        assertEquals(2, loader.getPosContents(4).size());  // the book opened is not offered again

        // This is index 1 of the list taken before the book was removed; that entry opens a web
        // page with the booklist url.
        recommended.get(1).handleClick(activity, null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "hmreader/web/page/booklist", page.getStringExtra("url"));
        // Exactly one positions load and one participation are recorded, and no error.
        assertEquals("[2 positions, participated]", events.toString());
    }

    /** Marking a content read stamps and keeps it even where its position also holds an advert. */
    @Test
    public void contentBesideAnAdvertIsMarkedRead() throws Exception {
        // This loader has no view; results are read through the loader and the cached model
        // instead.
        final OperationPositionLoader loader = new OperationPositionLoader();
        loader.refreshPositions("2", "0", "");
        // A non-empty cache on a fresh OperationPositionModel shows the positions were both
        // fetched and kept.
        await(() -> !new OperationPositionModel().getCachedPositions().isEmpty());
        final OppContent topic = loader.getPosContents(4).get(1);
        final long savedTime = topic.lastReadTime;
        // Waiting until the clock passes the saved stamp guarantees that a new stamp is strictly
        // greater, so the check below cannot pass by equality.
        await(() -> System.currentTimeMillis() > savedTime);
        loader.markContentRead(topic);
        await(() -> {
            // A new model reads the content at position 1, content 1, back from the cache, so the
            // kept value is checked rather than the object in memory.
            OppContent kept = new OperationPositionModel().getCachedPositions().get(1).posContent.get(1);
            // Both must hold: the kept stamp moved forward, and it equals the stamp set on the
            // in-memory content.
            return kept.lastReadTime > savedTime && kept.lastReadTime == topic.lastReadTime;
        });
    }

    /** Taking part in an activity the server does not know shows its error. */
    @Test
    public void participationErrorIsShown() throws Exception {
        // Built by hand with id 99, which the server does not know; the gifts activity type makes
        // the click try to take part.
        OppContent content = new OppContent();
        content.type = OppContent.TYPE_OPP_CONTENT_ACTIVITY;
        content.activity = new OppAct();
        content.activity.id = 99;
        content.activity.type = OppAct.TYPE_OPPACT_ACTIVITY_GIFTS;
        content.handleClick(activity, null);
        // The error arrives asynchronously as a toast, so the test waits for any toast before
        // checking its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no such activity", ShadowToast.getTextOfLatestToast());
    }
}
