/*
 * Receives loaded virtual anchors, converts them to anchor infos and stores both on the view. It
 * shows the anchor notice only when valid anchors, a current anchor and a matching player status
 * all hold.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.List;

/*default*/ class VirtualAnchorCallback implements AnchorLoader.AnchorLoadListener {

    final AudioPlayerView view;

    /*default*/ VirtualAnchorCallback(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnchorsLoaded(VirtualAnchorData virtualAnchorData) {
        // Null or empty data, or an empty conversion below, returns before the view is touched, so
        // earlier anchors stay in place.
        if (virtualAnchorData == null || ListUtils.isEmpty(virtualAnchorData.anchors)) {
            return;
        }
        List<AnchorUtils.AnchorInfo> anchorInfoList = AnchorUtils.toAnchorInfos(virtualAnchorData.anchors);
        if (ListUtils.isEmpty(anchorInfoList)) {
            return;
        }

        view.anchorList = anchorInfoList;
        view.virtualAnchorData = virtualAnchorData;
        boolean hasValidAnchors = AnchorUtils.hasValidAnchors(view.anchorList);
        PlayerService service = HMApp.getPlayerService();
        // With no service the status is 0, which hides the notice.
        int status = service == null ? 0 : service.getStatus();
        // Needs valid anchors, a non-null view anchor and a status of 2 or 3; every other case
        // sets the notice GONE.
        boolean showAnchorView = hasValidAnchors && view.anchor != null && NumberUtils.isIn(status, 2, 3);
        if (showAnchorView) {
            view.anchorNoticeView.setVisibility(View.VISIBLE);
        } else {
            view.anchorNoticeView.setVisibility(View.GONE);
        }
    }

    /**
     * A failed load changes nothing, so the notice keeps its previous visibility.
     */
    @Override
    public void onAnchorsFailed(IflyException e) {

    }
}
