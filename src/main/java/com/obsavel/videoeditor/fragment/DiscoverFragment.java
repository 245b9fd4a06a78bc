/*
 * Shows a web-based discover page in a WebView and reports usage events. When loading fails it
 * swaps the WebView for a no-data layout. onCreateView builds the server URLs and calls initViews,
 * which configures the WebView and attaches two clients before starting the first load. The chrome
 * client switches the screen to full-screen landscape for video, and the page client handles
 * page-finish, errors and link taps. The showingError flag, set by showErrorView and cleared by
 * showWebContent, decides whether refresh reloads the current page or loads the target URL again.
 * A non-empty pendingUrl replaces discoverUrl as that target. Back presses go first to the chrome
 * client and then to the WebView history, and also record how long the user stayed.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.UmWebviewClient;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.DiscoverActivity;
import com.obsavel.videoeditor.control.MaterialUpdateControl;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.prefs2.UserInfoPrefs;
import app.util.DeviceUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.ConfigServer;

public class DiscoverFragment extends BackHandledFragment {

    private View contentView;
    private RelativeLayout noDataLayout;
    private LayoutInflater inflater;
    /**
     * Owned by this instance: assigned in onCreateView, and onDestroy destroys it.
     */
    private VsCommunityWebView webView;
    private Context context;

    /**
     * Set only at the end of onCreateView, once initViews has run; setUserVisibleHint can be
     * called before the view exists and must not touch webView until then.
     */
    private boolean viewCreated;

    /**
     * True from showErrorView until showWebContent; refresh reads it to choose between a fresh
     * load and a reload.
     */
    boolean showingError;

    private VsCommunityVideoWebChromeClient webChromeClient;

    /**
     * The discover page's full URL (base URL, page path, version and language), built in
     * onCreateView.
     */
    private String discoverUrl;
    /**
     * The server base URL; onPageFinished tests whether a finished URL contains it.
     */
    private String homeUrl;
    private Handler handler;
    private ProgressWheel progressWheel;

    private Boolean isHomePage;

    /**
     * Keeps the first "Discovery" page finish from being reported as a homepage click.
     */
    private boolean firstLoad = true;

    /**
     * An alternative load target; when non-empty it is used instead of discoverUrl by initViews
     * and refresh, and handleBackPressed clears it.
     */
    private String pendingUrl;

    /**
     * pendingUrl starts empty, so the first load in initViews targets discoverUrl.
     */
    public DiscoverFragment() {
        new ArrayList<>();
        pendingUrl = "";
    }

    /**
     * refresh must run before showWebContent: while showingError is still true it does a fresh
     * load of the target URL, whereas after showWebContent it would only reload the failed page.
     */
    private void setupRefreshClick() {
        noDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.reportEvent(getActivity(), "HOMEPAGE_DISCOVER_REFRESH_CLICK");
                refresh();
                showWebContent();
            }
        });
    }

    /**
     * Shows the progress wheel before the load; onPageFinished hides it again.
     */
    private void loadUrlWithProgress(WebView targetWebView, String url) {
        progressWheel.setVisibility(View.VISIBLE);
        targetWebView.loadUrl(url);
    }

    /**
     * Returns true when the press was consumed here. The chrome client gets the first chance.
     * Next, WebView history is walked back, except on the discover page itself, where false lets
     * the host handle the press. With no history left, the stay time is reported in buckets, and a
     * detour page reached through a pendingUrl is replaced by the discover page.
     */
    @Override
    public boolean handleBackPressed() {
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                if (webView.getUrl().contains("content/discover.html")) {
                    return false;
                } else {
                    webView.goBack();
                    return true;
                }
            } else {
                // The stay time is measured from the app-wide lastActionTime. For example, 45000
                // ms falls in the 10–60 s bucket and 10000 ms in the 0–10 s bucket, since each
                // upper bound is inclusive.
                long discoverStayTime = System.currentTimeMillis() - VideoEditorApplication.lastActionTime;
                if (discoverStayTime <= 10000) {
                    WindowHelper.reportEvent(context, "DISCOVER_STAY_0S_10S");
                } else if (discoverStayTime > 10000 && discoverStayTime <= 60000) {
                    WindowHelper.reportEvent(context, "DISCOVER_STAY_10S_60S");
                } else if (discoverStayTime > 60000 && discoverStayTime <= 180000) {
                    WindowHelper.reportEvent(context, "DISCOVER_STAY_60S_180S");
                } else if (discoverStayTime > 180000 && discoverStayTime <= 300000) {
                    WindowHelper.reportEvent(context, "DISCOVER_STAY_180S_300S");
                } else if (discoverStayTime > 300000) {
                    WindowHelper.reportEvent(context, "DISCOVER_STAY_300S_MORE");
                }
                // This path is taken only when online, pendingUrl is set and the current page is
                // not the discover page. pendingUrl is cleared and history dropped first, so the
                // next back press falls through.
                if (NetworkUtil.isNetworkConnected(VideoEditorApplication.getInstance())
                        && !TextUtils.isEmpty(pendingUrl) && webView != null
                        && webView.getUrl() != null
                        && !webView.getUrl().contains("content/discover.html")) {
                    pendingUrl = "";
                    webView.clearHistory();
                    loadUrlWithProgress(webView, discoverUrl);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach; it is used later for event reports and for starting
        // DiscoverActivity.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        contentView = inflater.inflate(R.layout.fragment_discover, container, false);

        homeUrl = ConfigServer.getVSZoneUrl();
        // The current locale tag is stored in a shared application field as a side effect of
        // creating the view.
        VideoEditorApplication.locale = DeviceUtil.getLocaleTag(VideoEditorApplication.getInstance());
        // Dashes in the default locale tag become underscores; for example, "en-US" yields
        // "&langs=en_US".
        discoverUrl = ConfigServer.getVSZoneUrl() +
                "/content/discover.html?v=2" + "&langs=" +
                DeviceUtil.getDefaultLocaleTag()
                        .replace("-", "_");

        initViews(contentView);
        setupRefreshClick();
        viewCreated = true;
        return contentView;
    }

    /**
     * The WebView is stopped before it is destroyed. The null check covers a fragment destroyed
     * before onCreateView ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Forwards pause and resume to the WebView; this assumes onCreateView has already assigned
     * webView.
     */
    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    protected void showWebContent() {
        noDataLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        showingError = false;
    }

    /**
     * Configures the WebView and wires its clients, then starts the first load, so this must run
     * before onPause, onResume or refresh touch webView. The Handler is created on the calling
     * (UI) thread so that JsEventBridge can post back to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initViews(View view) {
        handler = new Handler();
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);

        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_nodata_discover);

        Button btnReLoad = (Button) view.findViewById(R.id.btn_reload_material_list);
        btnReLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebContent();
                // Shows the WebView first, then reloads the page it is currently on rather than
                // discoverUrl or pendingUrl.
                webView.reload();
            }
        });

        webView = (VsCommunityWebView) view.findViewById(R.id.webview_discover);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts reach JsEventBridge under this name; only its @JavascriptInterface methods
        // are callable from script.
        webView.addJavascriptInterface(new JsEventBridge(), "mobClickEventAction");

        settings.setDomStorageEnabled(true);
        settings.setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");

        // Cached content is preferred at first; setUserVisibleHint switches to LOAD_NO_CACHE once
        // the tab becomes visible.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSupportZoom(false);

        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setVerticalScrollBarEnabled(false);

        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.videoLayout);
        View loadingView = inflater.inflate(R.layout.view_loading_video, null);
        // onProgressChanged is overridden with an empty body, so page progress never drives the
        // wheel; only loadUrlWithProgress, shouldOverrideUrlLoading and onPageFinished do.
        webChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };
        // Entering full screen sets the full-screen and keep-screen-on window flags, dims the
        // system UI and forces landscape. Leaving full screen clears those flags, restores the
        // system UI and forces portrait. Orientation is requested only when it differs from the
        // current request.
        webChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                }
            }
        });
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new DiscoverWebViewClient());

        // The same target choice as refresh uses: pendingUrl if set, otherwise discoverUrl.
        if (TextUtils.isEmpty(pendingUrl)) {
            loadUrlWithProgress(webView, discoverUrl);
        } else {
            loadUrlWithProgress(webView, pendingUrl);
        }

        final AppCompatEditText editText = (AppCompatEditText) view.findViewById(R.id.et_web);
        editText.setSelection(editText.getText().length());
        Button btnWebOK = (Button) view.findViewById(R.id.btn_web_ok);
        // Loads whatever URL the edit box holds, exactly as typed and without the progress wheel;
        // empty input only shows a toast.
        btnWebOK.setOnClickListener(v -> {
            String url = editText.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showText("请输入网址");
            } else {
                webView.loadUrl(url);
            }
        });

        Button btnWebClear = (Button) view.findViewById(R.id.btn_web_clear);
        btnWebClear.setOnClickListener(v -> editText.setText(""));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only after the view exists. It compares the cache code held by
        // MaterialUpdateControl with the one stored in prefs. For example, a stored 3 against a
        // current 4 saves 4 and refreshes, while the next visible call sees both as 4 and skips
        // the refresh.
        if (isVisibleToUser && viewCreated) {
            if (webView != null) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            if (MaterialUpdateControl.discoverCacheCode != UserInfoPrefs.getDiscoverCacheCode(context)) {
                UserInfoPrefs.setDiscoverCacheCode(context, MaterialUpdateControl.discoverCacheCode);
                refresh();
            }
        }
    }

    /**
     * In the error state the target URL is loaded again (pendingUrl, or discoverUrl when that is
     * empty); otherwise the current page is reloaded. The wheel is shown in both cases.
     */
    public void refresh() {
        if (showingError) {
            if (TextUtils.isEmpty(pendingUrl)) {
                loadUrlWithProgress(webView, discoverUrl);
            } else {
                loadUrlWithProgress(webView, pendingUrl);
            }
        } else {
            webView.reload();
        }
        progressWheel.setVisibility(View.VISIBLE);
    }

    protected void showErrorView() {
        webView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        showingError = true;
    }

    /**
     * Called by page scripts off the main thread, so each report is posted to the UI-thread
     * handler. Known ids match case-insensitively and are reported in their upper-case form, so
     * "discover_click_video" is sent as "DISCOVER_CLICK_VIDEO"; any other id is reported
     * unchanged.
     */
    private class JsEventBridge {
        @JavascriptInterface
        public void mobClickEvent(String eventId) {
            if ("DISCOVER_CLICK_VIDEO_LIST".equalsIgnoreCase(eventId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, "DISCOVER_CLICK_VIDEO_LIST");
                    }
                });
            } else if ("DISCOVER_CLICK_CONTENT_LIST".equalsIgnoreCase(eventId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, "DISCOVER_CLICK_CONTENT_LIST");
                    }
                });
            } else if ("DISCOVER_CLICK_VIDEO".equalsIgnoreCase(eventId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, "DISCOVER_CLICK_VIDEO");
                    }
                });
            } else if ("DISCOVER_CLICK_CONTENT".equalsIgnoreCase(eventId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, "DISCOVER_CLICK_CONTENT");
                    }
                });
            } else if ("DISCOVER_CLICK_FACEBOOK".equalsIgnoreCase(eventId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, "DISCOVER_CLICK_FACEBOOK");
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.reportEvent(context, eventId);
                    }
                });
            }
        }
    }

    private class DiscoverWebViewClient extends UmWebviewClient {
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Form resubmission is always accepted, so a reload of a POST result resends without
            // asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only pages whose URL contains the server base URL are checked by title. A
            // "Discovery" title counts as a homepage click on every finish after the first; "All
            // Videos" and "All Contents" are excluded.
            if (url.contains(homeUrl)) {
                isHomePage = false;
                String title = webView.getTitle();
                if (null != title && !"All Videos".equalsIgnoreCase(title) && !"All Contents".equalsIgnoreCase(title)) {
                    if ("Discovery".equalsIgnoreCase(title)) {
                        if (!firstLoad) {
                            WindowHelper.reportEvent(context, "DISCOVER_CLICK_HOMEPAGE");
                        }
                        firstLoad = false;
                    }
                }
            } else {
                isHomePage = true;
            }
            progressWheel.setVisibility(View.GONE);
            // After every page finish the wheel is hidden and a script asks the page to play its
            // first video element.
            webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video');videos[0].play();})()");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the WebView with the no-data layout and sets showingError.
            showErrorView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // While the discover page is showing, each navigation opens DiscoverActivity with the
            // URL and an is_from_discover flag. Returning true keeps this WebView on the discover
            // page. Elsewhere the wheel is shown and loading is handled by the superclass.
            if (webView.getUrl().contains("content/discover.html")) {
                Intent intent = new Intent();
                intent.setClass(context, DiscoverActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("is_from_discover", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                super.shouldOverrideUrlLoading(null, url);
                return true;
            } else {
                progressWheel.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
