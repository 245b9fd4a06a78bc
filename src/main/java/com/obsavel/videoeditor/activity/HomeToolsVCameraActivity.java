/*
 * Presents a camera tool info page whose inline and end-of-content download bars both open the
 * store listing for that tool. The order matters: onCreate sets the layout, init fetches views and
 * configures the toolbar, then bindListeners wires the ScrollView touch listener and both download
 * texts. Visibility of the two bars depends on whether the ScrollView child is taller than the
 * viewport and whether the user has scrolled past its end, checked on move events and on focus
 * change.
 */
package com.obsavel.videoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

public class HomeToolsVCameraActivity extends BaseActivity {

    private Toolbar toolbar;
    private ScrollView scrollView;
    private LinearLayout downloadLayout, scDownloadLayout;
    private TextView scDownloadText, downloadText;

    /**
     * Runs only after setContentView; findViewById and getSupportActionBar depend on the layout
     * and on setSupportActionBar being called first.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.camera));
        toolbar.setBackgroundColor(getResources().getColor(R.color.home_vcamera_bg));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        scrollView = findViewById(R.id.scroll_home_gallery);
        downloadLayout = findViewById(R.id.la_home_gallery_dowload);
        scDownloadLayout = findViewById(R.id.la_home_sc_gallery_dowload);
        scDownloadText = findViewById(R.id.tv_home_gallery_sc_download);
        downloadText = findViewById(R.id.tv_home_vcamera_download);
    }

    private void bindListeners() {
        // On ACTION_MOVE, reaching the end means scrollY + viewport height exceeds the child's
        // height. Example: child 1500, viewport 900, scrollY 650 gives 1550 > 1500, so the end bar
        // shows and the inline bar goes. At scrollY 300 the sum is 1200, so only the inline bar is
        // set visible again.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getHeight() > scrollView.getChildAt(0).getMeasuredHeight()) {
                        //无滚动条的不处理
                        return false;
                    } else if (scrollView.getScrollY() + scrollView.getHeight() > scrollView.getChildAt(0).getMeasuredHeight()) {
                        //滚动条到达底部
                        downloadLayout.setVisibility(View.GONE);
                        scDownloadLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Returns false so the ScrollView keeps handling the gesture.
                return false;
            }
        });
        // Both download texts lead to the same listing and the same click event.
        scDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadPage();
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadPage();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Closes the page; the up arrow is handled through here.
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // android.R.id.home is the toolbar up arrow.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records a click event, then opens the listing. When isGooglePlayInstalled is true, it opens
     * in the Play Store app by explicit class name with an https URL; otherwise it uses a market:
     * URI for any app. A missing handler throws ActivityNotFoundException, which is caught and
     * printed.
     */
    private void openDownloadPage() {
        WindowHelper.reportEvent(HomeToolsVCameraActivity.this, "VCAMERA_DOWNLOAD_CLICK");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (VideoEditorApplication.isGooglePlayInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obsavel.vcamera&referrer=utm_source%3Dvideoshow_tools"));
        } else {
            intent.setData(Uri.parse("market://details?id=com.obsavel.vcamera"));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are measured by the time focus changes. An exact fit removes the inline bar and
        // leaves the end bar unchanged. Any other height shows the inline bar and makes the end
        // bar INVISIBLE, so it still takes space.
        if (scrollView.getHeight() == scrollView.getChildAt(0).getMeasuredHeight()) {
            downloadLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            scDownloadLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate before init so the view lookups succeed.
        setContentView(R.layout.activity_home_tools_vcamera);
        init();
        bindListeners();
    }
}
