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

        // drawerLayout must be set before any click. closeDrawer(START) is called only when isDrawerOpen(START) is
        // true.
        if (this.activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.activity.drawerLayout.closeDrawer(GravityCompat.START);
        } // end if

    }
}
