/*
 * Runs on the fragment's main handler after HomeDataCallback succeeds, and pushes the fragment's
 * current advert and material lists into its views.
 */
package com.obsavel.videoeditor.fragment;

class HomeRefreshRunnable implements Runnable {
    final HomeDataCallback callback;

    HomeRefreshRunnable(HomeDataCallback param) {
        callback = param;
    }

    @Override
    public void run() {
        // A new PosterAdapter and flipper are built only for a non-empty advert list. Null or
        // empty lists leave the views as they were.
        if ((callback.fragment.advertList != null) && (callback.fragment.advertList.size() > 0)) {
            callback.fragment.advAdapter = callback.fragment.new PosterAdapter(callback.fragment.activity, callback.fragment.advertList);
            HomeDataCallback dataCallback = callback;
            dataCallback.fragment.setupAdvFlipper(dataCallback.view);
        }
        if ((callback.fragment.materialList != null) && (callback.fragment.materialList.size() > 0)) {
            callback.fragment.materialAdapter.setMaterials(callback.fragment.materialList);
        }
    }
}
