/*
 * Shows downloaded materials in a two-column grid; each cell has a preview icon, a name and a
 * remove button. Tapping remove opens a confirmation dialog. On confirm, a background thread
 * deletes the material from the DAO, removes its download-progress and site-table entries and
 * posts an event carrying the position. The UI thread then removes the entry from the list and
 * redraws. getView inflates a new cell on every call and sizes it from the screen size. It can
 * also hide the held cell and slide the cells on one side of it, using holdPosition, lastDirection
 * and slideDistance.
 */
package app.editor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.tool.Logger;

import java.util.List;

import event.EventBus;
import app.media.cache.ImageLoader;
import app.util.DialogUtils;
import app.util.ImageLoaderUtil;

/**
 * emoji设置列表的adapter
 *
 */
public class MaterialGridAdapter extends BaseAdapter {

    /**
     * The adapter holds the caller's list by reference, so the removal done in the confirm handler
     * also changes the caller's list.
     */
    private List<Material> materials;
    private Context context;
    /**
     * Written by both getView and showRemoveConfirm, so it holds whichever material was touched
     * last.
     */
    private Material selectedMaterial = null;
    private LayoutInflater inflater;
    public ImageLoader cache;
    /**
     * One listener serves every remove button. It reads the position from the button's tag and
     * opens a dialog only when none is showing, so taps while a dialog is up do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showRemoveConfirm(position);
            }
        }
    };
    /**
     * The last dialog opened; the click listener checks it to block a second dialog.
     */
    private Dialog confirmDialog = null;
    /**
     * At -1 no cell moves. At 1, cells after holdPosition slide up by slideDistance; at 0, cells
     * before it slide down.
     */
    private int lastDirection = -1;
    /**
     * -1 matches no position, so no cell is hidden by default.
     */
    private int holdPosition = -1;
    private boolean animateEnabled = true;
    /**
     * When true, the held cell keeps its icon, button and name visible.
     */
    private boolean keepHoldVisible = false;
    /**
     * Pixel distance used by the slide animations; as an int field it starts at 0.
     */
    private int slideDistance;//间距

    public MaterialGridAdapter(Context context, List<Material> materials, int t) {
        inflater = LayoutInflater.from(context);
        // This cache is emptied only through releaseCache.
        this.cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }


    private void cleanCache() {
        final String DEBUG_TAG = "cleanCacheTest";
        Logger.debug(DEBUG_TAG, "EditListAdapter(EditorChoose)  clean");
        if (cache != null) {
            cache.clearCache();
        }
    }

