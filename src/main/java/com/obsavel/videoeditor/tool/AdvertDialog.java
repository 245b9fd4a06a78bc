/*
 * Shows an advert's web page inside a dialog. The constructor inflates the layout, loads the
 * advert URL, keeps every followed link inside the same WebView, and sets the content view.
 * onKeyDown then uses the WebView's history, so Back steps through pages before it closes the
 * dialog.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;

public class AdvertDialog extends Dialog {

    private HomePosterAndMaterial advert;//广告具体数据

    private WebView webView;

    public AdvertDialog(Context context, HomePosterAndMaterial advert) {
        super(context, R.style.Transparent);
        this.advert = advert;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_home_adv_dialog, null);
        webView = (WebView) view.findViewById(R.id.dialog_webview);

        //加载网页
        webView.loadUrl(this.advert.getAdvert_url());

        webView.setWebChromeClient(new WebChromeClient() {
        });
        // Returning true after loading the URL keeps each link inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        setContentView(view);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes the dialog once the WebView has no earlier page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
