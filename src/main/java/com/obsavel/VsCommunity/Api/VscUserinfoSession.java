package com.obsavel.VsCommunity.Api;

import android.content.Context;

/**
 * The community login session: the application context it stores through, and the request id of
 * the current login (empty when logged out).
 */
public class VscUserinfoSession {

    private static final String KEY_LOGIN_REQUEST_ID = "xvideoshoweditor_loginrequestid";

    private static Context mApplicationContext;

    public static void setmApplicationContext(Context context) {
        mApplicationContext = context == null ? null : context.getApplicationContext();
    }

    /** Needs setmApplicationContext first; before it the id is not stored. */
    public static void setLoginRequestId(String requestId) {
        if (mApplicationContext != null) {
            VsCommunityKeySharedPreferences.put(mApplicationContext, KEY_LOGIN_REQUEST_ID, requestId);
        }
    }
}
