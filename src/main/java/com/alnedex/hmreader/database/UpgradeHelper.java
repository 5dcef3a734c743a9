/*
 * Handles schema upgrades by first running the base DaoMaster.OpenHelper upgrade. It then records
 * in preferences whether the old version was 1 and runs an UpgradeTask synchronously on the same
 * database.
 */
package com.alnedex.hmreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.DaoMaster;

public class UpgradeHelper extends DaoMaster.OpenHelper {

    public UpgradeHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db,oldVersion,newVersion);
        // Any other old version, such as 0 or 2, records "0".
        if (oldVersion == 1) {
            PreferenceUtils.getInstance().putString("previous_version", "1");
        } else {
            PreferenceUtils.getInstance().putString("previous_version", "0");
        }

        new UpgradeTask(this, db).run();
    }


}
