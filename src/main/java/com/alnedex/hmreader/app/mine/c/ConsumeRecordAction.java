/*
 * Deferred consume-record query that UserIdRequester runs once a user id is known. It passes the
 * stored paging and time-range strings to the owner's model, along with the owner's list callback.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;

class ConsumeRecordAction implements UserIdCallback {

    final ConsumeRecordLoader owner;

    final String pageIndex;
    final String userId;
    final String begintime;
    final String endtime;
    final String pageSize;

    ConsumeRecordAction(ConsumeRecordLoader owner, String pageIndex, String userId, String begintime, String endtime, String pageSize) {
        this.owner = owner;
        this.pageIndex = pageIndex;
        this.userId = userId;
        this.begintime = begintime;
        this.endtime = endtime;
        this.pageSize = pageSize;
    }

    @Override
    public void execute(String userId) {
        owner.model.queryConsumeRecords(pageIndex, this.userId, begintime, endtime, pageSize, owner.createCallback());
    }

    /**
     * A failed user id lookup is dropped here: nothing is passed on to the loader or its view.
     */
    @Override
    public void onQueryUserIdFailed(IflyException exception) {

    }
}
