/*
 * Lists saved GIF materials in a RecyclerView as square tiles, sized by displayMode (treated as
 * the column count) and laid out by sourceMode. With sourceMode 0 a tile shows only a delete icon;
 * otherwise it shows a delete and an add action. The add action builds a local path from the
 * material's Giphy id in the Giphy directory and hands it on, either through the listener or
 * through ConfigGifActivity's static field after finishing the current activity. Delete opens a
 * confirmation dialog. Confirming removes the row at once on the UI thread and deletes the stored
 * record on a background thread, then posts event 2 with the position.
 */
package app.editor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ConfigGifActivity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.view.GifScaleImageView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.Collections;
import java.util.List;

import event.EventBus;
import app.media.cache.ImageLoader;
import app.audiomix.FileManager;
import app.util.DialogUtils;
import app.util.ImageLoaderUtil;

public class GifStoreAdapter extends RecyclerView.Adapter<GifStoreAdapter.GifViewHolder> {

    private Context context;
    private int displayMode = 2;
    private int sourceMode;

    private List<SiteInfoBean> items;

    public GifStoreAdapter(Context context, List<SiteInfoBean> items,int sourceMode) {
        this.context = context;
        this.sourceMode = sourceMode;
        this.items = items;
        // Neither the loader instance nor the built options are kept; binding uses
        // ImageLoader.getInstance.
        new ImageLoader(context);
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Bound to each tile's add layout. With material id "42", the path is the Giphy directory plus
     * "42.gif". In display mode 3, the path goes to the listener, which must be set through
     * setListener. Otherwise the context is cast to Activity and finished, leaving the path in
     * ConfigGifActivity.pendingOnlineGifUrl.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            if (displayMode == 3) {
                ConfigGifActivity.pendingOnlineGifUrl = FileManager.getGiphyDir() + items.get(position).materialGiphyId + ".gif";
                listener.onGifPathSelected(FileManager.getGiphyDir() + items.get(position).materialGiphyId + ".gif");
            } else {
                ((Activity) context).finish();
                ConfigGifActivity.pendingOnlineGifUrl = FileManager.getGiphyDir() + items.get(position).materialGiphyId + ".gif";
                WindowHelper.reportEvent(context, "MATERIAL_GIPHY_SETTING_ADD_EDITOR");
            }


        }
    };


    private Dialog confirmDialog = null;

    /**
     * Ignores taps while a confirmation is already showing. sourceMode 0 reports a different event
     * name than the editor entry.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                if(sourceMode == 0) {
                    WindowHelper.reportEvent(context, "MATERIAL_GIPHY_SETTING_DELECT");
                }else {
                    WindowHelper.reportEvent(context, "MATERIAL_GIPHY_SETTING_DELECT_EDITOR");
                }
                showDeleteConfirm(position);
            }

        }
    };


    private SiteInfoBean selectedBean = null;
    private void showDeleteConfirm(final int position) {

        // A stale or out-of-range position does nothing.
        if (items == null || position >= items.size()) {
            return;
        }

        if (selectedBean == null) {
            selectedBean = items.get(position);
        }


        String message = "";
        message = context.getString(R.string.material_store_gif_remove_confirm);

        // The confirm action reads the id on the UI thread, before the row is removed. The
        // background thread then deletes the record and any download-progress entry, posts event 2
        // with the old position and reports success. Failures there are only printed. The UI row
        // is removed without waiting for the thread.
        confirmDialog = DialogUtils.showMessageWithListener(context, message, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String materialGiphyId = items.get(position).materialGiphyId;
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            VideoEditorApplication.getInstance().getProjectManager().materialDao.deleteGiphyMaterial(materialGiphyId);
                            if (VideoEditorApplication.getInstance().getDownloadProgressMap().get("" + materialGiphyId) != null)
                                VideoEditorApplication.getInstance().getDownloadProgressMap().remove(materialGiphyId);
                            EventBus.getInstance().post(2, position);
                            WindowHelper.reportEvent(context, "MATERIAL_GIPHY_SETTING_DELECT_SUCCESS");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Removing the row and refreshing rebinds every tile, so the position tags match
                // the shortened list again.
                if (position > -1 && position < items.size()) {
                    items.remove(position);
                }

                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder,final int position) {
        SiteInfoBean item = items.get(position);
        // Display mode 3 drops the grid background so tiles blend into the host.
        if(displayMode == 3){
            holder.itemLayout.setBackgroundResource(R.color.transparent);
        }else {
            holder.itemLayout.setBackgroundResource(R.color.material_store_grid_bg);
        }
        ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
        // Side = (screenWidth - displayMode*20)/displayMode. A width of 1080 gives 520 px with
        // mode 2 and 340 px with mode 3.
        lp.width = (VideoEditorApplication.screenWidth - displayMode * 20) / displayMode;
        lp.height = (VideoEditorApplication.screenWidth - displayMode * 20) / displayMode;
        holder.coverImage.setLayoutParams(lp);
        ImageLoader.getInstance(context).displayImageRefresh(item.zipUrl, holder.coverImage, "gif_guru", false);
        if(sourceMode == 0) {
            holder.operateLayout.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            // The card's margins are zeroed so it fills the item when only the delete icon is
            // shown.
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams)holder.cardLayout.getLayoutParams();
            cardParams.setMargins(0,0,0,0);
            holder.cardLayout.setLayoutParams(cardParams);
        }else {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
        }



        // The same two listener objects serve every tile; only the position tags set below tell
        // tiles apart, so these tags must be updated on every bind.
        holder.deleteIcon.setOnClickListener(deleteClickListener);
        holder.historyDeleteLayout.setOnClickListener(deleteClickListener);
        holder.historyAddLayout.setOnClickListener(itemClickListener);


        holder.deleteIcon.setTag(Integer.valueOf(position));
        holder.historyDeleteLayout.setTag(Integer.valueOf(position));
        holder.historyAddLayout.setTag(Integer.valueOf(position));
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.material_giphy_setting_item, parent, false);
        GifViewHolder viewHolder = new GifViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Does not refresh; the new mode applies to tiles bound later.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }



    /**
     * Collections.reverse reorders the caller's list in place, so passing the same list twice
     * restores its original order.
     */
    public void setItems(List<SiteInfoBean> items) {
        this.items = items;
        //对集合进行反转
        Collections.reverse(items);
        notifyDataSetChanged();
    }

    public static class GifViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public GifScaleImageView coverImage;
        public FrameLayout previewLayout;
        public ImageView deleteIcon;

        public LinearLayout historyDeleteLayout;
        public LinearLayout historyAddLayout;
        public LinearLayout operateLayout;
        public RelativeLayout cardLayout;

        public GifViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_material_theme_fx_sticker_item);
            RelativeLayout rlMaterialItem = (RelativeLayout) itemView.findViewById(R.id.rl_material_material_item);
            coverImage = (GifScaleImageView) itemView.findViewById(R.id.iv_cover_material_item);
            previewLayout = (FrameLayout) itemView.findViewById(R.id.fl_preview_material_item);
            deleteIcon = (ImageView) itemView.findViewById(R.id.img_giphy_store_del);

            historyDeleteLayout = (LinearLayout) itemView.findViewById(R.id.img_giphy_history_del);
            historyAddLayout = (LinearLayout) itemView.findViewById(R.id.img_giphy_history_add);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.layout_giphy_operate);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_item);
        }
    }


    /**
     * Used only in display mode 3; that mode's add tap calls it without a null check.
     */
    private GiphyMaterialAdapter.OnGifPathListener listener;

    public void setListener(GiphyMaterialAdapter.OnGifPathListener listener) {
        this.listener = listener;
    }


}
