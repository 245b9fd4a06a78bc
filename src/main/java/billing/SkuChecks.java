/*
 * Classifies SKU ids by exact match against fixed monthly, weekly and yearly ids. Any unlisted id,
 * such as month4, returns false, and a null sku throws because equals is called on it.
 */
package billing;

public class SkuChecks {
    public static boolean isMonthlySku(String sku) {
        return sku.equals("masterrecorder.month1.3") || sku.equals("masterrecorder.month2.3") || sku.equals("masterrecorder.month3.3") || sku.equals("masterrecorder.month.3");
    }

    public static boolean isWeeklySku(String sku) {
        return sku.equals("masterrecorder.week1.3") || sku.equals("masterrecorder.week2.3") || sku.equals("masterrecorder.week3.3") || sku.equals("masterrecorder.week.3");
    }

    public static boolean isYearlySku(String sku) {
        return sku.equals("masterrecorder.year1.3") || sku.equals("masterrecorder.year2.3") || sku.equals("masterrecorder.year3.3") || sku.equals("masterrecorder.year.3");
    }
}
