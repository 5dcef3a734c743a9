/*
 * Runnable that reports progress to the holder's listener as a whole percent of current over
 * total, and does nothing when no listener is set.
 */
package com.alnedex.hmreader.app.book.controller;

class ProgressNotifier implements Runnable {
    final AdapterHolder owner;
    final int current;
    final int total;

    ProgressNotifier(AdapterHolder owner, int current, int total) {
        this.owner = owner;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            // Integer division truncates: 7 of 9 gives 700 / 9 = 77. A total of 0 throws
            // ArithmeticException.
            int percent = current * 100 / total;
            owner.listener.onProgress(owner.item, percent);
        }
    }
}
