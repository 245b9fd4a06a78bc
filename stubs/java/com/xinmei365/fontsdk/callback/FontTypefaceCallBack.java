// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

public interface FontTypefaceCallBack {
    void onSuccess(String fontIdNo, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
