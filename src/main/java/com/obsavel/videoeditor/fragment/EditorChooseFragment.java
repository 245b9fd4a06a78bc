/*
 * Shows the device's media albums in a list inside an EditorChooseActivityTab tab, with a footer
 * that opens another app to pick a file. onAttach reads the arguments from newInstance.
 * onCreateView then builds the list and calls initData, which either reuses an album list cached
 * in static fields of MainActivity or queries ClipRepository on a worker thread. Worker threads
 * hand results back through handler, which updates the adapter and hides the loading indicator.
 * dataLoaded and viewCreated let setUserVisibleHint load data once the view exists, and
 * onDestroyView clears both so a recreated view loads again.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.control.AppStartConfigFetcher;
import com.obsavel.videoeditor.control.ClipRepository;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.AppPrefs;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import event.EventBus;
import event.EventListener;
import event.EventMessage;
import app.editor.adapter.EditListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class EditorChooseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private EditListAdapter adapter;

    private EditorChooseActivityTab activity;

    /**
     * When true, the footer is not added to the list, whatever bottomShow holds.
     */
    private boolean videoFilter;

    private String loadType = "video";
    private int filterType = 1;
    /**
     * Compared against the string "false". That value limits the file picker to video and keeps
     * the footer out of the list; any other value, including null, lets images in as well.
     */
    private String bottomShow = "false";
    private String editorType = "editor_all";

    /**
     * Albums currently shown. When initData takes them from the MainActivity cache, this is that
     * same static list object, so removals in clearSelections also change the cache. When
     * loadClipData fills it, the cache gets a separate list holding the same Album objects.
     */
    List<Album> clipGroups;


    /**
     * When true, clearSelections leaves the albums untouched and only sets them on the adapter
     * again.
     */
    private boolean recordResult;

    private ListView listView;


    /**
     * initData sets this as soon as a load starts, not when it ends, so setUserVisibleHint does
     * not start a second load while the first one runs.
     */
    private boolean dataLoaded;

    private ViewGroup footerView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructed the fragment; worker threads use it to get back there before touching views or
     * the adapter.
     */
    private Handler handler = new Handler();

    /**
     * True between onCreateView and onDestroyView; it keeps initData from running before listView
     * exists.
     */
    private boolean viewCreated = false;

    /**
     * Creates the fragment with its arguments stored under load_type, filterType,
     * editor_type, bottom_show, isRecordResult and videoFilter.
     */
    public static EditorChooseFragment newInstance(String loadType, int filterType, String editorType, String bottomShow, final Boolean isRecordResult, boolean videoFilter) {
        EditorChooseFragment fragment = new EditorChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("load_type", loadType);
        bundle.putInt("filterType", filterType);
        bundle.putString("editor_type", editorType);
        bundle.putString("bottom_show", bottomShow);
        bundle.putBoolean("isRecordResult", isRecordResult);
        bundle.putBoolean("videoFilter", videoFilter);
        // Unlike constructor parameters, arguments survive the system recreating the fragment;
        // bindActivity reads them back during onAttach.
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditorChooseFragment() {
        new EventForwarder();
        new DisplayImageOptions.Builder()
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .resetViewBeforeLoading(false).considerExifParams(false).build();
    }

    /**
     * Sorts the albums so that those with more items come first.
     */
    private void sortByItemCount(int sortOrder, final List<Album> list) {
        Collections.sort(list, new Comparator<Album>() {
            @Override
            public int compare(Album object1, Album object2) {
                // If object2 is missing, returning -1 puts object1 first, so the null entry moves
                // toward the end. When both are null, this branch decides.
                if (object2 == null || object2.images == null) {
                    return -1;
                }
                if (object1 == null || object1.images == null) {
                    return 1;
                }
                // Largest image count first. For counts 3 and 7, compare(album3, album7) gives
                // 7.compareTo(3) = 1, so the 7-image album comes first.
                return Integer.valueOf(object2.images.size()).compareTo(
                        object1.images.size());

            }
        });
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        // setType holds the general type, and the EXTRA_MIME_TYPES array lets pickers that support
        // it filter by each listed type.
        if ("false".equals(bottomShow)) {
            intent.setType("video/*;");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        }
        // Runs after the type chosen above and replaces it, and the type list, with images only.
        if ("editor_photo".equals(editorType)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Started from the host activity, so the result for request code 1001 goes to that
        // activity's onActivityResult and not to this fragment's.
        activity.startActivityForResult(intent, 1001);
    }

    private void initFooter() {
        // Inflated with a null parent, so each call builds a new footer. listView must already be
        // set by initListView, because the footer is added to it below.
        footerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.choose_tail_layout, null);
        footerView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity field can be null here, so it is filled in from the host before
                // logging.
                if (activity == null) {
                    activity = (EditorChooseActivityTab) getActivity();
                }
                WindowHelper.logEvent(activity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                WindowHelper.logEvent(VideoEditorApplication.getInstance(), "OUTPUT_REVERSE_VIDEO_BY_TOOL");
                openFilePicker();
            }
        });
        View view = footerView.findViewById(R.id.ln_choose_space);
        // The footer and its button are attached only when bottomShow is not "false" and
        // videoFilter is off; otherwise the footer is built but never shown.
        if (!"false".equals(bottomShow) && !videoFilter) {
            // Scales the 590/1920 ratio to VideoEditorApplication.screenHeight. The multiply comes first
            // so integer division does not drop it to 0. For example, 1080 * 590 / 1920 = 331.
            int h = VideoEditorApplication.screenHeight * 590 / 1920;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            view.setLayoutParams(params);
            listView.addFooterView(footerView);
        }
    }

    /**
     * Hides the footer and shows loading, then queries on a worker thread. Both callbacks run on
     * that worker thread, so view changes go through handler.
     */
    private void loadClipData(final String loadType, int filterType) {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        activity.showLoading();

        queryClips(filterType, new AppStartConfigFetcher.RequestCallback() {
            @Override
            public void onFailed(String errorCode) {
                Logger.error("EditorChooseFragment", " loadExtractClipDate 查询出错！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onSuccess(Object object) {
                // Runs on the worker thread: clipGroups and the static caches are set here, before
                // the post below updates the adapter.
                clipGroups = (List<Album>) object;
                // The cache for each load type is replaced with a new list.
                switch (loadType) {
                    case "image/video":
                        MainActivity.itemsPrimary = new ArrayList<>();
                        MainActivity.itemsPrimary.addAll(clipGroups);
                        break;
                    case "video":
                        MainActivity.itemsSecondary = new ArrayList<>();
                        MainActivity.itemsSecondary.addAll(clipGroups);
                        break;
                    case "image":
                        MainActivity.itemsTertiary = new ArrayList<>();
                        MainActivity.itemsTertiary.addAll(clipGroups);
                        break;
                    default:
                        break;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the footer again after it was hidden at the start of the load.
                        if (footerView != null) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        adapter.setItems(clipGroups);
                        activity.hideLoading();
                    }
                });
            }
        });
    }

    private void releaseResources() {
    }

    private void clearAdapterCache() {
        adapter.clearCache();
    }

    private void bindActivity(Activity activity) {
        // Throws ClassCastException if the host is not an EditorChooseActivityTab.
        this.activity = (EditorChooseActivityTab) activity;

        // Without arguments, the field defaults stay: "video", filter 1, "false" and "editor_all".
        if (null != getArguments()) {
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            recordResult = getArguments().getBoolean("isRecordResult");
            videoFilter = getArguments().getBoolean("videoFilter");
        }
        // A fresh attach starts unloaded, so the next view creation or visible hint loads the
        // data.
        dataLoaded = false;
    }


    private void prepareLayout() {
    }

    private void clearSelections() {

        // Edits clipGroups in place off the main thread, then posts the list back to the adapter.
        new Thread() {
            public void run() {

                int siz = 0;

                // siz stays 0 when recordResult is set, so the loop is skipped and the albums are
                // set again unchanged.
                if (!recordResult) {
                    siz = clipGroups.size();
                }
                // Walks from the last index down, so removing the album at i leaves the indices
                // still to visit in place. With 3 albums, removing index 2 leaves 1 and 0 as they
                // were.
                for (int i = siz - 1; i >= 0; i--) {
                    Album item = clipGroups.get(i);
                    // Albums with sortOrder -1 keep their selections: those with width 1 are
                    // dropped, and the rest are kept as they are.
                    if (item.sortOrder == -1) {
                        if (item.width == 1) {
                            clipGroups.remove(item);
                        }
                        continue;
                    }
                    for (ImageDetailInfo img : item.images) {
                        if (img.selectCount > 0) {
                            img.selectCount = 0;
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(clipGroups);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.debug("EditorChooseFragment", filterType + "onAttach context");
        // Reads the arguments before onCreateView, so initData sees the loadType and filterType
        // given to newInstance.
        bindActivity((Activity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debug("EditorChooseFragment", filterType + "onCreateView");
        prepareLayout();
        View rootView = inflater.inflate(R.layout.fragment_editor_choose,
                container, false);
        // Must run before initData, which adds the footer and the adapter to listView.
        initListView(rootView);
        viewCreated = true;
        if (activity == null)
            activity = (EditorChooseActivityTab) getActivity();
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (adapter != null) {
            // Clears the adapter cache on its own thread.
            new Thread(this::clearAdapterCache).start();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags makes a recreated view load its data again.
        dataLoaded = false;
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("EditorChooseFragment", filterType + "onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        switch (adapterView.getId()) {
            case R.id.editor_list:
                // Positions at or past the album count belong to the footer row when it is added.
                // With 5 albums the footer is position 5, and it is ignored here.
                if (position < clipGroups.size()) {
                    // Sends event code 30 with the album index through the shared EventBus.
                    EventBus.getInstance().post(30, position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowHelper.trackPause(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.trackResume(activity);
    }


    /**
     * Runs from onCreateView and from setUserVisibleHint; each call builds a new footer and
     * adapter.
     */
    public void initData() {
        Logger.debug("EditorChooseFragment", filterType + "initData");
        initFooter();
        adapter = new EditListAdapter(activity);
        listView.setAdapter(adapter);

        // Reuses the list cached in MainActivity only when lastValue is non-empty and the cache
        // for this loadType has items. clipGroups then points at that same static list, so
        // clearSelections changes the shared cache too. Otherwise the clips are queried again.
        if (!MainActivity.lastValue.isEmpty() && loadType.equals("image/video") && MainActivity.itemsPrimary != null && MainActivity.itemsPrimary.size() > 0) {
            MainActivity.lastValue = "image/video";
            clipGroups = MainActivity.itemsPrimary;
            clearSelections();
        } else if (!MainActivity.lastValue.isEmpty() && loadType.equals("video") && MainActivity.itemsSecondary != null && MainActivity.itemsSecondary.size() > 0) {
            MainActivity.lastValue = "video";
            clipGroups = MainActivity.itemsSecondary;
            clearSelections();
        } else if (!MainActivity.lastValue.isEmpty() && loadType.equals("image") && MainActivity.itemsTertiary != null && MainActivity.itemsTertiary.size() > 0) {
            MainActivity.lastValue = "image";
            clipGroups = MainActivity.itemsTertiary;
            clearSelections();
        } else {
            loadClipData(loadType, filterType);
        }

        // Set right away, even while loadClipData is still running in the background.
        dataLoaded = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.debug("EditorChooseFragment", filterType + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            // Checks viewCreated because the hint can arrive before onCreateView, while listView
            // is still null.
            if (!dataLoaded && viewCreated) {
                initData();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.editor_list);
        // Item clicks come to onItemClick on this fragment.
        listView.setOnItemClickListener(this);
    }

    public void queryClips(final int sortType, final AppStartConfigFetcher.RequestCallback result) {
        // The query and the sort run on a new thread, and the callback is called on that same
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    List<Album> queryedClipGroups = ClipRepository.query(activity, sortType);
                    Logger.debug("EditorChooseFragment", "query start time==" + (System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    // The sort runs before the null check, so a null result throws and the catch
                    // below reports it as a failure.
                    sortByItemCount(AppPrefs.getSortType(activity), queryedClipGroups);
                    Logger.debug("EditorChooseFragment", "sort first ==" + (System.currentTimeMillis() - startTime));
                    if (queryedClipGroups != null) {
                        result.onSuccess(queryedClipGroups);
                    } else {
                        result.onFailed("ERROR");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result.onFailed("ERROR");
                }
            }
        }).start();
    }

    private class EventForwarder implements EventListener {
        @Override
        public void onEvent(EventMessage event) {

            event.getCode();
        }
    }
}
