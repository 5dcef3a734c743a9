/*
 * Loads an activity's details with a direct model call on the calling thread and passes them to an
 * optional view, with showLoading and hideLoading around the call. A failure reaches the view as
 * an IflyException and is also reported through ExceptionHandler with a localized message. Saving
 * goes straight to the model.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.mine.b.ActivityModel;
import com.alnedex.hmreader.app.mine.d.ActivityView;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.ExceptionHandler;

public class ActivityInfoLoader {

    private ActivityView view;
    private ActivityModel model;

    public ActivityInfoLoader(ActivityView view) {
        this.view = view;
        model = new ActivityModel();
    }

    /**
     * hideLoading sits after the try/catch, so it runs whether the model call returned or threw an
     * Exception. A null result skips onActivityInfoLoaded.
     */
    public void loadActivityInfo(int id) {
        if (view != null) {
            view.showLoading();
        }
        try {
            ActivityInfo activityInfo = model.getActivityInfo(id);
            if (view != null && activityInfo != null) {
                view.onActivityInfoLoaded(activityInfo);
            }
        } catch (Exception e) {
            if (view != null) {
                view.showError(IflyException.getException(e));
            }
            String message = HMApp.getContext().getString(R.string.activity_get_info);
            ExceptionHandler.handle("error.activity", new Exception(message, e));
        }
        if (view != null) {
            view.hideLoading();
        }
    }

    public void saveActivityInfo(ActivityInfo activityInfo) {
        model.saveActivityInfo(activityInfo);
    }
}
