/*
 * Wraps a native ffmpeg video decoder. Each instance registers itself with native code when built
 * and releases it in finalize. loadFromFile must succeed before size, rotation, frame rate,
 * duration or frames are read, and every path passes through ScopedStorageURI first. The *_s
 * methods forward to one shared decoder, created lazily, and return fixed defaults while none
 * exists.
 */
package hl.productor.fxlib;

import hl.productor.ffmpeg.ScopedStorageURI;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoProvider {
	private long nativeVideoDecoderInJava;
	static {
		System.loadLibrary("ffmpeg");
	}

	private static VideoProvider s_videoDecoder = null;
	/**
	 * Returned by nextFrame_s before any shared decoder has been created.
	 */
	private final static int[] s_nextFrameRet = { 2, -1, 0 };
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int videoDisplayWidth = 0;
	private int videoDisplayHeight = 0;
	private int videoRotate = -1; // -1 is undefined
	/**
	 * Trim bounds in ms, recorded by setSeekTime and read only by getVideoTrimDurationMs.
	 */
	private long videoTrimStartMs = 0;
	private long videoTrimEndMs = 0;

	//java 静态方法
	public static int getWidth_s() {
		if (s_videoDecoder == null)
			return 0;
		return s_videoDecoder.native_getWidth();
	}
	public static int getHeight_s() {
		if (s_videoDecoder == null)
			return 0;
		return s_videoDecoder.native_getHeight();
	}
	public static float getDuration_s() {
		if (s_videoDecoder == null)
			return 0;
		return s_videoDecoder.native_getDuration();
	}
	public static int getVideoRotation_s(){
		if(s_videoDecoder == null)
			return 0;
		return s_videoDecoder.native_getVideoRotation();
	}
	public static boolean setSeekTime_s(float start,float end)
	{
		if(s_videoDecoder == null)
			return false;
		return s_videoDecoder.native_setSeekTime(start, end);
	}
	public static float getFPS_s() {
		if (s_videoDecoder == null)
			return 0;
		return s_videoDecoder.native_getFPS();
	}
	public static int[] nextFrame_s(ByteBuffer surface, int maxTime) {
		if (s_videoDecoder == null)
			return s_nextFrameRet;
		return s_videoDecoder.native_nextFrame(surface, maxTime);
	}
	public static void abortDecoding_s()
	{
		if(s_videoDecoder == null)
			return ;
		s_videoDecoder.native_abortDecoding();
	}
	public static boolean loadFromFile_s(String filePath) {
		// Only the creation is synchronized. The load itself runs outside the lock on the shared
		// decoder, so a later load replaces the file for every static caller.
		synchronized(VideoProvider.class) {
			if (s_videoDecoder == null)
			{
				s_videoDecoder = new VideoProvider();
			}
		}
		
		String uri = ScopedStorageURI.wrapperPathForJNI(filePath, false);
		return s_videoDecoder.native_loadFromFile(uri);
	}
	
	//java 非静态方法
	public float getDuration() {
		return native_getDuration();
	}
	public int getWidth() {
		// Cached after the first nonzero native answer; a 0 result is asked for again on the next
		// call, and loadFromFile clears the cache.
		if (videoWidth == 0)
			videoWidth = native_getWidth();
		return videoWidth;
	}
	public int getHeight() {
		if (videoHeight == 0)
			videoHeight = native_getHeight();
		return videoHeight;
	}
	public int getVideoRotation(){
		// Cached once read, unless native code itself returns -1.
		if(videoRotate == -1)
		{
			videoRotate = native_getVideoRotation();
		}
		return videoRotate;
	}

	public float getFPS() {
		return native_getFPS();
	}
	public int[] nextFrame(ByteBuffer surface, int maxTime) {
		return native_nextFrame(surface, maxTime);
	}
	public void abortDecoding()
	{
		native_abortDecoding();
	}
	public long getVideoTrimDurationMs() {
		// Never negative, since an end before the start gives 0. For example, a trim from 1.5 s to
		// 4.25 s gives 2750 ms.
		return Math.max(0, videoTrimEndMs - videoTrimStartMs);
	}
	public boolean setSeekTime(float startTimeSecond, float endTimeSecond) {
		// Truncates to whole milliseconds, so 1.2345 s becomes 1234 ms.
		videoTrimStartMs = (long) (startTimeSecond * 1000);
		videoTrimEndMs = (long) (endTimeSecond * 1000);
		return native_setSeekTime(startTimeSecond, endTimeSecond);
	}
	public boolean loadFromFile(String filePath) {
		videoWidth = videoHeight = 0;
		videoRotate = -1;

		String uri = ScopedStorageURI.wrapperPathForJNI(filePath, false);
		return native_loadFromFile(uri);
	}
	public VideoProvider() {
		// The weak reference lets native code reach this object without keeping it alive.
		native_setup(new WeakReference<VideoProvider>(this));
	}
	@Override
	protected void finalize() throws Throwable {
		// Releases the native decoder when the object is collected, then runs the superclass
		// finalizer.
		native_finalize();
		super.finalize();
	}
	private static native int getRealTrimSpot(String videoPath, int ms);
	private static native int getRealTrimSpotFwd(String videoPath, int ms);
	private static native int getRealTrimSpotPrev(String videoPath, int ms);
	private native void native_setup(Object video_this);
	private native void native_finalize();
	//获取视频基本信息
	private native float native_getFPS();
	private native int native_getWidth();
	private native int native_getHeight();
	private native float native_getDuration();
	private native int[] native_nextFrame(Object pixels, int seekTimeInMS);
	private native void native_abortDecoding();
	private native boolean native_loadFromFile(String filePath);
	//获取时间戳
	private native float native_getPreviousTimeStamp();
	private native float native_getCurrentTimeStamp();
	//获取视频旋转角度
	private native int native_getVideoRotation();
	//设置视频截取
	private native boolean native_setSeekTime(float sStartTime,float sEndTime);

	public static int getMediaKeyPoint(String strPath, int curr_time,
			boolean recommend) {
		String path = ScopedStorageURI.wrapperPathForJNI(strPath, false);
		// recommend picks the forward search and false picks the previous one. Both receive the
		// wrapped path and curr_time as the ms argument.
		if (recommend) {
			return getRealTrimSpotFwd(path, curr_time);
		} else {
			return getRealTrimSpotPrev(path, curr_time);
		}
	}
}
