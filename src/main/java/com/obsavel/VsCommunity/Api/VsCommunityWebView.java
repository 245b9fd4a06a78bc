package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the discover, FAQ and like-us pages (declared in their layouts); the screens
 * configure its settings, clients and URL themselves.
 */
public class VsCommunityWebView extends WebView {

    public VsCommunityWebView(Context context) {
        super(context);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VsCommunityWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
