/*
 * A storyboard panel that inflates a clip layout and shows the clips in a sortable grid backed by
 * a ClipAdapter. The adapter reports delete clicks and moves back to this view, which forwards
 * them to the registered delete and move listeners. The styleable height rate, 4 by default, sets
 * the collapsed height to screenHeight / rate, and only at rate 4 are the title, count and empty
 * tip managed. The expand button grows the panel upward by half the screen height with a slide
 * animation, and the expanded flag then lifts the height restriction in onMeasure.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.EditorClipActivity;
import com.obsavel.videoeditor.windowmanager.WindowHelper;

import java.util.List;

import app.util.DeviceUtil;

import org.dradelor.videoeditor.database.MediaClip;

import app.editor.adapter.ClipAdapter;

import styleable.StoryBoardStyleable;

public class StoryBoardView extends RelativeLayout implements ClipAdapter.ClipListener {
    /**
     * 控件
     */
    private SortClipGridView clipGrid;
    private ImageView expandButton;
    private TextView noClipTips, countInfo, textBefore;
    private RelativeLayout noticeLayout;

    /**
     * 数据
     */
    private ClipAdapter clipAdapter;

    /**
     * 事件
     */
    private DisplayMetrics displayMetrics;
    private OnDeleteClipListener deleteListener;
    private MoveListener moveListener;
    private StartButtonListener startBtnBgListener;

    // 是否已展开
    private boolean expanded = false;
    /**
     * 视图
     */
    private LayoutInflater inflater;
    private View clipView, titleView;
    private int screenWidth, screenHeight;
    private float heightRate = 0;
    /**
     * allowLayout lets onMeasure skip the forced collapsed height. hasAddClip marks a trailing
     * "add clip" entry, which is left out of the shown count.
     */
    private boolean allowLayout, dragNoticeVisible, hasAddClip = false;

    public StoryBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * At height rate 4 it toggles the empty tip against the grid, shows the drag notice (when
     * enabled and collapsed) only with two or more items, and reports an empty adapter to the
     * start-button listener. The count drops the trailing add entry; five items ending in one show
     * "4". At other rates the tip stays hidden and the start button is reported as not visible.
     */
    private void updateViews() {
        if (heightRate == 4) {
            if (clipAdapter.getCount() == 0) {
                noClipTips.setVisibility(View.VISIBLE);
                clipGrid.setVisibility(View.GONE);
            } else {
                noClipTips.setVisibility(View.GONE);
                clipGrid.setVisibility(View.VISIBLE);
            }
            if (!expanded) {
                if (dragNoticeVisible) {
                    if (dragNoticeVisible && clipAdapter.getCount() >= 2) {
                        noticeLayout.setVisibility(VISIBLE);
                    } else {
                        noticeLayout.setVisibility(INVISIBLE);
                    }
                }
            }

            if (startBtnBgListener != null) {
                startBtnBgListener.onStartButtonVisible(clipAdapter.getCount() == 0);
            }
            if (hasAddClip) {
                countInfo.setText("" + (clipAdapter.getCount() - 1));
            } else {
                countInfo.setText("" + clipAdapter.getCount());
            }
        } else {
            noClipTips.setVisibility(View.GONE);
            if (startBtnBgListener != null) {
                startBtnBgListener.onStartButtonVisible(false);
            }
        }

    }

    private void init(final Context context, AttributeSet attrs) {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.displayMetrics = dm;
        screenWidth = dm.widthPixels;

        screenHeight = dm.heightPixels;

        TypedArray styleable = context.obtainStyledAttributes(attrs, StoryBoardStyleable.storyBoardAttrs);
        // Attribute index 0 of the storyboard attributes, defaulting to 4. Both the collapsed
        // height and whether the count and title appear depend on it.
        heightRate = styleable.getFloat(0, 4);
        styleable.recycle();

        inflater = LayoutInflater.from(context);
        clipView = inflater.inflate(R.layout.storyboard_clip_view_layout, this, true);

        clipGrid = findViewById(R.id.clipgridview);
        expandButton = findViewById(R.id.bt_expand);
        noticeLayout = findViewById(R.id.rlayout_notice);
        noticeLayout.setVisibility(View.GONE);
        titleView = findViewById(R.id.view_title);
        RelativeLayout contentView = findViewById(R.id.view_content);
        noClipTips = findViewById(R.id.txt_no_clip_tips);
        countInfo = findViewById(R.id.txt_count_info);
        textBefore = findViewById(R.id.text_before);

        if (DeviceUtil.isTablet(getContext())) {
            float density = getResources().getDisplayMetrics().density;
            // getTextSize returns pixels while setTextSize takes scaled units, so dividing by
            // density converts back before applying the 20% enlargement on tablets.
            countInfo.setTextSize((1.2f * countInfo.getTextSize()) / density);

            noClipTips.setTextSize((1.2f * noClipTips.getTextSize()) / density);
        }

        if (heightRate != 4) {
            countInfo.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        clipAdapter = new ClipAdapter(getContext());
        clipAdapter.setClipListener(this);
        clipGrid.setAdapter(clipAdapter);
        countInfo.setText("" + clipAdapter.getCount());

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state, set when an animation ends, records whether the
                // panel is open. Clicking it collapses an open panel or expands a closed one by
                // half the screen height.
                final int distance = screenHeight / 2;

                if (expandButton.isSelected()) {
                    animateExpand(distance, false);
                    if (context instanceof EditorClipActivity) {
                        WindowHelper.reportEvent(context, "CLICK_EDITORCLIP_DRAW_CLOSE");
                    }

                } else {
                    animateExpand(distance, true);
                    if (context instanceof EditorClipActivity) {
                        WindowHelper.reportEvent(context, "CLICK_EDITORCLIP_DRAW_OPEN");
                    }
                    if (context instanceof EditorChooseActivityTab &&
                            "editor_video".equals(EditorChooseActivityTab.editorType)) {
                        WindowHelper.reportEvent(context, "CLIPCHOOSE_PAGE_DRAW_OPEN");
                    }

                }
            }
        });

    }

    /**
     * 展开或收起时修改布局高度
     *
     * @param open          是否打开
     * @param changeOfffset 移动高度
     */
    private void resizeView(boolean open, int changeOfffset) {
        // Grows or shrinks the inflated content and moves this view's top up or down by the same
        // amount, so its bottom edge stays put. Opening by 900 px turns a 400 px content height
        // into 1300 and raises the top by 900.
        changeOfffset = open ? changeOfffset : -changeOfffset;
        ViewGroup.LayoutParams vlp = clipView.getLayoutParams();
        vlp.width = screenWidth;
        vlp.height = clipView.getHeight() + changeOfffset;
        clipView.setLayoutParams(vlp);

        int left = getLeft();
        int top = getTop();
        layout(left, top - changeOfffset, left + getWidth(), top + getHeight());

        // Recorded here because onMeasure stops forcing the collapsed height while expanded is
        // true.
        expanded = open;
    }

    /**
     * 动画加载
     *
     * @param distance 距离变化
     * @param expand   是否伸开
     */
    private void animateExpand(final int distance, final boolean expand) {
        // When expanding, the view is enlarged first and then slides up from `distance` below into
        // place. When collapsing, it slides down first and shrinks only when the animation ends,
        // so the content never jumps before it moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, distance);
        if (expand) {
            resizeView(expand, distance);
            animation = new TranslateAnimation(0, 0, distance, 0);
        }

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the filled-after transform before the final layout change, so the view is
                // not left offset by the animation.
                clearAnimation();
                expandButton.setSelected(expand);
                if (!expand) {
                    resizeView(expand, distance);
                }
            }
        });
        startAnimation(animation);
    }

    /**
     * 删除片段
     *
     * @param position
     */
    @Override
    public void onItemClick(final int position) {
        // The clip is read before the delete animation, so the listener gets the item that sat at
        // the clicked position. The counts and the start button are refreshed only after the
        // animation ends.
        final MediaClip clip = clipAdapter.getItem(position);
        clipGrid.animateDeleteAt(position, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                updateViews();
                if (deleteListener != null) {
                    deleteListener.onDeleteClip(clip);
                }

            }
        });

    }

    @Override
    public void onClipMoved(ClipAdapter adapter, int fromPosition, int toPosition) {
        if (moveListener != null) {
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    /**
     * 监听停止
     */
    @Override
    public void onMoveFinished() {
        if (moveListener != null) {
            moveListener.onMoveFinished();
        }
    }


    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exceptions thrown while drawing children are printed and swallowed, so one failed draw
        // does not crash the view.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDragNoticeLayoutVisible(boolean visible) {
        dragNoticeVisible = visible;
    }

    public float getHeightRate() {
        return heightRate;
    }

    public ClipAdapter getSortClipAdapter() {
        return clipAdapter;
    }

    public SortClipGridView getSortClipGridView() {
        return clipGrid;
    }

    public void setClips(List<MediaClip> clips, int selectPosition) {
        clipAdapter.setClips(clips);
        // Clamps the scroll target to the last item; an empty list gives -1. An empty list also
        // leaves hasAddClip at its previous value.
        int index = selectPosition >= clips.size() ? (clips.size() - 1) : selectPosition;

        clipGrid.smoothScrollToPosition(index);
        //末尾为添加片段时不计入数量
        if (clips.size() > 0) {
            // An addMadiaClip value of 1 on the last clip marks the trailing add entry.
            if (clips.get(clips.size() - 1).addMadiaClip == 1) {
                hasAddClip = true;
            } else {
                hasAddClip = false;
            }
        }
        updateViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            // Rational touch area for button
            float density = getResources().getDisplayMetrics().density;
            // density is cast to int before multiplying, so at density 2.75 the margin is 2 * 50 =
            // 100 px. The button's hit area is widened by that margin on every side through its
            // parent's TouchDelegate.
            int min = (int) density * 50;
            int hit = min;
            int hitLeft = expandButton.getLeft() - hit;
            int hitTop = expandButton.getTop() - hit;
            int hitRight = expandButton.getRight() + hit;
            int hitBottom = expandButton.getBottom() + hit;
            final TouchDelegate delegate =
                    new TouchDelegate(new Rect(hitLeft, hitTop, hitRight, hitBottom),
                            expandButton);
            ((View) expandButton.getParent()).setTouchDelegate(delegate);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While collapsed and without allowLayout, the height is forced to screenHeight /
        // heightRate; a 2000 px screen at rate 4 gives 500 px.
        if (!expanded && !allowLayout) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (screenHeight * 1 / heightRate),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    public void setData(List<MediaClip> data) {
        // Loads the list and scrolls to its last item.
        setClips(data, data.size() - 1);
    }

    public void setData(int index) {
        // Only scrolls the grid to the given index; the data is not changed.
        clipGrid.smoothScrollToPosition(index);
    }

    public void setTextBeforeVisible(int visible) {
        textBefore.setVisibility(visible);
    }

    public void setViewTitleVisible(int visible) {
        titleView.setVisibility(visible);
    }

    public void setBtnExpandVisible(int visible) {
        expandButton.setVisibility(visible);
    }

    public void setTxtCountTipsVisible(int visible) {
        countInfo.setVisibility(visible);
    }

    public void setOnDeleteClipListener(OnDeleteClipListener clipCaptureListener) {
        this.deleteListener = clipCaptureListener;
    }

    public void setStartBtnBgListener(StartButtonListener startBtnBgListener) {
        this.startBtnBgListener = startBtnBgListener;
    }

    public interface OnDeleteClipListener {
        void onDeleteClip(MediaClip clip);

        void onClipSelected(MediaClip clip);
    }

    public interface StartButtonListener {
        void onStartButtonVisible(boolean visible);
    }

    /**
     * Told whether a clip that was just added can be used: an unusable one is deleted, a usable
     * one has changed.
     */
    public interface ClipListener {
        void onDeleteClip(MediaClip clip);

        void onClipChanged(MediaClip clip);
    }

    public interface MoveListener {
        void onMoveFinished();

        void onMove(int fromPosition, int toPosition);
    }

}
