package billingmodel;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * The purchase history the store returned for one product type, with the products it was asked
 * about.
 */
public class PurchaseHistoryResult {
    private final String skuType;
    private final List<PurchaseHistoryRecord> records;
    private final List<SkuItem> skuItems;

    public PurchaseHistoryResult(String skuType, List<PurchaseHistoryRecord> records, List<SkuItem> skuItems) {
        this.skuType = skuType;
        this.records = records;
        this.skuItems = skuItems;
    }

    public String getSkuType() {
        return skuType;
    }

    public List<PurchaseHistoryRecord> getRecords() {
        return records;
    }

    public List<SkuItem> getSkuItems() {
        return skuItems;
    }
}
