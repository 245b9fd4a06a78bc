/*
 * Shows one downloadable sticker material, passed in the launching intent as a Serializable
 * "material" extra, and lets the user start, pause, resume or apply its download. onCreate reads
 * the material and builds the views. init then restores the button, icon and pie state from the
 * application-wide progress map and site info table. A download click either opens a purchase
 * page, resumes a task or posts message 1 to the handler, which calls downloadMaterial to hand a
 * SiteInfoBean to DownloadManager. Download callbacks are filtered by material id and forwarded as
 * handler messages 4, 5 and 6, and downloadState is the shared state that click handling and
 * handler cases both read and update.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.download.DownloadListener2;
import app.download.DownloadManager;
import app.audiomix.FileManager;
import app.permission.VipGate;
import app.prefs2.UserInfoPrefs;
import app.util.ImageLoaderUtil;
import app.util.NetworkUtil;

import com.google.gson.Gson;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;

import vip.ActivityUtils;
import billing.ProMaterialStore;

import org.melvetor.danmaku.helper.SystemUtility;
import android.widget.Toast;

/**
 * Registers itself as the application's DownloadListener2, so it can receive callbacks for any
 * task; each callback compares the bean's materialID with material.getId() and ignores other
 * materials.
 */
public class MaterialStickerDetailActivity extends BaseActivity implements View.OnClickListener, DownloadListener2 {

    /**
     * Set once in onCreate from the intent; every other method dereferences it without a null
     * check, so the extra must be present.
     */
    private Material material;
    /**
     * Read from the "category_type" extra, defaulting to 0. With 0 a finished download shows the
     * finish icon; with 1 it shows the add icon, and tapping that icon returns the material id to
     * the caller.
     */
    private int categoryType;
    private ImageView materialPicView;
    private Button downloadButton;
    public ImageView stateIcon;
    public ProgressPieView progressPie;
    /**
     * init can also set 2, which is drawn like finished. No code path ever stores 6 here; a failed
     * task is detected through the site info table's state instead.
     */
    private int downloadState = 0; //0: not downloaded, 1: downloading, 3: downloaded, 4: update available, 5: paused
    /**
     * Registered in onStart and unregistered in onDestroy; on an "ad_up" intent it posts message
     * 10 to the handler.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("test", "Shareactity has reached ");
            String action = intent.getAction();
            if (action.equals("ad_up")) {
                handler.sendEmptyMessage(10);
            }
        }
    };
    private Toolbar toolbar;
    private Context context;
    /**
     * Ensures the picture sizing task is posted only on the first focus change, whether focus was
     * gained or lost.
     */
    private boolean firstFocus = true;
    /**
     * Counts resize retries in onWindowFocusChanged, which stops retrying after 20.
     */
    private int retryCount = 0;


