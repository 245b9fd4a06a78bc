/*
 * Shows a list of media clips as square grid tiles, one of which may be an "add" placeholder
 * (addMadiaClip == 1) that notifyDataSetChanged keeps at the end of the list. getView builds one
 * view per position and keeps it in viewCache, never reusing convertView. Any notifyDataSetChanged
 * empties that cache, while setSelectedIndex drops only the old and new selected positions. Drag
 * reordering calls moveClip once per step, which edits clips in place, marks the state changed and
 * reports onClipMoved. A closing finishMove then reports onMoveFinished once. Tile sizes are
 * computed once in the constructor from the screen width.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

import video.image.BitmapUtils;
import app.media.cache.ImageLoader;
import logging.Logger;

public class ClipAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    /**
     * The list passed to setClips is held by reference, and removeClip, moveClip and
     * notifyDataSetChanged all change it in place, so the caller sees every reorder and
     * placeholder move.
     */
    public List<MediaClip> clips;
    private boolean forceSelection = false;
    /**
     * Set by moveClip and cleared in getView once the tile at movedTo has been built hidden.
     */
    public boolean changed = false;
    private DisplayMetrics displayMetrics;
    private boolean showDelete = true;
    /**
     * -1 means nothing is selected; moveSelection clamps it at 0, and notifyDataSetChanged steps
     * it back off the last index.
     */
    private int selectedIndex = -1;
    private FrameLayout.LayoutParams clipSuitableSize;
    private RelativeLayout.LayoutParams clipInsetSize;
    private RelativeLayout.LayoutParams clipDuration_suitables;
    /**
     * In mode 1, image tiles hide the duration bar and video tiles show it without the capture
     * icon; any other value keeps the bar and sets a type-specific capture drawable.
     */
    private int mode = 0;
    private ClipListener clipListener;
    /**
     * -1 keeps the marker background from the layout; any other value is applied as a drawable
     * resource to tiles built afterwards.
     */
    private int selectedBackground = -1;
    private int clickedPosition = -1;
    /**
     * Keyed by adapter position, so a cached view belongs to a slot rather than to a clip; a
     * reorder must clear it, which notifyDataSetChanged does.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    @Override
    public long getItemId(int id) {
        return id;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    /**
     * The placeholder has no media; only its flag value of 1 matters, and getView, moveClip and
     * notifyDataSetChanged each test that flag.
     */
    private MediaClip createAddClip() {
        MediaClip mediaClip = new MediaClip(null, null);
        mediaClip.addMadiaClip = 1;
        return mediaClip;
    }

    /**
     * An index at or past the end leaves the list unchanged but still refreshes, which clears the
     * view cache and re-runs the placeholder pass.
     */
    public void removeClip(int positionId) {
        if (clips != null && positionId < clips.size()) {
            clips.remove(positionId);
        }
        notifyDataSetChanged();
    }

    private int movedTo;

    public void moveClip(int from, int to) {
        // Dropping onto the placeholder tile is ignored, so the placeholder always stays at the
        // end.
        MediaClip mediaClip = getItem(to);
        if (mediaClip.addMadiaClip == 1) {
            return;
        }
        movedTo = to;
        mediaClip = getItem(from);
        // Moving forward inserts after the target first, then removes the old slot. With
        // [A,B,C,D,E], from=1 and to=3: B is added at 4, giving [A,B,C,D,B,E], then index 1 is
        // removed, giving [A,C,D,B,E], so B lands at 3.
        if (to == -1 || from < to) {
            clips.add(to + 1, mediaClip);
            if (from > -1 && from < clips.size()) {
                clips.remove(from);
            }
        } else if (from >= to) {
            clips.add(to, mediaClip);
            if (from > -1 && from < clips.size()) {
                clips.remove(from + 1);
            }
        }
        changed = true;
        // Lets finishMove report onMoveFinished once per drag, however many moveClip steps ran.
        needsRefresh = true;
        if (clipListener != null) {
            clipListener.onClipMoved(this, from, to);
        }
        notifyDataSetChanged();
    }

    private boolean needsRefresh = false;

    /**
     * Call this when a drag ends. The listener fires only if moveClip ran since the last call, and
     * the flag is reset either way.
     */
    public void finishMove() {
        if (needsRefresh && clipListener != null) {
            clipListener.onMoveFinished();
        }
        needsRefresh = false;
    }

    public List<MediaClip> getClips() {
        return clips;
    }

    @Override
    public int getCount() {
        if (clips != null) {
            return clips.size();
        } else {
            return 0;
        }
    }

    /**
     * Sizes four columns with five gaps: side = (width - 5*spacing)/4. For example, width 1080 and
     * spacing 8 give 260 px. The thumbnail and marker are inset by the margin on each side (margin
     * 6 gives 248 px), and the duration bar is that wide, pinned to the bottom.
     */
    public ClipAdapter(Context context) {
        super();
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        imageLoader = new ImageLoader(context);
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        int size = (displayMetrics.widthPixels - spacing * 5) / 4;
        clipSuitableSize = new FrameLayout.LayoutParams(size, size);
        clipInsetSize = new RelativeLayout.LayoutParams(size - margin * 2, size - margin * 2);
        clipInsetSize.addRule(RelativeLayout.CENTER_IN_PARENT);
        clipDuration_suitables = new RelativeLayout.LayoutParams(size - margin * 2, context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
        clipDuration_suitables.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clipDuration_suitables.addRule(RelativeLayout.CENTER_HORIZONTAL);
        clipDuration_suitables.bottomMargin = margin;
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
    }

    private boolean selectionEnabled;

    /**
     * Builds each position's view once and returns the cached copy until the cache is cleared.
     * Placeholder tiles and positions with no clip are not cached, so they are inflated again on
     * every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        if (!viewCache.containsKey(position)) {
            ClipViewHolder holder = new ClipViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.itemContainer = (RelativeLayout) v.findViewById(R.id.rl_subscribe);
            holder.thumbnail = (ImageView) v.findViewById(R.id.clip_src);
            holder.selectMarker = (ImageView) v.findViewById(R.id.clip_select_marker);
            holder.indexText = (TextView) v.findViewById(R.id.clip_index);
            holder.deleteButton = (ImageView) v.findViewById(R.id.clip_del);
            holder.durationText = (TextView) v.findViewById(R.id.clip_durations);
            holder.videoLayout = (RelativeLayout) v.findViewById(R.id.clip_ln_video);
            holder.captureIcon = (ImageView) v.findViewById(R.id.clip_icon_capture);
            holder.itemContainer.setLayoutParams(clipSuitableSize);
            holder.thumbnail.setLayoutParams(clipInsetSize);
            holder.selectMarker.setLayoutParams(clipInsetSize);
            holder.videoLayout.setLayoutParams(clipDuration_suitables);
            if (selectedBackground != -1) {
                holder.selectMarker.setBackgroundResource(selectedBackground);
            }
            if (showDelete) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            // The marker shows selection only while selection is enabled and this position is the
            // selected index.
            if (selectionEnabled && selectedIndex == position) {
                holder.selectMarker.setSelected(true);
            } else {
                holder.selectMarker.setSelected(false);
            }
            MediaClip mClip = getItem(position);
            if (mClip != null) {
                if (mClip.addMadiaClip == 1) {
                    holder.thumbnail.setImageResource(R.drawable.ic_clipedit_add);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.GONE);
                    holder.videoLayout.setVisibility(View.GONE);
                } else {
                    String path = mClip.path;
                    int type = mClip.mediaType;
                    if (type == VideoEditData.IMAGE_TYPE) {
                        BitmapUtils.setViewRotation(mClip.video_rotate, holder.thumbnail);
                        if (mode == 1) {
                            holder.videoLayout.setVisibility(View.GONE);
                        } else {
                            holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_photo);
                        }
                        // Image clips show their stored duration.
                        String imageDuration = SystemUtility.getTimeMinSecMsFormtRound(mClip.duration);
                        holder.durationText.setText(imageDuration);
                    } else if (type == VideoEditData.VIDEO_TYPE) {
                        try {
                            String videoDuration = "";
                            if (mode == 1) {
                                holder.videoLayout.setVisibility(View.VISIBLE);
                                holder.captureIcon.setVisibility(View.GONE);
                            } else {
                                holder.captureIcon.setImageResource(R.drawable.bg_sort_clip_video);
                            }
                            // Video clips show the trimmed range when one is set, otherwise the
                            // full duration. For example, start 2000 and end 5000 format 3000.
                            if (mClip.endTime > mClip.startTime) {
                                videoDuration = SystemUtility.getTimeMinSecMsFormtRound(mClip.endTime - mClip.startTime);
                            } else {
                                videoDuration = SystemUtility.getTimeMinSecMsFormtRound(mClip.duration);
                            }
                            holder.durationText.setText(videoDuration);
                        } catch (NumberFormatException e) {
                            holder.durationText.setText("00:00");
                            e.printStackTrace();
                        }
                    }

                    // On Android 10 and later, clips with a MediaStore id get a thumbnail from
                    // ContentResolver.loadThumbnail on the video or image content URI for that id,
                    // fetched synchronously during the bind. On failure the error is logged and
                    // the thumbnail is left unset. Other clips load through ImageLoader by path
                    // and start time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && mClip.mediaStoreId > 0) {
                        try {
                            Context mContext = holder.thumbnail.getContext();
                            Uri imageUri;
                            if (mClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                        .buildUpon()
                                        .appendPath(String.valueOf(mClip.mediaStoreId))
                                        .build();
                            } else {
                                imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                        .buildUpon()
                                        .appendPath(String.valueOf(mClip.mediaStoreId))
                                        .build();
                            }
                            Bitmap thumbnail = mContext.getContentResolver().loadThumbnail(
                                    imageUri,
                                    new Size(512, 348),
                                    new CancellationSignal());
                            holder.thumbnail.setImageBitmap(thumbnail);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } else {
                        imageLoader.displayImageAction(path, mClip.startTime, holder.thumbnail, "sortclip", true);
                    }
                    // Shows the zero-based position.
                    holder.indexText.setText(String.valueOf(position));
                    // The tag carries the position that itemClickHandler reads back.
                    holder.deleteButton.setTag(Integer.valueOf(position));
                    holder.deleteButton.setOnClickListener(itemClickHandler);
                    // After a move, hides the tile built at the drop position unless
                    // forceSelection is set. Clearing changed limits this to the first matching
                    // build.
                    if (changed) {
                        if (position == movedTo && !forceSelection) {
                            v.setVisibility(View.INVISIBLE);
                            changed = false;
                        }
                    }
                    viewCache.put(position, v);
                }

            }
        } else {
            v = viewCache.get(position);
        }
        return v;
    }

    @Override
    public MediaClip getItem(int position) {
        // Any position outside the list returns null instead of throwing; getView checks for that
        // null.
        if (clips == null || position < 0 || clips.size() <= 0 || clips.size() <= position) {
            return null;
        }
        return clips.get(position);
    }

    public MediaClip getSelectedClip() {
        if (selectedIndex >= 0 && selectedIndex < clips.size()) {
            return getItem(selectedIndex);
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Acts only for position 0 and only when a ClipListener is set. It prefers itemClickListener,
     * calling it with a null view after recording position 0, and otherwise falls back to
     * onItemClick. Position 0 is ignored by itemClickHandler, so this is the path that reaches it.
     */
    public void triggerClick(int position) {
        if (position != 0) {
            return;
        }
        if (clipListener != null) {

            if (itemClickListener != null) {
                clickedPosition = position;
                itemClickListener.onClick(null);
            } else if (clipListener != null) {
                clipListener.onItemClick(position);
            }
        }
    }

    /**
     * Only the lower bound is clamped here. If the new index lands on the last item,
     * notifyDataSetChanged steps it back by one.
     */
    public void moveSelection(int offset) {
        this.selectedIndex += offset;
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the whole view cache first, then moves the first placeholder found to the end. For
     * example, [Add,A,B] becomes [A,B,Add]; setting i to size stops the loop after one move. If
     * the selection sits on the last index, it moves back one (size 3, selected 2 becomes 1).
     */
    @Override
    public void notifyDataSetChanged() {
        if (viewCache != null) {
            viewCache = new HashMap<>();
        }

        if (clips != null && clips.size() > 0) {
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).addMadiaClip == 1) {
                    clips.remove(i);
                    clips.add(createAddClip());
                    i = clips.size();
                }
            }
            if (selectedIndex == clips.size() - 1) {
                selectedIndex--;
            }
        }
        super.notifyDataSetChanged();
    }

    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public void setClickedPosition(int position) {
        clickedPosition = position;
    }

    public void setClips(List<MediaClip> clips) {
        this.clips = clips;
        notifyDataSetChanged();
    }

    private View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setShowDelete(boolean delete) {
        showDelete = delete;
        notifyDataSetChanged();
    }

    /**
     * The cache is not cleared here, so tiles already built keep their old marker background.
     */
    public void setSelectionBackground(int resId) {
        selectedBackground = resId;
    }

    /**
     * Drops only the cached views for the old and new positions so just those two rebuild. It
     * calls the base notify to avoid clearing the whole cache and re-running the placeholder pass.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (viewCache != null) {
            viewCache.remove(Integer.valueOf(this.selectedIndex));
            viewCache.remove(Integer.valueOf(selectedIndex));
        }
        this.selectedIndex = selectedIndex;
        super.notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Attached to each tile's delete button. The tag gives the position, position 0 is ignored,
     * and clickedPosition is recorded for itemClickListener so getClickedPosition can report it.
     * Without that listener it falls back to onItemClick.
     */
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (position == 0) {
                return;
            }
            if (itemClickListener != null) {
                clickedPosition = position;
                itemClickListener.onClick(v);
            } else if (clipListener != null) {
                clipListener.onItemClick(position);
            }
        }
    };

    private class ClipViewHolder {
        RelativeLayout itemContainer;
        ImageView thumbnail;
        ImageView selectMarker;
        TextView indexText;
        ImageView deleteButton;
        TextView durationText;
        RelativeLayout videoLayout;
        ImageView captureIcon;
    }

    /**
     * Callbacks for each move step (with the adapter and both indices), for the end of a drag, and
     * for item clicks when no itemClickListener is set.
     */
    public interface ClipListener {
        void onClipMoved(ClipAdapter adapter,int from,int to);
        void onMoveFinished();
        void onItemClick(int index);
    }

    public void setSelectBackground(int resId) {
        setSelectionBackground(resId);
    }

    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    /** Shows or hides each clip's corner mark (the delete mark). */
    public void setCheckVisible(boolean visible) {
        setShowDelete(visible);
    }
}
