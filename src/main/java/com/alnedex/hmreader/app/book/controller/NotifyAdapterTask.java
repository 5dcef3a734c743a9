/*
 * Runnable that tells the holder's adapter its data changed without replacing its items, as
 * AdapterUpdateTask does; it is skipped when no adapter is attached.
 */
package com.alnedex.hmreader.app.book.controller;

/**
 * 刷新Adapter
 */
class NotifyAdapterTask implements Runnable {

    AdapterHolder adapterHolder;

    NotifyAdapterTask(AdapterHolder adapterHolder) {
        this.adapterHolder = adapterHolder;
    }

    @Override
    public void run() {
        if(null != adapterHolder.adapter){
            adapterHolder.adapter.notifyDataSetChanged();
        }
    }
}
