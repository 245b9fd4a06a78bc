/*
 * Runnable that RecentScanCallback posts to the receiver's Handler so that sendNotification runs
 * on that handler's thread.
 */
package com.obsavel.videoeditor.receiver;

class MomentRunnable implements Runnable {
    final RecentScanCallback owner;
    final String dateStr;

    MomentRunnable(final RecentScanCallback owner, final String dateStr) {
        this.owner = owner;
        this.dateStr = dateStr;
    }

    @Override
    public void run() {
        // dateStr may be null, in which case sendNotification uses the latest stored moment.
        owner.receiver.sendNotification(owner.context, dateStr);
    }
}
