package app.export;

import com.obsavel.videoeditor.VideoEditorApplication;

import androidx.core.app.NotificationManagerCompat;

/**
 * Export settings: whether export progress may be shown as a notification (the user has not
 * turned the app's notifications off).
 */
public class ExportConfig {

    public static boolean isNotificationEnabled() {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        return app != null && NotificationManagerCompat.from(app).areNotificationsEnabled();
    }
}
