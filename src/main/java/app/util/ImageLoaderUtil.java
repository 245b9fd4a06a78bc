package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * A image loader util.
 */
public class ImageLoaderUtil
{
    /**
     * A Display option builder.
     *
     * @param defaultResId   默认图片资源ID.
     * @param cacheInMemory  是否缓存Memory
     * @param cacheOnDisk    Disk
     * @param cacheInExifImg EXIF
     */
    public static com.nostra13.universalimageloader.core.DisplayImageOptions buildDisplayOptions(int defaultResId, boolean cacheInMemory, boolean cacheOnDisk, boolean cacheInExifImg)
    {
        // Every returned option set carries decodingOptions with inSampleSize 4.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = 4;

        // With defaultResId 0, the showImageOnLoading, showImageForEmptyUri and showImageOnFail setters are not called.
        if (0 != defaultResId) //ResId不为0的情况
        {
            return builder.showImageOnLoading(defaultResId)
                    .showImageForEmptyUri(defaultResId)
                    .showImageOnFail(defaultResId)
                    .cacheInMemory(cacheInMemory)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(decodingOptions)
                    .cacheOnDisk(cacheOnDisk)
                    .considerExifParams(cacheInExifImg)
                    .build();
        }
        else //ResId为0的情况
        {
            return builder.cacheInMemory(cacheInMemory)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(cacheOnDisk)
                    .decodingOptions(decodingOptions)
                    .considerExifParams(cacheInExifImg)
                    .build();
        }
    }

    /**
     * A ImageLoader initialize method.
     *
     * @param context   上下文
     * @param cacheRoot 缓存根路径
     */

    public static void initImageLoader(Context context, String cacheRoot)
    {
        File filesDir = null;
        // From Android Q, cacheRoot is used directly as a directory. Earlier versions resolve it
        // through StorageUtils.getOwnCacheDirectory with the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filesDir = new File(cacheRoot);
        } else {
            //缓存目录。
            filesDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheRoot);
        }

        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder configBuilder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        configBuilder.threadPriority(4);
        configBuilder.threadPoolSize(4);
        try
        {
            // If this construction throws IOException, the builder gets memoryCache(new LruMemoryCache(2097152)) in
            // its place.
            configBuilder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(filesDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 5242880L));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2097152));
        }
        configBuilder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO); //后进先出。

        configBuilder.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 10000, 60000));

        // The finished configuration is handed to ImageLoader.getInstance().init.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configBuilder.build());
    }

    public static void init(Context context, String cacheRoot)
    {
        initImageLoader(context, cacheRoot);
    }
}
