package com.obsavel.videoeditor.windowmanager;

import com.google.android.material.tabs.TabLayout;

class MainPagerActivity$TabPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
    final MainPagerActivity activity;

    MainPagerActivity$TabPageChangeListener(MainPagerActivity activity, TabLayout tabLayout) {
        super(tabLayout);
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // The flag is true only during super.onPageSelected, so tab selections fired inside that
        // call do not reach Y1.
        activity.isPageSelecting = true;
        super.onPageSelected(position);
        activity.isPageSelecting = false;
    }
}
