/*
 * Reads and writes ActivityInfo rows through the app's greenDAO session, keyed by the activity id.
 */
package com.alnedex.hmreader.app.mine.b;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.base.HMApp;

/**
 * The activities the user met, kept in the database (table ACTIVITY_INFO).
 */
public class ActivityModel {

    /**
     * The kept activity of that id, or null; read on the calling thread.
     */
    public ActivityInfo getActivityInfo(int id) {
        // The int id is widened to long to match the table's key; load looks the row up by primary
        // key only.
        return HMApp.getApp().getDaoSession().getActivityInfoDao().load((long) id);
    }

    public void saveActivityInfo(ActivityInfo activityInfo) {
        HMApp.getApp().getDaoSession().getActivityInfoDao().insertOrReplace(activityInfo);
    }
}
