/*
 * Shows a media picker page that takes a list of ImageDetailInfo entries from the arguments
 * bundle, drops some of them, and shows the rest in a sectioned RecyclerView with date headers and
 * thumbnail cells. Taps and long taps on cells go to the host activity. The lifecycle runs in a
 * fixed order: onAttach reads the arguments, onCreateView finds the RecyclerView, and
 * onActivityCreated wires the adapter to that RecyclerView, so the adapter setup depends on the
 * two earlier steps. The host must be an EditorChooseActivityTab that also implements
 * ItemClickListener, because the context is cast to both. On Android Q and newer, thumbnails come
 * from MediaStore on worker threads; on older versions they go through the application's image
 * loader.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.tonicartos.superslim.LayoutManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MyImageView;
import com.obsavel.videoeditor.windowmanager.ImageInfo;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.editor.adapter.SectionedRecyclerAdapter;
import debug.DebugLog;
import listener.ItemClickListener;
import util.FileUtil;
import app.util.TimeUtil;

import org.melvetor.danmaku.helper.SystemUtility;

public class EditorChooseFragment2 extends Fragment {

    /**
     * Stays at 1 until readArguments replaces it. In the shown code it only appears in log
     * messages.
     */
    private int filterType = 1;
    private EditorChooseActivityTab chooseActivity; //上下文
    /**
     * Passed to DetailAdapter, where the value "compress" makes cells show file size instead of
     * duration.
     */
    private String editorType="editor_all";

    private RecyclerView recyclerView;
    /**
     * Filled by readArguments during onAttach and handed to the adapter in onActivityCreated.
     */
    List<ImageDetailInfo> imageList = new ArrayList<>();

    /**
     * The host activity, set in onAttach. When it is null, clicks are ignored.
     */
    ItemClickListener listener;
    private boolean videoFilter;
    private DetailAdapter adapter;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler handler=new Handler();

    /**
     * Takes the item at the adapter position from adapter.getItems() and passes the cell view and
     * the item to the host listener.
     */
    private void onItemClicked(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            ImageDetailInfo item = (ImageDetailInfo) adapter.getItems().get(position);
            View itemView = holder.itemView;
            listener.onClick(recyclerView, itemView, position, item);
        }
    }

    /**
     * Works like onItemClicked but calls the listener's long-click method.
     */
    private void onItemLongClicked(RecyclerView.ViewHolder holder, int position) {
        if (listener != null) {
            ImageDetailInfo item = (ImageDetailInfo) adapter.getItems().get(position);
            View itemView = holder.itemView;
            listener.onLongClick(recyclerView, itemView, position, item);
        }
    }

    /**
     * Used below Android Q, and on newer versions as the fallback when no MediaStore id is found.
     * The placeholder shown while loading depends on isVideo.
     */
    private static void loadPreview(final RecyclerView.ViewHolder viewHolder,
                                    final ItemViewHolder holder,
                                    ImageDetailInfo imageDetailInfo,
                                    boolean isVideo){
        VideoEditorApplication.getInstance()
                .displayImage(imageDetailInfo.path, holder.image,isVideo? R.drawable.def_preview:R.drawable.empty_photo);
    }

    /**
     * The list is cast to Serializable, so callers must pass a serializable list such as an
     * ArrayList. The bundle keys must match the ones read back in readArguments.
     */
    public static EditorChooseFragment2 newInstance(String fileType, int filterType, String editorType,String imageDate,
                                                    Boolean isFromDateSelect, List<ImageDetailInfo> imageDetailInfoList,
                                                    boolean videoFilter) {
        EditorChooseFragment2 fragment = new EditorChooseFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("filterType", filterType);
        bundle.putString("editor_type", editorType);
        bundle.putSerializable("imageDetailInfoList", (Serializable) imageDetailInfoList);
        bundle.putBoolean("videoFilter",videoFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from onAttach. It copies the bundle values into fields and appends the kept entries to
     * imageList.
     */
    private void readArguments(Activity context) {
        chooseActivity = (EditorChooseActivityTab) context;
        if (getArguments() != null) {
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            List<ImageDetailInfo> imageDetailInfoList = (List<ImageDetailInfo>) getArguments().getSerializable("imageDetailInfoList");
            videoFilter = getArguments().getBoolean("videoFilter");
            for (ImageDetailInfo imageDetailInfo : imageDetailInfoList) {
                // endsWith is case-sensitive. For example, "clip.gif" is dropped but "clip.GIF" is
                // kept.
                if (!(imageDetailInfo.name.endsWith(".gif") || imageDetailInfo.name.endsWith(".mp3"))) {
                    imageList.add(imageDetailInfo);
                }
            }
        }
    }

    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The cast assumes the RecyclerView's parent in the layout is a LinearLayout. A different
        // parent type would throw ClassCastException.
        if (videoFilter){
            ((LinearLayout.LayoutParams)recyclerView.getLayoutParams()).bottomMargin=0;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs recyclerView, which onCreateView assigns before this callback runs.
        recyclerView.setLayoutManager(new LayoutManager(getContext()));
        EditorChooseFragment2 that = this;
        adapter = new DetailAdapter(editorType);
        adapter.setOnItemClickListener((recyclerView1, position) -> that.onItemClicked(recyclerView1, position));
        adapter.setOnItemLongClickListener((recyclerView12, position) -> that.onItemLongClicked(recyclerView12, position));
        recyclerView.setAdapter(adapter);
        // The items are set after the adapter is attached, so the first layout pass uses this
        // list.
        adapter.setItems(imageList);

        // Posting delays hideLoading until the current main-thread message has finished, which
        // means after this callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chooseActivity.hideLoading();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info("EditorChooseVRecordFragment", filterType + "onAttach context");
        // Throws ClassCastException if the host activity does not implement ItemClickListener.
        listener = (ItemClickListener) context;
        readArguments((Activity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("EditorChooseVRecordFragment", filterType + "onCreateView");
        View view = inflater.inflate(R.layout.fragment_editor_choose_vrecord, container, false);
        initRecyclerView(view);

        // Covers the case where chooseActivity is still null by this point, using the activity the
        // fragment is currently attached to.
        if (chooseActivity==null){
            chooseActivity = (EditorChooseActivityTab) getActivity();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Logger.info("EditorChooseVRecordFragment", filterType + "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resetState in onResume, so each pause/resume cycle calls clearCache and then
        // resetState on the same activity.
        WindowHelper.clearCache(chooseActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowHelper.resetState(chooseActivity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("EditorChooseVRecordFragment", filterType + "===>" + "setUserVisibleHint" + "=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MyImageView image;
        public TextView duration;
        public LinearLayout container;
        public RelativeLayout sizeLayout;
        public TextView sizeText;

        public ItemViewHolder(View v) {
            super(v);
            image = (MyImageView) v.findViewById(R.id.itemImage);
            duration = (TextView) v.findViewById(R.id.clip_duration);
            container = (LinearLayout) v.findViewById(R.id.itemLn);
            sizeLayout=(RelativeLayout)v.findViewById(R.id.layout_item_file_size);
            sizeText = (TextView) v.findViewById(R.id.item_file_size);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View v) {
            super(v);
            headerText = (TextView) v.findViewById(R.id.header);
        }
    }

    /**
     * Binds header and media cells from SectionedRecyclerAdapter items. On Android Q and newer it
     * loads thumbnails through a thread pool the adapter creates when first needed.
     */
    public static class DetailAdapter extends SectionedRecyclerAdapter {
        /**
         * Null until the first thumbnail request on Android Q or newer. After that it is reused
         * for every later bind.
         */
        ThreadPoolExecutor threadPool;// 线程池
        private String type;

        public DetailAdapter(String type) {
            super(4);
            this.type=type;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, ImageInfo image, int position) {
            if (holder instanceof HeaderViewHolder) {
                // The header label compares the section date with today, both in yyyy-MM-dd
                // format. A difference of 0 shows the "today" string, 1 shows "yesterday", and any
                // other value shows the raw date. A null date is passed on as an empty string.
                String today = TimeUtil.formatNow("yyyy-MM-dd");
                long days = TimeUtil.dateDiffDays(image.imageDate != null ? image.imageDate : "", today, "yyyy-MM-dd");
                if (days == 0){
                    ((HeaderViewHolder) holder).headerText.setText(R.string.today);
                }else if (days == 1){
                    ((HeaderViewHolder) holder).headerText.setText(R.string.yesterday);
                }else {
                    ((HeaderViewHolder) holder).headerText.setText(image.imageDate);
                }

            } else if (holder instanceof ItemViewHolder) {
                ImageDetailInfo info = ((ImageDetailInfo) image);
                // INVISIBLE hides the cell but keeps its space in the grid, so the cells around it
                // keep their positions.
                if (info.mediatype==-1){
                    holder.itemView.setVisibility(View.INVISIBLE);
                }else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
                // The placeholder is set before the asynchronous load starts. This clears any
                // bitmap left from the item this recycled holder showed before.
                boolean videoFormt = SystemUtility.isSupVideoFormatPont(info.name);
                ((ItemViewHolder) holder).image.setImageResource(
                        videoFormt ? R.drawable.def_preview : R.drawable.empty_photo);
                // The tag records which item this view now shows. The background loader checks it
                // before setting a bitmap, so a result that arrives after the view was rebound is
                // dropped.
                holder.itemView.setTag(R.id.itemImage, info);
                loadThumbnailAsync(holder, ((ItemViewHolder) holder), info, videoFormt);

                // Only items with a positive time get a label. Otherwise the duration and size
                // views are all hidden.
                if (info.time > 0) {
                    ((ItemViewHolder) holder).container.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).duration.setVisibility(View.VISIBLE);
                    if (type != null && type.equals("compress")) {
                        try {
                            ((ItemViewHolder) holder).container.setVisibility(View.GONE);
                            ((ItemViewHolder) holder).sizeLayout.setVisibility(View.VISIBLE);
                            // Reads the file's size from its path and formats it for the size
                            // badge. The duration container is hidden in this mode.
                            String string = FileUtil.formatSize(FileUtil.getFileSize(info.path), 1073741824L);
                            ((ItemViewHolder) holder).sizeText.setText(string);
                        } catch (NumberFormatException ex) {
                            ((ItemViewHolder) holder).duration.setText("0M");
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            ((ItemViewHolder) holder).container.setVisibility(View.VISIBLE);
                            ((ItemViewHolder) holder).sizeLayout.setVisibility(View.GONE);
                            ((ItemViewHolder) holder).duration.setVisibility(View.VISIBLE);
                            // The time is turned into text and parsed as an int. A value outside
                            // the int range throws NumberFormatException, and the label then shows
                            // 00:00.
                            String time = SystemUtility.getTimeMinSecNoMilliFormt(Integer.valueOf("" + info.time));
                            ((ItemViewHolder) holder).duration.setText(time);
                        } catch (NumberFormatException ex) {
                            ((ItemViewHolder) holder).duration.setText("00:00");
                            ex.printStackTrace();
                        }
                    }
                } else {
                    ((ItemViewHolder) holder).container.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).duration.setVisibility(View.GONE);

                    ((ItemViewHolder) holder).sizeLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 2 gets the header layout. Every other type gets the media cell layout.
            if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.editorchoose_activity_detail_header, parent, false);
                return new HeaderViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.editorchoose_activity_detail_item, parent, false);
                return new ItemViewHolder(view);
            }
        }

        private void loadThumbnailAsync(RecyclerView.ViewHolder viewHolder,
                                        ItemViewHolder holder,
                                        ImageDetailInfo imageDetailInfo,
                                        boolean isVideo){

            // ContentResolver.loadThumbnail, used in loadVideoThumbnail, exists only from Android
            // Q, so older versions take the preview-loader branch on the calling thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(threadPool == null) {
                    // With an unbounded LinkedBlockingDeque, tasks are queued rather than starting
                    // threads beyond the 4 core threads. allowCoreThreadTimeOut lets those threads
                    // end after 5 idle seconds.
                    threadPool = new ThreadPoolExecutor(4, 8, 5L,
                            TimeUnit.SECONDS, new LinkedBlockingDeque<>());
                    threadPool.allowCoreThreadTimeOut(true);
                }
                // The Thread is only used as a Runnable. It is never started on its own; a pool
                // thread calls its run method.
                Thread thread=new Thread(() -> loadVideoThumbnail(holder, imageDetailInfo, isVideo, viewHolder));
                threadPool.execute(thread);

            } else {
                loadPreview(viewHolder, holder, imageDetailInfo,isVideo);
            }
        }

        /**
         * Looks up the MediaStore id by display name when it is missing, then loads the
         * thumbnail through the ContentResolver; falls back to the preview loader without an id.
         */
        private static void loadVideoThumbnail(ItemViewHolder holder,
                                        ImageDetailInfo info,
                                        boolean isVideo ,
                                        RecyclerView.ViewHolder viewHolder) {
            try {
                Context context = holder.itemView.getContext();

                // The MediaStore id is looked up only when it is missing. The id found is stored
                // on the item, so later binds of the same item skip this query.
                if (info.id<=0) {
                    try {
                        // The getString and getInt indexes 0, 1 and 2 below follow the order of
                        // this projection.
                        final String[] thumbColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME};
                        Cursor thumbCursor1 = context.getContentResolver().query(
                                (isVideo?
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                , thumbColumns,
                                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{info.name}, null);
                        // If several rows share the display name, the first row's id is used. The
                        // cursor is closed whether or not a row was found.
                        if (thumbCursor1 != null && thumbCursor1.getCount() > 0) {
                            thumbCursor1.moveToFirst();
                            String path = thumbCursor1.getString(1);
                            String s = thumbCursor1.getString(2);
                            DebugLog.log(path + "===" + info.path);
                            DebugLog.log(s  + "===" + info.name);

                            info.id = thumbCursor1.getInt(0);
                            DebugLog.log("query:" + info.id);
                            thumbCursor1.close();
                        } else if (thumbCursor1 != null) {
                            thumbCursor1.close();
                        }
                    }catch (Throwable throwable) {
                        throwable.printStackTrace();
                        DebugLog.log(throwable);
                    }
                }

                // The content URI is the video or image collection URI with the id appended as the
                // last path segment.
                if (info.id>0){
                    Uri address = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                            .appendPath(String.valueOf(info.id)).build() :
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                    .appendPath(String.valueOf(info.id)).build();
                    try {
                        // The size is passed to loadThumbnail as the requested thumbnail size. A
                        // new CancellationSignal is never cancelled here, so the call runs to
                        // completion.
                        Size size = new Size(512, 348);
                        Bitmap bitmap = context.getContentResolver()
                                .loadThumbnail(address, size, new CancellationSignal());
                        // The bitmap is applied on the view's thread, and only if the holder's tag
                        // still points to this item.
                        holder.image.post(() -> {
                            if (holder.itemView.getTag(R.id.itemImage) == info) {
                                setBitmap(holder, bitmap);
                            }
                        });
                        DebugLog.log("build：" + address.toString());
                    } catch (IOException exception) {
                        // An IOException here leaves the placeholder in place. Other exceptions
                        // are caught by the outer catch.
                        DebugLog.log(exception);
                    }
                }else {
                    //preLoad
                    loadPreview(viewHolder, holder, info,isVideo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Applies the decoded thumbnail to the cell's image view. It is only called from the
         * posted runnable, so it runs on the view's thread.
         */
        private static void setBitmap(ItemViewHolder holder, Bitmap bitmap) {
            holder.image.setImageBitmap(bitmap);
        }
    }

}
