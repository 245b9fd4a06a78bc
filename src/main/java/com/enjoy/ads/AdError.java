/*
 * Immutable pairs of a numeric code and a message, with shared constants for the ad server's known
 * failure cases; toString renders both as AdError[code message].
 */
package com.enjoy.ads;

/**
 * Why the self-serve ad server gave no ad: its failStatus codes (0 no offers, -1 a failed request).
 */
public class AdError {

    public static final AdError ERROR_NO_OFFERS = new AdError(0, "no offers");
    /**
     * The six-digit constants cover id errors and closed apps or placements. A new AdError with
     * the same code is a distinct object, since no equals is defined.
     */
    public static final AdError ERROR_APPID_ERROR = new AdError(101001, "app id error");
    public static final AdError ERROR_APP_CLOSE_ERROR = new AdError(102002, "app closed");
    public static final AdError ERROR_PLACEMENTID_ERROR = new AdError(101003, "placement id error");
    public static final AdError ERROR_PLACEMENTID_CLOSE_ERROR = new AdError(102004, "placement closed");
    public static final AdError ERROR_SERVER_ERROR = new AdError(-1, "server error");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError[" + code + " " + message + "]";
    }
}
