package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dravelor.recorder.editor.R;

import java.util.List;

import app.editor.adapter.ClipListAdapter;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * The strip of trimmed pieces chosen on the multi-trim screen, four to a row; a piece's delete
 * button removes it and tells the screen. Unless setAllowLayout(true), it takes a quarter of the
 * screen height.
 */
public class StoryBoardViewTrim extends RelativeLayout implements ClipListAdapter.OnClipActionListener {

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClipTrim clip);
    }

    private final GridView clipGrid;
    private final ClipListAdapter clipAdapter;
    private final int screenHeight;
    private OnDeleteClipListener deleteListener;
    private boolean allowLayout = false;

    public StoryBoardViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        int spacing = getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        clipGrid = new GridView(context);
        clipGrid.setNumColumns(4);
        clipGrid.setHorizontalSpacing(spacing);
        clipGrid.setVerticalSpacing(spacing);
        clipGrid.setPadding(spacing, spacing, spacing, spacing);
        clipGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        clipAdapter = new ClipListAdapter(context);
        clipAdapter.setActionListener(this);
        clipGrid.setAdapter(clipAdapter);
        addView(clipGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The pieces to show; the list is shared, so deletions here remove them from it. */
    public void setData(List<MediaClipTrim> clips) {
        clipAdapter.setClips(clips);
        if (clips != null && clips.size() > 0) {
            clipGrid.smoothScrollToPosition(clips.size() - 1);
        }
    }

    public GridView getSortClipGridView() {
        return clipGrid;
    }

    public void setOnDeleteClipListener(OnDeleteClipListener listener) {
        this.deleteListener = listener;
    }

    /** true lets the strip take the height its layout parameters give it. */
    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
        requestLayout();
    }

    @Override
    public void onDeleteClicked(int position) {
        MediaClipTrim clip = clipAdapter.getItem(position);
        clipAdapter.removeClip(position);
        if (clip != null && deleteListener != null) {
            deleteListener.onDeleteClip(clip);
        }
    }

    @Override
    public void onClipMoved(ClipListAdapter adapter, int fromPosition, int toPosition) {
        clipAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!allowLayout) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight / 4, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
