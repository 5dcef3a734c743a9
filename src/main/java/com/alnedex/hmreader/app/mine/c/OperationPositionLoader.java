/*
 * Fetches, caches and filters operation positions. refreshPositions sends the last refresh time to
 * the model. PositionsCallback stores the new time and hands the list to savePositions, whose task
 * stamps read times, keeps the list in the positions field and writes it as JSON. getPositions
 * serves that field or the model cache. getPosContents filters a position's contents against ids
 * saved under "position#" plus the position id.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppContent;
import com.alnedex.hmreader.app.mine.b.OperationPositionModel;
import com.alnedex.hmreader.app.mine.d.OperationPositionView;

import java.util.ArrayList;
import java.util.List;

public class OperationPositionLoader {

    private OperationPositionModel model;
    OperationPositionView view;

    public OperationPositionLoader(){
        model = new OperationPositionModel();
    }

    public OperationPositionLoader(OperationPositionView view) {
        this.view = view;
        model = new OperationPositionModel();
    }

    /**
     * The stored time defaults to 0 until a refresh has finished. PositionsCallback.onFinish
     * writes the next value.
     */
    public void refreshPositions(String cityLev, String vipType, String mac) {
        long lastRefreshTime = PreferenceUtils.getInstance().getLong("operation_position_last_time", 0);
        model.loadPositions(lastRefreshTime, cityLev, vipType, mac, new PositionsCallback(this));
    }

    public void savePositions(List<OperationPosition> positions) {
        CommonExecutor.execute(new PositionsSaveTask(this, positions));
    }

    /**
     * Set only by PositionsSaveTask. Until then getPositions falls back to the model cache.
     */
    List<OperationPosition> positions;

    public List<OperationPosition> getPositions() {
        if (ListUtils.isEmpty(positions)) {
            return model.getCachedPositions();
        } else {
            return positions;
        }
    }

    /**
     * Returns null when there are no positions or none has this id. Returns an empty list when the
     * matching position has null contents. Otherwise it returns that position's contents minus
     * those whose generated id occurs in the saved string, found by a substring check. Only the
     * first position with the id is used.
     */
    public List<OppContent> getPosContents(int position) {
        List<OperationPosition> positions = getPositions();
        if (ListUtils.isEmpty(positions)) {
            return null;
        }
        List<OppContent> contents = new ArrayList<>();
        String savedId = "position#" + position;
        String savedIds = PreferenceUtils.getInstance().getString(savedId);
        for (OperationPosition pos : positions) {
            if (pos.posId == position) {
                List<OppContent> posContents = pos.posContent;
                if (null == posContents) {
                    return contents;
                }
                for (OppContent content : posContents) {
                    if (null != savedIds) {
                        if (!savedIds.contains(content.generateId(content))) {
                            contents.add(content);
                        }
                    } else {
                        contents.add(content);
                    }
                }
                return contents;
            }
        }

        return null;
    }

    public static void saveContents(int position, List<OppContent> contents) {
        if (ListUtils.isEmpty(contents)) {
            return;
        }
        for (OppContent content : contents) {
            saveContent(position, content);
        }
    }

    /**
     * Appends the content's id and a comma to the position's stored string, so saving A then B
     * leaves "A,B," after any earlier text. No check is made for an id already present, so saving
     * one twice stores it twice.
     */
    public static void saveContent(int position, OppContent content) {
        if (null == content) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        String ids = loadSavedIds(position);
        buffer.append(ids).append(content.generateId(content)).append(",");
        String savedId = "position#" + position;
        PreferenceUtils.getInstance().putString(savedId, buffer.toString());
    }

    public static String loadSavedIds(int position) {
        String savedId = "position#" + position;
        return PreferenceUtils.getInstance().getString(savedId);
    }

    public void markContentRead(OppContent content) {
        CommonExecutor.execute(new ContentReadTask(this, content));
    }
}
