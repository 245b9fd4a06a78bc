/*
 * Deprecated contract for a disk cache of images addressed by URL strings. It can save raw image
 * data from a stream, store a Bitmap, and return the cached File for a URL.
 */
package disk;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.imageutil.StreamUtils;

@Deprecated
public interface ImageDiskCache {

    /**
     * 将输入流中的图片数据缓存到文件.
     *
     * @throws java.io.IOException 输入或输出流异常
     */
    public boolean save(String imageUrl, InputStream imageStream, StreamUtils.ContinueCheck continueCheck) throws IOException;

    /**
     * 将图元信息缓存到文件.
     *
     * @throws java.io.IOException 输出流异常
     */
    public boolean put(String imgUrl, Bitmap bitmap) throws IOException;

    /**
     * 从缓存获得文件.
     */
    public File get(String imgUrl);
}
