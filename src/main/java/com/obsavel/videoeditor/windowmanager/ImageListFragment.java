/*
 * Shows the saved images as a date-sectioned grid, newest first, with long-press multi-select
 * deletion and an ad card. Loading runs in a chain: uiHandler message 1 starts a background
 * thread, loadImageList drops database rows whose files no longer exist and re-reads the rest, and
 * message 2 brings the list back to the handler's thread, where it becomes imageList and fills the
 * adapter. The receiver for "imageDbRefresh" and "update_image_list" restarts that chain, and
 * deleteSelectedImages sends "imageDbRefresh" itself, so a deletion ends in a reload. Entering and
 * leaving edit mode posts FloatVisibilityEvent "hidden" and "show" on EventBus.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.NativeAdHelper;
import app.editor.adapter.SectionedRecyclerAdapter;
import app.util.DialogUtils;
import util.FileUtil;
import app.util.NetworkUtil;
import app.util.PermissionUtils;
import app.util.TimeUtil;

import com.dravelor.recorder.editor.R;
import com.tonicartos.superslim.LayoutManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ImageLookActivity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.RobotoMediumTextView;

import debug.DebugLog;

import counter.FloatVisibilityEvent;
import counter.VipBuySuccessEvent;

import vip.ActivityUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vip.AdSwitchUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片列表
 */
