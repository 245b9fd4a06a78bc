/*
 * Drives the discover web view's client by hand on the home from DiscoverJobTest.discoverHome. A
 * finished page hides the loading wheel, and a host-lookup error swaps the page for the retry
 * view. Tapping retry requests the same URL, shows the wheel again and hides the retry view.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravelor.recorder.editor.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendRule;

/** The discover page's error path. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRulesTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** A page that fails shows the retry view instead; tapping it asks for the discover page again. */
    @Test
    public void failedPageOffersARetryThatLoadsItAgain() throws Exception {
        Activity home = DiscoverJobTest.discoverHome();
        WebView page = home.findViewById(R.id.webview_discover);
        // The first URL is kept so the retry's request can be compared with it.
        String discover = shadowOf(page).getLastLoadedUrl();
        View loading = home.findViewById(R.id.progress_wheel);
        shadowOf(page).getWebViewClient().onPageFinished(page, discover); // the page shows
        assertEquals(View.GONE, loading.getVisibility());

        // Reported for the page's own URL, the error counts as a failure of the discover page
        // itself.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", discover);
        View retry = home.findViewById(R.id.rl_nodata_discover);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        retry.performClick();
        assertEquals(discover, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
