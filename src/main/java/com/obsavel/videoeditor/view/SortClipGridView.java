/*
 * Lets the user reorder clips in a grid by long-pressing one, which shows a bitmap snapshot of it
 * in a floating window that follows the finger. As the finger passes over other slots, the items
 * in between slide one slot with translate animations, and ClipAdapter.moveClip commits the move
 * when the tagged animation ends. A down event in onInterceptTouchEvent records the coordinates,
 * computes the auto-scroll bands and installs a long-click listener. That listener snapshots the
 * item, calls startDrag and hides the item, after which onTouchEvent routes moves to moveDragView
 * and reorderItems and routes up or cancel to removeDragView and dropItem. fromPosition,
 * dragPosition, hoverPosition, isAnimating and animationTag are shared between these touch paths
 * and the animation callbacks, and animateDeleteAt reuses the same sliding to close the gap left
 * by a removed clip.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;

import app.editor.adapter.ClipAdapter;

public class SortClipGridView extends GridView {

	private int dragPosition; // 触笔事件位置
	private int fromPosition; // 起始拖动位置
	private int holdPosition; // 当前移位动画项的位置
	private int hoverPosition; // 操作过程停留的位置坐标
	private int itemHeight; // 每个GridView的Item的高度
	private int itemWidth; // 每个GridView的Item的宽度
	private int downX;
	private int downY;
	// 相对于GridView Window的坐标系
	private int offsetX;
	private int offsetY;
	// 相对于Activity Window的坐标系
	int dragWindowOffsetX;
	int dragWindowOffsetY;

	private View dragView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragLayoutParams = null;

	private int columnCount = 4; // 列数

	/**
	 * Set when a shift animation starts and cleared when the tagged one ends; while set,
	 * onTouchEvent does not call reorderItems, so a new shift cannot start mid-animation.
	 */
	private boolean isAnimating = false;
	private Vibrator vibrator;
	private double dragScale = 1.0; // 拖拽窗口显示信息时缩小

	/**
	 * String form of the one animation whose end should commit the adapter change; every other
	 * animation's end is ignored by comparison against it.
	 */
	private String animationTag; // animation标识

	private int spacingX = 10; // 左右item之间间隔
    private int spacingY = 10; // 上下item之间间隔

	private int animationDelay = 20; // 每个item的简单插值动画延时
	private int animationDuration = 300; // item简单插值动画持续时间

	/**
	 * Vertical bands in view coordinates, from getSpacing: above upBounce the grid scrolls up,
	 * below downBounce it scrolls down.
	 */
	private int upBounce;
	private int downBounce;

	private int currentStep;

	private ClipAdapter adapter = null;

	/**
	 * True between launching shift animations and their start callback; dropItem checks it to
	 * commit a move that never got its animation callbacks.
	 */
	private boolean isReordering = false;

	public SortClipGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDragResources(context);
	}

    /**
     * 移除拖动项的快照显示
     */
	private void removeDragView() {
		if (dragView != null) {
			// Detaches the floating snapshot window; dragView is only non-null after startDrag,
			// which also set windowManager.
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/**
	 * 根据用户拖动的实时位置，移动该拖动项的快照
	 */
	private void moveDragView(int tmpX, int tmpY, int rawX, int rawY) {
		if (dragView != null) {
			dragLayoutParams.alpha = 0.6f;
			final int downx = rawX - offsetX;
			final int downy = rawY - offsetY;

			int[] loc = new int[2];
			getLocationOnScreen(loc);

			int maxY = 0, minY = 0;
			int top = getPaddingTop();
			int bottom = getPaddingBottom();
			minY = loc[1] + top;
			maxY = loc[1] + getHeight() - itemHeight - bottom;

			Logger.info("SortClipGridView", "loc x:" + loc[0] + " y:" + loc[1]
					+ " top:" + top + " bottom:" + bottom);
			Logger.info("SortClipGridView", "winX:" + downx + "--winY:" + downy
					+ "--rawx:" + rawX + "--rawy:" + rawY + "--wvx:" + offsetX
					+ "--wvy:" + offsetY);
			// Clamps the snapshot vertically to the grid's content area: e.g. grid at screen y
			// 200, height 900, no padding, item height 150 gives minY 200 and maxY 950, so a
			// finger at raw y 1200 pins the snapshot at 950.
			if (downy < loc[1] + top) {
				dragLayoutParams.y = minY;
			} else if (downy > maxY) {
				dragLayoutParams.y = maxY;
			} else {
				dragLayoutParams.y = downy;
			}
			dragLayoutParams.x = downx;

			windowManager.updateViewLayout(dragView, dragLayoutParams);
			// Scroll speed comes from the finger's y in grid coordinates, not from the clamped
			// window position.
			autoScroll(tmpY); // 拖动的时候自动滚动
		}
	}

    /**
     * 将操作项放到对应的hoverPosition位置
     *
     * 调用adapter的finishMove方法用来做清除操作
     *
     * @param x
     * @param y
     */
	private void dropItem(int x, int y) {
		int dropPosition = pointToPosition(x, y);
		if (adapter == null)
			adapter = (ClipAdapter) getAdapter();

		// Only a drag from position 1 onto position 0 is committed here, while a reorder is still
		// flagged; other moves are committed by the animation listener in reorderItems.
		if (isReordering) {
			if (fromPosition == 1 && dropPosition == 0) {
				adapter.moveClip(fromPosition, dropPosition);
				isAnimating = false;
				isReordering = false;
			}
		}

		if (null != adapter) {
			// Lets the adapter clear its drag state, then turns forced selection back on, undoing
			// updateAdapterDragState.
			adapter.finishMove();
		}
		adapter.setForceSelection(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化拖动项的快照
	 *
	 * @param bm
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap bm, int x, int y) {
		// Any earlier snapshot window is removed first, so at most one is attached at a time.
		removeDragView();

		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// x and y are raw screen coordinates; subtracting the in-item finger offset places the
		// window's top-left over the item's top-left.
		dragLayoutParams.x = x - offsetX;
		dragLayoutParams.y = y - offsetY;
		// 根据快照宽高缩小一定比例
		dragLayoutParams.width = (int) (dragScale * bm.getWidth());
		dragLayoutParams.height = (int) (dragScale * bm.getHeight());

		// NOT_TOUCHABLE and NOT_FOCUSABLE let every touch pass through the floating window to this
		// grid, which keeps receiving the drag events.
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, dragLayoutParams);
		dragView = iv;
	}

	/**
	 * 获取DragPostion最终停留的位置
	 *
	 * @param x
	 * @param y
     */
	public void reorderItems(int x, int y) {
		// Cleared up front; it is set again only if shift animations are actually launched below.
		isReordering = false;
		int tempPosition = pointToPosition(x, y);
		if (tempPosition == -1) {
			return;
		}

		try {
			if (tempPosition == dragPosition) // 若拖动位置还是自身，则不做移位处理
			{
				return;
			} else if (adapter != null) {
				// Items whose addMadiaClip is 1 are not valid drop targets, so hovering them
				// changes nothing.
				if (adapter.getItem(tempPosition).addMadiaClip == 1) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		hoverPosition = tempPosition;
		// Each shift is measured from the drag origin fromPosition, which the animation end
		// advances to the committed hoverPosition.
		if (dragPosition != fromPosition)
			dragPosition = fromPosition;

		int moveCount = 0;
		// Since dragPosition was just reset to fromPosition, this always holds, and moveCount is
		// the signed slot distance, e.g. origin 2 to hovered slot 5 gives 3.
		if (dragPosition == fromPosition || dragPosition != tempPosition) {
			moveCount = tempPosition - dragPosition;
		}

		if (moveCount == 0) {
			return;
		}

		final int moveCount_Abs = Math.abs(moveCount);

		if (tempPosition != dragPosition) {
			int curDragPosition = dragPosition - getFirstVisiblePosition();
			Logger.info("SortClipGridView", "curDragPosition:"
					+ curDragPosition + "--dragPosition:" + dragPosition
					+ "--firstPosition:" + getFirstVisiblePosition());
			final ViewGroup moveView = (ViewGroup) getChildAt(curDragPosition);
			if (moveView == null) {
				return;
			}
			moveView.setVisibility(View.INVISIBLE);
			// Offsets are fractions of the item's own size: spacing 10 and width 100 give 1.1, one
			// item width plus the gap.
			float x_vlaue = (spacingX / (float) itemWidth) + 1;
			float y_vlaue = (spacingY / (float) itemHeight) + 1;
			Logger.debug("x_vlaue", "x_vlaue = " + x_vlaue);

			// Each item between origin and target slides one slot toward the origin; with 4
			// columns and origin 2 to 5, item 3 moves left by x, item 4 wraps to the previous
			// row's last column (+3.3x, -y) and item 5 moves left.
			for (int i = 0; i < moveCount_Abs; i++) {
				float fromXDelta = 0f;
				float fromYDelta = 0f;
				if (moveCount > 0) {
					holdPosition = this.dragPosition + i + 1;
					if (this.dragPosition / columnCount != holdPosition
							/ columnCount && holdPosition % columnCount == 0) {
						fromXDelta = (columnCount - 1) * x_vlaue;
						fromYDelta = -y_vlaue;
					} else {
						fromXDelta = -x_vlaue;
					}
				} else {
					holdPosition = this.dragPosition - i - 1;
					// Moving backwards, an item in the last column of an earlier row wraps down to
					// the first column of the next row.
					if (this.dragPosition / columnCount != holdPosition
							/ columnCount
							&& (holdPosition + 1) % columnCount == 0) {
						fromXDelta = -(columnCount - 1) * x_vlaue;
						fromYDelta = y_vlaue;
					} else {
						fromXDelta = x_vlaue;
					}
				}
				Logger.info("SortClipGridView", "holdPosition:" + holdPosition
						+ "--firstPosition:" + getFirstVisiblePosition()
						+ "--count:" + getChildCount());

				final ViewGroup moveViewGroup = (ViewGroup) getChildAt(holdPosition
						- getFirstVisiblePosition());
				Animation moveAnimation = createShiftAnimation(fromXDelta,
						fromYDelta, animationDelay * i);
				// The hovered item is the last one in the loop, so its animation ends last and is
				// the one that commits.
				if (holdPosition == hoverPosition) {
					animationTag = moveAnimation.toString();
				}
				isReordering = true;

				moveAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if (animation.toString().equalsIgnoreCase(animationTag)) {
							if (adapter == null)
								adapter = (ClipAdapter) getAdapter();
							if (fromPosition > -1 && hoverPosition > -1) {
								// The adapter is updated only after the visual shift; fillAfter
								// keeps items displayed at their shifted spots until then.
								adapter.moveClip(fromPosition, hoverPosition);
							}

							fromPosition = hoverPosition;
							dragPosition = hoverPosition;

							isAnimating = false;
							isReordering = false;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {
						isAnimating = true;
						isReordering = false;
					}

				});
				moveViewGroup.startAnimation(moveAnimation);
			}

		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// If drawing children throws, the adapter is told its data changed so the grid rebuilds
		// its item views instead of the draw failing.
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			if (adapter == null)
				adapter = (ClipAdapter) getAdapter();
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			if (adapter == null)
				adapter = (ClipAdapter) getAdapter();
			int position = pointToPosition(downX, downY);
			// 第一项的删除按钮被点中时交给adapter处理
			if (position == 0) {
				ViewGroup firstItemView = null;
				try {
					firstItemView = (ViewGroup) getChildAt(position
							- getFirstVisiblePosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (firstItemView != null) {
					View clipDragView = firstItemView
							.findViewById(R.id.clip_del);

					int itemX = downX - firstItemView.getLeft();
					int itemY = downY - firstItemView.getTop();
					if (clipDragView != null && itemX >= clipDragView.getLeft()
							&& itemX <= clipDragView.getRight()
							&& itemY >= clipDragView.getTop()
							&& itemY <= clipDragView.getBottom()) {
						adapter.triggerClick(position);
						return super.onInterceptTouchEvent(ev);
					}

				}
			}

			// Recomputes the scroll bands from the current height before a possible drag starts.
			getSpacing();
			// Installs a long-click listener bound to this down event's coordinates.
			setOnItemClickListener(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 处理Touch事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 如果保存的项不可见，则不做处理
		if (dragView == null || dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // 拖动item
                moveDragView(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                if (!isAnimating) {
                    reorderItems(x, y);
                }

                int tmpPosition = pointToPosition(x, y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snapshot is removed before the drop so the adapter refresh in dropItem runs
                // with no floating window left.
                removeDragView();
                dropItem(x, y);
                // Gives interception back to parents, which the long click had blocked.
                requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;
		}

		return super.onTouchEvent(ev);
	}

	public void setOnItemClickListener(final MotionEvent ev) {
		// The listener keeps the coordinates of this down event. They give the finger's offset
		// inside the item and the window offset for the snapshot.
		final int downEvX = (int) ev.getX();
		final int downEvY = (int) ev.getY();
		final float downRawX = ev.getRawX();
		final float downRawY = ev.getRawY();
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

				if (adapter != null) {
					// Items whose addMadiaClip is 1 consume the long press but never start a drag.
					if (adapter.getItem(position).addMadiaClip == 1) {
						return true;
					}
				}

				int curX = downEvX;
				int curY = downEvY;

				fromPosition = position;
				dragPosition = position;
				if (fromPosition > -1) {
					int curPosition = dragPosition - getFirstVisiblePosition();
					Logger.info("SortClipGridView", "curPosition:"
							+ curPosition + "--" + dragPosition + "--"
							+ getFirstVisiblePosition());
					ViewGroup tmpViewGroup = (ViewGroup) getChildAt(curPosition);
					// The item's size is captured here for the shift-offset math and the snapshot
					// clamp.
					itemHeight = tmpViewGroup.getHeight();
					itemWidth = tmpViewGroup.getWidth();
					if (dragPosition != AdapterView.INVALID_POSITION) {
						offsetX = downX - tmpViewGroup.getLeft();
						offsetY = downY - tmpViewGroup.getTop();

						dragWindowOffsetX = (int) (downRawX - curX);
						dragWindowOffsetY = (int) (downRawY - curY);

						// Rebuilds the drawing cache so the copied bitmap reflects the item's
						// current look.
						tmpViewGroup.destroyDrawingCache();
						tmpViewGroup.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(tmpViewGroup
								.getDrawingCache());

						vibrator.vibrate(50);
						startDrag(bm, (int) downRawX, (int) downRawY);
						updateAdapterDragState();
						tmpViewGroup.setVisibility(View.INVISIBLE);
						isAnimating = false;
						// Stops parent views from stealing the following move events during the
						// drag.
						requestDisallowInterceptTouchEvent(true);
						return true;
					} else {
						return false;
					}
				} else
					return false;
			}
		});

	}

	/**
	 * 实现GridView自动上下移动处理
	 *
	 * @param y
     */
	public void autoScroll(int y) {
		if (y < upBounce) {
			// Integer division rounds toward zero: with height 900, upBounce is 300, so y 100
			// gives -(201)/10 = -20 pixels and y 295 gives 0.
			currentStep = -(upBounce + 1 - y) / 10;

		} else if (y > downBounce) {
			// With downBounce 600, y 700 gives 101/10 = 10 pixels down.
			currentStep = (y + 1 - downBounce) / 10;

		} else {
			currentStep = 0;
		}

		Logger.info("SortClipGridView", "y:" + y + "--currentStep:"
				+ currentStep + "--upBounce:" + upBounce + "--downBounce:"
				+ downBounce);
		// Called on every move event, so the scroll repeats as long as the finger stays in a band.
		smoothScrollBy(currentStep, 0);
	}

	/**
	 * 二维平移动画
	 *
	 * @param start
	 *            水平方向的目标偏移（相对自身宽度）
	 * @param end
	 *            垂直方向的目标偏移（相对自身高度）
     * @param delay
     *            延迟时间
     */

	public Animation createShiftAnimation(float start, float end, int delay) {
		// Animates from the current spot to the target offsets, both relative to the item's own
		// size; fillAfter keeps the item displayed there after the end.
		Animation shakeAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, start,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, end);
		shakeAnimation.setFillAfter(true);
		shakeAnimation.setDuration(animationDuration + delay);

		return shakeAnimation;

	}

	private void getSpacing() {
		// The top and bottom thirds of the grid's height are the auto-scroll bands.
		upBounce = (getHeight() / 3);
		downBounce = (getHeight() * 2 / 3);
	}

	private void updateAdapterDragState() {
		if (adapter == null)
			adapter = (ClipAdapter) getAdapter();
		// Called when a drag starts; dropItem sets this back to true.
		adapter.setForceSelection(false);
	}

	public void animateDeleteAt(final int position,
			final AnimationListener animationListener) {
		if (adapter == null)
			adapter = (ClipAdapter) getAdapter();

        int lastPos = getLastVisiblePosition();
        // Number of visible items after the deleted one that have to slide back a slot.
        int remainCount = lastPos - position;

        // With nothing to slide, i.e. deleting position 0 or the last visible item, the clip is
        // removed at once and the listener gets onAnimationEnd(null).
        if (position == 0 || remainCount == 0) {
            adapter.removeClip(position);
            if (animationListener != null) {
                animationListener.onAnimationEnd(null);
            }
            return;
        }
        ViewGroup moveView = (ViewGroup)getChildAt(position - getFirstVisiblePosition());
        if (moveView == null) {
            adapter.removeClip(position);
            if (animationListener != null) {
                animationListener.onAnimationEnd(null);
            }
            return ;
        }
        moveView.setVisibility(View.INVISIBLE);
        itemWidth = moveView.getWidth();
        itemHeight = moveView.getHeight();
        float x_vlaue = (spacingX / (float)itemWidth) + 1;
        float y_vlaue = (spacingY / (float)itemHeight) + 1;
        Logger.debug("x_vlaue", "x_vlaue = " + x_vlaue);

        for (int i = 0; i < remainCount; i++) {
            float fromXDelta = 0f;
            float fromYDelta = 0f;

            holdPosition = position + i + 1;
            // An item in the first column wraps up to the last column of the row above; every
            // other item moves left by one slot.
            if (holdPosition % columnCount == 0) {
                fromXDelta = (columnCount - 1) * x_vlaue;
                fromYDelta = -y_vlaue;
            } else {
                fromXDelta = -x_vlaue;
            }

            int index = holdPosition - getFirstVisiblePosition();
            ViewGroup moveViewGroup = (ViewGroup) getChildAt(index);
            if (moveViewGroup == null) {
                // An item not on screen gets a view from the adapter so it still has an animation
                // to run.
                moveViewGroup = (ViewGroup) adapter.getView(index, null, this);
            }
            Animation moveAnimation = createShiftAnimation(fromXDelta,
                    fromYDelta, animationDelay * i);

            // The last item's animation is tagged, so only its end removes the clip and reports to
            // the caller.
            if (i == (remainCount - 1)) {
                animationTag = moveAnimation.toString();
            }

            moveAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation.toString().equalsIgnoreCase(animationTag)) {
                        if (adapter == null)
                            adapter = (ClipAdapter) getAdapter();
                        adapter.removeClip(position);

                        if (animationListener != null) {
                            animationListener.onAnimationEnd(animation);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animationListener != null) {
                        animationListener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                    if (animationListener != null) {
                        animationListener.onAnimationStart(animation);
                    }
                }

            });
            moveViewGroup.startAnimation(moveAnimation);
        }
	}

	public void initDragResources(Context context) {
		// Both spacings come from the same dimension resource, overriding the default 10 used in
		// the offset fractions.
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		spacingX = (int) getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
        spacingY = (int) getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
	}

}
