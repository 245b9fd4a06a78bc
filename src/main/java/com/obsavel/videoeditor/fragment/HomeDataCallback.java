/*
 * Receives the result of the home-screen request for a HomeItemFragment. On success it caches the
 * raw JSON and the cache code in preferences, copies the advert and material lists into the
 * fragment when the result is valid, and posts a HomeRefreshRunnable to the fragment's main
 * handler.
 */
package com.obsavel.videoeditor.fragment;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterialResult;

import java.util.ArrayList;

import app.prefs2.UserInfoPrefs;

class HomeDataCallback implements AppStartConfigFetcher.RequestCallback {
    final HomeItemFragment fragment;
    final View view;

    HomeDataCallback(HomeItemFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onFailed(String message) {
        // On failure, advertList is set to an empty list and no refresh is posted.
        fragment.advertList = new ArrayList<>();
    }

    @Override
    public void onSuccess(Object object) {
        String json = (String) object;
        // The raw JSON is stored before parsing, so even text that Gson cannot parse is cached.
        UserInfoPrefs.setHomebannerList(fragment.activity, json);
        HomePosterAndMaterialResult result;
        try {
            result = new Gson().fromJson(json, HomePosterAndMaterialResult.class);
        } catch (JsonParseException e) {
            result = null;
        }
        UserInfoPrefs.setHomeBannerCacheCode(fragment.activity, MaterialUpdateControl.advertCacheCode);
        // The lists are replaced only when ret is 1. The refresh is still posted otherwise, and it
        // uses whatever lists the fragment already holds.
        if (result != null && result.getRet() == 1) {
            fragment.advertList = result.getAdvertlist();
            fragment.materialList = result.getMaterialList();
        }
        fragment.mainHandler.post(new HomeRefreshRunnable(this));
    }
}
