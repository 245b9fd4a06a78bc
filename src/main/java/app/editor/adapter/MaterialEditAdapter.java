/*
 * Backs a two-column grid of materials with an icon, a name and a remove button per cell, always
 * fitting the icon to 35/47 of the cell width and centring it. getView builds every cell anew and
 * tags its remove button with the position; itemClickListener passes that index to removeMaterial,
 * which shows a confirmation dialog. On confirm, a background thread deletes the record through
 * materialDao, removes the id from the download-progress and site-info maps and posts an EventBus
 * event. Meanwhile the click handler removes the item from the caller's list, which is held by
 * reference, and redraws. release clears the image cache.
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

import java.util.ArrayList;
import java.util.List;

import event.EventBus;
import app.media.cache.ImageLoader;
import app.util.DialogUtils;
import app.util.ImageLoaderUtil;

/**
 * 素材编辑页面界面适配器
 */
public class MaterialEditAdapter extends BaseAdapter {
    private Context context;
    private List<Material> materials = new ArrayList<Material>();
    public ImageLoader cache;
    //判断选择的是哪个material name
    private Material selectedMaterial = null;
    // 判断动画是动画向上还是向下
    private int animationDirection = -1;
    private boolean animationEnabled = true;

    //删除项的滑动距离
    private int slideDistance;
    /**
     * Row whose content getView hides and around which other rows slide; -1 matches no position.
     */
    private int holdPosition = -1;
    private boolean holdHidden = false;
    private LayoutInflater inflater;

