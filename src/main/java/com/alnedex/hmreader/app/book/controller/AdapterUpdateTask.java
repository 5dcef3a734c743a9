/*
 * Runnable that pushes the holder's current data list into its adapter and then calls
 * notifyDataSetChanged, and does nothing while the holder has no adapter.
 */
package com.alnedex.hmreader.app.book.controller;

/**
 * {@link AdapterHolder#adapter} 数据更新wrapper
 */
class AdapterUpdateTask implements Runnable {

    AdapterHolder adapterHolder;

    AdapterUpdateTask(AdapterHolder adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void run() {
        if(null != adapterHolder.adapter){
            adapterHolder.adapter.setItems(adapterHolder.data);
            adapterHolder.adapter.notifyDataSetChanged();
        }
    }
}
