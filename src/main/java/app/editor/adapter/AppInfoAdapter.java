/*
 * Shows AppInfo entries in a list view, one recycled row per entry, with the entry's title and
 * info text. A null list counts as empty. Each inflated row keeps its two text views in a holder
 * stored as the view's tag, so reused rows skip the lookups.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.AppInfo;

public class AppInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports 0 and the list asks for no rows.
     */
    private ArrayList<AppInfo> appInfos;

    public AppInfoAdapter(Context context, ArrayList<AppInfo> appInfos) {
        this.inflater = LayoutInflater.from(context);
        this.appInfos = appInfos;
    }

    @Override
    public int getCount() {
        return appInfos == null ? 0 : appInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null. An out-of-range position on a non-null list throws
        // IndexOutOfBoundsException from ArrayList.get.
        return appInfos == null ? null : appInfos.get(position);
    }

    /**
     * Ids follow positions, so a row's id changes when entries are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AppInfoHolder {
        TextView timeView;
        TextView infoView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfoHolder holder;
        View view;
        // Without a recycled view, the row is inflated and its views are looked up once. The
        // holder is attached as the tag so the else branch can read it back on reuse.
        if (convertView == null) {
            holder = new AppInfoHolder();
            view = inflater.inflate(R.layout.changelog_listview_item, null);
            // The ids are from com.facebook.common.R, so the layout must declare views with those ids.
            holder.timeView = (TextView) view.findViewById(com.facebook.common.R.id.time);
            holder.infoView = (TextView) view.findViewById(com.facebook.common.R.id.info);
            view.setTag(holder);
        } else {
            holder = (AppInfoHolder) convertView.getTag();
            view = convertView;
        }
        // The title goes into the time view and the info text into the info view.
        AppInfo appInfo = appInfos.get(position);
        holder.timeView.setText(appInfo.title);
        holder.infoView.setText(appInfo.info);
        return view;
    }
}
