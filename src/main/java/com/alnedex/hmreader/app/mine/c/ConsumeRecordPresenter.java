/*
 * Presenter that asks AccountModel for a user's records and for one order's detail. It hands
 * itself to RecordsCallback and RecordDetailCallback so they can reach the view.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.AccountModel;
import com.alnedex.hmreader.app.mine.d.ConsumeRecordView;

public class ConsumeRecordPresenter {

    ConsumeRecordView view ;
    AccountModel model = new AccountModel();

    public ConsumeRecordPresenter(ConsumeRecordView view) {
        this.view = view;
    }

    public void loadRecords(String userId){
        model.loadRecords(userId,"1","20000",new RecordsCallback(this,userId));
    }

    public void loadRecordDetail(String userorderno){
        model.loadRecordDetail(userorderno,new RecordDetailCallback(this));
    }
}
