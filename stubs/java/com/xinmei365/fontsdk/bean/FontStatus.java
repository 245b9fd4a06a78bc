// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.bean;

public enum FontStatus {
    /** In the catalogue, not downloaded. */
    ONLINE,
    /** Download queued or starting. */
    PREPARE,
    /** Downloading. */
    PROCESS,
    /** Download paused. */
    PAUSE,
    /** Downloaded into the font folder. */
    LOCAL
}
