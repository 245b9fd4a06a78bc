package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.activity.GoogleVipBuyActivity;

/**
 * Opens the VIP purchase screen for a paywall source. The source key ("home", "watermark",
 * "pro_materials", "float_ad" ...) goes to the screen as extra "type_key"; a pro material's id as
 * extra "material_id".
 */
public class ProMaterialStore {

    public static final String EXTRA_TYPE_KEY = "type_key";
    public static final String EXTRA_MATERIAL_ID = "material_id";

    public static void open(Context context, String typeKey, int materialId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GoogleVipBuyActivity.class);
        intent.putExtra(EXTRA_TYPE_KEY, typeKey);
        if (materialId != 0) {
            intent.putExtra(EXTRA_MATERIAL_ID, materialId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void show(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void launch(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void start(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void openStore(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void openPurchase(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void showUnlock(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void showProPrompt(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void openMaterialPage(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    /** An ad's "remove ads" cover leads to the purchase screen. */
    public static void trackEvent(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void trackFloatAd(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void showPurchase(Context context, String typeKey) {
        open(context, typeKey, 0);
    }

    public static void showPurchase(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void showPurchaseForMaterial(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void showProPurchase(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void showSubscribePage(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void launchPurchase(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void startPurchase(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void openProPage(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void openProPurchase(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void recordProClick(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }

    public static void requestProMaterial(Context context, String typeKey, int materialId) {
        open(context, typeKey, materialId);
    }
}
