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
    public static w4.c_2 buildDisplayOptions(int defaultResId, boolean cacheInMemory, boolean cacheOnDisk, boolean cacheInExifImg)
    {
        // Every returned option set carries decodingOptions with inSampleSize 4.
        w4.c_2.b_2 builder = new w4.c_2.b_2();
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = 4;

        // With defaultResId 0, the E, C and D setters are not called.
        if (0 != defaultResId) //ResId不为0的情况
        {
            return builder.E(defaultResId)
                    .C(defaultResId)
                    .D(defaultResId)
                    .B(cacheInMemory)
                    .A(x4.d_2.IN_SAMPLE_POWER_OF_2)
                    .t(Bitmap.Config.RGB_565)
                    .z(decodingOptions)
                    .w(cacheOnDisk)
                    .v(cacheInExifImg)
                    .u();
        }
        else //ResId为0的情况
        {
            return builder.B(cacheInMemory)
                    .A(x4.d_2.IN_SAMPLE_POWER_OF_2)
                    .t(Bitmap.Config.RGB_565)
                    .w(cacheOnDisk)
                    .z(decodingOptions)
                    .v(cacheInExifImg)
                    .u();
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
        // through f5.e_2.e with the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filesDir = new File(cacheRoot);
        } else {
            //缓存目录。
            filesDir = f5.e_2.e(context, cacheRoot);
        }

        w4.e_2.b_2 configBuilder = new w4.e_2.b_2(context);
        configBuilder.A(4);
        configBuilder.z(4);
        try
        {
            // If this construction throws IOException, the builder gets x(new v4.b_2(2097152)) in
            // its place.
            configBuilder.u(new s4.b_2(filesDir, new t4.c_2(), 5242880L));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            configBuilder.x(new v4.b_2(2097152));
        }
        configBuilder.y(x4.g_2.LIFO); //后进先出。

        configBuilder.v(new b5.a_2(context, 10000, 60000));

        // The finished configuration is handed to w4.d_2.e().f.
        w4.d_2.e().f(configBuilder.t());
    }
}
