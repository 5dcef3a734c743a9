/*
 * When run, pushes the holder's current items into its adapter and refreshes it, and does nothing
 * while the holder has no adapter.
 */
package com.alnedex.hmreader.app.book.controller;

class AdapterNotifyRunnable implements Runnable {
    final AdapterHolder holder;

    AdapterNotifyRunnable(AdapterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.adapter != null) {
            holder.adapter.setItems(holder.items);
            holder.adapter.notifyDataSetChanged();
        }
    }
}
