package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.dravelor.recorder.editor.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.emoji.EmojiView;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.tool.BubbleTip;
import com.obsavel.videoeditor.tool.FreeCellToken;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.GifTimelineView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TrackDragGuidePopup;
import com.obsavel.videoeditor.view.ProgressPieView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import app.util.DialogUtils;
import util.FileUtil;
import app.util.NetworkUtil;
import app.util.ObjectCopier;
import app.util.Stats;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import app.editor.adapter.GiphyMaterialAdapter;
import app.editor.adapter.GifStoreAdapter;

import app.database.DownloadHelper;

import app.effect.ParticleFilterBase;

import editor.render.MyView;

import app.audiomix.FileManager;
import app.audiomix.FxManager;

import app.prefs2.AppConfig;
import app.prefs2.ClipManager;

import app.media.FileUtils2;
import app.media.StringUtils;
import app.media.UriUtils;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import video.image.BitmapUtils;

import app.download.DownloadListener2;
import storage.StorageHelper;

import com.yalantis.ucrop.UCrop;

import media.GifInfo;
import android.widget.Toast;

public class ConfigGifActivity extends BaseActivity implements
        GifTimelineView.OnTimelineListener, DownloadListener2, VSApiInterFace {
    /**
     * Public and static, so it outlives this instance; onResume turns a non-empty value into an
     * online GIF sticker and then empties it, and onDestroy sets it to null.
     */
    public static String pendingOnlineGifUrl = "";
    /**
     * Display width in pixels, read in onCreate; it sizes the square preview container, the popup
     * height and the drawn-sticker width. Being static, a later instance overwrites it.
     */
    private static int screenWidth;
    /**
     * Preview surface size in pixels, taken from the editor's extras with screenWidth as default;
     * sticker coordinates, the crop size limit and the returned result all use this space.
     */
    private static int glWidth;
    private static int glHeight;

    private Toolbar toolbar;

    /**
     * Adapter of whichever Giphy page was opened last; initInsertPager and initInsert2Pager each
     * replace it, and messageHandler feeds it loveResponse or funResponse according to currentTab.
     */
    GiphyMaterialAdapter gifAdapter;

    private Button durationButton;
    private FrameLayout previewContainer;
    private RelativeLayout openGlContainer;
    private FrameLayout commonPreviewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    private MyView previewEngine;
    private GifTimelineView timelineView;
    private FreePuzzleView freePuzzleView;
    private EmojiView emojiAdapter;

    /**
     * Appended clips taken off the start and end of the clip list in onCreate so they are not
     * shown or edited here; saveAndExit puts them back before the database is returned.
     */
    private MediaClip leadingClip;
    private MediaClip trailingClip;
    /**
     * Duration of the removed leading clip; every audio service position adds it to the preview
     * time because the services still count that clip. Stays 0 when no leading clip was removed.
     */
    private int audioOffsetMs = 0;

    private PopupWindow popupWindow;
    private RadioGroup toolboxGroup;
    private RadioButton downloadRadio;
    private RelativeLayout noDataView;

    ViewPager popupPager;
    List<View> pagerViews;
    private View localPagerView;
    private View recentPagerView;
    private View insertPagerView;
    private View insert2PagerView;
    /**
     * Index of the popup page in use, 0 to 3; values 2 and 3 are the Giphy search pages and decide
     * which response, offset and page counter the network code touches.
     */
    private int currentTab = 2;

    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    private FxStickerEntity currentSticker;
    private FreeCellToken selectedToken;
    private MediaDatabase mediaDatabase;
    private ClipManager playbackController;
    /**
     * Clip index seen on the previous playback tick; -1 until the first tick, so that tick only
     * records the index and releases no video state.
     */
    int currentClipIndex = -1;
    private Handler mainHandler;
    /**
     * Set while message 34 runs refreshEffects, so a nested message 34 arriving during that call
     * is skipped instead of re-entering.
     */
    private boolean seekingGuard = false;
    /**
     * Download records for Giphy items, reloaded from the project database before each rebind in
     * messageHandler; siteInfoList is the saved-material list shown on page 1 and is replaced on
     * the loader thread.
     */
    private Hashtable<String, SiteInfoBean> siteInfoMap;
    private List<SiteInfoBean> siteInfoList = new ArrayList<>();
    PullLoadMoreRecyclerView pullRecyclerView;
    /**
     * Cleared by the first onWindowFocusChanged call.
     */
    boolean firstWindowFocus = true;
    private DownloadHelper localGifLoader;
    private GifStoreAdapter stickerListAdapter;
    private RecyclerView localRecyclerView;
    private StickerEventListener stickerEventHandler = new StickerEventListener();
    /**
     * Project length in seconds; 0 until initPlaybackView's posted task reads the render data, and
     * the add paths fill it from the database while it is still 0.
     */
    float totalDuration = 0;
    /**
     * totalDuration in milliseconds, passed to the timeline; seekToTime does nothing while it is
     * 0.
     */
    private int durationMs;
    /**
     * Start position in seconds from the editor extras; the first window focus seeks here, and
     * findStickerAtTime may move it by 1 ms.
     */
    private float renderTime = 0;
    /**
     * Clip index from the editor extras, clamped to the last clip in onCreate; it sets the
     * engine's initial seek range.
     */
    private int clipIndex = 0;
    /**
     * True until the first findStickerAtTime call, which uses a different lookup than later calls.
     */
    private boolean firstLookup = true;
    /**
     * Mirrors window focus; the delayed precise-time hint checks it before showing.
     */
    private boolean resumed = false;
    /**
     * Set once a crop result that waited for the preview has been added as a sticker.
     */
    private boolean localGifAdded;
    /**
     * Crop result that arrived before previewEngine existed; the first window focus adds it 800 ms
     * after restoring stickers and then clears it.
     */
    private String pendingLocalGifPath = null;
    /**
     * Holds that queued path when emojiAdapter was still null at the time it was added, so the
     * user-sticker panel can receive it later.
     */
    private String deferredLocalGifPath;
    /**
     * Makes schedulePopupHint act at most once per instance.
     */
    private boolean popupShown = false;
    /**
     * True when the playhead has left the selected sticker's range or a sticker was deleted; while
     * it holds, updateStickerButtons keeps the duration button hidden. onCellReleased and
     * addStickerFromPath clear it.
     */
    private boolean isDragOutOfTimenline = false;
    /**
     * Parsed from the "powertype" extra and forwarded to the store screen as "category_type";
     * defaults to 1.
     */
    private int categoryType = 1;
    /**
     * Deep copy of the GIF stickers taken in onCreate; saveAndExit(false) puts it back so all
     * edits of this session are dropped.
     */
    private ArrayList<FxStickerEntity> gifStickerListCopy;
    /**
     * Path samples recorded during the current move-drag; a new list in onCellDragStart, and null
     * again once the recording is closed.
     */
    private List<FxMoveDragEntity> moveDragBuffer = null;
    /**
     * Set by onPause when the preview was playing, so onResume knows to restart playback.
     */
    boolean resumeNeedsRestore = false;
    /**
     * Latest segment of the running recording, checked before it is added to the sticker's path so
     * it is not added twice.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * Set after the first token switch in onTokenTouched; from then on the extra size-mismatch
     * sync there is skipped.
     */
    private boolean tokenSwitched;

    public ConfigGifActivity() {
        new StringBuilder().append(FileManager.getMaterialDir()).append(File.separator).append("Temp")
                .append(File.separator);
    }

    /**
     * Shows the precise-time bubble on durationButton once per instance, after the configured
     * delay, and only while the preference still allows it. The runnable checks isFinishing and
     * resumed again when it fires, because focus can change during the delay. timelineHandler must
     * already exist, which initTimelineHandler ensures in onCreate.
     */
    private void schedulePopupHint() {
        if (!popupShown) {
            popupShown = true;
            if (AppPrefs.shouldShowFastSettingTip(this)) {
                int delay = this.getResources().getInteger(
                        R.integer.popup_delay_time);
                timelineHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isFinishing() && resumed) {
                            BubbleTip.show(ConfigGifActivity.this, durationButton,
                                    R.string.set_precise_time, 0, 5, 3, null);
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Asks whether to keep the edits: the confirm button saves with saveAndExit(true), the other
     * discards with saveAndExit(false). The key listener dismisses the dialog and returns false,
     * so the key is not consumed and normal key handling still runs.
     */
    private void showSaveDialog() {
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false,
                false,
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        saveAndExit(true);
                    }
                },
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        saveAndExit(false);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Handles Giphy list and download messages on the main thread: 2 after a failed or empty
     * request, 3 after a failed download, 4 after a finished download, 5 for download progress, 10
     * after a first-page load and 11 after a load-more. Every branch acts on pullRecyclerView and
     * gifAdapter, which belong to the Giphy page opened last, and picks loveResponse or
     * funResponse by currentTab.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list is made visible before the switch so a branch below can hide it again when
            // there is nothing to show.
            if (currentTab == 2) {
                pullRecyclerView.setVisibility(View.VISIBLE);
            } else if (currentTab == 3) {
                pullRecyclerView.setVisibility(View.VISIBLE);
            }
            switch (msg.what) {
                case 2:
                    // lastResponseJson is only set by VideoShowActionApiCallBake, so after a Giphy
                    // failure it is normally null and an empty grid is hidden and its spinner
                    // stopped; the network toast appears in every case.
                    if (lastResponseJson == null || "".equals(lastResponseJson)) {
                        if (currentTab == 2) {
                            if (gifAdapter == null
                                    || gifAdapter.getItemCount() == 0) {
                                pullRecyclerView.setPullLoadMoreCompleted();
                                pullRecyclerView.setVisibility(View.GONE);
                            }
                        } else if (currentTab == 3) {
                            if (gifAdapter == null
                                    || gifAdapter.getItemCount() == 0) {
                                pullRecyclerView.setPullLoadMoreCompleted();
                                pullRecyclerView.setVisibility(View.GONE);
                            }
                        }

                    }
                    ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // Sent by onDownloadFailed, which has already marked the bean with state 6.
                    SiteInfoBean item =
                            (SiteInfoBean) msg.getData().getSerializable("item");
                    if (item == null) {
                        return;
                    }
                    // The grid is redrawn and the item's play icon, found by the tag "play" plus
                    // its Giphy id, is shown again with the pause drawable.
                    if (currentTab == 2) {
                        if (gifAdapter != null) {
                            gifAdapter.notifyDataSetChanged();
                        }
                        if (pullRecyclerView != null) {
                            ImageView imageViewPlay =
                                    (ImageView) pullRecyclerView.findViewWithTag("play"
                                            + item.materialGiphyId);
                            if (imageViewPlay != null) {
                                imageViewPlay.setVisibility(View.VISIBLE);
                                imageViewPlay.setImageResource(
                                        R.drawable.ic_store_pause);
                            }
                        }
                    } else if (currentTab == 3) {
                        if (gifAdapter != null) {
                            gifAdapter.notifyDataSetChanged();
                        }
                        if (pullRecyclerView != null) {
                            ImageView imageViewPlay =
                                    (ImageView) pullRecyclerView.findViewWithTag("play"
                                            + item.materialGiphyId);
                            if (imageViewPlay != null) {
                                imageViewPlay.setVisibility(View.VISIBLE);
                                imageViewPlay.setImageResource(
                                        R.drawable.ic_store_pause);
                            }
                        }
                    }
                    // Checks that the bytes still to fetch fit on storage: a 5,000,000-byte file
                    // with 2,000,000 already downloaded needs 3,000,000 free. Both checks only
                    // show a toast; nothing restarts the download here.
                    if (StorageHelper.getAvailableSize() < item.fileSize - item.downloadLength) {
                        ToastUtil.showResTextWithGravity(
                                R.string.download_sd_full_fail, -1, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnected(currentActivity)) {
                        ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    // Sent by onDownloadSuccess; the download records are reloaded from the
                    // project database so the adapter is rebound with current records for the
                    // whole list.
                    WindowHelper.reportEvent(currentActivity, "GIF_GIPHY_DOWNLOAD_SUCCESS");
                    if (currentTab == 2) {
                        if (gifAdapter != null) {
                            siteInfoMap =
                                    VideoEditorApplication.getInstance().getProjectManager().database
                                            .getSiteInfoTable();
                            gifAdapter.updateData(loveResponse, siteInfoMap, true);
                        } else {
                            Logger.error("ConfigGifActivity", "albumGridViewAdapter为空");
                        }

                    } else if (currentTab == 3) {
                        if (gifAdapter != null) {
                            siteInfoMap =
                                    VideoEditorApplication.getInstance().getProjectManager().database
                                            .getSiteInfoTable();
                            gifAdapter.updateData(funResponse, siteInfoMap, true);
                        } else {
                            Logger.error("ConfigGifActivity", "albumGridViewAdapter为空");
                        }
                    }
                    break;
                case 5:
                    // Progress arrives already divided by 10 in onDownloadProgress, so a bean
                    // progress of 550 gives 55 here; values above 100 are clamped and a progress
                    // of 0 leaves the pie untouched.
                    String materialGiphyId = msg.getData().getString("materialGiphyId");
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (currentTab == 2) {
                        LinearLayout lineLayout = pullRecyclerView;
                        if (lineLayout != null && process != 0) {
                            ProgressPieView progressPieView =
                                    (ProgressPieView) lineLayout.findViewWithTag(
                                            "process" + materialGiphyId);
                            if (progressPieView != null) {
                                progressPieView.setProgress(process);
                            }
                        }
                    } else if (currentTab == 3) {
                        LinearLayout lineLayout = pullRecyclerView;
                        if (lineLayout != null && process != 0) {
                            ProgressPieView progressPieView =
                                    (ProgressPieView) lineLayout.findViewWithTag(
                                            "process" + materialGiphyId);
                            if (progressPieView != null) {
                                progressPieView.setProgress(process);
                            }
                        }
                    }
                    break;
                case 10:
                    // After a first-page load the tab's page counter returns to 1, so the next
                    // result that arrives while it is still 1 replaces the list instead of
                    // appending.
                    siteInfoMap =
                            VideoEditorApplication.getInstance().getProjectManager().database
                                    .getSiteInfoTable();
                    if (currentTab == 2) {
                        loveNextPage = 1;
                        if (gifAdapter != null) {
                            gifAdapter.updateData(loveResponse, siteInfoMap, true);
                        }
                        pullRecyclerView.setPullLoadMoreCompleted();
                    } else if (currentTab == 3) {
                        funNextPage = 1;
                        if (gifAdapter != null) {
                            gifAdapter.updateData(funResponse, siteInfoMap, true);
                        }
                        pullRecyclerView.setPullLoadMoreCompleted();
                    }
                    break;
                case 11:
                    // Same rebind as message 10 but the page counter is left alone;
                    // refreshGiphyList sends it only when both loadMoreFlag and refreshFlag are
                    // set.
                    siteInfoMap =
                            VideoEditorApplication.getInstance().getProjectManager().database
                                    .getSiteInfoTable();
                    if (currentTab == 2) {
                        if (gifAdapter != null) {
                            gifAdapter.updateData(loveResponse, siteInfoMap, true);
                        }
                        pullRecyclerView.setPullLoadMoreCompleted();
                    } else if (currentTab == 3) {
                        if (gifAdapter != null) {
                            gifAdapter.updateData(funResponse, siteInfoMap, true);
                        }
                        pullRecyclerView.setPullLoadMoreCompleted();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handler given to the timeline view, where message 10 redraws it; schedulePopupHint also
     * posts its delayed hint here. Created in onCreate by initTimelineHandler.
     */
    private Handler timelineHandler;

    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Pull-to-refresh reloads the first page and load-more fetches the next one; both also
     * schedule a redraw one second later that stops the spinner even if no response has arrived.
     */
    class LoadMoreListener implements
            com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            loadGiphyPage();
            scheduleListRefresh();
        }

        @Override
        public void onLoadMore() {
            loadMoreGiphy();
            scheduleListRefresh();
        }
    }

    /**
     * Set to this in onCreate; used as the context for intents, dialogs, analytics and network
     * checks.
     */
    private ConfigGifActivity currentActivity;

    // last successful response of the theme request
    private String lastResponseJson;

    /**
     * Progress bar of the page initialised last; each pager init replaces it, and refreshGiphyList
     * toggles it.
     */
    private ProgressBar loadingProgress;
    /**
     * Folder under the material directory where cropped stickers are written; createCropOutputUri
     * creates it on demand.
     */
    private String stickerDirPath =
            FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
    /**
     * Output path of the crop started last, set by createCropOutputUri and read by
     * handleCroppedResult.
     */
    private String localGifPath = "";

    /**
     * File and Uri of the current crop output, both built in createCropOutputUri.
     */
    private File cropFile;
    private Uri cropOutputUri;
    private Uri pendingCropUri;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them.
     */
    private static final int REQUEST_CODE_GIF_STORE = 15;
    private static final int REQUEST_PICK_LOCAL_GIF = 22;
    private static final int REQUEST_TAKE_PHOTO_CODE = 23;
    private static final int REQUEST_CROP_GIF = 21;
    private static final int REQUEST_DRAW_STICKER = 51;

    /**
     * Bound asynchronously by bindAudioService; once connected the service gets the project music
     * and sound list, starts and is attached to previewEngine. It does not seek here; the tick
     * messages in RenderHandler set its time. onServiceDisconnected only fires when the service's
     * process goes away, not on unbind, so unbindAudioService clears the field itself.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = ((AudioClipService.LocalBinder) service).getService();
            if (audioService != null) {
                audioService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.startPlay();
                audioService.setPlayer(previewEngine);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    /**
     * On connect the voice service seeks to the preview time plus audioOffsetMs, passing whether
     * the preview is playing; a preview at 3.2 s with a 1,500 ms leading clip seeks to 4,700 ms.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.LocalBinder) service).getService();
            if (voiceService != null) {
                voiceService.setMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (previewEngine.getRenderTime() * 1000) + audioOffsetMs,
                        previewEngine.isPlaying());
                voiceService.startPlay();
                voiceService.setPlayer(previewEngine);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };

    /**
     * On connect the fx service gets the fx sound list and, when the engine exists, the current
     * preview time in milliseconds before it starts.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fxSoundService = ((FxSoundService.LocalBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (previewEngine != null) {
                    fxSoundService.setPlayTime((int) (previewEngine.getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setPlayer(previewEngine);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };

    /**
     * Restarts an already bound service or binds a new one. The connection callback does the setup
     * later, so right after a bind audioService is still null and callers must not expect it set.
     */
    private synchronized void bindAudioService() {
        if (null != audioService) {
            audioService.startPlay();
            audioService.setPlayer(previewEngine);
        } else {
            Intent audioBindIntent = new Intent(currentActivity, AudioClipService.class);
            bindService(audioBindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binding is asynchronous, so services connect in any order after this returns.
     */
    private synchronized void bindAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    /**
     * Opens UCrop on the picked image, writing to a new file under stickerDirPath. The result
     * comes back to onActivityResult, where it is handled as a crop success or a crop error.
     */
    private void startCrop(Uri source) {
        UCrop cropper = UCrop.of(source, createCropOutputUri(source));

        // Caps the output at the preview size so the cropped sticker does not exceed the surface;
        // skipped until glWidth and glHeight are known.
        if (glWidth > 0 && glHeight > 0) {
            cropper.withMaxResultSize(glWidth, glHeight);
        }

        // PNG at quality 100 keeps transparency and avoids lossy compression, and free-style
        // cropping lets the user pick any aspect ratio.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        cropper.withOptions(options);

        // The crop screen is started from this activity, so its result arrives in this
        // onActivityResult.
        cropper.start(currentActivity);
    }

    /**
     * Same pattern as bindAudioService: reuse the bound service, otherwise bind and let
     * fxSoundConnection do the setup.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setPlayer(previewEngine);
        } else {
            bindService(new Intent(ConfigGifActivity.this, FxSoundService.class),
                    fxSoundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Lets any app that can open "image/gif" content return one; the result comes back as
     * REQUEST_PICK_LOCAL_GIF, where non-GIF paths are sent to cropping.
     */
    private void pickLocalGif() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.choose_other_sticker_localapp)),
                REQUEST_PICK_LOCAL_GIF);
    }

    /**
     * Same pattern as bindAudioService for the voice track.
     */
    private synchronized void bindVoiceService() {
        if (null != voiceService) {
            voiceService.startPlay();
            voiceService.setPlayer(previewEngine);
        } else {
            Intent audioBindIntent = new Intent(currentActivity, VoiceClipService.class);
            bindService(audioBindIntent, voiceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Stops playback before unbinding and clears the field so the next bind creates a fresh
     * connection; unbindService throws when the connection is not registered, and the catch only
     * logs that.
     */
    private synchronized void unbindAudioService() {
        try {
            if (null != audioService) {
                audioService.stopPlay();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from saveAndExit and onDestroy so no service keeps playing after the screen goes
     * away.
     */
    private synchronized void unbindAllServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Same stop, unbind and clear sequence for the fx sound service.
     */
    private synchronized void unbindFxSoundService() {
        try {
            if (null != fxSoundService) {
                fxSoundService.stopPlay();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same stop, unbind and clear sequence for the voice service.
     */
    private synchronized void unbindVoiceService() {
        try {
            if (null != voiceService) {
                voiceService.stopPlay();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true stops playback and enters edit mode: the overlay shows the sticker under the playhead
     * at its position for that time, and updateGifStickerSort is called for it. false hides the
     * overlay and duration button, rebinds or restarts the audio services, starts playback, clears
     * the timeline selection and resets the track layer to -1.
     */
    private void setPreviewMode(boolean enter) {
        if (enter) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            previewEngine.pause();
            pauseAllServices();
            float sec = previewEngine.getRenderTime();
            currentSticker = timelineView.selectStickerAt(true, sec);
            if (currentSticker != null) {
                // Every GIF token is added with mode 4, so tokens are selected by mode 4 and the
                // sticker id stored as their tag.
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                syncStickerPosition(true);
                freePuzzleView.setIsDrawShow(true);
                mediaDatabase.updateGifStickerSort(currentSticker);
            }
            updateStickerButtons(currentSticker);
        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            bindAllServices();
            previewEngine.play();
            timelineView.clearSelection();
            if (previewEngine.getTrackLayer() != -1) {
                previewEngine.setTrackLayer(-1);
            }
        }
    }

    /**
     * Must release the same five codes registerStickerEvents registered, or the bus keeps a
     * reference to this activity's listener.
     */
    private void unregisterStickerEvents() {
        EventBus.getInstance().unregister(1, stickerEventHandler);
        EventBus.getInstance().unregister(2, stickerEventHandler);
        EventBus.getInstance().unregister(3, stickerEventHandler);
        EventBus.getInstance().unregister(4, stickerEventHandler);
        EventBus.getInstance().unregister(5, stickerEventHandler);
    }

    /**
     * Cycles the mirror type of the current sticker: 0 -> 1 -> 2 -> 3 -> 0.
     */
    private void toggleMirror() {
        // The click is reported before the null check, so it is counted even when no sticker is
        // selected.
        WindowHelper.reportEventWithValue(
                ConfigGifActivity.this,
                "MIRROR_CLICK",
                "ConfigGifActivity");
        if (currentSticker == null) {
            return;
        }
        if (currentSticker.mirrorType == 0) {
            currentSticker.mirrorType = 1;
        } else if (currentSticker.mirrorType == 1) {
            currentSticker.mirrorType = 2;
        } else if (currentSticker.mirrorType == 2) {
            currentSticker.mirrorType = 3;
        } else if (currentSticker.mirrorType == 3) {
            currentSticker.mirrorType = 0;
        }

        // Message 34 makes RenderHandler call refreshEffects so the new mirror type shows in the
        // preview.
        Message msg = new Message();
        msg.what = 34;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Creates the overlay token and the FxStickerEntity for one GIF over stickerStartSec to
     * stickerEndSec, which the caller must set first. Returns false when neither an id nor a file
     * is given or the database returns no sticker; when the timeline has no room it still returns
     * true after a toast.
     */
    private boolean addGifSticker(final int stickerId, final String userStickerName,
                                  final String assetFilName, final int stickerWidth) {
        if (stickerId <= 0 && assetFilName == null)
            return false;

        currentSticker = null;

        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);

        // border holds left, top, width, height. A positive stickerWidth gives a square; otherwise
        // the width is 128 px for a 720-wide preview, scaled by glWidth/720 and by the GIF's
        // width/200 when that exceeds 1, and the height keeps the GIF's aspect. A 400x300 GIF on a
        // 1080-wide preview: scale 2, width 2*128*1080/720 = 384, height 288; a 150-wide GIF keeps
        // scale 1, giving width 192.
        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;
        if (stickerWidth > 0) {
            border[2] = stickerWidth;
            border[3] = border[2];
        } else {
            float gifScale = 1.0f;
            float aspectRatio;
            if (assetFilName != null) {
                final int[] imgSize = BitmapUtils.getImageInfo(assetFilName);
                float widthScale = imgSize[0] / 200.f;
                gifScale = widthScale < 1.0f ? 1.0f : widthScale;
                aspectRatio = imgSize[1] * 1.0f / imgSize[0];
            } else {
                aspectRatio = 1.0f;
            }
            border[2] = (int) (gifScale * 128.0f * glWidth / 720.0f);
            border[3] = (int) (border[2] * aspectRatio);
        }
        // The token is added before the entity so its bounds supply the on-screen width and height
        // stored in the sticker; the sticker starts centred on the preview.
        final FreeCellToken freeCellToken = freePuzzleView.addToken("s", border, 4);
        RectF rect = freeCellToken.getBounds();
        float w = rect.right - rect.left;
        float h = rect.bottom - rect.top;
        currentSticker = mediaDatabase.addGifSticker(assetFilName, stickerId, userStickerName,
                stickerStartSec, stickerEndSec, glWidth / 2, glHeight / 2, w, h, 0,
                border, stickerX, stickerY, glWidth, glHeight);
        if (currentSticker == null) {
            return false;
        }
        // Delete and mirror listeners belong to the whole overlay and are replaced on every add;
        // both act on the current token and currentSticker rather than on a captured sticker.
        freePuzzleView.setDeleteListener(
                new com.obsavel.videoeditor.tool.FreePuzzleView.DeleteListener() {
                    @Override
                    public void onDelete(FreeCellToken token) {
                        onTokenDeleteRequested(token);
                    }
                });
        freePuzzleView.setMirrorListener(new com.obsavel.videoeditor.tool.FreePuzzleView.MirrorListener() {
            @Override
            public void onMirror(FreeCellToken token) {
                toggleMirror();
            }
        });
        freePuzzleView.finishDrag();
        timelineView.dragSelect = false;

        // The millisecond copies of the range drive the timeline and the token's visible window
        // set by setOffset; the tag links token and sticker by id.
        currentSticker.gVideoStartTime = (int) (stickerStartSec * 1000);
        currentSticker.gVideoEndTime = (int) (stickerEndSec * 1000);
        freeCellToken.setOffset(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        freeCellToken.setTag(currentSticker.id);

        // Runs on every transform of this token: marks the project modified, clears the sticker's
        // change offsets, and copies the token matrix and centre into the sticker. On the first
        // call after a fallback centre was used (needsCenterSync) it first moves the token back to
        // the stored position when their y values differ, then clears the flag.
        freeCellToken.setMatrixListener(new FreeCellToken.MatrixListener() {
            @Override public void onMatrixChanged(float[] om_matrix, Matrix matrix) {
                if (currentSticker == null) {
                    return;
                }
                stickersModified = true;
                currentSticker.change_x = 0;
                currentSticker.change_y = 0;

                if (needsCenterSync && (int) freeCellToken.getCenter().y != currentSticker.stickerPosY) {
                    needsCenterSync = false;
                    Logger.debug("StickerPos",
                            "OnInitCell centerY:" + freeCellToken.getCenter().y + "  | stickerPosY:" +
                                    currentSticker.stickerPosY);
                    freePuzzleView.moveTo((int) (currentSticker.stickerPosX),
                            (int) (currentSticker.stickerPosY));
                }

                freeCellToken.getMatrix().getValues(currentSticker.matrix_value);

                PointF pointF = freeCellToken.getCenter();
                currentSticker.stickerPosX = pointF.x;
                currentSticker.stickerPosY = pointF.y;

                if (mediaDatabase.getGifStickerList().size() <= 1) {
                    FxConfig.previewEnabled = true;
                }
                Message msg = new Message();
                msg.what = 34;
                mainHandler.sendMessage(msg);
            }
        });

        // selectSticker fails when the timeline has no room for the range; the sticker stays in
        // the database anyway, and only a toast and an analytics event follow.
        if (timelineView.selectSticker(currentSticker)) {
            updateStickerButtons(currentSticker);
        } else {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.reportEventWithValue(ConfigGifActivity.this,
                    "CONFIG_STICKER_NO_SPACE_NEW_2",
                    "stickerStartTime" + stickerStartSec + "stickerEndTime" + stickerEndSec);
        }
        return true;
    }

    /**
     * Common entry for every GIF source: picks a display length, checks it fits before the project
     * end, prepares the overlay and calls addGifSticker, then leaves the new token in edit mode
     * with the timeline unlocked. It does nothing before previewEngine and mediaDatabase exist,
     * which is why early crop results wait in pendingLocalGifPath.
     */
    private void addStickerFromPath(int assertStickerId, String userStickerName,
                                    String assetStickerFileName, int stickerWidth) {
        if (previewEngine == null || mediaDatabase == null) {
            return;
        }

        // The default length is 2 s; for a .gif file with asset id 0 the GIF's own duration
        // replaces it. A 1.5 s GIF gets 1.5 s, while a 0.2 s GIF goes 0.4 s then 0.6 s in the loop
        // below.
        float newGifStickerTime = 2.0f;
        if (assertStickerId == 0 && assetStickerFileName != null
                && "gif".equals(FileUtil.getFileExtension(assetStickerFileName).toLowerCase())) {
            // When the file cannot be probed, or reports no duration, the 2 s default stays.
            GifInfo gifInfo = ParticleFilterBase.probeGifInfo(assetStickerFileName, 2000, 0);
            if (gifInfo != null && gifInfo.durationMs > 0) {
                float gifDurationSec = gifInfo.durationMs / 1000.0f;
                if (gifDurationSec >= 1.0F) {
                    newGifStickerTime = gifDurationSec;
                } else {
                    // add whole multiples of the gif duration until at least half a second
                    newGifStickerTime = gifDurationSec * 2.0f;
                    while (newGifStickerTime < 0.5F) {
                        newGifStickerTime = newGifStickerTime + gifDurationSec;
                    }
                }
                // The computed length is shown as a toast only in debuggable builds.
                if (Tools.isDebuggable(VideoEditorApplication.getInstance())) {
                    ToastUtil.showTextWithGravity(
                            "Gif duration:" + gifInfo.durationMs / 1000.0f + " | Add time:" +
                                    newGifStickerTime, 1, 3000);
                }
            }
        }

        // The range starts at the playhead and is cut at the project end: with 10 s total, a start
        // at 9.2 s and a 2 s length ends at 10 s (0.8 s, accepted), while a start at 9.7 s leaves
        // 0.3 s and is refused below. A project no longer than the length ends the sticker at the
        // project end.
        stickerStartSec = previewEngine.getRenderTime();
        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
        }
        if (totalDuration <= newGifStickerTime) {
            stickerEndSec = totalDuration;
        } else {
            stickerEndSec = stickerStartSec + newGifStickerTime;
            if (stickerEndSec > totalDuration) {
                stickerEndSec = totalDuration;
            }
        }
        Logger.info("FreeCell",
                " stickerStartTime=" + stickerStartSec + " | stickerEndTime=" + stickerEndSec);

        // Less than 0.5 s of room is refused with a toast and an analytics event carrying the
        // values used.
        if ((stickerEndSec - stickerStartSec) < 0.5f) {
            ToastUtil.showResText(R.string.timeline_not_space);
            WindowHelper.reportEventWithValue(ConfigGifActivity.this,
                    "CONFIG_STICKER_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStartSec + " stickerEndTime:" + stickerEndSec +
                            " totalDuration:" + totalDuration + " listSize:" +
                            mediaDatabase.getGifStickerList().size() + " editorRenderTime:" +
                            renderTime);
            return;
        }

        // The first GIF sticker of the project switches the overlay to the GIF token list.
        if (mediaDatabase.getGifStickerList().size() == 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");
        }
        // A centre of 0,0 means the overlay has no measured centre yet, so the static fallback
        // centre is used and needsCenterSync is raised.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.debug("StickerPos",
                    "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:" +
                            freePuzzleView.centerY);
            Logger.debug("StickerPos", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX +
                    "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterSync = true;
        }

        addGifSticker(assertStickerId, userStickerName, assetStickerFileName, stickerWidth);
        // setTouchDrag(false) with visible controls puts the new token in edit mode, the opposite
        // of the state deleteSelectedSticker leaves behind.
        if (null != freePuzzleView) {
            freePuzzleView.setTouchDrag(false);
            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
            if (null != freeCellToken) {
                freeCellToken.setControlsHidden(false);
            }
        }
        timelineView.setLock(false);
        isDragOutOfTimenline = false;
        durationButton.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any existing engine with a new MyView that reports to mainHandler, sizes it and the
     * preview container to glWidth x glHeight, and creates a new ClipManager. Message 8 then
     * rebuilds playback, and a posted task reads the total duration, loads the timeline and
     * records the surface position in stickerX and stickerY for new stickers. Called from the
     * first window focus, when the views already have a size.
     */
    private void initPlaybackView() {
        if (previewEngine != null) {
            openGlContainer.removeView(previewEngine.getView());
            previewEngine.release();
            previewEngine = null;
        }

        // Global effects and the controller are reset so nothing from the released engine carries
        // over into the new one.
        FxManager.resetFx();
        playbackController = null;

        previewEngine = new MyView(this,
                mainHandler);

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(glWidth, glHeight);
        previewEngine.getView().setLayoutParams(layoutParams);

        FxManager.setScreenSize(glWidth, glHeight);

        previewEngine.getView().setVisibility(View.VISIBLE);

        openGlContainer.removeAllViews();
        openGlContainer.addView(previewEngine.getView());
        openGlContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams previewContainerLayoutParams =
                new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(previewContainerLayoutParams);

        Logger.info("StickerActivity", "StickerActivity: 1:" + commonPreviewContainer.getWidth() +
                "-" + commonPreviewContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 2:" + openGlContainer.getWidth() + "-" +
                openGlContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-" +
                freePuzzleView.getHeight());
        Logger.info("OpenGL",
                "changeGlViewSizeDynamic" + " width:" + glWidth + " height:" + glHeight);
        if (null == playbackController) {
            // The engine starts at the editor's render time and seeks only within clips clipIndex
            // to clipIndex + 1.
            previewEngine.setRenderTime(renderTime);
            previewEngine.setSeekRange(clipIndex, clipIndex + 1);
            playbackController =
                    new ClipManager(
                            this, previewEngine, mainHandler);

            // Message 8 is queued, not handled now; onWindowFocusChanged sets windowReady right
            // after this method returns, so RenderHandler sees it true when the message is
            // processed.
            Message msg = new Message();
            msg.what = 8;
            mainHandler.sendMessage(msg);

            // Posted after message 8, so it runs once the rebuild has happened and getRenderData
            // reflects the current database.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != playbackController.getRenderData()) {
                        totalDuration = playbackController.getRenderData().getTotalDuration();
                        durationMs = (int) (totalDuration * 1000);
                        timelineView.loadTimeline(mediaDatabase, durationMs);
                        timelineView.setMEventHandler(timelineHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt(
                                (int) (totalDuration * 1000)));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + totalDuration);
                    }

                    // The delete button is enabled only now, after playback has been set up.
                    deleteStickerButton.setEnabled(true);

                    stickerX = previewEngine.getView().getX();
                    stickerY = previewEngine.getView().getY();
                }
            });
        }
    }

    /**
     * Shows the duration button only for a selected sticker while the playhead is inside it and
     * the timeline is not fast-scrolling, and schedules the one-time hint; with no sticker the
     * button hides. The add button is enabled on the first call, because initViews starts it
     * disabled.
     */
    private void updateStickerButtons(FxStickerEntity sticker) {
        boolean hasSticker = sticker != null;
        if (hasSticker) {
            if (!isDragOutOfTimenline && !timelineView.getFastScrollMovingState()) {
                durationButton.setVisibility(View.VISIBLE);
            }
            schedulePopupHint();
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    /**
     * Builds the bottom GIF picker once and shows it; does nothing until playback is set up or
     * while the preview plays. Setting the application's downloadListener routes Giphy download
     * callbacks to the onDownload methods here, and onDestroy removes it again.
     */
    private void showToolboxPopup(View anchor) {
        if (previewEngine == null || playbackController == null) {
            return;
        }
        if (previewEngine.isPlaying()) {
            return;
        }

        VideoEditorApplication.getInstance().downloadListener = this;

        // The popup is built only when absent; its dismiss listener nulls it, so each opening
        // after a dismiss inflates new pages and adapters.
        if (popupWindow == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final LinearLayout root =
                    (LinearLayout) inflater.inflate(R.layout.popwindow_config_gif, null);

            toolboxGroup = (RadioGroup) root.findViewById(R.id.group_config_gif);
            downloadRadio = (RadioButton) root.findViewById(R.id.download_bt);
            // Opens the GIF store with category index 4 and this screen's category type; the
            // chosen file returns through onActivityResult as REQUEST_CODE_GIF_STORE.
            downloadRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadRadio.setChecked(true);
                    WindowHelper.reportEvent(currentActivity, "GIF_CLICK_ADD_GIPHY_CHOOSE");
                    Bundle bundle = new Bundle();
                    bundle.putInt("categoryIndex", 4);
                    bundle.putString("categoryTitle",
                            currentActivity.getString(R.string.config_text_toolbox_gip));
                    bundle.putInt("category_type", categoryType);
                    ActivityLauncher.launchWithBundle(currentActivity, bundle,
                            REQUEST_CODE_GIF_STORE);
                    previewButton.setVisibility(View.VISIBLE);
                }
            });
            popupPager = (ViewPager) root.findViewById(R.id.gif_pager);

            // Page order is local picker, saved materials, love search, fun search; currentTab and
            // the radio ids toolbox_0 to toolbox_3 follow the same order.
            pagerViews = new ArrayList<>();
            localPagerView =
                    inflater.inflate(R.layout.popuwindow_gif_local_pager, null);
            recentPagerView =
                    inflater.inflate(R.layout.popuwindow_gif_recent_pager, null);
            insertPagerView =
                    inflater.inflate(R.layout.popuwindow_gif_insert_pager, null);
            insert2PagerView =
                    inflater.inflate(R.layout.popuwindow_gif_insert2_pager, null);
            pagerViews.add(localPagerView);
            pagerViews.add(recentPagerView);
            pagerViews.add(insertPagerView);
            pagerViews.add(insert2PagerView);

            // Only the local page is wired now; the other pages are set up when they are selected.
            bindLocalPickerButton(localPagerView);

            // Pages are fixed views kept in pagerViews; the adapter only attaches and detaches
            // them, so their contents survive paging.
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override public int getCount() {
                    return pagerViews.size();
                }

                @Override public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override public void destroyItem(ViewGroup view, int item, Object object) {
                    view.removeView(pagerViews.get(item));
                }

                @Override public Object instantiateItem(ViewGroup view, int item) {
                    view.addView(pagerViews.get(item));
                    return pagerViews.get(item);
                }
            };
            popupPager.setAdapter(pagerAdapter);
            ViewPager.OnPageChangeListener listener =
                    new ViewPager.SimpleOnPageChangeListener() {
                        // Selecting page 1, 2 or 3 reinitialises it every time, creating new
                        // adapters; pages 2 and 3 also refetch their first Giphy page and take
                        // over pullRecyclerView, gifAdapter and loadingProgress. The radio group
                        // is then checked to match.
                        @Override public void onPageSelected(int item) {
                            super.onPageSelected(item);
                            popupPager.setCurrentItem(item);
                            currentTab = item;
                            switch (item) {
                                case 0:
                                    toolboxGroup.check(R.id.toolbox_0);
                                    break;
                                case 1:
                                    initRecentPager(recentPagerView);
                                    toolboxGroup.check(R.id.toolbox_1);
                                    break;
                                case 2:
                                    initInsertPager(insertPagerView, 2);
                                    toolboxGroup.check(R.id.toolbox_2);
                                    break;
                                case 3:
                                    initInsert2Pager(insert2PagerView, 3);
                                    toolboxGroup.check(R.id.toolbox_3);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
            popupPager.setOnPageChangeListener(listener);

            // Radio-to-page direction; RadioGroup.check on the already checked id fires no change,
            // so the two listeners do not call each other endlessly.
            toolboxGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.toolbox_0:
                            popupPager.setCurrentItem(0);
                            break;
                        case R.id.toolbox_1:
                            popupPager.setCurrentItem(1);
                            break;
                        case R.id.toolbox_2:
                            popupPager.setCurrentItem(2);
                            break;
                        case R.id.toolbox_3:
                            popupPager.setCurrentItem(3);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Half the screen width plus the tab strip: on a 1080 px screen with a 120 px strip
            // the popup is 660 px tall.
            int popupHeight = screenWidth / 2 +
                    getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
            // Dismissal nulls the popup so the next show rebuilds it, gives the one-time hint its
            // chance and refreshes the toolbar menu.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    schedulePopupHint();
                    invalidateOptionsMenu();
                }
            });
            popupWindow.setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A transparent background drawable together with outside-touchable lets a touch
            // outside dismiss the popup.
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Index 4 is past the last page; ViewPager clamps it to page 3, so a newly built popup
        // opens on the fun search page and runs its setup through onPageSelected.
        popupPager.setCurrentItem(4);
        // The toolbar menu is refreshed 400 ms later, once the popup has appeared.
        popupPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 400);
    }

    /**
     * Removes currentSticker from the database and, unless recreateHandle is true, its token; then
     * the sticker under the playhead, if any, becomes current. Afterwards the overlay is put in
     * drag mode with hidden controls and the timeline is locked, the same state onSeekTo sets when
     * the playhead leaves a sticker. Without an engine or a selected sticker only that last part
     * runs.
     */
    private void deleteSelectedSticker(boolean recreateHandle) {
        if (previewEngine != null && currentSticker != null) {

            mediaDatabase.deleteGifSticker(currentSticker);
            currentSticker = null;
            stickersModified = true;

            if (!recreateHandle && null != freePuzzleView.getTokenList()) {
                FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();

                if (freeCellToken != null) {
                    freePuzzleView.getTokenList().removeToken(freeCellToken);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }

            // findStickerAtPosition takes seconds; whatever covers the playhead, or null, becomes
            // the selection on the timeline too.
            currentSticker = timelineView.findStickerAtPosition(previewEngine.getRenderTime());
            timelineView.setCurStickerEntity(currentSticker);
            updateStickerButtons(currentSticker);

            if (currentSticker != null && null != freePuzzleView.getTokenList()) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                syncStickerPosition(false);
            }
            Message msg = new Message();
            msg.what = 34;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }

        if (null != freePuzzleView) {
            freePuzzleView.setTouchDrag(true);
            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
            if (null != freeCellToken) {
                freeCellToken.setControlsHidden(true);
            }
        }

        timelineView.setLock(true);
        timelineView.invalidate();
        isDragOutOfTimenline = true;

        durationButton.setVisibility(View.GONE);
    }

    /**
     * Requests 10 GIFs for the current search page ("love" on page 2, "fun" on page 3) at that
     * page's offset; other pages return at once. The callback merges the result into loveResponse
     * or funResponse and sends message 10 or 11, or 2 when there is no result or no data.
     */
    private void refreshGiphyList() {
        GPHApi gifAPI = new GPHApiClient(AppConfig.giphyApiKey);
        int currentOffset;
        String searchKeyword;
        if (currentTab == 2) {
            currentOffset = loveOffset;
            searchKeyword = "love";
        } else if (currentTab == 3) {
            currentOffset = funOffset;
            searchKeyword = "fun";
        } else {
            searchKeyword = null;
            currentOffset = 0;
        }
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        // The swipe layout shows its own spinner during pull-to-refresh, so the centre progress
        // bar only shows for other loads.
        if (pullRecyclerView.getSwipeRefreshLayout().isRefreshing()) {
            loadingProgress.setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        gifAPI.search(searchKeyword, MediaType.gif, 10,
                currentOffset,
                null, LangType.english, new CompletionHandler<ListMediaResponse>() {
                    @Override
                    public void onComplete(ListMediaResponse result, Throwable e) {
                        // Responses arriving after finish() are dropped.
                        if (isFinishing()) {
                            return;
                        }
                        loadingProgress.setVisibility(View.GONE);
                        if (result == null) {
                            if (messageHandler != null) {
                                messageHandler.sendEmptyMessage(2);
                            }
                        } else {
                            if (result.getData() != null) {
                                if (currentTab == 2) {
                                    // The first response is kept as it is; later ones replace the
                                    // list when the page counter is 1 and the page is non-empty,
                                    // and otherwise append. The offset becomes the number of items
                                    // kept: 30 items plus 10 new gives offset 40 for the next
                                    // request, and an empty page leaves both list and offset
                                    // unchanged.
                                    if (loveResponse == null) {
                                        loveResponse = result;
                                    } else {
                                        if (loveNextPage == 1 && result.getData().size() > 0) {
                                            loveResponse.getData().clear();
                                        }
                                        if (result.getData().size() > 0) {
                                            loveResponse.getData().addAll(result.getData());
                                        }
                                    }
                                    loveOffset = loveResponse.getData().size();
                                    Logger.debug("ConfigGifActivity", loveResponse.toString());
                                } else if (currentTab == 3) {
                                    if (funResponse == null) {
                                        funResponse = result;
                                    } else {
                                        if (funNextPage == 1 && result.getData().size() > 0) {
                                            funResponse.getData().clear();
                                        }
                                        if (result.getData().size() > 0) {
                                            funResponse.getData().addAll(result.getData());
                                        }
                                    }
                                    funOffset = funResponse.getData().size();
                                    Logger.debug("ConfigGifActivity", funResponse.toString());
                                }
                                // Message 11 is sent only when both loadMoreFlag and refreshFlag
                                // are non-zero, which needs a load-more on each tab; every other
                                // result sends 10, which resets the tab's page counter.
                                if (loadMoreFlag != 0 && refreshFlag != 0) {
                                    if (messageHandler != null) {
                                        messageHandler.sendEmptyMessage(11);
                                    }
                                } else {
                                    if (messageHandler != null) {
                                        messageHandler.sendEmptyMessage(10);
                                    }
                                }

                            } else {
                                if (messageHandler != null) {
                                    messageHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Per-tab paging state for the Giphy pages: page counters (1 means the next non-empty result
     * replaces the list), request offsets, and the accumulated responses the adapters display.
     */
    private int loveNextPage = 1;
    private int funNextPage = 1;
    private int loveOffset = 0;
    private int funOffset = 0;
    private ListMediaResponse loveResponse = null;
    private ListMediaResponse funResponse = null;

    /**
     * Main-thread hub for the preview engine and for UI edits; every message is ignored until both
     * previewEngine and playbackController exist. 3 is a playback tick, 34 re-applies effects
     * after an edit, 8 rebuilds playback, 26 re-seeks the video inside the current clip and 0
     * resets playback to the start.
     */
    private class RenderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (previewEngine == null || playbackController == null) {
                return;
            }

            switch (msg.what) {
                case 3: {
                    Bundle data = msg.getData();
                    // Times arrive in seconds. renderTimeMs is the tick time except when that is
                    // exactly 1 ms short of the total, where the total is shown instead: total
                    // 10.0 s and tick 9.999 s display 00:10.
                    float cur_time = data.getFloat("cur_time");
                    float total_time = data.getFloat("total_time");
                    int curTimeMs = (int) (cur_time * 1000);
                    int renderTimeMs = (int) (total_time * 1000);
                    if (curTimeMs != renderTimeMs - 1) {
                        renderTimeMs = curTimeMs;
                    }

                    // Services follow the timeline position plus audioOffsetMs because their audio
                    // includes the removed leading clip; audioService also syncs clip audio
                    // against the render time plus the same offset.
                    int audioMillisecond =
                            timelineView.getMsecForTimeline();

                    if (audioService != null) {
                        audioService.setPlayTime(audioOffsetMs + audioMillisecond);
                        audioService.syncClips(playbackController,
                                audioOffsetMs + renderTimeMs);
                    }

                    if (voiceService != null) {
                        voiceService.setPlayTime(audioOffsetMs + audioMillisecond);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setPlayTime(
                                audioMillisecond + audioOffsetMs);
                    }

                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(renderTimeMs));
                    Logger.info("ConfigGifActivity", "================>" + cur_time + "--->" +
                            renderTimeMs);
                    // A zero tick puts everything at the start: services stop when the preview is
                    // not playing, the timeline and label reset, the preview button reflects the
                    // play state, and the clip at 0 is prepared.
                    if (cur_time == 0) {
                        if (!previewEngine.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stopPlay();
                            }
                            if (audioService != null) {
                                audioService.stopPlay();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.stopPlay();
                            }
                        }
                        timelineView.scrollTo(0, false);
                        seekText.setText(
                                SystemUtility.getTimeMinSecFormt(0));
                        if (previewEngine.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        seekToPreparedClip(cur_time);
                    } else {
                        if (previewEngine.isPlaying()) {
                            // During a move-drag recording the end follows the playhead once it
                            // comes within 250 ms of it: with gVideoEndTime 5000 a tick at 4.8 s
                            // sets 4800, the next at 4.85 s sets 4850, so the sticker's bar grows
                            // with playback.
                            if (isMoveDragging && currentSticker != null
                                    && (0.25f + cur_time) * 1000 > currentSticker.gVideoEndTime) {
                                currentSticker.gVideoEndTime = curTimeMs;
                            }
                            timelineView.scrollTo(renderTimeMs, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(
                                    renderTimeMs));
                        }
                    }
                    // On a clip change, going from a video to an image frees the decoder buffers
                    // and the video path, and image to image only resets the path; both indexes
                    // are range-checked against the render clip list first.
                    int tmpClipIndex =
                            playbackController.getClipIndexByTime(cur_time);
                    if (currentClipIndex != tmpClipIndex) {
                        ArrayList<MediaClipEntity> pipClipList =
                                playbackController.getRenderData().getClipList();
                        if (pipClipList != null) {
                            if (currentClipIndex >= 0 &&
                                    (pipClipList.size() - 1 >= currentClipIndex &&
                                            (tmpClipIndex >= 0 &&
                                                    pipClipList.size() - 1 >= tmpClipIndex))) {
                                MediaClipEntity lastClip =
                                        pipClipList.get(currentClipIndex);
                                MediaClipEntity currentClip =
                                        pipClipList.get(tmpClipIndex);
                                if (lastClip.type == MediaType2.Video &&
                                        currentClip.type == MediaType2.Image) {
                                    previewEngine.releaseVideoBuffers();
                                    previewEngine.resetVideoFilePath();
                                } else if (lastClip.type == MediaType2.Image &&
                                        currentClip.type == MediaType2.Image) {
                                    previewEngine.resetVideoFilePath();
                                }
                            }
                            currentClipIndex = tmpClipIndex;
                        }
                    }
                    break;
                }
                case 34: {
                    // refreshEffects pushes the current database, including sticker edits, into
                    // the running preview.
                    if (!seekingGuard && playbackController != null) {
                        seekingGuard = true;
                        playbackController
                                .refreshEffects(mediaDatabase);
                        seekingGuard = false;
                    }
                    break;
                }
                case 8: {
                    // Ignored until the first window focus has set windowReady; then ClipManager
                    // receives the database, rebuilds from 0, and the track layer is set to 1.
                    if (windowReady) {
                        playbackController.setMediaDatabase(mediaDatabase);
                        playbackController.rebuild(true, 0);
                        previewEngine.setTrackLayer(1);
                    }
                    break;
                }
                case 26: {
                    msg.getData().getBoolean("state");
                    // Re-seeks the video of the clip under the current render time and resumes
                    // clip playback.
                    seekToPreparedClip(previewEngine.getRenderTime());
                    break;
                }
                case 0: {
                    // If a move-drag recording was still running it is closed here: when the
                    // sticker already had path points (live samples were appended as they came)
                    // only a missing last segment is added, otherwise the whole buffer becomes its
                    // path. The sticker then runs until 10 ms before the project end.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        freePuzzleView.setVisibility(View.GONE);
                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null
                                    && !currentSticker.moveDragList.contains(currentMoveDrag)) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(moveDragBuffer);
                        }
                        currentSticker.endTime = playbackController.getRenderData().getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        freePuzzleView.finishDrag();
                        FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                        if (null != freeCellToken) {
                            freeCellToken.setOffset(currentSticker.gVideoStartTime,
                                    currentSticker.gVideoEndTime);
                        }
                        ToastUtil.showResText(R.string.move_drag_video_play_stop);
                        moveDragBuffer = null;
                        currentMoveDrag = null;
                    }

                    // All services and the engine go back to 0, and the sticker at 0 becomes
                    // current with its token selected and positioned.
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    previewEngine.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    currentSticker = timelineView.findStickerAtTime(0);
                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                        syncStickerPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }

                    timelineView.dragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateStickerButtons(currentSticker);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The local page only has a button that opens the system picker.
     */
    private void bindLocalPickerButton(View view) {
        view.findViewById(R.id.get_local_gif).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                pickLocalGif();
            }
        });
    }

    /**
     * Sets up the saved-materials page: a three-column grid whose adapter starts from
     * siteInfoList, loads the list on a background thread and shows the no-data view while it is
     * empty. Choosing an item adds it as an online GIF and, while
     * VideoEditorApplication.isFirstShowDargFunction is still false, sets it and shows the drag
     * tutorial 300 ms later.
     */
    private void initRecentPager(View view) {
        localRecyclerView = (RecyclerView) view.findViewById(R.id.gif_window_setting_recyclerView);
        noDataView = (RelativeLayout) view.findViewById(R.id.rl_nodata_material_setting);
        loadingProgress = (ProgressBar) view.findViewById(R.id.requestProgress);

        StaggeredGridLayoutManager linearLayoutManager =
                new StaggeredGridLayoutManager(3,
                        StaggeredGridLayoutManager.VERTICAL);
        localRecyclerView.setLayoutManager(linearLayoutManager);

        localGifLoader = new DownloadHelper(this);
        stickerListAdapter = new GifStoreAdapter(this, siteInfoList, 1);
        stickerListAdapter.setDisplayMode(3);
        stickerListAdapter.setListener(new GiphyMaterialAdapter.OnGifPathListener() {
            @Override
            public void onGifPathSelected(String gifPathToDrawSticker) {
                addStickerFromPath(0, "UserAddOnlineGif", gifPathToDrawSticker, 0);
                Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                        "VideoEditorApplication.isFirstShowDargFunction" +
                                VideoEditorApplication.isFirstShowDargFunction);
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    if (mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTutorialPopup();
                            }
                        }, 300);
                    }
                }
            }
        });
        localRecyclerView.setAdapter(stickerListAdapter);
        loadingProgress.setVisibility(View.VISIBLE);
        // Both callbacks run on the loader thread and hop to mainHandler before touching views;
        // they stop if the activity is finishing or mainHandler was already cleared.
        loadLocalStickers(new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onFailed(final String msg) {
                if (isFinishing() || mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        if (stickerListAdapter == null || stickerListAdapter.getItemCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        ToastUtil.showTextWithGravity(msg, -1, Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {

                if (isFinishing() || mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                        if (siteInfoList != null && stickerListAdapter != null) {
                            stickerListAdapter.setItems(siteInfoList);
                        }
                        if (stickerListAdapter == null || stickerListAdapter.getItemCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets up the love search page and makes it the owner of pullRecyclerView, gifAdapter,
     * localGifLoader and loadingProgress. The parameter hides the field, so it is copied into
     * this.currentTab before refreshGiphyList reads the field.
     */
    private void initInsertPager(View view, final int currentTab) {
        pullRecyclerView = (PullLoadMoreRecyclerView) view
                .findViewById(R.id.ultimate_recycler_view);
        loadingProgress = (ProgressBar) view
                .findViewById(R.id.requestProgress);
        pullRecyclerView.setStaggeredGridLayout(3);
        localGifLoader = new DownloadHelper(this);
        gifAdapter = new GiphyMaterialAdapter(this, 1, pullRecyclerView, false,
                localGifLoader);

        gifAdapter.setMode(3);
        gifAdapter.setGifPathListener(new GiphyMaterialAdapter.OnGifPathListener() {
            @Override
            public void onGifPathSelected(String gifPathToDrawSticker) {
                addStickerFromPath(0, "UserAddOnlineGif", gifPathToDrawSticker, 0);
                Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                        "VideoEditorApplication.isFirstShowDargFunction" +
                                VideoEditorApplication.isFirstShowDargFunction);
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    if (mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTutorialPopup();
                            }
                        }, 300);
                    }
                }
            }
        });
        pullRecyclerView.setAdapter(gifAdapter);
        pullRecyclerView.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent);
        pullRecyclerView.setOnPullLoadMoreListener(new LoadMoreListener());
        this.currentTab = currentTab;
        refreshGiphyList();
    }

    /**
     * Same as initInsertPager for the fun search page, using the second recycler view.
     */
    private void initInsert2Pager(View view, final int currentTab) {
        pullRecyclerView = (PullLoadMoreRecyclerView) view
                .findViewById(R.id.ultimate_recycler_view2);
        loadingProgress = (ProgressBar) view
                .findViewById(R.id.requestProgress);
        pullRecyclerView.setStaggeredGridLayout(3);
        localGifLoader = new DownloadHelper(this);
        gifAdapter = new GiphyMaterialAdapter(this, 1, pullRecyclerView, false,
                localGifLoader);

        gifAdapter.setMode(3);

        gifAdapter.setGifPathListener(new GiphyMaterialAdapter.OnGifPathListener() {
            @Override
            public void onGifPathSelected(String gifPathToDrawSticker) {
                addStickerFromPath(0, "UserAddOnlineGif", gifPathToDrawSticker, 0);
                Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                        "VideoEditorApplication.isFirstShowDargFunction" +
                                VideoEditorApplication.isFirstShowDargFunction);
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    if (mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTutorialPopup();
                            }
                        }, 300);
                    }
                }
            }
        });
        pullRecyclerView.setAdapter(gifAdapter);
        pullRecyclerView.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent);
        pullRecyclerView.setOnPullLoadMoreListener(new LoadMoreListener());
        this.currentTab = currentTab;
        refreshGiphyList();
    }

    /**
     * Builds the result for EditorActivity with result code 7 and finishes. Without save the GIF
     * stickers are replaced by the startup copy; in both cases the removed first and last clips
     * are put back in place so the returned clip list has the shape that arrived. The engine and
     * services are released before finishing.
     */
    private void saveAndExit(boolean ifSave) {
        if (!ifSave) {
            mediaDatabase.setGifStickerList(gifStickerListCopy);
        }

        if (leadingClip != null) {
            // Inserted at 0 and appended at the end, the reverse of how onCreate removed them.
            mediaDatabase.getClipArray().add(0, leadingClip);
        }

        if (trailingClip != null) {
            mediaDatabase.getClipArray()
                    .add(mediaDatabase.getClipArray().size(), trailingClip);
        }

        if (previewEngine != null) {
            previewEngine.releaseVideoBuffers();
            previewEngine.release();
        }

        openGlContainer.removeAllViews();
        unbindAllServices();

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigGifEditor", ifSave);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(7, intent);
        finish();
    }

    /**
     * Returns the path segment covering sec: the first one before its start, the last one at or
     * after its end, otherwise the first segment whose span runs from the previous segment's end
     * up to its own end. With the first segment starting at 0.5 s and segments ending at 1.0, 2.0
     * and 3.0 s, sec 1.5 skips [0.5, 1.0) and returns the second. Returns null for a null sticker
     * or an empty path.
     */
    private FxMoveDragEntity findMoveDragAtTime(FxStickerEntity sticker, float sec) {
        if (null != sticker) {
            int size = sticker.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity firstPoint = sticker.moveDragList.get(0);
                if (null != firstPoint) {
                    float start = firstPoint.startTime;
                    if (sec <= start) {
                        return firstPoint;
                    }
                    FxMoveDragEntity endPoint = sticker.moveDragList.get(size - 1);
                    if (sec >= endPoint.endTime) {
                        return endPoint;
                    }
                    for (FxMoveDragEntity point : sticker.moveDragList) {
                        if (null != point) {
                            if (sec >= start && sec < point.endTime) {
                                return point;
                            }
                            start = point.endTime;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Range for the next sticker, set by the add button and again by addStickerFromPath before
     * addGifSticker reads it.
     */
    float stickerStartSec = 0.0f;
    float stickerEndSec = 0.0f;
    /**
     * Surface position recorded after playback setup; -1 until then, and passed with each new
     * sticker.
     */
    float stickerX = -1f;
    float stickerY = -1f;

    /**
     * Returns a file Uri for the crop output under stickerDirPath, or null when external storage
     * is not mounted. The name is "sticker", the 14-digit yyyyMMddHHmmss stamp and the source
     * file's extension, with "png" when none can be found; localGifPath remembers it for
     * handleCroppedResult.
     */
    private Uri createCropOutputUri(Uri sourceUri) {
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File folderFile = new File(stickerDirPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String time = simpleDateFormat.format(date);
        // The source path is resolved first as an SD card path and then through the content
        // resolver; it only supplies the extension.
        String path = UriUtils.uriToSdcardPath(sourceUri);
        if (StringUtils.isBlank(path)) {
            path = UriUtils.getPathFromUri(currentActivity, sourceUri);
        }
        String extension = FileUtils2.getFileExtension(path);
        if (StringUtils.isBlank(extension)) {
            extension = "png";
        }
        Logger.error("test", "========ext=" + extension);
        String fileName = "sticker" + time + "." + extension;
        localGifPath = stickerDirPath + fileName;

        cropFile = new File(localGifPath);
        Logger.error("test", "========protraitFile=" + cropFile);
        cropOutputUri = Uri.fromFile(cropFile);
        return cropOutputUri;
    }

    /**
     * Shows UCrop's error message when the result carries one, otherwise a generic error toast.
     */
    private void handleCropError(Intent result) {
        Throwable error = UCrop.getError(result);
        if (error != null) {
            Logger.errorWithException("ConfigGifActivity", "handleCropError: ", error);
            ToastUtil.showText(error.getMessage());
        } else {
            ToastUtil.showResText(R.string.toast_unexpected_error);
        }
    }

    /**
     * Only file results are accepted, and the sticker uses localGifPath, the name
     * createCropOutputUri chose, not the returned Uri. Before the engine exists the path waits in
     * pendingLocalGifPath for the first window focus. The image also goes to the emoji panel's
     * user stickers when that panel exists.
     */
    private void handleCroppedResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            if ("file".equals(resultUri.getScheme())) {
                if (previewEngine != null) {
                    addStickerFromPath(0, "UserAddLocalGif", localGifPath, 0);
                    if (emojiAdapter != null) {
                        emojiAdapter.addUserSticker(localGifPath, 3);
                    }
                } else {
                    pendingLocalGifPath = localGifPath;
                }
            } else {
                ToastUtil.showResText(R.string.toast_unexpected_error);
            }
        } else {
            ToastUtil.showResText(R.string.toast_cannot_retrieve_cropped_image);
        }
    }

    /**
     * Dispatches results of the store, drawing, crop, picker, camera and material screens; only
     * RESULT_OK results are handled, except crop errors.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("ConfigGifActivity", "onActivityResult===========" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GIF_STORE:
                    if (data != null) {
                        // The store may return a "gif_path" extra or only a content Uri; an empty
                        // path falls back to resolving the Uri.
                        String gifPath = data.getStringExtra("gif_path");
                        addStickerFromPath(0, "UserAddOnlineGif",
                                TextUtils.isEmpty(gifPath) ? FileUtil.getFilePathFromUri(this, data.getData()) : gifPath,
                                0);
                        Logger.info("VideoEditorApplication.isFirstShowDargFunction",
                                "VideoEditorApplication.isFirstShowDargFunction" +
                                        VideoEditorApplication.isFirstShowDargFunction);
                        if (!VideoEditorApplication.isFirstShowDargFunction) {
                            VideoEditorApplication.isFirstShowDargFunction = true;
                            if (mainHandler != null) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTutorialPopup();
                                    }
                                }, 300);
                            }
                        }
                    }
                    break;
                case REQUEST_DRAW_STICKER:
                    if (data != null) {
                        // A drawn sticker is sized square at the full screen width and is also
                        // added to the emoji panel's user stickers.
                        addStickerFromPath(0, "UserAddLocalGif",
                                data.getStringExtra("draw_sticker_path"), screenWidth);
                        if (emojiAdapter != null) {
                            emojiAdapter.addUserSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                // UCrop reports its result with this request code; handleCroppedResult reads the
                // output.
                case 69:
                    handleCroppedResult(data);
                    break;
                case REQUEST_CROP_GIF:
                    if (pendingCropUri != null) {
                        startCrop(pendingCropUri);
                    }
                    break;
                case REQUEST_PICK_LOCAL_GIF:
                    // GIFs from 1 to 512 px wide are added directly; a wider GIF, or one whose
                    // width reads as 0, only gets a toast. Any other image is sent to cropping, so
                    // a 600 px GIF is refused while a PNG opens the cropper.
                    if (data != null && data.getData() != null) {
                        String path = FileUtil.getFilePathFromUri(currentActivity, data.getData());
                        if (!StringUtils.isBlank(path)) {
                            if (path.toLowerCase().endsWith(".gif")) {
                                int[] imgSize = BitmapUtils.getImageInfo(path);
                                if (imgSize[0] != 0 && imgSize[0] <= 512) {
                                    addStickerFromPath(0, "UserAddLocalGif", path, 0);
                                    break;
                                }
                                ToastUtil.showResText(R.string.import_gif_width_limit);
                                break;
                            }
                            startCrop(data.getData());
                        }
                    }
                    break;
                case REQUEST_TAKE_PHOTO_CODE:
                    // The photo path is resolved first as an SD card path and then through the
                    // content resolver; a blank path adds nothing.
                    if (data != null && data.getData() != null) {
                        String path = UriUtils.uriToSdcardPath(data.getData());
                        if (StringUtils.isBlank(path)) {
                            path = UriUtils.getPathFromUri(currentActivity, data.getData());
                        }
                        if (!StringUtils.isBlank(path)) {
                            addStickerFromPath(0, "UserAddLocalGif", path, 0);
                        }
                    }
                    break;
                // Stores the tab of the applied material as its position among type-1 materials
                // plus 4, so a match at index 2 saves "last_tab" 6; the emoji panel then restores
                // that tab when a material id came back.
                case 24:
                    if (data != null) {
                        int materialId = data.getIntExtra("apply_new_material_id", 0);
                        List<Material> materials =
                                VideoEditorApplication.getInstance().getProjectManager().database
                                        .getMaterialsByType(1);
                        for (int i = 0; i < materials.size(); i++) {
                            if (materials.get(i).getId() == materialId) {
                                SharedPreferences.Editor editor =
                                        getSharedPreferences("emoji_preferences", MODE_PRIVATE).edit();
                                i += 4;
                                editor.putInt("last_tab", i).commit();
                                break;
                            }
                        }
                        if (emojiAdapter != null && materialId != 0) {
                            emojiAdapter.restoreLastTab();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == 96) {
            handleCropError(data);
        }
    }

    /**
     * Unchanged projects leave without asking and return the original GIF sticker list.
     */
    @Override
    public void onBackPressed() {
        if (stickersModified) {
            showSaveDialog();
        } else {
            saveAndExit(false);
        }
    }

    /**
     * Reads the project and start position from the intent, strips appended clips, keeps a copy
     * for discarding, then builds views, handlers and event registration; the preview itself waits
     * for the first window focus.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.activity_conf_gif);

        Intent intentStart = getIntent();
        if (intentStart != null && intentStart.getExtras() != null) {
            final String categoryType = intentStart.getExtras().getString("powertype");
            if (null != categoryType) {
                this.categoryType = Integer.valueOf(categoryType);
            }
        }

        mediaDatabase = (MediaDatabase) intentStart.getSerializableExtra("serializableImgData");
        // Both sizes default to the screen width, giving a square preview when the extras are
        // absent.
        glWidth = intentStart.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intentStart.getIntExtra("glHeightEditor", screenWidth);
        renderTime = intentStart.getFloatExtra("editorRenderTime", 0);
        clipIndex = intentStart.getIntExtra("editorClipIndex", 0);

        // The last clip is checked first, so a project whose only clip is an appended one loses it
        // as the trailing clip and no leading clip is taken.
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        int index = clipArray.size() - 1;
        if (index >= 0) {
            trailingClip = clipArray.get(index);
            if (trailingClip.isAppendClip) {
                clipArray.remove(index);
            } else {
                trailingClip = null;
            }
        }

        if (clipArray.size() > 0) {
            leadingClip = clipArray.get(0);
            if (leadingClip.isAppendClip) {
                clipArray.remove(0);
                // Removing a leading clip restarts at 0 and shifts audio by its length, e.g. a
                // 1,500 ms intro gives audioOffsetMs 1500.
                renderTime = 0;
                audioOffsetMs = leadingClip.duration;
            } else {
                leadingClip = null;
            }
        }

        // A clip index past the end, for instance one that pointed at the removed trailing clip,
        // moves to the last clip and 100 ms before the end: 12,000 ms total gives 11.9 s.
        if (clipArray.size() > 0 && clipIndex >= clipArray.size()) {
            clipIndex = clipArray.size() - 1;
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        Logger.debug("Sticker",
                "onCreate editorRenderTime:" + renderTime + " | editorClipIndex:" + clipIndex);

        // The copy used to discard edits is a deep copy of the gif sticker list, made here
        // before any edit.
        new Thread() {
            @Override
            public void run() {
                // run() is called directly rather than start(), so this body executes on the
                // calling thread and the copy is complete before initViews runs.
                gifStickerListCopy = new ArrayList<>();
                if (null != mediaDatabase && null != mediaDatabase.getStickerList()) {
                    gifStickerListCopy.addAll(
                            ObjectCopier.deepCopyList(mediaDatabase.getGifStickerList()));
                }
            }
        }.run();

        // initViews creates mainHandler, which the timeline handler, event listener and every
        // later message need.
        initViews();
        initTimelineHandler();
        registerStickerEvents();
        this.getResources().getInteger(
                R.integer.popup_delay_time);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Releases timeline bitmaps and the overlay, clears the static URL and the application's
     * download listener if it still points here, unregisters events, unbinds services and empties
     * all three handlers so no delayed runnable touches released views.
     */
    @Override public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        if (freePuzzleView != null) {
            freePuzzleView.release();
        }
        pendingOnlineGifUrl = null;
        if (VideoEditorApplication.getInstance().downloadListener == this) {
            VideoEditorApplication.getInstance().downloadListener = null;
        }
        super.onDestroy();
        unregisterStickerEvents();
        unbindAllServices();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
    }

    /**
     * Home behaves like back; the tick item saves and leaves without asking.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_next_tick) {
            saveAndExit(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only a playing preview is paused and marked for restore; its video clips and services stop
     * with it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        WindowHelper.clearCache(ConfigGifActivity.this);

        if (previewEngine != null && previewEngine.isPlaying()) {
            resumeNeedsRestore = true;
            previewEngine.pause();
            previewEngine.stopVideoClips();
            pauseAllServices();
        } else {
            resumeNeedsRestore = false;
        }
    }

    /**
     * Only request code 2 is handled, with a toast for grant or refusal; the refusal text has the
     * app name substituted into it.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                     int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.info(null,
                "onRequestPermissionsResult" + " requestCode:" + requestCode + " permissions:" +
                        Logger.joinObjects(permissions) + " grantResults:" +
                        Logger.joinInts(grantResults));

        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showResText(
                        R.string.user_permit_permission_take_picture_tip);
            } else {
                ToastUtil.showText(getString(R.string.user_refuse_permission_camera_tip)
                        .replace("V Recorder", getResources().getText(R.string.app_name)));
            }
        }
    }

    @Override protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();

        WindowHelper.resetState(ConfigGifActivity.this);

        if (previewEngine != null) {
            previewEngine.setBackgroundPaused(true);
        }

        // Restarts playback that onPause paused, 800 ms after resume, reconnecting any service
        // that was unbound meanwhile.
        if (resumeNeedsRestore) {
            resumeNeedsRestore = false;
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewEngine.play();
                        resumeAllServices();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }
        // A queued online GIF is added once and the field reset, so a later resume does not add it
        // again.
        if (!TextUtils.isEmpty(pendingOnlineGifUrl)) {
            addStickerFromPath(0, "UserAddOnlineGif", pendingOnlineGifUrl, 0);
            pendingOnlineGifUrl = "";
        }
    }

    /**
     * With FxConfig.cropEnabled set, the render thread's active surface is cleared when the
     * activity stops.
     */
    @Override public void onStop() {
        super.onStop();
        Logger.info("ConfigGifActivity", "ConfigStickerActivity stopped");
        if (previewEngine != null) {
            previewEngine.setBackgroundPaused(false);
            if (FxConfig.cropEnabled && previewEngine.getView() != null) {
                HLRenderThread.clearActiveSurface();
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        resumed = hasFocus;
        // Only the first window focus builds the preview and restores the stickers; later focus
        // changes only update resumed.
        if (firstWindowFocus) {
            firstWindowFocus = false;
            initPlaybackView();
            windowReady = true;
            // Posted after message 8 was queued, so it runs once playback has been rebuilt: it
            // seeks a video clip to the resume point, scrolls the timeline, restores stickers,
            // then adds a queued crop result 800 ms later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
                    if (mediaClip != null &&
                            mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                        // The video seeks to the clip-local position: a clip starting at 4.0 s,
                        // renderTime 5.5 s and 2,000 ms trimmed give 2000 + 1500 = 3500 ms.
                        float time =
                                playbackController.getClipStartTime(clipIndex);
                        previewEngine.seekVideo(mediaClip.getTrimStartTime() +
                                (int) ((renderTime - time) * 1000));
                    }

                    timelineView.scrollTo(
                            (int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt(
                            (int) (renderTime * 1000)));
                    restoreStickers();

                    if (pendingLocalGifPath != null) {
                        // The queued path is read inside the runnable, so it must not be cleared
                        // before it runs; it is cleared only at the end.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addStickerFromPath(0, "UserAddLocalGif",
                                        pendingLocalGifPath, 0);
                                localGifAdded = true;

                                if (emojiAdapter != null) {
                                    emojiAdapter.addUserSticker(pendingLocalGifPath, 3);
                                    deferredLocalGifPath = null;
                                } else {
                                    deferredLocalGifPath = pendingLocalGifPath;
                                }
                                pendingLocalGifPath = null;
                            }
                        }, 800);
                    }
                }
            });
        }
    }

    /**
     * False until the first window focus has built the preview; RenderHandler ignores message 8
     * until then.
     */
    private boolean windowReady = false;

    /**
     * Load-more entry: advances the current tab's page counter so refreshGiphyList appends, and
     * raises loadMoreFlag on the love page or refreshFlag on the fun page; the offset already
     * equals the number of items held. Offline, only a toast and a stopped spinner follow.
     */
    public void loadMoreGiphy() {
        if (NetworkUtil.isNetworkConnected(currentActivity)) {
            if (currentTab == 2) {
                loveNextPage++;
                loadMoreFlag = 1;
                pullRecyclerView.setPullRefreshEnable(true);
            } else if (currentTab == 3) {
                funNextPage++;
                pullRecyclerView.setPullRefreshEnable(true);
                refreshFlag = 1;
            }
            refreshGiphyList();
        } else {
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
            if (currentTab == 2) {
                pullRecyclerView.setPullLoadMoreCompleted();
            } else if (currentTab == 3) {
                pullRecyclerView.setPullLoadMoreCompleted();
            }
        }
    }

    /**
     * Most GIF stickers allowed to overlap the playhead when the add button is pressed.
     */
    private static final int MAX_GIF_STICKER_COUNT = 5;
    /**
     * Playhead time where the current recording starts, moved to the end of the kept path in
     * onCellDragStart.
     */
    private float dragStartTime;

    /**
     * Sticker end before recording started; used as the lowest end when recording stops.
     */
    private float dragEndTime;

    /**
     * True while a move-drag recording runs, between onCellDragStart and the next release or
     * playback reset.
     */
    private boolean isMoveDragging;

    /**
     * Touching the timeline pauses a playing preview and its services and shows the overlay; the
     * overlay's draw-all flag is cleared and the duration button hides until the touch settles.
     */
    @Override
    public void onTouchDown(GifTimelineView view) {
        if (previewEngine != null && previewEngine.isPlaying()) {
            previewEngine.pause();
            if (voiceService != null) {
                voiceService.pausePlay();
            }
            if (audioService != null) {
                audioService.pausePlay();
            }
            if (fxSoundService != null) {
                fxSoundService.pausePlay();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }
        if (null != freePuzzleView) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    /**
     * Any sticker edit sets it; onBackPressed asks to save only when it is true.
     */
    private boolean stickersModified = false;

    /**
     * Runs when a timeline scroll settles. A user scroll that lands on a sticker snaps the
     * playhead just inside its nearer end and selects it; a programmatic one only selects the
     * sticker under the current render time.
     */
    @Override
    public void onSeekTo(boolean byUser, float sec) {
        Logger.info("StickerPos", "onTouchTimelineUp:" + byUser);
        if (previewEngine == null) {
            return;
        }

        if (byUser) {
            currentSticker = findStickerAtTime(sec);
            if (currentSticker != null) {
                int cur_start_time_ms = currentSticker.gVideoStartTime;
                int cur_end_time_ms = currentSticker.gVideoEndTime;

                currentSticker.startTime = cur_start_time_ms / 1000.f;
                currentSticker.endTime = cur_end_time_ms / 1000.f;

                float seekSec;
                // For a sticker from 2.0 s to 6.0 s the midpoint is 4.0 s: landing at 4.5 s seeks
                // to 5.999 s, landing at 3.0 s seeks to 2.001 s.
                if (sec >= (currentSticker.startTime + currentSticker.endTime) / 2) {
                    seekSec = currentSticker.endTime - 0.001f;
                } else {
                    seekSec = currentSticker.startTime + 0.001f;
                }
                seekToTimelineTo(seekSec);
                int seekMs = (int) (seekSec * 1000);
                timelineView.scrollTo(seekMs, false);
                seekText.setText(SystemUtility.getTimeMinSecFormt(seekMs));

                // The token is looked up at the time the scroll landed, not at the snapped time.
                int currendRenderTimeMs = (int) (sec * 1000);
                selectedToken = freePuzzleView.getTokenList()
                        .findTokenAtTime(4, currendRenderTimeMs);
            }
        } else {
            selectedToken = null;
            float renderTime = previewEngine.getRenderTime();
            currentSticker = timelineView.findStickerAtPosition(renderTime);
        }

        if (currentSticker != null) {
            freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
            syncStickerPosition(false);
            freePuzzleView.setIsDrawShow(true);

            Message msg = new Message();
            msg.what = 34;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }

            mediaDatabase.updateGifStickerSort(currentSticker);
        }

        updateStickerButtons(currentSticker);

        // When the playhead left the sticker, its token hides its controls, drag mode is on and
        // the timeline is locked until onCellReleased undoes it.
        if (isDragOutOfTimenline) {
            if (null != freePuzzleView) {
                FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                if (null != freeCellToken) {
                    freeCellToken.setControlsHidden(true);
                }
                freePuzzleView.setTouchDrag(true);
            }

            timelineView.setLock(true);
            durationButton.setVisibility(View.GONE);
        }

        // Services seek 200 ms later to the settled render time plus audioOffsetMs, and then the
        // seek-moving flag raised in onTimelineChanged is cleared.
        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekTo((int) (previewEngine.getRenderTime() * 1000) + audioOffsetMs,
                                previewEngine.isPlaying());
                    }
                    if (voiceService != null) {
                        voiceService.seekTo((int) (previewEngine.getRenderTime() * 1000) + audioOffsetMs,
                                previewEngine.isPlaying());
                    }

                    if (fxSoundService != null) {
                        fxSoundService.seekTo(
                                (int) (previewEngine.getRenderTime() * 1000) + audioOffsetMs,
                                previewEngine.isPlaying());
                    }
                    previewEngine.setSeekMovingFlag(false);
                }
            }, 200);
        }
    }

    /**
     * Called as the timeline scrolls: updates the label, seeks the paused preview, marks the seek
     * as in progress until onSeekTo clears it, resets the track layer, and sets
     * isDragOutOfTimenline when no sticker covers the new time or it left the current sticker's
     * range. The flag is only set here, never cleared.
     */
    @Override
    public void onTimelineChanged(int endMs) {

        int currentRenderTime = timelineView.timelineToMsec(endMs);
        Logger.info("ConfigGifActivity", "================>" + currentRenderTime);
        seekText.setText(SystemUtility.getTimeMinSecFormt(currentRenderTime));

        previewEngine.setSeekMovingFlag(true);
        seekToTime(currentRenderTime);

        if (previewEngine.getTrackLayer() != -1) {
            previewEngine.setTrackLayer(-1);
        }
        if (timelineView.findStickerAtTime(currentRenderTime) == null) {
            isDragOutOfTimenline = true;
        }
        if (currentSticker != null) {
            if (currentRenderTime > currentSticker.gVideoEndTime ||
                    currentRenderTime < currentSticker.gVideoStartTime) {
                isDragOutOfTimenline = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + isDragOutOfTimenline);
    }

    /**
     * Called when a timeline handle is released. For the start handle of a sticker in a video clip
     * the start is taken from where the decoder really stopped, converted to project time; for the
     * end handle a sticker with a move path is kept 100 ms short of the project end. Afterwards
     * the token window, timeline, label and effects are updated and the project is marked
     * modified.
     */
    @Override
    public void onStickerDragEnd(int style, final FxStickerEntity currentSticker) {
        float sec;
        // 0: start handle, otherwise the end handle
        if (style == 0) {
            int cur_start_time_ms = currentSticker.gVideoStartTime;
            int startClipIndex = seekToTimelineTo(cur_start_time_ms / 1000.f);

            MediaClipEntity currentClip = playbackController.getClipAt(startClipIndex);

            if (currentClip != null && currentClip.type == MediaType2.Video) {
                int curPlayingTime = MediaPin.getCurrentVideoPosition();
                Logger.info("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" +
                        curPlayingTime + " render_time:" + previewEngine.getRenderTime() * 1000);
                // Decoder position plus the clip's timeline start minus its trim: 3,200 ms in a
                // clip that starts at 4.0 s with 1.0 s trimmed gives 6,200 ms.
                int render_time =
                        curPlayingTime + (int) ((currentClip.gVideoClipStartTime -
                                currentClip.trimStartTime) * 1000);
                Logger.info("Sticker",
                        "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);
                // A start that reached the end is pulled 500 ms before it, and anything within the
                // first 20 ms snaps to 0.
                if (render_time >= currentSticker.gVideoEndTime) {
                    render_time = currentSticker.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                seekToTimelineTo(render_time / 1000.f);
                currentSticker.gVideoStartTime = render_time;
            }
            if (selectedToken != null) {
                selectedToken.setOffset(currentSticker.gVideoStartTime,
                        currentSticker.gVideoEndTime);
            }
            currentSticker.startTime = currentSticker.gVideoStartTime / 1000.f;
            freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
            sec = currentSticker.startTime;
        } else {
            // With 10 s total, an end at or beyond 9,900 ms becomes 9,900 ms.
            if (currentSticker.moveDragList.size() > 0) {
                if (playbackController != null) {
                    if (currentSticker.gVideoEndTime >=
                            playbackController.getRenderData().getTotalDuration() * 1000 - 100) {
                        currentSticker.gVideoEndTime =
                                (int) (playbackController.getRenderData().getTotalDuration() * 1000 - 100);
                    }
                }
            }
            if (selectedToken != null) {
                selectedToken.setOffset(currentSticker.gVideoStartTime,
                        currentSticker.gVideoEndTime);
            }
            currentSticker.endTime = currentSticker.gVideoEndTime / 1000.f;
            freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
            // Seeking 1 ms before the end keeps the playhead inside the sticker's range.
            sec = currentSticker.endTime - 0.001f;

            seekToTimelineTo(sec);
        }

        int ms = (int) (sec * 1000);
        timelineView.scrollTo(ms, false);
        seekText.setText(SystemUtility.getTimeMinSecFormt(ms));
        updateStickerButtons(currentSticker);

        final FreeCellToken cell = freePuzzleView.getTokenList().getCurrentToken();
        if (null != cell) {
            cell.setOffset(currentSticker.gVideoStartTime,
                    currentSticker.gVideoEndTime);
        }

        if (currentSticker.moveDragList.size() > 0) {
            syncStickerPosition(false);
        }

        // 50 ms later the overlay is shown only when the playhead lies in the token's window set
        // by setOffset, start included and end excluded.
        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (previewEngine != null && cell != null) {
                        int curPlayTime = (int) (previewEngine.getRenderTime() * 1000);
                        if (curPlayTime >= cell.offsetX && curPlayTime < cell.offsetY) {
                            freePuzzleView.setIsDrawShow(true);
                        } else {
                            freePuzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);
        }

        stickersModified = true;

        Message msg = new Message();
        msg.what = 34;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Called while a handle moves: the token window and time label follow the handle, the
     * sticker's second-based range is widened by 1 s on the moving side, effects are refreshed and
     * the preview seeks to the handle. onStickerDragEnd later sets startTime or endTime from the
     * millisecond values.
     */
    @Override
    public void onStickerDragging(int style, FxStickerEntity currentSticker) {
        float sec;
        // 0: start handle, otherwise the end handle
        if (style == 0) {
            if (selectedToken != null) {
                selectedToken.setOffset(currentSticker.gVideoStartTime,
                        currentSticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(
                    currentSticker.gVideoStartTime));
            sec = currentSticker.gVideoStartTime / 1000.f;
            currentSticker.startTime = sec - 1.0f;
        } else {
            if (selectedToken != null) {
                selectedToken.setOffset(currentSticker.gVideoStartTime,
                        currentSticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(
                    currentSticker.gVideoEndTime));
            sec = currentSticker.gVideoEndTime / 1000.f;
            currentSticker.endTime = 1.0f + sec;
        }
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(34);
        }

        seekToTimelineTo(sec);
    }

    @Override public void onStickerSelected(final FxStickerEntity currentSticker) {
    }


    /**
     * Pauses without unbinding, so resumeAllServices or a bind call can restart them.
     */
    private synchronized void pauseAllServices() {
        if (audioService != null) {
            audioService.pausePlay();
        }
        if (voiceService != null) {
            voiceService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Restarts bound services and binds any missing ones; newly bound services start from their
     * connection callbacks.
     */
    private synchronized void resumeAllServices() {
        if (audioService != null) {
            audioService.startPlay();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * Codes 1 to 4 refresh the emoji panel, and 2 also shows the no-data view when the saved list
     * is empty; 5 opens DrawStickerActivity, whose result returns as REQUEST_DRAW_STICKER.
     */
    private class StickerEventListener implements EventListener {
        @Override public void onEvent(EventMessage event) {
            int type = event.getCode();
            switch (type) {
                case 1:
                    if (emojiAdapter != null) {
                        emojiAdapter.refresh();
                    }
                    break;
                case 2:
                    if (emojiAdapter != null) {
                        emojiAdapter.refresh();
                    }
                    if (stickerListAdapter != null && stickerListAdapter.getItemCount() <= 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (emojiAdapter != null) {
                        emojiAdapter.refresh();
                    }
                    break;
                case 4:
                    if (emojiAdapter != null) {
                        emojiAdapter.refresh();
                    }
                    break;
                case 5:
                    Intent intent = new Intent(currentActivity, DrawStickerActivity.class);
                    ConfigGifActivity.this.startActivityForResult(intent, REQUEST_DRAW_STICKER);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Seeks the decoder of the clip under render_time to the current render time and resumes clip
     * playback; an image clip returns before either step. Both steps are posted with no delay, so
     * they run after the current message and in this order.
     */
    private void seekToPreparedClip(float render_time) {
        if (previewEngine == null) return;
        if (playbackController == null) return;
        int tmp_cur_clip_index =
                playbackController.getClipIndexByTime(render_time);
        ArrayList<MediaClipEntity> pipClipList =
                playbackController.getRenderData().getClipList();
        if (pipClipList == null) {
            return;
        }
        Logger.info("ClearVideoPath",
                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" +
                        tmp_cur_clip_index);
        final MediaClipEntity pipClip = pipClipList.get(tmp_cur_clip_index);
        if (pipClip.type == MediaType2.Image) {
            return;
        }

        // Clip-local position: render time 6.0 s, clip start 4.0 s and 1.5 s trimmed give 3.5 s,
        // sought as 3,510 ms; positions up to 0.1 s are not sought.
        final float seek_time =
                previewEngine.getRenderTime() - pipClip.gVideoClipStartTime +
                        pipClip.trimStartTime;
        Logger.info("ConfigGifActivity",
                "prepared===" + previewEngine.getRenderTime() + "===" + pipClip.gVideoClipStartTime +
                        "===" + pipClip.trimStartTime);
        if (seek_time > 0.1) {
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek",
                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        previewEngine.seekVideo(
                                (int) (seek_time * 1000) + 10);
                    }
                }, 0);
            }
        }

        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (previewEngine == null) return;
                    previewEngine.resumeVideoClips();
                }
            }, 0);
        }
    }

    /**
     * Seeks the preview to the given timeline position.
     */
    private void seekToTime(int msec) {
        // Positions a paused preview at msec: sets the render time and, inside a video clip, seeks
        // the decoder to the clip-local position. Exactly the total is moved 1 ms earlier, so
        // 10,000 ms of 10,000 becomes 9,999 and stays inside the timeline.
        if (previewEngine.isPlaying()) {
            return;
        }
        if (durationMs == 0) {
            return;
        }
        if (msec == durationMs) {
            msec -= 1;
        }
        float sec = msec / 1000.f;
        previewEngine.setRenderTime(sec);
        ArrayList<MediaClipEntity> pipClipList =
                playbackController.getRenderData().getClipList();
        if (pipClipList != null) {
            MediaClipEntity pipClip =
                    pipClipList.get(playbackController.getClipIndexByTime(sec));
            if (pipClip.type == MediaType2.Video) {
                // Render time 6.0 s in a clip starting at 4.0 s with 1.5 s trimmed seeks to 3,500
                // ms; a negative position is not sought.
                final float seek_time =
                        sec - pipClip.gVideoClipStartTime + pipClip.trimStartTime;
                if (seek_time >= 0) {
                    previewEngine.seekVideo(
                            (int) (seek_time * 1000));
                }
            }
        }
    }

    /**
     * Recreates one overlay token per saved GIF sticker with its border, time window, tag, stored
     * matrix and scale, then selects the sticker at the render time and, 50 ms later, shows and
     * positions it. Called from the first window focus after playback is built.
     */
    private void restoreStickers() {
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            Logger.debug("StickerPos",
                    "initStickerFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" +
                            freePuzzleView.centerY);
            Logger.debug("StickerPos",
                    "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX +
                            "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterSync = true;
        }
        // previewEnabled is set only when there are stickers to restore.
        if (mediaDatabase.getGifStickerList().size() > 0) {
            FxConfig.previewEnabled = true;
            freePuzzleView.setTokenList("FreePuzzleViewFxGifStickerEntity");
            for (FxStickerEntity entity : mediaDatabase.getGifStickerList()) {
                int[] border = entity.border;
                // A stored border with a non-zero origin is turned into an origin-0 width and
                // height in place: 10, 20, 210, 220 becomes 0, 0, 200, 200.
                if (border[0] != 0 || border[1] != 0) {
                    border[2] -= border[0];
                    border[3] -= border[1];
                    border[0] = 0;
                    border[1] = 0;
                }
                FreeCellToken freeCellToken = freePuzzleView.addToken("s", border, 4);
                freePuzzleView.setDeleteListener(
                        new com.obsavel.videoeditor.tool.FreePuzzleView.DeleteListener() {
                            @Override
                            public void onDelete(FreeCellToken token) {
                                onTokenDeleteRequested(token);
                            }
                        });
                freePuzzleView.setMirrorListener(
                        new com.obsavel.videoeditor.tool.FreePuzzleView.MirrorListener() {
                            @Override
                            public void onMirror(FreeCellToken token) {
                                toggleMirror();
                            }
                        });
                freeCellToken.setOffset((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
                // Restored tokens get an empty matrix listener; their later moves are written back
                // by the overlay's PuzzleListener instead.
                freeCellToken.setMatrixListener(new FreeCellToken.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] om_matrix, Matrix matrix) {
                    }
                });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(entity.border);
                freeCellToken.setHidden(false);
                freeCellToken.setTag(entity.id);
                // rotate_init holds the token scale factor saved during a scale gesture; a
                // restored value is applied and the token starts hidden.
                float rotateInit = entity.rotate_init;
                if (rotateInit != 0) {
                    freeCellToken.scaleFactor = rotateInit;
                    freeCellToken.visible = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(entity.matrix_value);
                freeCellToken.setMatrixAndUpdate(matrix);
            }
            // The sticker at the render time becomes current, with findStickerAtTime's first-call
            // handling of a start exactly on a sticker end.
            if ((currentSticker = findStickerAtTime(previewEngine.getRenderTime())) != null) {
                freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                mainHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                        // The first sync rescales a sticker saved at another preview size and
                        // stores the new size, so the second one runs with a scale of 1 and only
                        // recentres.
                        if (currentSticker.stickerModifyViewWidth != glWidth
                                || currentSticker.stickerModifyViewHeight != glHeight) {
                            syncStickerPosition(false);
                        }
                        syncStickerPosition(false);
                    }
                }, 50);
            }
        }
        updateStickerButtons(currentSticker);
    }

    /**
     * Binds views, makes the preview container square at the screen width, wires the toolbar and
     * click handlers, and creates mainHandler and the overlay's gesture listener. The add and
     * delete buttons start disabled until playback is ready.
     */
    private void initViews() {

        previewContainer =
                (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        LinearLayout.LayoutParams previewContainerParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewContainerParams);

        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);

        timelineView =
                (GifTimelineView) findViewById(R.id.timeline_view_conf_sticker);

        addStickerButton =
                (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton =
                (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        openGlContainer =
                (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ClickHandler onClickListener = new ClickHandler();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_gif));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        previewContainer.setOnClickListener(onClickListener);
        previewButton.setOnClickListener(onClickListener);
        deleteStickerButton.setOnClickListener(onClickListener);
        addStickerButton.setOnClickListener(onClickListener);
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);
        mainHandler = new RenderHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        freePuzzleView =
                (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);

        freePuzzleView.setPuzzleListener(
                new com.obsavel.videoeditor.tool.FreePuzzleView.PuzzleListener() {
                    // Ends a drag: the current token shows its controls again, drag mode and the
                    // timeline lock are lifted, the duration button returns and the playhead
                    // counts as inside the sticker.
                    @Override
                    public void onCellReleased() {
                        if (freePuzzleView != null) {
                            FreeCellToken freeCellToken = freePuzzleView.getTokenList().getCurrentToken();
                            if (freeCellToken != null) {
                                freeCellToken.setControlsHidden(false);
                            }
                            freePuzzleView.setTouchDrag(false);
                        }
                        timelineView.setLock(false);
                        timelineView.invalidate();
                        durationButton.setVisibility(View.VISIBLE);
                        isDragOutOfTimenline = false;
                    }

                    // Called for each gesture step. Mode 1 moves the sticker: while recording it
                    // appends path samples, otherwise it edits the path point covering the
                    // playhead or the base position. Mode 3 scales and rotates. Both copy the
                    // matrix into the sticker and send message 34.
                    @Override
                    public void onCellChanged(int cellmode, Matrix matrix,
                                              float translate_dx, float translate_dy,
                                              float scale_sx, float scale_sy,
                                              float rotate_degrees, float[] values,
                                              float centerX, float centerY,
                                              float rotationChange, double cosDegree,
                                              float distance2Center, boolean actionMoving) {
                        Logger.info("Sticker",
                                "freePuzzleView_sticker.OnCellDateListener " + "mode:" +
                                        cellmode + " translate_dx:" + translate_dx +
                                        " translate_dy:" + translate_dy + " scale_sx:" +
                                        scale_sx + " scale_sy:" + scale_sy +
                                        " rotate_degrees:" + rotate_degrees + " centerX:" +
                                        centerX + " centerY:" + centerY + " rotationChange:" +
                                        rotationChange + " cosDegree:" + cosDegree);
                        // With no selection, the sticker 10 ms past the playhead is used; if none
                        // covers it the step is ignored.
                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(
                                    previewEngine.getRenderTime() + 0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }
                        if (previewEngine == null) {
                            return;
                        }
                        if (cellmode == 1) {
                            if (isMoveDragging) {
                                // The first sample spans from dragStartTime, the end of the kept
                                // path, to now; each later sample from the previous sample's end
                                // to now, so segments follow each other without gaps. Later
                                // samples at time 0 are skipped. Samples are also appended
                                // straight to the sticker's path when it kept earlier points;
                                // otherwise the buffer is attached when recording stops.
                                int size = moveDragBuffer.size();
                                if (size == 0) {
                                    currentMoveDrag =
                                            new FxMoveDragEntity(dragStartTime,
                                                    previewEngine.getRenderTime(), centerX,
                                                    centerY);
                                    moveDragBuffer.add(currentMoveDrag);
                                } else {
                                    float renderTime = previewEngine.getRenderTime();
                                    if (renderTime > 0) {
                                        currentMoveDrag =
                                                new FxMoveDragEntity(
                                                        moveDragBuffer.get(size - 1).endTime,
                                                        renderTime, centerX, centerY);
                                        moveDragBuffer.add(currentMoveDrag);
                                        if (currentSticker.moveDragList.size() > 0) {
                                            currentSticker.moveDragList.add(currentMoveDrag);
                                        }
                                    }
                                }
                            } else {
                                // Without recording, a move edits the path point covering the
                                // playhead: the first point before the path starts, the last one
                                // after it ends, otherwise the matching segment. The loop stops at
                                // the first segment starting after the playhead.
                                int size = currentSticker.moveDragList.size();
                                if (size > 0) {
                                    float renderTime = previewEngine.getRenderTime();
                                    FxMoveDragEntity firstPoint =
                                            currentSticker.moveDragList.get(0);
                                    if (renderTime <= firstPoint.startTime) {
                                        firstPoint.posX = centerX;
                                        firstPoint.posY = centerY;
                                    } else {
                                        FxMoveDragEntity endPoint =
                                                currentSticker.moveDragList.get(size - 1);
                                        if (renderTime >= endPoint.endTime) {
                                            endPoint.posX = centerX;
                                            endPoint.posY = centerY;
                                        } else {
                                            for (FxMoveDragEntity point : currentSticker.moveDragList) {
                                                float start = point.startTime;
                                                if (renderTime >= start &&
                                                        renderTime < point.endTime) {
                                                    point.posX = centerX;
                                                    point.posY = centerY;
                                                    continue;
                                                }
                                                if (start > renderTime) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            matrix.getValues(currentSticker.matrix_value);
                            Message msg = new Message();
                            msg.what = 34;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(msg);
                            }

                            // A finished move, not a continuing one, pauses a playing preview.
                            if (!actionMoving && previewEngine.isPlaying()) {
                                previewEngine.pause();
                            }
                        } else if (cellmode == 3) {
                            // Sizes scale from the values stored when the previous gesture ended
                            // in onCellPressed.
                            currentSticker.stickerWidth =
                                    currentSticker.stickerInitWidth * scale_sx;
                            currentSticker.stickerHeight =
                                    currentSticker.stickerInitHeight * scale_sy;

                            if (null != freePuzzleView.getTokenList()) {
                                FreeCellToken freeCellToken =
                                        freePuzzleView.getTokenList().getCurrentToken();

                                if (freeCellToken != null) {
                                    currentSticker.rotate_init = freeCellToken.scaleFactor;
                                }
                            }

                            if (cellmode == 3) {
                                Logger.info("Sticker", "rotationChange-1:" + rotationChange);
                                // The reported change is turned into a clockwise angle from 0 to
                                // 360: -30 becomes 30 and 30 becomes 330.
                                if (rotationChange < 0) {
                                    rotationChange = -rotationChange;
                                } else {
                                    rotationChange = 360 - rotationChange;
                                }
                                Logger.info("Sticker", "rotationChange-2:" + rotationChange);
                                currentSticker.stickerRotation = rotationChange;
                            }

                            Logger.info("Sticker",
                                    "freePuzzleView_sticker" + ".OnCellDateListener" +
                                            " " + "oldRotation:" +
                                            currentSticker.stickerInitRotation +
                                            " curRot:" + currentSticker.stickerRotation +
                                            " changeRot:" + rotate_degrees);
                            matrix.getValues(currentSticker.matrix_value);
                            // Keeps the database's timing data in step with the edited sticker.
                            mediaDatabase.syncStickerTimes(currentSticker);

                            Message msg = new Message();
                            msg.what = 34;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(msg);
                            }
                        }
                    }

                    // Mirrors the overlay's drag-select state on the timeline and reports when it
                    // turns on.
                    @Override
                    public void onDragSelect(boolean selected) {
                        timelineView.setIsDragSelect(selected);
                        if (selected) {
                            WindowHelper.reportEvent(currentActivity,
                                    "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                        }
                    }

                    // Called when a gesture ends. A release other than scale or rotate stops a
                    // running recording: a last segment is added, the sticker end is set and the
                    // path merged, then 100 ms later the playhead moves to the new end. Without
                    // recording it edits the path point under the playhead like onCellChanged. In
                    // every case the current size and rotation become the base for the next
                    // gesture.
                    @Override
                    public void onCellPressed(int cellmode, Matrix matrix, float translate_dx,
                                              float translate_dy, float rotate_degrees,
                                              float centerX, float centerY, boolean actionMoving,
                                              boolean initPosition) {
                        stickersModified = true;

                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(
                                    previewEngine.getRenderTime() + 0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }

                        if (cellmode != 3) {
                            if (isMoveDragging) {
                                isMoveDragging = false;
                                timelineView.setIsDragSelect(false);
                                if (previewEngine.isPlaying()) {
                                    previewEngine.pause();
                                }
                                if (null != moveDragBuffer && moveDragBuffer.size() > 0) {
                                    float renderTime = previewEngine.getRenderTime();
                                    if (renderTime > 0) {
                                        // The last segment runs from the previous sample's end to
                                        // now and lasts at least until 0.5 s after the sticker
                                        // start: a sticker starting at 3.0 s released at 3.2 s
                                        // ends the segment at 3.5 s. At time 0 the last buffered
                                        // segment is reused.
                                        currentMoveDrag =
                                                new FxMoveDragEntity(0, renderTime, centerX,
                                                        centerY);
                                        currentMoveDrag.startTime =
                                                moveDragBuffer.get(moveDragBuffer.size() - 1).endTime;
                                        if (currentMoveDrag.endTime - currentSticker.startTime <
                                                0.5f) {
                                            currentMoveDrag.endTime =
                                                    currentSticker.startTime + 0.5f;
                                        }
                                        moveDragBuffer.add(currentMoveDrag);
                                    } else {
                                        currentMoveDrag = moveDragBuffer.get(
                                                moveDragBuffer.size() - 1);
                                    }
                                    // The sticker ends at whichever is later, the last segment's
                                    // end or the end it had before recording.
                                    if (currentMoveDrag.endTime >= dragEndTime) {
                                        currentSticker.endTime = currentMoveDrag.endTime;
                                    } else {
                                        currentSticker.endTime = dragEndTime;
                                    }
                                    currentSticker.gVideoEndTime =
                                            (int) (currentSticker.endTime * 1000);
                                    if (currentSticker.moveDragList.size() > 0) {
                                        currentSticker.moveDragList.add(currentMoveDrag);
                                    } else {
                                        currentSticker.moveDragList.addAll(moveDragBuffer);
                                    }
                                } else {
                                    currentSticker.endTime = dragEndTime;
                                    currentSticker.gVideoEndTime =
                                            (int) (currentSticker.endTime * 1000);
                                }
                                freePuzzleView.finishDrag();
                                moveDragBuffer = null;
                                currentMoveDrag = null;

                                // After the merge the playhead goes to 1 ms before the new end so
                                // the sticker stays visible with its token window updated and
                                // repositioned.
                                if (mainHandler != null) {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (currentSticker == null) {
                                                return;
                                            }
                                            float sec;
                                            sec = currentSticker.endTime - 0.001f;
                                            seekToTimelineTo(sec);
                                            int ms = (int) (sec * 1000);
                                            timelineView.scrollTo(ms, false);
                                            seekText.setText(SystemUtility
                                                    .getTimeMinSecFormt(ms));
                                            final FreeCellToken cell =
                                                    freePuzzleView.getTokenList().getCurrentToken();
                                            if (null != cell) {
                                                cell.setOffset(
                                                        currentSticker.gVideoStartTime,
                                                        currentSticker.gVideoEndTime);
                                            }
                                            syncStickerPosition(false);
                                        }
                                    }, 100);
                                }
                            } else {
                                int size = currentSticker.moveDragList.size();
                                if (size > 0) {
                                    float renderTime = previewEngine.getRenderTime();
                                    FxMoveDragEntity firstPoint =
                                            currentSticker.moveDragList.get(0);
                                    if (renderTime <= firstPoint.startTime) {
                                        firstPoint.posX = centerX;
                                        firstPoint.posY = centerY;
                                    } else {
                                        FxMoveDragEntity endPoint =
                                                currentSticker.moveDragList.get(size - 1);
                                        if (null != endPoint &&
                                                renderTime >= endPoint.endTime) {
                                            endPoint.posX = centerX;
                                            endPoint.posY = centerY;
                                        } else {
                                            for (FxMoveDragEntity point : currentSticker.moveDragList) {
                                                if (null == point) {
                                                    continue;
                                                }
                                                float start = point.startTime;
                                                if (renderTime >= start &&
                                                        renderTime < point.endTime) {
                                                    point.posX = centerX;
                                                    point.posY = centerY;
                                                    continue;
                                                }
                                                if (start > renderTime) {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            matrix.getValues(currentSticker.matrix_value);
                            mediaDatabase.syncStickerTimes(currentSticker);

                            if (!actionMoving) {
                                Message msg = new Message();
                                msg.what = 34;
                                if (mainHandler != null) {
                                    mainHandler.sendMessage(msg);
                                }
                            }
                        }
                        // Stored so scale factors in the next mode-3 gesture apply to the size
                        // this gesture reached.
                        currentSticker.stickerInitWidth = currentSticker.stickerWidth;

                        currentSticker.stickerInitHeight = currentSticker.stickerHeight;

                        currentSticker.stickerInitRotation = currentSticker.stickerRotation;
                    }

                    // When the touch lands on another GIF token visible at the current time, that
                    // token's sticker becomes current: controls hidden, drag mode on, timeline
                    // locked, the token selected, positioned and shown. The extra size-mismatch
                    // sync runs only until tokenSwitched is set.
                    @Override
                    public void onTokenTouched(float centerX, float centerY) {
                        if (currentSticker == null || previewEngine == null ||
                                null == freePuzzleView.getTokenList()) {
                            return;
                        }
                        float renderTime = previewEngine.getRenderTime();
                        int currendRenderTimeMs = (int) (renderTime * 1000);

                        FreeCellToken freeCellToken =
                                freePuzzleView.getTokenList()
                                        .findTokenAt(4,
                                                currentSticker.id, currendRenderTimeMs,
                                                centerX, centerY);

                        if (freeCellToken != null) {
                            if (currentSticker.id != freeCellToken.tag) {
                                if (null != freePuzzleView) {
                                    freePuzzleView.setTouchDrag(true);
                                }
                                freeCellToken.setControlsHidden(true);
                                timelineView.setLock(true);
                                timelineView.invalidate();

                                currentSticker =
                                        timelineView.findStickerById(freeCellToken.tag);
                                if (currentSticker != null) {
                                    timelineView.setCurStickerEntity(currentSticker);

                                    freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
                                    if (!tokenSwitched && (currentSticker.stickerModifyViewWidth !=
                                            glWidth ||
                                            currentSticker.stickerModifyViewHeight != glHeight)) {
                                        syncStickerPosition(false);
                                    }
                                    syncStickerPosition(false);
                                    tokenSwitched = true;
                                    freePuzzleView.setIsDrawShow(true);
                                    mediaDatabase.updateGifStickerSort(
                                            currentSticker);
                                }
                            }
                        }
                    }

                    // Starts a move-drag recording: keeps the sticker's path up to the playhead,
                    // starts the new samples at the end of what was kept, stretches the sticker to
                    // the project end so it stays visible, and starts playback. Needs a selected
                    // sticker, an engine and a controller.
                    @Override
                    public void onCellDragStart(boolean dragging) {
                        if (dragging) {
                            if (currentSticker == null || previewEngine == null ||
                                    playbackController == null) {
                                return;
                            }

                            moveDragBuffer = new ArrayList<>();
                            dragStartTime = previewEngine.getRenderTime();
                            dragEndTime = currentSticker.endTime;

                            if (currentSticker.moveDragList.size() > 0) {
                                List<FxMoveDragEntity> tmpDragList = new ArrayList<>();
                                for (FxMoveDragEntity tmpMoveDrag : currentSticker.moveDragList) {
                                    // Entries starting at or before the playhead are kept and the
                                    // loop stops at the first later one. With segments [0, 1), [1,
                                    // 2) and [2, 3) and the playhead at 1.5 s the first two stay
                                    // and recording starts at 2.0 s.
                                    if (tmpMoveDrag.startTime <= dragStartTime) {
                                        tmpDragList.add(tmpMoveDrag);
                                        continue;
                                    }
                                    if (tmpMoveDrag.endTime > dragStartTime) {
                                        break;
                                    }
                                }
                                if (tmpDragList.size() > 0) {
                                    dragStartTime = tmpDragList.get(tmpDragList.size() -
                                            1).endTime;
                                } else {
                                    // With nothing kept, the token's current centre becomes the
                                    // sticker's base position before the path is replaced.
                                    if (null != freePuzzleView.getTokenList() &&
                                            freePuzzleView.getTokenList().getCurrentToken() != null) {
                                        PointF pointF =
                                                freePuzzleView.getTokenList().getCurrentToken().getCenter();
                                        currentSticker.stickerPosX = pointF.x;
                                        currentSticker.stickerPosY = pointF.y;
                                    }

                                }
                                currentSticker.moveDragList = tmpDragList;
                            }
                            // The end is stretched to 10 ms before the project end during
                            // recording; dragEndTime keeps the old end for when it stops.
                            currentSticker.endTime =
                                    playbackController.getRenderData().getTotalDuration() - 0.01f;

                            Message msg = new Message();
                            msg.what = 34;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(msg);
                            }
                            if (!previewEngine.isPlaying()) {
                                previewEngine.play();
                            }
                            isMoveDragging = true;
                        }
                    }

                    @Override
                    public void onCellIdle() {

                    }
                });

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationPicker();
            }
        });
    }

    /**
     * Handles the preview button (play), a tap on the playing preview (pause into edit mode) and
     * the add button (check room, pause, open the picker).
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_preview_conf_sticker:
                    if (previewEngine == null) {
                        return;
                    }

                    if (!previewEngine.isPlaying()) {
                        // A fast scroll still running is stopped first, and playback starts 500 ms
                        // later.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            if (mainHandler != null) {
                                mainHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        setPreviewMode(false);
                                    }
                                }, 500);
                            }
                            return;
                        }
                        setPreviewMode(false);

                    }
                    break;
                case R.id.fl_preview_container_conf_sticker:

                    if (previewEngine == null) {
                        return;
                    }
                    if (previewEngine.isPlaying()) {
                        setPreviewMode(true);
                    }
                    break;
                case R.id.ib_add_sticker_conf_sticker: {
                    if (previewEngine == null) {
                        return;
                    }

                    // The database must report room at the timeline position; otherwise the picker
                    // is not opened.
                    if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(),
                            timelineView.getDurationMsec())) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        return;
                    }

                    int currendRenderTimeMs = (int) (previewEngine.getRenderTime() * 1000);
                    int currentStickerCount =
                            timelineView.countStickersAt(currendRenderTimeMs);

                    // Five stickers already covering the playhead block a sixth.
                    if (currentStickerCount >= MAX_GIF_STICKER_COUNT) {
                        ToastUtil.showResText(R.string.sticker_count_limit_info);
                        return;
                    }

                    stickerStartSec = previewEngine.getRenderTime();

                    if (totalDuration == 0) {
                        totalDuration = mediaDatabase.getTotalDuration() / 1000.0f;
                    }
                    // The same 2 s default and 0.5 s minimum as addStickerFromPath are checked
                    // before the picker opens, so a full timeline is refused without showing it;
                    // addStickerFromPath recomputes the range with the chosen GIF's length.
                    if (totalDuration <= 2.0f) {
                        stickerEndSec = totalDuration;
                    } else {
                        stickerEndSec = stickerStartSec + 2.0f;
                        if (stickerEndSec > totalDuration) {
                            stickerEndSec = totalDuration;
                        }
                    }
                    Logger.info("FreeCell", " stickerStartTime=" + stickerStartSec +
                            " | stickerEndTime=" + stickerEndSec);

                    if ((stickerEndSec - stickerStartSec) < 0.5f) {
                        ToastUtil.showResText(R.string.timeline_not_space);
                        WindowHelper.reportEventWithValue(ConfigGifActivity.this,
                                "CONFIG_STICKER_NO_SPACE_NEW_1",
                                "stickerStartTime:" + stickerStartSec + " stickerEndTime:" +
                                        stickerEndSec + " totalDuration:" + totalDuration +
                                        " listSize:" +
                                        mediaDatabase.getGifStickerList().size() +
                                        " editorRenderTime:" + renderTime);
                        return;
                    }

                    previewEngine.pause();
                    showToolboxPopup(v);
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Set when the overlay had no centre and the fallback centre was used; the next matrix change
     * of a newly added token moves it once to its stored position and clears the flag.
     */
    private boolean needsCenterSync = false;


    /**
     * Moves overlay tokens to where their stickers belong at the current render time. Stored
     * positions use the preview size of the last edit (stickerModifyViewWidth and
     * stickerModifyViewHeight, 0 meaning the current size) and are rescaled to glWidth x glHeight.
     * Other GIF stickers with a move path covering the playhead are moved first by briefly
     * selecting their tokens, then the current token is reselected, moved and, when the size
     * changed, scaled. sendUpdate also queues message 34.
     */
    private void syncStickerPosition(boolean sendUpdate) {
        FreeCellToken curToken = freePuzzleView.getTokenList().getCurrentToken();
        if (null == curToken || null == currentSticker) {
            return;
        }
        float fx_width = currentSticker.stickerModifyViewWidth;
        if (fx_width == 0) {
            fx_width = glWidth;
        }
        float fx_height = currentSticker.stickerModifyViewHeight;
        if (fx_height == 0) {
            fx_height = glHeight;
        }
        // The uniform scale is the smaller axis ratio: stored at 720x1280 and shown at 1080x1920
        // it is 1.5, and a point at 360, 640 maps to 540, 960.
        float scale_view =
                Math.min(glWidth / fx_width, glHeight / fx_height);

        float renderTime = previewEngine.getRenderTime();
        // Other stickers use the same width and height factors as the current sticker and are
        // skipped when their token already sits at the target pixel.
        for (FxStickerEntity gifStickerEntity : mediaDatabase.getGifStickerList()) {
            if (gifStickerEntity.id == currentSticker.id) {
                continue;
            }
            if (gifStickerEntity.moveDragList.size() == 0) {
                continue;
            }
            if (renderTime < gifStickerEntity.startTime ||
                    renderTime >= gifStickerEntity.endTime) {
                continue;
            }
            freePuzzleView.getTokenList().selectToken(4, gifStickerEntity.id);

            float stickerPosX = gifStickerEntity.stickerPosX;
            float stickerPosY = gifStickerEntity.stickerPosY;
            if (gifStickerEntity.moveDragList.size() > 0) {
                FxMoveDragEntity curStickerPos =
                        findMoveDragAtTime(gifStickerEntity, renderTime);
                if (null != curStickerPos) {
                    stickerPosX = curStickerPos.posX;
                    stickerPosY = curStickerPos.posY;
                }
            }

            stickerPosX = glWidth * stickerPosX / fx_width;
            stickerPosY = glHeight * stickerPosY / fx_height;
            FreeCellToken otherToken = freePuzzleView.getTokenList().getCurrentToken();
            if (otherToken == null) {
                continue;
            }
            PointF centerPointF = otherToken.getCenter();
            if ((int) centerPointF.x == (int) stickerPosX &&
                    (int) centerPointF.y == (int) stickerPosY) {
                continue;
            }
            freePuzzleView.moveTo(stickerPosX, stickerPosY);
        }
        freePuzzleView.getTokenList().selectToken(4, currentSticker.id);
        float stickerPosX = currentSticker.stickerPosX;
        float stickerPosY = currentSticker.stickerPosY;
        FxMoveDragEntity curStickerPos = null;
        if (currentSticker.moveDragList.size() > 0) {
            curStickerPos = findMoveDragAtTime(currentSticker, renderTime);
            if (null != curStickerPos) {
                stickerPosX = curStickerPos.posX;
                stickerPosY = curStickerPos.posY;
            }
        }

        stickerPosX = glWidth * stickerPosX / fx_width;
        stickerPosY = glHeight * stickerPosY / fx_height;
        PointF centerPointF = curToken.getCenter();
        boolean moved = false;
        if ((int) centerPointF.x != (int) stickerPosX ||
                (int) centerPointF.y != (int) stickerPosY) {
            freePuzzleView.moveTo(stickerPosX, stickerPosY);
            moved = true;
        }

        // Any rescale counts as a change even when the centre did not move. The size fields are
        // multiplied only when the stored view size differs, and that size is updated at the same
        // time, so they are scaled once. The matrix is copied back only when no path point
        // supplied the position.
        boolean changed;
        if (scale_view != 1) {
            freePuzzleView.scaleBy(scale_view, scale_view, 0);
            changed = true;
        } else {
            changed = moved;
        }
        if (changed) {
            if (currentSticker.stickerModifyViewWidth != glWidth ||
                    currentSticker.stickerModifyViewHeight != glHeight) {
                currentSticker.stickerWidth *= scale_view;
                currentSticker.stickerHeight *= scale_view;
                currentSticker.stickerModifyViewWidth = glWidth;
                currentSticker.stickerModifyViewHeight = glHeight;
            }
            if (null == curStickerPos) {
                curToken.getMatrix().getValues(currentSticker.matrix_value);
            }
        }
        if (sendUpdate) {
            Message msg = new Message();
            msg.what = 34;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Sets the render time and, inside a video clip, seeks the decoder to trim start plus the time
     * into the clip; returns the clip index so onStickerDragEnd can inspect that clip. Returns 0
     * without an engine.
     */
    private int seekToTimelineTo(float sec) {
        if (previewEngine == null) {
            return 0;
        }
        previewEngine.setRenderTime(sec);
        int tmp_cur_clip_index = playbackController.getClipIndexByTime(sec);
        MediaClip mediaClip = mediaDatabase.getClip(tmp_cur_clip_index);
        if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float firstSec = playbackController.getClipStartTime(tmp_cur_clip_index);
            previewEngine.seekVideo(
                    mediaClip.getTrimStartTime() +
                            (int) ((sec - firstSec) * 1000));
        }
        return tmp_cur_clip_index;
    }

    /**
     * Opens the precise-time dialog for the selected sticker; refused while playing. The dialog's
     * OK button carries the chosen start and end in milliseconds as an int pair in its tag.
     */
    private void showDurationPicker() {
        if (previewEngine == null || playbackController == null || currentSticker == null) {
            return;
        }
        if (previewEngine.isPlaying()) {
            ToastUtil.showResText(R.string.voice_info1);
            return;
        }
        // The millisecond fields are rebuilt from the second fields first so the dialog and the
        // comparisons below start from the current range.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
        View.OnClickListener onAddClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        boolean needUpdate = false;
                        int[] duration = (int[]) v.getTag();
                        // When both ends changed, both are taken and the timeline scrolls just
                        // past the new start; otherwise only the changed end is taken.
                        if (duration[0] != currentSticker.gVideoStartTime &&
                                duration[1] != currentSticker.gVideoEndTime) {
                            currentSticker.gVideoStartTime = duration[0];
                            currentSticker.startTime =
                                    currentSticker.gVideoStartTime / 1000f;
                            currentSticker.gVideoEndTime = duration[1];
                            currentSticker.endTime =
                                    currentSticker.gVideoEndTime / 1000f;
                            timelineView.scrollTo(
                                    currentSticker.gVideoStartTime + 1, true);
                            needUpdate = true;
                        } else {
                            if (duration[0] != currentSticker.gVideoStartTime) {
                                currentSticker.gVideoStartTime = duration[0];
                                currentSticker.startTime =
                                        currentSticker.gVideoStartTime / 1000f;
                                timelineView.scrollTo(
                                        currentSticker.gVideoStartTime + 1, true);
                                needUpdate = true;
                            } else if (duration[1] != currentSticker.gVideoEndTime) {
                                // A new end gets 1 ms added and the timeline scrolls 1 ms before
                                // it: choosing 7,000 ms stores 7,001 and scrolls to 7,000.
                                currentSticker.gVideoEndTime = duration[1] + 1;
                                currentSticker.endTime =
                                        currentSticker.gVideoEndTime / 1000f;
                                timelineView.scrollTo(
                                        currentSticker.gVideoEndTime - 1, true);
                                needUpdate = true;
                            }
                        }
                        // Any change marks the project modified, updates the token window and
                        // position, and refreshes effects.
                        if (needUpdate) {

                            Stats.onEvent("使用FastSetting", new JSONObject());
                            stickersModified = true;

                            FreeCellToken curCellToken =
                                    freePuzzleView.getTokenList().getCurrentToken();
                            if (null != curCellToken) {
                                curCellToken.setOffset(
                                        currentSticker.gVideoStartTime,
                                        currentSticker.gVideoEndTime);
                                syncStickerPosition(false);
                            }

                            Message msg = new Message();
                            msg.what = 34;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(msg);
                            }
                        }
                    }
                };
        int currentPos = (int) (previewEngine.getRenderTime() * 1000);
        int totalDuration = (int) (playbackController.getRenderData().getTotalDuration() * 1000);
        DialogUtils.showDurationInputDialog(currentActivity, onAddClickListener, null,
                totalDuration, currentPos, currentSticker.gVideoStartTime,
                currentSticker.gVideoEndTime, 14);
    }

    /**
     * Needs the preference to allow it, a live activity and an attached window token, because a
     * PopupWindow cannot be shown on a window that is not attached.
     */
    public void showTutorialPopup() {
        if (!AppPrefs.shouldShowGifStrDrawTextPopup(currentActivity)) {
            return;
        }
        if (this.isFinishing()) {
            return;
        }
        if (getWindow() == null || getWindow().getDecorView() == null ||
                getWindow().getDecorView().getWindowToken() == null) {
            return;
        }
        TrackDragGuidePopup popup = new TrackDragGuidePopup(currentActivity);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Marks the failed item with state 6 and hands it to messageHandler as message 3; a null bean
     * is ignored.
     */
    @Override
    public synchronized void onDownloadFailed(Exception e, String msg,
                                              Object object) {
        Logger.error("ConfigGifActivity", "updateProcess(Exception e, String msg,Object object)");
        Logger.error("ConfigGifActivity", "msg为" + msg);

        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }

        Logger.error("ConfigGifActivity", "bean.materialID为" + bean.materialGiphyId);
        Logger.error("ConfigGifActivity", "bean.state为" + bean.state);
        bean.state = 6;
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 3;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Handles only the themes request with action 1: a body whose "nextStartId" reads as an int is
     * kept in lastResponseJson and answered with message 10, or 11 when loadMoreFlag is set; a
     * body that fails to parse sends message 2.
     */
    @Override
    public void VideoShowActionApiCallBake(String url, int actionID, String msg) {
        if (isFinishing()) {
            return;
        }
        if (messageHandler == null) {
            return;
        }
        Logger.error("AppStoreFragment",
                String.format("actionID = %d and msg = %s", actionID, msg));

        if (url.equals("/themeClient/getThemes.htm") && actionID == 1) {
            try {
                new JSONObject(msg).getInt("nextStartId");

                lastResponseJson = msg;

                if (actionID == 1) {
                    Logger.error("ConfigGifActivity", "result" + msg);

                    if (loadMoreFlag == 0) {
                        messageHandler.sendEmptyMessage(10);
                    } else {
                        messageHandler.sendEmptyMessage(11);
                    }
                } else {
                    Logger.error("ConfigGifActivity", "获取失败,没有更新......");
                    messageHandler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }

        }
    }

    /**
     * Posting to mainHandler runs the delete after the overlay finishes handling the touch; only
     * GIF tokens (mode 4) delete the current sticker, and the token is removed with it.
     */
    public void onTokenDeleteRequested(final FreeCellToken token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token.mode == 4 && freePuzzleView != null) {
                    deleteSelectedSticker(false);
                }
            }
        });
    }

    /**
     * Sends message 4 with the Giphy id; the handler rebinds the whole list rather than one item.
     */
    @Override
    public void onDownloadSuccess(Object object) {
        Logger.error("ConfigGifActivity", "updateFinish");

        SiteInfoBean bean = (SiteInfoBean) object;
        Bundle data = new Bundle();
        data.putString("materialGiphyId", bean.materialGiphyId);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Captures messageHandler once so a concurrent onDestroy cannot null it between the check and
     * the send; progress is divided by 10 before sending.
     */
    @Override
    public void onDownloadProgress(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        int progress = bean.getProgress() / 10;
        Handler handler = messageHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.getData().putString("materialGiphyId", bean.materialGiphyId);
        message.getData().putInt("process", progress);
        Logger.error("ConfigGifActivity", "updateProcess==" + progress);
        message.what = 5;
        handler.sendMessage(message);
    }

    /**
     * Pull-to-refresh entry: resets the current tab's page counter, flag and offset so the next
     * response replaces the list from offset 0. Offline, the spinner is stopped and a toast shown.
     */
    public void loadGiphyPage() {
        if (NetworkUtil.isNetworkConnected(currentActivity)) {
            if (currentTab == 2) {
                loveNextPage = 1;
                loadMoreFlag = 0;
                loveOffset = 0;
            } else if (currentTab == 3) {
                funNextPage = 1;
                refreshFlag = 0;
                funOffset = 0;
            }
            refreshGiphyList();

        } else {
            if (currentTab == 2) {
                if (pullRecyclerView != null) {
                    pullRecyclerView.setPullLoadMoreCompleted();
                }
            } else if (currentTab == 3) {
                if (pullRecyclerView != null) {
                    pullRecyclerView.setPullLoadMoreCompleted();
                }
            }
            ToastUtil.showResTextWithGravity(R.string.network_bad, -1, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Set by loadMoreGiphy on the love and fun page respectively and cleared by loadGiphyPage;
     * refreshGiphyList sends message 11 only when both are set.
     */
    private int loadMoreFlag;
    private int refreshFlag;

    /**
     * The first lookup uses selectStickerAt in seconds and handles a start position that equals a
     * sticker's end: renderTime moves 1 ms forward and the lookup repeats in milliseconds, e.g.
     * 4.0 s on a sticker ending at 4.0 s with 10 s total becomes 4.001 s and 4001 ms. At the
     * project end it moves 1 ms back and keeps the first result. Later lookups use the strict
     * millisecond search.
     */
    private FxStickerEntity findStickerAtTime(float sec) {
        Logger.info("ConfigGifActivity", "====>findStickerEntityForRenderTime");
        FxStickerEntity curStickerEntity = null;
        if (firstLookup) {
            firstLookup = false;
            curStickerEntity = timelineView.selectStickerAt(true, sec);
            if (curStickerEntity != null) {
                if (renderTime == curStickerEntity.endTime) {
                    if (renderTime < totalDuration) {
                        renderTime = renderTime + 0.001f;
                        previewEngine.setRenderTime(renderTime);
                        Logger.info("ConfigGifActivity", "editorRenderTime=" + renderTime);
                        return timelineView.findStickerAtTime(
                                (int) (renderTime * 1000));
                    } else {
                        renderTime = renderTime - 0.001f;
                        Logger.info("ConfigGifActivity", "editorRenderTime=" + renderTime);
                        previewEngine.setRenderTime(renderTime);
                    }
                }
            }
        } else {
            curStickerEntity = timelineView.findStickerAtTimeStrict((int) (sec * 1000));
        }
        return curStickerEntity;
    }

    /**
     * Codes 1 to 5 go to stickerEventHandler; unregisterStickerEvents releases the same codes in
     * onDestroy.
     */
    private void registerStickerEvents() {
        EventBus.getInstance()
                .register(1, stickerEventHandler);
        EventBus.getInstance()
                .register(2, stickerEventHandler);
        EventBus.getInstance()
                .register(3, stickerEventHandler);
        EventBus.getInstance()
                .register(4, stickerEventHandler);
        EventBus.getInstance()
                .register(5, stickerEventHandler);
    }

    /**
     * Reads the saved site infos on a new thread, stores them in siteInfoList and reports through
     * callback from that thread; a null result reports "error".
     */
    private void loadLocalStickers(final AppStartConfigFetcher.RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                siteInfoList = VideoEditorApplication.getInstance().getProjectManager()
                        .database.getSiteInfos();
                if (siteInfoList != null) {
                    callback.onSuccess(siteInfoList);
                } else {
                    callback.onFailed("error");
                }
            }
        }).start();
    }

    /**
     * One second after a pull, redraws the grid and stops the pull spinner whether or not the
     * response has arrived; on pages 0 and 1 it does nothing.
     */
    private void scheduleListRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentTab == 2) {
                    gifAdapter.notifyDataSetChanged();
                    pullRecyclerView.setPullLoadMoreCompleted();
                } else if (currentTab == 3) {
                    gifAdapter.notifyDataSetChanged();
                    pullRecyclerView.setPullLoadMoreCompleted();
                }
            }
        }, 1000);
    }

}
