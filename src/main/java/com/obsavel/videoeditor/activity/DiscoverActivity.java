/*
 * Shows a web page in a custom WebView inside a pull-to-refresh layout, with a toolbar whose title
 * and extra back menu item follow the page on screen. The start address comes from the launching
 * intent's "url" extra. A web view client compares each finished address with the server's zone
 * address to pick the title and decide whether the back-to-main item shows, and it stops the
 * refresh spinner. A chrome client handles fullscreen video by switching window flags and
 * orientation, and the back key first leaves fullscreen, then walks web history, then returns to
 * the main screen. A JavaScript bridge passes page click names to an event logger on the main
 * thread, and an event bus listener hides or shows the app bar.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.UmWebviewClient;
import com.obsavel.VsCommunity.Api.VsCommunityVideoWebChromeClient;
import com.obsavel.VsCommunity.Api.VsCommunityWebView;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.DeviceUtil;
import event.EventBus;
import event.EventListener;
import event.EventMessage;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 发现/素材页面
 */
@SuppressLint({"JavascriptInterface"})
public class DiscoverActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    // Set in onCreate to this activity and used as the context for intents and event logging.
    private Context activityContext;

    private SwipeRefreshLayout refreshLayout;
    private VsCommunityWebView webView;
    private VsCommunityVideoWebChromeClient videoChromeClient;
    private RelativeLayout noDataLayout;
    // Start address from the intent's "url" extra; onBackPressed also treats any current address
    // that contains it as the home page.
    private String url;

    // Read once in onCreate from ConfigServer; onPageFinished checks whether each finished URL
    // contains it.
    private String vsZoneUrl;

    private Toolbar toolbar;

    // Stays true until the first zone page titled "Discovery" finishes; after that, each such page
    // logs a homepage click event.
    private boolean isFirstLoad = true;

    // Created in init on the thread that runs onCreate, so posted runnables run on the main
    // thread; the JS bridge needs this because WebView calls bridge methods on a background
    // thread.
    private Handler mainHandler;
    // The same instance is registered and unregistered for both codes, so unregistering removes
    // exactly what was registered.
    private DiscoverEventListener eventListener = new DiscoverEventListener();

    // Read by onPrepareOptionsMenu to show or hide the back-to-main item; onPageFinished sets it
    // and then calls invalidateOptionsMenu so the menu is prepared again.
    private Boolean backMenuVisible = false;

    // Starts MainActivity with REQUEST_CODE 1 and finishes this activity; onBackPressed repeats
    // the same steps inline when there is no web history.
    private void backToMainActivity() {
        Intent intent = new Intent();
        intent.setClass(activityContext, MainActivity.class);
        intent.putExtra("REQUEST_CODE", 1);
        activityContext.startActivity(intent);
        finish();
    }

    // Turns the spinner on before loading; onPageFinished turns it off again.
    private void loadWebUrl(WebView webView,String url){
        refreshLayout.setRefreshing(true);
        webView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        /**
         * 若视频不是全屏,则退回上个页面
         * 若视频是全屏,则退全屏
         */
        if(videoChromeClient.onBackPressed()){
            // The chrome client handled the press, for example by leaving fullscreen video, so
            // nothing else happens.
            return;
        } else {
            if (webView.canGoBack()) {

                String discoverHomePageUrl = url;
                String currentUrl = webView.getUrl();

                /**
                 * 判断是否返回至首页
                 */
                if (currentUrl.contains(discoverHomePageUrl)) {
                    // Leaves through the application's goHome helper instead of using web history.
                    VideoEditorApplication.goHome(DiscoverActivity.this);
                } else {
                    webView.goBack();
                }

            } else {
                // No web history left: same steps as backToMainActivity.
                Intent intent = new Intent();
                intent.setClass(activityContext, MainActivity.class);
                intent.putExtra("REQUEST_CODE", 1);
                activityContext.startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        this.activityContext = DiscoverActivity.this;
        // Must be read before init, because init starts the first load and onPageFinished compares
        // against vsZoneUrl.
        vsZoneUrl = ConfigServer.getVSZoneUrl();

        // Stores the device parameters in a static field on the application, shared beyond this
        // activity.
        VideoEditorApplication.deviceParam = DeviceUtil.getDeviceParam(activityContext);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "url" key gives an empty string.
            url = bundle.getString("url","");
            // Only launches not marked "is_from_discover" refresh the application's
            // lastActionTime.
            boolean isFromDiscover = bundle.getBoolean("is_from_discover", false);
            if (!isFromDiscover) {
                VideoEditorApplication.lastActionTime = System.currentTimeMillis();
            }
        }
        // init builds the views and starts the first load; events are registered afterwards, once
        // the layout exists.
        init();
        registerEvents();
    }

    // 31: hide the app bar, 32: show the app bar
    private void registerEvents() {
        // The one listener is registered for both codes, and its switch tells them apart.
        EventBus.getInstance().register(
                31,eventListener
        );
        EventBus.getInstance().register(
                32,eventListener
        );
    }

    // Called from onDestroy; mirrors registerEvents code by code.
    private void unregisterEvents() {
        EventBus.getInstance().unregister(
                31,eventListener
        );
        EventBus.getInstance().unregister(
                32,eventListener
        );
    }

    // Used by the reload button to undo showNoData before reloading.
    protected void showWebView() {
        this.noDataLayout.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
    }

    // Used by onReceivedError to replace the failed page with the reload layout.
    protected void showNoData() {
        this.webView.setVisibility(View.GONE);
        this.noDataLayout.setVisibility(View.VISIBLE);
    }


    // Wires the toolbar, refresh layout, handler, no-data view, JS bridge, web settings, chrome
    // client and web view client, then starts loading url and sets up the manual address bar.
    public void init() {
        /**
         * SwipeRefreshLayout - toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.discover_page_title));
        setSupportActionBar(toolbar);
        // The up arrow this enables is routed by onOptionsItemSelected to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        // All four spinner colours are the same accent colour.
        this.refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorAccent));

        mainHandler = new Handler();

        noDataLayout = (RelativeLayout) this.findViewById(R.id.rl_nodata_discover);
        Button btn_reload_material_list = (Button) this.findViewById(R.id.btn_reload_material_list);
        // The visibility is restored first so the reloaded page is not hidden behind the no-data
        // layout.
        btn_reload_material_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView();
                webView.reload();
            }
        });

        this.webView = (VsCommunityWebView) this.findViewById(R.id.webview_discover);
        WebSettings webSetting = this.webView.getSettings();

        // Local class exposed to page scripts as "mobClickEventAction"; each call posts its
        // logging to mainHandler.
        class JsEventBridge {
            @JavascriptInterface
            public void mobClickEvent(final String eventName) {
                // Five known names match case-insensitively and are logged in their uppercase
                // spelling, so "discover_click_video" logs "DISCOVER_CLICK_VIDEO"; any other name
                // is logged exactly as the page sent it.
                if ("DISCOVER_CLICK_VIDEO_LIST".equalsIgnoreCase(eventName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_VIDEO_LIST");
                        }
                    });
                } else if ("DISCOVER_CLICK_CONTENT_LIST".equalsIgnoreCase(eventName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_CONTENT_LIST");
                        }
                    });
                } else if ("DISCOVER_CLICK_VIDEO".equalsIgnoreCase(eventName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_VIDEO");
                        }
                    });
                } else if ("DISCOVER_CLICK_CONTENT".equalsIgnoreCase(eventName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_CONTENT");
                        }
                    });
                } else if ("DISCOVER_CLICK_FACEBOOK".equalsIgnoreCase(eventName)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_FACEBOOK");
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WindowHelper.logEvent(activityContext, eventName);
                        }
                    });
                }
            }
        }
        // Registered, and JavaScript enabled just below, before the first load at the end of init,
        // so the page's scripts can reach the bridge.
        webView.addJavascriptInterface(new JsEventBridge(), "mobClickEventAction");

        webSetting.setJavaScriptEnabled(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        // A cached copy is used whenever one exists, even a stale one; the network is used only
        // when nothing is cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setSupportZoom(false);
        webSetting.setLoadWithOverviewMode(true);
        // This setting needs API 17; turning it off lets the autoplay script in onPageFinished
        // start video without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollBarEnabled(false);

        // The chrome client switches between the normal page layout and this container for
        // fullscreen video, showing the inflated loading view while video buffers.
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // Progress updates are ignored here; the web view client drives the refresh spinner
        // instead.
        videoChromeClient = new VsCommunityVideoWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };

        // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON with |=, dims the
        // system bars and forces landscape; leaving clears both flags with &= ~, restores the bars
        // and forces portrait, and orientation is requested only when it differs.
        videoChromeClient.setOnToggledFullscreen(new VsCommunityVideoWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    //进入全屏时,强制横屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    //退出全屏时,强制竖屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
        webView.setWebChromeClient(videoChromeClient);

        webView.setWebViewClient(new DiscoverWebViewClient());

        // First load of the start address, with the spinner on.
        loadWebUrl(webView,url);

        final AppCompatEditText etUrl = (AppCompatEditText) findViewById(R.id.et_web);
        // Puts the cursor after any prefilled text.
        etUrl.setSelection(etUrl.getText().length());
        Button btn_web_ok = (Button) findViewById(R.id.btn_web_ok);
        btn_web_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the url field, so a manual load does not change the home
                // address used by onBackPressed.
                String url = etUrl.getText().toString();
                // Empty input shows a toast and loads nothing.
                if(TextUtils.isEmpty(url)){
                    ToastUtil.showText("请输入网址");
                }else{
                    webView.loadUrl(url);
                }
            }
        });
        Button btn_web_clear = (Button) findViewById(R.id.btn_web_clear);
        btn_web_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etUrl.setText("");
            }
        });
    }

    // Turns the spinner on for link navigation, updates the title, menu and spinner when a page
    // finishes, and shows the no-data layout on error.
    private class DiscoverWebViewClient extends UmWebviewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // The spinner starts, but whether to override the navigation is left to the parent
            // class.
            refreshLayout.setRefreshing(true);
            return super.shouldOverrideUrlLoading(webView, s);
        }
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView,url);

            // Zone pages hide the back-to-main item; the toolbar title is mapped only for the
            // three known page titles, and any other title leaves the toolbar unchanged.
            if(url.contains(vsZoneUrl)){
                backMenuVisible = false;
                invalidateOptionsMenu();
                if(toolbar!=null) {
                    String title = webView.getTitle();
                    if(title!=null){
                        if("All Videos".equalsIgnoreCase(title)){
                            toolbar.setTitle(R.string.discover_all_videos);
                        }else if("All Contents".equalsIgnoreCase(title)){
                            toolbar.setTitle(R.string.discover_all_contents);
                        }else if("Discovery".equalsIgnoreCase(title)) {
                            // The first "Discovery" page is the initial landing and is not logged;
                            // every later return to it is.
                            if(!isFirstLoad){
                                WindowHelper.logEvent(activityContext, "DISCOVER_CLICK_HOMEPAGE");
                            }
                            isFirstLoad = false;
                            toolbar.setTitle(R.string.discover_page_title);
                        }
                    }

                }
            }else{
                // Outside the zone, the back-to-main item shows and the generic title is used.
                backMenuVisible = true;
                invalidateOptionsMenu();
                if(toolbar!=null) {
                    toolbar.setTitle(R.string.discover_page_title);
                }
            }

            //实现网页也能播放视频时页面自动播放
            webView.loadUrl("javascript:(function(){var videos = document.getElementsByTagName('video');videos[0].play();})()");

            // Runs after every finished page, including error pages, so the spinner set by
            // loadWebUrl, onRefresh or shouldOverrideUrlLoading stops here.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFormResubmission(WebView webView, Message message, Message message1) {
            // Sends the resend message, so form data is posted again without asking the user.
            message1.sendToTarget();
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            // The page stays hidden behind the no-data layout until the reload button is pressed.
            super.onReceivedError(webView, i, s, s1);
            showNoData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discover, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow behaves exactly like the back key.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        if (id == R.id.action_back_discover) {
            backToMainActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu call, so the item follows the latest value set by
        // onPageFinished.
        MenuItem item = menu.findItem(R.id.action_back_discover);
        item.setVisible(backMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // Reloads the current page rather than the start address.
        this.refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        webView.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Swipe-to-refresh is enabled only while the WebView is scrolled to the top, so pulling
        // down inside a scrolled page scrolls it instead of refreshing.
        this.refreshLayout.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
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

    @Override
    protected void onResume() {
        // The WebView is resumed and paused along with the activity, so the page's media and
        // processing pause while the activity is not in front.
        webView.onResume();
        super.onResume();
        WindowHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
        WindowHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from calling this activity after it is destroyed; loading is
        // stopped before the WebView is destroyed.
        super.onDestroy();
        unregisterEvents();
        if(webView!=null){
            webView.stopLoading();
            webView.destroy();
        }
    }

    // Looks up the app bar on each event; codes other than 31 and 32 are ignored.
    private class DiscoverEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage message) {
            switch (message.getCode()){
                case 31:
                    findViewById(R.id.appbar_layout).setVisibility(View.GONE);
                    break;
                case 32:
                    findViewById(R.id.appbar_layout).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

}
