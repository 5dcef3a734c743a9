/*
 * Handles the answer to a price query for one download count that the batch answer lacked. It adds
 * the entry to the list shared with BatchChargeInfoCallback and hands that list to the adapter
 * again.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.book.loader.ChargeInfoLoader;

import java.util.List;

class ChargeInfoRetryCallback implements ChargeInfoLoader.ChargeInfoCallback {
    final BatchChargeInfoCallback owner;
    /**
     * The requested download count.
     */
    final int downloadCount;
    /**
     * The same list object as the batch callback's found entries, so entries from the batch and
     * from other retries build up in it.
     */
    final List chargeInfos;

    ChargeInfoRetryCallback(BatchChargeInfoCallback callback, int downloadCount, List chargeInfos) {
        owner = callback;
        this.downloadCount = downloadCount;
        this.chargeInfos = chargeInfos;
    }

    @Override
    public void onChargeInfoLoaded(List<ChaptersChargeInfo> chargeInfos1) {
        if (!ListUtils.isEmpty(chargeInfos1)) {
            // Only the last entry of the answer is used. Its downChapters is overwritten with the
            // requested count so that lookups by count find it.
            ChaptersChargeInfo chargeInfo2 = chargeInfos1.get(chargeInfos1.size() - 1);
            if (chargeInfo2 != null) {
                chargeInfo2.downChapters = downloadCount;
                chargeInfos.add(chargeInfo2);
            }
            if (!ListUtils.isEmpty(chargeInfos)) {
                // The whole shared list is handed over, including entries the adapter has already
                // received.
                owner.host.adapter.addChargeInfos(chargeInfos);
            }
        }
    }

    @Override
    public void onChargeInfoError(IflyException e) {
    }
}
