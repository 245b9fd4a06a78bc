/*
 * Routes a link from the "OriginalUrl" extra to an app store. A store link is opened at once; any
 * other link is loaded in a hidden WebView so its redirect chain is followed. The WebViewClient
 * checks each page start for a store URL, hands it to openMarketUrl and finishes. A load error
 * instead hands the original link to any ACTION_VIEW handler. While loading, UrlRedirectingDialog
 * shows a pulsing icon, and dismissing it finishes the activity.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dravelor.recorder.editor.R;

import app.util.NetworkUtil;

public class MarketUrlRedirectActivity extends FragmentActivity {

    /**
     * Set in onCreate before the WebView starts loading, and read later by onReceivedError as the
     * fallback target.
     */
    private String originalUrl;
    private WebView webView;
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v("MarketUrlRedirect", "onPageStarted, url=" + url);
            if (!TextUtils.isEmpty(url)) {
                if (isMarketUrl(url)) {
                    openMarketUrl(url);
                    // Stops the hidden view from fetching the store page after it has been handed
                    // off; finish then leads to onDestroy, which destroys the WebView.
                    view.stopLoading();
                    MarketUrlRedirectActivity.this.finish();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("MarketUrlRedirect", "Error when load " + failingUrl + ", " + description + ", errorCode=" + errorCode);
            // Falls back to the link the caller passed in, not failingUrl, so the external viewer
            // restarts the whole redirect chain from the beginning.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                MarketUrlRedirectActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.v("MarketUrlRedirect", "Exception when open url", e);
            }

            view.stopLoading();
            MarketUrlRedirectActivity.this.finish();
        }

    };

    /**
     * Reports presence by whether PackageManager can return info for the package;
     * NameNotFoundException, thrown for a package that is not installed, maps to false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private boolean isMarketUrl(String url) {
        return url.startsWith("market://details")
                || url.startsWith("https://play.google.com")
                || url.startsWith("http://play.google.com");
    }

    /**
     * Makes at most two launch attempts. If com.android.vending is installed it first pins the
     * intent to that package, then retries without a package. Otherwise it makes one unpinned
     * attempt. Every ActivityNotFoundException is logged and swallowed, so callers finish whether
     * or not anything opened.
     */
    private void openMarketUrl(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(isPackageInstalled(this,"com.android.vending")){
            intent.setPackage("com.android.vending");
            //优先使用google play打开
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("MarketUrlRedirect", "Exception when open url with Global", e);
                //如果失败，使用其他方式打开
                intent.setPackage(null);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Log.e("MarketUrlRedirect", "Exception when open url", e1);
                }
            }
        }else{
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("MarketUrlRedirect", "Exception when open url", e);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no network the redirect chain cannot resolve, so the activity exits before the
        // extra is even read.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.network_connect_error), Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("OriginalUrl");
        // A null or empty extra ends the activity without opening anything.
        if (TextUtils.isEmpty(originalUrl)) {
            finish();
            return;
        }

        // A link that is already a store URL skips the WebView entirely.
        if (isMarketUrl(originalUrl)) {
            openMarketUrl(originalUrl);
            finish();
            return;
        }

        // The WebView is kept GONE and is used only to follow redirects; the dialog is what the
        // user sees.
        webView = new WebView(this);
        webView.setVisibility(View.GONE);
        setContentView(webView);
        // JavaScript is enabled so that script-driven redirects also run and reach onPageStarted.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(originalUrl);

        // When the user dismisses the dialog, its onDismiss finishes this activity, and onDestroy
        // then ends any redirect still loading.
        UrlRedirectingDialog
                .newInstance()
                .show(getSupportFragmentManager(), "UrlRedirectingDialogFragment");
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early returns in onCreate, which finish before any WebView is
        // created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Progress dialog whose lifetime is tied to the host: dismissing it finishes the activity.
     */
    public static class UrlRedirectingDialog extends DialogFragment {
        public static UrlRedirectingDialog newInstance() {
            UrlRedirectingDialog fragment = new UrlRedirectingDialog();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Assigned in onCreateDialog, which the DialogFragment lifecycle runs before onStart,
         * where the view is first animated.
         */
        private View iconView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_market_url_redirect, null);
            iconView = view.findViewById(R.id.iv_icon);

            return new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity returns null once the fragment is detached, and in that case there is
            // nothing to finish.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            // Plays the breath animation forward and back with no end until onStop clears it.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(animation);
        }

        @Override
        public void onStop() {
            iconView.clearAnimation();
            super.onStop();
        }
    }
}
