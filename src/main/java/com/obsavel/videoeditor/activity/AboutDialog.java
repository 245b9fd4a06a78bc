/*
 * Shows a dialog built from the about_activity layout, in which one text view gets the about_info1
 * string plus a space and this app's versionName, and the OK button cancels the dialog. The
 * constructor sets the content view and stores the context before it calls updateVersionInfo,
 * because that method looks up views in the layout and reads resources through the context.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.WidthFitDialog;

public class AboutDialog extends WidthFitDialog {

    private Context context;

    public AboutDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.about_activity);
        this.context = context;
        updateVersionInfo();
        Button cancel = (Button) findViewById(R.id.bt_dialog_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutDialog.this.cancel();
            }
        });
    }

    /**
     * Reads this app's own package info from the PackageManager. A NameNotFoundException is only
     * printed, so both text views then keep the text the layout gave them.
     */
    public void updateVersionInfo() {
        PackageManager manager;
        PackageInfo packageInfo;
        try {
            manager = context.getApplicationContext().getPackageManager();
            packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            TextView tx1 = (TextView) findViewById(R.id.about_tx1);
            TextView tx3 = (TextView) findViewById(R.id.about_tx3);
            tx1.setText(context.getResources().getString(R.string.about_info1) + " " + packageInfo.versionName);
            tx3.setText(context.getResources().getString(R.string.about_info3));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
