/*
 * Receives the loader's charge info for one chapter count chosen in ChapterDownloadFragment, then
 * fills that fragment's cache and price views.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.List;

/**
 * The price of the selected count, loaded on a cache miss: the last info returned is tagged with
 * the count, cached, and drawn if that count is still the one selected.
 */
class ChargeInfoLoadCallback implements ChargeInfoLoader.ChargeInfoCallback {

    final ChapterDownloadFragment host;
    final Integer selectedCount;

    ChargeInfoLoadCallback(ChapterDownloadFragment host, Integer selectedCount) {
        this.host = host;
        this.selectedCount = selectedCount;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos) {
        if (!ListUtils.isEmpty(chargeInfos)) {
            // Only the last entry is used; from a list of three, the one at index 2 is tagged and
            // kept.
            ChaptersChargeInfo chargeInfo = chargeInfos.get(chargeInfos.size() - 1);
            chargeInfo.downChapters = selectedCount;
            host.chargeInfos.add(chargeInfo);
            // The selection may change while the load runs. The views are redrawn only if the
            // adapter exists and still has this count selected. For example, a load for 20 that
            // finishes after the reader picked 50 is cached but not shown.
            if (host.adapter != null && selectedCount.equals(host.adapter.getSelectedCount())) {
                host.updateChargeViews(chargeInfo);
            }
        }
    }

    @Override
    public void onChargeInfoError(IflyException e) {
    }
}
