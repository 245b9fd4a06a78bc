/*
 * Shows the editing clips in a four-column grid where each cell holds a thumbnail, an index, a
 * duration and a delete button, and lets the list be reordered or trimmed. Cell sizes are computed
 * once from the screen width. Built cells are cached by position instead of reused through
 * convertView, and the overridden notifyDataSetChanged empties that cache so every change rebuilds
 * all cells. moveClip and removeClip edit the clips list in place and report moves through
 * OnClipActionListener; delete taps go to a plain click listener when one is set, otherwise to the
 * action listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import app.media.cache.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClipTrim;

public class ClipListAdapter extends BaseAdapter {
    private Context context;
    public List<MediaClipTrim> clips;
    private DisplayMetrics displayMetrics;
    private FrameLayout.LayoutParams fullLayoutParams;
    private RelativeLayout.LayoutParams thumbLayoutParams;
    private RelativeLayout.LayoutParams durationLayoutParams;

    private OnClipActionListener actionListener;
    private boolean suppressSelection = false;
    public boolean needsRefresh = false;
    private int dropPosition;
    private boolean showDelete = true;
    private int selectedIndex = -1;
    private boolean selectionEnabled;
    private int clickedPosition;
    private int markerBackground = -1;
    // Built item views, keyed by position; cleared on every data change
    private Map<Integer, View> viewCache = new HashMap();
    private View.OnClickListener clickListener;
    /**
     * Taps arrive with the cell position in the view tag; position 0 is ignored. clickedPosition
     * is recorded before delegating so the click listener can read which cell was tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            if (position == 0) {
                return;
            } else if (ClipListAdapter.this.clickListener != null) {
                ClipListAdapter.this.clickedPosition = position;
                ClipListAdapter.this.clickListener.onClick(v);
            } else if (actionListener != null) {
                actionListener.onDeleteClicked(position);
            }
        }
    };

    public ClipListAdapter(Context context) {
        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        new ImageLoader(context);
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // Four cells share the width with five gaps: with a 1080-pixel screen and 10-pixel
        // spacing, (1080 - 50) / 4 = 257 pixels per cell.
        int itemSize = (this.displayMetrics.widthPixels - spacing * 5) / 4;

        this.fullLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
        // The thumbnail and select marker are inset by the margin on each side, so a 257-pixel
        // cell with a 6-pixel margin gives a 245-pixel square.
        this.thumbLayoutParams = new RelativeLayout.LayoutParams(itemSize - margin * 2, itemSize - margin * 2);
        this.thumbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int durationHeight = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height);
        this.durationLayoutParams = new RelativeLayout.LayoutParams(itemSize - margin * 2, durationHeight);
        this.durationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.durationLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The duration strip sits at the bottom centre of the cell, as wide as the thumbnail and
        // lifted by the same margin.
        this.durationLayoutParams.bottomMargin = margin;

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
    }

    /**
     * An out-of-range index removes nothing, but the grid is still refreshed.
     */
    public void removeClip(int index) {
        if (this.clips != null && index < this.clips.size()) {
            this.clips.remove(index);
        }
        notifyDataSetChanged();
    }

    // Inserts the clip at the target slot first, then removes its old entry
    public void moveClip(int from, int to) {
        // Recorded so getView can find the dropped cell and hide it for one draw.
        this.dropPosition = to;
        MediaClipTrim movedClip = getItem(from);

        // Moving toward the front: the insert shifts the old entry to from + 1. Moving C from 2 to
        // 0 in [A,B,C,D] gives [C,A,B,C,D], then [C,A,B,D].
        if (to != -1 && from >= to) {
            this.clips.add(to, movedClip);
            if (from > -1 && from < this.clips.size()) {
                this.clips.remove(from + 1);
            }
        } else {
            // Moving toward the back: the insert lands after the old entry, so the old entry keeps
            // index `from`. Moving B from 1 to 3 gives [A,B,C,D,B], then [A,C,D,B]. A target of -1
            // also lands here and inserts at index 0, which pushes the old entry to from + 1.
            this.clips.add(to + 1, movedClip);
            if (from > -1 && from < this.clips.size()) {
                this.clips.remove(to == -1 ? from + 1 : from);
            }
        }

        // Listeners are told once the list is final, before the cache is cleared and cells are
        // rebuilt.
        this.needsRefresh = true;
        if (this.actionListener != null) {
            this.actionListener.onClipMoved(this, from, to);
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaClipTrim getItem(int position) {
        // A negative or too-large position, or a null or empty list, gives null instead of an
        // exception.
        if (this.clips != null && position >= 0 && this.clips.size() > 0 && this.clips.size() > position) {
            return this.clips.get(position);
        }
        return null;
    }

    /**
     * Acts only for position 0 and only when an action listener is registered; it then calls the
     * click listener with a null view, or else reports position 0 as a delete.
     */
    public void selectClip(int position) {
        if (position == 0) {
            if (this.actionListener != null) {
                if (this.clickListener != null) {
                    this.clickListener.onClick(null);
                } else if (this.actionListener != null) {
                    this.actionListener.onDeleteClicked(position);
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (this.clips == null) {
            return 0;
        }
        return this.clips.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        // A cached cell for this position is returned unchanged, so data changes only show after
        // notifyDataSetChanged clears the cache.
        if (!this.viewCache.containsKey(position)) {
            ClipViewHolder holder = new ClipViewHolder();
            itemView = LayoutInflater.from(this.context).inflate(R.layout.sort_clip_item, null);
            holder.itemLayout = itemView.findViewById(R.id.rl_subscribe);
            holder.clipImage = itemView.findViewById(R.id.clip_src);
            holder.selectMarker = itemView.findViewById(R.id.clip_select_marker);
            holder.indexText = itemView.findViewById(R.id.clip_index);
            holder.deleteButton = itemView.findViewById(R.id.clip_del);
            holder.durationText = itemView.findViewById(R.id.clip_durations);
            holder.durationLayout = itemView.findViewById(R.id.clip_ln_video);
            holder.captureIcon = itemView.findViewById(R.id.clip_icon_capture);

            holder.itemLayout.setLayoutParams(fullLayoutParams);
            holder.clipImage.setLayoutParams(thumbLayoutParams);
            holder.selectMarker.setLayoutParams(thumbLayoutParams);
            holder.durationLayout.setLayoutParams(durationLayoutParams);

            if (markerBackground != -1) {
                holder.selectMarker.setBackgroundResource(markerBackground);
            }

            if (showDelete) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // A cell is marked selected only when selection is enabled and its index matches;
            // selectedIndex starts at -1, so by default no cell is selected.
            if (selectionEnabled && selectedIndex == position) {
                holder.selectMarker.setSelected(true);
            } else {
                holder.selectMarker.setSelected(false);
            }

            MediaClipTrim clip = getItem(position);
            if (clip != null) {
                try {
                    holder.captureIcon.setVisibility(View.GONE);

                    // A trimmed clip shows its kept span, endTime minus startTime; otherwise the
                    // full duration is shown.
                    if (clip.endTime > clip.startTime) {
                        holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime - clip.startTime));
                    } else {
                        holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
                    }
                } catch (NumberFormatException e) {
                    // A formatting failure falls back to a zero duration instead of failing the
                    // whole cell.
                    holder.durationText.setText("00:00");
                    e.printStackTrace();
                }

                if (clip.bitmap != null) {
                    holder.clipImage.setImageBitmap(clip.bitmap);
                }

                holder.indexText.setText("" + position);
                // The tag carries the position that itemClickListener reads back on tap.
                holder.deleteButton.setTag(Integer.valueOf(position));
                holder.deleteButton.setOnClickListener(itemClickListener);

                // Hide the just-dropped item once so the drag animation can reveal it
                if (needsRefresh && position == dropPosition && !suppressSelection) {
                    itemView.setVisibility(View.INVISIBLE);
                    needsRefresh = false;
                }

                // A cell is cached only when its clip exists; for a null clip the blank cell is
                // rebuilt on the next call.
                viewCache.put(position, itemView);
            }
        } else {
            itemView = viewCache.get(position);
        }

        return itemView;
    }

    public void setActionListener(OnClipActionListener listener) {
        this.actionListener = listener;
    }

    public void setClips(List<MediaClipTrim> clips) {
        this.clips = clips;
        notifyDataSetChanged();
    }

    public void setSelectionBlocked(boolean blocked) {
        this.suppressSelection = blocked;
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewCache != null) {
            // The cache must be emptied before the base call, or the redraw would return cells
            // built from the old list order.
            viewCache.clear();
        }
        super.notifyDataSetChanged();
    }

    private class ClipViewHolder {
        RelativeLayout itemLayout;
        TextView durationText;
        ImageView clipImage;
        ImageView selectMarker;
        TextView indexText;
        ImageView deleteButton;
        RelativeLayout durationLayout;
        ImageView captureIcon;
    }

    public interface OnClipActionListener {
        void onDeleteClicked(int position);
        void onClipMoved(ClipListAdapter adapter, int fromPosition, int toPosition);
    }
}
