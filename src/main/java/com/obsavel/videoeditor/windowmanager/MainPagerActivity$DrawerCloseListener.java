package com.obsavel.videoeditor.windowmanager;

import android.view.View;

import androidx.core.view.GravityCompat;

class MainPagerActivity$DrawerCloseListener implements View.OnClickListener {

    final MainPagerActivity activity;

    MainPagerActivity$DrawerCloseListener(MainPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // drawerLayout must be set before any click. d(START) is called only when C(START) is
        // true.
        if (this.activity.drawerLayout.C(GravityCompat.START)) {
            this.activity.drawerLayout.d(GravityCompat.START);
        } // end if

    }
}
