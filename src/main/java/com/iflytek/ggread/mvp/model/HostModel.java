/*
 * Supplies a fixed list of five hosts, kept in the order they are added. Each Host gets a display
 * name from the app's string resources, an icon name, a local or cloud tag and one more
 * identifier. loadHost builds the list on the calling thread and passes it to the listener before
 * returning. With a null listener the list is built and discarded.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.xszssq.R;

import java.util.ArrayList;
import java.util.List;

public class HostModel {

    public interface OnLoadHostListener {
        void onSuccess(List<Host> hosts);
    }

    public void loadHost(OnLoadHostListener listener) {
        List<Host> hosts = new ArrayList<>();
        hosts.add(new Host(GuGuApp.getApp().getString(R.string.host_papafeng),"ic_host_papafeng","local","xiaofeng"));
        hosts.add(new Host(GuGuApp.getApp().getString(R.string.host_bingbing),"ic_host_bingbing","local","xiaoyan"));
        hosts.add(new Host(GuGuApp.getApp().getString(R.string.host_paoge),"ic_host_dafei","cloud","xiaohong20"));
        hosts.add(new Host(GuGuApp.getApp().getString(R.string.host_sulaoshi),"ic_host_sulaoshi","cloud","aisxtong"));
        hosts.add(new Host(GuGuApp.getApp().getString(R.string.host_xiaojian),"ic_host_xiaojian","cloud","aisxchun"));
        if (listener != null) {
            listener.onSuccess(hosts);
        }
    }


}
