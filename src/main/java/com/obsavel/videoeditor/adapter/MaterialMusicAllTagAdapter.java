/*
 * Backs a list of music tag categories. Each row shows a category icon, its name and a cloud of
 * that category's tags, each prefixed with "#". Tapping a tag logs an analytics event and opens a
 * tag screen with a Bundle that describes the tag. Callers fill the shared tagList through
 * appendList and empty it through clear. getView and the tag listener read tagList by position, so
 * it must hold every row the list view asks for. The constructor flags pushOpen and showAddIcon
 * are copied into every Bundle the listener builds, and showAddIcon also decides whether that
 * screen is opened for a result.
 */
package com.obsavel.videoeditor.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import app.prefs2.ActivityNavigator;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.tool.Logger;
import app.util.ImageLoaderUtil;
import com.obsavel.videoeditor.view.TagCloudView;
import com.obsavel.videoeditor.windowmanager.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 音乐标签分类列表适配器
 */
public class MaterialMusicAllTagAdapter extends BaseAdapter {

    /**
     * 标签图片
     */
    private DisplayImageOptions displayOptions;

    private String downloadUrl;
    private LayoutInflater inflater;
    private List<MusicAllTag> tagList;
    private Context context;
    /**
     * is_show_add_icon，为 1 时显示添加按钮
     */
    private int showAddIcon;

    private Boolean pushOpen = false;

    /**
     * @param context
     * @param pushOpen
     * @param showAddIcon
     *            is_show_add_icon 用于是否显示添加按钮
     */
    public MaterialMusicAllTagAdapter(Context context, Boolean pushOpen,
                                      int showAddIcon) {
        this.context = context;
        this.showAddIcon = showAddIcon;
        inflater = LayoutInflater.from(context);
        tagList = new ArrayList<MusicAllTag>();
        // The URL ends in "?", so query parameters can follow it directly.
        downloadUrl = ConfigServer.getZoneUrl(false)
                + "/musicClient/downloadMaterial.htm?";

        // ic_music_taglibrary is the placeholder drawable for these display options; getView
        // passes the same drawable to its own image call.
        displayOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.ic_music_taglibrary,
                true, true, true);
        this.pushOpen = pushOpen;
    }

    /**
     * 列表项视图缓存
     */
    public class ViewHolder {

        public TextView nameText;
        public ImageView iconView;
        public TagCloudView tagCloudView;

    }

    @Override
    public Object getItem(int arg0) {
        return getMusicTag(arg0);
    }

    /**
     * Null or empty input is ignored. New items always go after the existing ones.
     * notifyDataSetChanged is called only when isFirstRequest is true, so for later pages this
     * method does not refresh the list view.
     */
    public void appendList(List<MusicAllTag> list, boolean isFirstRequest) {
        if (list != null && list.size() > 0) {
            tagList.addAll(list);
            Logger.debug("MaterialMusicAllTagAdapter",
                    "setList() materialLst.size()" + tagList.size());
            if (isFirstRequest) {
                notifyDataSetChanged();
            }

        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        // No notifyDataSetChanged here, so the list view keeps its old row count until the caller
        // notifies it.
        tagList.clear();
    }

    @Override
    public int getCount() {
        if (tagList != null) {
            return tagList.size();
        }
        return 0;
    }

    public MusicAllTag getMusicTag(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        MusicAllTag mByPosition = getMusicTag(position);

        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // view's tag. A recycled row reuses that holder, so every field below is set again for
        // each position.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(
					R.layout.adapter_music_all_tags, parent,
                    false);
            viewHolder.iconView = (ImageView) convertView.findViewById(
                    R.id.iv_tag_icon);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_tag_name);
            viewHolder.tagCloudView = (TagCloudView) convertView
                    .findViewById(R.id.tag_cloud_view);
            convertView.setTag(viewHolder);
        } else {
			viewHolder = (ViewHolder) convertView.getTag();
        }
		MusicAllTag record = tagList.get(position);
        VideoEditorApplication.getInstance().displayImage(
                record.getIcon_url(), viewHolder.iconView, R.drawable.ic_music_taglibrary);
        viewHolder.nameText.setText(record.getName());
        final List<String> tags = new ArrayList<String>();

        // Labels keep the order of getTaglist. For example, tags named Rock and Jazz become
        // "#Rock" and "#Jazz" at indices 0 and 1, and onTagClick relies on this to map a tapped
        // index back to its MusicTag.
        for (int i = 0; i < record.getTaglist().size(); i++) {
            tags.add("#" + record.getTaglist().get(i).getName());
        }

        // tag_background
        // tag_background_yellow
        // tag_background_blue
        int tagFlag = position % 3;
        if (tagFlag == 0) {
            viewHolder.tagCloudView.setTags(tags, R.drawable.tag_background);
        } else if (tagFlag == 1) {
            viewHolder.tagCloudView.setTags(tags,
                    R.drawable.tag_background_yellow);
        } else if (tagFlag == 2) {
            viewHolder.tagCloudView.setTags(tags, R.drawable.tag_background_blue);
        }
        // The listener is set again on every bind, so a recycled view captures the current final
        // position rather than the one it was first built for.
        viewHolder.tagCloudView
                .setOnTagClickListener(new TagCloudView.OnTagClickListener() {

                    @Override
                    public void onTagClick(int index) {
                        // The tag is looked up in tagList when the tap happens, not when the row
                        // was bound.
                        String tagName = tagList.get(position).getTaglist().get(index).getName();

                        AnalyticsHelper.logEventLabel(context, "TAG_CLICK", tagName);

                        Bundle fromBundle = new Bundle();
                        fromBundle.putString("material_music_tag_from",
                                "materialMusicAllTag");
                        // category_type carries the tag's id, while categoryTitle adds "#" to the
                        // name and tag_name keeps it bare.
                        fromBundle.putInt("category_type",
                                tagList.get(position).getTaglist().get(index)
                                        .getId());
                        fromBundle.putString("categoryTitle", "#" + tagName);
                        fromBundle.putString("tag_name", tagName);
                        fromBundle.putBoolean("pushOpen", pushOpen);
                        fromBundle.putInt("is_show_add_icon",
                                showAddIcon);
                        // Only a value of exactly 1 opens the screen for a result, with request
                        // code 0; any other value opens it normally.
                        if (showAddIcon == 1) {
                            ActivityNavigator.openMusicTagForResult(context, fromBundle, 0);
                        } else {
                            ActivityNavigator.openMusicTag(context, fromBundle);
                        }
                    }
                });

        return convertView;
    }


    /**
     * Every message falls to the default branch, which only calls the base handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }

    };

}
