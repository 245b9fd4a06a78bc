/*
 * Queued by UnlockProCallback after a first failure; run asks for the unlock again with attempt 1,
 * which never retries.
 */
package com.obsavel.videoeditor;

class UnlockProRetryThread extends Thread {
    final UnlockProCallback callback;

    UnlockProRetryThread(UnlockProCallback unlockProCallback) {
        super();
        callback = unlockProCallback;
    }

    @Override
    public void run()
    {
        callback.runnable.application.requestLiteUnlockPro(1);
    }
}