    public MaterialEditAdapter(
            Context context,
            List<Material> list,
            int displayMode) {
        cache = new ImageLoader(context);
        materials = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    private void clearCache() {
        Logger.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (null != cache) {
            cache.clearCache();
        }

    }


    /**
     * itemClickListener opens a new confirmation only while this is null or not showing, so
     * repeated taps do not stack dialogs.
     */
    private Dialog confirmDialog = null;


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                removeMaterial(index);
            }
        }
    };

    /**
     * Nothing is removed unless the dialog's listener runs; index is the tapped cell's position.
     */
    private void removeMaterial(final int index) {
        if (materials != null && index < materials.size()) {
            // selectedMaterial is read from index, and a local copy keeps it for the event below.
            selectedMaterial = materials.get(index);
            final Material material = selectedMaterial;
            String title = "";
            // Types 5 and 14 share one confirmation text, types 10, 8 and 1 have their own, and
            // other types get an empty title.
            if ((selectedMaterial.getMaterial_type() == 5) || (selectedMaterial.getMaterial_type() == 14)) {
                title = context.getString(R.string.material_store_theme_remove_confirm);
            } else if ((selectedMaterial.getMaterial_type() == 10)) {
                title = context.getString(R.string.material_store_fx_remove_confirm);
            } else if ((selectedMaterial.getMaterial_type() == 8)) {
                title = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if ((selectedMaterial.getMaterial_type() == 8)) {
                title = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if ((selectedMaterial.getMaterial_type() == 1)) {
                title = context.getString(R.string.material_store_sticker_remove_confirm);
            } else {
                title = "";
            }
            confirmDialog = DialogUtils.showMessageWithListener(context, title, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read at confirm time from the same index the dialog was opened
                    // for.
                    final int id = materials.get(index).getId();
                    // The database delete and map cleanup run on a new thread, so the click
                    // handler does not wait for them.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance()
                                        .getProjectManager().materialDao.deleteMaterial(id);
                                VideoEditorApplication.getInstance().getDownloadProgressMap().remove(id + "");
                                VideoEditorApplication.getInstance().getSiteInfoTable().remove(id + "");

                                // The type is read from the kept material object when the thread
                                // runs; types 5 and 14 post event code 7 and others post code 2,
                                // each carrying the index.
                                if ((material.getMaterial_type() == 5) || (material.getMaterial_type() == 14)) {
                                    EventBus.getInstance().post(7, index);

                                } else {
                                    EventBus.getInstance().post(2, index);
                                }

                            } catch (Exception exp) {
                                // Errors are printed and dropped; the list removal below does not
                                // depend on them.
                                exp.printStackTrace();
                            }
                        }
                    }).start();
                    // Happens right after the thread starts, so the item can leave the list before
                    // the delete finishes; the range check compares the index against the current
                    // size.
                    if (index > -1 && index < materials.size()) {
                        materials.remove(index);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Starts at the view's own position and ends at the given pixel offsets. Fill-after holds the
     * view there after the 100 ms run, and the second interpolator call replaces the first,
     * leaving an accelerating slide.
     */
    public Animation createSlideAnimation(int fromXDelta, int fromYDelta) {
        TranslateAnimation slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, fromXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, fromYDelta);//px
        slideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimation.setFillAfter(true);
        slideAnimation.setDuration(100);
        slideAnimation.setInterpolator(new AccelerateInterpolator());
        return slideAnimation;
    }

    @Override
    public int getCount() {
        if (materials != null) {
            return materials.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return materials.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated cell are made on each call, with convertView
        // ignored, so nothing carries over from another position.
        MaterialViewHolder holder = new MaterialViewHolder();
        convertView = inflater.inflate(R.layout.emoji_setting_item, null);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
        CardView cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);

        RelativeLayout informationPanel = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
        holder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);

        holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_material_name);

        // Two columns share the screen width less 26 dp: a 1080 px screen with 26 dp at 78 px
        // gives (1080 - 78) / 2 = 501 px.
        int itemWidth = (VideoEditorApplication.getScreenSize(context, true) -
                DensityUtil.dip2px(context, 26.0f)) / 2;
        // Cell height is the square width plus the text height resource and 10, converted from dp.
        int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height) + 10;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth,
                itemWidth + DensityUtil.dip2px(context, textHeight));
        holder.itemLayout.setLayoutParams(lp);

        // The preview is a square inset by margin on both sides; for example, 501 - 2 * 12 = 477
        // px.
        int margin = DensityUtil.dip2px(context, context.getResources().getInteger(R.integer.material_grid_margin2));
        RelativeLayout.LayoutParams previewLayoutParam = new RelativeLayout.LayoutParams
                (itemWidth - 2 * margin, itemWidth - 2 * margin);
        holder.previewLayout.setLayoutParams(previewLayoutParam);

        FrameLayout.LayoutParams iconViewParam;
        // Multiplying before dividing keeps integer precision: 501 * 35 / 47 = 373 px, centred in
        // the preview.
        iconViewParam = new FrameLayout.LayoutParams
                (itemWidth * 35 / 47, itemWidth * 35 / 47);
        iconViewParam.gravity = Gravity.CENTER;
        holder.iconView.setLayoutParams(iconViewParam);

        // With holdPosition and animationDirection at their initial -1, no row is hidden and the
        // switch only reaches default.
        if (animationEnabled) {
            Logger.info("EmojiSettingAdapter", "position == " + position);
            Logger.info("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            if (position == holdPosition && holdHidden == false) {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);

            }
            // Direction 1 moves rows after holdPosition up by slideDistance; direction 0 moves
            // rows before it down by the same amount.
            switch (animationDirection) {
                case 1:
                    if (position > holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                    break;
                case 0:
                    if (position < holdPosition) {
                        convertView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                default:
                    break;
            }
        }
        if (materials != null && materials.size() > position) {
            // removeMaterial reads its material from the tapped index, not from this field.
            selectedMaterial = materials.get(position);
            holder.nameView.setText(selectedMaterial.getMaterial_name());
            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(itemClickListener);
            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(), holder.iconView, R.drawable.ic_load_bg);

        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Only clears the image cache; the null check in clearCache covers cache, which is a public
     * field.
     */
    public void release() {
        clearCache();
    }

    /**
     * Filled on each call and not kept on the view; it just groups one cell's lookups.
     */
    private class MaterialViewHolder {
        public LinearLayout itemLayout;
        ImageView iconView;
        Button removeButton;
        TextView nameView;
        public FrameLayout previewLayout;


    }
}
