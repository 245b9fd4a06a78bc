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

    public static void showPurchase(Context context, String typeKey, int materialId) {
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

    public static void showPurchase(Context context, String typeKey) {
        showPurchase(context, typeKey, 0);
    }
}
