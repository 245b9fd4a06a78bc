/*
 * Signs the user out locally by clearing the saved login request id, blanking the stored account
 * name and user id for the recorded login type, and resetting the stored login type to 0. Type 3
 * clears only the Google entries. Type 1 clears the Facebook entries and also logs out through the
 * Facebook SDK. Any other value clears both sets of entries.
 */
package app.util;

import com.facebook.login.LoginManager;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.VsCommunity.Api.VscUserinfoSession;
import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * 登录状态清除
 */
public class LoginStateCleaner {

    /**
     * 执行退出登录操作
     */
    public static void clearLoginState() {
        VscUserinfoSession.setLoginRequestId("");
        // The login type is read here, before the reset at the end. The reset must stay last; if
        // it ran first, every call would fall into the final branch and skip the Facebook logout.
        if (VsCommunityKeySharedPreferences.getInt(VideoEditorApplication.getInstance(), "xvideoshoweditor_logintype") == 3) {
            //Google账户
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_googleaccountname", "");
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_googleuserid", "");
        } else if (VsCommunityKeySharedPreferences.getInt(VideoEditorApplication.getInstance(), "xvideoshoweditor_logintype") == 1) {
            //facebook账户
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_facebookaccountname", "");
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_facebookuserid", "");
            //退出facebook账户登录
            LoginManager.getInstance().logOut();
        } else {
            //清除存储的昵称,用户id;
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_googleaccountname", "");
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_googleuserid", "");
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_facebookaccountname", "");
            VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_facebookuserid", "");
        }
        //清除存储的登录方式
        VsCommunityKeySharedPreferences.put(VideoEditorApplication.getInstance(), "xvideoshoweditor_logintype", getDefaultLoginType());
    }

    /**
     * This value is written as the stored login type after sign-out. It matches neither the 3 nor
     * the 1 branch, so a repeated call clears both account sets.
     */
    public static int getDefaultLoginType() {
        return 0;
    }
}
