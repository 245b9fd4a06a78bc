package hl.productor.fxlib;

import java.nio.ByteBuffer;

/**
 * The export encoder of the native ffmpeg library: MyView renders each output frame, reads it
 * back and hands it over here. One file at a time: newEncFile, size and rate, prepareEncode,
 * then one encodeFrame call per frame (false once the encoder wants no more frames), endEncode
 * or AbortEncode. The encoding buffer is sized by AllocEncodingBuffer (bytes) and freed by
 * ReleaseEncodingBuffer.
 */
public class VideoEncoder {
	static {
		System.loadLibrary("ffmpeg");
	}

	/** Starts a new output file at path. */
	public static native void newEncFile(String path);

	public static native void setWidth(int width);

	public static native void setHeight(int height);

	public static native void setFPS(float fps);

	/**
	 * @param withAudio 1 to leave room for the audio track muxed in later
	 * @param rotate    1 when frames come turned by 90 degrees
	 */
	public static native void prepareEncode(int withAudio, int rotate);

	/** Encodes one RGB565 frame; false once encoding has ended. */
	public static native boolean encodeFramefromRgb565(ByteBuffer frame);

	/** Encodes one RGBA8888 frame; false once encoding has ended. */
	public static native boolean encodeFramefromRgb32(ByteBuffer frame);

	public static native void endEncode();

	public static native void AbortEncode();

	public static native void AllocEncodingBuffer(int size);

	public static native void ReleaseEncodingBuffer();
}
