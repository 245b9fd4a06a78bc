package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

public class ThemeUpdateDialog {

    public static void showUpdateDialog(final Context context) {

        Dialog state_dialog = DialogUtils.showMessageDialog(context, context.getString(
                R.string.material_updtae_state), context.getString(R.string.app_update_to_use_the_theme),
                true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is reported before the intent is built, so it is logged even
                        // if the launch fails.
                        com.obsavel.videoeditor.windowmanager.WindowHelper.reportEvent(context, "MATERIALACTIVITY_CLICK_UPDATE_APP");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
                        } else {
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                        // If nothing resolves the intent as built, only its data is swapped for
                        // the details URL before launching.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse(VideoEditorApplication.getDetailsUrl()));
                        }
                        context.startActivity(intent);
                    }
                });
        // Relies on the layout returned by DialogUtils containing bt_dialog_ok and
        // bt_dialog_cancel.
        Button bt_dialog_ok = (Button) state_dialog.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setText(R.string.material_updtae_state);
        Button bt_dialog_cancel = (Button) state_dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setTextColor(context.getResources().getColor(R.color.bt_dialog_cancel_color));
    }
}
