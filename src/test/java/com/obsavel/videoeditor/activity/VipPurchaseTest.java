package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.Home;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendRule;
import counter.VipBuySuccessEvent;
import vip.ActivityUtils;

/** The VIP offer, a purchase and a restore, with no store to buy from: VIP stays off. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Home's VIP icon opens the offer for "home"; without a store app, continuing reports that and buys nothing. */
    @Test
    public void vipIconOpensOfferThatCannotBuyWithoutStore() throws Exception {
        Activity home = Home.open();
        Home.forgetStarted(home);
        home.findViewById(R.id.vipIconIv).performClick();
        Intent offer = Home.next(home);
        assertEquals(GoogleVipBuyActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("home", offer.getStringExtra("type_key"));

        Activity vip = Robolectric.buildActivity(GoogleVipBuyActivity.class, offer).setup().get();
        vip.findViewById(R.id.rlVipBuyContinue).performClick();
        Home.settle();
        assertEquals(app.getString(R.string.network_bad), ShadowToast.getTextOfLatestToast());
        assertFalse(ActivityUtils.isVip(app));
    }

    /** With a store app whose billing can't be reached, a purchase ends as failed (the wait dialog closes) and VIP stays off. */
    @Test
    public void purchaseThatBillingCannotMakeFails() throws Exception {
        installStoreApp();
        Activity vip = Robolectric.buildActivity(GoogleVipBuyActivity.class,
                new Intent(app, GoogleVipBuyActivity.class).putExtra("type_key", "watermark")).setup().get();
        vip.findViewById(R.id.rlVipBuyContinue).performClick();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && waiting.isShowing(); i++) Home.settle();
        assertFalse(waiting.isShowing());
        assertFalse(ActivityUtils.isVip(app));
    }

    /** A restore that finds no owned purchase says so and clears a paid state left from before. */
    @Test
    public void restoreFindingNothingClearsPaidState() throws Exception {
        installStoreApp();
        ActivityUtils.setVip(app, true); // the test's own paid state
        Activity home = Home.open();
        home.findViewById(R.id.ll_video_terms_restore).performClick();
        Home.settle();
        assertEquals(app.getString(R.string.remove_ads_checking_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ActivityUtils.isVip(app));
    }

    /** Once paid (set by the test), the offer shows the member state and closes without a retention dialog; home hides the icon. */
    @Test
    public void paidStateShowsMemberAndHidesVipIcon() throws Exception {
        Activity home = Home.open();
        Activity vip = Robolectric.buildActivity(GoogleVipBuyActivity.class,
                new Intent(app, GoogleVipBuyActivity.class).putExtra("type_key", "first_in")).setup().get();
        ActivityUtils.setVip(app, true); // the test's own paid state
        EventBus.getDefault().post(new VipBuySuccessEvent());
        Home.settle();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_vip_buy_success).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.rl_vip_bottom).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.vipIconIv).getVisibility());
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
    }

    /** The store app is there (only as a package: it offers no billing service). */
    private void installStoreApp() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }
}
