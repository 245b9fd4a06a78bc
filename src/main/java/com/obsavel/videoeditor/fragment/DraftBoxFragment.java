/*
 * Shows the saved video drafts as a paged list. Background threads read pages of drafts from the
 * DraftBoxManager and hand them to the UI thread through a Handler, which appends them to the
 * DraftAdapter. The adapter binds each row as a draft or an ad view according to adType. Its
 * listeners open a draft in the editor, export it to the share screen, or show a popup to copy,
 * delete or rename it. A long press starts batch mode, in which taps toggle selection and the
 * selection count is posted on the EventBus; bus codes 28 and 29 delete the selection or leave
 * batch mode. The first page is cached in cachedDrafts so the loads started from onCreateView and
 * setUserVisibleHint share one result, and pageCount gates the scroll listener that fetches later
 * pages.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.draft.DraftBoxEntity;
import app.draft.DraftBoxManager;
import draftname.DraftNameHelper;
import draftname.DraftNameResult;
import event.EventBus;
import event.EventListener;
import event.EventMessage;
import app.media.cache.ImageLoader;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.Stats;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * Video Draft box tab
 */
@SuppressLint("ValidFragment")
public class DraftBoxFragment extends Fragment implements OnClickListener {
    /**
     * True while multi-select is active. The long-click listener sets it and exitBatchMode clears
     * it. The row click listener reads it to decide whether a tap toggles selection, and getView
     * reads it to decide whether the selection overlay may show.
     */
    public boolean batchMode = false;
    /**
     * Position of the row whose long press started batch mode. onItemLongClick returns false, so
     * releasing that same press can also reach onItemClick. That first tap on this position is
     * swallowed and resets it to -1, instead of unselecting the row just selected.
     */
    private int selectedPosition;
    /**
     * Entities chosen in batch mode, kept in step with each entity's isSelect flag (1 when in this
     * list, 0 otherwise). Its size is posted under bus code 24 after every change.
     */
    final List<DraftBoxEntity> selectedDrafts = new ArrayList<>();
    /**
     * Number of drafts per page requested from listDrafts. It is also the threshold
     * deleteDraftFile uses to decide how to refill the list after a delete.
     */
    private int pageSize = 10;
    /**
     * Total pages, computed as the ceiling of draft count over pageSize. For example, 23 drafts
     * gives 23 % 10 = 3, so 23 / 10 + 1 = 3 pages, while 20 drafts gives exactly 2. It stays 1
     * until a fetch returns a full page, and the scroll listener does nothing while it is 1 or
     * less.
     */
    private int pageCount = 1;
    /**
     * Cleared when the scroll listener starts a page fetch and set again by the handler when a
     * page arrives. This keeps repeated onScroll callbacks from starting overlapping fetches.
     */
    private boolean canLoadMore = true;
    /**
     * Subtracted from adapter row counts to get the database offset of the next draft. It is
     * private and only initialised here, so offsets equal row counts.
     */
    private int draftOffset = 0;
    /**
     * Set in onCreateView before the first loadDrafts call. The runnable posted by loadDrafts
     * touches listView, emptyLayout and progressBar, so it is only posted once these exist.
     */
    private boolean viewCreated = false;

    /**
     * After setDrafts this is the same list object the adapter renders and cachedDrafts holds. Row
     * positions from list callbacks index it directly, and batch deletion removes from it.
     */
    private List<DraftBoxEntity> draftList = new ArrayList<DraftBoxEntity>();
    private Activity activity;
    private ListView listView;
    private DraftAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView createOneText;
    private PopupMenu popupMenu;
    // 草稿命名
    private String draftName = "";
    // 重命名草稿index
    private int renamedPosition = -1;
    // 重命名草稿 ordinal
    private int draftOrdinal = 0;
    /**
     * The single listener instance registered for bus codes 28 and 29. unregisterEvents passes the
     * same instance so the registrations can be matched and removed.
     */
    private DraftEventListener eventListener = new DraftEventListener();

