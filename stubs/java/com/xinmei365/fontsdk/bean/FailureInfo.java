// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.bean;

public class FailureInfo {
    private final String message;

    public FailureInfo(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
