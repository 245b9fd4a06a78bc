/*
 * An ImageView that remembers where its image came from and reloads from that source when drawing
 * throws, such as on a recycled bitmap. setImageURI and setImageResource record their source
 * through the Ext setters before loading. Callers set the path, loader, start time, type and
 * refresh flag directly. reloadImage tries the sources in a fixed order: the ImageLoader, then a
 * path or URI (image file or video thumbnail), then a resource id.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;

import app.media.cache.ImageLoader;
import app.storage.ThumbnailUtil;

/**
 * 自定义imageview，绘制出错时重新加载图片
 *
 */
public class CustomImageView extends ImageView {
    private Uri imageUri = null;
    /**
     * Zero means no resource; only a positive id is reapplied on reload.
     */
    private int imageResId = 0;
    private ImageLoader imageLoader = null;
    private String imagePath = null;
    /**
     * Passed unchanged to the loader's displayImageAction together with path, type and
     * forceRefresh.
     */
    private int startTime = 0;

    private String type = null;

    public void setType(String type) {
        this.type = type;
    }


    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public CustomImageView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    private void reloadImage() {
        // Bitmap塞入画布(Canvas),出现异常时使用
        Logger.info("CustomImageView",
            "CustomImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        if (this.imageLoader != null) {
            // A set loader takes precedence, even when a URI or resource is also stored.
            this.imageLoader.displayImageAction(imagePath, startTime, this, type,
                forceRefresh);
        } else if (this.imageUri != null || this.imagePath != null) {
            // The local copy shadows the field. It falls back to the URI's path, which Uri.getPath
            // can return as null, and that null case is skipped below.
            String imagePath = this.imagePath;
            if (imagePath == null) {
                imagePath = this.imageUri.getPath();
            }
            if (imagePath != null) {
                // Image files reload through setImageURI with the stored uri, or a file uri built
                // from the path when no uri is stored. Anything else shows
                // a video thumbnail, and a null thumbnail leaves the view as it is.
                if (Tools.isImageFile(imagePath)) {
                    setImageURI(imageUri != null ? imageUri : Uri.fromFile(new File(imagePath)));
                } else {
                    //使用缩略图显示
                    Bitmap bitmap = ThumbnailUtil.getVideoThumbnail(imagePath, null, 1);
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                }
            }

        } else if (imageResId > 0) {
            setImageResource(imageResId);
        }
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        // Error is caught as well as Exception. The failed frame is abandoned and the image is
        // reloaded from its recorded source instead.
        try {
            super.onDraw(paramCanvas);
        } catch (Error | Exception e) {
            reloadImage();
        }
    }

    /**
     * Used only as the last argument to the loader in reloadImage.
     */
    private boolean forceRefresh = false;

    public void setForceRefreshUI(boolean forceFlag) {
        forceRefresh = forceFlag;
    }

    /**
     * Only delegates. A bitmap set here is not recorded, so a reload falls back to the last
     * recorded path, URI, resource or loader.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public void setImageResource(int resId) {
        Logger.info("CustomImageView",
            "CustomImageView  -> setImageResource() resId:" + resId);
        // The id is recorded before the image is loaded. The Ext setter on its own records a
        // source without changing the displayed image.
        setImageResourceExt(resId);
        super.setImageResource(resId);
    }

    public void setImageResourceExt(int resId) {
        Logger.info("CustomImageView",
            "CustomImageView  -> setImageResourceExt() resId:" + resId);
        this.imageResId = resId;
    }

    @Override
    public void setImageURI(Uri uri) {
        Logger.info("CustomImageView",
            "CustomImageView  -> setImageURI() uri:" + uri);
        setImageUriExt(uri);
        super.setImageURI(uri);
    }

    public void setImageUriExt(Uri uri) {
        Logger.info("CustomImageView",
            "CustomImageView  -> setImageUriExt() uri:" + uri);
        this.imageUri = uri;
    }
}
