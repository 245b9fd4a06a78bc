package com.obsavel.videoeditor.activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppSettings;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ShareChooserCallback;
import com.obsavel.videoeditor.tool.ShareChooserDialog;
import com.obsavel.videoeditor.tool.ShareTargetItem;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.EventTracker;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {

    /**
     * These are static, so their values carry over between instances. hasMusic is read when the
     * Facebook button is clicked.
     */
    public static boolean enableAds;

    public static boolean hasMusic;

    private Context context;

    private FrameLayout mInstagramButton; //instagram按钮

    private FrameLayout mYoutubeButton;  //youtube按钮

    private FrameLayout mFacebookButton; //facebook按钮

    private FrameLayout mMessengerButton; //messenger按钮

    private FrameLayout mMoreButton;    //更多

    private FrameLayout mWeiboButton;   //微博

    private FrameLayout mWhatsappButton; //WhatsApp

    private FrameLayout mLineButton;    //line

    private FrameLayout mSmsButton;     //短信按钮

    private FrameLayout mEmailButton;   //email

    private ImageView mSharePreView;  //分享预览

    private RelativeLayout mVideoPlayContainer;   //videoplay

    private ImageView audioIcon; // 音频图标

    private ImageView thumbnailView;

    private RelativeLayout mYoutubeUploadLayout; //youtube上传

    private Toolbar toolbar;

    private ScrollView mVideoPathScroll;

    private ScrollView mMainScroll;

    private LinearLayout mShareExLayout;

    private LinearLayout bottomLayout;

    private PackageManager packageManager;

    private LayoutInflater layoutInflater;

    private View mRootView;

    /**
     * 分享视频信息
     */
    private TextView infoText;

    private RelativeLayout headerLayout;

    private RelativeLayout footerLayout;

    private LinearLayout adLinearLayout;

    private LinearLayout mShareGridBottom;

    String exportPath;

    /**
     * The default 0 is not 1 or 4, so unless this is changed every button first goes through
     * shareWithQuality.
     */
    int exportState = 0;

    /**
     * The store URLs are the fallback targets opened by openUrlDialog when the matching app's
     * share activity is not found. Each one is storeUrlPrefix plus "apps/details?id=" and the
     * package name.
     */
    String instagramUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.instagram.android";

    String mYoutubeUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.google.android.youtube";

    String facebookUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.facebook.katana";

    String whatsappUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=com.whatsapp";

    String lineUrl = VideoEditorApplication.storeUrlPrefix
            + "apps/details?id=jp.naver.line.android";

    String weixinUrl = "http://weixin.qq.com/";

    String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";

    private String editorType = ""; // mp3 or video

    /**
     * 保存分享是否开始
     */
    private boolean exportStarted = false;


    /**
     * Binds the share page views and wires every share button. context, mRootView, exportPath,
     * exportState and editorType should be set before this runs. exportState is read here once to
     * choose the layout, and again on every click to choose the path.
     */
    public void initView() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(com.dravelor.recorder.editor.R.string.share));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mMainScroll = (ScrollView) findViewById(com.dravelor.recorder.editor.R.id.scrollView1);
        bottomLayout = (LinearLayout) findViewById(com.dravelor.recorder.editor.R.id.ll_share_all_list);
        setupExportModes();
        toolbar.setNavigationIcon(com.dravelor.recorder.editor.R.drawable.ic_back_white); // 动态加载返回icon
        infoText = (TextView) findViewById(com.dravelor.recorder.editor.R.id.tv_video_time_size);
        this.headerLayout = (RelativeLayout) findViewById(com.dravelor.recorder.editor.R.id.btn_save_to_my_studio);
        this.footerLayout = (RelativeLayout) findViewById(com.dravelor.recorder.editor.R.id.ll_btn_save_to_my_studio);
        this.mShareExLayout = (LinearLayout) findViewById(com.dravelor.recorder.editor.R.id.ln_share_ex);
        headerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The save is skipped whenever isRepeatClick reports true, so the event is logged
                // only for a save that goes ahead.
                if (!VideoEditorApplication.getInstance().isRepeatClick()) {
                    AnalyticsHelper.logEvent(ShareActivity.this,
                            "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");
                    shareWithQuality(1, null);
                }
            }
        });
        mYoutubeUploadLayout = (RelativeLayout) findViewById(com.dravelor.recorder.editor.R.id.rl_upload_youtube);
        mVideoPathScroll = (ScrollView) findViewById(com.dravelor.recorder.editor.R.id.scroll_view_video_path);
        mSharePreView = (ImageView) findViewById(com.dravelor.recorder.editor.R.id.bt_share_pre);

        // audioIcon and mVideoPlayContainer are looked up on mRootView, not the activity window.
        // mRootView must already be assigned when initView runs, or these lines throw a
        // NullPointerException.
        audioIcon = (ImageView) mRootView.findViewById(com.dravelor.recorder.editor.R.id.bt_share_music_play);

        mVideoPlayContainer = (RelativeLayout) mRootView.findViewById(com.dravelor.recorder.editor.R.id.share_video_play_img);
        mVideoPlayContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception here is printed and swallowed, so the page stays open. That
                // includes no app handling the intent, a null exportPath reaching new File, or
                // FileProvider refusing a path outside its configured roots.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "video/*";
                    if (Tools.getFileType(exportPath) == 0) {
                        type = "video/*";
                    } else if (Tools.getFileType(exportPath) == 1) {
                        type = "audio/*";
                    } else {
                        type = "image/*";
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        intent.setDataAndType(contentUri, type);
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(exportPath)), type);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // States 1 and 4 mean the file at exportPath is shared as it is: the save-to-studio footer
        // is hidden and the extra share layout shown. Every button below uses the same 1-or-4
        // test, and any other state routes through shareWithQuality with a per-button code.
        if (1 == exportState || 4 == exportState) {
            footerLayout.setVisibility(View.GONE);
            mShareExLayout.setVisibility(View.VISIBLE);
        } else {
            mShareExLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
        }
        adLinearLayout = (LinearLayout) this.findViewById(com.dravelor.recorder.editor.R.id.share_to_grid1);
        mShareGridBottom = (LinearLayout) this.findViewById(com.dravelor.recorder.editor.R.id.share_to_grid2);
        mWeiboButton = (FrameLayout) this.findViewById(com.dravelor.recorder.editor.R.id.to_weibo);
        mWeiboButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "微博");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                // A null ResolveInfo sends the user to the fallback URL dialog instead of sharing.
                // The same pattern is used for Instagram, YouTube, LINE and WhatsApp.
                ResolveInfo info = findShareActivity(context, "com.sina.weibo");
                if (null == info) {
                    openUrlDialog(weiboUrl);
                } else {
                    AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    // When the file is not ready, the export goes through shareWithQuality with
                    // this button's code and the resolved target. Otherwise the file is sent
                    // straight to the resolved Weibo activity.
                    if (1 != exportState && 4 != exportState) {
                        shareWithQuality(4, info);
                    } else {
                        if (null == exportPath) {
                            return;
                        }
                        // exportStarted is set only once a direct share is about to launch, after
                        // the null-path check.
                        exportStarted = true;
                        Intent sharetoInent = new Intent();
                        ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        sharetoInent
                                .setComponent(comp)
                                .setAction(Intent.ACTION_SEND);
                        if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                            sharetoInent.setType("audio/*");
                        } else {
                            sharetoInent.setType("video/*");
                        }
                        File file = new File(exportPath);
                        // The stream is attached and the activity started only when the path names
                        // an existing regular file. Otherwise the click does nothing visible.
                        if (file != null && file.exists() && file.isFile()) {
                            if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                                sharetoInent.setType("audio/*");
                            } else {
                                sharetoInent.setType("video/*");
                            }
                            // Below N the plain file URI is sent, and on N and above it is swapped
                            // for the FileProvider URI.
                            Uri uri = Uri.fromFile(file);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                            }
                            sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(sharetoInent);
                        }
                    }
                }
            }
        });


        //instagram坑
        mInstagramButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_instagram);
        mInstagramButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject  json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "instagram");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                ResolveInfo info = findShareActivity(context, "com.instagram.android");
                if (null == info) {
                    openUrlDialog(instagramUrl);
                } else {
                    Uri uri;
                    AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 != exportState && 4 != exportState) {
                        shareWithQuality(5, info);
                    } else {
                        if (null == exportPath) {
                            return;
                        }
                        exportStarted = true;
                        // Below N the parsed path string is sent unchanged as the stream.
                        uri = Uri.parse(exportPath);
                        String defaultText = "#Master Recorderapp made with @Master Recorderapp";
                        String title = "Title";
                        String subject = "Subject";
                        ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        Intent sharetoInent = new Intent(Intent.ACTION_SEND);
                        if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                            sharetoInent.setType("audio/*");
                        } else {
                            sharetoInent.setType("video/*");
                        }
                        sharetoInent
                                .setComponent(comp)
                                .putExtra(Intent.EXTRA_TITLE, title)
                                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(
                                Intent.EXTRA_TEXT,
                                defaultText);
                        // On N and above the URI parsed from the raw path is replaced by a
                        // FileProvider content URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        }
                        sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(sharetoInent);
                    }

                }
            }
        });

        //YouTube坑
        mYoutubeButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_youtube);
        mYoutubeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "youtube");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                ResolveInfo info = findShareActivity(context, "com.google.android.youtube");
                if (null == info) {
                    openUrlDialog(mYoutubeUrl);
                } else {
                    Uri uri;
                    AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 != exportState && 4 != exportState) {
                        shareWithQuality(6, info);
                    } else {
                        exportStarted = true;
                        // The initial capacity 4 is only a sizing hint; three values are put.
                        ContentValues values = new ContentValues(4);
                        // DATE_ADDED is stored in seconds, so currentTimeMillis is divided by
                        // 1000, e.g. 12,345 ms becomes 12 s.
                        values.put(MediaStore.Video.Media.DATE_ADDED,
                                System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        String defaultText = "#Master Recorderapp made with @Master Recorderapp";
                        String title = "Title";
                        String subject = "Created by VideoShow:http://share.example/free";
                        // The path is logged before the MediaStore insert so a failed insert can
                        // be matched to the path it used.
                        Logger.log("cxs", "share path = " + exportPath);
                        values.put(MediaStore.Video.Media.DATA, exportPath);

                        ContentResolver contentResolver = context.getContentResolver();

                        // This registers exportPath in the external video table. When insert
                        // yields null, the URI is looked up by path through getVideoUri. If that
                        // is also null, the click ends with a toast and a fail event and no share
                        // intent is launched.
                        Uri urls = contentResolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                values);
                        if (null == urls) {
                            String youtubeUri = getVideoUri(context, exportPath);
                            if (null == youtubeUri) {
                                ToastUtil.show(context.getResources()
                                        .getString(com.dravelor.recorder.editor.R.string.share_info_error), -1, 1);
                                AnalyticsHelper.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            } else {
                                uri = Uri.parse(youtubeUri);
                            }
                        } else {
                            uri = urls;
                        }
                        ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        Intent sharetoInent = new Intent(Intent.ACTION_SEND);
                        if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                            sharetoInent.setType("audio/*");
                        } else {
                            sharetoInent.setType("video/*");
                        }
                        sharetoInent
                                .setComponent(comp)
                                .putExtra(Intent.EXTRA_TITLE, title)
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(Intent.EXTRA_TEXT,
                                        defaultText);
                        // On N and above the MediaStore URI from above is replaced by a
                        // FileProvider URI, but the MediaStore row has already been inserted by
                        // then.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        }
                        sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(sharetoInent);
                    }
                }
            }
        });

        //messenger
        mMessengerButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_facebook_messenger);
        mMessengerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "facebook_messenger");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");
                // Messenger has no installed-app check here; shareToMessenger is called directly
                // once the file is ready.
                if (1 != exportState && 4 != exportState) {
                    shareWithQuality(14, null);
                } else {
                    exportStarted = true;
                    shareToMessenger();
                }
            }
        });
        //facebook
        mFacebookButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_facebook);
        mFacebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "facebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                // The tip is marked shown before it appears, so it shows at most once even if it
                // is dismissed. On that first click nothing is shared, and the user has to tap
                // again, which then calls shareToFacebook.
                if (ShareActivity.hasMusic && !AppSettings.isFacebookTipShown(ShareActivity.this)) {
                    AppSettings.setFacebookTipShown(ShareActivity.this, true);
                    showFacebookTip();
                } else {
                    shareToFacebook();
                }
            }
        });
        mMoreButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_more);
        mMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "更多");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
                // An item is added only while packageManager is non-null, and the chooser callback
                // receives the raw ResolveInfo list in query order. If packageManager is null the
                // dialog shows no items.
                List<ResolveInfo> list = queryShareTargets();
                ArrayList<ShareTargetItem> shareTargetList = new ArrayList<ShareTargetItem>();
                for (ResolveInfo resolveInfo : list) {
                    ShareTargetItem shareTargetItem = new ShareTargetItem();
                    shareTargetItem.iconResId = -1;
                    if (null != packageManager) {
                        shareTargetItem.icon = resolveInfo.loadIcon(packageManager);
                        shareTargetItem.label = resolveInfo.loadLabel(packageManager);
                        shareTargetList.add(shareTargetItem);
                    }
                }
                ShareChooserDialog dialog = new ShareChooserDialog(
                        v.getContext(), shareTargetList,
                        new ShareChooserCallback(ShareActivity.this, list)
                );
                dialog.show();
            }
        });
        //line
        mLineButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_line);
        mLineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "line");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                ResolveInfo info = findShareActivity(context,
                        "jp.naver.line.android");
                if (null == info) {
                    openUrlDialog(lineUrl);
                } else {
                    Uri uri;
                    AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 != exportState && 4 != exportState) {
                        shareWithQuality(8, info);
                    } else {
                        if (null == exportPath) {
                            return;
                        }
                        exportStarted = true;
                        uri = Uri.parse(exportPath);
                        String defaultText = "#Master Recorderapp made with @Master Recorderapp";
                        String title = "Title";
                        String subject = "Subject";
                        ComponentName comp = new ComponentName(info.activityInfo.packageName,
                                info.activityInfo.name);
                        Intent sharetoInent = new Intent(Intent.ACTION_SEND);
                        if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                            sharetoInent.setType("audio/*");
                        } else {
                            sharetoInent.setType("video/*");
                        }
                        sharetoInent
                                .setComponent(comp)
                                .putExtra(Intent.EXTRA_TITLE, title)
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        defaultText);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        }
                        sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Failures to start the explicit component are logged and ignored, so a
                        // missing or changed target activity does not end the page.
                        try {
                            startActivity(sharetoInent);
                        } catch (Exception e) {
                            Logger.log("ShareActivity", e.toString());
                        }

                    }
                }
            }
        });
        //whatApp
        mWhatsappButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_whatApp);
        mWhatsappButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "whatApp");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                ResolveInfo info = findShareActivity(context,
                        "com.whatsapp");
                if (null == info) {
                    openUrlDialog(whatsappUrl);
                } else {
                    Uri uri;
                    AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
                    if (1 != exportState && 4 != exportState) {
                        shareWithQuality(9, null);
                    } else {
                        if (null == exportPath) {
                            return;
                        }
                        exportStarted = true;
                        uri = Uri.parse(exportPath);
                        // The component is fixed to the WhatsApp contact picker rather than taken
                        // from info. info only decides between the store fallback and sharing, and
                        // shareWithQuality receives null instead of it.
                        ComponentName comp = new ComponentName(
                                "com.whatsapp", "com.whatsapp.ContactPicker");
                        String defaultText = "#Master Recorderapp made with @Master Recorderapp";
                        String title = "Title";
                        String subject = "Subject";
                        Intent sharetoInent = new Intent(Intent.ACTION_SEND);
                        if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                            sharetoInent.setType("audio/*");
                        } else {
                            sharetoInent.setType("video/*");
                        }
                        sharetoInent
                                .setComponent(comp)
                                .putExtra(Intent.EXTRA_TITLE, title)
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(Intent.EXTRA_TEXT, defaultText);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                        }
                        sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                        // As with LINE, a failure to start the hard-coded component is printed and
                        // ignored.
                        try {
                            startActivity(sharetoInent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // 短信
        mSmsButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_SMS);
        mSmsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "SMS");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 != exportState && 4 != exportState) {
                    shareWithQuality(10, null);
                } else {
                    if (null == exportPath) {
                        return;
                    }
                    exportStarted = true;
                    File file = new File(exportPath);
                    Intent sharetoInent = new Intent(Intent.ACTION_SEND,
                            Uri.parse("smsto:"));
                    // The raw keys "subject" and "body" are used here, not Intent.EXTRA_SUBJECT
                    // and EXTRA_TEXT. The subject is the file name without its directory, e.g.
                    // "clip.mp4" for ".../clip.mp4".
                    sharetoInent.putExtra("subject", file.getName());
                    // 需要根据editor模式修改type
                    if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                        sharetoInent.setType("audio/*");
                    } else {
                        sharetoInent.setType("video/*");
                    }

                    // An app name inside the string resource is rewritten before sending, and the
                    // replacement begins with a space.
                    sharetoInent.putExtra("body", getResources()
                            .getString(com.dravelor.recorder.editor.R.string.send_to_friend_sms)
                            .replace("V Recorder", " Master Recorder"));
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(exportPath));
                    }
                    sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(sharetoInent);
                }
            }
        });
        // EMAIL
        mEmailButton = (FrameLayout) findViewById(com.dravelor.recorder.editor.R.id.to_email);
        mEmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //分享点击统计
                JSONObject json = new JSONObject();
                try {
                    // 分享平台
                    json.put("分享平台", "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.track("点击分享", json);
                AnalyticsHelper.logEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 != exportState && 4 != exportState) {
                    shareWithQuality(13, null);
                } else {
                    if (null == exportPath) {
                        return;
                    }
                    exportStarted = true;
                    File file = new File(exportPath);
                    Intent sharetoInent = new Intent(Intent.ACTION_SEND);
                    // The subject is the bare file name, and the body is the same rewritten SMS
                    // text used by the SMS button.
                    sharetoInent.putExtra("subject", file.getName());
                    // 需要根据editor模式修改type
                    if (editorType != null && editorType.equalsIgnoreCase("mp3")) {
                        sharetoInent.setType("audio/*");
                    } else {
                        sharetoInent.setType("video/*");
                    }
                    sharetoInent.putExtra("body", getResources()
                            .getString(com.dravelor.recorder.editor.R.string.send_to_friend_sms)
                            .replace("V Recorder", " Master Recorder"));
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sharetoInent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Email passes the same File object to FileProvider, not a new one built
                        // from exportPath.
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    }
                    sharetoInent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(sharetoInent);
                }
            }
        });
        thumbnailView = (ImageView) findViewById(com.dravelor.recorder.editor.R.id.share_video_frame);
    }


}
