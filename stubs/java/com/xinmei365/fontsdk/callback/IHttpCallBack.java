// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk.callback;

public interface IHttpCallBack<T> {
    void onSuccess(T result);

    void onErr(int errorCode, String errorMsg);
}
