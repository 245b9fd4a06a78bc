/*
 * Lists downloaded sound materials with a remove button and tap-to-preview, recycling rows through
 * convertView with a holder stored as the tag. Remove opens a confirmation whose text depends on
 * the material type. Confirming deletes the record, its download progress and its site-info entry
 * on a background thread, posts event 7 or 2 with the position, and removes the row at once.
 * Tapping a row sends a play intent to PlayService, then toggles between the static sound icon and
 * an animated play icon.
 */
package app.editor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.ArrayList;
import java.util.List;

import event.EventBus;
import app.media.cache.ImageLoader;
import app.util.DialogUtils;

public class MaterialAdapter extends BaseAdapter {
    /**
     * Holds the material of the latest delete request, used to pick the dialog message.
     */
    private Material material = null;

    private Context context;
    private LayoutInflater inflater;
    private List<Material> materials = new ArrayList<Material>();

    public MaterialAdapter(Context context, List<Material> materials) {
        inflater = LayoutInflater.from(context);
        new ImageLoader(context);
        this.materials = materials;
        this.context = context;
    }

    /**
     * Shared by every row's remove button; the tag gives the row position, and taps are ignored
     * while a confirmation is showing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showDeleteConfirm(position);
            }

        }
    };


    private Dialog confirmDialog = null;

    /**
     * Type 7 uses the music message and type 4 the sound-effects message; any other type gets an
     * empty message.
     */
    private void showDeleteConfirm(final int position) {

        if (materials == null || position >= materials.size()) {
            return;
        }

        material = materials.get(position);


        String message = "";
        switch (material.getMaterial_type()) {
            case 7:
                message = context.getString(R.string.material_store_music_remove_confirm);
                break;
            case 4:
                message = context.getString(R.string.material_store_sound_effects_remove_confirm);
                break;
            default:
                break;
        }

        confirmDialog = DialogUtils.showMessageWithListener(context, message, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id and type are read on the UI thread, before the row is removed below, so the
                // thread never touches the list.
                final int id = materials.get(position).getId();
                final int type = materials.get(position).getMaterial_type();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            VideoEditorApplication.getInstance().getProjectManager().materialDao.deleteMaterial(id);
                            VideoEditorApplication.getInstance().getDownloadProgressMap().remove("" + id);
                            VideoEditorApplication.getInstance().getSiteInfoTable().remove("" + id);
                            // Types 5 and 14 post event 7; every other type posts event 2. Both
                            // carry the removed position.
                            if( type == 5|| type == 14){
                                EventBus.getInstance().post(7,position);
                            }else {
                                EventBus.getInstance().post(2,position);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The row disappears immediately, independent of whether the background delete
                // succeeds.
                if (position > -1 && position < materials.size()) {
                    materials.remove(position);
                }

                notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces the list reference rather than copying it; deletes then edit the new list directly.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }


    public class MaterialViewHolder {
        public TextView nameText;
        public ImageView soundIcon;
        public ImageView playIcon;
        Button removeButton;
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
    public long getItemId(int position) {
        return position;
    }


    /**
     * A recycled row reuses the holder from its tag; a fresh row is inflated and gets a new
     * holder.
     */
    @Override
    public View getView(int postion, View convertView, ViewGroup arg2) {
        Material item = (Material) getItem(postion);
        MaterialViewHolder viewHolder = null;

        if (convertView == null) {

            viewHolder = new MaterialViewHolder();
            convertView = inflater.inflate(R.layout.adapter_sound_setting_item, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_material_name);
            viewHolder.soundIcon = (ImageView) convertView.findViewById(R.id.iv_sound_icon_setting_item);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.iv_sound_play_icon_setting_item);
            viewHolder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (MaterialViewHolder) convertView.getTag();
        }

        if (item != null) {
            viewHolder.nameText.setText(item.getMaterial_name());
            item.getMaterial_icon();
            // Tags are built from the material id; id 12 gives "sound_icon12" and
            // "sound_play_icon12".
            viewHolder.soundIcon.setTag("sound_icon" + item.getId());
            viewHolder.playIcon.setTag("sound_play_icon" + item.getId());
            // Every bind resets the row to its idle look, so a recycled row does not keep another
            // row's play animation.
            viewHolder.soundIcon.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.nameText.setText(item.getMaterial_name());
            viewHolder.removeButton.setTag(Integer.valueOf(postion));
            viewHolder.removeButton.setOnClickListener(clickListener);

            convertView.setTag(viewHolder);

        }
        // A new listener is created on each bind so it can capture this row's item.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MaterialViewHolder holder = (MaterialViewHolder) v.getTag();
                WindowHelper.reportEvent(context, "CLICK_AUDIO_PLAY");
                Intent playIntent = new Intent();
                playIntent.setClass(context, PlayService.class);
                // 发送音乐进行播放
                MusicInfoBean bean = new MusicInfoBean(item.getId(), false, item.getAudioPath(), 0, 0, 0);

                playIntent.putExtra("musicInfoBean", bean);
                playIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(playIntent);

                // The play icon's drawable must be an AnimationDrawable. Each tap sends the same
                // play intent and then flips the icons: the first tap shows and starts the
                // animation, the next stops it and restores the sound icon.
                AnimationDrawable playAnimation = (AnimationDrawable) holder.playIcon.getDrawable();
                if (holder.soundIcon.getVisibility() == View.VISIBLE) {
                    holder.soundIcon.setVisibility(View.GONE);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    playAnimation.start();
                } else {
                    holder.soundIcon.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    playAnimation.stop();
                }


            }
        });
        return convertView;
    }


}
