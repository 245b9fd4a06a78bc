package billingmodel;

/**
 * A product whose purchase history is asked for: its id and type ("subs" / "inapp").
 */
public class SkuItem {
    private final String sku;
    private final String skuType;

    public SkuItem(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }
}
