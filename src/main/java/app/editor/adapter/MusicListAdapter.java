package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.MusicInfo;

/**
 * The tracks of the music chooser (downloaded, device or recently used music): title, and the
 * duration with the artist below.
 */
public class MusicListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int musicType;
    private List<MusicInfo> items;

    public MusicListAdapter(Context context, List<MusicInfo> items, int musicType) {
        this.inflater = LayoutInflater.from(context);
        this.items = items != null ? items : new ArrayList<MusicInfo>();
        this.musicType = musicType;
    }

    /** Shows this list (the chooser keeps it, so positions match its own list). */
    public void updateList(List<MusicInfo> items) {
        this.items = items != null ? items : new ArrayList<MusicInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        MusicInfo info = getItem(position);
        TextView title = view.findViewById(android.R.id.text1);
        TextView detail = view.findViewById(android.R.id.text2);
        title.setText(info.name != null ? info.name : info.musicName);
        StringBuilder sb = new StringBuilder();
        if (info.time != null) {
            sb.append(info.time);
        }
        // device music (type 1) names its artist; downloaded music has none
        if (musicType == 1 && info.artist != null && !"artist".equals(info.artist)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(info.artist);
        }
        detail.setText(sb);
        return view;
    }
}
