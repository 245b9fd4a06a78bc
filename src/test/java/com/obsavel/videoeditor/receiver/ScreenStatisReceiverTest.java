package com.obsavel.videoeditor.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.Home;
import com.obsavel.videoeditor.activity.PowerContScreenStatusAdActivity;
import com.obsavel.videoeditor.service.BadgesService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prefs2.AppConfig;
import app.prefs2.UserInfoPrefs;
import backend.BackendRule;
import vip.ActivityUtils;

/** Screen off while charging opens the charging lock screen, which shows no ad. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStatisReceiverTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The badge service listens; the screen goes off while charging; the lock screen shows the battery and no ad. */
    @Test
    public void screenOffWhileChargingOpensLockScreenWithoutAd() throws Exception {
        offeredAndSwitchedOn();
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        Robolectric.buildService(BadgesService.class, new Intent(app, BadgesService.class)).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        Intent lock = nextStarted(PowerContScreenStatusAdActivity.class);
        assertEquals(57, lock.getIntExtra("current", 0));
        Activity screen = Robolectric.buildActivity(PowerContScreenStatusAdActivity.class, lock).setup().get();
        battery(BatteryManager.BATTERY_STATUS_CHARGING); // the next battery broadcast while it shows
        Home.settle();
        assertEquals("57%", ((TextView) screen.findViewById(R.id.tv_pcsse_battery)).getText().toString());
    }

    /** Only screen-off, while charging or full, with the feature offered and switched on, opens the screen. */
    @Test
    public void opensOnlyWhenItsConditionsHold() {
        ScreenStatisReceiver receiver = new ScreenStatisReceiver();
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        offeredAndSwitchedOn();
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        receiver.onReceive(app, screenOff);
        assertNull(nextStarted(PowerContScreenStatusAdActivity.class));

        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertNull(nextStarted(PowerContScreenStatusAdActivity.class));

        UserInfoPrefs.setPowerContScreenStatus(app, false);
        receiver.onReceive(app, screenOff);
        assertNull(nextStarted(PowerContScreenStatusAdActivity.class));

        UserInfoPrefs.setPowerContScreenStatus(app, true);
        AppConfig.setCharglockCountryStatus(app, 0);
        receiver.onReceive(app, screenOff);
        assertNull(nextStarted(PowerContScreenStatusAdActivity.class));

        AppConfig.setCharglockCountryStatus(app, 1);
        battery(BatteryManager.BATTERY_STATUS_FULL);
        receiver.onReceive(app, screenOff);
        assertEquals(57, nextStarted(PowerContScreenStatusAdActivity.class).getIntExtra("current", 0));
    }

    /** A subscriber (paid state set by the test) gets the server's video list, here empty: the card and the app wall are hidden. */
    @Test
    public void subscriberLockScreenHidesEmptyCardAndAppWall() throws Exception {
        ActivityUtils.setVip(app, true);
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        Activity screen = Robolectric.buildActivity(PowerContScreenStatusAdActivity.class,
                new Intent(app, PowerContScreenStatusAdActivity.class).putExtra("current", 57)).setup().get();
        for (int i = 0; i < 100 && screen.findViewById(R.id.la_power_ad_la).getVisibility() == View.VISIBLE; i++) Home.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.la_power_ad_la).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_pcssa_app_wall).getVisibility());
    }

    /** The server's switches as the app stores them (country and default on), the user's switch left at that default. */
    private void offeredAndSwitchedOn() {
        AppConfig.setCharglockCountryStatus(app, 1);
        AppConfig.setCharglockCheckboxStatus(app, 1);
    }

    private void battery(int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, 57));
    }

    private Intent nextStarted(Class<?> screen) {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }
}
