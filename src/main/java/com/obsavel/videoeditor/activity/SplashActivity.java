/*
 * Serves as the launch screen: it checks the permissions listed by PermissionUtils, asks for them
 * if any are missing, and routes the user onward once they are held. Routing runs in a fixed
 * order. A pending editor intent comes first, and only after a runtime grant. A tapped push
 * notification is next, through handlePushIntent. Last comes either finishing (a repeat
 * ACTION_PICK launch) or a delayed launch of MainActivity. Denials show a dialog that either asks
 * again with request code 1 or opens the app's system settings page with request code 3, whose
 * return arrives in onActivityResult. The static flags pickRequested and firstLaunch are shared by
 * every instance for the life of the process.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dravelor.recorder.editor.R;
import com.xinmei365.fontsdk.FontCenter;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.DeviceUtil;
import app.util.PermissionUtils;

public class SplashActivity extends BaseActivity {
    private Context context;
    /**
     * Set in onCreate from the launching intent's action; being static and public, it keeps the
     * last launch's value for any later instance or caller.
     */
    public static boolean pickRequested = false;
    /**
     * Static, so it outlives this instance; the first time any path reaches the MainActivity
     * launch it is cleared, and from then on a pick launch just finishes instead of opening
     * MainActivity.
     */
    private static boolean firstLaunch = true;
    /**
     * True when onCreate got a saved state; onActivityResult consumes it once to skip the denial
     * dialog.
     */
    private boolean wasRestored;

    //处理推送消息
    private Boolean handlePushIntent() {
        if (getIntent().getExtras() != null) {
            Bundle bs = getIntent().getExtras();
            // This key marks a notification payload; ordinary launch extras without it are left to
            // the normal flow.
            if (!bs.containsKey("google.sent_time")) {
                return false;
            }
            WindowHelper.reportEventWithValue(context, "NEWPUSH_FCM_MSG_CLICK", "后台");
            // Default target; material types that don't replace it open this category screen at
            // the index chosen below.
            Intent intent = new Intent(context, MaterialCategoryActivity.class);
            Bundle bundle = new Bundle();
            try {
                if (bs.containsKey("customType")) {
                    if ("activity".equalsIgnoreCase(bs.getString("customType"))) {
                        String activityName = bs.getString("activity");
                        // A name starting with "com." is taken as fully qualified; any other name
                        // is resolved in this package, so "MyStudioActivity" becomes
                        // com.obsavel.videoeditor.activity.MyStudioActivity.
                        if (activityName.startsWith("com.")) {
                            intent = new Intent(context, Class.forName(activityName));
                        } else {
                            intent = new Intent(context, Class.forName(
                                    "com.obsavel.videoeditor.activity." + activityName));
                        }
                        intent.putExtra("uCustomType", 3);
                        intent.putExtra("pushType", "firebase");
                        // The link is picked by locale fallback: for locale tag T and language L
                        // it tries url_T, then url_L, then url_en, and keeps the plain url when
                        // none of them is present.
                        if (bs.get("url") != null) {
                            String langCountry = DeviceUtil.getDefaultLocaleTag();
                            String language = DeviceUtil.getLanguage();
                            String url = bs.getString("url");
                            if (bs.getString("url" + "_" + langCountry) != null) {
                                url = bs.getString("url" + "_" + langCountry);
                            } else if (bs.getString("url" + "_" + language) != null) {
                                url = bs.getString("url" + "_" + language);
                            } else if (bs.getString("url" + "_" + "en") != null) {
                                url = bs.getString("url" + "_" + "en");
                            }
                            intent.putExtra("url", url);
                        }
                        // The chooser screen needs these extras to open in mixed image and video
                        // mode.
                        if ("EditorChooseActivityTab".equals(activityName)) {
                            intent.putExtra("type", "input");
                            intent.putExtra("bottom_show", "true");
                            intent.putExtra("editortype", "editor_video");
                            intent.putExtra("load_type", "image/video");
                        }
                        // NEW_TASK lets the target start on its own, since this splash finishes
                        // right after.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if ("material".equalsIgnoreCase(bs.getString("customType"))
                            && bs.containsKey("materialType")) {
                        // materialType maps to a category index: theme 0, music 1, fx 2, text 3,
                        // gif 4, sticker 5 (also any unlisted type), audio or sound 6, font 7. The
                        // audioType, musicType and fxType variants instead open a dedicated list
                        // screen for the numeric typeId.
                        if ("theme".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 0);
                            bundle.putString("categoryTitle",
                                    getString(R.string.material_category_theme));
                        } else if ("audio".equalsIgnoreCase(bs.getString("materialType")) ||
                                "sound".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 6);
                            bundle.putString("categoryTitle",
                                    getString(R.string.material_category_audio));
                        } else if ("audioType".equalsIgnoreCase(bs.getString("materialType")) ||
                                "soundType".equalsIgnoreCase(bs.getString("materialType"))) {
                            // typeId must parse as an int; otherwise NumberFormatException reaches
                            // the outer catch, and false is returned without finishing.
                            intent = new Intent(context, MaterialSoundsActivity.class);
                            bundle.putBoolean("pushOpen", true);
                            bundle.putInt("category_type",
                                    Integer.parseInt(bs.getString("typeId")));
                            bundle.putString("categoryTitle", bs.getString("typeTitle"));
                        } else if ("font".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 7);
                            bundle.putString("categoryTitle",
                                    getString(R.string.material_category_font));
                        } else if ("textStyle".equalsIgnoreCase(bs.getString("materialType")) ||
                                "text".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 3);
                            bundle.putString("categoryTitle",
                                    getString(R.string.config_text_toolbox_effect));
                        } else if ("music".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 1);
                            bundle.putString("categoryTitle",
                                    getString(R.string.toolbox_music));
                        } else if ("musicType".equalsIgnoreCase(bs.getString("materialType"))) {
                            intent = new Intent(context, MaterialMusicActivity.class);
                            bundle.putBoolean("pushOpen", true);
                            bundle.putInt("category_type",
                                    Integer.parseInt(bs.getString("typeId")));
                            bundle.putString("categoryTitle", bs.getString("typeTitle"));
                        } else if ("fx".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 2);
                            bundle.putString("categoryTitle",
                                    getString(R.string.editor_fx));
                        } else if ("fxType".equalsIgnoreCase(bs.getString("materialType"))) {
                            intent = new Intent(context, MaterialFxActivity.class);
                            bundle.putBoolean("pushOpen", true);
                            bundle.putInt("category_type",
                                    Integer.parseInt(bs.getString("typeId")));
                            bundle.putString("categoryTitle", bs.getString("typeTitle"));
                        } else if ("gif".equalsIgnoreCase(bs.getString("materialType"))) {
                            bundle.putInt("categoryIndex", 4);
                            bundle.putString("categoryTitle",
                                    getString(R.string.config_text_toolbox_gip));
                        } else {
                            bundle.putInt("categoryIndex", 5);
                            bundle.putString("categoryTitle",
                                    getString(R.string.material_category_sticker));
                        }
                        // Material pushes tag uCustomType 1, activity pushes 3 and main-screen
                        // pushes 0.
                        intent.putExtras(bundle);
                        intent.putExtra("uCustomType", 1);
                        intent.putExtra("pushType", "firebase");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if ("myStudio".equalsIgnoreCase(bs.getString("customType"))) {
                        intent = new Intent(context, MyStudioActivity.class);
                        // myStudioType "MyShotsItemFragment" selects code 1; any other value,
                        // including a missing one, selects 0.
                        try {
                            if ("MyVideoItemFragment".equalsIgnoreCase(
                                    bs.getString("myStudioType"))) {
                                intent.putExtra("REQUEST_CODE", 0);
                            } else if ("MyShotsItemFragment".equalsIgnoreCase(
                                    bs.getString("myStudioType"))) {
                                intent.putExtra("REQUEST_CODE", 1);
                            } else {
                                intent.putExtra("REQUEST_CODE", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This branch passes the customType string itself as uCustomType, where
                        // the others pass an int.
                        intent.putExtra("uCustomType", bs.getString("customType"));
                        intent.putExtra("pushType", "firebase");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else if (bs.containsKey("url")) {
                    String url = bs.getString("url");
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(viewIntent);
                } else {
                    // Final fallback: MainActivity, with a tab code taken from mainType (discover
                    // 1, liteUpgrade 2, premium 3, other 0); with no mainType, no REQUEST_CODE
                    // extra is added.
                    intent = new Intent(context, MainActivity.class);
                    if (bs.containsKey("mainType")) {
                        if (bs.getString("mainType") != null) {
                            try {
                                if ("discover".equalsIgnoreCase(bs.getString("mainType"))) {
                                    intent.putExtra("REQUEST_CODE", 1);
                                } else if ("premium".equalsIgnoreCase(bs.getString("mainType"))) {
                                    intent.putExtra("REQUEST_CODE", 3);
                                } else if ("liteUpgrade".equalsIgnoreCase(bs.getString("mainType"))) {
                                    intent.putExtra("REQUEST_CODE", 2);
                                } else {
                                    intent.putExtra("REQUEST_CODE", 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    intent.putExtra("uCustomType", 0);
                    intent.putExtra("pushType", "firebase");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Also reached when customType matched none of the three branches; then nothing is
            // started, but the splash still finishes and reports true.
            finish();
            return true;
        }
        return false;
    }

    /**
     * 处理从权限设置界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the app-details settings page opened from the denial dialogs;
        // permissions are checked again because the user may have changed them there.
        super.onActivityResult(requestCode, resultCode, data);// 注意super不要屏蔽，
        // 以保证在fragment中的回调也可以接收到
        if (requestCode == 3) {
            PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
            String[] strings = permissionUtils.getPermissions().toArray(new String[0]);
            if (permissionUtils.hasPermissions(strings)) {
                //有权限
                //Push消息处理
                if (handlePushIntent()) {
                    return;
                }

                // A later pick launch finishes at once without setting a result; only the first
                // launch in the process goes on to MainActivity.
                if (pickRequested && !firstLaunch) {
                    finish();
                } else {
                    firstLaunch = false;
                    // 启动MainActivity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                            overridePendingTransition(R.anim.anim_alpha_in,
                                    R.anim.anim_alpha_out);
                            finish();
                        }
                    }, 100L);
                }
            } else {
                // After a system recreation, the first denied result here is swallowed once, so no
                // dialog appears and the activity stays open.
                if (wasRestored) {
                    wasRestored = false;
                    return;
                }
                WindowHelper.reportEvent(context, "AUTH_START_SHOW");
                // Allow reopens the settings page with code 3, so this method runs again on
                // return; Refuse finishes the splash.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.refuse_allow_storage_permission).replace("V Recorder", " Master Recorder"))
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_ALLOW");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, 3);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_REFUSE");
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Recreated by the system
            this.wasRestored = true;
        }
        context = this;
        setContentView(R.layout.activity_splash);
        // Local fonts load on a background thread with errors swallowed; routing below does not
        // wait for them.
        FontCenter.getInstance().onUse();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoEditorApplication.loadLocalFonts(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        // Must be set before the permission branches below, which read it.
        pickRequested = Intent.ACTION_PICK.equals(getIntent().getAction());

        /* 检查存储权限 */
        PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
        String[] strings = permissionUtils.getPermissions().toArray(new String[0]);
        if (permissionUtils.hasPermissions(strings)) {
            //有权限
            //Push消息处理
            if (handlePushIntent()) {
                return;
            }

            if (pickRequested && !firstLaunch) {
                finish();
            } else {
                firstLaunch = false;
                // 启动MainActivity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                        finish();
                    }
                }, 1500L);
            }
        } else {
            // Request code 1 ties this request to the handling in onRequestPermissionsResult.
            PermissionUtils.INSTANCE.requestPermissions(
                    this,
                    1,
                    PermissionUtils.INSTANCE.getPermissions(),
                    null, null
            );
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is judged only by grantResults[0], the first permission in the request; an
        // empty array, as from a cancelled request, falls into the denial branches.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //有权限
                // Intent jump to editor when not denied permission
                if (EditorActivity.pendingIntent != null) {
                    /** Intent flag to allow reading the Uri */
                    EditorActivity.pendingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    /** For API >= 16 clears ClipData. */
                    if (DeviceUtil.getSdkVersion() >= 16) {
                        EditorActivity.pendingIntent.setClipData(null);
                    }
                    startActivity(EditorActivity.pendingIntent);
                    EditorActivity.pendingIntent = null;
                    finish();
                    return;
                }

                //Push消息处理
                if (handlePushIntent()) {
                    return;
                }

                if (pickRequested && !firstLaunch) {
                    finish();
                } else {
                    firstLaunch = false;
                    // 启动MainActivity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.launch(SplashActivity.this, MainActivity.class);
                            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                            finish();
                        }
                    }, 100);
                }

            } else if (PermissionUtils.INSTANCE.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                WindowHelper.reportEvent(context, "AUTH_START_SHOW");
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.refuse_allow_storage_permission).replace("V Recorder", " Master Recorder"))
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_ALLOW");
                                dialog.dismiss();
                                PermissionUtils permissionUtils = PermissionUtils.INSTANCE;
                                permissionUtils.requestPermissions(SplashActivity.this, 1, permissionUtils.getPermissions(), null, null);
                            }
                        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_REFUSE");
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            } else {
                WindowHelper.reportEvent(context, "AUTH_START_SHOW");
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.refuse_allow_storage_permission).replace("V Recorder", " Master Recorder"))
                        .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_ALLOW");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(intent, 3);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WindowHelper.reportEvent(context, "AUTH_START_REFUSE");
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
