/*
 * Shows one of two web forms in an embedded web view, with pull-to-refresh, a reload screen after
 * load errors and full-screen video playback. onCreate sets the layout and calls init, which picks
 * the title and address from the "from_type_into_web" extra, sets up the toolbar, the refresh
 * layout, the web view settings and both web view clients, and then starts the first load. The
 * refresh spinner is shared state: loadUrlAndRefresh, onRefresh and in-page link clicks turn it
 * on, and onPageFinished turns it off. A load error swaps the web view for the no-data layout
 * until the reload button is tapped. The scroll listener added in onStart allows pull-to-refresh
 * only while the page is scrolled to its top.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.UmWebviewClient;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.DeviceUtil;

@SuppressLint("JavascriptInterface")
public class HomeLikeUsAndFAQActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private VsCommunityWebView webView;
    private RelativeLayout noDataLayout;

    /**
     * Default address; init replaces it only when the extra is 0 or 1, so any other value (e.g. 2)
     * keeps this one and leaves the toolbar title unset from resources.
     */
    private String url = "https://docs.google.com/forms/d/e/1FAIpQLSdY6PST94JHM5Z7_RCPbMWAj6X3Ig4JNSni0wVlICyfOJuycw/viewform?usp=sf_link";
    private VsCommunityVideoWebChromeClient chromeClient;
    private Context activityContext;
    private Toolbar toolbar;

    /**
     * The spinner is shown before the load starts; PageEventWebViewClient.onPageFinished hides it
     * again.
     */
    private void loadUrlAndRefresh(WebView web, String url) {
        refreshLayout.setRefreshing(true);
        web.loadUrl(url);
    }

    @Override
    protected void onPause() {
        // Pausing the web view stops its page processing while the activity is in the background;
        // onResume restarts it before the base class resumes.
        webView.onPause();
        super.onPause();
        WindowHelper.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
        WindowHelper.onActivityResume(this);
    }

    /**
     * showWebView and showNoDataView each hide one view and show the other, so at most one of the
     * two is visible.
     */
    protected void showWebView() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    protected void showNoDataView() {
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        // A missing extra reads as 0, which selects the first form and its title.
        int intExtra = getIntent().getIntExtra("from_type_into_web", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (intExtra == 0) {
            toolbar.setTitle(getResources().getString(R.string.like_us));
            url = "https://docs.google.com/forms/d/e/1FAIpQLSdY6PST94JHM5Z7_RCPbMWAj6X3Ig4JNSni0wVlICyfOJuycw/viewform?usp=sf_link";
        } else if (intExtra == 1) {
            toolbar.setTitle(getResources().getString(R.string.faq));
            url = "https://docs.google.com/forms/d/e/1FAIpQLSdXzK0RZaoCO00lcC2YcAA7AfDx1w75H239LtQeidGCCA3P-g/viewform?usp=sf_link";
        }
        // setSupportActionBar must run before getSupportActionBar; otherwise the next line gets
        // null and throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // A pull-down gesture calls this activity's onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // All four spinner colours are the same, so the spinner shows one colour throughout.
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));
        Handler handler = new Handler();
        ProgressWheel spinner = (ProgressWheel) this
                .findViewById(R.id.progress_wheel);
        noDataLayout = (RelativeLayout) this
                .findViewById(R.id.rl_nodata_discover);
        Button btnReload = (Button) this
                .findViewById(R.id.btn_reload_material_list);
        // The reload button reveals the web view again and reloads the current page without
        // turning the spinner on.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView();
                webView.reload();
            }
        });
        webView = (VsCommunityWebView) this.findViewById(R.id.webview_discover);
        WebSettings webViewSeting = webView.getSettings();
        // JavaScript and DOM storage are on, so the form pages can run their scripts and keep
        // local state.
        webViewSeting.setJavaScriptEnabled(true);
        webViewSeting.setDomStorageEnabled(true);
        webViewSeting.setDatabasePath("/data/data/" + getPackageName()
                + "/databases/");
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
        // only when nothing is cached, so a reload can show cached content.
        webViewSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewSeting.setSupportZoom(false);
        webViewSeting.setLoadWithOverviewMode(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17 on; with it off, page media
        // can start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webViewSeting.setMediaPlaybackRequiresUserGesture(false);
        }
        webViewSeting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);
        // Added component to display the View of full-screen video playback
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(
                R.layout.view_loading_video, null);
        // The client gets the normal layout, the video container, the loading view and the web
        // view; the anonymous subclass only replaces progress handling.
        chromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout,
                videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress updates are ignored
            }

        };
        // Interface to listen for full-screen toggle events
        chromeClient
                .setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        // ---To programmatically change the screen orientation---
                        if (fullscreen) {
                            // Entering full screen ORs in the full-screen and keep-screen-on
                            // flags, so all other window flags stay. The change takes effect only
                            // once setAttributes is called.
                            WindowManager.LayoutParams attrs = getWindow()
                                    .getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            // SYSTEM_UI_FLAG_LOW_PROFILE dims the system bars and needs API 14.
                            if (Build.VERSION.SDK_INT >= 14) {
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                            // The orientation is requested only when it differs from the current
                            // one, so repeated toggles do not ask for landscape again.
                            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }

                        } else {
                            WindowManager.LayoutParams attrs = getWindow()
                                    .getAttributes();
                            // AND with the inverted flags clears just those two bits and leaves
                            // the rest of the window flags unchanged.
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getWindow().setAttributes(attrs);
                            if (Build.VERSION.SDK_INT >= 14) {
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                            // Leaving full screen always goes back to portrait, whatever
                            // orientation was in use before.
                            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                });
        // Both clients are attached before the first load, so its progress and page events are
        // seen.
        webView.setWebChromeClient(chromeClient);
        PageEventWebViewClient webClient = new PageEventWebViewClient();
        webView.setWebViewClient(webClient);
        loadUrlAndRefresh(webView, url);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the application's home navigation instead of finishing this activity;
        // the toolbar's up arrow does the same.
        VideoEditorApplication.goHome(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_like_us_and_faq);
        activityContext = this;
        // Device info is stored in the application-wide field before init builds the web view.
        VideoEditorApplication.deviceInfo = DeviceUtil.getDeviceInfo(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is null if init did not get far enough to assign it. Loading is stopped before
        // the view is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onRefresh() {
        // The refresh layout is re-enabled and its spinner shown, then the current page reloads;
        // onPageFinished hides the spinner.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        webView.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pull-to-refresh is enabled only at the page top: scrollY 0 enables it, and any other
        // value (e.g. 120) disables it so a downward swipe scrolls the page instead.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (webView.getScrollY() == 0) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                });
    }

    private class PageEventWebViewClient extends UmWebviewClient {
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Form data is always resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After an error the no-data layout replaces the page until the reload button calls
            // showWebView.
            showNoDataView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation inside the page shows the spinner; the base client still decides whether
            // the web view loads the URL itself.
            refreshLayout.setRefreshing(true);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
