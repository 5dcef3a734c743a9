/*
 * Runnable queued by savePositions. It gives every content item the current time as lastReadTime,
 * then gives matching items under position id 4 their earlier time back. It then keeps the list on
 * the loader and writes it as JSON under operation_position_data.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppContent;

import java.util.List;

class PositionsSaveTask implements Runnable {

    final OperationPositionLoader owner;
    final List positions;

    PositionsSaveTask(OperationPositionLoader owner, List positions) {
        this.owner = owner;
        this.positions = positions;
    }

    @Override
    public void run() {
        // An empty or null list leaves both the loader field and the stored JSON unchanged.
        if (ListUtils.isEmpty((List<OperationPosition>) positions)) {
            return;
        }
        //给每条数据设置目前的时间值
        for (OperationPosition position : (List<OperationPosition>) positions) {

            List<OppContent> contents = position.posContent;

            if (!ListUtils.isEmpty(contents)) {
                for (OppContent content : contents) {
                    content.lastReadTime = System.currentTimeMillis();
                }
            }
            if (4 == position.posId) {
                List<OppContent> posContents = position.posContent;
                // This reads the previous data, because owner.positions is assigned only after the
                // loop; assigning it earlier would match the new items against themselves.
                // Example: item A, read at time T in the old list, gets T back instead of now.
                // Contents listed in the position#4 ids are filtered out, so they keep the fresh
                // time.
                List<OppContent> saves = owner.getPosContents(4);
                if (!ListUtils.isEmpty(saves) && !ListUtils.isEmpty(posContents)) {

                    for (OppContent posContent : posContents) {

                        for (OppContent save : saves) {
                            if (save.isSameObject(posContent)) {
                                posContent.lastReadTime = save.lastReadTime;
                                break;
                            }
                        }
                    }
                }
            }
        }
        String s = new com.google.gson.Gson().toJson(positions);
        owner.positions = (List<OperationPosition>) positions;
        PreferenceUtils.getInstance().putString("operation_position_data", s);
    }
}