public class ImageListFragment extends BaseLazyFragment implements View.OnClickListener {
    private static final String TAG = ImageListFragment.class.getSimpleName();
    /**
     * Holds the latest loaded list in display order (reversed in showImages); the image viewer
     * receives this list, and deletions remove from it.
     */
    public List<ImageDetail> imageList;
    private Context context;
    private RecyclerView recyclerView;
    private ImageListAdapter adapter;
    private RelativeLayout emptyLayout, editBar;
    private LinearLayout deleteButton, cancelButton;
    private TextView selectNumText, totalNumText;
    /**
     * Items ticked in edit mode, in the order they were ticked; they are cleared whenever edit
     * mode ends.
     */
    private List<ImageDetail> selectedItems = new ArrayList<>();
    private CardView adCardView;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    reloadImagesAsync();
                    break;
                case 2:
                    List<ImageDetail> imageDetails = (List<ImageDetail>) msg.obj;
                    imageList = imageDetails;
                    showImages(imageDetails);
                    break;
            }
        }
    };

    /**
     * 广告隐藏，
     */
    private boolean hideAdCardIfShown(CardView adCardView) {
        // Returns true when ActivityUtils reports VIP, hiding the ad card if present, so callers
        // can stop before loading any ad.
        if (ActivityUtils.isVip(getContext())) {
            if (adCardView != null) {
                adCardView.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * 更新广告隐藏
     */
    private void updateAdVisibility(CardView adCardView) {
        // Ads are tried only for non-VIP users with a network; otherwise the card is left as it
        // is.
        if (hideAdCardIfShown(adCardView)) {
            return;
        }
        if (AdSwitchUtil.isVip(getContext()) || !NetworkUtil.isNetworkAvailable(getContext())) {
            return;
        }

        // Ads are drawn into the card's first child; a banner is tried first, and a native ad only
        // if no banner was shown.
        ViewGroup container = (ViewGroup) adCardView.getChildAt(0);
        boolean banner = NativeAdHelper.instance
                .showBannerAd(getActivity(), container, 1, TAG);
        if (banner) {
            adCardView.setVisibility(View.VISIBLE);
            return;
        }
        boolean show = NativeAdHelper.instance
                .showNativeAd(getActivity(), container, 6, TAG);
        if (show) {
            adCardView.setVisibility(View.VISIBLE);

        } else {
            // The card is hidden only when neither ad type could be shown.
            adCardView.setVisibility(View.GONE);
        }
    }

    /**
     * 空点击
     */
    private static void onEmptyClick(View v) {
    }

    /**
     * 确认删除
     */
    private void onDeleteConfirmed(View v) {
        deleteSelectedImages();
    }

    /**
     * Runs on the worker thread started by reloadImagesAsync. Rows with a null path are kept; rows
     * whose file is gone are deleted from the database before the list is read a second time. The
     * result is sent as message 2 unless the activity is missing or finishing.
     */
    private void loadImageList() {
        ImageDetailDao dao = new ImageDetailDao(getActivity());
        List<ImageDetail> imageDetails = dao.getAllImageDetails();
        if (imageDetails != null && imageDetails.size() > 0) {
            for (int i = 0; i < imageDetails.size(); i++) {
                ImageDetail bean = imageDetails.get(i);
                String imgPath = bean.getImagePath();
                if (imgPath == null) {
                    continue;
                }
                boolean isFileExist = new File(imgPath).exists();
                DebugLog.log("exists:" + isFileExist + " " + imgPath);
                if (!isFileExist) {
                    dao.deleteByImagePath(imgPath);
                }
            }
        }
        imageDetails = dao.getAllImageDetails();
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The handler is copied into a local once because onDestroy sets uiHandler to null,
        // possibly while this thread is still running.
        Handler handler = uiHandler;
        if (handler != null) {
            Message posMsg = handler.obtainMessage();
            posMsg.what = 2;
            posMsg.obj = imageDetails;
            handler.sendMessage(posMsg);
        }
    }

    private void onItemClick(RecyclerView.ViewHolder holder, final int position) {
        // A visible edit bar means edit mode, where a tap only toggles selection.
        if (editBar.getVisibility() == View.VISIBLE) {
            toggleItemSelection((ImageViewHolder) holder, position);
        } else {
            final ImageDetail bean = (ImageDetail) adapter.getItems().get(position);
            String imgPath = bean.getImagePath();
            boolean isFileExist = imgPath != null && new File(imgPath).exists();
            if (isFileExist) {
                try {
                    Intent intent = new Intent(getActivity(), ImageLookActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("imageDetailsBeanList", (Serializable) imageList);
                    // The viewer's start index is looked up in imageList rather than taken from
                    // the adapter position.
                    bundle.putInt("position", imageList.indexOf(bean));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown when the file behind the tapped item has been removed since the list was
                // loaded.
                ToastUtil.showText(context.getString(R.string.string_the_image_deleted_text));
            }
        }
    }

    private void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        // A long press enters edit mode: it asks for the floating views to be hidden, shows the
        // edit bar, turns on checkboxes and selects the pressed item.
        EventBus.getDefault().post(new FloatVisibilityEvent("hidden"));
        editBar.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        toggleItemSelection((ImageViewHolder) holder, position);
    }

    private void reloadImagesAsync() {
        new Thread(() -> loadImageList()).start();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("imageDbRefresh");
        filter.addAction("update_image_list");
        if (getActivity() != null){
            // Registered only while an activity is present; onDestroyView unregisters it.
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    private void initViews() {
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The adapter is created with the view, before onActivityCreated attaches it to the
        // RecyclerView.
        adapter = new ImageListAdapter();
        bindItemClick();
        bindItemLongClick();
    }

    private void bindItemClick() {
        adapter.setOnItemClickListener((holder, position) -> onItemClick(holder, position));
    }
    private void bindItemLongClick() {
        adapter.setOnItemLongClickListener((holder, position) -> onItemLongClick(holder, position));
    }

    /*设置空状态*/
    public void setEmptyVisible(int visible) {
        // The grid and the empty-state layout are always shown as opposites.
        recyclerView.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(visible);
    }

    private void toggleItemSelection(ImageViewHolder holder, int position) {
        holder.checkBox.toggle();
        // The adapter keeps ticks by position so rebinding restores the checkbox, while
        // selectedItems keeps the items themselves for deletion.
        adapter.setItemChecked(position, holder.checkBox.isChecked());
        ImageDetail bean = (ImageDetail) adapter.getItems().get(position);
        if (holder.checkBox.isChecked()) {
            selectedItems.add(bean);
        } else {
            selectedItems.remove(bean);
        }
        String selectNumStr = selectedItems.size() + "";
        // The counter reads as the number selected over the adapter's data count, e.g. 2 ticked of
        // 10 shows "2" and "/10".
        String totalNumStr = "/" + adapter.getDataCount();
        selectNumText.setText(selectNumStr);
        totalNumText.setText(totalNumStr);
        // A full rebind also applies the current edit mode to every checkbox.
        adapter.notifyDataSetChanged();
    }

    private void showImages(List<ImageDetail> imageList) {
        if (imageList != null && imageList.size() > 0) {
            // Reverses in place, so imageList and the list given to the adapter share the same
            // newest-first order; a null or empty list only shows the empty state.
            Collections.reverse(imageList);
            setEmptyVisible(View.GONE);
            adapter.setItems(imageList);
        } else {
            setEmptyVisible(View.VISIBLE);
        }
    }

    /**
     * Deletes each selected item by whatever it has: on API 29 and above its content URI goes
     * through the ContentResolver, and a non-empty path removes the database row and the file and
     * asks the media scanner to rescan it. Afterwards the "imageDbRefresh" broadcast makes the
     * receiver reload the list, and edit mode is closed.
     */
    private void deleteSelectedImages() {
        ImageDetailDao dao = new ImageDetailDao(context);
        for (ImageDetail bean : selectedItems) {
            String imagePath = bean.getImagePath();
            String uri = bean.uri;
            if (android.os.Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(uri)) {
                int deleteNum = getContext().getContentResolver()
                        .delete(Uri.parse(uri), null, null);
                DebugLog.log("delete" + ":" + deleteNum);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                dao.deleteByImagePath(imagePath);
                boolean isDeleted = FileUtil.deleteFile(imagePath);
                DebugLog.log("deleteAll:" + isDeleted);

                Intent refreshFileIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                refreshFileIntent.setData(Uri.fromFile(new File(imagePath)));
                context.sendBroadcast(refreshFileIntent);
            }
        }
        Intent intent = new Intent("imageDbRefresh");
        context.sendBroadcast(intent);
        // Must run before selectedItems is cleared below, since it removes exactly those items.
        imageList.removeAll(selectedItems);
        clearSelectionState();
        adapter.setEditMode(false);
        editBar.setVisibility(View.GONE);
        EventBus.getDefault().post(new FloatVisibilityEvent("show"));
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        ToastUtil.showText(getResources().getString(R.string.string_image_deleted_succuss));
    }

    /**
     * Leaves edit mode without deleting, undoing each step of onItemLongClick.
     */
    private void cancelSelection() {
        EventBus.getDefault().post(new FloatVisibilityEvent("show"));
        clearSelectionState();
        editBar.setVisibility(View.GONE);
        selectedItems.clear();
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    private void clearSelectionState() {
        adapter.clearChecked();
    }

    private void confirmDelete() {
        // With nothing ticked, a toast is shown and no dialog opens.
        if (selectedItems.size() == 0) {
            ToastUtil.showText(getResources().getString(R.string.string_select_no_content));
            return;
        }

        DialogUtils.showTipsWithButtonTexts(context, null, context.getString(R.string.sure_delete_file), "", "",
                (view) -> onDeleteConfirmed(view), (view) -> onEmptyClick(view), null, true);
    }

    @Override
    protected void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册数据库更新的广播
        registerRefreshReceiver();
        //注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
        // The empty state stays visible until a load finishes; without media permission no load
        // starts and it remains shown.
        setEmptyVisible(View.VISIBLE);
        if (PermissionUtils.INSTANCE.hasMediaPermissions()) {
            uiHandler.sendEmptyMessage(1);
        }

        updateAdVisibility(adCardView);
    }

    @Override
    public void onAttach(Context context) {
        // Kept for later use in broadcasts, toasts and the delete dialog.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_cancel_select) {
            cancelSelection();
        } else if (id == R.id.ll_del_select) {
            confirmDelete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_image_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gv_image_list);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_image_empty);
        editBar = (RelativeLayout) rootView.findViewById(R.id.rl_edit_bar);
        deleteButton = (LinearLayout) rootView.findViewById(R.id.ll_del_select);
        cancelButton = (LinearLayout) rootView.findViewById(R.id.ll_cancel_select);
        selectNumText = (TextView) rootView.findViewById(R.id.tv_select_num);
        totalNumText = (TextView) rootView.findViewById(R.id.tv_total_num);
        adCardView = (CardView) rootView.findViewById(R.id.adCardView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Pending reload messages are dropped and the handler is nulled, so a running load
            // skips posting its result.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        //解注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Pairs with the registration in onActivityCreated, which runs each time the view is
            // created again.
            getActivity().unregisterReceiver(refreshReceiver);
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuySuccessEvent event) {
        // After a purchase the ad card is hidden; no new ad is loaded.
        hideAdCardIfShown(adCardView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "on receive action=" + intent.getAction());
            String action = intent.getAction();
            // Both actions get the same handling: edit mode is cancelled when the list has items,
            // a reload is queued if the view exists, and ad visibility is always refreshed.
            if (action != null && ("imageDbRefresh".equals(action) || action.equals("update_image_list"))) {
                if (recyclerView != null) {
                    //退出编辑状态
                    if (imageList != null && imageList.size() != 0) {
                        cancelSelection();
                    }
                    uiHandler.sendEmptyMessage(1);
                }
                updateAdVisibility(adCardView);
            }
        }
    };

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public AppCompatCheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.itemImage);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_select);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RobotoMediumTextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (RobotoMediumTextView) itemView.findViewById(R.id.header);
        }
    }

    public static class ImageListAdapter extends SectionedRecyclerAdapter {
        /**
         * Tick state keyed by adapter position; positions never set read as false.
         */
        private SparseBooleanArray checkedItems = new SparseBooleanArray();
        private boolean editMode;
        public ImageListAdapter() {
            super(3);
        }

        private void loadThumbnailInto(RecyclerView.ViewHolder viewHolder,
                ImageDetail bean, ImageViewHolder holder) {
            VideoEditorApplication.getInstance()
                    .displayImage(bean.getImagePath(), holder.thumbnail, R.drawable.translucent_bg);
        }
        /**
         * Header rows show "today" when the item's date is zero days before now, "yesterday" for
         * one day, and the raw date string otherwise. Image rows load a thumbnail and set the
         * checkbox from checkedItems, showing it only in edit mode.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, ImageInfo item, int position) {
            if (viewHolder instanceof HeaderViewHolder) {
                String now = TimeUtil.formatNow("yyyy-MM-dd");

                String date = item.imageDate == null ? "" : item.imageDate;
                long days = TimeUtil.dateDiffDays(date, now, "yyyy-MM-dd");
                HeaderViewHolder header = (HeaderViewHolder) viewHolder;
                if (days == 0) {
                    header.headerText.setText(R.string.today);
                } else if (days == 1) {
                    header.headerText.setText(R.string.yesterday);
                } else {
                    header.headerText.setText(item.imageDate);
                }
            } else if (viewHolder instanceof ImageViewHolder) {
                ImageViewHolder holder = (ImageViewHolder) viewHolder;
                if (item != null) {
                    ImageDetail bean = (ImageDetail) item;
                    // On API 29 and above, an item with a content URI gets a 400 by 400 thumbnail
                    // from the ContentResolver, falling back to the translucent placeholder on any
                    // failure; other items load by file path.
                    if (Build.VERSION.SDK_INT >= 29) {
                        String uri = bean.uri;
                        if (!TextUtils.isEmpty(uri)) {
                            try {
                                Bitmap bitmap = viewHolder.itemView.getContext().getContentResolver()
                                        .loadThumbnail(Uri.parse(uri), new Size(400, 400), null);
                                holder.thumbnail.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                holder.thumbnail.setImageResource(R.drawable.translucent_bg);
                            }
                        } else {
                            loadThumbnailInto(viewHolder, bean, holder);
                        }
                    } else {
                        loadThumbnailInto(viewHolder, bean, holder);

                    }
                }
                boolean isChecked = checkedItems.get(position);
                holder.checkBox.setChecked(isChecked);
                if (editMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            }
        }

        public void clearChecked() {
            checkedItems.clear();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int sectionType) {
            View itemView;
            switch (sectionType) {
                // type 2 is the date header
                case 2:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_image_list_header, parent, false);
                    return new HeaderViewHolder(itemView);
                // Every type other than the header gets an image cell.
                default:
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_image_list, parent, false);
                    return new ImageViewHolder(itemView);
            }
        }

        public void setItemChecked(int position, boolean checked) {
            checkedItems.put(position, checked);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }
    }
}
