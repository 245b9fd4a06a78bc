package com.obsavel.videoeditor.windowmanager;

import com.google.android.material.tabs.TabLayout;

import debug.DebugLog;

class MainPagerActivity$TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final MainPagerActivity activity;

    MainPagerActivity$TabSelectedListener(MainPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        DebugLog.log(activity.isPageSelecting);
        // A locked tab bar ignores all selections. Otherwise Y1 runs only for selections not
        // raised from onPageSelected, so selections that follow a page swipe skip it.
        if (activity.isTabLocked) {
            return;
        }
        if (!activity.isPageSelecting) {
            activity.Y1(index);
        }
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
