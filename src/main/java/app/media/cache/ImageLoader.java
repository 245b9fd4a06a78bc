/*
 * Loads thumbnails and network images into ImageViews, choosing how to decode each one from a type
 * string. displayImageAction first tries a saved gif preview file. Then, like the grid variant, it
 * tries an in-memory bitmap cache keyed by path plus start time; on a miss it records which key
 * the view waits for, shows a placeholder and queues a DecodeTask on a five-thread pool. The task
 * decodes through decodeBitmapForView, caches the bitmap and posts a ShowBitmapTask that sets it
 * on the UI thread. pendingViews is the state all of these share: each step drops its result once
 * the view's entry no longer holds the request's key, so a rebound view never shows an older
 * image. Downloaded gifs skip the bitmap path: they are written to the gif preview folder and
 * given to the view by a static Handler.
 */
package app.media.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.view.CustomImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audiomix.FileManager;
import app.storage.ThumbnailUtil;
import util.FileUtil;
import app.util.ThumbnailCache;
import app.util.UrlEncoder;
import com.obsavel.videoeditor.cache.MemoryCache;
import android.widget.Toast;

public class ImageLoader
{
	/**
	 * Bitmaps keyed by path with startTime appended as text, e.g. "/sdcard/a.mp4" with 0 gives
	 * "/sdcard/a.mp40"; DecodeTask fills it and the display methods read it.
	 */
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Created in the constructor and, within this class, only emptied by clearCache.
	 */
	FileCache fileCache;
	/**
	 * Which key each view is currently waiting for. Weak keys let discarded views be collected,
	 * and the synchronized wrapper lets the UI thread and pool threads use it together.
	 */
	private Map<ImageView, String> pendingViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private HashMap<String, ArrayList<ImageView>> viewsByPath =
			new HashMap<String, ArrayList<ImageView>>();
	ExecutorService executor;
	/**
	 * Set by getInstance; the static handler reads it to reach pendingViews and skips its key
	 * check while it is null.
	 */
	private static ImageLoader instance;

	/**
	 * Reassigned on every displayImageAction call; ShowBitmapTask reads it when a result is null
	 * or recycled.
	 */
	int placeholderRes = R.drawable.empty_photo;
	Context context;

	/**
	 * Target thumbnail box in pixels, scaled by the static block below for wide screens.
	 */
	public static int thumbWidth = 480;
	public static int thumbHeight = 320;

	static
	{
		// Runs once when the class loads, so only the screenWidth known at that moment counts. For
		// example, 1440 gives 1440*480/1080 = 640 by 1440*320/1080 = 426 after integer division.
		// At 1080 or below, or while screenWidth is still 0, the box stays 480 by 320.
		if(VideoEditorApplication.screenWidth>1080)
		{
			thumbWidth = VideoEditorApplication.screenWidth*480/1080;
			thumbHeight = VideoEditorApplication.screenWidth*320/1080;
		}
	}

