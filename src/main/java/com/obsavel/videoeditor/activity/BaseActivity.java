/*
 * A base for the app's screens. It wraps the context with the app locale and registers each
 * activity with ActivityNavigator and ActivityStack on create. It reports a page event through
 * WindowHelper and tracks the latest resumed activity in the static activeContext. It activates or
 * deactivates the Facebook event logger on resume and pause, and on resume clears the app icon
 * badge once if the pref flag is set.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import locale.LocaleWrapper;
import app.prefs2.ActivityNavigator;
import app.prefs2.UserInfoPrefs;
import app.util.BadgeHelper;
import app.util.Stats;

public class BaseActivity extends AppCompatActivity {
	 /**
	  * Set true by finish and reset to false on each resume.
	  */
	 public boolean finished;
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping here applies the locale before onCreate, so resources load in that locale.
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	@Override
	public void finish() {
		super.finish();
		finished = true;
		// The stack entry is removed on every finish, matching the add in onCreate.
		ActivityStack.finishActivity(this, false);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static Context activeContext;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.e("test", "test-name-" + this.getClass().getSimpleName());
		ActivityNavigator.getInstance().register(this);
		WindowHelper.reportEvent(this,"INTO_PAGE_" + this.getClass().getSimpleName());
		// Must run before setContentView, which subclasses call after super.onCreate.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加Activity到堆栈
		ActivityStack.addActivity(this);
		activeContext = this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityNavigator.getInstance().unregister(this);
		// Cleared only if this is still the stored activity, since a later screen may already have
		// replaced it.
		if (activeContext == this) {
			activeContext = null;
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        WindowHelper.clearCache(this);
        Stats.onPause();
        AppEventsLogger.deactivateApp(this);
    }
	
	@Override
    protected void onResume() {
        super.onResume();

        activeContext = this;
        WindowHelper.resetState(this);
        this.finished = false;
        AppEventsLogger.activateApp(this);


        // The flag is cleared before the badge is removed, so the removal and its event happen
        // once per flag set.
        if (UserInfoPrefs.getBadgeAppIcon(this) && !badgeChecking) {
            badgeChecking = true;
            UserInfoPrefs.setBadgeAppIcon(this, Boolean.FALSE);
            WindowHelper.reportEvent(this,"BGS_BADGED_ONCLICK_APP");
            BadgeHelper.removeBadge(this);
            badgeChecking = false;
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    private boolean badgeChecking = false;

}
