/*
 * onShowCustomView and onHideCustomView form a pair that moves the page's full-screen video
 * container into and out of the screen's video layout. isVideoFullscreen, the container and the
 * platform's callback are the state shared between the two calls. onBackPressed lets the screen
 * route the back key to onHideCustomView. getVideoLoadingProgressView offers the screen's own
 * loading view for the platform to show while the video loads.
 */
package com.obsavel.VsCommunity.Api;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client that plays a page's video full screen: the video view the page hands over is put
 * into the screen's video layout while the normal layout is hidden, and the screen is told through
 * ToggledFullscreenCallback so that it can change orientation and window flags.
 */
public class VsCommunityVideoWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    /** The page's web view, whose video goes full screen. */
    private final WebView webView;

    private boolean isVideoFullscreen;
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VsCommunityVideoWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
                                           View loadingView, WebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
        this.isVideoFullscreen = false;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A view that is not a FrameLayout, or a screen with no video layout to host it, is
        // refused by reporting it hidden right away. The normal layout and the fullscreen state
        // stay untouched.
        if (!(view instanceof FrameLayout) || activityVideoView == null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout frameLayout = (FrameLayout) view;
        isVideoFullscreen = true;
        videoViewContainer = frameLayout;
        videoViewCallback = callback;
        if (activityNonVideoView != null) {
            // INVISIBLE keeps the normal layout in place, still taking up its space, while the
            // video layout covers the screen.
            activityNonVideoView.setVisibility(View.INVISIBLE);
        }
        activityVideoView.addView(videoViewContainer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The orientation the page requests is dropped, so both overloads take the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no video in full screen returns early, so the screen is not told of a change
        // that did not happen.
        if (!isVideoFullscreen) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoViewContainer);
        if (activityNonVideoView != null) {
            activityNonVideoView.setVisibility(View.VISIBLE);
        }
        if (videoViewCallback != null) {
            // Telling the platform the custom view is gone lets the page leave its full-screen
            // state. The fields are reset next so that a later show starts fresh.
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        videoViewContainer = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        // Without a loading view of its own, the screen falls back to the platform default.
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full screen when a video plays there; returns whether the back press was used so.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