    private ProgressBar progressBar;
    private View footerView;
    /**
     * Keeps setUserVisibleHint from starting a second first load. onAttach and onDestroy reset it
     * so a reattached fragment loads again.
     */
    private boolean loadStarted;
    /**
     * Set to 1 once the adapter is installed and to 2 when the first fetch fails.
     */
    private int loadStatus;
    /**
     * First page of drafts, kept once set, so later fetchDrafts calls return it at once without
     * touching the database. The adapter later receives this same list, so appends and removals
     * made through the adapter change it too.
     */
    List<DraftBoxEntity> cachedDrafts = null;
    /**
     * Receives pages from the worker threads. handleMessage ignores the message code, casts
     * msg.obj to a list, appends it to the adapter, removes the loading footer if one is attached,
     * and reopens scroll loading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<DraftBoxEntity> listData = (List<DraftBoxEntity>) msg.obj;
            // appendDrafts only adds to the backing list; the following notifyDataSetChanged makes
            // the ListView redraw with the new rows.
            adapter.appendDrafts(listData);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept for use by background callbacks and dialogs. loadStarted is reset
        // so the next visible hint after attaching starts a fresh load.
        this.activity = activity;
        this.loadStarted = false;
        super.onAttach(activity);
    }

    /**
     * Fetches the first page and, once the view exists, installs the adapter on the UI thread.
     * onSuccess runs on the fetch worker thread, or directly on the calling thread when the cache
     * is already filled. For this reason all view work is posted to the handler after a 250 ms
     * delay instead of being done in the callback.
     */
    private void loadDrafts() {
        fetchDrafts(activity, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                // When two fetches race, the first list stored wins and later results are dropped,
                // so the adapter and the cache always refer to one list.
                if (cachedDrafts == null) {
                    cachedDrafts = (List<DraftBoxEntity>) data;
                }
                // Before the view exists, the result just stays in cachedDrafts. onCreateView then
                // calls loadDrafts again and gets the cached list synchronously.
                if (viewCreated) {
                    if (cachedDrafts != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both onCreateView and setUserVisibleHint can start a load and
                                // each can post this runnable. The first run that finds data
                                // creates the adapter. Later runs see the list already has an
                                // adapter and do nothing.
                                if (listView.getAdapter() == null) {
                                    adapter = new DraftAdapter(activity);
                                    // An empty first page shows the empty layout in place of the
                                    // list. Exit from batch mode and deletions repeat this check
                                    // whenever the adapter reaches zero rows.
                                    if (cachedDrafts == null || cachedDrafts.size() == 0) {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    } else {
                                        emptyLayout.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                    loadStatus = 1;
                                    listView.setAdapter(adapter);
                                    progressBar.setVisibility(View.GONE);
                                    adapter.setDrafts(cachedDrafts);
                                    // The footer added in onCreateView served as the loading
                                    // indicator for the first page and is dropped once that page
                                    // is shown.
                                    listView.removeFooterView(footerView);
                                }
                            }
                        }, 250);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                // Only the status is recorded and cachedDrafts stays null. A later visible hint
                // therefore calls loadDrafts again.
                loadStatus = 2;
            }
        });
    }

    /**
     * Returns the cached first page synchronously when present; otherwise it reads offset 0 with
     * pageSize rows on a new thread and calls back on that thread. pageCount is recomputed only
     * when the page came back full. For example, 7 drafts leave pageCount at 1, while 25 drafts
     * give 25 / 10 + 1 = 3.
     */
    public void fetchDrafts(final Context context, final AppStartConfigFetcher.RequestCallback callback) {
        if (cachedDrafts != null) {
            callback.onSuccess(cachedDrafts);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DraftBoxEntity> dataList;
                try {
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
                    DraftBoxManager draftBoxManager = application.getDraftBoxManager();
                    dataList = draftBoxManager.listDrafts(0, pageSize);
                    callback.onSuccess(dataList);
                    if (dataList.size() >= pageSize) {
                        int count = draftBoxManager.getDraftCount();
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * Inflates the list screen, registers for bus events, attaches the loading footer and starts
     * the first load. The footer is added before any adapter is set, which older ListView versions
     * require for footers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shots, null);
        // Registering here is paired with unregisterEvents in onDestroy.
        registerEvents();
        listView = (ListView) rootView.findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_studio_null);
        createOneText = (TextView) rootView.findViewById(R.id.tv_create_one);
        listView.setOnScrollListener(new LoadMoreScrollListener());
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        listView.addFooterView(footerView);
        // Falls back to getActivity when onAttach(Activity) did not supply one, because loadDrafts
        // and the listeners use the activity field.
        if (activity == null) {
            activity = getActivity();
        }
        // Must be true before loadDrafts runs, or a cached or fast result would not post the
        // adapter setup.
        viewCreated = true;
        loadDrafts();
        initListeners();
        return rootView;
    }

    private void initListeners() {

        // Outside batch mode a tap on the row body does nothing here; opening a draft goes through
        // the thumbnail and state icon listeners set in getView. In batch mode a tap flips the
        // entity's isSelect flag and the overlay on the tapped view directly, without a full
        // redraw.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (batchMode) {
                    if (selectedPosition != position) {
                        if (draftList.get(position).isSelect == 1) {
                            View backView = view.findViewById(R.id.selectBackView);
                            backView.setVisibility(View.GONE);
                            draftList.get(position).isSelect = 0;
                            selectedDrafts.remove(draftList.get(position));
                        } else {
                            View backView = view.findViewById(R.id.selectBackView);
                            backView.setVisibility(View.VISIBLE);
                            draftList.get(position).isSelect = 1;
                            selectedDrafts.add(draftList.get(position));
                        }
                        // After each toggle the new selection size is posted under bus code 24
                        // with type 1.
                        MyStudioBatchDeleteInfo deleteInfo = new MyStudioBatchDeleteInfo();
                        deleteInfo.setType(1);
                        deleteInfo.setSize(selectedDrafts.size());
                        EventBus.getInstance().post(24, deleteInfo);
                    } else {
                        selectedPosition = -1;
                    }
                }
            }
        });
        // Starts batch mode with the pressed row selected, after a 50 ms vibration. A long press
        // while already in batch mode does nothing. Returning false lets the normal click still
        // follow, which selectedPosition absorbs.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
                                           long arg3) {
                if (!batchMode) {
                    int VIBRATE_DURATION = 50;
                    Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(VIBRATE_DURATION);

                    batchMode = true;
                    selectedPosition = position;
                    View backView = view.findViewById(R.id.selectBackView);
                    backView.setVisibility(View.VISIBLE);
                    draftList.get(position).isSelect = 1;
                    selectedDrafts.add(draftList.get(position));
                    // A full redraw lets getView apply the batch-mode overlay rule to every
                    // visible row at once.
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo deleteInfo = new MyStudioBatchDeleteInfo();
                    deleteInfo.setType(1);
                    deleteInfo.setSize(selectedDrafts.size());
                    EventBus.getInstance().post(24, deleteInfo);
                }
                return false;
            }
        });

        // The create prompt opens the media chooser with the extras for a video edit and finishes
        // the hosting activity.
        createOneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 点击视频编辑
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

    /**
     * Clears every isSelect flag and the selection list, redraws, and shows the empty layout if no
     * rows remain after a batch delete. Code 25 is posted on the bus even when batch mode was not
     * active.
     */
    public void exitBatchMode() {
        if (batchMode) {
            for (DraftBoxEntity entity : selectedDrafts) {
                entity.isSelect = 0;
            }
            selectedDrafts.clear();

            batchMode = false;
            adapter.notifyDataSetChanged();

            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        EventBus.getInstance().post(25, null);
    }

    /**
     * Asks for confirmation, then removes the row from the adapter on the UI thread before
     * starting the database delete. deleteDraftFile depends on that order, because it reads the
     * already reduced row count to decide how to refill.
     */
    public void confirmDelete(Context context, final int position, final DraftBoxEntity draftEntity) {
        DialogUtils.showMessageDialog(context,
                context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeDraft(position);
                        adapter.notifyDataSetChanged();

                        if (adapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        deleteDraftFile(draftEntity);
                    }
                });
    }

    private void deleteDraftFile(final DraftBoxEntity draftBoxEntity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // for delete
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
                    DraftBoxManager draftBoxManager = application.getDraftBoxManager();
                    // The draft is loaded from its filePath before deleteDraft is called; the
                    // result of the load is not used here.
                    draftBoxManager.loadDraft(draftBoxEntity.filePath);
                    boolean deleteResult = draftBoxManager.deleteDraft(draftBoxEntity);
                    Logger.debug("ShotsFragment", "deleteDraftBoxDataFile: " + deleteResult);
                    // getCount() is read on the worker thread after the row was already removed on
                    // the UI thread, so getCount() + 1 is the size before this delete. When at
                    // least a page was showing (for example 10 of pageSize 10 with draftOffset 0),
                    // pageCount is recounted and the draft that moved into the loaded range is
                    // fetched. Otherwise the next drafts from the database are fetched and
                    // appended through the handler.
                    if (adapter.getCount() + 1 >= pageSize + draftOffset) {
                        // Example: with pageSize 10 and 9 rows left after the delete,
                        // listDrafts(9, 1) fetches the draft that slid into index 9, and the
                        // handler appends it so the page stays full.
                        List<DraftBoxEntity> nextList = draftBoxManager.listDrafts(adapter.getCount() - draftOffset, 1);
                        if (nextList != null && nextList.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, nextList));
                        }
                        int count = draftBoxManager.getDraftCount();
                        // Recount after the delete. For example, 21 drafts become 20, so pageCount
                        // drops from 3 to 2 and the scroll listener stops one page sooner.
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    } else {
                        // The offset is the remaining row count minus draftOffset. A non-empty
                        // result is posted as message 100 and appended by the handler.
                        List<DraftBoxEntity> dataList = draftBoxManager.listDrafts(adapter.getCount() - draftOffset, pageSize);
                        if (dataList != null && dataList.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, dataList));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The rename dialog has already changed the entity's fields in place, so the redraw shows the
     * new name at once. The database update and setActiveDraft then run on a worker thread.
     */
    private void saveRenamedDraft(final DraftBoxEntity draftBoxEntity) {
        adapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoEditorApplication application = VideoEditorApplication.getInstance();
                    DraftBoxManager draftBoxManager = application.getDraftBoxManager();
                    boolean count = draftBoxManager.updateDraftRecord(draftBoxEntity);
                    Logger.debug("ShotsFragment", "deleteDraftBoxDataFile: " + count);
                    draftBoxManager.setActiveDraft(draftBoxEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes the entities on a worker thread, then refills as many rows as were deleted, starting
     * at the current row count. For example, 10 rows with 3 deleted leave 7 in the adapter, so
     * listDrafts(7, 3) fetches the next three drafts and the handler appends them.
     */
    private void deleteDraftsFromDb(final List<DraftBoxEntity> draftEntities) {
        // The manager is fetched on the calling thread and captured by the worker.
        final DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    draftBoxManager.deleteDrafts(draftEntities);
                    // The deleted rows are refilled from the database and pageCount is recounted.
                    List<DraftBoxEntity> dataList = draftBoxManager.listDrafts(adapter.getCount() - draftOffset, draftEntities.size());
                    if (dataList != null && dataList.size() > 0) {
                        handler.sendMessage(handler.obtainMessage(100, dataList));
                    }
                    int count = draftBoxManager.getDraftCount();
                    pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Routes bus code 28 to deleteSelectedDrafts and code 29 to exitBatchMode. Any other code is
     * ignored.
     */
    private class DraftEventListener implements EventListener {
        @Override
        public void onEvent(EventMessage msg) {
            switch (msg.getCode()) {
                case 28:
                    deleteSelectedDrafts();
                    break;
                case 29:
                    exitBatchMode();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerEvents() {
        EventBus.getInstance().register(28, eventListener);
        EventBus.getInstance().register(29, eventListener);
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister(28, eventListener);
        EventBus.getInstance().unregister(29, eventListener);
    }

    /**
     * Renders the drafts list, which after setDrafts is the same object as the fragment's
     * draftList and cachedDrafts. Row listeners find their draft through the position stored in
     * view tags, and they call back into fragment methods and fields such as confirmDelete,
     * saveRenamedDraft, draftName and renamedPosition.
     */
    public class DraftAdapter extends BaseAdapter {
        private final Context context;
        public ImageLoader imageLoader;
        private LayoutInflater inflater;
        private List<DraftBoxEntity> drafts;
        private NativeAd facebookAd = null;

        public DraftAdapter(Context context) {
            this.context = context;
            imageLoader = new ImageLoader(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Assigns the same list to both the fragment and the adapter, so removals through either
         * are seen by both, then redraws.
         */
        public void setDrafts(List<DraftBoxEntity> draftList) {
            DraftBoxFragment.this.draftList = draftList;
            this.drafts = draftList;
            notifyDataSetChanged();
        }

        /**
         * Adds to the shared backing list without notifying; callers must call
         * notifyDataSetChanged.
         */
        public void appendDrafts(List<DraftBoxEntity> list) {
            drafts.addAll(list);
        }

        /**
         * Positions at or past the end are ignored, so a delete for a row that is already gone
         * leaves the list unchanged.
         */
        public void removeDraft(int position) {
            if (position < drafts.size()) {
                drafts.remove(position);
            }
        }

        /**
         * Called from the fragment's onDestroy to drop cached thumbnails.
         */
        public void releaseImageLoader() {
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
        }

        @Override
        public int getCount() {
            // Reports 0 before setDrafts has supplied a list.
            return drafts != null ? drafts.size() : 0;
        }


        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when rows are inserted or removed.
            return position;
        }

        /**
         * Uses the ViewHolder pattern. A newly inflated row gets its own listener instances and
         * has its views looked up once. A recycled row only has the position tags refreshed,
         * because the listeners read those tags to find their draft; without the refresh, a reused
         * row would act on the draft it showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                view = inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.ll_my_studo);
                holder.selectBackView = (LinearLayout) view.findViewById(R.id.selectBackView);
                holder.thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.thumbView.setOnClickListener(new EditClickListener());
                holder.thumbView.setTag(position);
                holder.stateIconView = (ImageView) view.findViewById(R.id.iv_state_icon);
                holder.stateIconView.setOnClickListener(new EditClickListener());
                holder.stateIconView.setTag(position);
                holder.stateIconView.setBackgroundResource(R.drawable.my_studio_edit_icon);
                holder.moreMenuButton = (RelativeLayout) view.findViewById(R.id.rl_more_menu);
                holder.moreMenuButton.setOnClickListener(new MoreMenuClickListener());
                holder.moreMenuButton.setTag(position);
                holder.shareButton = (RelativeLayout) view.findViewById(R.id.rl_share);
                holder.shareButton.setTag(position);
                holder.shareButton.setOnClickListener(new ShareClickListener());
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.emptyView = view.findViewById(R.id.view_empty);
                holder.durationLayout = (RelativeLayout) view.findViewById(R.id.rl_duration);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.durationIconView = (ImageView) view.findViewById(R.id.tv_duration_icon);
                holder.durationView = (TextView) view.findViewById(R.id.tv_duration);

                // 广告chongyong
                holder.adContainer = (FrameLayout) view.findViewById(R.id.fl_ad);
                RelativeLayout rlAd = (RelativeLayout) view.findViewById(R.id.rl_ad);
                holder.adCoverView = (MediaView) view.findViewById(R.id.iv_ad_cover);
                TextView adTitleView = (TextView) view.findViewById(R.id.tv_ad_name);
                holder.adBodyView = (TextView) view.findViewById(R.id.tv_ad_paper);
                holder.adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices);
                holder.adCallToActionView = (TextView) view.findViewById(R.id.btn_fb_install);
                holder.adGotoView = (ImageView) view.findViewById(R.id.iv_ad_goto);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.thumbView.setTag(position);
                holder.stateIconView.setTag(position);
                holder.moreMenuButton.setTag(position);
                holder.shareButton.setTag(position);
            }

            // Which set of views shows depends on adType: 1 and 2 show the ad container when a
            // NativeAd is present, and otherwise hide everything. Values 3 and 7 hide both the
            // item and the ad. Any other value shows the normal draft item.
            DraftBoxEntity draftBoxEntity = drafts.get(position);

            if (draftBoxEntity != null) {
                int type = draftBoxEntity.adType;
                if (type == 1) {
                    // For type 1 a white background is set first and is replaced by the ad
                    // background when an ad is present.
                    holder.adContainer.setBackgroundResource(R.color.white);
                    if (facebookAd != null) {
                        WindowHelper.reportEventWithValue(context, "ADS_MY_STUDIO_FACEBOOK_SHOW", "type: ShotsFragment");
                        WindowHelper.reportEventWithValue(context, "ADS_MY_STUDIO_SHOW", "fb_draft");
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.VISIBLE);
                        holder.adContainer.setBackgroundResource(R.color.material_store_ad_bg);
                        holder.adCallToActionView.setVisibility(View.VISIBLE);
                        holder.adGotoView.setVisibility(View.GONE);
                        holder.adBodyView.setText(facebookAd.getAdBodyText());
                        facebookAd.getAdIcon();
                        facebookAd.downloadMedia();
                        holder.adCallToActionView.setText(facebookAd.getAdCallToAction());
                        holder.adChoicesContainer.setVisibility(View.VISIBLE);
                        // The container is emptied before a new AdChoicesView is added, so a
                        // recycled row does not collect one icon per bind.
                        holder.adChoicesContainer.removeAllViews();
                        // 添加AdChoices图标
                        AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                        holder.adChoicesContainer.addView(adChoicesView);
                        // 添加自定义视图和FbAd监听器
                        List<View> clickableViews = new ArrayList<View>();
                        clickableViews.add(holder.adChoicesContainer);
                        clickableViews.add(holder.adContainer);
                        //注册点击事件
                        facebookAd.registerViewForInteraction(holder.adContainer, holder.adCoverView, clickableViews);
                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.GONE);
                    }
                } else if (type == 2) {
                    if (facebookAd != null) {
                        WindowHelper.reportEventWithValue(context, "ADS_MY_STUDIO_FACEBOOK_SHOW", "type: ShotsFragment");
                        WindowHelper.reportEventWithValue(context, "ADS_MY_STUDIO_SHOW", "fb_def_draft");
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.VISIBLE);
                        holder.adContainer.setBackgroundResource(R.color.material_store_ad_bg);
                        holder.adCallToActionView.setVisibility(View.VISIBLE);
                        holder.adGotoView.setVisibility(View.GONE);
                        holder.adBodyView.setText(facebookAd.getAdBodyText());
                        facebookAd.getAdIcon();
                        facebookAd.downloadMedia();
                        holder.adCallToActionView.setText(facebookAd.getAdCallToAction());
                        holder.adChoicesContainer.setVisibility(View.VISIBLE);
                        holder.adChoicesContainer.removeAllViews();
                        // 添加AdChoices图标
                        AdChoicesView adChoicesView = new AdChoicesView(context, facebookAd, true);
                        holder.adChoicesContainer.addView(adChoicesView);
                        // 添加自定义视图和FbAd监听器
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(holder.adChoicesContainer);
                        clickableViews.add(holder.adContainer);
                        //注册点击事件
                        facebookAd.registerViewForInteraction(holder.adContainer, holder.adCoverView, clickableViews);
                    } else {
                        holder.itemLayout.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.GONE);
                    }
                } else if (type == 3) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.adContainer.setVisibility(View.GONE);
                } else if (type == 7) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.adContainer.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.adContainer.setVisibility(View.GONE);
                }

                String uri = draftBoxEntity.showPicPath;
                // The thumbnail path is loaded asynchronously into thumbView by the ImageLoader,
                // under the given string key.
                imageLoader.displayImage(uri, holder.thumbView, "hsview_big");

                // showTime is treated as epoch milliseconds and formatted in the default locale,
                // for example 03/07/2021   14:05 with three spaces before the time.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
                String time = format.format(new Date(draftBoxEntity.showTime));

                holder.timeView.setText(time);
                holder.titleView.setText(draftBoxEntity.drafName);

                // 命名
                if (draftBoxEntity.isShowName == 1) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.VISIBLE);
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    relParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    relParams.setMargins(0, (int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title)), 0, 0);
                    holder.durationLayout.setLayoutParams(relParams);
                    holder.durationIconView.setImageResource(R.drawable.my_studio_time_icon);
                    RelativeLayout.LayoutParams relTextParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    relTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    relTextParams.setMargins(((int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title))), 0, 0, 0);
                    holder.durationView.setLayoutParams(relTextParams);
                    holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.GONE);
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relParams.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    relParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    relParams.setMargins(0, (int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title)), 0, 0);
                    holder.durationLayout.setLayoutParams(relParams);
                    holder.durationIconView.setImageResource(R.drawable.my_studio_time_icon_no_title);

                    RelativeLayout.LayoutParams relTextParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    relTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    relTextParams.setMargins(((int) (context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title))), 0, 0, 0);
                    holder.durationView.setLayoutParams(relTextParams);
                    holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }

                // 视频时长处理
                if (draftBoxEntity.drafDuration == 0) {
                    holder.durationLayout.setVisibility(View.GONE);
                } else {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.durationView.setText(SystemUtility.getTimeMinSecFormt(draftBoxEntity.drafDuration));
                }
            }

            // The overlay is reset first so a recycled row never keeps a stale selection. It is
            // shown again only in batch mode for entities with isSelect 1.
            holder.selectBackView.setVisibility(View.GONE);
            if (batchMode) {
                if (draftBoxEntity.isSelect == 1) {
                    holder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBackView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        // 显示Popup（对齐布局 -》 right top）
        private void showPopupMenu(View view) {
            // 新建一个menu布局
            popupMenu = new PopupMenu(context, view, Gravity.RIGHT | Gravity.TOP);
            // 获取布局
            final Menu menu = popupMenu.getMenu();
            // 控件赋值
            menu.add(Menu.NONE, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
            // Item ids 1, 2 and 3 are copy, delete and rename, and they select the cases of the
            // click listener below.
            menu.add(Menu.NONE, 2, 1, context.getResources().getString(R.string.delete));
            menu.add(Menu.NONE, 3, 2, context.getResources().getString(R.string.rename));
            // menu的item点击事件
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem arg0) {
                    // The anchor view's tag holds the row position set in getView. Copy and delete
                    // check it against the current row count, and rename leaves the check to
                    // showRenameDialog.
                    switch (arg0.getItemId()) {
                        case 1:
                            Stats.onEvent("使用草稿复制功能", new JSONObject());
                            WindowHelper.reportEvent(context, "CLICK_MYDRAFT_PAGE_MORE_COPY");
                            // Copy reloads the source draft from its filePath, saves its project
                            // as a new draft through the manager's in-progress draft, and names it
                            // within the source's family. When findDraft returns a record, the
                            // ordinal is that record's ordinal plus one: a record with ordinal 2
                            // and ordinalName Trip gives Trip(3). Otherwise the source's ordinal
                            // is used: ordinal 0 on Trip gives Trip(1) with ordinalName Trip.
                            int draftCopyIndex = (int) ((RelativeLayout) view).getTag();
                            if (draftCopyIndex <= (adapter.getCount() - 1)) {
                                Object copyDataObj = adapter.getItem(draftCopyIndex);
                                if (copyDataObj == null) {
                                    break;
                                }
                                DraftBoxEntity copyDraft = (DraftBoxEntity) copyDataObj;
                                VideoEditorApplication vApplication = VideoEditorApplication.getInstance();
                                DraftBoxManager manager = vApplication.getDraftBoxManager();

                                DraftBoxEntity tmpDraftBoxEntity =
                                        manager.validateDraftClips(manager.loadDraft(copyDraft.filePath));

                                if (tmpDraftBoxEntity != null
                                        && tmpDraftBoxEntity.getPreviewProjectDatabase() != null) {
                                    // The in-progress draft is cleared before saving, so
                                    // getDraftInProgress returns the copy just built. It is
                                    // cleared again after the record is stored.
                                    manager.clearCurrentDraft();
                                    manager.saveProjectAsDraft(tmpDraftBoxEntity.previewProjectDatabase);
                                    DraftBoxEntity copyDrae = manager.getDraftInProgress();
                                    DraftBoxEntity temp = manager.findDraft(
                                            TextUtils.isEmpty(copyDraft.ordinalName) ? copyDraft.drafName : copyDraft.ordinalName);
                                    if (temp != null) {
                                        copyDrae.ordinal = temp.ordinal + 1;
                                        if (TextUtils.isEmpty(temp.ordinalName)) {
                                            copyDrae.ordinalName = temp.drafName;
                                        } else {
                                            copyDrae.ordinalName = temp.ordinalName;
                                        }
                                        copyDrae.drafName = copyDrae.ordinalName + "(" + copyDrae.ordinal + ")";
                                    } else {
                                        copyDrae.ordinal = copyDraft.ordinal + 1;
                                        copyDrae.drafName = copyDraft.drafName + "(" + copyDrae.ordinal + ")";
                                        copyDrae.ordinalName = copyDraft.drafName;
                                    }
                                    copyDrae.isShowName = copyDraft.isShowName;
                                    // The loaded project is dropped from the copy before it is
                                    // stored and before it is inserted at the top of the list.
                                    copyDrae.previewProjectDatabase = null;
                                    manager.updateDraftRecord(copyDrae);
                                    manager.clearCurrentDraft();
                                    // All copy work, including the database calls, runs on the UI
                                    // thread, so the new row appears with the following redraw.
                                    drafts.add(0, copyDrae);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A draft that fails to load or has no project shows an
                                    // uncancelable message that any key dismisses, and the list is
                                    // left unchanged.
                                    String message = getString(R.string.draftbox_is_null_tip_revert);
                                    DialogUtils.showUncancelableMessage(context, message,
                                            new DialogInterface.OnKeyListener() {
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    dialog.dismiss();
                                                    return false;
                                                }
                                            }
                                    );
                                    return false;
                                }
                            }
                            break;
                        case 2:
                            WindowHelper.reportEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            int draftDeleteIndex = (int) ((RelativeLayout) view).getTag();
                            if (draftDeleteIndex > (adapter.getCount() - 1)) {
                                break;
                            }

                            Object obj = adapter.getItem(draftDeleteIndex);
                            if (obj == null)
                                break;

                            DraftBoxEntity draft = (DraftBoxEntity) obj;
                            // Delete goes through confirmDelete, which removes the row only after
                            // the user confirms.
                            confirmDelete(activity, draftDeleteIndex, draft);
                            break;
                        case 3:
                            WindowHelper.reportEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");
                            int draftRenameIndex = (int) ((RelativeLayout) view).getTag();
                            // Rename passes the position on; showRenameDialog returns early when
                            // it is out of range.
                            showRenameDialog(context, draftRenameIndex, adapter);

                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // menu的show()
            popupMenu.show();
        }

        // 重命名对话框
        public void showRenameDialog(final Context context, final int position, final DraftAdapter adapter) {
            // Shows a name dialog prefilled with the current name and raises the keyboard after
            // 200 ms, once the dialog is on screen. OK rejects an empty name or one with special
            // symbols with a toast, and dismisses without change when the name is unchanged. A
            // name already found by the manager or the DraftNameHelper gets a toast; otherwise the
            // entity is updated and saved.
            if (position >= adapter.getCount()) {
                return;
            }
            final Object obj = adapter.getItem(position);
            if (obj == null) {
                return;
            }
            final DraftBoxEntity draft = (DraftBoxEntity) obj;
            String caption = draft.drafName;
            String defaultName = draft.drafName;
            if (caption != null && caption.startsWith("AutoDraft")) {
                defaultName = "";
            }
            final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title), defaultName, null, null);
            final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
            editText.setText(draft.drafName);
            editText.selectAll();
            editText.requestFocus();
            editText.setFocusable(true);
            // 软键盘显示
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) DraftAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state rather than forcing it open.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
            ((Button) dialog.findViewById(R.id.bt_dialog_ok)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String name = editText.getText().toString();
                    if (!TextUtils.isEmpty(name)) {
                        if (FileUtil.containsSpecialSymbols(name)) {
                            String s = DraftAdapter.this.context.getResources().getString(R.string.special_symbols_not_supported);
                            ToastUtil.showText(s);
                        } else if (!name.equals(draft.drafName)) {
                            VideoEditorApplication application = VideoEditorApplication.getInstance();
                            DraftBoxManager manager = application.getDraftBoxManager();
                            DraftNameHelper nameHelper = new DraftNameHelper(DraftAdapter.this.context);
                            if (manager.findDraftByName(name) != null
                                    || nameHelper.findByName(name) != null) {
                                String used = DraftAdapter.this.context.getResources().getString(R.string.rename_used_before);
                                ToastUtil.showText(used);
                            } else if (draft != null) {
                                // A rename restarts the copy numbering: ordinal 0 with ordinalName
                                // equal to the new name, so a later copy becomes name(1).
                                // isShowName 1 makes the title visible in the row.
                                draft.drafName = name;
                                draft.isShowName = 1;
                                draft.ordinal = 0;
                                draft.ordinalName = name;

                                // draftName and renamedPosition are remembered so a later edit or
                                // export of this same row passes the new name on.
                                draftName = name;
                                renamedPosition = position;
                                saveRenamedDraft(draft);
                            } else {
                                return;
                            }
                        }
                    } else {
                        String used = DraftAdapter.this.context.getResources().getString(R.string.rename_no_text);
                        ToastUtil.showText(used);
                    }
                    dialog.dismiss();
                }
            });
        }

        // 导出视频草稿按钮
        class ShareClickListener implements OnClickListener {
            public ShareClickListener() {
            }

            /**
             * Export loads the draft at the tapped row, brings the stored positions up to date,
             * works out the name to pass on, and opens ShareActivity with the project; the host
             * activity is finished afterwards. setActiveDraft is called before the load is
             * attempted, even when no entity was found.
             */
            @Override
            public void onClick(View arg0) {
                WindowHelper.reportEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
                WindowHelper.reportEvent(context, "CLICK_EXPORT_IN_MY_DRATFS");
                // Both lookups read the same backing list, so the second branch only runs when the
                // first does not.
                final int shareDraftIndex = (int) arg0.getTag();
                DraftBoxEntity shareEntity = null;
                if (adapter.getCount() > shareDraftIndex) {
                    shareEntity = (DraftBoxEntity) adapter.getItem(shareDraftIndex);
                } else if (drafts.size() > shareDraftIndex) {
                    shareEntity = drafts.get(shareDraftIndex);
                }
                VideoEditorApplication vApplication = VideoEditorApplication.getInstance();
                DraftBoxManager manager = vApplication.getDraftBoxManager();
                manager.setActiveDraft(shareEntity);
                DraftBoxEntity tmpDraftBoxEntity = null;
                if (shareEntity != null) {
                    tmpDraftBoxEntity = manager.validateDraftClips(manager.loadDraft(shareEntity.filePath));
                }
                if (tmpDraftBoxEntity != null
                        && tmpDraftBoxEntity.getPreviewProjectDatabase() != null) {
                    if (shareEntity != null) {
                        // The loaded entity takes the name, duration and ordinal fields from the
                        // list entity, so values changed on the row in memory, such as by the
                        // rename dialog, go with the loaded draft.
                        tmpDraftBoxEntity.drafName = shareEntity.drafName;
                        tmpDraftBoxEntity.drafDuration = shareEntity.drafDuration;
                        tmpDraftBoxEntity.isShowName = shareEntity.isShowName;
                        tmpDraftBoxEntity.ordinal = shareEntity.ordinal;
                        tmpDraftBoxEntity.ordinalName = shareEntity.ordinalName;
                    }
                    MediaDatabase dataBase = tmpDraftBoxEntity.getPreviewProjectDatabase();
                    if (dataBase == null) {
                        return;
                    }
                    dataBase.isDraft = true;
                    // For drafts with versionCode 0, each text, sticker and drawn sticker whose
                    // config x is nonzero has its config position and size moved into the live
                    // fields. The config fields are then zeroed, so the move happens only once.
                    // Elements whose config x is exactly 0 are left as they are.
                    if (tmpDraftBoxEntity.versionCode == 0) {
                        for (TextEntity te : dataBase.getTextList()) {
                            if (te.config_offset_x != 0.0) {
                                te.offset_x = te.config_offset_x;
                                te.offset_y = te.config_offset_y;
                                te.size = te.config_size;
                                te.config_offset_x = 0;
                                te.config_offset_y = 0;
                                te.config_size = 0;
                            }

                        }
                        for (FxStickerEntity fe : dataBase.getStickerList()) {
                            if (fe.configStickerPosX != 0.0) {
                                fe.stickerPosX = fe.configStickerPosX;
                                fe.stickerPosY = fe.configStickerPosY;
                                fe.stickerWidth = fe.configStickerWidth;
                                fe.stickerHeight = fe.configStickerHeight;
                                fe.configStickerPosX = 0;
                                fe.configStickerPosY = 0;
                                fe.configStickerWidth = 0;
                                fe.configStickerHeight = 0;
                            }
                        }
                        for (FxStickerEntity fe : dataBase.getDrawStickerList()) {
                            if (fe.configStickerPosX != 0.0) {
                                fe.stickerPosX = fe.configStickerPosX;
                                fe.stickerPosY = fe.configStickerPosY;
                                fe.stickerWidth = fe.configStickerWidth;
                                fe.stickerHeight = fe.configStickerHeight;
                                fe.configStickerPosX = 0;
                                fe.configStickerPosY = 0;
                                fe.configStickerWidth = 0;
                                fe.configStickerHeight = 0;
                            }
                        }
                    }
                    // draftName赋值
                    if (drafts.get(shareDraftIndex).isShowName == 1) {
                        DraftNameHelper nameHelper = new DraftNameHelper(context);
                        draftName = tmpDraftBoxEntity.drafName;
                        DraftNameResult result = nameHelper.findByName(draftName);
                        if (result != null) {
                            String newName = result.newName;
                            int ordinal = result.ordinal;
                            if (ordinal == 0) {
                                draftName = newName + "(1)";
                                draftOrdinal = 1;
                            } else {
                                draftName = newName + "(" + (ordinal + 1) + ")";
                                draftOrdinal = ordinal + 1;
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("tag", 3);
                    intent.putExtra("serializableImgData", dataBase);
                    intent.putExtra("exporttype", "4");
                    // The name is passed only when no rename has happened or when the renamed row
                    // is this one; otherwise an empty string is sent.
                    intent.putExtra("name", (renamedPosition == shareDraftIndex || renamedPosition == -1) ? draftName : "");
                    intent.putExtra("ordinal", draftOrdinal);
                    // The third element of the clip type array is cast to Boolean to fill the
                    // 1080p flag.
                    intent.putExtra("isClip1080p", ((Boolean) (dataBase.getClipType()[2])).booleanValue());
                    VideoEditorApplication.maxThreads = 0;
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    String message = getString(R.string.draftbox_is_null_tip_revert);
                    DialogUtils.showUncancelableMessage(context, message,
                            new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            }
                    );
                    return;
                }
            }
        }

        // 编辑视频草稿按钮
        public class EditClickListener implements OnClickListener {
            /**
             * Opening for editing follows the same load, field copy, position update and naming
             * steps as export. It also resets the theme when its config file is gone, and it
             * starts EditorActivity with the loaded entity as a serializable extra.
             */
            @Override
            public void onClick(View arg0) {
                final int editDraftIndex = (int) ((ImageView) arg0).getTag();
                DraftBoxEntity editEntity = null;
                if (adapter.getCount() > editDraftIndex) {
                    editEntity = (DraftBoxEntity) adapter.getItem(editDraftIndex);
                } else if (drafts.size() > editDraftIndex) {
                    editEntity = drafts.get(editDraftIndex);
                }
                VideoEditorApplication vApplication = VideoEditorApplication.getInstance();
                DraftBoxManager manager = vApplication.getDraftBoxManager();
                DraftBoxEntity tmpDraftBoxEntity = null;
                if (editEntity != null) {
                    tmpDraftBoxEntity = manager.validateDraftClips(manager.loadDraft(editEntity.filePath));
                }
                if (tmpDraftBoxEntity != null
                        && tmpDraftBoxEntity.getPreviewProjectDatabase() != null) {

                    if (editEntity != null) {
                        tmpDraftBoxEntity.drafName = editEntity.drafName;
                        tmpDraftBoxEntity.drafDuration = editEntity.drafDuration;
                        tmpDraftBoxEntity.isShowName = editEntity.isShowName;
                        tmpDraftBoxEntity.ordinal = editEntity.ordinal;
                        tmpDraftBoxEntity.ordinalName = editEntity.ordinalName;
                    }

                    MediaDatabase dataBase = tmpDraftBoxEntity.getPreviewProjectDatabase();
                    if (dataBase == null) {
                        return;
                    }
                    // 主题配置文件缺失时重置主题
                    if (dataBase.getFxThemeU3DEntity() != null) {
                        // The theme is reset only when its id is above 1, its path is non-empty,
                        // and path plus config.json does not exist. The path is concatenated
                        // directly, so u3dThemePath must already end with a separator for the
                        // check to find the file.
                        if (dataBase.getFxThemeU3DEntity().fxThemeId > 1
                                && !TextUtils.isEmpty(dataBase.getFxThemeU3DEntity().u3dThemePath)) {
                            String configPath = dataBase.getFxThemeU3DEntity().u3dThemePath + "config.json";
                            File configFile = new File(configPath);
                            if (!configFile.exists()) {
                                dataBase.setThemeU3dEntity(null);
                                dataBase.initThemeU3D(null, true, false, false);
                            }
                        }
                    }

                    dataBase.isDraft = true;
                    if (tmpDraftBoxEntity.versionCode == 0) {
                        for (TextEntity te : dataBase.getTextList()) {
                            if (te.config_offset_x != 0.0) {
                                te.offset_x = te.config_offset_x;
                                te.offset_y = te.config_offset_y;
                                te.size = te.config_size;
                                te.config_offset_x = 0;
                                te.config_offset_y = 0;
                                te.config_size = 0;
                            }

                        }
                        for (FxStickerEntity fe : dataBase.getStickerList()) {
                            if (fe.configStickerPosX != 0.0) {
                                fe.stickerPosX = fe.configStickerPosX;
                                fe.stickerPosY = fe.configStickerPosY;
                                fe.stickerWidth = fe.configStickerWidth;
                                fe.stickerHeight = fe.configStickerHeight;
                                fe.configStickerPosX = 0;
                                fe.configStickerPosY = 0;
                                fe.configStickerWidth = 0;
                                fe.configStickerHeight = 0;
                            }
                        }
                        for (FxStickerEntity fe : dataBase.getDrawStickerList()) {
                            if (fe.configStickerPosX != 0.0) {
                                fe.stickerPosX = fe.configStickerPosX;
                                fe.stickerPosY = fe.configStickerPosY;
                                fe.stickerWidth = fe.configStickerWidth;
                                fe.stickerHeight = fe.configStickerHeight;
                                fe.configStickerPosX = 0;
                                fe.configStickerPosY = 0;
                                fe.configStickerWidth = 0;
                                fe.configStickerHeight = 0;
                            }
                        }
                    }
                    // draftName赋值
                    if (drafts.get(editDraftIndex).isShowName == 1) {
                        DraftNameHelper nameHelper = new DraftNameHelper(context);
                        draftName = tmpDraftBoxEntity.drafName;
                        DraftNameResult result = nameHelper.findByName(draftName);
                        if (result != null) {
                            String newName = result.newName;
                            int ordinal = result.ordinal;
                            if (ordinal == 0) {
                                draftName = newName + "(1)";
                                draftOrdinal = 1;
                            } else {
                                draftName = newName + "(" + (ordinal + 1) + ")";
                                draftOrdinal = ordinal + 1;
                            }
                        }
                    }
                    Intent intent = new Intent(activity, EditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("draftboxentity", tmpDraftBoxEntity);
                    intent.putExtras(bundle);
                    intent.putExtra("selected", 0);
                    intent.putExtra("isone_clip", "false");
                    // Same rule as export: the remembered name goes only to the renamed row, or to
                    // any row when nothing was renamed.
                    intent.putExtra("name", (renamedPosition == editDraftIndex || renamedPosition == -1) ? draftName : "");
                    intent.putExtra("ordinal", draftOrdinal);
                    // isClipDel carries the static hasMissingMedia flag of DraftBoxManager as it
                    // stands after validateDraftClips.
                    intent.putExtra("isClipDel", DraftBoxManager.hasMissingMedia);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String message = getString(R.string.draftbox_is_null_tip_revert);
                    DialogUtils.showUncancelableMessage(context, message,
                            new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            }
                    );
                    return;
                }
            }
        }

        // 更多按钮（重命名、复制、删除）
        public class MoreMenuClickListener implements OnClickListener {

            @Override
            public void onClick(View view) {
                // The more button reports the click and opens the copy, delete and rename popup
                // anchored to itself; the anchor's tag gives the row.
                WindowHelper.reportEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showPopupMenu(view);
            }
        }

        /**
         * Holds the row's view references, stored in the row view's tag, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            public RelativeLayout itemLayout;
            public LinearLayout selectBackView;
            public ImageView thumbView;
            public ImageView stateIconView;
            public RelativeLayout moreMenuButton;
            public RelativeLayout shareButton;
            public TextView titleView;
            public View emptyView;
            public TextView timeView;
            public RelativeLayout durationLayout;
            public ImageView durationIconView;
            public TextView durationView;
            public FrameLayout adContainer;
            public MediaView adCoverView;
            // 广告描述
            public TextView adBodyView;
            public ImageView adGotoView;
            public TextView adCallToActionView;
            public LinearLayout adChoicesContainer;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resetState on resume is paired with clearCache on pause, both for the host activity.
        WindowHelper.resetState(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.clearCache(activity);
    }

    @Override
    public void onClick(View v) {
        // Routes the cancel and delete button ids to the batch-mode actions that bus codes 29 and
        // 28 also trigger.
        switch (v.getId()) {
            case R.id.btn_cancel:
                exitBatchMode();
                break;
            case R.id.btn_delete:
                deleteSelectedDrafts();
                break;
            default:
                break;
        }
    }

    /**
     * After confirmation, removes the selected entities from the shared list, redraws through
     * setDrafts, starts the database delete, and leaves batch mode. The selection is copied first
     * because exitBatchMode clears selectedDrafts right away, while the worker thread still needs
     * the entities.
     */
    public void deleteSelectedDrafts() {
        DialogUtils.showMessageDialog(activity,
                activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file),
                false,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (DraftBoxEntity entity : selectedDrafts) {
                            draftList.remove(entity);
                        }
                        adapter.setDrafts(draftList);
                        List<DraftBoxEntity> list = new ArrayList<>();
                        list.addAll(selectedDrafts);
                        deleteDraftsFromDb(list);
                        MainActivity.isPremiumFlag = true;
                        MainActivity.lastValue = "";
                        exitBatchMode();
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first visible hint after attaching starts the load. Later visible hints load again
        // only while cachedDrafts is still null, for example after a failed fetch. If the view is
        // not created yet, the result is only cached, and onCreateView installs it.
        if (isVisibleToUser) {
            if (!loadStarted && activity != null) {
                loadStarted = true;
                if (activity == null) {
                    if (getActivity() == null)
                        return;
                    else activity = getActivity();
                }
                loadDrafts();
            } else if (cachedDrafts == null) {
                loadDrafts();
            }
        }
        // Flips once, on the first time the fragment becomes visible.
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the bus listener, allows a new first load, and clears the adapter's image
        // cache if an adapter was ever created.
        super.onDestroy();
        unregisterEvents();
        loadStarted = false;
        if (adapter != null) {
            adapter.releaseImageLoader();
        }
    }

    private boolean hasBeenVisible = false;

    /**
     * Fetches the next page when the last row is visible, some drafts are listed, and no fetch is
     * running. Example with pageSize 10 and pageCount 3: at 10 rows currentPage is 1 and 2 ≤ 3, so
     * listDrafts(10, 10) runs; at 20 rows page 3 is fetched; at 25 rows currentPage is 3 and 4 >
     * 3, so loading stops.
     */
    private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            if (pageCount <= 1) {
                return;
            }
            // 数据已经全部加载，或数据为空时，或正在加载，不处理
            if ((listView.getLastVisiblePosition() + 1) == totalItemCount && ((totalItemCount - draftOffset) > 0) && canLoadMore) {
                int draftCount = totalItemCount - draftOffset;
                // A partial last page counts as a whole page, so 15 rows give currentPage 2.
                int currentPage = (draftCount % pageSize == 0 ? (draftCount / pageSize) : (draftCount / pageSize + 1));
                if (currentPage + 1 <= pageCount) {
                    // canLoadMore is cleared and the footer is added before the thread starts, so
                    // further scroll callbacks do not begin a second fetch; the handler undoes
                    // both when the page arrives.
                    canLoadMore = false;
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<DraftBoxEntity> dataList = null;
                            try {
                                VideoEditorApplication application = VideoEditorApplication.getInstance();
                                DraftBoxManager draftBoxManager = application.getDraftBoxManager();
                                dataList = draftBoxManager.listDrafts(totalItemCount - draftOffset, pageSize);
                                // The page is sent even when it is empty. An exception skips the
                                // message, so canLoadMore stays false and no further pages load.
                                handler.sendMessage(handler.obtainMessage(100, dataList));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }
}
