/*
 * Receives only the located province; there is no method here for failures.
 */
package com.alnedex.hmreader.app.mine.d;

import com.alnedex.hmreader.app.bean.ProvinceInfo;

/**
 * View of ProvinceLoader.
 */
public interface ProvinceView {

    void onProvinceLoaded(ProvinceInfo info);
}
