/*
 * A short-lived activity that asks for the camera permission when started with action
 * "requestCamera". On a grant it shows the floating camera preview, stores whether that succeeded
 * in FloatWindowManager.isFloating, and logs an analytics action only when it did. A denial shows
 * a toast instead.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import analytics.AnalyticsTracker;

public class PermissionDelegateActivity extends AppCompatActivity {
    private static final String TAG = "PermissionDelegateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("action");
        if (action.equals("requestCamera")) {
            ActivityCompat.requestPermissions(PermissionDelegateActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one passed in onCreate; other codes skip straight to finish.
        if (requestCode == 1) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Store the result and log only when the camera window was shown
                if (FloatWindowManager.isFloating = FloatWindowManager.showCameraPreview(getApplicationContext())) {
                    AnalyticsTracker.forContext(this).logAction("FLAOT_CAMERA_ON", TAG);
                }
            } else {
                Toast.makeText(PermissionDelegateActivity.this, "Need camera permission", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishing on every result keeps this invisible helper activity from staying on the back
        // stack.
        finish();
    }
}
