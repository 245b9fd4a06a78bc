// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.download;

public class DownloadInfo {
    private final int percent;

    public DownloadInfo(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
