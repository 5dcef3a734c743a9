/*
 * Requests a pay URL from MiguPayModel. MiguPayUrlCallback relays loading state, the result and
 * errors to the view held here.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.MiguPayModel;
import com.alnedex.hmreader.app.mine.d.MiguPayView;

public class MiguPayLoader {

    MiguPayView view;
    private MiguPayModel model;

    public MiguPayLoader(MiguPayView view) {
        this.view = view;
        model = new MiguPayModel();
    }

    public void loadMiguPayUrl() {
        model.getPayUrl(new MiguPayUrlCallback(this));
    }
}
