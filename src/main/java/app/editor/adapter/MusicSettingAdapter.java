/*
 * Lists locally stored materials, each row with a name, tag text and a play area, and lets the
 * user play, seek or remove an item. Play, seek and stop are not handled here; they are sent as
 * intents to PlayService, each with an action string and a MusicInfoBean built from the row's
 * material. Clicks switch a row between an idle look and a playing look, which has an animated
 * icon and a time bar. Removal goes through a confirmation dialog, then stops playback, drops the
 * row from the list at once, and clears database records, map entries and the file on a background
 * thread.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.MusicStore;
import app.media.cache.ImageLoader;
import app.util.DialogUtils;
import event.EventBus;

public class MusicSettingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts empty but is replaced by the constructor and by setMaterials; a null list is allowed
     * and reads as zero rows in getCount.
     */
    private List<Material> materials = new ArrayList<Material>();
    private Context context;
    /**
     * The material picked for removal when the dialog opened; the confirm handler compares against
     * it to detect that the list changed in the meantime.
     */
    private Material selectedMaterial = null;
    /**
     * Used from the background removal thread to delete the music by its path.
     */
    private MusicStore downloader;

    public MusicSettingAdapter(Context context, List<Material> materialList) {
        inflater = LayoutInflater.from(context);

        new ImageLoader(context);
        materials = materialList;
        this.context = context;
        downloader = new MusicStore(context);
    }

    @Override
    public int getCount() {
        if (materials != null) {
            return materials.size();
        }
        return 0;
    }

    @Override
    public Material getItem(int i) {
        return materials.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Holds a row's views so that recycled rows skip lookups. The holder is also set as the tag of
     * holder.a and holder.b, so their click handlers can reach the sibling views from the clicked
     * view alone.
     */
    public class SettingViewHolder {
        public RelativeLayout a;
        public RelativeLayout b;
        public TextView d;
        public ImageView e;
        public ImageView f;

        public TextView g;
        public RelativeLayout h;
        public TextView i;
        public TextView j;
        public SeekBar k;
        Button c;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SettingViewHolder holder = null;
        final Material material = getItem(position);
        if (view == null) {
            holder = new SettingViewHolder();
            view = inflater.inflate(R.layout.adapter_music_setting_item, null);
            holder.a = ((RelativeLayout) view.findViewById(R.id.rl_setting_item));
            holder.b = ((RelativeLayout) view.findViewById(R.id.rl_play_setting_item));
            holder.d = ((TextView) view.findViewById(R.id.tv_material_name_setting_item));
            holder.e = ((ImageView) view.findViewById(R.id.iv_sound_icon_setting_item));
            holder.f = ((ImageView) view.findViewById(R.id.iv_sound_play_icon_setting_item));
            holder.g = ((TextView) view.findViewById(R.id.tv_tag_group_setting_item));
            holder.c = ((Button) view.findViewById(R.id.btn_remove_emoji_setting_item));
            holder.g = ((TextView) view.findViewById(R.id.tv_tag_group_setting_item));
            // 时间
            holder.h = ((RelativeLayout) view.findViewById(R.id.rl_time_setting_item));
            holder.i = ((TextView) view.findViewById(R.id.tv_start_setting_item));
            holder.j = ((TextView) view.findViewById(R.id.tv_end_setting_item));
            holder.k = ((SeekBar) view.findViewById(R.id.seekbar_setting_item));
            holder.k.setPadding(0, 0, 0, 0);
            view.setTag(holder);

        } else {
            holder = (SettingViewHolder) view.getTag();
        }
        // Binding resets the row to the idle look (holder.g and holder.e shown, holder.h and
        // holder.f hidden), so a recycled row that was left playing does not carry that state over
        // to another material.
        if (material != null) {
            holder.g.setVisibility(View.VISIBLE);
            holder.h.setVisibility(View.GONE);
            holder.e.setVisibility(View.VISIBLE);
            holder.f.setVisibility(View.GONE);
            holder.d.setText(material.getMaterial_name());
            holder.g.setText(material.getTag_name_merge());
            material.getMaterial_icon();
            holder.a.setTag(holder);
            holder.b.setTag(holder);
            // Child tags are built from the material id, giving each row's views tags unique to
            // its material; id 12 yields "sound_icon12" and "seekbar12".
            holder.e.setTag("sound_icon" + material.getId());
            holder.f.setTag("sound_play_icon" + material.getId());

            holder.k.setTag("seekbar" + material.getId());
            holder.i.setTag("tv_start" + material.getId());
            holder.j.setTag("tv_end" + material.getId());
            holder.g.setTag("tv_tag_group" + material.getId());
            holder.h.setTag("rl_time" + material.getId());
            holder.d.setText(material.getMaterial_name());
            // The row position is boxed as the remove button's tag; removeClickListener unboxes it
            // to learn which row to remove.
            holder.c.setTag(Integer.valueOf(position));
            holder.c.setOnClickListener(removeClickListener);
            view.setTag(holder);
        }

        // 播放区域的点击
        holder.b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag is the holder set during binding, which gives access to
                // the row's other views.
                SettingViewHolder item = (SettingViewHolder) v.getTag();
                // 报表
                WindowHelper.reportEvent(context, "MUSIC_HISTORY_LISTEN");
                // A play intent is sent on every click, whether the row is switching into or out
                // of the playing look; the service receives the material id and music path.
                Intent intent = new Intent();
                intent.setClass(context, PlayService.class);
                MusicInfoBean musicInfo = new MusicInfoBean(material.getId(), false,
                        material.getMusicPath(), 0, 0, 0);
                intent.putExtra("musicInfoBean", musicInfo);
                intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(intent); // 播放音乐
                AnimationDrawable drawable = (AnimationDrawable) item.f.getDrawable();
                // A visible holder.g marks the idle look, so the click switches to the playing
                // look and starts the icon animation. Otherwise the click returns the row to idle,
                // resets the seek bar to 0 and stops the animation.
                if (item.g.getVisibility() == View.VISIBLE) {
                    item.g.setVisibility(View.GONE);
                    item.h.setVisibility(View.VISIBLE);
                    item.e.setVisibility(View.GONE);
                    item.f.setVisibility(View.VISIBLE);
                    drawable.start();
                } else {
                    item.h.setVisibility(View.GONE);
                    item.k.setProgress(0);
                    item.g.setVisibility(View.VISIBLE);
                    item.e.setVisibility(View.VISIBLE);
                    item.f.setVisibility(View.GONE);
                    drawable.stop();
                }
            }
        });

        holder.k.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is sent, on release, so dragging does not send a seek
                // intent for each step; releasing at 40 sends progress 40 with the seek action.
                int progress = seekBar.getProgress();
                Intent intent = new Intent();
                MusicInfoBean musicInfo = new MusicInfoBean(material.getId(), true,
                        material.getMaterial_pic(), progress, 0, 0);
                intent.putExtra("musicInfoBean", musicInfo);
                intent.setClass(context, PlayService.class);
                intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK");
                context.startService(intent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Tapping the row itself also starts playback and adds isItemClick to the intent, but it
        // only moves the row into the playing look; unlike the play area, it never switches back
        // to idle.
        holder.a.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingViewHolder item = (SettingViewHolder) v.getTag();
                // 报表
                WindowHelper.reportEvent(context, "MUSIC_HISTORY_LISTEN");
                Intent intent = new Intent();
                intent.setClass(context, PlayService.class);
                MusicInfoBean musicInfo = new MusicInfoBean(material.getId(), false,
                        material.getMusicPath(), 0, 0, 0);
                intent.putExtra("musicInfoBean", musicInfo);
                intent.putExtra("isItemClick", true);
                intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(intent);
                AnimationDrawable drawable = (AnimationDrawable) item.f.getDrawable();
                if (item.g.getVisibility() == View.VISIBLE) {
                    item.g.setVisibility(View.GONE);
                    item.h.setVisibility(View.VISIBLE);
                    item.e.setVisibility(View.GONE);
                    item.f.setVisibility(View.VISIBLE);
                    drawable.start();
                }
            }
        });

        return view;
    }

    /**
     * 删除的监听
     */
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer set in getView, unboxed by the cast.
            int position = (int) view.getTag();
            // A tap while the confirmation dialog is still showing is ignored, so only one dialog
            // is open at a time.
            if(confirmDialog != null && confirmDialog.isShowing()){
                return;
            }
            confirmRemove(position);
        }
    };
    private Dialog confirmDialog = null;

    /**
     * 确认移除本地素材
     */
    private void confirmRemove(final int position) {
        // A null list or a position at or past the end is ignored.
        if(materials == null || position >= materials.size()){
            return;
        }
        selectedMaterial = materials.get(position);
        String desc = "";
        // Material types 1, 4 and 7 each choose their own confirmation text.
        switch (selectedMaterial.getMaterial_type()){
            case 1:
                desc = context.getString(R.string.material_store_sticker_remove_confirm);
                break;
            case 4:
                desc = context.getString(R.string.material_store_sound_effects_remove_confirm);
                break;
            case 7:
                desc = context.getString(R.string.material_store_music_remove_confirm);
                break;
        }
        confirmDialog = DialogUtils.showMessageWithListener(context, desc, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list can change while the dialog is open, so the position is checked
                        // again. The entry there must be the very object recorded when the dialog
                        // opened; otherwise the confirmation does nothing.
                        if (materials == null || position < 0 || position >= materials.size()
                                || materials.get(position) != selectedMaterial) {
                            return;
                        }
                        final Material material = getItem(position);
                        final int id = material.getId();
                        // Playback of the item is stopped before its file is deleted.
                        Intent intent = new Intent();
                        intent.setClass(context, PlayService.class);
                        MusicInfoBean musicInfo = new MusicInfoBean(id, false,
                                material.getMusicPath(), 0, 0, 0);
                        intent.putExtra("musicInfoBean", musicInfo);
                        intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP");
                        context.startService(intent); // 停止音乐
                        // Database, map and file cleanup run off the main thread. Any exception
                        // there is printed and swallowed, and the row leaves the list whether or
                        // not the cleanup succeeds.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //删除数据库数据
                                    VideoEditorApplication.getInstance().getProjectManager().dao.deleteMaterial(id);
                                    // Both maps are keyed by the id as a string, so id 12 removes
                                    // key "12".
                                    VideoEditorApplication.getInstance().getDownloadProgressMap().remove(id + "");
                                    VideoEditorApplication.getInstance().getSiteInfoTable().remove(id + "");
                                    // Type 3 posts event 7 and every other type posts event 2,
                                    // each carrying the position the row had before removal.
                                    if (material.getMaterial_type() == 3) {
                                        EventBus.getInstance().post(7, position);
                                    }else {
                                        EventBus.getInstance().post(2, position);
                                    }
                                    String pathName = material.getMusicPath();
                                    File f = new File(pathName);
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    //删除音乐
                                    downloader.deleteMusic(pathName);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // The row is removed by index on the main thread right away, without
                        // waiting for the background cleanup.
                        if (position > -1 && position < materials.size()) {
                            materials.remove(position);
                        }
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Replaces the list without copying it; null shows no rows.
     */
    public void setMaterials(List<Material> materialList) {
        materials = materialList;
        notifyDataSetChanged();
    }
}
