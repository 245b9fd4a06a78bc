/*
 * Lists music tag groups, each row showing a group icon, its name and a cloud of clickable tags.
 * The adapter creates its own list at construction, so it is never null; addTags appends and
 * optionally redraws, while clearTags empties it without redrawing. Tapping a tag reports its name
 * as an event, packs its id and name into a Bundle and opens the music category screen, for a
 * result when the add icon is enabled.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.TagCloudView;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import app.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

public class MusicTagAdapter extends BaseAdapter {
    private Context context;
    private List<MusicAllTag> tags;
    private LayoutInflater inflater;
    private Boolean pushOpenEnabled = false;
    /**
     * Passed on in the tag Bundle; a value of 1 also makes tag taps start the category screen for
     * a result.
     */
    private int showAddIcon;

    public class TagViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TagCloudView tagCloud;
    }

    public MusicTagAdapter(Context context, Boolean pushOpen, int showAdd) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };

        this.context = context;
        this.showAddIcon = showAdd;
        this.inflater = LayoutInflater.from(context);
        this.tags = new ArrayList<MusicAllTag>();
        String zoneUrl = ConfigServer.getZoneUrl(false);
        String iconUrl = zoneUrl + "/musicClient/downloadMaterial.htm?";
        // Builds display options with the tag-library placeholder; the result is not kept by this
        // adapter.
        ImageLoaderUtil.buildDisplayOptions(
                R.drawable.ic_music_taglibrary, true, true, true);
        this.pushOpenEnabled = pushOpen;
    }

    /**
     * No redraw follows, so callers must call notifyDataSetChanged, or addTags with isNotify true,
     * before the list view reads again.
     */
    public void clearTags() {
        this.tags.clear();
    }

    @Override
    public MusicAllTag getItem(int position) {
        // Throws for a position outside the list instead of returning null.
        return this.tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addTags(List<MusicAllTag> lst, boolean isNotify) {
        // Null or empty input leaves both the list and the display untouched.
        if (lst == null || lst.size() <= 0) {
            return;
        }
        this.tags.addAll(lst);
        Logger.error("MaterialMusicAllTagAdapter", "setList() materialLst.size()"
                + this.tags.size());
        // With isNotify false, several batches can be added and the list redrawn once at the end.
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {
        final MusicAllTag tag = getItem(groupPosition);
        TagViewHolder holder;
        View itemView;

        if (convertView == null) {
            holder = new TagViewHolder();
            // Inflating against the parent with attachToRoot false lets the row keep the layout
            // parameters from its XML.
            itemView = inflater.inflate(R.layout.adapter_music_all_tags, parent, false);
            holder.iconView = itemView.findViewById(R.id.iv_tag_icon);
            holder.nameView = itemView.findViewById(R.id.tv_tag_name);
            holder.tagCloud = itemView.findViewById(R.id.tag_cloud_view);
            itemView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
            itemView = convertView;
        }

        MusicAllTag item = tags.get(groupPosition);
        VideoEditorApplication.getInstance().displayImage(
                item.getIcon_url(), holder.iconView, R.drawable.ic_music_taglibrary);
        holder.nameView.setText(item.getName());
        // Each tag name gets a leading '#', the same form later used as the category title on
        // click.
        List<String> tagNames = new ArrayList();

        for (int i = 0; i < item.getTaglist().size(); i++) {
            tagNames.add("#" + item.getTaglist().get(i).getName());
        }

        // Tag background colour cycles through three styles by row
        int colorIndex = groupPosition % 3;
        if (colorIndex == 0) {
            holder.tagCloud.setTags(tagNames, R.drawable.tag_background);
        } else if (colorIndex == 1) {
            holder.tagCloud.setTags(tagNames, R.drawable.tag_background_yellow);
        } else if (colorIndex == 2) {
            holder.tagCloud.setTags(tagNames, R.drawable.tag_background_blue);
        }

        holder.tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // The group is looked up again at tap time through groupPosition, so the tag comes
                // from whatever the list holds then, not from the item bound here.
                String tagName = tags.get(groupPosition).getTaglist().get(position).getName();
                WindowHelper.reportEventWithValue(context, "TAG_CLICK", tagName);

                Bundle bundle = new Bundle();
                bundle.putString("material_music_tag_from", "materialMusicAllTag");
                // The tag's id travels as category_type for the category screen.
                bundle.putInt("category_type",
                        tags.get(groupPosition).getTaglist().get(position).getId());
                bundle.putString("categoryTitle", "#" + tagName);
                bundle.putString("tag_name", tagName);
                bundle.putBoolean("pushOpen", pushOpenEnabled);
                bundle.putInt("is_show_add_icon", showAddIcon);
                // Request code 0 is used for the result; any other showAddIcon value opens the
                // screen without expecting a result.
                if (showAddIcon == 1) {
                    ActivityLauncher.startMusicCategoryForResult(context, bundle, 0);
                } else {
                    ActivityLauncher.startMusicCategory(context, bundle);
                }
            }
        });

        return itemView;
    }
}