    /**
     * Returns true only when DownloadManager's result array has "0" as its second element. The
     * state argument is the caller's downloadState (0 for a new download, 4 for an update).
     * oldVerCode is the version already stored in the download database, so an update task carries
     * both the old and the new version code.
     */
    private boolean downloadMaterial(Material material, int state, int oldVerCode) {
        if (null != material) {
            String scomment = "";
            //site info bean
            String urlPath = material.getDown_zip_url();
            String savePath;
            // Types 5 and 14 are saved in the theme directory and all other types in the material
            // directory. The file is named after the material id, so id 123 saves as "123".
            if (material.getMaterial_type() == 5 || material.getMaterial_type() == 14) {
                savePath = FileManager.getThemeNewDir();
            } else {
                savePath = FileManager.getMaterialDir();
            }
            String fileName = "" + material.getId();
            int downloadLength = 0;
            int fileSize = 0;
            String materialName = material.getMaterial_name();
            String materialIcon = material.getMaterial_icon();
            String mediaID = "" + material.getId();
            int materialType = material.getMaterial_type();
            int verCode = material.getVer_code();
            int fileFlag = 1;
            double price = material.getPrice();
            String filePaper = material.getMaterial_paper();
            String archiveFileName = "";
            String materialDetail = material.getMaterial_detail();
            String modifyTime = material.getPub_time();
            int isNew = material.getIs_new();
            String materialBig = material.getMaterial_pic();
            int materialOrder = material.getMaterial_sort();
            String musicTimeStamp = material.getMusic_timeStamp();
            // The item list is serialized to JSON and carried in the bean as a string.
            Gson gson = new Gson();
            String itemlistStr = gson.toJson(material.getItemlist());
            Logger.error("MaterialStickerDetailActivity", "itemList为" + itemlistStr);
            fileSize = material.getFile_size();
            // A blank serialized item list aborts with a retry toast, and no task is started.
            if (null != itemlistStr && itemlistStr.trim().length() > 0) {
                SiteInfoBean siteInfoBean = new SiteInfoBean(
                        0, "", urlPath, savePath, fileName, downloadLength, materialName, materialIcon, mediaID, material.getMusic_id(), materialType,
                        oldVerCode, verCode, price, filePaper, archiveFileName, materialDetail, modifyTime, isNew, materialBig, materialOrder, musicTimeStamp, itemlistStr, fileSize,
                        state, "", "", fileFlag, null, null, null, state == 4 ? "supdate" : scomment);
                String[] result = DownloadManager.startDownload(siteInfoBean, this);
                // Any value other than "0", including null, makes the caller leave its views
                // unchanged.
                return null != result[1] && "0".equals(result[1]);
            } else {
                ToastUtil.showResTextWithGravity(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return false;
    }

    /**
     * Created with the looper of the thread that builds the activity, so view updates requested
     * from download callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Posted by onClick together with the stored old version code. The state switches
                // to downloading and the pie resets to 0 only if the task actually started.
                case 1:
                    Logger.error("MaterialStickerDetailActivity", "msg.getData().getIntoldVerCode" + msg.getData().getInt("oldVerCode", 0));
                    Logger.error("MaterialStickerDetailActivity", "state" + downloadState);
                    boolean res = downloadMaterial(material, downloadState, msg.getData().getInt("oldVerCode", 0));
                    if (res) {
                        downloadState = 1;
                        stateIcon.setVisibility(View.GONE);
                        progressPie.setVisibility(View.VISIBLE);
                        progressPie.setProgress(0);
                    }

                    break;
                // While paused, progress messages are dropped so that a late update does not move
                // the pie after the user paused.
                case 5:
                    if (downloadState == 5) {
                        //do nothing
                    } else {
                        int progress = msg.getData().getInt("process");
                        progressPie.setProgress(progress);
                    }
                    break;

                // Finished: state 3 makes later download-button clicks match no branch in onClick,
                // and it also bypasses the state 6 resume check there.
                case 4:
                    downloadState = 3;
                    downloadButton.setVisibility(View.GONE);
                    progressPie.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.VISIBLE);
                    if (categoryType == 0) {
                        stateIcon.setImageResource(R.drawable.ic_store_finish_large);
                    } else {
                        stateIcon.setImageResource(R.drawable.ic_store_add_large);
                    }
                    break;

                // Failure shows the paused icon but leaves downloadState unchanged. A later click
                // resumes the task only if the site info table reports state 6 for this material.
                case 6:
                    progressPie.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.ic_store_pause_large);

                    break;
                default:

                    break;
            }
        }


    };

    /**
     * Loads the large picture into a view that initViews left INVISIBLE; onWindowFocusChanged
     * later resizes it and makes it visible.
     */
    private void loadMaterialPic() {
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_pic(), materialPicView, 0);
    }

    /**
     * Must run before init, which uses the views found here.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(material.getMaterial_name());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);

        ImageView ivIconEmojiDetail = findViewById(R.id.iv_material_icon_emoji_detail);
        VideoEditorApplication.getInstance().displayImage(material.getMaterial_icon(), ivIconEmojiDetail, 0);

        TextView tvNameEmoji = findViewById(R.id.tv_material_name_emoji_detail);
        tvNameEmoji.setText(material.getMaterial_name());

        TextView tvPriceEmoji = findViewById(R.id.tv_emoji_price_emoji_detail);
        // A price of exactly 0 shows the free label; any other price is formatted with the "#0.00"
        // pattern behind a dollar sign.
        if (material.getPrice() == 0) {
            tvPriceEmoji.setText(getResources().getString(R.string.material_free_price));
        } else {
            tvPriceEmoji.setText("$" + SystemUtility.formatDoublePrice(material.getPrice(), "#0.00"));
        }
        // The PRO label replaces the price text when feature 8 is enabled for VipGate.getVCode(0)
        // and the material is pro. onClick uses the same condition to gate downloads behind a
        // purchase.
        if (VipGate.hasFeature(VipGate.getVCode(0), 8) && material.getIs_pro() == 1) {
            tvPriceEmoji.setText("PRO");
            tvPriceEmoji.setBackgroundResource(R.drawable.shape_sticker_material_pro);
        }
        materialPicView = findViewById(R.id.iv_material_pic);
        // Kept hidden until onWindowFocusChanged has a measured height to scale from.
        materialPicView.setVisibility(View.INVISIBLE);
        downloadButton = findViewById(R.id.btn_download_material_item);
        downloadButton.setOnClickListener(this);
        stateIcon = findViewById(R.id.iv_download_state_material_item);
        stateIcon.setOnClickListener(this);
        progressPie = findViewById(R.id.progressPieView_material_item);
        progressPie.setShowImage(false);

    }

    /**
     * Restores the view state from the application-wide progress map, keyed by the material id as
     * a string. A missing entry counts as 0 (not downloaded).
     */
    private void init() {
        downloadState = 0;
        int i = 0;
        if (VideoEditorApplication.getInstance().getDownloadProgressMap().get(material.getId() + "") != null) {
            i = VideoEditorApplication.getInstance().getDownloadProgressMap().get(material.getId() + "");
            Logger.error("MaterialStickerDetailActivity", "not null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + i);

        } else {
            Logger.error("MaterialStickerDetailActivity", "null   getMaterial_name" + material.getMaterial_name() + ";   material_id" + material.getId() + ";  i" + 0);
        }
        // The default label shares case 3, so any stored value other than 0, 1, 2, 4 or 5 is shown
        // as finished.
        switch (i) {
            case 5:
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.ic_store_pause_large);
                downloadButton.setVisibility(View.VISIBLE);
                downloadState = 5;
                progressPie.setVisibility(View.GONE);

                break;
            case 4:
                downloadState = 4;
                progressPie.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.ic_store_download_large);
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case 3:
            default:
                downloadState = 3;
                stateIcon.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    stateIcon.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_store_add_large);
                }
                downloadButton.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                break;
            case 2:
                downloadState = 2;
                downloadButton.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                if (categoryType == 0) {
                    stateIcon.setImageResource(R.drawable.ic_store_finish_large);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_store_add_large);
                }
                progressPie.setVisibility(View.GONE);
                break;
            // An in-progress entry whose site info has state 6 is shown as paused with the button
            // visible, but downloadState stays 0 from the reset above. A click on it therefore
            // goes through the state 6 resume path in onClick.
            case 1:
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "") != null
                        && VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "").state == 6) {
                    Logger.error("MaterialStickerDetailActivity", "taskList state=6");
                    downloadButton.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.VISIBLE);
                    progressPie.setVisibility(View.GONE);
                    stateIcon.setImageResource(R.drawable.ic_store_pause_large);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    stateIcon.setVisibility(View.GONE);
                    downloadState = 1;
                    progressPie.setVisibility(View.VISIBLE);
                    SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "");
                    if (siteInfoBean != null
                            && siteInfoBean.fileSize != 0
                            ) {
                        File tempFile = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                        // Uses the partial file's length when the file exists, else the bean's
                        // downloadLength, scaled to per-mille, floored and then divided by 10. For
                        // example, 512 of 2048 bytes gives 0.25 * 1000 = 250, and then 25.
                        float percent = (float) (tempFile.exists() ? tempFile.length() : siteInfoBean.downloadLength) / siteInfoBean.fileSize * 1000f;
                        percent = (float) Math.floor(percent);
                        int progress = (int) percent;
                        progress /= 10;
                        progressPie.setProgress(progress);
                    } else {
                        progressPie.setProgress(0);
                    }
                }

                break;
            case 0:
                downloadButton.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.ic_store_download_large);
                progressPie.setVisibility(View.GONE);
                downloadState = 0;
                break;

        }
    }

    /**
     * Failure, success and progress callbacks all cast the payload to SiteInfoBean, return on
     * null, and act only when its materialID parses to this material's id.
     */
    @Override
    public void onDownloadFailed(final Exception paramException, String paramString, Object paramObject) {

        SiteInfoBean siteInfoBean = (SiteInfoBean) paramObject;
        if (null == siteInfoBean) {
            return;
        }

        if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onDownloadSuccess(Object file) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) file;
        if (null == siteInfoBean) {
            return;
        }

        if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onDownloadProgress(Object paramObject) {
        SiteInfoBean siteInfoBean = (SiteInfoBean) paramObject;
        if (null == siteInfoBean) {
            return;
        }
        if (Integer.parseInt(siteInfoBean.materialID) == material.getId()) {
            // The bean's progress is divided by 10 (integer division, so 735 becomes 73) before it
            // is posted as message 5.
            int process = siteInfoBean.getProgress();
            process /= 10;
            Message msgDownLoading = handler.obtainMessage();
            msgDownLoading.getData().putInt("process", process);
            msgDownLoading.what = 5;
            handler.sendMessage(msgDownLoading);
        }
    }


    /**
     * Back only finishes the activity, without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acts only in category 1: it returns the material id under "apply_new_material_id"
            // with result code 9 and closes the screen. In category 0 the tap does nothing.
            case R.id.iv_download_state_material_item:
                if (categoryType == 1) {
                    int materialID = material.getId();
                    Intent intent = new Intent();

                    intent.putExtra("apply_new_material_id", materialID);

                    ((Activity) context).setResult(9, intent);
                    ((Activity) context).finish();
                }
                break;
            case R.id.btn_download_material_item:
                int materialID = material.getId();
                // Non-VIP users tapping a pro material while feature 8 is on are sent to the
                // purchase page, unless the "material_id" preference already holds this id. That
                // stored id is reset to 0 when it is used, so it lets a single download through.
                if (!ActivityUtils.isVip(context)) {
                    if (material.getIs_pro() == 1 && VipGate.hasFeature(VipGate.getVCode(0), 8)) {
                        int value = AppPrefs.getPreferenceIntOrDefault(context, "material_id", 0);
                        if (value != materialID) {
                            String action = "STICKER";
                            WindowHelper.reportEventWithValue(context, "SUB_PAGE_MATERIAL_CLICK", action);
                            ProMaterialStore.showPurchase(context, "pro_materials", materialID);
                            return;
                        } else {
                            AppPrefs.savePreferenceInt(context, "material_id", 0);
                        }
                    }
                }

                // Only reports an event; it does not change the download flow.
                if (UserInfoPrefs.isShareSuccess(context)) {
                    if (material.getIs_pro() == 1) {
                        WindowHelper.reportEvent(context, "SHARE_SUCCESS_MAIN_AND_DOWNLOAD_PRO_MATERIAL");
                    }
                }
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "") != null) {
                    Logger.error("MaterialStickerDetailActivity", "VideoEditorApplication.getInstance().getTaskList().get(material.getId()).state" + VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "").state);

                }
                // A task that the site info table marks as state 6 is resumed directly, unless
                // this screen already shows it as finished. The progress map is set to 1 first, so
                // init shows the task as downloading if the screen is reopened.
                if (VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "") != null
                        && VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "").state == 6
                        && downloadState != 3) {
                    Logger.error("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                    Logger.error("MaterialStickerDetailActivity", "state" + downloadState);
                    Logger.error("MaterialStickerDetailActivity", "state == 6");
                    if (NetworkUtil.isNetworkConnected(this)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "");

                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(siteInfoBean.materialID, 1);
                        DownloadManager.resumeDownload(siteInfoBean, this);
                        downloadState = 1;
                        stateIcon.setVisibility(View.GONE);
                        progressPie.setVisibility(View.VISIBLE);
                        progressPie.setProgress(siteInfoBean.getProgressText());
                    } else {
                        ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                    }

                } else {
                    // New downloads and updates read the stored version code from the download
                    // database (0 if there is none) and post message 1, so downloadMaterial runs
                    // on the handler.
                    if (downloadState == 0
                            || downloadState == 4) {

                        if (NetworkUtil.isNetworkConnected(MaterialStickerDetailActivity.this)) {
                            int versionCode = 0;
                            SiteInfoBean tempSiteInfoBean = VideoEditorApplication.getInstance().getProjectManager().downloadDb.getSiteInfoByMaterialId(material.getId());
                            if (tempSiteInfoBean != null) {
                                versionCode = tempSiteInfoBean.materialVerCode;
                            }
                            try {
                                // Connectivity is checked a second time here; both failure paths
                                // show the same network_bad toast.
                                if (NetworkUtil.isNetworkConnected(context)) {
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    Bundle b = new Bundle();

                                    b.putInt("oldVerCode", versionCode);

                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                        }
                    } else if (downloadState == 1) {
                        Logger.error("MaterialStickerDetailActivity", "设置state = 5");
                        Logger.error("MaterialStickerDetailActivity", "material.getId()" + material.getId());
                        downloadState = 5;
                        progressPie.setVisibility(View.GONE);
                        stateIcon.setVisibility(View.VISIBLE);
                        stateIcon.setImageResource(R.drawable.ic_store_pause_large);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "");
                        Logger.error("MaterialStickerDetailActivity", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            Logger.error("MaterialStickerDetailActivity", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            Logger.error("MaterialStickerDetailActivity", "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getProjectManager().pauseDownload(siteInfoBean);
                        VideoEditorApplication.getInstance().getDownloadProgressMap().put(material.getId() + "", 5);
                    } else if (downloadState == 5) {
                        if (NetworkUtil.isNetworkConnected(MaterialStickerDetailActivity.this)) {
                            if (VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "") != null) {
                                downloadState = 1;
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getSiteInfoTable().get(material.getId() + "");
                                stateIcon.setVisibility(View.GONE);
                                progressPie.setVisibility(View.VISIBLE);
                                progressPie.setProgress(siteInfoBean.getProgressText());
                                VideoEditorApplication.getInstance().getDownloadProgressMap().put(material.getId() + "", 1);
                                DownloadManager.resumeDownload(siteInfoBean, this);
                            }
                        } else {
                            ToastUtil.showResTextWithGravity(R.string.network_connect_error, -1, Toast.LENGTH_SHORT);
                        }
                    } else if (downloadState == 2) {
                        downloadState = 2;

                    }

                }
                break;


            default:
                break;
        }
    }

    /**
     * The material and category must be read before initViews and init, which both dereference
     * them. The display options are built before initViews makes its first displayImage call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_detail);
        context = this;

        material = (Material) getIntent().getSerializableExtra("material");
        categoryType = getIntent().getIntExtra("category_type", 0);
        ImageLoaderUtil.buildDisplayOptions(0, true, true, true);
        ImageLoaderUtil.buildDisplayOptions(R.drawable.materialdetailactivity_defult_icon, true, true, true);
        // This activity becomes the application's task handler. It stays so until something else
        // replaces it or this activity is destroyed.
        VideoEditorApplication.getInstance().downloadListener = this;
        initViews();
        init();
        loadMaterialPic();
        WindowHelper.reportEvent(context, "INTO_MATERIAL_DETAIL_PAGE");
    }

    /**
     * Clears the application's listener only if it still points to this activity, so a newer
     * screen that took it over keeps its callbacks.
     */
    @Override
    protected void onDestroy() {
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped in a try block.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



	/**
	 * Pairs with onResume: the window helper cache is cleared when the activity leaves the
	 * foreground, and its state is reset when the activity returns.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WindowHelper.clearCache(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowHelper.resetState(this);
	}

	/**
	 * Registers the receiver for the "ad_install_material" action each time the activity starts;
	 * onDestroy unregisters it.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("ad_install_material");

        registerReceiver(downloadReceiver, downloadFilter);

    }



    /**
     * Sizes the picture after the first focus change, because the view's height is 0 until layout
     * has run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstFocus) {
            firstFocus = false;
            // Wait until the picture view is laid out, retrying with a growing delay
            handler.postDelayed(new Thread() {
                @Override
                public void run() {

                    int picHeight = materialPicView.getHeight();

                    Logger.info("MaterialStickerDetailActivity", "ivMaterialPic picHeight:" + picHeight);
                    if (picHeight > 0) {
                        int picWidth = materialPicView.getWidth();
                        Logger.info("MaterialStickerDetailActivity", "ivMaterialPic picWidth:" + picWidth);

                        // Scales the height by width/600 and keeps the width. For example, a 1080
                        // by 400 view gives a ratio of 1.8 and a new height of 720.
                        float ratio = picWidth / 600f;
                        int picNewHeight = (int) (picHeight * ratio);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picNewHeight);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        params.setMargins(0, 10, 0, 10);
                        materialPicView.setLayoutParams(params);
                        materialPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        materialPicView.setVisibility(View.VISIBLE);
                    } else {
                        // After the first 50 ms post it retries at most 20 times, with delays of
                        // 50, 100, … 1000 ms. If the height is still 0 after that, the picture
                        // stays invisible.
                        if (retryCount < 20) {
                            handler.postDelayed(this, (retryCount + 1) * 50);
                            retryCount++;
                        }
                    }
                }
            }, 50);
        }
        // The superclass is called after the sizing task is posted; the task itself runs later on
        // the handler.
        super.onWindowFocusChanged(hasFocus);
    }


}
