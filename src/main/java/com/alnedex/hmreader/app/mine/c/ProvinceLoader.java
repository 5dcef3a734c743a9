/*
 * Requests province data from ProvinceModel with the given context. ProvinceCallback delivers the
 * result to the view held here.
 */
package com.alnedex.hmreader.app.mine.c;

import android.content.Context;

import com.alnedex.hmreader.app.mine.b.ProvinceModel;
import com.alnedex.hmreader.app.mine.d.ProvinceView;

public class ProvinceLoader {

    ProvinceView view;
    ProvinceModel model;

    public ProvinceLoader(ProvinceView view) {
        this.view = view;
        this.model = new ProvinceModel();
    }

    public void loadProvinces(Context context) {
        model.loadProvinces(context, new ProvinceCallback(this));
    }
}
