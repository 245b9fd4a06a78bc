package com.obsavel.videoeditor.firebasemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.google.firebase.messaging.RemoteMessage;
import com.obsavel.videoeditor.service.BadgesService;
import com.obsavel.videoeditor.service.BadgesServiceProt;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and the background service that the phone's start brings up. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A push message shows its notification; tapped, it opens the home screen with the message. */
    @Test
    public void tappedPushOpensHome() throws Exception {
        receive(message(true));
        Notification shown = shadowOf(notifications).getNotification(1010);
        View content = shown.contentView.apply(app, null);
        assertEquals("New effects", ((TextView) content.findViewById(R.id.tv_push_notify_title)).getText().toString());
        assertEquals("Try them today", ((TextView) content.findViewById(R.id.tv_push_notify_content)).getText().toString());

        shown.contentIntent.send(); // starts the screen itself: Android 12 blocks a start from a service the tap started
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("New effects", ((RemoteMessage) home.getParcelableExtra("uMessage")).getNotification().getTitle());
    }

    /** The push notification is posted in a channel the app made, which Android 8 and later need to show it. */
    @Test
    public void pushIsPostedInTheAppsChannel() {
        receive(message(true));
        String channel = shadowOf(notifications).getNotification(1010).getChannelId();
        assertNotNull("a channel", channel);
        assertNotNull(notifications.getNotificationChannel(channel));
    }

    /** A dismissed notification opens nothing; a data-only message shows none. */
    @Test
    public void dismissedOrDataOnlyOpensNothing() throws Exception {
        receive(message(true));
        shadowOf(notifications).getNotification(1010).deleteIntent.send();
        Intent dismissed = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FireBaseOpenNotificationService.class, dismissed).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        notifications.cancelAll();
        receive(message(false));
        assertNull(shadowOf(notifications).getNotification(1010));
    }

    /** Killed after a dismissal's report, the service is not restarted by the system with a null intent. */
    @Test
    public void dismissReportIsNotRestartedWithoutItsIntent() throws Exception {
        receive(message(true));
        shadowOf(notifications).getNotification(1010).deleteIntent.send();
        Intent dismissed = shadowOf(app).getNextStartedService();
        Service service = Robolectric.buildService(FireBaseOpenNotificationService.class, dismissed).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(dismissed, 0, 1));
    }

    /** The phone's start wakes the app's background service, which brings up its partner. */
    @Test
    public void bootStartsTheBackgroundServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BadgesService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BadgesService.class, started).create().startCommand(0, 1);
        assertEquals(BadgesServiceProt.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void receive(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private static RemoteMessage message(boolean withNotification) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("mainType", "discover");
        if (withNotification) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", "New effects");
            b.putString("gcm.n.body", "Try them today");
        }
        return new RemoteMessage(b);
    }
}
