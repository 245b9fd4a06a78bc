/*
 * Shows a paged list of saved video records from a draft database and lets the user select and
 * delete them. The first load needs the view to exist and the fragment to be visible. If the
 * stored init flag is unset and the table is empty, that load first scans the video folders into
 * the database. Worker threads query pages and send them to a main-thread Handler, which appends
 * them to the shared videoList and refreshes the adapter. A scroll to the last row fetches the
 * next page, gated by canLoadMore and totalPages. A long press starts select mode, taps toggle
 * rows in selectedItems, and event-bus codes 26 and 27 or button clicks delete the selection or
 * leave select mode.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.adapter.MyStudioAdapter2;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import draftname.DraftNameHelper;
import draftname.DraftNameResult;

import event.EventBus;
import event.EventListener;
import event.EventMessage;

import video.image.BitmapUtils;

import app.prefs2.UserInfoPrefs;

import app.util.DeviceUtil;
import app.util.DialogUtils;
import util.FileUtil;

import org.melvetor.danmaku.helper.SystemUtility;

import app.audiomix.FileManager;

@SuppressLint("ValidFragment")
public class MyStudioFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed unchanged to the host activity by startForResult; it is public, so a caller can
     * assign it before starting.
     */
    public int requestCode = -1;

    private MyStudioAdapter2 adapter;

    private Activity activity;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView createOneText;

    private ProgressBar progressBar;

    /**
     * Set by setUserVisibleHint just before its load so that later visibility changes do not
     * reload; reset in onAttach and onDestroy so a re-attached fragment loads again.
     */
    private boolean dataLoaded;

    /**
     * Row that started select mode. The list still delivers a click after the long press, and
     * onItemClick skips that one click and sets this to -1.
     */
    private int longPressPosition;
    private DraftNameHelper videoInfoDao;

    /**
     * totalPages is the ceiling of the record count over pageSize, so 23 records give 3 pages; it
     * stays 1 until a full first page has been seen.
     */
    private int pageSize = 10;
    private int totalPages = 1;
    /**
     * Cleared while a page fetch is running and set again by the handler when the page arrives, so
     * one scroll cannot start several fetches.
     */
    private boolean canLoadMore = true;
    /**
     * Stays 0 in this class and is subtracted from list counts to turn them into loaded-record
     * counts.
     */
    private int headerCount = 0;
    /**
     * Loading row shown under the list while a page is being fetched.
     */
    private View footerView;

    /**
     * loadVideoList does nothing unless both flags are true, so whichever of onCreateView or
     * setUserVisibleHint comes second starts the load.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    /**
     * True from a long press until exitSelectMode, and handed to each new adapter.
     */
    public boolean selectMode = false;

    /**
     * Holds the same record objects as videoList, so a delete can remove each one from videoList
     * as well.
     */
    final List<DraftNameResult> selectedItems = new ArrayList<DraftNameResult>();

    private MyStudioFragment.BatchEventListener batchEventListener = new MyStudioFragment.BatchEventListener();

    /**
     * Click positions index this list directly, which holds only while no header views are added.
     */
    private List<DraftNameResult> videoList = new ArrayList<DraftNameResult>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every sender puts a page of records in obj; the what code is not checked.
            List<DraftNameResult> videoList = (List<DraftNameResult>) msg.obj;
            // Appends to the shared list and hands the whole list back to the adapter, so rows
            // keep their positions across pages.
            MyStudioFragment.this.videoList.addAll(videoList);
            adapter.setItems(MyStudioFragment.this.videoList);
            adapter.notifyDataSetChanged();
            // The footer is removed only if it is attached, because the single-row fetch in
            // loadNextPage sends here without adding one.
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            // Reopens scroll loading once the page is on screen.
            canLoadMore = true;
        }
    };

    /**
     * Only onScroll acts; it treats reaching the last row as a request for the next page.
     */
    private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             final int totalItemCount) {
            // totalPages only rises above 1 once fetchVideos or a recount has seen a full page, so
            // a short library never pages.
            if (totalPages <= 1) {
                return;
            }

            // 判断滚动到最后一行
            if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount - headerCount > 0) {
                // Example with pageSize 10 and 23 records (totalPages 3): 20 rows loaded gives 20
                // / 10 = 2, and nextPage becomes 3, which is allowed, so a fetch runs. With 23
                // rows loaded, the ceiling is 3, nextPage is 4, and nothing is fetched.
                int itemCount = totalItemCount - headerCount;
                int nextPage = (itemCount % pageSize == 0) ? itemCount / pageSize : itemCount / pageSize + 1;
                nextPage += 1;
                if (nextPage <= totalPages && canLoadMore) {
                    // Cleared before the footer is added and the thread starts. onScroll fires
                    // again as soon as the footer changes the row count, and this stops those
                    // calls from starting a second fetch.
                    canLoadMore = false;
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // totalItemCount was captured before the footer was added, so the
                                // offset equals the number of loaded records, for example 20, and
                                // the query returns up to pageSize records from there.
                                List<DraftNameResult> videoList = videoInfoDao.queryVideos(totalItemCount - headerCount, pageSize);
                                handler.sendMessage(handler.obtainMessage(100, videoList));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /** 更新页面的总页数 */
    private void updatePageCount() {
        // Recounts on a worker thread. The database is asked only when the adapter holds about a
        // full page: with 9 rows, 9 + 1 >= 10 triggers a count, and a count of 0 gives totalPages
        // 0, which onScroll treats like a single page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter.getCount() + 1 >= pageSize + headerCount) {
                        int count = videoInfoDao.getVideoCount();
                        totalPages = (count % pageSize == 0) ? (count / pageSize) : (count / pageSize + 1);
                    } else {
                        totalPages = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 扫描某个目录下的视频文件
     */
    private void scanVideos(File directory) {
        // 获取目录中的视频文件
        directory.listFiles(new FileFilter() {
            // The filter does the work: while listFiles walks the directory, each supported,
            // non-empty file is written to the database. The array that listFiles returns is
            // discarded.
            public boolean accept(File pathname) {
                // Names without a dot are only checked for being folders. A folder whose name
                // contains a dot goes down the extension branch instead and is not descended into.
                if (pathname.getName().indexOf('.') != -1) {
                    if (SystemUtility.isSupVideoFormat(FileUtil.getFileExtension(pathname.getName()))) {
                        // A zero-length file of a supported format is not stored, but still
                        // returns true; the return value only affects the discarded array.
                        if (pathname.length() != 0) {
                            String path = pathname.getAbsolutePath();
                            if (DeviceUtil.isVideoSupported(path)) {
                                DraftNameResult video = new DraftNameResult();
                                video.filePath = pathname.getAbsolutePath();
                                // Stored as display text, for example 1536 bytes becomes "1.50K".
                                video.fileSize = formatFileSize(pathname.length());
                                video.videoName = pathname.getName();
                                // Modification time in milliseconds, stored as the record's
                                // display time.
                                video.showTime = pathname.lastModified();
                                try {
                                    // Duration is element 3 of the info array from the
                                    // library-backed reader. If that throws, element 3 from
                                    // BitmapUtils is tried. If both fail, videoDuration keeps its
                                    // default.
                                    Tools.loadFfmpegLibrary();
                                    video.videoDuration = SystemUtility.getTimeMinSecNoMilliFormt(Tools.getVideoInfo(pathname.getAbsolutePath())[3]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        video.videoDuration = SystemUtility.getTimeMinSecNoMilliFormt(BitmapUtils.getVideoInfo(pathname.getAbsolutePath())[3]);
                                    } catch (Exception ex) {
                                        e.printStackTrace();
                                    }
                                }
                                // Records found by a scan start with isShowName 0 and a newName
                                // equal to the file name without its extension.
                                video.isShowName = 0;
                                video.newName = FileUtil.removeExtension(pathname.getName());
                                // 保存视频信息到数据库
                                videoInfoDao.insertVideo(video);
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (pathname.isDirectory()) {
                        // Recursion follows the folder nesting, so every dot-free subfolder under
                        // the start directory is scanned too.
                        scanVideos(pathname);
                    }
                    return false;
                }
            }
        });
    }

    /** 设置组件的监听器 */
    private void setupListeners() {
        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks change nothing outside select mode.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MyStudioFragment.this.selectMode) {
                    // Each toggle updates the row's overlay, the record's isSelect flag and
                    // selectedItems together, so the three stay in step.
                    if (MyStudioFragment.this.longPressPosition != position) {
                        if (videoList.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            videoList.get(position).isSelect = 0;
                            selectedItems.remove(videoList.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            videoList.get(position).isSelect = 1;
                            selectedItems.add(videoList.get(position));
                        }
                        // After every toggle, event 24 is posted with type 0 and the current
                        // selection size.
                        MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                        info.setType(0);
                        info.setSize(selectedItems.size());
                        EventBus.getInstance().post(24, info);
                    } else {
                        MyStudioFragment.this.longPressPosition = -1;
                    }
                }
            }
        });

        // 列表长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only starts select mode when it is not already on; the pressed row
                // becomes the first selected item.
                if (!MyStudioFragment.this.selectMode) {
                    ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
                    MyStudioFragment.this.selectMode = true;
                    // The adapter is switched to selection mode before notifyDataSetChanged, so
                    // all rows redraw in the selection layout.
                    adapter.setSelectionMode(MyStudioFragment.this.selectMode);// 进入多选模式
                    MyStudioFragment.this.longPressPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    videoList.get(position).isSelect = 1;
                    selectedItems.add(videoList.get(position));
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo info = new MyStudioBatchDeleteInfo();
                    info.setType(0);
                    info.setSize(selectedItems.size());
                    EventBus.getInstance().post(24, info);
                }
                // Returning false leaves the press unconsumed, so the list still performs a click
                // on the same row when it is released; longPressPosition makes onItemClick skip
                // that click.
                return false;
            }
        });

        createOneText.setOnClickListener(new View.OnClickListener() {
            // Opens the chooser for image or video input with the editor extras, then finishes the
            // host activity, so Back does not return to this screen.
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });


    }

    /** 加载视频列表 */
    private void loadVideoList() {
        // Called from both onCreateView and setUserVisibleHint; the flag check makes the earlier
        // of the two calls do nothing.
        if (viewCreated && visibleToUser) {
            fetchVideos(activity, new AppStartConfigFetcher.RequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    // onSuccess runs on the fetch thread, so all view work is posted to the
                    // handler.
                    final List<DraftNameResult> mVideoList = (List<DraftNameResult>) result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the list instead of appending, so a reload starts again
                            // from the first page.
                            videoList = mVideoList;
                            if ((videoList == null) || (videoList.size() == 0)) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is built for every load, with the current selectMode
                            // and the shared database helper.
                            adapter = new MyStudioAdapter2(activity, videoList,
                                    MyStudioFragment.this,
                                    MyStudioAdapter2.ShareMode.Normal,
                                    selectMode, videoInfoDao);
                            listView.setAdapter(adapter);
                            // Removes the footer that onCreateView attached as the first loading
                            // indicator.
                            listView.removeFooterView(footerView);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onFailed(String message) {
                    // 加载视频失败！
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the empty state is shown only if nothing has been
                            // displayed yet; rows already shown stay visible.
                            if (videoList == null || videoList.size() == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs everything on a new thread and calls back from that thread. It runs the one-time scan,
     * then fetches the first page, then sets totalPages only when that page was full.
     */
    private void fetchVideos(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = videoInfoDao.getVideoCount();
                    // The scan needs both an unset stored flag and an empty table. The flag is set
                    // afterwards, so a library that is later emptied is not scanned again.
                    if (!UserInfoPrefs.getMyVideoDataIsInit(context) && count == 0) {
                        //扫描文件夹中的视频
                        scanVideoFolders();
                        UserInfoPrefs.setMyVideoDataIsInit(context, true);
                    }
                    List<DraftNameResult> list = videoInfoDao.queryVideos(0, pageSize);
                    callback.onSuccess(list);
                    // Example: 10 records returned and 23 stored give totalPages 3. A short page
                    // leaves totalPages at its current value.
                    if (list.size() >= pageSize) {
                        count = videoInfoDao.getVideoCount();
                        totalPages = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the count, scan or query is reported as a failure with
                    // the text "ERROR".
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    // register EventBus
    private void registerEvents() {
        // Registered in onCreateView and removed in onDestroy; the listener maps code 26 to delete
        // and code 27 to leave select mode.
        EventBus.getInstance().register(26, batchEventListener);
        EventBus.getInstance().register(27, batchEventListener);
    }

    // unregister EventBus
    private void unregisterEvents() {
        EventBus.getInstance().unregister(26, batchEventListener);
        EventBus.getInstance().unregister(27, batchEventListener);
    }

    // 退出多选状态
    public void exitSelectMode() {
        // 如果当前处于多选模式
        if (selectMode) {
            // Clears isSelect on the records themselves, so rebuilt rows draw unselected.
            for (DraftNameResult video : selectedItems) {
                video.isSelect = 0;
            }
            selectedItems.clear();
            selectMode = false;
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            // If a delete emptied the list, the empty state replaces it.
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        // Event 25 is posted with no payload every time this is called, whether or not select mode
        // was on.
        EventBus.getInstance().post(25, null);

    }

    // 加载下一页数据
    public void loadNextPage() {
        // Shows the empty state at once if the adapter has no rows, before the background query
        // runs.
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With about a full page loaded, the row that moved into the loaded range is
                    // fetched and totalPages is refreshed. Otherwise the remaining rows are fetched
                    // and appended through the handler.
                    if (adapter.getCount() + 1 >= pageSize + headerCount) {
                        List<DraftNameResult> next = videoInfoDao.queryVideos(adapter.getCount() - headerCount, 1);
                        if (next != null && next.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, next));
                        }
                        int count = videoInfoDao.getVideoCount();
                        totalPages = (count % pageSize == 0) ? (count / pageSize) : (count / pageSize + 1);
                    } else {
                        List<DraftNameResult> images = videoInfoDao.queryVideos(
                                adapter.getCount() - headerCount, pageSize);
                        if (images != null && images.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, images));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //扫描视频文件
    public void scanVideoFolders() {
        // The default video location is always scanned. The second location is scanned only when
        // it is writable, exists and differs from the default; otherwise the code tries to create
        // it.
        String videoDefaultPath = FileManager.getVideoPath(1);
        scanVideos(new File(videoDefaultPath));
        if (VideoEditorApplication.sd2Writable) {
            try {
                String videoFolderPath = FileManager.getVideoPath(2);
                if (FileUtil.isFolderExist(videoFolderPath) && !videoDefaultPath.equals(videoFolderPath)) {
                    scanVideos(new File(videoFolderPath));
                } else {
                    FileUtil.createDirectory(videoFolderPath);
                }
            } catch (Exception e) {
            }
        }
    }

    public void startForResult(Intent intent) {
        // Started from the host activity, so the result goes to the activity's onActivityResult
        // rather than to this fragment's.
        activity.startActivityForResult(intent, requestCode);
    }

    // 删除选中视频
    public void deleteSelectedVideos() {
        // Nothing is deleted unless the user confirms in the dialog.
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Database rows for the whole selection are removed first, then each file is
                // deleted and its record dropped from videoList.
                videoInfoDao.deleteVideos(selectedItems);
                for (DraftNameResult video : selectedItems) {
                    String filePath = video.filePath;
                    FileUtil.deleteFile(filePath);
                    videoList.remove(video);
                    updatePageCount();// 更新页面的总页数
                    new MediaScanner(MyStudioFragment.this.activity, new File(filePath));
                }
                // The adapter gets the reduced list after the loop.
                adapter.replaceItems(videoList);
                MainActivity.isPremiumFlag = true;
                MainActivity.lastValue = "";
                // Called after the loop because it clears selectedItems, which the loop still
                // reads.
                exitSelectMode();
            }
        });
    }

    /** 格式化文件大小 */
    public String formatFileSize(long file_s) {
        // The "#.00" pattern gives two decimals and no leading zero below 1: 0 bytes is ".00B",
        // 512 is "512.00B", and 5242880 is "5.00M".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Thresholds are powers of 1024: 1024, 1048576 and 1073741824 for K, M and G.
        if (file_s < 1024) {
            fileSizeString = df.format((double) file_s) + "B";
        } else if (file_s < 1048576) {
            fileSizeString = df.format((double) file_s / 1024) + "K";
        } else if (file_s < 1073741824) {
            fileSizeString = df.format((double) file_s / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) file_s / 1073741824) + "G";
        }
        return fileSizeString;
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity for later calls and resets dataLoaded, so a new attach loads the
        // list again.
        this.activity = activity;
        dataLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View arg0) {
        // Maps the delete and cancel buttons to the same actions as bus events 26 and 27; other
        // ids are ignored.
        switch (arg0.getId()) {
            case R.id.btn_delete:
                deleteSelectedVideos();
                break;
            case R.id.btn_cancel:
                exitSelectMode();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_shots, null);
        // Registration happens here and is undone in onDestroy.
        registerEvents();
        listView = (ListView) localView.findViewById(R.id.draftbox_listview);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        emptyLayout = (LinearLayout) localView.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) localView.findViewById(R.id.tv_create_one);
        progressBar = (ProgressBar) localView.findViewById(R.id.pb_load_videos);

        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer stays visible as the first loading indicator until loadVideoList removes it.
        listView.addFooterView(footerView);
        // Falls back to getActivity when onAttach(Activity) did not set the field.
        if (activity == null) {
            activity = getActivity();
        }
        // viewCreated and the database helper are set before loadVideoList, which needs the flag
        // to pass its check and the helper on the fetch thread.
        viewCreated = true;
        videoInfoDao = VideoEditorApplication.getInstance().getDraftNameHelper();
        // 显示视频列表
        loadVideoList();
        // 设置组件的监听事件
        setupListeners();

        return localView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister EventBus
        unregisterEvents();
        // dataLoaded is reset, and the adapter's images are released only if a load ever created
        // one.
        dataLoaded = false;
        if (adapter != null) {
            adapter.releaseImages();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears cached window state for the activity while paused; onResume resets it.
        WindowHelper.clearCache(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(activity);
    }

    private boolean hasBeenVisible = false;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call with an activity attached loads. If the hint arrives before
        // attach, visibleToUser is still set, so the later loadVideoList in onCreateView does the
        // load.
        if (isVisibleToUser) {
            visibleToUser = true;
            if (!dataLoaded) {
                if (activity != null) {
                    // Set before loading, so further visibility changes do not reload.
                    dataLoaded = true;
                    if (activity == null) {
                        if (getActivity() == null) {
                            return;
                        }
                        activity = getActivity();
                    }
                    // 显示视频列表
                    loadVideoList();
                }
            }
        } else {
            visibleToUser = false;
        }
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    /**
     * Receives the two registered bus codes. Code 26 asks for delete confirmation and code 27
     * leaves select mode; any other code is ignored.
     */
    private class BatchEventListener implements EventListener {

        @Override
        public void onEvent(EventMessage msgId) {
            switch (msgId.getCode()) {
                case 26:
                    deleteSelectedVideos();
                    break;
                case 27:
                    exitSelectMode();
                    break;
            }
        }

    }
}