    private void showRemoveConfirm(final int position) {
        // A position past the end, for example after the list has shrunk, returns without opening
        // a dialog.
        if (materials == null || position >= materials.size()) {
            return;
        }
        // The type used for the message and the event is that of the entry at position.
        selectedMaterial = materials.get(position);
        final Material material = selectedMaterial;
        String message = "";
        // The message depends on the type: 5 or 14 uses the theme text, 10 the effect text, 8 the
        // text-style text and 1 the sticker text. Any other type gets no message text assigned.
        if (selectedMaterial.getMaterial_type() == 5 ||
                selectedMaterial.getMaterial_type() == 14
        ) {
            message = context.getString(R.string.material_store_theme_remove_confirm);
        } else if (selectedMaterial.getMaterial_type() == 10) {
            message = context.getString(R.string.material_store_fx_remove_confirm);
        } else if (selectedMaterial.getMaterial_type() == 8) {
            message = context.getString(R.string.material_store_text_style_remove_confirm);
        } else if (selectedMaterial.getMaterial_type() == 8) {
            message = context.getString(R.string.material_store_text_style_remove_confirm);
        } else if (selectedMaterial.getMaterial_type() == 1) {
            message = context.getString(R.string.material_store_sticker_remove_confirm);
        }

        confirmDialog = DialogUtils.showMessageWithListener(context, message, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id is read from the list when the user confirms, at the position captured
                // when the dialog opened.
                int id = materials.get(position).getId();
                // The database delete and map removals run off the UI thread. Any exception is
                // printed and swallowed, so the list removal below happens whether or not the
                // delete succeeds.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            (VideoEditorApplication.getInstance().getProjectManager().materialDao).deleteMaterial(id);
                            // Both tables are keyed by the id converted to a string.
                            VideoEditorApplication.getInstance().getDownloadProgressMap().remove("" + id);
                            VideoEditorApplication.getInstance().getSiteInfoTable().remove("" + id);
                            // Types 5 and 14 post event 7 and every other type posts event 2;
                            // either way the payload is the removed position.
                            if (material.getMaterial_type() == 5 ||
                                    material.getMaterial_type() == 14) {
                                EventBus.getInstance().post(7, position);
                            } else {
                                EventBus.getInstance().post(2, position);//通知界面删除
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                // This runs right after the thread starts and does not wait for it. The bounds
                // check keeps remove from throwing if the list changed while the dialog was open.
                if (position > -1 && position < materials.size()) {
                    materials.remove(position);//手动删除
                }
                notifyDataSetChanged();//重新刷新
            }
        });
    }

    //设置item平移动画
    public Animation createSlideAnimation(int startY, int endY) {
        Animation animation = null;
        // X stays at 0 relative to the view, while Y moves from startY to endY in absolute pixels.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, startY, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, endY);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after leaves the view at endY once the 100 ms animation ends.
        animation.setFillAfter(true);
        animation.setDuration(100);
        // This call replaces the interpolator set above, so the motion only accelerates.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public int getCount() {
        if (materials != null) {
            return materials.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is overwritten, so every call builds a new holder and
        // inflates a new cell.
        MaterialViewHolder viewHolder = new MaterialViewHolder();
        view = inflater.inflate(R.layout.emoji_setting_item, null);
        viewHolder.container = (LinearLayout) view.findViewById(R.id.ll_material_theme_fx_sticker_item);//容器
        CardView fl_material_material_item = (CardView) view.findViewById(R.id.fl_material_material_item);//容器
        RelativeLayout rl_material_material_item = (RelativeLayout) view.findViewById(R.id.rl_material_material_item);//容器
        viewHolder.previewContainer = (FrameLayout) view.findViewById(R.id.fl_preview_material_item);//材料预览

        viewHolder.icon = (ImageView) view.findViewById(R.id.iv_material_icon);
        viewHolder.removeButton = (Button) view.findViewById(R.id.btn_remove_emoji_setting_item);
        viewHolder.nameText = (TextView) view.findViewById(R.id.tv_material_name);
        //屏幕的宽度
        int itemWidth = (VideoEditorApplication.getScreenSize(context, true)
                - DensityUtil.dip2px(context, 26.0f)) / 2;
        int height = context.getResources().getInteger(R.integer.material_grid_text_height);
        // The cell is square plus room for the name row: itemWidth plus the resource height and 10
        // more, converted from dp.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth + DensityUtil.dip2px(context, height + 10));
        viewHolder.container.setLayoutParams(layoutParams);
        //设置边距,相当于设置了材料的宽度
        int imageMargin = context.getResources().getInteger(R.integer.material_grid_margin2);
        // The preview is a square inset by the margin on each side: itemWidth minus twice the
        // margin in pixels.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(itemWidth - DensityUtil.dip2px(context, imageMargin) * 2, itemWidth - DensityUtil.dip2px(context, imageMargin) * 2);
        viewHolder.previewContainer.setLayoutParams(previewParams);
        // Integer maths: 501 * 35 / 47 = 17535 / 47, which truncates to 373 px.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(itemWidth * 35 / 47, itemWidth * 35 / 47);
        iconParams.gravity = Gravity.CENTER;
        viewHolder.icon.setLayoutParams(iconParams);
        if (animateEnabled) {
            Logger.info("EmojiSettingAdapter", "position == " + position);
            Logger.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // The held cell's contents are hidden, which leaves an empty slot, unless
            // keepHoldVisible is set.
            if (position == holdPosition) {
                if (!keepHoldVisible) {
                    viewHolder.icon.setVisibility(View.INVISIBLE);
                    viewHolder.removeButton.setVisibility(View.INVISIBLE);
                    viewHolder.nameText.setVisibility(View.INVISIBLE);
                }
            }
            if (lastDirection != -1) {
                if (lastDirection == 1) {
                    if (position > holdPosition) {
                        // Cells after the held one slide up by slideDistance.
                        view.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                } else if (lastDirection == 0) {
                    if (position < holdPosition) {
                        // Cells before the held one slide down by slideDistance.
                        view.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }
        // The guard skips filling the cell when the list is null or too short, so an empty cell is
        // returned.
        if (materials != null && materials.size() > position) {
            // showRemoveConfirm reads its material again from the tapped position.
            selectedMaterial = materials.get(position);
            viewHolder.nameText.setText(selectedMaterial.getMaterial_name());
            // The listener reads this tag to know which entry to remove.
            viewHolder.removeButton.setTag(position);
            viewHolder.removeButton.setOnClickListener(itemClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(), viewHolder.icon, R.drawable.ic_load_bg);
        }
        return view;
    }

    public void releaseCache() {
        cleanCache();
    }

    /**
     * Replacing the list redraws the grid; a null list gives a count of 0.
     */
    public void setMaterials(List<Material> emojis) {
        this.materials = emojis;
        notifyDataSetChanged();
    }

    private class MaterialViewHolder {
        ImageView icon;
        Button removeButton;
        TextView nameText;
        public LinearLayout container;
        public FrameLayout previewContainer;
    }
}
