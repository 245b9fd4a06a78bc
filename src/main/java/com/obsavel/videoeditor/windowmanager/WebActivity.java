/*
 * Started through open, which puts a title and url into the intent under the keys "title" and
 * "url"; onCreate reads the same keys back, sets the title, attaches the page and progress
 * callbacks and loads the url. onBackPressed and onDestroy then work on the same WebView field, so
 * both keys and that field must stay in step across these methods.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.BaseActivity;

/**
 * Shows one web page (terms of use, privacy policy) inside the app, with a progress bar while it
 * loads. Links inside the page open here too; back steps back through the page history first.
 */
public class WebActivity extends BaseActivity {
    WebView mWebView;
    ProgressBar mProgressBar;
    private Unbinder unbinder;

    public static void open(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        unbinder = ButterKnife.bind(this);
        String title = getIntent().getStringExtra("title");
        // A missing extra keeps the activity's default label instead of setting a null title.
        if (title != null) {
            setTitle(title);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient makes navigations load in this view instead of going out to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Progress runs from 0 to 100: at 40 the bar shows 40 percent, and at 100 it hides
                // until the next load reports less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // destroy frees the WebView's resources before the activity goes; the null checks cover a
        // view or unbinder that was never set.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
