package com.obsavel.videoeditor.windowmanager;

import callback.ActivityCallback;

/**
 * The activity argument is dropped, and no callback methods are overridden.
 */
class MainPagerActivity$ActivityListener implements ActivityCallback {

    MainPagerActivity$ActivityListener(MainPagerActivity activity) {
    }
}
