package billing;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKU ids configured by the backend's subscribe country config (stored by
 * SubscribeConfigControl): the fallback product list when Remote Config names none.
 */
public class CloudParamsConfiguredUtil {

    private static CloudParamsConfiguredUtil instance;

    public static synchronized CloudParamsConfiguredUtil getInstance() {
        if (instance == null) {
            instance = new CloudParamsConfiguredUtil();
        }
        return instance;
    }

    public List<String> getSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>();
        PurchaseManager.addConfigSkus(VideoEditorApplication.getInstance(), skuIds);
        return skuIds;
    }
}
