package com.obsavel.videoeditor.windowmanager;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AnalyticsTracker;

import com.obsavel.videoeditor.activity.BaseActivity;

class MainPagerActivity$DrawerToggle extends ActionBarDrawerToggle {

    MainPagerActivity$DrawerToggle(MainPagerActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * super.onDrawerOpened runs first, then the settings-page action is logged against
     * BaseActivity.activeContext. The activity passed to the constructor is not kept.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        AnalyticsTracker.forContext(BaseActivity.activeContext).logAction("首页_设置页", "首页_设置页");
    }
}
