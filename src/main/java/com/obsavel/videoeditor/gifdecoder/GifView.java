package com.obsavel.videoeditor.gifdecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Plays a GIF given as a stream (an asset or a sticker file) at a chosen display size.
 */
public class GifView extends GifImageView {

    /**
     * How the GIF shows while it loads: WAIT_FINISH shows nothing until it is decoded, COVER shows
     * its first frame until it is decoded, SYNC_DECODER plays while it decodes.
     */
    public enum GifImageType {
        WAIT_FINISH, COVER, SYNC_DECODER
    }

    private GifImageType imageType = GifImageType.SYNC_DECODER;
    private GifDrawable gifDrawable;
    private int showWidth = -1;
    private int showHeight = -1;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        this.imageType = type;
    }

    /**
     * Reads the whole stream, closes it and starts playing it; a stream that is not a GIF leaves
     * the view empty.
     */
    public void setGifImage(InputStream input) {
        if (input == null) {
            return;
        }
        GifDrawable drawable = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            drawable = new GifDrawable(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        release();
        gifDrawable = drawable;
        if (drawable == null) {
            setImageDrawable(null);
            return;
        }
        setImageDrawable(drawable);
        // The stream is decoded in full above, so the loading phase the type describes is over
        // and every type plays from here.
        drawable.start();
    }

    /** The size the GIF is shown at, in pixels. */
    public void setShowDimension(int width, int height) {
        this.showWidth = width;
        this.showHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (showWidth > 0 && showHeight > 0) {
            setMeasuredDimension(showWidth, showHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Stops the GIF and frees its frames. */
    public void release() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }
}
