/*
 * Feeds a list widget a row of editing-tool cells, each showing a SimpleInf item's icon and title.
 * Each row view is reused through a holder kept in the view's tag. Every cell gets the same width,
 * worked out once in the constructor from the screen size. Clicks and touches go to the listeners
 * the caller passes in, which are set on each cell's container along with its position. A cell
 * shows as selected only when its position equals selectedPosition and selection is enabled.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;

import vip.ActivityUtils;
import app.permission.VipGate;

import java.util.List;

public class EditAdvanceAdapter extends BaseAdapter {
    class EditAdvanceViewHolder {
        LinearLayout container;
        ImageView icon;
        ImageView marker;
        TextView title;
    }
    /**
     * One LayoutParams instance is shared by every inflated container, so all cells get the same
     * fixed width and the parent's full height.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;//显示item布局

    private final Context context;
    private List<SimpleInf> items;

    /**
     * -1 matches no position, since positions start at 0, so at first no cell shows as selected.
     */
    private int selectedPosition = -1;
    /**
     * When false, no cell shows as selected, whatever selectedPosition holds.
     */
    private boolean selectionEnabled = true;

    private View.OnClickListener itemClickListener;
    private View.OnTouchListener itemTouchListener;

    public EditAdvanceAdapter(Context context, List<SimpleInf> items,
                              View.OnClickListener itemClickListener, View.OnTouchListener itemTouchListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.itemTouchListener = itemTouchListener;
        int width = VideoEditorApplication.getScreenSize(context, true);
        // About five and a half cells fit across the measured size; for example, 1080 / 5.5 =
        // 196.36, which rounds to 196 px.
        int itemWidth = Math.round(width / 5.5f);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
    public List<SimpleInf> getItems() {
        return items;
    }

    @Override
    public SimpleInf getItem(int position) {
        // With no list, getCount returns 0, so the list widget asks for no positions.
        return items == null ? null : items.get(position);
    }

    public void setItems(List<SimpleInf> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Shows the items in the order the sort screen returned; a missing result keeps the list. */
    public void setSortResult(List<SimpleInf> sortedItems) {
        if (sortedItems != null) {
            setItems(sortedItems);
        }
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        // Unlike setSelectedPosition, this does not call notifyDataSetChanged, so the change shows
        // only at the next redraw.
        this.selectionEnabled = selectionEnabled;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final EditAdvanceViewHolder holder;
        // A new row is inflated only when there is no recycled view to reuse; a reused view gives
        // back its holder through getTag.
        if (convertView == null) {
            holder = new EditAdvanceViewHolder();
            // The layout is inflated without a parent, so the container's size comes from
            // itemLayoutParams set just below.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_edit_advance, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.marker = (ImageView) convertView
                    .findViewById(R.id.iv_marker);
            holder.title = (TextView) convertView.findViewById(R.id.itemText);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item);
            holder.container.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (EditAdvanceViewHolder) convertView.getTag();
        }
        // The position tag is set again on every bind because a recycled view may last have shown
        // another position; the caller's listeners read this tag.
        holder.container.setTag(position);
        holder.container.setOnClickListener(itemClickListener);
        holder.container.setOnTouchListener(itemTouchListener);
        SimpleInf item = getItem(position);
        // The marker is reset on every bind so that a recycled row does not keep a marker from an
        // earlier item.
        holder.marker.setVisibility(View.INVISIBLE);
        // The marker appears only on the item whose icon is edit_btn_mosaics, and only when
        // VipGate.hasFeature returns true and ActivityUtils.isVip returns false.
        if (item.drawable == R.drawable.edit_btn_mosaics) {
            if (VipGate.hasFeature("", 32)
                    && !ActivityUtils.isVip(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            }
        }
        holder.icon.setImageResource(item.drawable);
        holder.title.setText(item.text);
        // Both branches set the selected state so that a recycled view is cleared as well as
        // marked.
        if (selectedPosition == position && selectionEnabled) {
            holder.icon.setSelected(true);
            holder.title.setSelected(true);
        } else {
            holder.icon.setSelected(false);
            holder.title.setSelected(false);
        }
        return convertView ;
    }
}
