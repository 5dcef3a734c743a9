/*
 * Starts consume-record queries for a list screen. loadConsumeRecords wraps the arguments in a
 * ConsumeRecordAction and lets UserIdRequester run it once a user id is available. The action
 * calls back into this loader's model and createCallback, so results go through BaseListLoader's
 * list handling.
 */
package com.alnedex.hmreader.app.mine.c;

import android.util.Log;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;
import com.alnedex.hmreader.app.mine.b.ConsumeRecordModel;
import com.alnedex.hmreader.common.base.BaseListLoader;
import com.alnedex.hmreader.common.base.BaseListView;

import java.util.List;

public class ConsumeRecordLoader extends BaseListLoader<ConsumeRecordInfo> {

    /**
     * Package-private so ConsumeRecordAction can issue the query through it.
     */
    ConsumeRecordModel model = new ConsumeRecordModel();

    public ConsumeRecordLoader(BaseListView<ConsumeRecordInfo> listView) {
        super(listView);
    }

    @Override
    protected ActionCallback<List<ConsumeRecordInfo>> createCallback() {
        Log.d("test", "咪咕查询的回调");
        return super.createCallback();
    }

    public void loadConsumeRecords(String pageIndex, String userId, String begintime, String endtime, String pageSize) {
        ConsumeRecordAction recordAction = new ConsumeRecordAction(this, pageIndex, userId, begintime, endtime, pageSize);
        UserIdRequester idRequester = new UserIdRequester(recordAction);
        idRequester.requestUserIdThenRun();
    }

}