	/**
	 * The handler is static, so it binds to the Looper of the thread that first loads this class,
	 * and that thread must have one, such as the main thread. It is the only route by which
	 * gif_guru downloads reach their view.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the target view in obj, the saved gif file in the "path" extra and the
			// view's pending key in "key".
			if (msg.what == 0) {
				Object obj = msg.obj;
				if (obj instanceof pl.droidsonroids.gif.GifImageView) {
					pl.droidsonroids.gif.GifImageView gifImageView = (pl.droidsonroids.gif.GifImageView) obj;
					// Dropped once the view waits for another key or none, as in isStale.
					if (instance != null && !msg.getData().getString("key").equals(instance.pendingViews.get(gifImageView))) {
						return;
					}
					String path = (String) msg.getData().get("path");
					gifImageView.setImageURI(Uri.fromFile(new File(path)));
					gifImageView.invalidate();
				}
			}
		}
	};

	public ImageLoader(Context context)
	{
		this.context = context;

		fileCache = new FileCache(context);
		// At most five decodes run at once; further tasks wait in the executor's queue.
		executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Synchronous decode that takes no view and touches neither the caches nor pendingViews; it
	 * returns the bitmap or null. Unlike decodeBitmapForView it decodes network and MediaStore
	 * images without sampling, saves no gif file and has no record_item_video case. A non-numeric
	 * path for the MediaStore types makes Integer.valueOf throw NumberFormatException to the
	 * caller.
	 */
	public static Bitmap decodeBitmap(String path, int startTime,
									  Context context, String type) {
		// Smaller of screen width and thumbWidth, e.g. 720 and 480 give 480; it is 0 while
		// screenWidth is still 0.
		int decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth
				: VideoEditorApplication.screenWidth;
		Bitmap bitmap = null;
		// Only a 200 response is decoded; other codes, bad URLs and I/O errors leave bitmap null.
		// The 10-second limit applies to connecting, not to reading.
		if ("http".equals(type) || "adv_http".equals(type)
				|| "gif_guru".equals(type)) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream inputStream = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}else if("hsview".equals(type)||"sortclip".equals(type))
		{
			// Quarter size for small list thumbnails, e.g. 480 becomes 120.
			decodeSize = decodeSize/4;
			// screen size not known yet
			if(decodeSize ==0) {
                // Writes the display metrics into the shared screen fields, so later calls,
                // including deleteCachedBitmap, see a nonzero width; then it redoes the min and
                // the quarter.
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                VideoEditorApplication.screenWidth = dm.widthPixels;
                VideoEditorApplication.screenHeight = dm.heightPixels;
                decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
                decodeSize = decodeSize / 4;
            }
			if(Tools.isVideoFile(path))
			{
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime,decodeSize,decodeSize);
			}else
			{
				// sortclip and hsview differ only in the last flag passed to createImageThumbnail.
				if("sortclip".equals(type))
					bitmap = ThumbnailCache.createImageThumbnail(path,decodeSize,decodeSize,false);
				else
					bitmap = ThumbnailCache.createImageThumbnail(path,decodeSize,decodeSize,true);
			}
		}
		else if("hsview_big".equals(type))
		{
			// Full size is used here, and it is 0 only while screenWidth is 0.
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
			}
			int newWidth = decodeSize, newHeight = decodeSize;
			// Keeps the thumb box's aspect ratio: with 480 by 320 and decodeSize 360, newHeight is
			// 320*360/480 = 240. Video frames still get a square box.
			newHeight = thumbHeight * newWidth / thumbWidth;
			if (Tools.isVideoFile(path)) {
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime,
						newWidth, newWidth);
			} else {
				bitmap = ThumbnailCache.createImageThumbnail(path, newWidth, newHeight, true);
			}
		}else if("sticker_small".equals(type))
		{
			// The image thumbnail is capped at 256 square before scaleAndCrop brings it to 150 by
			// 150.
			bitmap = ThumbnailUtil.scaleAndCrop(ThumbnailCache.createImageThumbnail(path, 256, 256, false), 150, 150, 2);
		}else if("sticker_small_inner".equals(type))
		{
			// Here path is a resource name resolved through getIdByName, not a file path.
			bitmap = ThumbnailUtil.scaleAndCrop(BitmapFactory.decodeResource(context.getResources(), VideoEditorApplication.getIdByName(path)), 150, 150, 2);
		}
		else if("editor_choose_image".equals(type))
		{
			// For the MediaStore image types path must be a numeric media id.
			bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(path),
					android.provider.MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
		}
		else if("editor_choose_video".equals(type))
		{
			bitmap = ThumbnailUtil.getVideoThumbnail(path, null,
					MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		else if("editor_choose_detail_image".equals(type))
		{
			decodeSize = decodeSize/4;
			// screen size not known yet
			if(decodeSize ==0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize/4;
			}
			bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(path),
					android.provider.MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
			bitmap =  ThumbnailUtil.scaleAndCrop(bitmap, decodeSize, decodeSize, 2);
		}
		else if("editor_choose_detail_video".equals(type))
		{
			decodeSize = decodeSize/4;
			// screen size not known yet
			if(decodeSize ==0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize/4;
			}
			bitmap = ThumbnailCache.createVideoThumbnail(path, startTime,decodeSize,decodeSize);
		}else {
			decodeSize = decodeSize / 4;
			// screen size not known yet
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize / 4;
			}

			if ("image".equals(type)) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), Integer.valueOf(path),
						MediaStore.Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
				bitmap = ThumbnailUtil.scaleAndCrop(bitmap, decodeSize, decodeSize, 2);
			} else {
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime, decodeSize, decodeSize);
			}
		}
		return bitmap;
	}

	/**
	 * Same type dispatch as decodeBitmap; DecodeTask calls it on a pool thread. MediaStore and
	 * network images are decoded with inSampleSize 4, i.e. a quarter of each side. For gif_guru it
	 * saves the download and returns null, and record_item_video yields a video frame cropped to
	 * 140 by 80.
	 */
	public static Bitmap decodeBitmapForView(String path, int startTime,
			Context context, String type, ImageView view) {
		int decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth
				: VideoEditorApplication.screenWidth;
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		switch (type) {
		case "editor_choose_detail_image":
			decodeSize = decodeSize / 4;
			// screen size not known yet
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize / 4;
			}
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), Integer.valueOf(path),
					MediaStore.Images.Thumbnails.MINI_KIND, opts);
			bitmap = ThumbnailUtil.scaleAndCrop(bitmap, decodeSize, decodeSize, 2);
			break;
		case "editor_choose_detail_video":
			decodeSize = decodeSize / 4;
			// screen size not known yet
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize / 4;
			}
			bitmap = ThumbnailCache.createVideoThumbnail(path, startTime, decodeSize, decodeSize);
			break;
		case "record_item_video":
			bitmap = ThumbnailUtil.scaleAndCrop(ThumbnailUtil.getVideoThumbnail(path, null,
					MediaStore.Video.Thumbnails.MINI_KIND), 140, 80, 2);
			break;
		case "hsview":
		case "sortclip":
			decodeSize = decodeSize / 4;
			// screen size not known yet
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize / 4;
			}
			if (Tools.isVideoFile(path)) {
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime, decodeSize, decodeSize);
			} else if ("sortclip".equals(type)) {
				bitmap = ThumbnailCache.createImageThumbnail(path, decodeSize, decodeSize, false);
			} else {
				bitmap = ThumbnailCache.createImageThumbnail(path, decodeSize, decodeSize, true);
			}
			break;
		case "adv_http":
		case "http":
		case "gif_guru":
			HttpURLConnection conn = null;
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				if (code == 200) {
					InputStream inputStream = conn.getInputStream();
					if ("gif_guru".equals(type)) {
						Logger.info("gif_guru", inputStream + "=========" + path);
						// Same file name that displayImageAction checks, so once the file is
						// written the next display of this URL shows it without any decode.
						String gifPath = FileManager.getGifPreviewDir() + UrlEncoder.encode(path, "UTF-8") + ".gif";
						Logger.info("path", "    " + gifPath);
						FileUtil.writeStreamToFile(inputStream, new File(gifPath));
						// the gif view is updated on the main thread
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("path", gifPath);
						// Matches the view's pendingViews value for this request, letting the
						// handler ignore the file if the view has moved on.
						bundle.putString("key", path + startTime);
						msg.obj = view;
						msg.setData(bundle);
						msg.what = 0;
						handler.sendMessage(msg);
						// Returning null makes DecodeTask stop without caching or posting; only
						// the handler updates the view.
						return null;
					}
					// The Rect only receives padding and is discarded; opts applies the quarter
					// sampling.
					bitmap = BitmapFactory.decodeStream(inputStream, new Rect(), opts);
					inputStream.close();
					return bitmap;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Non-200 responses and caught errors reach here and return null.
			break;
		case "hsview_big":
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
			}
			// Same aspect-ratio height as in decodeBitmap, e.g. 480 gives 320 with the default
			// box.
			int newHeight = thumbHeight * decodeSize / thumbWidth;
			if (Tools.isVideoFile(path)) {
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime, decodeSize, decodeSize);
			} else {
				bitmap = ThumbnailCache.createImageThumbnail(path, decodeSize, newHeight, true);
			}
			break;
		case "editor_choose_image":
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(path),
					MediaStore.Images.Thumbnails.MICRO_KIND, opts);
			break;
		case "editor_choose_video":
			bitmap = ThumbnailUtil.getVideoThumbnail(path, null,
					MediaStore.Video.Thumbnails.MICRO_KIND);
			break;
		case "sticker_small":
			bitmap = ThumbnailUtil.scaleAndCrop(ThumbnailCache.createImageThumbnail(path, 256, 256, false), 150, 150, 2);
			break;
		case "sticker_small_inner":
			bitmap = ThumbnailUtil.scaleAndCrop(BitmapFactory.decodeResource(context.getResources(),
					VideoEditorApplication.getIdByName(path)), 150, 150, 2);
			break;
		default:
			decodeSize = decodeSize / 4;
			// screen size not known yet
			if (decodeSize == 0) {
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = dm.widthPixels;
				VideoEditorApplication.screenHeight = dm.heightPixels;
				decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
				decodeSize = decodeSize / 4;
			}

			if ("image".equals(type)) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), Integer.valueOf(path),
						MediaStore.Images.Thumbnails.MINI_KIND, opts);
				bitmap = ThumbnailUtil.scaleAndCrop(bitmap, decodeSize, decodeSize, 2);
			} else {
				bitmap = ThumbnailCache.createVideoThumbnail(path, startTime, decodeSize, decodeSize);
			}
			break;
		}
		return bitmap;
	}

	/**
	 * 根据文件路径删除其压缩的缓存图片
	 */
    public static boolean deleteCachedBitmap(String filePath)
    {
        try
        {
            Logger.info(null, "Optimize imgcache delCacheBitmap filePath:" + filePath);
            // Same min-then-quarter size as the list thumbnail branches, e.g. 480 gives 120. The
            // size is part of the file name, so a different screen width looks for a different
            // file.
            int decodeSize = VideoEditorApplication.screenWidth > thumbWidth ? thumbWidth : VideoEditorApplication.screenWidth;
            decodeSize = decodeSize / 4;

            if (decodeSize == 0)
                return false;
            String selectCacheImgPath = "";
            String thumbnailImgPath = "";
            if(Tools.isVideoFile(filePath))
            {
                //用视频路径寻找其对应的缓存封面路径,截图模式0
                selectCacheImgPath = FileManager.getImageCachePath(filePath);
                Logger.info(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCacheImgPath);
                //根据有可读性的封面路径 寻找视频封面文件路径
                thumbnailImgPath = FileUtil.removeExtension(selectCacheImgPath) + "_" + decodeSize + "_" + decodeSize + "_" +
                        "0" + "." + FileUtil.getFileExtension(selectCacheImgPath) + ".jpg";
                Logger.info(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
                if (FileUtil.pathExists(thumbnailImgPath))
                {
                    FileUtil.deleteFile(thumbnailImgPath);
                }
            }
            else
            {
                //用图片路径寻找其对应的缓存封面路径
                selectCacheImgPath = FileManager.getImageCachePath(filePath);
                Logger.info(null, "Optimize imgcache delCacheBitmap selectCacheImgPath:" + selectCacheImgPath);
                //根据有可读性的封面路径 寻找图片封面文件路径
                thumbnailImgPath = FileUtil.removeExtension(selectCacheImgPath) + "_" + decodeSize + "_" + decodeSize + "." + FileUtil.getFileExtension(selectCacheImgPath);
                Logger.info(null, "Optimize imgcache delCacheBitmap thumbnailImgPath:" + thumbnailImgPath);
                if (FileUtil.pathExists(thumbnailImgPath))
                {
                    FileUtil.deleteFile(thumbnailImgPath);
                }
            }

            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * The first caller's context is kept for the life of the shared instance; contexts passed
	 * later are ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Each call queues a new task. A duplicate for the same view and key finds itself stale once
	 * the first has displayed and cleared the pending entry.
	 */
	private void submitTask(String path, int startTime, ImageView imageView, String type) {
		LoadRequest loadRequest = new LoadRequest(path, startTime, imageView, type);

		DecodeTask task = new DecodeTask(loadRequest);
		executor.submit(task);
	}

	public void displayImage(String url, ImageView imageView, String type) {
		displayImageAction(url, 0, imageView, type, true);
	}

	/**
	 * forceRefreshUI is only logged and forwarded to a CustomImageView; it does not change how the
	 * image is loaded.
	 */
	public void displayImageRefresh(String url, ImageView imageView, String type, boolean forceRefreshUI) {
		displayImageAction(url, 0, imageView, type, forceRefreshUI);
	}

	/**
	 * Sets the view directly, so it has to run on the UI thread.
	 */
	public void displayImageAction(String url, int startTime, ImageView imageView, String type, boolean forceRefreshUI) {
		Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageAction url:" + url + " type:" + type + " forceFefreshUI:" + forceRefreshUI);

		// Done before any early return, so even a gif or cache hit leaves the view holding this
		// request's details.
		if(imageView instanceof CustomImageView) {
			CustomImageView customImageView = (CustomImageView) imageView;
			customImageView.setImageLoader(this);
			customImageView.setImagePath(url);
			customImageView.setImageUriExt(Uri.parse(url));
			customImageView.setStartTime(startTime);
			customImageView.setType(type);
			customImageView.setForceRefreshUI(forceRefreshUI);
		}

		if("adv_http".equals(type))
			placeholderRes = R.drawable.empty_photo;
		else
			placeholderRes = R.drawable.empty_photo;

		Bitmap bitmap = memoryCache.getBitmap(url+startTime);

		Logger.info("forceRefreshUI","============"+forceRefreshUI);

		// The preview file is checked for every type, not only gif_guru, and it wins over a cached
		// bitmap.
		File gifPreviewFile = new File(FileManager.getGifPreviewDir() + app.util.UrlEncoder.encode(url, "UTF-8") + ".gif");
		if (gifPreviewFile.exists()) {
			// Clearing the entry makes any in-flight task or gif message for an earlier key on
			// this view stale.
			pendingViews.remove(imageView);
			imageView.setImageURI(Uri.fromFile(gifPreviewFile));
            return;
        }else if (bitmap != null && !bitmap.isRecycled()) {
			Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageAction show image directly");

			pendingViews.remove(imageView);
	        imageView.setImageBitmap(bitmap);
		}else {
			// Recorded before queuing, so the worker's first isStale check already sees this key.
			// A later call on the same view with another key overwrites it and cancels delivery of
			// this one.
			pendingViews.put(imageView, url+startTime);

			Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageAction show image prepare to decode");

			try {
				memoryCache.updateUseCount(url+startTime, false);
				submitTask(url, startTime, imageView, type);
				// The result arrives later through view.post, so this placeholder is shown first
				// and then replaced.
				imageView.setImageResource(placeholderRes);
			} catch (OutOfMemoryError e) {
				ToastUtil.showTextWithGravity(context.getResources().getString(R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Like displayImageAction but without the gif preview check or CustomImageView setup. Only the
	 * placeholder call is guarded against OutOfMemoryError, and it always uses empty_photo rather
	 * than placeholderRes.
	 */
	public void displayImageGridAction(String url, int startTime, ImageView imageView, String type, boolean forceRefreshUI) {
		Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid url:" + url + " type:" + type + " forceFefreshUI:" + forceRefreshUI);

		Bitmap bitmap = memoryCache.getBitmap(url+startTime);
		if (bitmap != null && !bitmap.isRecycled()) {
			Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image directly");

			pendingViews.remove(imageView);
			imageView.setImageBitmap(bitmap);
		}else {
			pendingViews.put(imageView, url+startTime);

			Logger.info(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid show image prepare to decode");

			memoryCache.updateUseCount(url+startTime, false);
			submitTask(url, startTime, imageView, type);
			try {
				imageView.setImageResource(R.drawable.empty_photo);
			} catch (OutOfMemoryError e) {
				ToastUtil.showTextWithGravity(context.getResources().getString(R.string.export_outofmemory), -1, Toast.LENGTH_LONG);
			}

		}
	}

	public void displayImageGrid(String url, ImageView imageView, String type, boolean forceRefreshUI) {
		displayImageGridAction(url, 0, imageView, type, forceRefreshUI);
	}


	/**
	 * Empties the memory cache, the FileCache directory and viewsByPath, then asks the VM to
	 * collect. pendingViews is kept, so queued tasks still run and may fill the memory cache
	 * again.
	 */
	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.clear();
		}
		if (fileCache != null) {
			fileCache.clear();
		}
		if (viewsByPath != null) {
			viewsByPath.clear();
		}
		System.gc();
	}

	/**
	 * True when the view waits for no key or for another one. For example, a row that asked for
	 * "a.jpg0" and was then rebound to "b.jpg0" drops the result for "a.jpg0". It is also true
	 * once the view has been served, since displaying removes the entry.
	 */
	boolean isStale(LoadRequest r) {
		String pv = pendingViews.get(r.view);
		if (pv == null || !pv.equals(r.path+r.startTime)) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Appends startTime 0 to each path, e.g. "/a.jpg" becomes "/a.jpg0", so the keys match those
	 * built by displayImage and displayImageGrid.
	 */
	public void preloadPaths(List<String> preloadPaths) {
		List<String> paths = new ArrayList<String>();
		for (String path : preloadPaths) {
			paths.add(path+0);
		}
		memoryCache.setExcludedKeys(paths);
	}

	/**
	 * Runs on the UI thread through View.post and checks staleness again, because the view may be
	 * rebound between posting and running.
	 */
	class ShowBitmapTask implements Runnable {
		Bitmap bitmap;
		LoadRequest request;

		public ShowBitmapTask(Bitmap bitmap, LoadRequest request) {
			super();
			this.bitmap = bitmap;
			this.request = request;
		}

		@Override
		public void run() {
			if (isStale(request)) {
				return;
			}
			// A recycled bitmap can no longer be drawn, so it gets the placeholder like a null
			// one.
			if (bitmap == null || bitmap.isRecycled() ) {
				request.view.setImageResource(placeholderRes);
			}else {
				request.view.setImageBitmap(bitmap);
			}

			try {
				// Marks the view as served, so a duplicate task for the same key now finds itself
				// stale.
				pendingViews.remove(request.view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on a pool thread: it checks staleness, decodes, caches, checks again and posts the
	 * display. An exception during decoding, such as a non-numeric MediaStore id, is logged and
	 * leaves the placeholder in place.
	 */
	class DecodeTask implements Runnable {
		LoadRequest request;

		DecodeTask(LoadRequest r) {
			super();
			request = r;
		}
		public void run() {
			// Skips the decode when the view was rebound while the task waited in the queue.
			if (isStale(request)) {
				return;
			}

			Bitmap bitmap = null;
			try {
				bitmap = decodeBitmapForView(request.path, request.startTime,
						context, request.type, request.view);
			} catch (Exception e) {
				Logger.info("xxw", "ImageLoader GetBitmap currsor:" + e);
				e.printStackTrace();
				return;
			}


			// Null covers failed decodes and gif_guru downloads, which the handler shows instead.
			if (bitmap == null || bitmap.isRecycled() ) {
				return;
			}else {
				// Cached before the second check, so work done for a rebound view still serves the
				// next request for this key.
				memoryCache.put(request.path+request.startTime, bitmap);

				if (isStale(request)) {
					return;
				}



				if (bitmap.isRecycled()) {
					return;
				}
			}

			ShowBitmapTask showBitmapTask = new ShowBitmapTask(bitmap, request);
			// View.post runs ShowBitmapTask on the UI thread, where the view may be touched.
			request.view.post(showBitmapTask);

			Logger.info("ImageLoader", "ImageLoader decode success! path:"+request.path);
		}
	}

	/**
	 * One display request; path plus startTime forms the key shared by pendingViews and the memory
	 * cache.
	 */
	private class LoadRequest {
		public String path;
		public ImageView view;
		public String type;
		public int startTime;

		public LoadRequest(String path, int startTime, ImageView view, String type) {
			super();
			this.path = path;
			this.view = view;
			this.type = type;
			this.startTime = startTime;
		}
	}

}
