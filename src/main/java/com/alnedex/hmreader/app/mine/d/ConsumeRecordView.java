/*
 * Receiving end of RecordsCallback and RecordDetailCallback. Records come with the user id they
 * were asked for, and a failure of either request goes to showError.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;

import java.util.List;

/**
 * View of ConsumeRecordPresenter: the records of a user and the detail of one record.
 */
public interface ConsumeRecordView {

    void onRecordsLoaded(String userId, List<ConsumeRecordInfo> records);

    void onRecordDetailLoaded(ConsumeRecordInfo record);

    void showError(IflyException e);
}
