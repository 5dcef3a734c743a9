/*
 * Receives the shelf book list loaded from BookShelfModel for the splash screen. onSuccess saves
 * the whole list with LitePal's DataSupport.saveAll only while the "isUpdate" preference is false,
 * then sets it to true so later launches skip saving. The other callbacks do nothing.
 */
package com.iflytek.ggread.activity;

import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookShelfModel;

import java.util.List;

import org.litepal.crud.DataSupport;

class GuGuAuthBookListener implements BookShelfModel.OnLoadBooksListener {
    private GuGuAuthActivity activity;

    GuGuAuthBookListener(GuGuAuthActivity a){
        activity = a;
    }
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(List<GuGuBook> books) {
        // A null list sets no flag, so a later launch tries the save again.
        if (books != null){
            if (!PreferenceUtils.getIntence(activity).getBoolean("isUpdate")){
                DataSupport.saveAll(books);
                PreferenceUtils.getIntence(activity).putBoolean("isUpdate",true);
            }
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onComplete() {

    }
}
