/*
 * Loads the stub server's anchors with AnchorLoader, then runs AnchorSelector on them to check
 * which voice is chosen and that an empty list fails. select builds a selector with the
 * configuration ServiceConfig derives from the application and collects the callback's answer in a
 * Result. It reads that result right after selectAnchor returns, so it relies on the selection
 * answering before then. setUp starts a PlayerService through Robolectric, and the first check
 * reads that service's anchor info.
 */
package com.alnedex.hmreader.app.service;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.common.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.StubServer;

/**
 * Which voice the player speaks with: the one picked last among the server's anchors, else the
 * first with a voice; none at all is an error the listening screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorSelectorTest {

    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        service = Robolectric.setupService(PlayerService.class);
    }

    @Test
    public void thePickedVoiceElseTheFirstAndNoneIsAnError() throws Exception {
        final VirtualAnchorData[] loaded = new VirtualAnchorData[1];
        new AnchorLoader().load(new AnchorLoader.AnchorLoadListener() {
            @Override
            public void onAnchorsLoaded(VirtualAnchorData data) {
                loaded[0] = data;
            }

            @Override
            public void onAnchorsFailed(IflyException e) {
                fail("anchors failed " + e);
            }
        }, false);
        await(() -> loaded[0] != null);
        assertEquals(3, loaded[0].anchors.size());

        Result first = select(loaded[0]);
        // With no anchor preference stored, the first anchor that has a voice is chosen.
        assertEquals("xiaoyan", first.anchor.voice.voiceName);
        // The running service reports the selected anchor as well.
        assertEquals("xiaoyan", service.getAnchorInfo().voice.voiceName);

        // This preference key names the anchor picked last, and it takes priority over the
        // default.
        PreferenceUtils.getInstance().putString("anchor_identifier", "xiaomei");
        assertEquals("xiaomei", select(loaded[0]).anchor.voice.voiceName);
        // The selection also sets the synthesizer's voice_name parameter to the chosen voice.
        assertEquals("xiaomei", SpeechSynthesizer.createSynthesizer(null, null).getParameter("voice_name"));

        VirtualAnchorData none = new VirtualAnchorData();
        none.anchors = new ArrayList<>();
        // An empty anchor list reaches onFailed with a NoAnchorException.
        assertTrue(select(none).error instanceof NoAnchorException);
    }

    static Result select(VirtualAnchorData data) {
        final Result result = new Result();
        AnchorSelector selector = new AnchorSelector();
        selector.setConfig(ServiceConfig.from(RuntimeEnvironment.getApplication()));
        selector.selectAnchor(data, new AnchorSelector.SelectCallback() {
            @Override
            public void onSelected(AnchorUtils.AnchorInfo anchor) {
                result.anchor = anchor;
            }

            @Override
            public void onFailed(Exception error) {
                result.error = error;
            }
        });
        return result;
    }

    static class Result {
        AnchorUtils.AnchorInfo anchor;
        Exception error;
    }
}
