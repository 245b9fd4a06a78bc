package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.control.ClipRepository;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.VideoDetailsDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.MediaItem;

/**
 * Base of the home screen: the in-home splash (an ad picture or a feature guide over the tabs,
 * with a skip button and an "ad" badge), bound by BaseHomeActivity_ViewBinding, and the lists the
 * home and the media picker show, loaded ahead at start-up (only with storage permission).
 */
public class BaseHomeActivity extends BaseActivity {

    private static final String TAG = "BaseHomeActivity";

    /** Whether an ad was shown when the last screen closed; the home then skips its splash. */
    public static boolean adShown = false;

    public TextView mSkipBtn;
    public ImageView mSplashAdIv;
    public RelativeLayout mSplashContent;
    public View mSplashLogoContent;
    public ViewSwitcher viewSwitcher;
    public ImageView fingerIv;
    public ImageView featureGuideIv;
    public View mAdBadgeTv;
    public View mBottomAdIcon;

    /** The skip button closes the in-home splash and shows the tabs. */
    public void onViewClick(View view) {
        if (view.getId() == R.id.skipBtn) {
            hideSplash();
        }
    }

    /** Hides the splash picture, its logo, badge and guide. */
    protected void hideSplash() {
        if (mSplashContent != null) {
            mSplashContent.setVisibility(View.GONE);
        }
        if (mSplashLogoContent != null) {
            mSplashLogoContent.setVisibility(View.GONE);
        }
        if (mAdBadgeTv != null) {
            mAdBadgeTv.setVisibility(View.GONE);
        }
        if (mBottomAdIcon != null) {
            mBottomAdIcon.setVisibility(View.GONE);
        }
        if (fingerIv != null) {
            fingerIv.setVisibility(View.GONE);
        }
        if (featureGuideIv != null) {
            featureGuideIv.setVisibility(View.GONE);
        }
    }

    /** The device's video albums, for the picker's "video" list (MainActivity.itemsSecondary). */
    public static void initVideoList(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Album> albums = ClipRepository.query(context, 1);
                if (albums != null) {
                    MainActivity.itemsSecondary = new ArrayList<>(albums);
                    MainActivity.lastValue = "video";
                }
            }
        }).start();
    }

    /** The device's image albums, for the picker's "image" list (MainActivity.itemsTertiary). */
    public static void initImageList(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Album> albums = ClipRepository.query(context, 2);
                if (albums != null) {
                    MainActivity.itemsTertiary = new ArrayList<>(albums);
                    MainActivity.lastValue = "image";
                }
            }
        }).start();
    }

    /** Rebuilds the draft table from the project files when it is empty. */
    public static void initDraftList(final VideoEditorApplication application) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                application.getDraftBoxManager().restoreDraftsFromFiles();
            }
        }).start();
    }

    /**
     * The recordings the "my recordings" tab shows first (VideoEditorApplication.mediaItems);
     * records whose file is gone are dropped from the table.
     */
    public static void initRecordList(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoDetailsDatabase db = new VideoDetailsDatabase(context);
                    List<MediaItem> videos = db.getAllVideos();
                    Iterator<MediaItem> iterator = videos.iterator();
                    while (iterator.hasNext()) {
                        MediaItem item = iterator.next();
                        if (item.getTitle() != null && !new File(item.getTitle()).exists()) {
                            db.deleteVideo(item.getTitle());
                            iterator.remove();
                        }
                    }
                    VideoEditorApplication.mediaItems = new ArrayList<>(videos);
                } catch (Exception e) {
                    Logger.error(TAG, "initRecordList: " + e);
                }
            }
        }).start();
    }
}
