/*
 * Shows one bitmap through a matrix, letting the user pan it with one finger, pinch-zoom it with
 * two and turn it in 90-degree steps, then turns the visible view area into a crop rectangle
 * written into a MediaClip. setMediaClip must come before setImageBitmap with a non-null bitmap,
 * because initBitmap reads the clip's fields to choose between a fresh centred fit and a restored
 * saved matrix. Its sizing uses viewWidth and viewHeight, which are recorded in onLayout.
 * imageMatrix holds the committed transform, and workMatrix is the scratch copy that trial moves
 * change and that mapBitmapCorners measures. The rotation is added only when drawing. adjustBorder
 * re-clamps the image after gestures and rotation and refreshes the cached on-screen size and
 * position that saveCurrentMediaClip converts into crop values.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.MediaClip;

public class ZoomImageView extends View
{
	
	private static final String TAG = ZoomImageView.class.getSimpleName();
	
	/**
	 * Image being drawn; replaced by setImageBitmap, and onDraw skips it when null or recycled.
	 */
	private Bitmap bitmap;
	/**
	 * Cached bitmap size in pixels, filled by initBitmap; while bitmapWidth is still 0, onDraw
	 * draws nothing.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;
	/**
	 * Committed transform without the rotation; it is what is drawn, and what saveCurrentMediaClip
	 * stores into lastMatrixValue.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Scratch transform for trial moves and scales; mapBitmapCorners reads this one, so callers
	 * copy imageMatrix into it before measuring.
	 */
	private Matrix workMatrix = new Matrix();
	/**
	 * Baseline for the current gesture: pinch scales are applied to it fresh on each move, and a
	 * drag advances it after every accepted step.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Per-frame copy of imageMatrix with the rotation added, so the rotation never enters
	 * imageMatrix itself.
	 */
	private Matrix drawMatrix = new Matrix();
	private int viewWidth;
	private int viewHeight;
	/**
	 * Bounds on the scaled bitmap width as multiples of bitmapWidth, used by isScaleValid; both
	 * are recomputed in initBitmap.
	 */
	private float maxRatio = 1.0f;
	private float minRatio = 1.0f;
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	private int touchMode = 0;
	/**
	 * Finger spacing when the pinch began; each move divides the new spacing by it to get the
	 * scale.
	 */
	private float oldDistance = 1;
	/**
	 * Display angle, cycled by rotate() through 0, 90, 180 and 270; it changes how drags and
	 * border limits are read, because the matrix itself stays unrotated.
	 */
	private int rotate = 0;
	/**
	 * Event time of the previous ACTION_DOWN, compared against the 300 ms double-tap window.
	 */
	private long lastClickTime = 0;
	public ZoomImageView(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	/**
	 * Tests whether the trial translation now in workMatrix keeps the bitmap covering the border
	 * on the side it is moving from, using the codes in the comment below; callers pass 1 for a
	 * rightward matrix move, which fails once the left edge (corners 0 and 2) is past the limit.
	 * For rotated landscape views the limits are those of the view turned 90 degrees about its
	 * centre: for 1280x720, x must reach 280 and 1000 and y must reach -280 and 1000. All
	 * half-difference terms use integer division.
	 */
	private boolean canMoveDirection(final int direction)
	{
		// 0--left;1--right;2--up;3--down
		float[] matrixX = new float[4];
		float[] matrixY = new float[4];
		
		mapBitmapCorners(matrixX,matrixY);
		// In square views a gap on both a horizontal and a vertical side refuses every direction,
		// before the per-direction checks run.
		if (viewWidth == viewHeight)
		{
			if (((matrixX[0]>0)||(matrixX[2]>0)||(matrixX[1]<viewWidth)
					||(matrixX[3]<viewWidth))
					&&((matrixY[0]>0)||(matrixY[1]>0)||(matrixY[2]<viewWidth)
					||(matrixY[3]<viewWidth)))
			{
				return false;
			}
			
			switch (direction)
			{
				case 1:
					if ((matrixX[0]>0)||(matrixX[2]>0))
					{
						return false;
					}
					
					break;
				case 0:
					if ((matrixX[1]<viewWidth)||(matrixX[3]<viewWidth))
					{
						return false;
					}
					
					break;
				case 3:
					if ((matrixY[0]>0)||(matrixY[1]>0))
					{
						return false;
					}
					
					break;
				case 2:
					if ((matrixY[2]<viewWidth)||(matrixY[3]<viewWidth))
					{
						return false;
					}
					
					break;
			}
			
		}
		else if (viewWidth > viewHeight)
		{
			// Landscape view; at 0 or 180 the limits are the view edges themselves, otherwise the
			// rotated span inset by (viewWidth - viewHeight) / 2.
			switch (direction)
			{
				case 1:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixX[0] > 0) || (matrixX[2] > 0))
						{
							return false;
						}
					}
					else
					{
						if ((matrixX[0] > ((viewWidth - viewHeight)/2+0)) || (matrixX[2] > ((viewWidth - viewHeight)/2+0)))
						{
							return false;
						}
					}
					
					break;
				case 0:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixX[1] < viewWidth) || (matrixX[3] < viewWidth))
						{
							return false;
						}
					}
					else
					{
						if ((matrixX[1] < viewWidth - ((viewWidth - viewHeight)/2))
								|| (matrixX[3] < viewWidth
										- ((viewWidth - viewHeight)/2)))
						{
							return false;
						}
					}
					
					break;
				case 3:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixY[0] > 0) || (matrixY[1] > 0))
						{
							return false;
						}
					}
					else
					{
						if ((matrixY[0] > (0 - (viewWidth - viewHeight)/2)) || (matrixY[1] > (0 - (viewWidth - viewHeight)/2)))
						{
							return false;
						}
					}
					
					break;
				case 2:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixY[2] < viewHeight)
								|| (matrixY[3] < viewHeight))
						{
							return false;
						}
					}
					else
					{
						if ((matrixY[2] < viewHeight
										+ ((viewWidth - viewHeight)/2))
								|| (matrixY[3] < viewHeight
										+ ((viewWidth - viewHeight)/2)))
						{
							return false;
						}
					}
					break;
			}
			
		}
		else
		{
			// Portrait view; at 90 or 270 the offsets use (viewHeight - viewWidth) / 2 instead.
			switch (direction)
			{
				case 1:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixX[0] > 0) || (matrixX[2] > 0))
						{
							return false;
						}
					}
					else
					{
						if ((matrixX[0] > ((viewHeight - viewWidth)/2+0))
								|| (matrixX[2] > ((viewHeight - viewWidth)/2+0)))
						{
							return false;
						}
					}
					
					break;
				case 0:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixX[1] < viewWidth)
								|| (matrixX[3] < viewWidth))
						{
							return false;
						}
					}
					else
					{
						if ((matrixX[1] < viewWidth
										- ((viewHeight - viewWidth)/2))
								|| (matrixX[3] < viewWidth
										- ((viewHeight - viewWidth)/2)))
						{
							return false;
						}
					}
					
					break;
				case 3:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixY[0] > 0) || (matrixY[1] > 0))
						{
							return false;
						}
					}
					else
					{
						if ((matrixY[0] > ((viewHeight - viewWidth)/2+0)) || (matrixY[1] > ((viewHeight - viewWidth)/2+0)))
						{
							return false;
						}
					}
					
					break;
				case 2:
					if ((rotate == 0) || (rotate == 180))
					{
						if ((matrixY[2] < viewHeight)
								|| (matrixY[3] < viewHeight))
						{
							return false;
						}
					}
					else
					{
						if ((matrixY[2] < viewHeight
										- ((viewHeight - viewWidth)/2))
								|| (matrixY[3] < viewHeight
										- ((viewHeight - viewWidth)/2)))
						{
							return false;
						}
					}
					break;
			}
		}
		
		return true;
	}
	
	public boolean getIsZommTouch()
	{
		return isZoomTouch;
	}
	
	public MediaClip getMediaClip()
	{
		return mediaClip;
	}
	
	
	
	public int getRotate()
	{
		return rotate;
	}
	
	/**
	 * Checks the trial scale in workMatrix by measuring the mapped edge lengths as
	 * corner-to-corner distances, so the result is right whatever rotation the matrix holds. For a
	 * 1920x1080 bitmap in a 1280x720 view, minRatio is 0.667 and maxRatio is 6, so the width must
	 * stay between 1279 and 11521; each bound has 1 px of slack. An image smaller than the view on
	 * both axes is also refused.
	 */
	private boolean isScaleValid()
	{
		float[] matrixX = new float[4];
		float[] matrixY = new float[4];
		mapBitmapCorners(matrixX,matrixY);
		
		double widthLength = Math.sqrt((matrixX[0] - matrixX[1])
				* (matrixX[0] - matrixX[1]) + (matrixY[0] - matrixY[1])
				* (matrixY[0] - matrixY[1]));
		double heightLength = Math.sqrt((matrixX[0] - matrixX[2])
				* (matrixX[0] - matrixX[2]) + (matrixY[0] - matrixY[2])
				* (matrixY[0] - matrixY[2]));
				
		if (viewWidth == viewHeight)
		{
			if ((widthLength < bitmapWidth*minRatio-1)
					|| (widthLength > bitmapWidth * maxRatio+1)
					|| ((widthLength < viewWidth)&&(heightLength < viewHeight)))
			{
				return false;
			}
		}
		else if (viewWidth > viewHeight)
		{
			if ((rotate == 0) || (rotate == 180))
			{
				if ((widthLength < bitmapWidth*minRatio-1)
						|| (widthLength > bitmapWidth * maxRatio+1)
						|| ((widthLength < viewWidth)&&(heightLength < viewHeight)))
				{
					return false;
				}
			}
			else
			{
				// Rotated in a landscape view, the bitmap width spans the view's height on screen,
				// so it may not drop below viewHeight.
				if ((widthLength < viewHeight-1)
						|| (widthLength > bitmapWidth * maxRatio+1)
						|| (widthLength < viewHeight))
				{
					return false;
				}
			}
			
		}
		else
		{
			if ((rotate == 0) || (rotate == 180))
			{
				if ((widthLength < bitmapWidth*minRatio-1)
						|| (widthLength > bitmapWidth * maxRatio+1)
						|| ((widthLength < viewWidth)&&(heightLength < viewHeight)))
				{
					return false;
				}
			}
			else
			{
				// Rotated in a portrait view, the bitmap height spans the view's width on screen,
				// so it may not drop below viewWidth.
				if ((heightLength < viewWidth-1)
						|| (widthLength > bitmapWidth * maxRatio+1)
						|| (heightLength < viewWidth))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Resets to baseScale and centres the bitmap on both axes; the tap position does not affect
	 * the result. Both matrices are set, and the cached size and corner-0 position are recomputed
	 * so that saveCurrentMediaClip sees the reset.
	 */
	private void doubleTapZoom(float tapX, float tapY)
	{
		float translateY = (viewHeight - bitmapHeight * baseScale) / 2.0F;
		workMatrix.reset();
		workMatrix.postScale(baseScale, baseScale);
		workMatrix.postTranslate((viewWidth - bitmapWidth * baseScale) / 2.0F, translateY);
		imageMatrix.set(workMatrix);
		invalidate();

		float[] matrixX = new float[4];
		float[] matrixY = new float[4];

		mapBitmapCorners(matrixX,matrixY);

		currentBitmapWidth = (float) Math.sqrt((matrixX[0] - matrixX[1])
				* (matrixX[0] - matrixX[1]) + (matrixY[0] - matrixY[1])
				* (matrixY[0] - matrixY[1]));
		currentBitmapHeight = (float) Math.sqrt((matrixX[0] - matrixX[2])
				* (matrixX[0] - matrixX[2]) + (matrixY[0] - matrixY[2])
				* (matrixY[0] - matrixY[2]));
		totalTranslateX = matrixX[0];
		totalTranslateY = matrixY[0];
	}
	
	/**
	 * Straight-line distance from the event's primary pointer to the given point; the drag uses it
	 * to ignore moves of 1 px or less.
	 */
	private static float distanceToPoint(MotionEvent event,
			PointF point)
				{
			float absDx;
			float delta = point.x - event.getX();
			if (delta < 0) {
				absDx = -delta;
			} else {
				absDx = delta;
			}
			delta = point.y - event.getY();
			if (delta < 0) {
				delta = -delta;
			}
			return (float) Math.sqrt(absDx * absDx + delta * delta);
		}
	
	/**
	 * For portrait views turning back to 0 or 180: when the cached height is below the view
	 * height, scales about the view centre until they match; for example, a height of 600 in an
	 * 800 view scales by 1.333. The cached sizes are not updated here; rotate() calls adjustBorder
	 * afterwards to refresh them.
	 */
	private void fitHeight()
	{
		if (currentBitmapHeight < viewHeight)
		{
			float scale = viewHeight/currentBitmapHeight;
			imageMatrix
					.postScale(scale, scale, viewWidth/2.0f, viewHeight/2.0f);
		}
	}
	
	/**
	 * For landscape views turning back to 0 or 180: scales so the height equals viewHeight. The
	 * ((int)(v + 8)) >= t && ((int)(v - 8)) <= t tests accept v within about 8 px of t; a width of
	 * 725 against a viewHeight of 720 gives 733 >= 720 and 717 <= 720, so it matches.
	 */
	private void fitHeightOnRotate()
	{
		if (bitmapWidth >= bitmapHeight)
		{
			if ((currentBitmapWidth < bitmapWidth)
					|| (((int) (currentBitmapWidth + 8)) >= viewHeight && ((int) (currentBitmapWidth - 8)) <= viewHeight))
			{
				float scale = viewHeight/currentBitmapHeight;
				imageMatrix.postScale(scale, scale, viewWidth/2.0f,
						viewHeight/2.0f);
			}
		}
		else
		{
			if ((((int) (currentBitmapHeight + 8)) >= viewWidth && ((int) (currentBitmapHeight - 8)) <= viewWidth)
					|| (((int) (currentBitmapWidth + 8)) >= viewHeight && ((int) (currentBitmapWidth - 8)) <= viewHeight))
			{
				float scale = viewHeight/currentBitmapHeight;
				imageMatrix.postScale(scale, scale, viewWidth/2.0f,
						viewHeight/2.0f);
			}
		}
	}
	
	/**
	 * For portrait views turning to 90 or 270: when the height is within about 8 px of viewHeight,
	 * scales by viewWidth / height so that, once turned, it spans the view width; for example,
	 * 1280 in a 720x1280 view scales by 0.5625 to 720.
	 */
	private void fitWidth()
	{
		if (((int) (currentBitmapHeight + 8)) >= viewHeight && ((int) (currentBitmapHeight - 8)) <= viewHeight)
		{
			float scale = viewWidth/currentBitmapHeight;
			imageMatrix
					.postScale(scale, scale, viewWidth/2.0f, viewHeight/2.0f);
		}
	}
	
	/**
	 * For landscape views turning to 90 or 270: scales by viewHeight / width so the width, which
	 * becomes vertical, fills the view height. Landscape bitmaps trigger when the width is near
	 * bitmapWidth, bitmapHeight or viewWidth; portrait bitmaps trigger when the height is below
	 * viewWidth or the width is near viewHeight.
	 */
	private void fitWidthOnRotate()
	{
		if (bitmapWidth >= bitmapHeight)
		{
			if (((int) (currentBitmapWidth + 8)) >= bitmapWidth && ((int) (currentBitmapWidth - 8)) <= bitmapWidth
					|| (((int) (currentBitmapWidth + 8)) >= bitmapHeight && ((int) (currentBitmapWidth - 8)) <= bitmapHeight)
					|| (((int) (currentBitmapWidth + 8)) >= viewWidth && ((int) (currentBitmapWidth - 8)) <= viewWidth))
			{
				float scale = viewHeight/currentBitmapWidth;
				imageMatrix.postScale(scale, scale, viewWidth/2.0f,
						viewHeight/2.0f);
			}
		}
		else
		{
			if ((currentBitmapHeight < viewWidth)
					|| (((int) (currentBitmapWidth + 8)) >= viewHeight && ((int) (currentBitmapWidth - 8)) <= viewHeight))
			{
				float scale = viewHeight/currentBitmapWidth;
				imageMatrix.postScale(scale, scale, viewWidth/2.0f,
						viewHeight/2.0f);
			}
		}
	}
	
	/**
	 * Distance between pointers 0 and 1; it needs two pointers, which the caller checks with
	 * getPointerCount() == 2.
	 */
	private static float computeSpacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		if (x < 0)
		{
			x = -x;
		}
		float y = event.getY(0) - event.getY(1);
		if (y < 0)
		{
			y = -y;
		}
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Maps the bitmap corners (0,0), (w,0), (0,h) and (w,h), in that order, through workMatrix
	 * into indices 0 to 3 of both arrays. The values read from getValues are scale X, skew X and
	 * translate X, then skew Y, scale Y and translate Y; the perspective row is ignored, which
	 * matches the affine matrices used here. The shared matrixValues buffer is overwritten on each
	 * call.
	 */
	private void mapBitmapCorners(float[] offestX,float[] offestY)
	{
		workMatrix.getValues(matrixValues);
		float[] matrixArray = matrixValues;
		
		offestX[0] = matrixArray[0]*0+matrixArray[1]*0+matrixArray[2];
		offestY[0] = matrixArray[3]*0+matrixArray[4]*0+matrixArray[5];
		
		offestX[1] = matrixArray[0]*bitmapWidth+matrixArray[1]*0+matrixArray[2];
		offestY[1] = matrixArray[3]*bitmapWidth+matrixArray[4]*0+matrixArray[5];
		offestX[2] = matrixArray[0]*0+matrixArray[1]*bitmapHeight+matrixArray[2];
		offestY[2] = matrixArray[3]*0+matrixArray[4]*bitmapHeight+matrixArray[5];
		offestX[3] = matrixArray[0]*bitmapWidth+matrixArray[1]*bitmapHeight+matrixArray[2];
		offestY[3] = matrixArray[3]*bitmapWidth+matrixArray[4]*bitmapHeight+matrixArray[5];
	}
	
	/**
	 * On-screen edge lengths of the bitmap as last measured; drags and pinches do not update them,
	 * so they are refreshed on ACTION_UP by adjustBorder.
	 */
	private float currentBitmapWidth;
	private float currentBitmapHeight;
	/**
	 * Screen position of bitmap corner (0,0) from the same measurement.
	 */
	private float totalTranslateX;
	private float totalTranslateY;
	/**
	 * Initial fit scale set by initBitmap and reused by doubleTapZoom.
	 */
	private float baseScale;
	/**
	 * Derives the zoom limits and the base scale from the bitmap and view orientations, then
	 * either fits and centres the bitmap or restores the clip's saved matrix. maxRatio is four
	 * times the larger ratio between the view and bitmap short sides; for example, 1080 against
	 * 720 gives 4 × 1.5 = 6. For a landscape bitmap in a square view, baseScale fits the width
	 * when FxConfig.forceSoftwareDecode is set and fills the height otherwise.
	 */
	private void initBitmap()
	{
		if (bitmap != null)
		{
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			Logger.debug(TAG, "initBitmap...bitmapWidth:"+bitmapWidth+" bitmapHeight:"+bitmapHeight+" width:"+viewWidth+" height:"+viewHeight);
			if (bitmapWidth > bitmapHeight)
			{
				if (viewHeight > bitmapHeight)
				{
					maxRatio = 2.0f * (viewHeight / (float) bitmapHeight)*2;
				}
				else
				{
					maxRatio = 2.0f * (bitmapHeight / (float) viewHeight)*2;
				}
				if (viewWidth == viewHeight)
				{
					float wRatio2 = viewWidth / (float) bitmapWidth;
					minRatio = wRatio2;
					if (FxConfig.forceSoftwareDecode){
						baseScale = viewWidth / (float) bitmapWidth;
					}else{
						baseScale = viewHeight / (float) bitmapHeight;
					}
				}
				else if (viewWidth >= viewHeight)
				{
					if (bitmapHeight >= viewHeight)
					{
						
						minRatio = viewHeight / (float) bitmapHeight;
						baseScale = viewHeight / (float) bitmapHeight;
						
					}
					else if (bitmapHeight < viewHeight && bitmapWidth < viewWidth)
					{
						// Bitmap smaller than the view on both axes: the smaller ratio enlarges it
						// until one side fits, and that scale is also the minimum.
						baseScale = Math.min( viewWidth / (float) bitmapWidth,viewHeight / (float) bitmapHeight);
						minRatio = baseScale;
					}
					else
					{
						minRatio =viewWidth / (float) bitmapWidth;
						baseScale = viewWidth / (float) bitmapWidth;
					}
				}
				else
				{
					minRatio = viewWidth / (float) bitmapWidth;
					baseScale = viewHeight / (float) bitmapHeight;
				}
			}
			else
			{
				if (viewWidth > bitmapWidth)
				{
					maxRatio = 2.0f * (viewWidth / (float) bitmapWidth)*2;
				}
				else
				{
					maxRatio = 2.0f * (bitmapWidth / (float) viewWidth)*2;
				}
				// Portrait or square bitmaps get a minimum scale that fills the view height;
				// outside square views, baseScale is the same value in both branches.
				minRatio = viewHeight / (float) bitmapHeight;
				if (viewWidth == viewHeight)
				{
					if (FxConfig.forceSoftwareDecode) {
						baseScale = viewWidth / (float) bitmapHeight;
					} else {
						baseScale = viewWidth / (float) bitmapWidth;
					}
				}
				else if (viewWidth >= viewHeight)
				{
					baseScale = viewHeight / (float) bitmapHeight;
				}
				else
				{
					baseScale = viewHeight / (float) bitmapHeight;
				}
			}
			
			// Four zero crop fields mean no crop has been stored, so a fresh centred fit is made;
			// for example, 1920x1080 at 0.667 in a 720x720 view becomes 1280x720 at X -280, Y 0.
			if (mediaClip.adjustWidth == 0 && mediaClip.adjustHeight == 0
					&& mediaClip.topleftXLoc == 0 && mediaClip.topleftYLoc == 0)
			{
				imageMatrix.reset();
				currentBitmapWidth = bitmapWidth * baseScale;
				currentBitmapHeight = bitmapHeight * baseScale;
				totalTranslateX = (viewWidth - currentBitmapWidth) / 2;
				totalTranslateY = (viewHeight - currentBitmapHeight) / 2;
				
				rotate = mediaClip.lastRotation;
				
				imageMatrix.postScale(baseScale, baseScale);
				imageMatrix.postTranslate(totalTranslateX, totalTranslateY);
			}
			else
			{
				rotate = mediaClip.lastRotation;
				imageMatrix.reset();
				// Restores the nine values from clip.lastMatrixValue, which saveCurrentMediaClip
				// fills, along with the saved rotation.
				imageMatrix.setValues(mediaClip.lastMatrixValue);
				// Copied into workMatrix because mapBitmapCorners measures workMatrix, not
				// imageMatrix.
				workMatrix.set(imageMatrix);
				
				float[] matrixX = new float[4];
				float[] matrixY = new float[4];
				
				mapBitmapCorners(matrixX,matrixY);
				
				currentBitmapWidth = (float) Math
						.sqrt((matrixX[0] - matrixX[1])
								* (matrixX[0] - matrixX[1])
								+ (matrixY[0] - matrixY[1])
								* (matrixY[0] - matrixY[1]));
				currentBitmapHeight = (float) Math
						.sqrt((matrixX[0] - matrixX[2])
								* (matrixX[0] - matrixX[2])
								+ (matrixY[0] - matrixY[2])
								* (matrixY[0] - matrixY[2]));
				totalTranslateX = matrixX[0];
				totalTranslateY = matrixY[0];
			}
			
			invalidate();
			float[] matrixX = new float[4];
			
			float[] matrixY = new float[4];
			
			mapBitmapCorners(matrixX,matrixY);
			
			Logger.debug(TAG, "initBitmap..变换后。.X:" + totalTranslateX + " Y:"
					+ totalTranslateY + "渲染的矩阵。。。:" + imageMatrix);
					
					
			Logger.info("xxw", "minRatio:" + minRatio + " | maxRatio:"
					+ maxRatio);
					
		}
	}
	
	/**
	 * Midpoint of the two fingers; it stays fixed as the pinch pivot for the whole gesture.
	 */
	private void computeMidPoint(PointF point,
			MotionEvent event)
	{
		point.set(
				(event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}
	
	/**
	 * Re-clamps imageMatrix after a gesture or rotation, one axis at a time. When the image span
	 * exceeds the allowed span, an edge that has moved inside is snapped to the border. When the
	 * span is more than 1 px short, the image is centred by moving it (limit - span) / 2 - left; a
	 * span of 600 at left 10 in a 720 view moves 50, giving left 60. Rotated views use the turned
	 * view's span. Within each chain the first matching branch applies.
	 */
	private void adjustBorder()
	{
		// Starts from the committed matrix so that any correction is built on it and copied back
		// into imageMatrix.
		workMatrix.set(imageMatrix);
		float[] matrixX = new float[4];
		float[] matrixY = new float[4];
		
		mapBitmapCorners(matrixX,matrixY);
		
		boolean flag = false;
		if (viewWidth == viewHeight)
		{
			if (matrixX[1] - matrixX[0] > viewWidth)
			{
				if (matrixX[0] > 0)
				{
					workMatrix.postTranslate(0 - matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[1] < viewWidth)
				{
					workMatrix.postTranslate(viewWidth - matrixX[1], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
			else if (matrixX[1] - matrixX[0] < viewWidth - 1)
			{
				workMatrix.postTranslate(
						(viewWidth - (matrixX[1] - matrixX[0])) / 2
								- matrixX[0], 0);
				imageMatrix.set(workMatrix);
				invalidate();
				flag = true;
			}
			
			if (matrixY[2] - matrixY[0] > viewHeight)
			{
				if (matrixY[0] > 0)
				{
					workMatrix.postTranslate(0, 0 - matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixY[2] < viewHeight)
				{
					workMatrix.postTranslate(0, viewHeight - matrixY[2]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
			else if (matrixY[2] - matrixY[0] < viewHeight - 1)
			{
				workMatrix.postTranslate(
						0,
						(viewHeight - (matrixY[2] - matrixY[0])) / 2
								- matrixY[0]);
				imageMatrix.set(workMatrix);
				invalidate();
				flag = true;
			}
			
		}
		else if (viewWidth > viewHeight)
		{
			if ((rotate == 0) || (rotate == 180))
			{
				if (matrixX[1] - matrixX[0] > viewWidth)
				{
					if (matrixX[0] > 0)
					{
						workMatrix.postTranslate(0 - matrixX[0], 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixX[1] < viewWidth)
					{
						workMatrix.postTranslate(viewWidth - matrixX[1], 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixX[1] - matrixX[0] < viewWidth - 1)
				{
					workMatrix.postTranslate(
							(viewWidth - (matrixX[1] - matrixX[0])) / 2
									- matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[1] - matrixX[0] >= viewWidth && matrixX[0] > 0)
				{
					workMatrix.postTranslate(0 - matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[1] - matrixX[0] >= viewWidth
						&& matrixX[1] < viewWidth)
				{
					workMatrix.postTranslate(viewWidth - matrixX[1], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				
				if (matrixY[2] - matrixY[0] > viewHeight)
				{
					if (matrixY[0] > 0)
					{
						workMatrix.postTranslate(0, 0 - matrixY[0]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixY[2] < viewHeight)
					{
						workMatrix.postTranslate(0, viewHeight - matrixY[2]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixY[2] - matrixY[0] < viewHeight - 1)
				{
					workMatrix.postTranslate(
							0,
							(viewHeight - (matrixY[2] - matrixY[0])) / 2
									- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixY[2] - matrixY[0] >= viewHeight && matrixY[0] > 0)
				{
					workMatrix.postTranslate(0, 0 - matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixY[2] - matrixY[0] >= viewHeight
						&& matrixY[2] < viewHeight)
				{
					workMatrix.postTranslate(0, viewHeight - matrixY[2]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
			else
			{
				// Rotated landscape view: the horizontal limits are the view height centred, inset
				// by (viewWidth - viewHeight) / 2 on each side.
				if (matrixX[1] - matrixX[0] > viewWidth)
				{
					if (matrixX[0] > (viewWidth - viewHeight) / 2.0f + 0)
					{
						workMatrix
								.postTranslate(0
										- matrixX[0]
										+ (viewWidth - viewHeight) / 2.0f, 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixX[1] < viewWidth - (viewWidth - viewHeight)
							/ 2.0f)
					{
						workMatrix.postTranslate(viewWidth
								- (viewWidth - viewHeight) / 2.0f - matrixX[1], 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixX[1] - matrixX[0] < viewHeight - 1)
				{
					workMatrix.postTranslate(
							(viewWidth - (matrixX[1] - matrixX[0])) / 2
									- matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[0] > (viewWidth - bitmapHeight) / 2.0f)
				{
					workMatrix.postTranslate(
							(viewWidth - bitmapHeight) / 2.0f - matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[1] - matrixX[0] >= viewHeight
						&& matrixX[0] > (viewWidth - viewHeight) / 2.0f + 0)
				{
					workMatrix.postTranslate(
							(viewWidth - viewHeight) / 2.0f - matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixX[1] - matrixX[0] >= viewHeight
						&& matrixX[1] < viewWidth - (viewWidth - viewHeight)
						/ 2.0f)
				{
					workMatrix.postTranslate(viewWidth
							- (viewWidth - viewHeight) / 2.0f - matrixX[1], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				// Vertically the rotated span is viewWidth tall, reaching (viewWidth - viewHeight)
				// / 2 above and below the view.
				if (matrixY[2] - matrixY[0] > viewHeight)
				{
					if ((matrixY[2] - matrixY[0] > bitmapHeight)
							&& (matrixY[2] - matrixY[0] < viewWidth))
					{
						workMatrix.postTranslate(
								0,
								(viewHeight - (matrixY[2] - matrixY[0])) / 2
										- matrixY[0]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if ((matrixY[2] - matrixY[0] < viewWidth))
					{
						workMatrix.postTranslate(
								0,
								(viewHeight - (matrixY[2] - matrixY[0])) / 2
										- matrixY[0]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if ((matrixY[2] - matrixY[0] >= viewWidth)
							&& (matrixY[0] > 0 - (viewWidth - viewHeight) / 2.0f))
					{
						workMatrix.postTranslate(0,
								(0 - (viewWidth - viewHeight) / 2.0f) - matrixY[0]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if ((matrixY[2] - matrixY[0] >= viewWidth)
							&& (matrixY[2] < viewHeight + (viewWidth - viewHeight)
									/ 2.0f))
					{
						workMatrix.postTranslate(0,
								(viewHeight + (viewWidth - viewHeight) / 2.0f)
										- matrixY[2]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixY[2] - matrixY[0] < viewHeight - 1)
				{
					workMatrix.postTranslate(
							0,
							(viewHeight - (matrixY[2] - matrixY[0])) / 2
									- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
		}
		else
		{
			if ((rotate == 0) || (rotate == 180))
			{
				if (matrixX[1] - matrixX[0] > viewWidth)
				{
					if (matrixX[0] > 0)
					{
						workMatrix.postTranslate(0 - matrixX[0], 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixX[1] < viewWidth)
					{
						workMatrix.postTranslate(viewWidth - matrixX[1], 0);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixX[1] - matrixX[0] < viewWidth - 1)
				{
					workMatrix.postTranslate(
							(viewWidth - (matrixX[1] - matrixX[0])) / 2
									- matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				
				if (matrixY[2] - matrixY[0] > viewHeight)
				{
					if (matrixY[0] > 0)
					{
						workMatrix.postTranslate(0, 0 - matrixY[0]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixY[2] < viewHeight)
					{
						workMatrix.postTranslate(0, viewHeight - matrixY[2]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixY[2] - matrixY[0] < viewHeight - 1)
				{
					workMatrix.postTranslate(
							0,
							(viewHeight - (matrixY[2] - matrixY[0])) / 2
									- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
			else
			{
				// Rotated portrait view: the branches nested below all centre the image
				// horizontally; only the outer else snaps it to the widened span of viewWidth +
				// (viewHeight - viewWidth).
				if (matrixX[1] - matrixX[0] > viewWidth)
				{
					if ((matrixX[1] - matrixX[0] > bitmapWidth)
							&& (matrixX[1] - matrixX[0] < viewHeight))
					{
						if (matrixX[0] > (viewHeight - bitmapWidth) / 2.0f + 0)
						{
							workMatrix.postTranslate(
									(viewWidth - (matrixX[1] - matrixX[0])) / 2
											- matrixX[0], 0);
											
						}
						else if (matrixX[1] < viewHeight
								- (viewHeight - bitmapWidth) / 2.0f)
						{
							workMatrix.postTranslate(
									(viewWidth - (matrixX[1] - matrixX[0])) / 2
											- matrixX[0], 0);
						}
						else if (matrixX[1] > viewWidth)
						{
							workMatrix.postTranslate(
									(viewWidth - (matrixX[1] - matrixX[0])) / 2
											- matrixX[0], 0);
						}
						
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixX[1] - matrixX[0] < viewHeight)
					{
						if (matrixX[0] > 0)
						{
							workMatrix.postTranslate(
									(viewWidth - (matrixX[1] - matrixX[0])) / 2
											- matrixX[0], 0);
						}
						else if (matrixX[1] < viewWidth)
						{
							workMatrix.postTranslate(
									(viewWidth - (matrixX[1] - matrixX[0])) / 2
											- matrixX[0], 0);
						}
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else
					{
						if (matrixX[0] > 0 - (viewHeight - viewWidth) / 2.0f)
						{
							workMatrix.postTranslate((0
									- (viewHeight - viewWidth) / 2.0f) - matrixX[0],
									0);
							imageMatrix.set(workMatrix);
							invalidate();
							flag = true;
						}
						else if (matrixX[1] < viewWidth
								+ (viewHeight - viewWidth) / 2.0f)
						{
							workMatrix.postTranslate((viewWidth
									+ (viewHeight - viewWidth) / 2.0f) - matrixX[1],
									0);
							imageMatrix.set(workMatrix);
							invalidate();
							flag = true;
						}
					}
				}
				else if (matrixX[1] - matrixX[0] < viewWidth - 1)
				{
					workMatrix.postTranslate(
							(viewWidth - (matrixX[1] - matrixX[0])) / 2
									- matrixX[0], 0);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				// Vertical limits for the rotated portrait case are inset by (viewHeight -
				// viewWidth) / 2.
				if (matrixY[2] - matrixY[0] > viewHeight)
				{
					// 判断y位置
					if (matrixY[0] > (viewHeight - viewWidth) / 2.0f + 0)
					{
						workMatrix.postTranslate(0, 0 - matrixY[0]
								+ (viewHeight - viewWidth) / 2.0f);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
					else if (matrixY[2] < viewWidth)
					{
						workMatrix.postTranslate(0, viewHeight
								- (viewHeight - viewWidth) / 2.0f - matrixY[2]);
						imageMatrix.set(workMatrix);
						invalidate();
						flag = true;
					}
				}
				else if (matrixY[2] - matrixY[0] < viewWidth - 1)
				{
					workMatrix.postTranslate(
							0,
							(viewWidth - (matrixY[2] - matrixY[0])) / 2
									- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if (matrixY[0] > (viewHeight - viewWidth) / 2.0f)
				{
					workMatrix.postTranslate(0, (viewHeight - viewWidth) / 2.0f
							- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if ((matrixY[2] - matrixY[0] > viewWidth)
						&& (matrixY[0] > (viewHeight - viewWidth) / 2.0f + 0))
				{
					workMatrix.postTranslate(0, (viewHeight - viewWidth) / 2.0f
							- matrixY[0]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
				else if ((matrixY[2] - matrixY[0] > viewWidth)
						&& (matrixY[2] < viewHeight - (viewHeight - viewWidth)
								/ 2.0f))
				{
					workMatrix.postTranslate(0, viewHeight
							- (viewHeight - viewWidth) / 2.0f - matrixY[2]);
					imageMatrix.set(workMatrix);
					invalidate();
					flag = true;
				}
			}
		}
		// The corners are measured again only if something moved; otherwise the arrays already
		// hold the current corners.
		if (flag)
		{
			mapBitmapCorners(matrixX,matrixY);
		}
		// Refreshes the cached size and position that saveCurrentMediaClip depends on.
		currentBitmapWidth = (float) Math.sqrt((matrixX[0] - matrixX[1])
				* (matrixX[0] - matrixX[1]) + (matrixY[0] - matrixY[1])
				* (matrixY[0] - matrixY[1]));
		currentBitmapHeight = (float) Math.sqrt((matrixX[0] - matrixX[2])
				* (matrixX[0] - matrixX[2]) + (matrixY[0] - matrixY[2])
				* (matrixY[0] - matrixY[2]));
		totalTranslateX = matrixX[0];
		totalTranslateY = matrixY[0];
	}
	
	/**
	 * When false, onTouchEvent returns false at once, so touches pass to other views.
	 */
	private boolean isZoomTouch = false;
	
	public void setIsZommTouch(boolean isZoomTouch)
	{
		this.isZoomTouch = isZoomTouch;
	}
	
	/**
	 * Target video size used to scale the crop; set by setVideoSize or replaced in
	 * saveCurrentMediaClip from the clip.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	
	/**
	 * Converts the visible view area into a crop in bitmap pixels and writes it into clip. wRatio
	 * is bitmap pixels per screen pixel; both ratios use the width, so one uniform factor applies.
	 * Example: a 1920-wide bitmap shown 2560 wide at (-640, -360) in a 1280x720 view gives a ratio
	 * of 0.75, a crop size of 960x540 and an offset of (480, 270). isEffectMatrix set to true
	 * skips saving the matrix.
	 */
	public MediaClip saveCurrentMediaClip(MediaClip clip,
			boolean isEffectMatrix)

	{
		// The stored video size is replaced when either the short or the long side differs from
		// the clip's real size.
		if (Math.min(videoWidth, videoHeight) != Math.min(clip.video_w_real,
				clip.video_h_real)
				|| Math.max(videoWidth, videoHeight) != Math.max(
						clip.video_w_real, clip.video_h_real))
		{
			// 视频宽高改变
			if (clip.video_rotate % 180 == 0)
			{
				videoWidth = clip.video_w_real;
				videoHeight = clip.video_h_real;
			}
			else
			{
				videoWidth = clip.video_h_real;
				videoHeight = clip.video_w_real;
			}
		}
		Logger.debug(TAG, "getCurrentMediaClip currentBitmapWidth:"
				+ currentBitmapWidth + " | currentBitmapHeight:"
				+ currentBitmapHeight);
		Logger.debug(TAG, "getCurrentMediaCliptotalTranslateX:"
				+ totalTranslateX + "totalTranslateY:" + totalTranslateY);
		float wRatio = (bitmapWidth) / currentBitmapWidth;
		float hRatio = (bitmapWidth) / currentBitmapWidth;
		Logger.debug(TAG, "getCurrentMediaClip wRatio:" + wRatio + " | hRatio:"
				+ hRatio);
		int adjustWidth = Math.round(viewWidth * wRatio);
		int adjustHeight = Math.round(viewHeight * hRatio);
		
		// Offsets are the magnitudes of the translations; they are negated when the crop is wider
		// or taller than the bitmap, meaning the window starts before the bitmap. For example, a
		// 640 bitmap centred in a 1280 view at ratio 1 gives -320.
		int offestX = Math.round(Math.abs(totalTranslateX * wRatio));
		int offestY = Math.round(Math.abs(totalTranslateY * hRatio));
		if (adjustWidth > bitmapWidth)
		{
			offestX = - offestX;
		}
		if (adjustHeight > bitmapHeight)
		{
			offestY = - offestY;
		}
		
		Logger.info(TAG, "getCurrentMediaClip0 adjustWidth:" + adjustWidth
				+ " | adjustHeight:" + adjustHeight + " | offestX:" + offestX
				+ " | offestY:" + offestY);
		int temp;
		// The offsets are re-expressed for the display angle. At 180 they are mirrored: 1920 -
		// (480 + 960) = 480, so a centred crop stays centred. At 90, x becomes bitmapHeight - (y +
		// h) and y becomes x; at 270, x becomes y and y becomes bitmapWidth - (x + w).
		if (viewWidth == viewHeight)
		{
			switch (rotate)
			{
				case 90:
				{
					temp = offestX;
					offestX = bitmapHeight
							- (offestY + adjustHeight);
					offestY = temp;
				}
					break;
				case 180:
				{
					offestX = bitmapWidth
							- (offestX + adjustWidth);
					offestY = bitmapHeight
							- (offestY + adjustHeight);
				}
					break;
				case 270:
				{
					temp = offestX;
					offestX = offestY;
					offestY = bitmapWidth
							- (temp + adjustWidth);
				}
					break;
			}
		}
		else if (viewWidth > viewHeight)
		{
			// Non-square views at 90 or 270 rebuild the offsets from the cached on-screen size and
			// position rather than the unrotated offsets, then scale them by wRatio.
			switch (rotate)
			{
				case 90:
				{
					offestX = Math
							.round(((currentBitmapHeight - viewHeight) / 2.0f + ((viewHeight - viewWidth) / 2.0f)
									+ (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f))
									* wRatio);
					offestY = Math
							.round((currentBitmapWidth
									- (viewHeight
											+ (currentBitmapWidth - viewHeight) / 2.0f
											+ (viewHeight - viewWidth) / 2.0f + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f)))
									* wRatio);
				}
					break;
				case 180:
				{
					offestX = bitmapWidth
							- (offestX + adjustWidth);
					offestY = bitmapHeight
							- (offestY + adjustHeight);
				}
					break;
				case 270:
				{
					offestX = Math
							.round((currentBitmapHeight
									- (viewWidth
											+ (currentBitmapHeight - viewHeight) / 2.0f
											+ (viewHeight - viewWidth) / 2.0f + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f)))
									* wRatio);
					offestY = Math
							.round(((currentBitmapWidth - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
									+ (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f))
									* wRatio);
				}
					break;
			}
		}
		else
		{
			switch (rotate)
			{
				case 90:
				{
					offestX = Math
							.round(((currentBitmapHeight - viewHeight) / 2.0f + ((viewHeight - viewWidth) / 2.0f)
									+ (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f))
									* wRatio);
					offestY = Math
							.round((currentBitmapWidth
									- (viewHeight
											+ (currentBitmapWidth - viewHeight) / 2.0f
											+ (viewHeight - viewWidth) / 2.0f + (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f)))
									* wRatio);
				}
					break;
				case 180:
				{
					offestX = bitmapWidth
							- (offestX + Math.round(viewWidth * wRatio));
					offestY = bitmapHeight
							- (offestY + Math.round(viewHeight * hRatio));
				}
					break;
				case 270:
				{
					offestX = Math
							.round((currentBitmapHeight
									- (viewWidth
											+ (currentBitmapHeight - viewHeight) / 2.0f
											+ (viewHeight - viewWidth) / 2.0f + (totalTranslateY + (currentBitmapHeight - viewHeight) / 2.0f)) )
									* wRatio);
					offestY = Math
							.round(((currentBitmapWidth - viewHeight) / 2.0f + (viewHeight - viewWidth) / 2.0f
									+ (totalTranslateX + (currentBitmapWidth - viewHeight) / 2.0f))
									* wRatio);
				}
					break;
			}
		}
		float woRatio = 1.0f;
		float hoRatio = 1.0f;
		// When the video is larger than the view in either dimension, offsets and size are scaled
		// by the larger of the two ratios; for example, a 1920x1080 video in a 1280x720 view gives
		// 1.5. Otherwise the factor stays 1.
		if (viewWidth < videoWidth || viewHeight < videoHeight)
		{
			woRatio = Math.max(videoHeight / (float) viewHeight, videoWidth
					/ (float) viewWidth);
			hoRatio = woRatio;
			Logger.debug(TAG, "比例大小 wRatio w > h:" + woRatio);
		}
		else
		{
			woRatio = 1.0f;
			hoRatio = woRatio;
		}
		
		if (woRatio != 1.0f || hoRatio != 1.0f)
		{
			clip.topleftXLoc = Math.round(offestX * woRatio);
			clip.topleftYLoc = Math.round(offestY * hoRatio);
			int w = Math.round(adjustWidth * woRatio);
			int h = Math.round(adjustHeight * hoRatio);
			
			clip.adjustWidth = w;
			clip.adjustHeight = h;
			// Combines the clip's own rotation with the inverse of the display angle; the sum is
			// not reduced modulo 360, so video_rotate 90 with rotate 90 gives 360.
			clip.rotation = clip.video_rotate + (360 - this.rotate);
			clip.picWidth = videoWidth;
			clip.picHeight = videoHeight;
		}
		else
		{
			clip.topleftXLoc = offestX;
			clip.topleftYLoc = offestY;
			clip.adjustWidth = adjustWidth;
			clip.adjustHeight = adjustHeight;
			clip.rotation = clip.video_rotate + (360 - this.rotate);
			clip.picWidth = videoWidth;
			clip.picHeight = videoHeight;
		}

		clip.lastRotation = this.rotate;

		// Stores the matrix for initBitmap to restore, allocating the 9-value array on first use.
		if(!isEffectMatrix){
			if (clip.lastMatrixValue == null) {
				clip.lastMatrixValue = new float[9];
			}
			if (imageMatrix != null) {
				imageMatrix.getValues(clip.lastMatrixValue);
			}
		}
		Logger.info(TAG, "ok saveCurrentMediaClipBitMap :" + clip.topleftXLoc
				+ " offestY:" + clip.topleftYLoc + " adjustWidth:"
				+ clip.adjustWidth + " adjustHeight:" + clip.adjustHeight
				+ " picWidth " + clip.video_w_real + " picHeight" + clip.video_h_real
				+ " rotation:" + clip.rotation + " lastRotation:"
				+ clip.lastRotation + " video_rotate:" + clip.video_rotate);
		return clip;
	}
	
	/**
	 * Pointer position at the last accepted drag step; it is updated on every move, so each delta
	 * is incremental.
	 */
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Shared buffer for mapBitmapCorners.
	 */
	private float[] matrixValues = new float[9];
	private MediaClip mediaClip;
	/**
	 * Notified when a two-finger gesture starts.
	 */
	private ZoomTouchListener zoomTouchListener;
	
	/**
	 * Must be set before setImageBitmap, because initBitmap reads this clip.
	 */
	public void setMediaClip(MediaClip mediaClip)
	{
		this.mediaClip = mediaClip;
	}
	
	public void setOnZoomTouchListener(
			ZoomTouchListener zoomTouchListener)
	{
		this.zoomTouchListener = zoomTouchListener;
	}
	
	public void setVideoSize(int width, int height)
	{
		videoWidth = width;
		videoHeight = height;
	}
	
	/**
	 * Advances the display angle 90 degrees through 0, 90, 180, 270 and back to 0; any other value
	 * is left unchanged. Square views only change the angle and redraw. Other views first rescale
	 * with the fit helpers so the turned image fills the view, then call adjustBorder to clamp it
	 * and refresh the cache, and store the new angle on the clip.
	 */
	public void rotate()
	{
		if (bitmap == null)
		{
			return;
		}
		
		if (viewWidth == viewHeight)
		{
			switch (rotate)
			{
				case 0:
					this.rotate = 90;
					break;
				case 90:
					this.rotate = 180;
					break;
				case 180:
					this.rotate = 270;
					break;
				case 270:
					this.rotate = 0;
					break;
			}
			invalidate();
		}
		else if (viewWidth > viewHeight)
		{
			switch (rotate)
			{
				case 0:
					this.rotate = 90;
					fitWidthOnRotate();
					break;
				case 90:
					this.rotate = 180;
					fitHeightOnRotate();
					break;
				case 180:
					this.rotate = 270;
					fitWidthOnRotate();
					break;
				case 270:
					this.rotate = 0;
					fitHeightOnRotate();
					break;
			}
			invalidate();
			adjustBorder();
			if (mediaClip != null)
			{
				mediaClip.lastRotation = this.rotate;
			}
		}
		else
		{
			switch (rotate)
			{
				case 0:
					this.rotate = 90;
					fitWidth();
					break;
				case 90:
					this.rotate = 180;
					fitHeight();
					break;
				case 180:
					this.rotate = 270;
					fitWidth();
					break;
				case 270:
					this.rotate = 0;
					fitHeight();
					break;
			}
			invalidate();
			adjustBorder();
			if (mediaClip != null)
			{
				mediaClip.lastRotation = this.rotate;
			}
		}
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Draws only once the bitmap is sized, present and not recycled.
		if (bitmapWidth > 0 && bitmap != null && !bitmap.isRecycled())
		{
			// The filter turns on anti-aliasing and bitmap filtering, so scaled drawing is smooth.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			
			canvas.save();
			drawMatrix.set(imageMatrix);
			// The rotation is added about the view centre and only at draw time, which is why drag
			// directions and border limits are remapped by rotate.
			if (rotate != 0)
			{
				drawMatrix.postRotate(rotate, (float) viewWidth / 2.0f,
						(float) viewHeight / 2.0f);
			}
			
			try
			{
				canvas.drawBitmap(bitmap, drawMatrix, null);

				canvas.restore();
			}
			catch (Exception e)
			{
				
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Only the size is recorded; the current matrices are kept, and only later calls see the
		// new size.
		if (changed)
		{
			
			viewWidth = getWidth();
			viewHeight = getHeight();
			
		}
	}
	
	/**
	 * Turns touches into pans and pinches on imageMatrix. It returns true while enabled, so the
	 * view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		Logger.debug(TAG,"onTouchEvent..:"+imageMatrix);
		if (!isZoomTouch)
		{
			return false;
		}
		switch(paramMotionEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				startPoint.x = paramMotionEvent.getX();
				startPoint.y = paramMotionEvent.getY();
				// The snapshot lets both drag steps and a pinch started later build on the matrix
				// as it was at touch-down.
				savedMatrix.set(imageMatrix);
				if(viewWidth == viewHeight)
				{
					long downTime = paramMotionEvent.getEventTime();
					// In square views, a second touch-down within 300 ms of the previous one
					// resets the zoom.
					if ((downTime - lastClickTime) < 300)
					{
						doubleTapZoom(startPoint.x, startPoint.y);
						savedMatrix.set(imageMatrix);
					}
				}
				lastClickTime = paramMotionEvent.getEventTime();
				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				// Lifting the last finger snaps the image back inside the borders and refreshes
				// the cached measurements.
				adjustBorder();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// One finger of a pinch has lifted; the gesture ends, and the remaining finger
				// does not drag until a new touch-down.
				touchMode = 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if(paramMotionEvent.getPointerCount()==2)
				{
					float OldDist = computeSpacing(paramMotionEvent);
					oldDistance = OldDist;
					// Spacings of 10 px or less do not start a pinch, which keeps the scale ratio
					// from dividing by a tiny distance; the listener is notified either way.
					if (OldDist > 10.0F)
					{
						touchMode = 2;
						savedMatrix.set(imageMatrix);
						computeMidPoint(midPoint, paramMotionEvent);
					}
					
					if (zoomTouchListener != null)
					{
						zoomTouchListener.onZoomStart();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.debug(TAG,"onTouchEvent...count:"+paramMotionEvent.getPointerCount());
				if (touchMode==1){
					
					float dis = distanceToPoint(paramMotionEvent, startPoint);
					
					if (1.0f < dis)
					{
						float moveX = paramMotionEvent.getX();
						float moveY = paramMotionEvent.getY();
						// Each axis is tried in turn, and savedMatrix advances after an accepted
						// step, so a blocked X move does not cancel the Y move.
						workMatrix.set(savedMatrix);
						
						// Each axis is moved separately and kept only if the
						// bitmap still covers the border in that direction.
						if (rotate == 0)
						{
							workMatrix.postTranslate(moveX - startPoint.x, 0);
							
							if (moveX > startPoint.x)
							{
								if (canMoveDirection(1))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(0))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
							workMatrix.postTranslate(0, moveY - startPoint.y);
							
							if (moveY > startPoint.y)
							{
								if (canMoveDirection(3))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(2))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
						}
						else if ((rotate == 90))
						{
							workMatrix.postTranslate(moveY - startPoint.y, 0);
							
							if (moveY > startPoint.y)
							{
								if (canMoveDirection(1))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(0))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
							workMatrix.postTranslate(0, 0 - moveX + startPoint.x);
							
							if (moveX > startPoint.x)
							{
								if (canMoveDirection(2))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(3))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
						}
						else if ((rotate == 180))
						{
							workMatrix.postTranslate(0 - moveX + startPoint.x, 0);
							
							if (moveX > startPoint.x)
							{
								if (canMoveDirection(0))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(1))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
							workMatrix.postTranslate(0, 0 - moveY + startPoint.y);
							
							if (moveY > startPoint.y)
							{
								if (canMoveDirection(2))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (canMoveDirection(3))
							{
								savedMatrix.set(workMatrix);
							}
							else
							{
								workMatrix.set(savedMatrix);
							}
						}
						else if ((rotate == 270))
						{
							workMatrix.postTranslate(0 - moveY + startPoint.y, 0);
							if (moveY > startPoint.y)
							{
								if (canMoveDirection(0))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (moveY < startPoint.y)
							{
								if (canMoveDirection(1))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							workMatrix.postTranslate(0, moveX - startPoint.x);
							if (moveX > startPoint.x)
							{
								if (canMoveDirection(3))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
							else if (moveX < startPoint.x)
							{
								if (canMoveDirection(2))
								{
									savedMatrix.set(workMatrix);
								}
								else
								{
									workMatrix.set(savedMatrix);
								}
							}
						}
						imageMatrix.set(workMatrix);
						invalidate();
						
						// The next move measures its delta from this point, which keeps the steps
						// incremental.
						startPoint.x = moveX;
						startPoint.y = moveY;
						
						savedMatrix.set(imageMatrix);
											
											
					}
				}else if(touchMode == 2 && paramMotionEvent.getPointerCount()==2){
					float NewDist = computeSpacing(paramMotionEvent);
					// The scale is taken relative to the spacing at pinch start and applied to the
					// start snapshot, so it does not compound; for example, 200 px growing to 300
					// px gives 1.5.
					float scale = NewDist / oldDistance;

					// Changes within 1 percent are ignored, to cut jitter.
					if (scale > 1.01 || scale < 0.99)
					{
						workMatrix.set(savedMatrix);

						workMatrix.postScale(scale, scale, midPoint.x,
								midPoint.y);
						
						// A trial outside the zoom limits leaves imageMatrix unchanged.
						if (isScaleValid())
						{
							imageMatrix.set(workMatrix);
							invalidate();
						}
					}
				}
				break;
		
		}
		return true;
	}
	
/**
 * Stores the bitmap and sizes it at once; a null bitmap makes initBitmap do nothing, and onDraw
 * then draws nothing.
 */
public void setImageBitmap(Bitmap bitmap) {
		
	this.bitmap = bitmap;
	
	initBitmap();
		
	}
	
	/**
	 * Callback fired when a second finger touches down.
	 */
	public interface ZoomTouchListener
	{
		public void onZoomStart();
	}
	
}
