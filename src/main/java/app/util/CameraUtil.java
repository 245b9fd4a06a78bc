/*
 * Static helpers around the legacy android.hardware.Camera API: detecting a camera and the camera
 * permission, finding a camera id by facing, opening, locking and unlocking a camera without
 * throwing, choosing a preview or bounded size from a supported-size list, and logging lists when
 * Logger.enabled is set. Both size pickers run the same two-pass search. The first pass keeps
 * sizes whose width/height ratio is within 0.1 of the target, and the closest height wins. If
 * nothing qualifies, the second pass picks by closest height alone.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.Collections;
import java.util.List;

public class CameraUtil {
	public static boolean isCameraAvailable(Context context) {
		// Either the package manager's camera feature flag or a nonzero count from the Camera API
		// is enough to report a camera.
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)
				|| getCameraCount() > 0;
	}

	public static boolean hasCameraPermission(Context context) {
		int result = ContextCompat.checkSelfPermission(context,
				Manifest.permission.CAMERA);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	public static Camera openCamera(int id) {
		Camera camera = null;
		try {
			// Any exception from Camera.open is swallowed, so a failed open returns null and
			// callers must check for it.
			camera = Camera.open(id);
		} catch (Exception e) {

		}
		return camera;
	}

	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public static int findCameraId(int type) {
		int defaultId = 0;
		try {
			int cameraCount = Camera.getNumberOfCameras();
			CameraInfo cameraInfo = new CameraInfo();
			int cameraId = -1;
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == type) {
					cameraId = i;
					break;
				}
			}
			// When no camera has the requested facing but cameras exist, id 0 is returned. With no
			// cameras at all, -1 comes back, and 0 comes back again if the query throws.
			if (-1 == cameraId && 0 < cameraCount) {
				return defaultId;
			}
			return cameraId;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defaultId;
	}

	public static int findBackCameraId() {
		return findCameraId(CameraInfo.CAMERA_FACING_BACK);
	}

	public static int findFrontCameraId() {
		return findCameraId(CameraInfo.CAMERA_FACING_FRONT);
	}

	public static Size chooseBestPreviewSize(List<Size> sizes, int width,
			int height, int maxHeight) {
		// Swapping makes width the longer side, so 720x1280 becomes 1280x720 with a target ratio
		// of about 1.78.
		if (width < height) {
			int p = width;
			width = height;
			height = p;
		}

		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) width / height;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes) {
			Logger.info(
					"dd",
					"Checking size " + size.width + "w " + size.height
							+ "h");
			// Sizes taller than maxHeight are dropped in both passes. For example, with a 1280x720
			// target and maxHeight 1080, 1920x1080 passes the ratio check with a height gap of
			// 360, but 1280x720 has a gap of 0 and wins.
			if (size.height > maxHeight)
				continue;
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// The strict less-than keeps the earliest of several sizes with an equal height gap.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (size.height > maxHeight)
					continue;
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 在给定宽高的范围内，返回一个较佳的尺寸
	 */
	public static Size chooseSizeWithin(List<Size> sizes, int width, int height) {
		// 宽高比容差
		final double ASPECT_TOLERANCE = 0.1;
		// Unlike chooseBestPreviewSize, no orientation swap is made, and the first pass also
		// requires both dimensions to fit within width and height.
		double targetRatio = (double) width / height;
		// 当列表为空时，返回空
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = height;

		// 尝试找到比例与配置宽高比最接近，并小于制定尺寸
		for (Size size : sizes) {
			if (size.width <= width && size.height <= height) {
				Logger.info(
						"dd",
						"Checking size " + size.width + "w " + size.height
								+ "h");
				double ratio = (double) size.width / size.height;
				// 宽高比在容差范围内
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
					continue;
				// 最接近高度
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		// 如果找不到按照宽高比较匹配的，则按照高度最接近的匹配
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			// This fallback ignores both the bounds and the ratio, so the result can be larger
			// than width x height.
			for (Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public static boolean checkCameraSupport(Context context) {
		if (!isCameraAvailable(context)) {
			// Besides returning false, shows the no-camera tip to the user.
			ToastUtil.showResText(R.string.camera_util_no_camera_tip);
			return false;
		}
		return true;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static void unlockCamera(Camera camera) {
		try {
			// A null camera is ignored, and exceptions from unlock are printed, not thrown.
			if (camera != null)
				camera.unlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void lockCamera(Camera camera) {
		try {
			// A null camera is ignored, and exceptions from lock are printed, not thrown.
			if (camera != null)
				camera.lock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void logIntegerList(List<Integer> list, String desp) {
		if (!Logger.enabled) {
			return;
		}
		if (list == null) {
			Logger.info("CameraUtil", desp + "is null~");
		} else {
			Logger.info("CameraUtil", desp + ":" + list);
		}
	}

	public static void logStringList(List<String> list, String desp) {
		if (!Logger.enabled) {
			return;
		}
		if (list == null) {
			Logger.info("CameraUtil", desp + "is null~");
		} else {
			Logger.info("CameraUtil", desp + ":" + list);
		}
	}

	public static void logSizeList(List<Camera.Size> list, String desp) {
		if (!Logger.enabled) {
			return;
		}
		if (list == null) {
			Logger.info("CameraUtil", desp + "is null~");
		} else {
			// Sorting happens in place, so the caller's list is reordered descending by width,
			// then height, but only when logging is enabled.
			Collections.sort(list, new CameraSizeComparator(-1));
			String prefix = desp + " Size:[";
			for (Camera.Size size : list) {
				prefix += size.width + "×" + size.height + " ";
			}
			prefix += "]";
			Logger.info("CameraUtil", prefix);
		}
	}

	public static boolean hasCamera(Context context) {
		return isCameraAvailable(context);
	}

	/** The system camera app is used when the camera API reports no camera of its own. */
	public static boolean useSystemCamera() {
		// Depends only on the Camera API count, not on the feature flag that isCameraAvailable
		// also checks.
		return getCameraCount() == 0;
	}
}
