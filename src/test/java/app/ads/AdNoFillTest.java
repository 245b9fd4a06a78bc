package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.enjoy.ads.AdError;
import com.google.gson.Gson;
import com.obsavel.videoeditor.gsonentity.HomePosterAndMaterial;
import com.obsavel.videoeditor.receiver.EnjoyAdReceiver;
import com.obsavel.videoeditor.tool.AdvertDialog;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.Home;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ads.banner.AdViewLoader;
import ads.channel.InterstitialAdChannel;
import ads3.AdEventAdapter;
import adsdk.AdItem;
import adsdk.AdListener;
import adsdk.AdLoader;
import adsdk.AdRequest;
import backend.BackendRule;

/** Every ad load ends in no fill, the screens carry on, and no rewarded unlock comes without a reward. */
@RunWith(RobolectricTestRunner.class)
public class AdNoFillTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The home's tools tab asks for its banner and in-house tool ad; both answer no fill and the tools stay usable. */
    @Test
    public void toolsTabCarriesOnWithoutAds() throws Exception {
        Activity home = Home.open();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        Home.settle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.toolAdItem).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_tool_compress).getVisibility());
    }

    /** No offers from the in-house server, no rewarded ad to show, and an app install afterwards unlocks nothing. */
    @Test
    public void noRewardWithoutAnAd() throws Exception {
        assertEquals(AdError.ERROR_NO_OFFERS, loadAnswer());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdChannel rewarded = InterstitialAdChannel.Companion.getInstance();
        rewarded.loadNext(app);
        Home.settle();
        assertFalse(rewarded.isReady());
        AtomicReference<String> heard = new AtomicReference<>();
        rewarded.showInterstitial(activity, new AdEventAdapter() {
            @Override
            public void onAdClosed(Context context, String channelTAG) {
                heard.set("closed");
            }
        });
        Home.settle();
        assertNull(heard.get());

        AdManager.lastClickedAdId = "com.example.game"; // the 1080p slot's ad was tapped, as if one had shown
        AdManager.clickMap.put(AdManager.adId1080p, true);
        new EnjoyAdReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        for (String feature : new String[]{"record_1080p_float", "material_id", "watermark", "compress"}) {
            assertEquals(feature, 0, AppPrefs.getPreferenceIntOrDefault(app, feature, 0));
        }
    }

    /** With the ad server out of reach the in-house load still answers, with a server error. */
    @Test
    public void unreachableServerStillAnswers() throws Exception {
        String url = System.getProperty(ConfigServer.SERVER_URL_PROPERTY);
        System.setProperty(ConfigServer.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            assertEquals(AdError.ERROR_SERVER_ERROR, loadAnswer());
        } finally {
            System.setProperty(ConfigServer.SERVER_URL_PROPERTY, url);
        }
    }

    /** A link tapped in the advert dialog's page opens that link, not the advert page again. */
    @Test
    public void advertDialogFollowsLinks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String page = BACKEND.url() + "/files/advert.html", link = BACKEND.url() + "/files/offer.html";
        AdvertDialog dialog = new AdvertDialog(activity, new Gson().fromJson("{\"advert_url\":\"" + page + "\"}", HomePosterAndMaterial.class));
        WebView web = dialog.findViewById(R.id.dialog_webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }

    /** Asks the in-house loader for the 1080p slot's ad and waits for its answer. */
    private Object loadAnswer() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        AdLoader.load(new AdRequest(app, AdManager.adId1080p, 1, 1, new AdListener() {
            public void onAdLoadFailed(AdError error) {
                answer.set(error);
            }

            public void onAdLoadSuccess(List<AdItem> list) {
                answer.set(list);
            }

            public void onAdShow() {
            }

            public void onAdClicked() {
            }
        }));
        for (int i = 0; i < 100 && answer.get() == null; i++) Home.settle();
        return answer.get();
    }
}
