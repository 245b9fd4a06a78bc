/*
 * Shows the about screen. Once the layout is inflated and ButterKnife has bound its views, it
 * wires the two document rows to open WebActivity pages, writes the app name with a fixed version
 * number, and hooks up the back icon. It also puts a timed touch listener on the debug view. That
 * listener stores the press time in a field, reads it back on release, and can switch on the debug
 * flag kept in UserInfoPrefs.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import app.prefs2.UserInfoPrefs;
import app.util.DialogUtils;

public class AboutUsActivity extends BaseActivity {
    @BindView(R.id.tv_terms_privary)
    RobotoRegularTextView tvTerms;
    @BindView(R.id.privacy)
    RobotoRegularTextView tvPrivacy;
    @BindView(R.id.tv_app_version)
    RobotoRegularTextView tvAppVersion;
    @BindView(R.id.iv_back_activity)
    ImageView iv_back_activity;
    @BindView(R.id.debugTv)
    TextView mDebugTv;
    /**
     * Milliseconds since the epoch of the last ACTION_DOWN on the debug view; the matching UP or
     * CANCEL reads it to measure how long the view was held.
     */
    long touchDownTime = 0;
    @SuppressLint("ClickableViewAccessibility")
    private void setupLinksAndVersion() {
        tvTerms.setOnClickListener(this::openTermsOfUse);
        tvPrivacy.setOnClickListener(this::openPrivacyPolicy);
        String versionName = getResources().getText(R.string.app_name) + " " + 3 + "." + 2 + "." + 0 + "." + 0;
        tvAppVersion.setText(versionName);
        mDebugTv.setOnTouchListener(this::onDebugTouch);
    }

    private void openTermsOfUse(View view) {
        WebActivity.open(AboutUsActivity.this, getString(R.string.user_agreement), "https://docs.example/privacy/terms_of_use.html");
    }

    private void openPrivacyPolicy(View view) {
        WebActivity.open(AboutUsActivity.this, getString(R.string.privacy_policy), "https://docs.example/privacy/privacy_policy.html");
    }

    // Holding the debug view long enough turns debug mode on and shows the debug dialog.
    private boolean onDebugTouch(View v, MotionEvent event) {
        // Down, up and cancel return true and so are consumed; any other action, such as a move,
        // returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                long diff = System.currentTimeMillis() - touchDownTime;
                // Example: with debug already on, a 4000 ms hold passes the 3000 ms test and shows
                // the dialog. With debug off, the same hold does nothing, and only a hold of 15000
                // ms or more sets the flag and shows the dialog.
                if ((UserInfoPrefs.getDebug(AboutUsActivity.this) && diff >= 3000) || diff >= 15000) {
                    if (!UserInfoPrefs.getDebug(AboutUsActivity.this)) {
                        UserInfoPrefs.setDebug(AboutUsActivity.this, true);
                    }
                    DialogUtils.showAdServerDialog(AboutUsActivity.this);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void setupBackButton() {
        iv_back_activity.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Binding must follow setContentView and come before the setup calls, because the bound
        // fields are null until then and both setup methods dereference them.
        ButterKnife.bind(this);
        setupLinksAndVersion();
        setupBackButton();
    }
}
