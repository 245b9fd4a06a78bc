package paymodel;

/**
 * Unit of a subscription or offer period, as in the store's ISO-8601 periods ("P1W", "P1M" ...).
 */
public enum PeriodUnit {
    DAY, WEEK, MONTH, YEAR;

    /** The unit of an ISO-8601 period such as "P3D" or "P1Y"; DAY when the text has no unit. */
    public static PeriodUnit fromIsoPeriod(String period) {
        if (period != null) {
            if (period.endsWith("Y")) {
                return YEAR;
            } else if (period.endsWith("M")) {
                return MONTH;
            } else if (period.endsWith("W")) {
                return WEEK;
            }
        }
        return DAY;
    }

    /** The count of an ISO-8601 period such as "P3D" (3); 1 when the text holds no number. */
    public static int countOfIsoPeriod(String period) {
        if (period == null) {
            return 1;
        }
        String digits = period.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 1;
        }
        return Integer.parseInt(digits);
    }
}
