/*
 * Runnable that records a read of one content item. It stamps each matching item under position id
 * 4 with the current time and copies that time onto the passed content. It then rewrites the whole
 * position list as JSON under operation_position_data.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppContent;

import java.util.List;

class ContentReadTask implements Runnable {

    final OperationPositionLoader owner;
    final OppContent content;

    ContentReadTask(OperationPositionLoader owner, OppContent content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void run() {
        List<OperationPosition> positions = owner.getPositions();
        // Positions come from the loader's memory or, when that is empty, from the model cache.
        // Matching uses isSameObject and does not stop at the first hit, so every match is
        // stamped. The passed content ends up with the last match's time.
        for (OperationPosition position : positions) {
            if (4 == position.posId) {
                List<OppContent> posContents = position.posContent;
                if (ListUtils.isEmpty(posContents)) {
                    continue;
                }
                for (OppContent posContent : posContents) {
                    if (posContent.isSameObject(content)) {
                        posContent.lastReadTime = System.currentTimeMillis();
                        content.lastReadTime = posContent.lastReadTime;
                    }
                }
            }
        }
        String s = new com.google.gson.Gson().toJson(positions);
        PreferenceUtils.getInstance().putString("operation_position_data", s);
    }
}
