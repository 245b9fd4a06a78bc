package sku;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsavel.videoeditor.VideoEditorApplication;

import paymodel.PeriodUnit;

/**
 * A store product (subscription or one-time purchase) as the billing API reports it: id, type
 * ("subs" / "inapp"), title, formatted price, price in micros and currency, the billing period and
 * an optional introductory or free-trial offer.
 */
public class Product {

    /** An introductory ("introductory") or free-trial ("freeTrial") offer of a subscription. */
    public static class Offer {
        private final String offerType;
        private final String price;
        private final PeriodUnit periodUnit;
        private final int periodCount;

        public Offer(String offerType, String price, PeriodUnit periodUnit, int periodCount) {
            this.offerType = offerType;
            this.price = price;
            this.periodUnit = periodUnit;
            this.periodCount = periodCount;
        }

        public String getOfferType() {
            return offerType;
        }

        public String getPrice() {
            return price;
        }

        public PeriodUnit getPeriodUnit() {
            return periodUnit;
        }

        public int getPeriodCount() {
            return periodCount;
        }
    }

    private static final String PREFS_NAME = "billing_products";

    private final String productId;
    private final String type;
    private final String title;
    private final String price;
    private final long priceMicros;
    private final String currencyCode;
    private final PeriodUnit periodUnit;
    private final int periodCount;
    private final String description;
    private final Offer offer;
    private long purchasedTime;

    public Product(String productId, String type, String title, String price, long priceMicros,
                   String currencyCode, PeriodUnit periodUnit, int periodCount, String description,
                   Offer offer) {
        this.productId = productId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
        this.periodUnit = periodUnit;
        this.periodCount = periodCount;
        this.description = description;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** The formatted price, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }

    public String price() {
        return price;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public PeriodUnit getPeriodUnit() {
        return periodUnit;
    }

    public int getPeriodCount() {
        return periodCount;
    }

    public String getDescription() {
        return description;
    }

    public Offer getOffer() {
        return offer;
    }

    /** Forgets a purchase time marked earlier. */
    public void clearState() {
        purchasedTime = 0;
    }

    /** Marks the product bought now (after the store reported the purchase). */
    public void markPurchased() {
        purchasedTime = System.currentTimeMillis();
    }

    /**
     * Records the marked purchase (time and price) under the product id; a product not marked
     * removes its record. It is a purchase history only: the VIP state comes from the store.
     */
    public void save() {
        Context context = VideoEditorApplication.getInstance();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (purchasedTime == 0) {
            editor.remove(productId);
        } else {
            editor.putString(productId, purchasedTime + "|" + price + "|" + currencyCode);
        }
        editor.apply();
    }
}
