/*
 * Keeps bitmaps in an access-ordered map, tracks their total byte size, and evicts the least
 * recently accessed ones once that total exceeds a limit. The limit is derived from the heap size
 * but capped by the screen size. put stores a bitmap only for a new id and a live bitmap, adds its
 * size, then calls trimToLimit. trimToLimit recycles what it evicts and skips keys in a
 * caller-supplied exclusion list. A separate per-id use-count map is reset by put and clear.
 * Recycled bitmaps can no longer be drawn by anyone still holding them.
 */
package com.obsavel.videoeditor.cache;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.tool.Logger;
import app.util.MathUtil;
import app.util.MemoryInfoUtil;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bitmap内存缓存类
 */
public class MemoryCache {
	private final String tag = "MemoryCache";
	// 使用一个linkedHashMap来记录一写键值对
	private Map<String, Bitmap> bitmaps = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

	/**
	 * This is a plain HashMap with no synchronization, unlike bitmaps.
	 */
	private HashMap<String, Integer> useCounts = new HashMap<String, Integer>();

	public MemoryCache() {
		currentSize = 0;
		limitSize = 1000000;
		clear();
		// The limit becomes the smaller of the two values; with a 256MB heap and a 1080x1920
		// screen, that is 26,843,545 rather than 248,832,000 bytes.
		setLimit(Runtime.getRuntime().maxMemory() / 10);
	}

	/**
	 * Sets memory cache size
	 * 
	 * @param new_limit
	 *            - size in bytes
	 */
	// 设置内存的上限
	public void setLimit(long new_limit) {
		// 上限不超过30张 width*height 的ARGB图片
		long limitMemory = VideoEditorApplication.screenWidth * VideoEditorApplication.screenHeight * 4 * 30;

		if (new_limit > limitMemory) {
			this.limitSize = limitMemory;
		} else {
			this.limitSize = new_limit;
		}
		MemoryInfoUtil.logMemoryInfo("MemoryCache setLimit:");
		// 测试代码
		Logger.debug(tag, "MemoryCache limitMemory: "
				+ MathUtil.roundDouble((double) limitSize / 1024 / 1024, 4, 4)
				+ "MB");
	}

	private long currentSize;
	private long limitSize;

	/**
	 * 记录图片的使用次数
	 * 
	 * @param id
	 * 
	 * @param isPreReader
	 *            为true时计数重置为1
	 */
	public void updateUseCount(String id, boolean isPreReader) {
		try {
			if (!useCounts.containsKey(id)) {
				useCounts.put(id, 1);
			} else {
				// A pre-read resets an existing count to 1 instead of incrementing it.
				useCounts.put(id, isPreReader ? 1 : useCounts
						.get(id) + 1);
			}
		} catch (NullPointerException e) {
		}

	}

	/**
	 * 从图片使用次数的map中移除id
	 * 
	 * @param id
	 */
	public void removeUseCount(String id) {
		try {
			if (useCounts.containsKey(id)) {
				useCounts.remove(id);
			}
		} catch (NullPointerException e) {
		}
	}

	public Bitmap getBitmap(String id) {
		try {
			if (!bitmaps.containsKey(id)) {
				return null;
			} else {
				return bitmaps.get(id);
			}
		} catch (NullPointerException e) {
			return null;
		}
	}

	public void put(String id, Bitmap bitmap) {
		Logger.debug(tag, "put id=" + id + " before size:"
				+ MathUtil.roundDouble((double) currentSize / 1024 / 1024, 4, 4)
				+ "MB");
		MemoryInfoUtil.logMemoryInfo("MemoryCache put before:");
		try {
			// The use count is dropped even when the id is already cached.
			removeUseCount(id);
			// An existing id keeps its old bitmap; the new one is neither stored nor recycled.
			if (bitmaps.containsKey(id)) {
				return;
			}
			/**
			 * 不能往缓存中插入null的图片
			 */
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmaps.put(id, bitmap);
			} else {
				return;
			}
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			// A 100x100 ARGB_8888 bitmap has 400 row bytes, so it adds 400*100 = 40,000 bytes.
			currentSize += sizeOf(bitmap);
			Logger.debug(tag, "put after size:"
					+ MathUtil.roundDouble((double) currentSize / 1024 / 1024, 4, 4)
					+ "MB");
			trimToLimit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		MemoryInfoUtil.logMemoryInfo("MemoryCache put after:");
	}

	/**
	 * 超出上限时按访问顺序清理缓存，降到上限以下后再多清理一部分
	 */
	private void trimToLimit() {
		Logger.debug(tag, "checkSize size="
				+ MathUtil.roundDouble((double) currentSize / 1024 / 1024, 4, 4)
				+ "MB length=" + bitmaps.size());
		synchronized (bitmaps) {
			if (currentSize > limitSize) {
				Iterator<Map.Entry<String, Bitmap>> iter = bitmaps.entrySet().iterator();
				// With 25 entries the counter is 3: the removal that brings the size to the limit
				// or below counts as the first, and two more follow before the loop breaks.
				int removeCounter = bitmaps.size() / 10 + 1;
				while (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter.next();

					// 跳过排除列表中的图片
					if (excludedKeys != null && excludedKeys.contains(entry.getKey())) {
						continue;
					}

					currentSize -= sizeOf(entry.getValue());
					// 回收bitmap,后续对其的访问会抛出空指针异常
					if (entry.getValue() != null && !entry.getValue().isRecycled()) {
						entry.getValue().recycle();
						Logger.debug(tag, "checkSize-2 bitmap recycle~");
					}

					iter.remove();

					// 降到上限以下后只再清理removeCounter张
					if (currentSize <= limitSize && --removeCounter <= 0) {
						break;
					}
					Logger.debug(tag,
							"checkSize-3 Clean cache. New size " + bitmaps.size()
									+ " remove counter:" + removeCounter);
				}
			}
			Logger.debug(tag, "checkSize-4");
		}
		Logger.debug(tag,
				"checkSize-5 size="
						+ MathUtil.roundDouble((double) currentSize / 1024 / 1024, 4, 4)
						+ "MB length=" + bitmaps.size());
	}

	Boolean lock = false;

	/**
	 * 清理所有的缓存
	 */
	public void clear() {
		Logger.debug(tag, "clear all~");
		MemoryInfoUtil.logMemoryInfo("MemoryCache clear before:");
		try {
			if (bitmaps != null && bitmaps.size() != 0) {
				for (Bitmap bitmap : bitmaps.values()) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				bitmaps.clear();
			}
			currentSize = 0;
			useCounts.clear();
			// System.gc is requested after every bitmap has been recycled and dropped from the
			// map.
			System.gc();
		} catch (Exception e) {
			Logger.error(tag, "清理内存出错 NullPointer");
			e.printStackTrace();
		}
		MemoryInfoUtil.logMemoryInfo("MemoryCache clear after:");
	}

	/**
	 * 计算Bitmap占用的字节数
	 */
	long sizeOf(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		long size = bitmap.getRowBytes() * bitmap.getHeight();
		return size;
	}

	private List<String> excludedKeys;

	/**
	 * The list is kept by reference, so later changes made by the caller affect the next trim.
	 */
	public void setExcludedKeys(List<String> excludedKeys) {
		this.excludedKeys = excludedKeys;
	}

}
