/*
 * Pushes the holder's current data into its adapter and redraws the list, and does nothing while
 * no adapter is set.
 */
package com.alnedex.hmreader.app.book.controller;

class AdapterRefreshRunnable implements Runnable {
    final AdapterHolder holder;

    AdapterRefreshRunnable(AdapterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Adapter and data are read when the runnable runs, not when it is built, so the latest
        // holder.data is shown.
        if (holder.adapter != null) {
            holder.adapter.setData(holder.data);
            holder.adapter.notifyDataSetChanged();
        }
    }
}
