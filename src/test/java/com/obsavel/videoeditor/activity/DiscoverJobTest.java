/*
 * Tests the discover and campaign screens against the server started by BackendRule. discoverHome
 * starts the splash with push extras whose mainType is "discover" and opens the home it leads to.
 * The first test checks the web page requested there and that a link is handed on to the discover
 * screen. The campaign tests open OperationManagerActivity for operation 1, either from the home's
 * offer dialog or directly, then poll the screen's text until the materials named in the backend's
 * reply appear.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.editor.AppStart;
import com.dravelor.recorder.editor.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendRule;

/** The discover web page and the server's campaign page, reached from the legacy home. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {
    /**
     * As a class rule, one backend serves every test here.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** A discover push opens the home on the backend's discover page; a link on it opens in the discover screen. */
    @Test
    public void discoverPushShowsThePageAndItsLinks() throws Exception {
        Activity home = discoverHome();
        WebView page = home.findViewById(R.id.webview_discover);
        // Only the part up to langs= is fixed; the language list after it is left open.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(backend.url() + "/content/discover.html?v=2&langs="));

        String link = backend.url() + "/files/materials/101/icon.png";
        // Calling the client's shouldOverrideUrlLoading stands for a tap on a link; true means the
        // web view does not load it itself, and the home starts the discover screen instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), opened.getComponent().getClassName());
        Activity discover = LegacyHome.open(opened);
        // The discover screen loads exactly the tapped link, not the discover page.
        assertEquals(link, shadowOf((WebView) discover.findViewById(R.id.webview_discover)).getLastLoadedUrl());
    }

    /** The legacy home opened by a discover push. */
    static Activity discoverHome() throws Exception {
        LegacyHome.granted();
        // The sent-time extra together with mainType "discover" makes the splash treat this start
        // as a discover push and route to the home on that page.
        return LegacyHome.open(LegacyHome.splash(new Intent(LegacyHome.app(), SplashActivity.class)
                .putExtra("google.sent_time", 1L).putExtra("mainType", "discover")));
    }

    /** The home offers the server's campaign; taking it opens the campaign page with the campaign's materials. */
    @Test
    public void homeCampaignOpensItsPage() throws Exception {
        Activity home = LegacyHome.home();
        // The offer dialog appears only after the campaign reply arrives, so the test polls
        // instead of reading at once.
        LegacyHome.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(offer.getWindow().getDecorView()).contains("Starter pack"));
        LegacyHome.withText(offer.getWindow().getDecorView(), home.getString(R.string.ok)).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OperationManagerActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a 1 shows the extra was set to the campaign's id.
        assertEquals(1, opened.getIntExtra("operation_id", 0));
        Activity campaign = LegacyHome.open(opened);
        // All three material names must be present; a single read could run before the reply has
        // been shown.
        LegacyHome.await(() -> AppStart.texts(campaign.getWindow().getDecorView()).containsAll(List.of("Sunrise", "Sparkle", "Pop Title")));
        assertTrue(AppStart.texts(campaign.getWindow().getDecorView()).contains("Starter pack"));
    }

    /** Opened a second time, the campaign page shows its materials from the reply it stored the first time. */
    @Test
    public void campaignOpenedAgainShowsItsStoredMaterials() throws Exception {
        LegacyHome.granted();
        Intent campaign = new Intent(LegacyHome.app(), OperationManagerActivity.class).putExtra("operation_id", 1);
        Activity first = LegacyHome.open(campaign);
        LegacyHome.await(() -> AppStart.texts(first.getWindow().getDecorView()).containsAll(List.of("Sunrise", "Sparkle", "Pop Title")));
        // Finishing the first page makes the second open a new instance that has to fill itself
        // again.
        first.finish();
        Activity again = LegacyHome.open(campaign);
        LegacyHome.await(() -> AppStart.texts(again.getWindow().getDecorView()).containsAll(List.of("Sunrise", "Sparkle", "Pop Title")));
    }

    /** Tapping the campaign's track opens its preview. */
    @Test
    public void campaignTrackTapOpensItsPreview() throws Exception {
        LegacyHome.granted();
        Activity campaign = LegacyHome.open(new Intent(LegacyHome.app(), OperationManagerActivity.class).putExtra("operation_id", 1));
        ListView tracks = campaign.findViewById(R.id.lv_music_list_material);
        // Header rows come first, so a track has loaded only once the count passes the header
        // count.
        LegacyHome.await(() -> tracks.getCount() > tracks.getHeaderViewsCount());
        // The first track sits just after the headers: with one header it is at position 1.
        int row = tracks.getHeaderViewsCount();
        // getChildAt counts visible children; it matches the position here because the freshly
        // opened list has not been scrolled.
        tracks.performItemClick(tracks.getChildAt(row), row, tracks.getItemIdAtPosition(row));
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview's title is the tapped track's name from the backend's reply.
        assertEquals("Morning Walk", ((TextView) preview.findViewById(R.id.tv_music_title)).getText().toString());
    }
}
