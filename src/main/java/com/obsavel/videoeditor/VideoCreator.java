/*
 * Drives a video export as a series of static steps that share state through public static fields:
 * the project, the demux and merge descriptors, the output path and the list of temporary files.
 * The audio is built first. demuxClips splits the original audio out of each video clip.
 * mergeOriginAudio, mergeBgMusic, mergeBgVoice, mergeFxSound and mergeBlankAudio each fill a
 * MergeAudioInfo and call the native merge. muxAudioVideo or preMuxAudioVideo then combine those
 * tracks in an AudioVideoMuxInfo for the native muxer. exportVideo runs the mux, can convert the
 * result to a GIF, and reports progress through background threads that poll the native transcoder
 * and post to the handler given to setProject. setProject must run first, and tempFilePaths is
 * created only by prepareExportAudio and by the non-HDR branch of exportVideo, so every step that
 * appends to it relies on one of those having run.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.entity.MediaDatabase2;
import com.obsavel.videoeditor.tool.Logger;

import app.audiomix.FileManager;
import app.audiomix.FxVolumeManager;
import app.storage.ScopedFiles;
import app.storage.ScopedOutputStreams;
import app.util.DeviceUtil;
import util.FileUtil;
import app.util.MathUtil;
import app.util.TimeUtil;

import editor.render.MyView;

import debug.DebugLog;

import hl.productor.ffmpeg.ScopedStorageURI;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.melvetor.danmaku.player.DemuxedAVInfo;
import org.melvetor.danmaku.player.MergeAudioInfo;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.SerializeEditData;

import fxdata.MusicClip;
import fxdata.RecordEntity;
import fxdata.VoiceClip;

public class VideoCreator
{

	/**
	 * Project being exported. Every method that reads clips, music, voices, records or the
	 * timeline length reads it from here, so setProject must run before any of them.
	 */
	public static MediaDatabase2 project;

	/**
	 * Mux descriptor rebuilt on each call of preMuxAudioVideo and muxAudioVideo. The pro HDR
	 * branch of exportVideo hands the one left by preMuxAudioVideo to the native post-mux without
	 * rebuilding it.
	 */
	private static AudioVideoMuxInfo muxInfo;

	public static int maxVideoArea = 8;			// 默认8pixel

	/**
	 * Export mode number. setExportMode derives fastExportMode from it, and only 3 and 4 keep the
	 * full render path.
	 */
	static int exportMode = 3;

	/**
	 * Receives progress messages from updateProgress. When it is null, updateProgress sends
	 * nothing and both monitor threads exit without polling.
	 */
	static Handler progressHandler;

	/**
	 * Merge descriptors of the audio layers, each replaced by a new object on every call of its
	 * merge method. The mux steps read their mergedAudioClipPath, and for music, voice and sound
	 * also their volume and originAudioVolume.
	 */
	public static MergeAudioInfo originAudioMergeInfo;
	public static MergeAudioInfo bgMusicMergeInfo;
	public static MergeAudioInfo bgVoiceMergeInfo;
	public static MergeAudioInfo fxSoundMergeInfo;
	public static MergeAudioInfo blankAudioMergeInfo;
	/**
	 * Result of the last demuxClips call. Its mediaClipTotalNum tells later steps whether any
	 * video clip was collected, and mergeOriginAudio takes its output audio paths as inputs.
	 */
	public static DemuxedAVInfo demuxInfo;
	/**
	 * Path of the export result: set to the muxed MP4 path by the mux steps, then rewritten to the
	 * .gif path when a GIF conversion runs.
	 */
	public static String outputPath;
	/**
	 * Paths of intermediate files gathered during one export: the rendered effect video, the
	 * trimmed video, the demuxed and merged audio tracks, and the MP4 that a GIF conversion
	 * replaces.
	 */
	public static ArrayList<String> tempFilePaths;
	/**
	 * True for every export mode except 3 and 4. The first clip's own file is then trimmed and
	 * muxed directly, and the clips' original audio is neither demuxed nor merged.
	 */
	public static boolean fastExportMode = false;
	public static float videoConquerRatio;		//视频剪切后主导地位比率
	/**
	 * Polled every 100 ms by the pro HDR branch of exportVideo, which blocks until another thread
	 * sets it true.
	 */
	public static boolean audioReady = false;
	/**
	 * When true, preMuxAudioVideo and prepareExportAudio only fill descriptors and skip the native
	 * demux, merge and pre-mux calls, so merge info left by an earlier run supplies the paths and
	 * volumes.
	 */
	public static boolean skipNative = false;

	/**
	 * 视频片段导出时的实际录制时间
	 */
	public static int[] vidClipsRealTime = new int[60];
	/**
	 * Output frame counter at the start and at the end of each output clip, filled by
	 * setVidOutputClipsStartCntr and setVidOutputClipsEndCntr. Indexes of 60 and beyond are never
	 * written.
	 */
	public static int[] vidClipsStartCounter = new int[60];
	public static int[] vidClipsEndCounter = new int[60];
	/**
	 * Index of the next output clip and the frame count that the start and end markers copy;
	 * resetVidOutputClipsCounters zeroes both.
	 */
	public static int	outputClipIndex = 0;
	public static int	outputFrameCounter = 0;

	/**
	 * the status of muxing; 1 stops the mux progress monitor
	 */
	static int muxStatus = 0;

	/**
	 * the status of converting video to GIF 
	 */
	static int gifStatus = 0;

	/**
	 * total time
	 */
	static long elapsedTime;

	/**
	 * Set when the export should end in a GIF. It triggers the conversion in exportVideo and
	 * changes which message code updateProgress sends at 100.
	 */
	public static boolean gifOutput = false;
	/**
	 * Passed unchanged to Tools.prepareExportData as the trim range of the GIF conversion,
	 * together with gifTrimEnd.
	 */
	public static int gifTrimStart = 0;
	public static int gifTrimEnd = 0;
	/**
	 * When set, exportVideo skips the whole mux stage and converts the file already named by
	 * outputPath to a GIF.
	 */
	public static boolean skipMux = false;
	/** Frame size of a GIF export, set by the export screens before it starts. */
	public static int gifWidth = 0;
	public static int gifHeight = 0;
	/** Set when the user cancels a hardware transcode that the native muxer was running. */
	public static boolean muxerAborted = false;
	
	/**
	 * Counts how many audio passes the native side should expect. It starts at 1 and adds to it
	 * for each kind of merge the project implies, and exportVideo passes the result to
	 * nativeSetAudioProcessFactor. Example: three clips including a video, not fast mode and
	 * needsAudioMix true give 1 + 2. Two music clips add 1. One voice clip with three clips takes
	 * the else branch and adds 1, for 5 in all.
	 */
	public static int getAudioProcessFactor()
	{
		int audioProcessFactor = 1;
		int totoalClipnum = project.getClipList().size();

		// Only whether this count is nonzero matters below.
		int videoFalg = 0;
		for ( int i = 0; i < totoalClipnum; i++ )
			if ( project.getClipList().get(i).type == MediaType2.Video )
				videoFalg++;

		// Original audio weighs 2 for several clips and 1 for a single clip. Fast mode adds
		// nothing because it never demuxes the clips.
		if ( videoFalg > 0 && !fastExportMode )
		{
			if ( needsAudioMix() )
			{
				if ( totoalClipnum > 1 )
					audioProcessFactor = audioProcessFactor + 2;
				else
					audioProcessFactor = audioProcessFactor + 1;
			}
		}

		int totoalMergeAudioTime;
		// Timeline length in milliseconds, truncated: 12.345 s gives 12345.
		totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );

		Logger.info( "JNIMsg", "totoalMergeAudioTime = " + totoalMergeAudioTime + "ms" );
		int bgMusicNum = project.getMusicList().size();
		Logger.info( "JNIMsg", "bgMusicNum = " + bgMusicNum );
		// Several music clips always add a pass. A single clip adds one only when it leaves part
		// of the timeline uncovered, e.g. starting at 2 s, or ending at 20 s on a 30 s timeline.
		if ( bgMusicNum > 1 )
			audioProcessFactor += 1;
		if ( bgMusicNum == 1 )
		{
			float gVideoEndTime, gVideoStartTime;
			MusicClip music = ( MusicClip )project.getMusicList().get(0);
			gVideoStartTime = music.gVideoStartTime;
			gVideoEndTime = music.gVideoEndTime;
			Logger.info( "JNIMsg", "bgMusic.gVideoStartTime = " + gVideoStartTime + " second" );
			Logger.info( "JNIMsg", "bgMusic.gVideoEndTime = " + gVideoEndTime + " second" );
			Logger.info( "JNIMsg", "totoal media duration = " + project.getVolume() + " second" );
			if ( gVideoStartTime > 0 || gVideoEndTime < project.getVolume() )
			{
				audioProcessFactor += 1;
			}
		}
		int bgVoiceNum = project.getVoiceList().size();
		if ( bgVoiceNum > 0 )
		{
			// A lone voice over a lone clip adds a pass only when the voice is shorter than the
			// timeline. Any other mix of voices and clips always adds one.
			if ( bgVoiceNum == 1 && totoalClipnum == 1 )
			{
				VoiceClip voice = ( VoiceClip )project.getVoiceList().get(0);
				int voiceTime = ( int )( voice.voiceDuration * 1000 );
				Logger.info( "JNIMsg", "voiceDur = " + voiceTime + "ms" );
				if ( voiceTime < totoalMergeAudioTime )
				{
					audioProcessFactor += 1;
				}
			}
			else
				audioProcessFactor += 1;
		}
		return audioProcessFactor;

	}

	/**
	 * Modes 3 and 4 clear fastExportMode and any other value sets it, so the fast flag follows the
	 * mode on every call.
	 */
	public static void setExportMode( int mode )
	{
		exportMode = mode;

		if ( 3 != mode && 4 != mode )
			fastExportMode = true;
		else
			fastExportMode = false;
	}

	public static int getExportMode()
	{
		return exportMode;
	}

	/**
	 * Stores the project and the progress handler that every later step uses; call it before any
	 * export method.
	 */
	public static void setProject( MediaDatabase2 objProject, Handler handler )
	{
		project = objProject;
		progressHandler = handler;
	}

	public static MediaDatabase2 getProject()
	{
		return project;
	}

	/**
	 * Zeroes the clip index, the frame counter and all 60 entries of the three per-clip arrays
	 * before a new render.
	 */
	public static void resetVidOutputClipsCounters()
	{
		outputClipIndex = 0;
		outputFrameCounter = 0;
		for ( int i = 0; i < 60; i++ )
		{
			vidClipsRealTime[i] = 0;
			vidClipsStartCounter[i] = 0;
			vidClipsEndCounter[i] = 0;
		}
	}

	/**
	 * Marks the current frame count as the start of clip outputClipIndex and zeroes
	 * MediaPin.latestPicOutputCounter. It does not advance the index; only
	 * setVidOutputClipsEndCntr does.
	 */
	public static void setVidOutputClipsStartCntr()
	{
		if ( outputClipIndex < 60 )
		{
			vidClipsStartCounter[outputClipIndex] = outputFrameCounter;
			MediaPin.latestPicOutputCounter = 0;
			Logger.info( "JNIMsg", "setVidOutputClipsStartCntr " + outputClipIndex + ":" + outputFrameCounter );
		}
	}

	/**
	 * Records the end frame, derives the clip's real time and moves on to the next clip. Once 60
	 * clips are recorded, both markers do nothing.
	 */
	public static void setVidOutputClipsEndCntr()
	{
		if ( outputClipIndex < 60 )
		{
			// The span counts both end frames: start 100 and end 149 give 50 frames, which the
			// next statement turns into 50 × 1000 × 0.04 = 2000 ms.
			vidClipsEndCounter[outputClipIndex] = outputFrameCounter;
			// output frames of the clip at 0.04 s each, in milliseconds
			vidClipsRealTime[outputClipIndex] =
					( int )( ( outputFrameCounter - vidClipsStartCounter[outputClipIndex] + 1 ) * 1000.0f * 0.04f );
			Logger.info( "JNIMsg", "setVidOutputClipsEndCntr " + outputClipIndex + ":" + outputFrameCounter );
			Logger.info( "JNIMsg", "vidCLipsRealTime[" + outputClipIndex + "] = " + vidClipsRealTime[outputClipIndex] );
			outputClipIndex++;
		}
	}

	/**
	 * Divides the summed video time by the timeline length and also stores the result in
	 * videoConquerRatio. A video clip with both trim points at 0 counts its full duration;
	 * otherwise it counts its trimmed span. Example: on a 20 s timeline, an untrimmed 8 s clip
	 * plus a clip trimmed from 2 s to 6 s give 12 / 20 = 0.6.
	 */
	public static float computeVideoConquerRatio()
	{
		float totoalTime = project.getVolume();
		int totoalClipnum = project.getClipList().size();
		MediaClipEntity mediaClip;
		float totoalVidDur = 0.0f;

		for ( int i = 0; i < totoalClipnum; i++ )
		{
			mediaClip = ( MediaClipEntity )project.getClipList().get(i);
			if ( mediaClip.type == MediaType2.Video )
				totoalVidDur += ((mediaClip.trimStartTime == 0.0f && mediaClip.trimEndTime == 0.0f) ? mediaClip.duration : (mediaClip.trimEndTime - mediaClip.trimStartTime));
		}
		videoConquerRatio = totoalVidDur / totoalTime;
		Logger.info( "JNIMsg", " VideoConquerRatio = " + videoConquerRatio );
		return videoConquerRatio;
	}

	/**
	 * Returns true when the project holds no video clip. As a side effect it resets maxVideoArea
	 * to 8 and raises it to the largest width × height among the video clips, e.g. 1920 × 1080
	 * gives 2073600. Every caller, exportVideo and mergeBgMusic included, therefore refreshes
	 * maxVideoArea.
	 */
	public static boolean isNoVideoClip()
	{
		maxVideoArea = 8;


		int videoClipNum = 0;

		int totoalClipnum = project.getClipList().size();
		MediaClipEntity mediaClip;

		for ( int i = 0; i < totoalClipnum; i++ )
		{
			mediaClip = ( MediaClipEntity )project.getClipList().get(i);
			if ( mediaClip.type == MediaType2.Video )
			{
				videoClipNum += 1;
				int tmpVideoArea = mediaClip.width * mediaClip.height;
				if ( tmpVideoArea > maxVideoArea )
					maxVideoArea = tmpVideoArea;
			}

		}

		if ( videoClipNum > 0 )
			return false;

		return true;
	}

	/**
	 * Runs the export after rendering. Unless skipMux is set, it muxes audio with the rendered
	 * video at effectPath and reports route-1 progress. If gifOutput or skipMux is set, it then
	 * converts outputPath to a GIF and reports route-2 progress. output_frameCnt is the expected
	 * frame total behind the mux percentage. The call runs synchronously; the progress monitors
	 * are the only threads it starts.
	 */
	public static void exportVideo( final Context context, final String workspace, final String effectPath,
			final int output_frameCnt, final String videoName )
	{
		Logger.info( "JNIMsg", "VideoCreator.mainExportEntry Begin~" );
		if ( !VideoCreator.skipMux )
		{
			// Pro HDR full exports only run the native post-mux, on the muxInfo that
			// preMuxAudioVideo built earlier. The wait for audioReady has no timeout, and an
			// interrupted sleep is swallowed, so the loop keeps polling.
			if ( FxConfig.proEdition && FxConfig.hdrEnabled && !fastExportMode )
			{
				while ( !audioReady )
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch ( Exception e )
					{

					}
				}
				// Reset to 0 so that the monitor started next keeps polling until this step sets
				// it back to 1.
				muxStatus = 0;
				updateProgress( 0, 1 );
				// The monitor starts before the blocking native call so that progress appears
				// while the call runs.
				startMuxProgressMonitor( output_frameCnt, 1 );

				Logger.info( "JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume );
				muxInfo.toUri();
				VideoMuxer.nativeAudioVideoPostMux( muxInfo );
				updateProgress( 100, 1 );
			}
			else
			{

				int audioProcessFactor = getAudioProcessFactor();
				Logger.info( "JNIMsg", "audioProcessFactor = " + audioProcessFactor );
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~" );
				VideoMuxer.nativeSetAudioProcessFactor( audioProcessFactor );
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~" );
				// A fresh list for each export; the later demux, merge and mux steps append to it.
				tempFilePaths = new ArrayList<String>();
				muxStatus = 0;

				updateProgress( 0, 1 );

				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry FastExportModeIsEnabled:" + fastExportMode );

				// Full mode measures progress against the rendered frame count. Fast mode
				// recomputes the count from the first clip's frame rate and trimmed span, e.g. 30
				// fps and a trim from 2 s to 12 s give 300 frames. It uses fps × timeline length
				// instead when the trim end is not past the trim start.
				if ( !fastExportMode )
				{
					//正常流程

					Logger.info( "JNIMsg", "VideoCreator.mainExportEntry output_frameCnt:" + output_frameCnt );
					startMuxProgressMonitor( output_frameCnt, 1 );
				}
				else
				{
					//仅裁剪流程
					MediaClipEntity mediaClip = ( MediaClipEntity )project.getClipList().get(0);
					if ( mediaClip.trimEndTime > mediaClip.trimStartTime )
					{
						startMuxProgressMonitor( ( int )( Tools.getVideoFps( mediaClip.path )
										* ( mediaClip.trimEndTime - mediaClip.trimStartTime ) ), 1 );
						Logger.info(
								"JNIMsg",
								"VideoCreator.mainExportEntry output_frameCnt adjusted to "
										+ ( ( int )( Tools.getVideoFps( mediaClip.path )
										               * ( mediaClip.trimEndTime - mediaClip.trimStartTime ) ) )
										+ "frames" );
					}
					else
					{
						startMuxProgressMonitor(
								( int )( Tools.getVideoFps( mediaClip.path ) * project.getVolume() ), 1 );
						Logger.info(
								"JNIMsg",
								"VideoCreator.mainExportEntry output_frameCnt adjusted to "
										+ ( ( int )( Tools.getVideoFps( mediaClip.path ) * project.getVolume() ) )
										+ "frames" );
					}

				}

				// The clips' original audio is demuxed and merged only in full mode, when a mix is
				// needed and the videos are not muted. mergeOriginAudio runs only when at least
				// one video clip was collected.
				if ( !fastExportMode && needsAudioMix() && !project.isVideosMute )
				{
					Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~" );
					demuxClips( workspace, effectPath );
					Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startDemux End~" );
					// 如果视频没有音频声道,不需要合并带视频声道的音频
					if ( demuxInfo.mediaClipTotalNum > 0 && !isNoVideoClip() )
					{
						Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~" );
						mergeOriginAudio( context, workspace, effectPath );
						Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~" );
					}
				}
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startAvMux Begin~" );
				// Runs the music, voice, sound and blank merges and the native mux, and sets
				// outputPath, which the GIF step reads.
				muxAudioVideo( context, workspace, effectPath, output_frameCnt, videoName );
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startAvMux End~" );
				updateProgress( 100, 1 );
			}
		}

		// Ends the mux monitor's loop whichever branch ran; with skipMux no monitor was started.
		muxStatus = 1;		// for fully transcoding

		// 是否把视频转成GIF动画
		if ( VideoCreator.gifOutput || VideoCreator.skipMux )
		{

			// The GIF progress total is 8 frames per timeline second, matching toGifFrame below: a
			// 10 s timeline gives 80.
			gifStatus = 0;
			updateProgress( 0, 2 );
			startGifProgressMonitor( ( int )( project.getVolume() * 8 ), 2 );

			// 调用转为GIF动画的Tools.convertToGif
			ArrayList<String> pathList = new ArrayList<String>();

			pathList.add( outputPath );
			DebugLog.trace( outputPath );
			// The intermediate MP4 joins the temp files, since outputPath is rewritten to the GIF
			// just below.
			tempFilePaths.add( outputPath );

			// From Android 10 on, an MP4 inside the default video folder gets its GIF in the
			// pictures folder. Otherwise the GIF sits beside the MP4 with the same base name, e.g.
			// a/b/clip.mp4 becomes a/b/clip.gif.
			String filePath =
					( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && outputPath.contains(FileManager.getDefaultVideoOutputDir())) ?
					FileManager.getPicturesDir() : FileUtil.getParentPath(outputPath);
			outputPath = filePath + File.separator + FileUtil.removeExtension(FileUtil.getFileName(outputPath)) + ".gif";
			// The GIF path is passed in both output positions, and the range runs from 0 to the
			// timeline length in milliseconds.
			SerializeEditData exportData = Tools.prepareExportData( context, 0,
					pathList, outputPath, outputPath, 0, (int)(project
							.getVolume() * 1000), gifTrimStart, gifTrimEnd, 0 );

			exportData.toGifFrame = 8;

			// The pictures folder is created when missing, since it can be the GIF target chosen
			// above.
			File picDir = new File( FileManager.getPicturesDir() );
			if ( !picDir.exists() )
			{
				ScopedFiles.ensureDirectory(picDir);
			}
			Tools.convertToGif( exportData );
			// Stops the GIF monitor loop before the final report of 100.
			gifStatus = 1;
			updateProgress( 100, 2 );
		}
		Logger.info( "JNIMsg", "VideoCreator.mainExportEntry End~" );
	}

	/**
	 * Returns false when a single music clip (checked first) or a single voice clip starts at 0,
	 * has original-audio volume 0 and ends at least 0.05 s past the timeline, so that it alone is
	 * the soundtrack. Returns true otherwise, including with two or more music or voice clips.
	 * Example: on a 30 s timeline, a music clip from 0 to 30.1 s at videoVolume 0 gives false,
	 * while one ending at 30.0 s gives true.
	 */
	public static boolean needsAudioMix()
	{
		//single music covers the whole timeline without media volume;
		int bgMusicNum = project.getMusicList().size();
		Logger.info( "JNIMsg", "bgMusicNum = " + bgMusicNum );
		if ( bgMusicNum == 1 )
		{
			float gVideoEndTime, gVideoStartTime;
			MusicClip music = ( MusicClip )project.getMusicList().get(0);

			gVideoStartTime = music.gVideoStartTime;
			gVideoEndTime = music.gVideoEndTime;
			if ( music.videoVolume == 0 && gVideoStartTime == 0 && gVideoEndTime >= project.getVolume() + 0.05 )
			{
				return false;
			}
		}
		//single voice covers the whole timeline without media volume;
		int bgVoiceNum = project.getVoiceList().size();
		Logger.info( "JNIMsg", "bgVoiceNum = " + bgVoiceNum );
		if ( bgVoiceNum == 1 )
		{
			float gVideoEndTime, gVideoStartTime;
			VoiceClip voice = ( VoiceClip )project.getVoiceList().get(0);
			gVideoStartTime = voice.gVideoStartTime;
			gVideoEndTime = voice.gVideoEndTime;
			if ( voice.videoVolume == 0 && gVideoStartTime == 0 && gVideoEndTime >= project.getVolume() + 0.05 )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the raw test_audio resource to dstFilePath in 32 KB chunks. The nested finally blocks
	 * close the input and then the output even when a read or write throws, and any IOException
	 * reaches the caller.
	 */
	private static void copyBlankAudio(Context context, String dstFilePath) throws IOException
	{
		BufferedOutputStream myOutput = new BufferedOutputStream( ScopedOutputStreams.openOutput(dstFilePath) );
		try
		{
			BufferedInputStream oneMinuteInput = new BufferedInputStream(
					context.getResources().openRawResource( R.raw.test_audio ) );
			try
			{
				byte[] oneMinuteContent = new byte[32 * 1024];
				int oneMinute_length;
				while ( (oneMinute_length = oneMinuteInput.read( oneMinuteContent )) > 0 )
					myOutput.write( oneMinuteContent, 0, oneMinute_length );

				myOutput.flush();
			}
			finally
			{
				oneMinuteInput.close();
			}
		}
		finally
		{
			myOutput.close();
		}
	}

	/**
	 * Builds muxInfo for a full-mode export and runs the native pre-mux, without demuxing anything
	 * itself. When a mix is needed and the videos are not muted it reads demuxInfo, so
	 * prepareExportAudio must run first; that method also creates tempFilePaths. Unlike
	 * muxAudioVideo, it ignores fastExportMode, leaves outputRotateOrNot at 0, stores the output
	 * path without the ScopedStorageURI wrapping and honours skipNative.
	 */
	public static void preMuxAudioVideo( final Context context, final String workspace, final String effectPath,
			final int output_frameCnt, final String videoName )
	{
		muxInfo = new AudioVideoMuxInfo();

		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();

		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();
		muxInfo.tmpFileDir = FileManager.getTempDir();
		muxInfo.videoEncodeType = FxConfig.sortMode;
		// The rendered video is always the video source here, and it joins the temp files.
		tempFilePaths.add( effectPath );
		muxInfo.videoClipPath = effectPath;
		muxInfo.outputFilePath = workspace + FileManager.generateOutputFileName(context, ".mp4", videoName);
		// The original audio path is set only when at least one video clip was collected, and it
		// is the empty string when originAudioMergeInfo is null.
		if ( needsAudioMix() && !project.isVideosMute )
		{
			if ( demuxInfo.mediaClipTotalNum > 0 )
				muxInfo.originalAudioPath = ( originAudioMergeInfo != null ) ? originAudioMergeInfo.mergedAudioClipPath : "";
		}
		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;

		int bgMusicNum = project.getMusicList().size();
		if ( bgMusicNum > 0 )
		{
			muxInfo.haveBGMusicOrNot = 1;
			Logger.info( "JNIMsg", "startBgMusicMerge begin" );
			if ( !skipNative )
			{
				mergeBgMusic( workspace, effectPath );
			}
			// The merge info is read even when skipNative skipped the merge, so a previous merge
			// must have left bgMusicMergeInfo non-null; the same holds for voice below.
			muxInfo.bgMusicPath = bgMusicMergeInfo.mergedAudioClipPath;
		}

		int bgVoiceNum = project.getVoiceList().size();
		Logger.info( "JNIMsg", "VoiceNum =  " + bgVoiceNum );
		muxInfo.haveBGVoiceOrNot = 0;
		if ( bgVoiceNum > 0 )
		{
			muxInfo.haveBGVoiceOrNot = 1;
			if ( !skipNative )
			{
				mergeBgVoice( workspace, effectPath );
			}
			muxInfo.bgVoicePath = bgVoiceMergeInfo.mergedAudioClipPath;
		}

		int FXSoundNum = project.getRecordList().size();
		Logger.info( "JNIMsg", "FXSoundNum =  " + FXSoundNum );
		if ( FXSoundNum > 0 )
		{
			muxInfo.haveFXSoundOrNot = 1;
			if ( !skipNative )
			{
				mergeFxSound( workspace, effectPath );
			}
			// The sound path is taken only when the merge info exists, unlike the music and voice
			// paths.
			if ( fxSoundMergeInfo != null )
				muxInfo.fxSoundPath = fxSoundMergeInfo.mergedAudioClipPath;
		}

		// When no mix is needed or the videos are muted, the original-audio flag is forced to 1; a
		// muted project then gets the blank track below as its original audio.
		if ( needsAudioMix() && !project.isVideosMute )
		{
			if ( demuxInfo.mediaClipTotalNum > 0 )
				muxInfo.haveOriginAudioOrNot = 1;
			else
				muxInfo.haveOriginAudioOrNot = 0;
		}
		else
			muxInfo.haveOriginAudioOrNot = 1;

		// Blank audio stands in for the original track when there is no original audio, music or
		// voice, or when the videos are muted; sound effects alone do not prevent it.
		if ( (muxInfo.haveOriginAudioOrNot == 0 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 0) ||
				project.isVideosMute )
		{
			if ( !skipNative )
			{
				mergeBlankAudio( workspace, effectPath );
			}
			muxInfo.originalAudioPath =
					( blankAudioMergeInfo != null ) ? blankAudioMergeInfo.mergedAudioClipPath : "";
			muxInfo.haveOriginAudioOrNot = 1;
		}

		Logger.info( "JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath );
		outputPath = muxInfo.outputFilePath;

		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		if ( project.isVideosMute )
			muxInfo.isVideoMuted = 1;
		else
			muxInfo.isVideoMuted = 0;

		// Volumes come from one layer only, chosen in the order music, voice, sound, and the other
		// layers keep 1.0. Each merge method overwrites volume and originAudioVolume inside its
		// clip loop, so the last clip wins: music clips at musicVolume 80 and then 40 give
		// bgMusicVolume 0.4.
		if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1 )
		{
			muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
		}
		else if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 1 )
		{
			muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
		}
		else if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0 && muxInfo.haveFXSoundOrNot == 1 )
		{
			if ( fxSoundMergeInfo != null )
			{
				muxInfo.originalAudioVolume = fxSoundMergeInfo.originAudioVolume;
				muxInfo.fxSoundVolume = fxSoundMergeInfo.volume;
			}
		}
		Logger.info( "JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot );
		Logger.info( "JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot );
		Logger.info( "JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot );
		Logger.info( "JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot );
		Logger.info( "JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume );
		Logger.info( "JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume );
		Logger.info( "JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume );
		Logger.info( "JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume );
		Logger.info( "JNIMsg", "nativeAudioVideoMux start" );

		muxInfo.outputRotateOrNot = 0;

		// When FxConfig.showGrid is set and FxVolumeManager holds any entries, FxVolumeManager
		// fills muxInfo itself; otherwise nothing here touches the multi-volume and trim lists
		// created above.
		if ( FxConfig.showGrid )
		{
			FxVolumeManager grid = FxVolumeManager.getInstance();
			int audioCount = grid.getTotalCount();
			Logger.info( "JNIMsg", "volumeCnt =" + audioCount );
			if ( audioCount > 0 )
			{
				Logger.info( "JNIMsg", "setMultiVolumeInfo begin" );
				grid.fillMuxInfo(muxInfo);
				Logger.info( "JNIMsg", "setMultiVolumeInfo end" );
			}
		}

		muxInfo.tmpFileDir = FileManager.getTempDir();
		// Target audio length in milliseconds, truncated from the timeline seconds.
		muxInfo.TotoalMergeAudioTime = ( int )( project.getVolume() * 1000 );
		if ( !skipNative )
		{
			// As with every native call in this class, toUri is called on the descriptor right
			// before it is handed over.
			muxInfo.toUri();
			VideoMuxer.nativeAudioVideoPreMux( muxInfo );
		}
	}

	/**
	 * Demuxes the video clips and merges their original audio before export.
	 */
	public static void prepareExportAudio( final Context context, final String workspace, final String effectPath,
			final int output_frameCnt, final String videoName )
	{

		// Fixes the audio process factor at 1 instead of computing it, and creates the fresh
		// tempFilePaths that preMuxAudioVideo later appends to.
		int audioProcessFactor = 1;
		Logger.info( "JNIMsg", "audioProcessFactor = " + audioProcessFactor );
		Logger.info( "JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor Begin~" );
		VideoMuxer.nativeSetAudioProcessFactor( audioProcessFactor );
		Logger.info( "JNIMsg", "VideoCreator.mainExportEntry nativeSetAudioProcessFactor End~" );
		tempFilePaths = new ArrayList<String>();
		// Same gate as in the full branch of exportVideo, but skipNative suppresses each native
		// step. demuxInfo is still read below, so with skipNative set it must hold an earlier
		// result.
		if ( needsAudioMix() && !project.isVideosMute )
		{
			Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startDemux Begin~" );
			if ( !skipNative )
			{
				demuxClips( workspace, effectPath );
			}
			Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startDemux End~" );
			// 如果视频没有音频声道,不需要合并带视频声道的音频
			if ( demuxInfo.mediaClipTotalNum > 0 && !isNoVideoClip() )
			{
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge Begin~" );
				if ( !skipNative )
				{
					mergeOriginAudio( context, workspace, effectPath );
				}
				Logger.info( "JNIMsg", "VideoCreator.mainExportEntry startOriginAudioMerge End~" );
			}
		}
	}

	/**
	 * Builds muxInfo from the project and the merge results, then runs the native mux and blocks
	 * until it returns. In full mode the rendered video at effectPath is the source; in fast mode
	 * the first clip's own file is trimmed to its trim range. It always runs the music, voice and
	 * sound merges itself, so only the original-audio merge has to be done beforehand, by
	 * exportVideo.
	 */
	public static void muxAudioVideo( final Context context, final String workspace, final String effectPath,
			final int output_frameCnt, final String videoName )
	{


		muxInfo = new AudioVideoMuxInfo();

		muxInfo.BMTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BMTrimMultiStartTime = new ArrayList<String>();
		muxInfo.BVTrimMultiEndTime = new ArrayList<String>();
		muxInfo.BVTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiStartTime = new ArrayList<String>();
		muxInfo.FXSoundTrimMultiEndTime = new ArrayList<String>();

		muxInfo.OrignAudioMultiVolumeToBM = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToBV = new ArrayList<String>();
		muxInfo.OrignAudioMultiVolumeToFX = new ArrayList<String>();
		muxInfo.BGMusicMultiVolume = new ArrayList<String>();
		muxInfo.BGVoiceMultiVolume = new ArrayList<String>();
		muxInfo.FXSoundMultiVolume = new ArrayList<String>();
		muxInfo.tmpFileDir = FileManager.getTempDir();
		muxInfo.videoEncodeType = FxConfig.sortMode;
		if ( !fastExportMode )
		{
			tempFilePaths.add( effectPath );
			muxInfo.videoClipPath = effectPath;
		}
		else
		{
			muxInfo.videoClipPath = ( ( MediaClipEntity )project.getClipList().get(0) ).path;
			Logger.info( "JNIMsg", "data.videoClipPath = " + muxInfo.videoClipPath );

			// Trim range in truncated milliseconds: 1.25 s gives 1250.
			muxInfo.trimStartTime = ( int )( (( MediaClipEntity )project.getClipList().get(0) ).trimStartTime * 1000 );
			Logger.info( "NEW_TRIM_EDBUG", "trimStartTime:" + (( MediaClipEntity )project.getClipList().get(0) ).trimStartTime + ",data.trimStartTime:" + muxInfo.trimStartTime );
			muxInfo.trimEndTime = ( int )( (( MediaClipEntity )project.getClipList().get(0) ).trimEndTime * 1000 );
			Logger.info( "JNIMsg", "data.trimStartTime = " + muxInfo.trimStartTime + "ms" );
			Logger.info( "JNIMsg", "data.trimEndTime = " + muxInfo.trimEndTime + "ms" );

			// The trimmed copy goes to the temp folder with the source's extension, e.g.
			// trimVideoClip.mp4 for an MP4 source.
			muxInfo.trimVideoClipPath =
					FileManager.getTempDir() + "trimVideoClip" + "." + FileUtil.getFileExtension(muxInfo.videoClipPath);

			Logger.info( "JNIMsg", "data.trimVideoClipPath = " + muxInfo.trimVideoClipPath );

			tempFilePaths.add( muxInfo.trimVideoClipPath );

		}
		// outputPath keeps the plain path for later steps such as the GIF conversion, while the
		// descriptor gets the path wrapped by ScopedStorageURI for the native side.
		muxInfo.outputFilePath = workspace + FileManager.generateOutputFileName(context, ".mp4", videoName);
		outputPath = muxInfo.outputFilePath;
		muxInfo.outputFilePath = ScopedStorageURI.wrapperPathForJNI(muxInfo.outputFilePath, true);
		// Only full mode reads demuxInfo, so fast mode needs no earlier demux.
		if ( !fastExportMode && needsAudioMix() && !project.isVideosMute )
		{
			if ( demuxInfo.mediaClipTotalNum > 0 )
				muxInfo.originalAudioPath = ( originAudioMergeInfo != null ) ? originAudioMergeInfo.mergedAudioClipPath : "";
		}
		muxInfo.haveBGMusicOrNot = 0;
		muxInfo.haveBGVoiceOrNot = 0;
		muxInfo.haveFXSoundOrNot = 0;

		int bgMusicNum = project.getMusicList().size();
		if ( bgMusicNum > 0 )
		{
			muxInfo.haveBGMusicOrNot = 1;
			Logger.info( "JNIMsg", "startBgMusicMerge begin" );
			mergeBgMusic( workspace, effectPath );

			muxInfo.bgMusicPath = bgMusicMergeInfo.mergedAudioClipPath;
		}

		int bgVoiceNum = project.getVoiceList().size();
		Logger.info( "JNIMsg", "VoiceNum =  " + bgVoiceNum );
		muxInfo.haveBGVoiceOrNot = 0;
		if ( bgVoiceNum > 0 )
		{
			muxInfo.haveBGVoiceOrNot = 1;
			mergeBgVoice( workspace, effectPath );

			muxInfo.bgVoicePath = bgVoiceMergeInfo.mergedAudioClipPath;
		}

		int FXSoundNum = project.getRecordList().size();
		Logger.info( "JNIMsg", "FXSoundNum =  " + FXSoundNum );
		if ( FXSoundNum > 0 )
		{
			muxInfo.haveFXSoundOrNot = 1;
			mergeFxSound( workspace, effectPath );

			// Read without a null check; mergeFxSound has just assigned a new descriptor.
			muxInfo.fxSoundPath = fxSoundMergeInfo.mergedAudioClipPath;
		}

		if ( !fastExportMode && needsAudioMix() && !project.isVideosMute )
		{
			if ( demuxInfo.mediaClipTotalNum > 0 )
				muxInfo.haveOriginAudioOrNot = 1;
			else
				muxInfo.haveOriginAudioOrNot = 0;
		}
		else
			muxInfo.haveOriginAudioOrNot = 1;

		// Fast mode never adds blank audio; its original-audio flag is already 1 from the else
		// branch above.
		if ( !fastExportMode )
		{
			if ( (muxInfo.haveOriginAudioOrNot == 0 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 0)
					|| project.isVideosMute )
			{
				mergeBlankAudio( workspace, effectPath );

				muxInfo.originalAudioPath =
						( blankAudioMergeInfo != null ) ? blankAudioMergeInfo.mergedAudioClipPath : "";
				muxInfo.haveOriginAudioOrNot = 1;
			}
		}

		Logger.info( "JNIMsg", "data.outputFilePath: " + muxInfo.outputFilePath );

		muxInfo.originalAudioVolume = 1.0;
		muxInfo.bgMusicVolume = 1.0;
		muxInfo.bgVoiceVolume = 1.0;
		muxInfo.fxSoundVolume = 1.0;

		if ( project.isVideosMute )
			muxInfo.isVideoMuted = 1;
		else
			muxInfo.isVideoMuted = 0;

		// Same layer priority and last-clip volumes as in preMuxAudioVideo.
		if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 1 )
		{
			muxInfo.originalAudioVolume = bgMusicMergeInfo.originAudioVolume;
			muxInfo.bgMusicVolume = bgMusicMergeInfo.volume;
		}
		else if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGMusicOrNot == 0 && muxInfo.haveBGVoiceOrNot == 1 )
		{
			muxInfo.originalAudioVolume = bgVoiceMergeInfo.originAudioVolume;
			muxInfo.bgVoiceVolume = bgVoiceMergeInfo.volume;
		}
		else if ( muxInfo.haveOriginAudioOrNot == 1 && muxInfo.haveBGVoiceOrNot == 0 && muxInfo.haveFXSoundOrNot == 1 )
		{
			if ( fxSoundMergeInfo != null )
			{
				muxInfo.originalAudioVolume = fxSoundMergeInfo.originAudioVolume;
				muxInfo.fxSoundVolume = fxSoundMergeInfo.volume;
			}
		}
		Logger.info( "JNIMsg", "haveOriginAudioOrNot = " + muxInfo.haveOriginAudioOrNot );
		Logger.info( "JNIMsg", "haveBGMusicOrNot = " + muxInfo.haveBGMusicOrNot );
		Logger.info( "JNIMsg", "haveBGVoiceOrNot = " + muxInfo.haveBGVoiceOrNot );
		Logger.info( "JNIMsg", "haveFXSoundOrNot = " + muxInfo.haveFXSoundOrNot );
		Logger.info( "JNIMsg", "originalAudioVolume = " + muxInfo.originalAudioVolume );
		Logger.info( "JNIMsg", "bgMusicVolume = " + muxInfo.bgMusicVolume );
		Logger.info( "JNIMsg", "bgVoiceVolume = " + muxInfo.bgVoiceVolume );
		Logger.info( "JNIMsg", "fxSoundVolume = " + muxInfo.fxSoundVolume );
		Logger.info( "JNIMsg", "nativeAudioVideoMux start" );

		// Rotation is requested only when the renderer rotated the output and this is not the pro
		// edition.
		if ( FxRenderer.outputRotate && !FxConfig.proEdition )
		{
			muxInfo.outputRotateOrNot = 1;

		}
		else
		{
			muxInfo.outputRotateOrNot = 0;
		}

		if ( FxConfig.showGrid )
		{
			FxVolumeManager grid = FxVolumeManager.getInstance();
			int audioCount = grid.getTotalCount();
			Logger.info( "JNIMsg", "volumeCnt =" + audioCount );
			if ( audioCount > 0 )
			{
				Logger.info( "JNIMsg", "setMultiVolumeInfo begin" );
				grid.fillMuxInfo(muxInfo);
				Logger.info( "JNIMsg", "setMultiVolumeInfo end" );
			}
		}

		muxInfo.tmpFileDir = FileManager.getTempDir();
		muxInfo.TotoalMergeAudioTime = ( int )( project.getVolume() * 1000 );
		Logger.info( "JNIMsg", "hello EnableGradualVolume = " + muxInfo.EnableGradualVolume );
		muxInfo.toUri();
		VideoMuxer.nativeAudioVideoMux( muxInfo );
		Logger.info( "JNIMsg", "nativeAudioVideoMux end" );
	}

	/**
	 * Merges every background music clip into one AAC laid out on the timeline and leaves the
	 * result path in bgMusicMergeInfo.mergedAudioClipPath. The per-clip lists are parallel, one
	 * entry per clip in list order, with all times as truncated milliseconds in strings. Clip 0 is
	 * read without a check, so the music list must not be empty, and both callers ensure that.
	 */
	public static void mergeBgMusic( final String workspace, final String effectPath )
	{
		// 调用添加音乐接口
		bgMusicMergeInfo = new MergeAudioInfo();
		bgMusicMergeInfo.inputMediaClipPath = new ArrayList<String>();

		bgMusicMergeInfo.mergedAudioClipPath = FileManager.getDefaultRootDir() + "BgMusicmerged.aac";
		bgMusicMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();

		bgMusicMergeInfo.FastExportModeIsEnabled = fastExportMode ? 1 : 0;
		int bgMusicNum = project.getMusicList().size();
		for ( int j = 0; j < bgMusicNum; j++ )
		{
			bgMusicMergeInfo.inputMediaClipPath.add(
					( (MusicClip)project.getMusicList().get(j) ).srcPath );
		}
		bgMusicMergeInfo.tmpFileDir = FileManager.getTempDir();
		bgMusicMergeInfo.soundedAudioClipTotalNum = bgMusicNum;

		MusicClip bgMusic = ( MusicClip )project.getMusicList().get(0);
		int bgMusicDur = ( int )( bgMusic.musicDuration * 1000 );

		bgMusicMergeInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );

		bgMusicMergeInfo.startTime = new ArrayList<String>();
		bgMusicMergeInfo.endTime = new ArrayList<String>();
		bgMusicMergeInfo.audioClipDuration = new ArrayList<String>();
		bgMusicMergeInfo.audioTrimOrNot = new ArrayList<String>();
		bgMusicMergeInfo.trimStartTime = new ArrayList<String>();
		bgMusicMergeInfo.trimEndTime = new ArrayList<String>();
		bgMusicMergeInfo.InputMediaClipVol = new ArrayList<String>();

		for ( int j = 0; j < bgMusicNum; j++ )
		{
			MusicClip bgMusicTmp = ( MusicClip )project.getMusicList().get(j);
			Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th music srcPath =" + bgMusicTmp.srcPath );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music origin audio Volume =" + bgMusicTmp.videoVolume );
			Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th music Volume =" + bgMusicTmp.musicVolume );
			Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th music trimStartTime =" + bgMusicTmp.trimStartTime );
			Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th music trimEndTime =" + bgMusicTmp.trimEndTime );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music gVideoStartTime =" + bgMusicTmp.gVideoStartTime );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music gVideoEndTime =" + bgMusicTmp.gVideoEndTime );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music musicDuration =" + bgMusicTmp.musicDuration );

			// Overwritten for every clip, so the last clip's percentages remain, e.g. 80 becomes
			// 0.8.
			bgMusicMergeInfo.volume = bgMusicTmp.musicVolume * 1.0f / 100.0;
			bgMusicMergeInfo.originAudioVolume = bgMusicTmp.videoVolume * 1.0f / 100.0;
			float trimDurtmp = 0.0f;

			float musicDurtmp = 0.0f;
			// Length in seconds of the timeline slot the clip occupies.
			musicDurtmp = bgMusicTmp.gVideoEndTime - bgMusicTmp.gVideoStartTime;
			// Slot start and end in truncated milliseconds, e.g. 5.25 s gives 5250. The volume
			// entry that follows is the neutral 50 for several clips without a volume difference,
			// and the clip's own volume otherwise.
			bgMusicMergeInfo.startTime.add( "" + ( int )(bgMusicTmp.gVideoStartTime * 1000) );
			bgMusicMergeInfo.endTime.add( "" + ( int )(bgMusicTmp.gVideoEndTime * 1000) );
			// uniform media clip volume
			if ( bgMusicNum != 1 && !FxVolumeManager.getInstance().checkVolumeDifference() )
				bgMusicMergeInfo.InputMediaClipVol.add( "50" );
			else
				bgMusicMergeInfo.InputMediaClipVol.add( "" + bgMusicTmp.musicVolume );

			// A clip with either trim point set is trimmed. Its end is clamped to the slot when
			// the trimmed span is longer than the slot or within 0.15 s of it.
			if ( bgMusicTmp.trimStartTime != 0 || bgMusicTmp.trimEndTime != 0 )
			{
				bgMusicMergeInfo.audioTrimOrNot.add( "1" );
				bgMusicMergeInfo.trimStartTime.add( "" + ( int )(bgMusicTmp.trimStartTime * 1000) );

				trimDurtmp = bgMusicTmp.trimEndTime - bgMusicTmp.trimStartTime;
				Logger.info( "JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDurtmp );
				// Example: a trim from 2 s to 12 s (10 s) in a slot from 5 s to 14 s (9 s) ends at
				// trim start plus slot length, 2 + 9 = 11 s. A trim from 2 s to 6 s in the same
				// slot stays at 6000, since 4 + 0.15 is below 9.
				if ( (trimDurtmp > musicDurtmp) || ((trimDurtmp <= musicDurtmp) && (trimDurtmp + 0.15f > musicDurtmp)) )
				{
					Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th music trimEndTime is adjusted to " + (bgMusicTmp.trimStartTime + musicDurtmp + 0.0005f) );
					bgMusicMergeInfo.trimEndTime.add( "" + ( int )(MathUtil.roundFloat(bgMusicTmp.trimStartTime + musicDurtmp, 3, 4) * 1000) );
				}
				else
				{
					bgMusicMergeInfo.trimEndTime.add( "" + ( int )(bgMusicTmp.trimEndTime * 1000) );
				}
				bgMusicMergeInfo.audioClipDuration.add( "" + ( int )(bgMusicTmp.musicDuration * 1000) );
			}
			else
			{
				// Untrimmed clip: it plays whole when the slot is at least the music length.
				// Otherwise it is cut to the slot length from 0, e.g. a 180 s track in a 10 s slot
				// ends at 10000.
				if ( musicDurtmp >= bgMusicTmp.musicDuration )
				{
					bgMusicMergeInfo.audioTrimOrNot.add( "0" );
					bgMusicMergeInfo.trimStartTime.add( "0" );
					bgMusicMergeInfo.trimEndTime.add( "0" );
					bgMusicMergeInfo.audioClipDuration.add(
							"" + ( int )(bgMusicTmp.musicDuration * 1000) );
				}
				else
				{
					bgMusicMergeInfo.audioTrimOrNot.add( "1" );
					bgMusicMergeInfo.trimStartTime.add( "0" );
					bgMusicMergeInfo.trimEndTime.add( "" + ( int )(musicDurtmp * 1000) );
					Logger.info( "JNIMsg",
							"BgMusicInfo:the " + (j + 1) + " th music trimEndTime is adjusted to " + musicDurtmp );
					bgMusicMergeInfo.audioClipDuration.add( "" + ( int )(bgMusicTmp.musicDuration * 1000) );
				}
			}

		}

		// Timeline length in milliseconds for the shortcut test below. A single clip with no trim,
		// or trimmed to its full length, that is at least as long as the timeline and spans it
		// from 0 is used as is. It then needs no native merge and gets no temp entry.
		int originVolume = bgMusicMergeInfo.totoalMergeAudioTime;

		// no audio mix needed
		if ( bgMusicNum == 1 && bgMusic.trimStartTime == 0 &&
				(bgMusic.trimEndTime == 0 || bgMusic.trimEndTime == bgMusic.musicDuration) &&
				bgMusicDur >= originVolume &&
				bgMusic.gVideoStartTime == 0 && bgMusic.gVideoEndTime >= project.getVolume() )
		{
			// Without any video clip, the shortcut also needs a music volume of exactly 50.
			// isNoVideoClip refreshes maxVideoArea here as well.
			if ( !isNoVideoClip() || (isNoVideoClip() && bgMusic.musicVolume == 50) )
			{
				bgMusicMergeInfo.mergedAudioClipPath = bgMusicMergeInfo.inputMediaClipPath.get(0);
				return;
			}
		}

		Logger.info( "JNIMsg", "bg music -> nativeAudioMerge start" );
		bgMusicMergeInfo.toUri();
		boolean bgMusicMergeOrNot = VideoMuxer.nativeAudioMerge( bgMusicMergeInfo );
		Logger.info( "JNIMsg", "bg music -> nativeAudioMerge end" );
		// When the native merge returns false, the result path is replaced by the one
		// nativeSetAudioMergePath returns.
		if ( bgMusicMergeOrNot == false )
		{
			bgMusicMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
			Logger.info( "JNIMsg", "BgMusicMerge mergedAudioClipPath Changed to " + bgMusicMergeInfo.mergedAudioClipPath );
		}
		// Only a merged output is recorded as temporary; the shortcut above returns before this
		// line.
		tempFilePaths.add( bgMusicMergeInfo.mergedAudioClipPath );
	}

	/**
	 * Merges all voice clips into one AAC the same way mergeBgMusic does for music and leaves the
	 * path in bgVoiceMergeInfo.mergedAudioClipPath. The voice list must not be empty.
	 */
	public static void mergeBgVoice( final String workspace, final String effectPath )
	{
		// 调用添加声音接口
		bgVoiceMergeInfo = new MergeAudioInfo();
		bgVoiceMergeInfo.inputMediaClipPath = new ArrayList<String>();

		bgVoiceMergeInfo.mergedAudioClipPath = FileManager.getDefaultRootDir() + "BgVoicemerged.aac";
		bgVoiceMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();

		bgVoiceMergeInfo.FastExportModeIsEnabled = fastExportMode ? 1 : 0;
		int bgVoiceNum = project.getVoiceList().size();
		for ( int j = 0; j < bgVoiceNum; j++ )
		{
			bgVoiceMergeInfo.inputMediaClipPath.add(
					( (VoiceClip)project.getVoiceList().get(j) ).srcPath );

		}
		bgVoiceMergeInfo.tmpFileDir = FileManager.getTempDir();
		bgVoiceMergeInfo.soundedAudioClipTotalNum = bgVoiceNum;
		int bgVoiceDur = 0;
		VoiceClip bgVoice = ( VoiceClip )project.getVoiceList().get(0);
		bgVoiceDur = ( int )(bgVoice.voiceDuration * 1000);

		bgVoiceMergeInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );
		bgVoiceMergeInfo.startTime = new ArrayList<String>();
		bgVoiceMergeInfo.endTime = new ArrayList<String>();
		bgVoiceMergeInfo.audioClipDuration = new ArrayList<String>();
		bgVoiceMergeInfo.audioTrimOrNot = new ArrayList<String>();
		bgVoiceMergeInfo.trimStartTime = new ArrayList<String>();
		bgVoiceMergeInfo.trimEndTime = new ArrayList<String>();
		bgVoiceMergeInfo.InputMediaClipVol = new ArrayList<String>();
		for ( int j = 0; j < bgVoiceNum; j++ )
		{
			VoiceClip sound = ( VoiceClip )project.getVoiceList().get(j);
			Logger.info( "JNIMsg", "BgVoiceInfo:the " + (j + 1) + " th voice srcPath =" + sound.srcPath );
			Logger.info( "JNIMsg",
					"BgVoiceInfo:the " + (j + 1) + " th voice origin audio Volume =" + sound.videoVolume );
			Logger.info( "JNIMsg", "BgMusicInfo:the " + (j + 1) + " th voice Volume =" + sound.voiceVolume );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music gVideoStartTime =" + sound.gVideoStartTime );
			Logger.info( "JNIMsg",
					"BgMusicInfo:the " + (j + 1) + " th music gVideoEndTime =" + sound.gVideoEndTime );
			Logger.info( "JNIMsg",
					"BgVoiceInfo:the " + (j + 1) + " th voiceDuration =" + sound.voiceDuration );
			// As with music, the last clip's percentages remain in volume and originAudioVolume.
			bgVoiceMergeInfo.volume = sound.voiceVolume * 1.0f / 100.0;
			bgVoiceMergeInfo.originAudioVolume = sound.videoVolume * 1.0f / 100.0;
			float trimDurtmp = 0.0f;
			float musicDurtmp = 0.0f;
			musicDurtmp = sound.gVideoEndTime - sound.gVideoStartTime;
			bgVoiceMergeInfo.startTime.add( "" + ( int )(sound.gVideoStartTime * 1000) );
			bgVoiceMergeInfo.endTime.add( "" + ( int )(sound.gVideoEndTime * 1000) );
			// Unlike music, a single voice clip also gets 50 when no volume difference exists.
			if ( FxVolumeManager.getInstance().checkVolumeDifference() )
				bgVoiceMergeInfo.InputMediaClipVol.add( sound.voiceVolume + "" );
			else
				bgVoiceMergeInfo.InputMediaClipVol.add( "50" );
			// Both trim points are zeroed on the project's own clip object before the check. Each
			// entry is therefore built by the untrimmed branch, and the shortcut below sees
			// trimStartTime 0.
			sound.trimStartTime = 0.0f;
			sound.trimEndTime = 0.0f;
			if ( sound.trimStartTime == 0 && sound.trimEndTime == 0 )
			{
				// Example: a 25 s recording in an 8 s slot sends audioTrimOrNot 1 and trimEndTime
				// 8000; in a 30 s slot it plays whole with no trim.
				if ( musicDurtmp >= sound.voiceDuration )
				{
					bgVoiceMergeInfo.audioTrimOrNot.add( "0" );
					bgVoiceMergeInfo.trimStartTime.add( "0" );
					bgVoiceMergeInfo.trimEndTime.add( "0" );
					bgVoiceMergeInfo.audioClipDuration.add( "" + ( int )( sound.voiceDuration * 1000 ) );
				}
				else
				{
					bgVoiceMergeInfo.audioTrimOrNot.add( "1" );
					bgVoiceMergeInfo.trimStartTime.add( "0" );
					bgVoiceMergeInfo.trimEndTime.add( "" + ( int )( musicDurtmp * 1000 ) );
					Logger.info( "JNIMsg",
							"BgVoiceInfo:the " + (j + 1) + " th voice trimEndTime is adjusted to " + musicDurtmp );
					bgVoiceMergeInfo.audioClipDuration.add( "" + ( int )( sound.voiceDuration * 1000 ) );
				}
			}
			else
			{
				bgVoiceMergeInfo.audioTrimOrNot.add( "1" );
				bgVoiceMergeInfo.trimStartTime.add( "" + ( int )(sound.trimStartTime * 1000) );
				trimDurtmp = sound.trimEndTime - sound.trimStartTime;
				Logger.info( "JNIMsg", "trimDurtmp =" + trimDurtmp + " musicDurtmp = " + musicDurtmp );
				if ( (trimDurtmp > musicDurtmp) && (trimDurtmp <= musicDurtmp) && (trimDurtmp + 0.15f > musicDurtmp) )
				{
					Logger.info( "JNIMsg",
							"BgVoiceInfo:the " + (j + 1) + " th voice trimEndTime is adjusted to " + (sound.trimStartTime + musicDurtmp) );
					bgVoiceMergeInfo.trimEndTime.add(
							"" + ( int )(MathUtil.roundFloat(sound.trimStartTime + musicDurtmp, 3, 4) * 1000) );
				}
				else
				{
					bgVoiceMergeInfo.trimEndTime.add( "" + ( int )(sound.trimEndTime * 1000) );
				}
				bgVoiceMergeInfo.audioClipDuration.add( "" + ( int )(sound.voiceDuration * 1000) );
			}
		}
		// Shortcut: a single voice at least as long as the timeline and spanning it from 0 is used
		// directly. Unlike music and sound, the shortcut does not depend on volume.
		int originVolume = bgVoiceMergeInfo.totoalMergeAudioTime;

		// no audio mix
		if ( bgVoiceNum == 1 && bgVoice.trimStartTime == 0 &&
				( bgVoice.trimEndTime == 0 || bgVoice.trimEndTime == bgVoice.voiceDuration) &&
				bgVoiceDur >= originVolume
				&& bgVoice.gVideoStartTime == 0 && bgVoice.gVideoEndTime >= project.getVolume() )
		{
			bgVoiceMergeInfo.mergedAudioClipPath = bgVoiceMergeInfo.inputMediaClipPath.get(0);
			return;
		}

		Logger.info( "JNIMsg", "bg voice -> nativeAudioMerge start" );
		bgVoiceMergeInfo.toUri();
		boolean bgVoiceMergeOrNot = VideoMuxer.nativeAudioMerge( bgVoiceMergeInfo );
		Logger.info( "JNIMsg", "bg voice -> nativeAudioMerge end" );
		if ( bgVoiceMergeOrNot == false )
		{
			bgVoiceMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
			Logger.info( "JNIMsg", "BgVoiceMerge mergedAudioClipPath Changed to " + bgVoiceMergeInfo.mergedAudioClipPath );
		}
		tempFilePaths.add( bgVoiceMergeInfo.mergedAudioClipPath );
	}

	/**
	 * Builds a silent track as long as the timeline from the one-minute blank AAC at
	 * FileManager.getBlankAacPath(). The track is a single entry at volume 50, placed from 0 to
	 * the timeline end, and the result path goes to blankAudioMergeInfo.mergedAudioClipPath.
	 */
	public static void mergeBlankAudio( final String workspace, final String effectPath )
	{
		blankAudioMergeInfo = new MergeAudioInfo();
		blankAudioMergeInfo.inputMediaClipPath = new ArrayList<String>();

		blankAudioMergeInfo.mergedAudioClipPath = FileManager.getDefaultRootDir() + "blankaudiomerged.aac";
		blankAudioMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
		blankAudioMergeInfo.FastExportModeIsEnabled = fastExportMode ? 1 : 0;

		Logger.info( "JNIMsg", "oneMinueBlankAudioPath = " + FileManager.getBlankAacPath() );

		blankAudioMergeInfo.inputMediaClipPath.add( blankAudioMergeInfo.oneMinueBlankAudioPath );
		blankAudioMergeInfo.tmpFileDir = FileManager.getTempDir();
		blankAudioMergeInfo.soundedAudioClipTotalNum = 1;
		blankAudioMergeInfo.startTime = new ArrayList<String>();
		blankAudioMergeInfo.endTime = new ArrayList<String>();
		blankAudioMergeInfo.audioClipDuration = new ArrayList<String>();
		blankAudioMergeInfo.startTime.add( "0" );
		blankAudioMergeInfo.endTime.add( "" + ( int )( project.getVolume() * 1000 ) );
		blankAudioMergeInfo.audioTrimOrNot = new ArrayList<String>();
		blankAudioMergeInfo.trimStartTime = new ArrayList<String>();
		blankAudioMergeInfo.trimEndTime = new ArrayList<String>();
		blankAudioMergeInfo.InputMediaClipVol = new ArrayList<String>();

		blankAudioMergeInfo.InputMediaClipVol.add( "50" );
		blankAudioMergeInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );

		// the blank source audio is one minute long
		if ( blankAudioMergeInfo.totoalMergeAudioTime < 60000 )
		{
			// Shorter timeline: the blank clip is trimmed to it, e.g. 45 s sends trimEndTime and
			// duration 45000.
			blankAudioMergeInfo.audioTrimOrNot.add( "1" );
			blankAudioMergeInfo.trimStartTime.add( "0" );
			blankAudioMergeInfo.trimEndTime.add( "" + blankAudioMergeInfo.totoalMergeAudioTime );
			blankAudioMergeInfo.audioClipDuration.add( "" + blankAudioMergeInfo.totoalMergeAudioTime );
			Logger.info( "JNIMsg", "startBlankAudioMerge start" );
			blankAudioMergeInfo.toUri();
			boolean bgAudioMergeOrNot = VideoMuxer.nativeAudioMerge( blankAudioMergeInfo );

			Logger.info( "JNIMsg", "startBlankAudioMerge end" );
			if ( bgAudioMergeOrNot == false )
			{
				blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.info( "JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioMergeInfo.mergedAudioClipPath );
			}
			tempFilePaths.add( blankAudioMergeInfo.mergedAudioClipPath );
		}
		else if ( blankAudioMergeInfo.totoalMergeAudioTime == 60000 )
		{
			// A timeline of exactly one minute uses the blank file itself, with no merge and no
			// temp entry.
			blankAudioMergeInfo.mergedAudioClipPath = blankAudioMergeInfo.inputMediaClipPath.get(0);
		}
		else
		{
			// Longer timeline: the untrimmed 60000 ms clip goes to the native merge together with
			// the longer target, e.g. 90000 ms.
			blankAudioMergeInfo.audioTrimOrNot.add( "0" );
			blankAudioMergeInfo.trimStartTime.add( "0" );
			blankAudioMergeInfo.trimEndTime.add( "0" );

			blankAudioMergeInfo.audioClipDuration.add( "60000" );
			Logger.info( "JNIMsg", "startBlankAudioMerge start" );

			blankAudioMergeInfo.toUri();
			boolean blankAudioMergeOrNot = VideoMuxer.nativeAudioMerge( blankAudioMergeInfo );
			Logger.info( "JNIMsg", "startBlankAudioMerge end" );
			if ( blankAudioMergeOrNot == false )
			{
				blankAudioMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
				Logger.info( "JNIMsg", "defaultAudioMerge mergedAudioClipPath Changed to " + blankAudioMergeInfo.mergedAudioClipPath );
			}
			tempFilePaths.add( blankAudioMergeInfo.mergedAudioClipPath );
		}
	}

	/**
	 * Collects every video clip, in clip order, for the native audio split and fills demuxInfo,
	 * which mergeOriginAudio and the mux steps read afterwards. Non-video clips are skipped, so
	 * every list index counts video clips only.
	 */
	public static void demuxClips( final String workspace, final String effectPath )
	{
		demuxInfo = new DemuxedAVInfo();
		demuxInfo.inputMediaClipPath = new ArrayList<String>();
		demuxInfo.outputAudioClipPath = new ArrayList<String>();
		demuxInfo.outputTrimMediaClipPath = new ArrayList<String>();
		demuxInfo.mediaClipTotalNum = 0;
		int totoalClipnum = project.getClipList().size();
		demuxInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
		demuxInfo.tmpFileDir = FileManager.getTempDir();

		demuxInfo.mediaClipNeedTrim = new ArrayList<String>();
		demuxInfo.startTime = new ArrayList<String>();
		demuxInfo.endTime = new ArrayList<String>();
		demuxInfo.vidClipsRealTime = new ArrayList<String>();
		demuxInfo.vidClipsUnCutTime = new ArrayList<String>();

		for ( int i = 0; i < totoalClipnum; i++ )
		{
			MediaClipEntity mediaClip = ( MediaClipEntity )project.getClipList().get(i);
			if ( mediaClip.type == MediaType2.Video )
			{
				String videoPath = mediaClip.path;

				demuxInfo.mediaClipTotalNum++;
				demuxInfo.inputMediaClipPath.add( videoPath );
				// Both trim points at 0 mean untrimmed: start and end go as 0 and the real time is
				// the full duration. Otherwise a trim from 1.5 s to 4.0 s sends 1500 and 4000 with
				// a real time of 2500.
				if ( mediaClip.trimStartTime == 0 && mediaClip.trimEndTime == 0 )
				{
					demuxInfo.mediaClipNeedTrim.add( "0" );
					demuxInfo.startTime.add( "0" );
					demuxInfo.endTime.add( "0" );

					//原始视频片段转码录制的时间
					int trimDur = ( int )(mediaClip.duration * 1000.0);
					demuxInfo.vidClipsRealTime.add( "" + trimDur );
					Logger.info( "JNIMsg", "demux VideoCreator.vidCLipsRealTime[" + i + "] = " + trimDur + " ms" );
				}
				else
				{
					demuxInfo.mediaClipNeedTrim.add( "1" );
					demuxInfo.startTime.add( "" + ( int )(mediaClip.trimStartTime * 1000.0) );
					demuxInfo.endTime.add( "" + ( int )(mediaClip.trimEndTime * 1000.0) );
					//原始视频片段根据剪切点转码录制的时间
					int trimDur = ( int )(( mediaClip.trimEndTime - mediaClip.trimStartTime ) * 1000.0);
					demuxInfo.vidClipsRealTime.add( "" + trimDur );
					Logger.info( "JNIMsg", "demux VideoCreator.vidClipsRealTime[" + i + "] = " + trimDur + " ms" );
				}
				// The uncut time is always the full source duration, trimmed or not.
				int trimDur = ( int )(mediaClip.duration * 1000.0);
				demuxInfo.vidClipsUnCutTime.add( "" + trimDur );

			}
		}

		//no media info
		if(demuxInfo.mediaClipTotalNum == 0){
			// Returns before the output paths, the target length and the native call, leaving
			// mediaClipTotalNum at 0, which every caller checks before merging original audio.
			return;
		}
		
		// Output names are numbered from 1 in video-clip order: the first video clip gets the root
		// folder plus 1.aac and 1_trim.aac. All of them are marked temporary.
		for ( int i = 1; i <= demuxInfo.mediaClipTotalNum; i++ )
		{
			demuxInfo.outputAudioClipPath.add( FileManager.getDefaultRootDir() + i + ".aac" );
			tempFilePaths.add( demuxInfo.outputAudioClipPath.get(i - 1) );
			demuxInfo.outputTrimMediaClipPath.add( FileManager.getDefaultRootDir() + i + "_trim" + ".aac" );
			tempFilePaths.add( demuxInfo.outputTrimMediaClipPath.get(i - 1) );

		}

		// 获取所有视频时间，作为总的音频合并指定的目标时间长度
		demuxInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );
		Logger.info( "JNIMsg", "dataDemux totoalMergeAudioTime =" + demuxInfo.totoalMergeAudioTime + "ms" );

		Logger.info( "JNIMsg", "nativeAVSplit start" );

		demuxInfo.toUri();
		// Blocks until the split ends; mergeOriginAudio then takes the .aac paths as its inputs.
		VideoMuxer.nativeAVSplit( demuxInfo );
		Logger.info( "JNIMsg", "nativeAVSplit end" );
	}

	/**
	 * Merges all sound-effect records into one AAC, mirroring mergeBgMusic, including the 0.15 s
	 * trim clamp and the neutral 50 for several records without a volume difference. The record
	 * list must not be empty.
	 */
	public static void mergeFxSound( final String workspace, final String effectPath )
	{
		fxSoundMergeInfo = new MergeAudioInfo();
		fxSoundMergeInfo.inputMediaClipPath = new ArrayList<String>();
		fxSoundMergeInfo.mergedAudioClipPath = FileManager.getDefaultRootDir() + "FXSoundMerged.aac";
		fxSoundMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
		fxSoundMergeInfo.FastExportModeIsEnabled = fastExportMode ? 1 : 0;
		int fxSoundNum = project.getRecordList().size();
		for ( int j = 0; j < fxSoundNum; j++ )
		{
			fxSoundMergeInfo.inputMediaClipPath.add(
					( (RecordEntity)project.getRecordList().get(j) ).srcPath );
		}
		fxSoundMergeInfo.tmpFileDir = FileManager.getTempDir();
		fxSoundMergeInfo.soundedAudioClipTotalNum = fxSoundNum;
		RecordEntity fxSound = ( RecordEntity )project.getRecordList().get(0);
		int fxSoundDur = ( int )( fxSound.soundDuration * 1000 );

		fxSoundMergeInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );

		fxSoundMergeInfo.startTime = new ArrayList<String>();
		fxSoundMergeInfo.endTime = new ArrayList<String>();
		fxSoundMergeInfo.audioClipDuration = new ArrayList<String>();
		fxSoundMergeInfo.audioTrimOrNot = new ArrayList<String>();
		fxSoundMergeInfo.trimStartTime = new ArrayList<String>();
		fxSoundMergeInfo.trimEndTime = new ArrayList<String>();
		fxSoundMergeInfo.InputMediaClipVol = new ArrayList<String>();

		for ( int j = 0; j < fxSoundNum; j++ )
		{
			RecordEntity fxSoundTmp = ( RecordEntity )project.getRecordList().get(j);
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound srcPath =" + fxSoundTmp.srcPath );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound origin audio Volume =" + fxSoundTmp.videoVolume );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound Volume =" + fxSoundTmp.soundVolume );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound trimStartTime =" + fxSoundTmp.trimStartTime );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound trimEndTime =" + fxSoundTmp.trimEndTime );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound gVideoStartTime =" + fxSoundTmp.gVideoStartTime );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound gVideoEndTime =" + fxSoundTmp.gVideoEndTime );
			Logger.info( "JNIMsg",
					"FxSound:the " + (j + 1) + " th FxSound musicDuration =" + fxSoundTmp.soundDuration );

			// As with music, the last record's percentages remain, e.g. soundVolume 60 becomes
			// 0.6.
			fxSoundMergeInfo.volume = fxSoundTmp.soundVolume * 1.0f / 100.0;
			fxSoundMergeInfo.originAudioVolume = fxSoundTmp.videoVolume * 1.0f / 100.0;
			float trimDurtmp = 0.0f;
			float musicDurtmp = 0.0f;
			musicDurtmp = fxSoundTmp.gVideoEndTime - fxSoundTmp.gVideoStartTime;
			fxSoundMergeInfo.startTime.add( "" + ( int )(fxSoundTmp.gVideoStartTime * 1000) );
			fxSoundMergeInfo.endTime.add( "" + ( int )(fxSoundTmp.gVideoEndTime * 1000) );
			// uniform media clip volume
			if ( fxSoundNum != 1 && !FxVolumeManager.getInstance().checkVolumeDifference() )
				fxSoundMergeInfo.InputMediaClipVol.add( "50" );
			else
				fxSoundMergeInfo.InputMediaClipVol.add( "" + fxSoundTmp.soundVolume );

			if ( fxSoundTmp.trimStartTime != 0 || fxSoundTmp.trimEndTime != 0 )
			{
				fxSoundMergeInfo.audioTrimOrNot.add( "1" );
				fxSoundMergeInfo.trimStartTime.add( "" + ( int )(fxSoundTmp.trimStartTime * 1000) );
				trimDurtmp = fxSoundTmp.trimEndTime - fxSoundTmp.trimStartTime;
				Logger.info( "JNIMsg", "trimDurtmp =" + trimDurtmp + " soundDurtmp = " + musicDurtmp );
				if ( (trimDurtmp > musicDurtmp) || ((trimDurtmp <= musicDurtmp) && (trimDurtmp + 0.15f > musicDurtmp)) )
				{
					Logger.info( "JNIMsg", "FxSoundInfo:the " + (j + 1) + " th sound trimEndTime is adjusted to " + (fxSoundTmp.trimStartTime + musicDurtmp + 0.0005f) );
					fxSoundMergeInfo.trimEndTime.add( "" + ( int )(MathUtil.roundFloat(fxSoundTmp.trimStartTime + musicDurtmp, 3, 4) * 1000) );
				}
				else
				{
					fxSoundMergeInfo.trimEndTime.add( "" + ( int )(fxSoundTmp.trimEndTime * 1000) );
				}
				fxSoundMergeInfo.audioClipDuration.add( "" + ( int )(fxSoundTmp.soundDuration * 1000) );
			}
			else
			{
				Logger.info( "JNIMsg",
						"soundDurtmp = " + musicDurtmp + " FxSound.soundDuration = " + fxSoundTmp.soundDuration );
				if ( musicDurtmp >= fxSoundTmp.soundDuration )
				{
					fxSoundMergeInfo.audioTrimOrNot.add( "0" );
					fxSoundMergeInfo.trimStartTime.add( "0" );
					fxSoundMergeInfo.trimEndTime.add( "0" );
					fxSoundMergeInfo.audioClipDuration.add(
							"" + ( int )(fxSoundTmp.soundDuration * 1000) );
				}
				else
				{
					fxSoundMergeInfo.audioTrimOrNot.add( "1" );
					fxSoundMergeInfo.trimStartTime.add( "0" );
					fxSoundMergeInfo.trimEndTime.add( "" + ( int )(musicDurtmp * 1000) );
					Logger.info( "JNIMsg",
							"FXSoundMerge:the " + (j + 1) + " th fx sound trimEndTime is adjusted to " + musicDurtmp );
					fxSoundMergeInfo.audioClipDuration.add( "" + ( int )(fxSoundTmp.soundDuration * 1000) );
				}
			}
		}
		int originVolume = fxSoundMergeInfo.totoalMergeAudioTime;
		// Same shortcut test as for music; the next condition also requires a sound volume of
		// exactly 50.
		if ( fxSoundNum == 1 && fxSound.trimStartTime == 0 &&
				(fxSound.trimEndTime == 0 || fxSound.trimEndTime == fxSound.soundDuration) &&
				fxSoundDur >= originVolume &&
				fxSound.gVideoStartTime == 0 && fxSound.gVideoEndTime >= project.getVolume() )
		{
			// The shortcut needs volume 50 whether or not the project has video; any other volume
			// goes through the native merge.
			if ( fxSound.soundVolume == 50 )
			{
				fxSoundMergeInfo.mergedAudioClipPath = fxSoundMergeInfo.inputMediaClipPath.get(0);
				return;
			}
		}

		Logger.info( "JNIMsg", "fx sound -> nativeAudioMerge start" );
		fxSoundMergeInfo.toUri();
		boolean fxSoundMergeOrNot = VideoMuxer.nativeAudioMerge(fxSoundMergeInfo);
		Logger.info( "JNIMsg", "fx sound -> nativeAudioMerge end" );
		if ( fxSoundMergeOrNot == false )
		{
			fxSoundMergeInfo.mergedAudioClipPath = VideoMuxer.nativeSetAudioMergePath();
			Logger.info( "JNIMsg", "FXSoundMerge mergedAudioClipPath Changed to " + fxSoundMergeInfo.mergedAudioClipPath );
		}

		tempFilePaths.add( fxSoundMergeInfo.mergedAudioClipPath );
	}

	/**
	 * Merges the audio demuxed from each video clip back onto the timeline as one track and leaves
	 * it in originAudioMergeInfo.mergedAudioClipPath. It must run after demuxClips has collected
	 * at least one video clip, since its inputs and clip count come from
	 * demuxInfo.outputAudioClipPath.
	 */
	public static void mergeOriginAudio( final Context context, final String workspace, final String effectPath )
	{
		// 调用原音频合并合并接口 demuxInfo added
		originAudioMergeInfo = new MergeAudioInfo();
		originAudioMergeInfo.inputMediaClipPath = new ArrayList<String>();

		String oneMinuteBlankAudioPath;

		originAudioMergeInfo.mergedAudioClipPath = FileManager.getDefaultRootDir() + "originmerged.aac";
		originAudioMergeInfo.oneMinueBlankAudioPath = FileManager.getBlankAacPath();
		originAudioMergeInfo.FastExportModeIsEnabled = fastExportMode ? 1 : 0;
		int totoalClipnum = demuxInfo.outputAudioClipPath.size();

		for ( int j = 0; j < totoalClipnum; j++ )
		{
			originAudioMergeInfo.inputMediaClipPath.add( demuxInfo.outputAudioClipPath.get(j) );
		}

		oneMinuteBlankAudioPath = originAudioMergeInfo.oneMinueBlankAudioPath;

		// The blank AAC is copied from the app's raw resource when missing; a failed copy is only
		// printed and the merge still proceeds.
		File defaultBlankAudio = new File( oneMinuteBlankAudioPath );
		if ( !defaultBlankAudio.exists() )
		{
			try
			{
				copyBlankAudio(context, oneMinuteBlankAudioPath);
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}

		originAudioMergeInfo.tmpFileDir = FileManager.getTempDir();
		originAudioMergeInfo.soundedAudioClipTotalNum = totoalClipnum;

		originAudioMergeInfo.startTime = new ArrayList<String>();
		originAudioMergeInfo.endTime = new ArrayList<String>();
		originAudioMergeInfo.audioClipDuration = new ArrayList<String>();

		// Timeline positions come from each video clip's gVideoClipStartTime and
		// gVideoClipEndTime, in the same order as the demux outputs: a clip from 3.0 s to 7.5 s
		// sends 3000, 7500 and a duration of 4500. Each video path is also appended once more to
		// demuxInfo.inputMediaClipPath.
		for ( MediaClipEntity mediaClip : project.getClipList() )
		{
			String videoPath = mediaClip.path;
			if ( mediaClip.type == MediaType2.Video )
			{
				demuxInfo.inputMediaClipPath.add( videoPath );

				originAudioMergeInfo.startTime.add( "" + ( int )(mediaClip.gVideoClipStartTime * 1000.0) );
				originAudioMergeInfo.endTime.add( "" + ( int )(mediaClip.gVideoClipEndTime * 1000.0) );
				originAudioMergeInfo.audioClipDuration.add( "" + ( int )( (mediaClip.gVideoClipEndTime - mediaClip.gVideoClipStartTime) * 1000.0 ) );
			}
		}

		originAudioMergeInfo.audioTrimOrNot = new ArrayList<String>();
		originAudioMergeInfo.trimStartTime = new ArrayList<String>();
		originAudioMergeInfo.trimEndTime = new ArrayList<String>();
		originAudioMergeInfo.InputMediaClipVol = new ArrayList<String>();

		// Every demuxed track gets no trim and the neutral volume 50.
		for ( int i = 0; i < totoalClipnum; i++ )
		{
			originAudioMergeInfo.audioTrimOrNot.add( "0" );
			originAudioMergeInfo.trimStartTime.add( "0" );
			originAudioMergeInfo.trimEndTime.add( "0" );
			originAudioMergeInfo.InputMediaClipVol.add( "50" );

		}

		originAudioMergeInfo.totoalMergeAudioTime = ( int )( project.getVolume() * 1000 );

		Logger.info( "JNIMsg",
				"totoalMergeAudioTime =" + originAudioMergeInfo.totoalMergeAudioTime + "ms" );

		// Despite its name, totoalClipTime holds the count of all clips, not only video clips.
		int totoalClipTime = project.getClipList().size();
		Logger.info( "JNIMsg", "totoalClipnum =" + totoalClipTime );

		// With one video clip and one clip in total, the demuxed track already covers the timeline
		// and is used directly. Otherwise the native merge runs with isOriginAudioMergeOrNot set,
		// and the path stays at originmerged.aac whatever the call returns.
		if ( totoalClipnum == 1 && totoalClipTime == 1 )
		{
			originAudioMergeInfo.mergedAudioClipPath = demuxInfo.outputAudioClipPath.get(0);

		}
		else
		{
			tempFilePaths.add( originAudioMergeInfo.mergedAudioClipPath );
			Logger.info( "JNIMsg", "origin audio nativeAudioMerge start" );
			originAudioMergeInfo.isOriginAudioMergeOrNot = 1;
			originAudioMergeInfo.toUri();
			VideoMuxer.nativeAudioMerge( originAudioMergeInfo );
			Logger.info( "JNIMsg", "nativeAudioMerge end" );

		}
	}

	/**
	 * Starts a background thread that polls the native frame counter every 200 ms and reports
	 * percent progress for the given route. The thread stops when muxStatus becomes 1 or the
	 * counter reaches output_frameCnt, and at once when progressHandler is null. Callers set
	 * muxStatus to 0 before starting it, or the loop would end on its first check.
	 */
	public static void startMuxProgressMonitor( final int output_frameCnt, final int status )
	{
		Logger.info( "VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + output_frameCnt );
		new Thread( new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					if ( progressHandler != null )
					{
						while ( muxStatus != 1 )
						{
							int mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
							Logger.info( "JNIMsg", "VideoCreator.updateMuxUI mProgress:" + mProgress + " output_frameCnt:" + output_frameCnt );
							// Only counts strictly between 0 and the total are reported, as an
							// integer percent: 150 of 600 frames gives 25. The reports of 0 and
							// 100 come from exportVideo itself.
							if ( mProgress > 0 && mProgress < output_frameCnt )
							{
								updateProgress( ( mProgress * 100 ) / output_frameCnt, status );
							}

							if ( mProgress >= output_frameCnt )
							{
								break;
							}

							Thread.sleep( 200 );
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		} ).start();
	}

	/**
	 * update the process of animation that transfer video to gif.
	 * 
	 * @param output_frameCnt
	 *            the total frame count of the animation
	 * @param status
	 *            the route flag passed to updateProgress
	 */
	public static void startGifProgressMonitor( final int output_frameCnt, final int status )
	{
		Logger.info( "VideoCreator", "VideoCreator.updateMuxUI begin ~ output_frameCnt:" + output_frameCnt );
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if ( progressHandler != null )
					{
						// Same polling as the mux monitor, on the same native counter, but stopped
						// by gifStatus, which exportVideo sets to 1 after the conversion.
						while ( gifStatus != 1 )
						{
							int mProgress = VideoMuxer.nativeGetTranscodingRunningInfo();
							Logger.info( "JNIMsg", "VideoCreator.updateToGifUI mProgress:" + mProgress + " output_frameCnt:" + output_frameCnt );
							if ( mProgress > 0 && mProgress < output_frameCnt )
							{
								updateProgress( ( mProgress * 100 ) / output_frameCnt, status );
							}

							if ( mProgress >= output_frameCnt )
							{
								break;
							}

							Thread.sleep( 200 );
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		} ).start();
	}

	// routeFlag: 1 for the video export, 2 for the GIF conversion
	public static void updateProgress( int progress, int routeFlag )
	{
		// Posts a message whose bundle holds state (the route) and progress to progressHandler,
		// and does nothing when the handler is null.
		if ( VideoCreator.progressHandler != null )
		{
			Logger.info( "VideoCreator", "updateProgress progress:" + progress );
			Message msg = new Message();
			Bundle data = new Bundle();
			// At 100 the code is 24 when that step ends the export: the mux without a GIF, or the
			// GIF route. A mux that finishes ahead of a GIF still sends 22, like any partial
			// progress. A route-2 report of 100 without gifOutput matches no branch and leaves
			// what at its default of 0.
			if ( progress == 100 )
			{
				if ( !VideoCreator.gifOutput && 1 == routeFlag )
				{
					msg.what = 24;
				}
				else if ( VideoCreator.gifOutput && 1 == routeFlag )
				{
					msg.what = 22;
				}
				else if ( VideoCreator.gifOutput && 2 == routeFlag )
				{
					msg.what = 24;
				}
			}
			else
			{
				msg.what = 22;
			}
			data.putInt( "state", routeFlag );
			data.putInt( "progress", progress );
			msg.setData( data );
			VideoCreator.progressHandler.sendMessage( msg );

			// On supported or hardware-supported devices, the same percent also goes to
			// progressReporter as the message code.
			if ( FxConfig.isSupportedDevice( VideoEditorApplication.getInstance() ) || FxConfig.isHardwareSupported(
					VideoEditorApplication.getInstance() ) )
			{
				progressReporter.sendEmptyMessage( progress );
			}

		}
	}

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first loads
	 * VideoCreator. It turns each progress value into debug text with elapsed time, speed rate,
	 * free memory and free storage.
	 */
	static Handler progressReporter = new Handler()
	{
		long baseTime = 0;

		@Override
		public void handleMessage( Message msg )
		{
			// A report of 0 marks the start, and elapsed time counts from it. Before any such
			// report, baseTime is 0 and elapsedTime is the raw clock value.
			if ( msg.what == 0 )
			{
				baseTime = TimeUtil.currentTimeMillis();
			}

			elapsedTime = TimeUtil.currentTimeMillis() - baseTime;

			// When exporting to the second SD card, storage type 2 and the external label are
			// used, and free space is read for that storage.
			int device_type = 1;
			String statStr = "";
			statStr += "\nRomType:Internal Storage";
			if ( VideoEditorApplication.isExportToSd2() )
			{
				device_type = 2;
				statStr += "\nRomType:External Storage";
			}
			long freeExternalSize = Tools.getSdCardFreeSize( device_type );

			// Speed ratio for the debug log: elapsed ms divided by (progress × 10 ×
			// MyView.outputVideoTime), with both divisors floored at 1 so progress 0 or a zero
			// total cannot divide by zero. For example, 5000 ms elapsed at progress 50 with
			// totalOutputTime 10 gives 5000 / 5000 = 1.0.
			float rate = MathUtil.roundFloat((float)elapsedTime / ((msg.what != 0 ? msg.what : 1) * 10.0f * (MyView.outputVideoTime == 0 ? 1
					: MyView.outputVideoTime)), 2, 0);

			// passTime adds this stage's elapsed seconds to MyView.exportPassTime, e.g. 5.0 + 12.5
			// = 17.5.
			String progressStr =
					"progress:" + msg.what + "/100" +
					"\npassTime:" + MathUtil.roundFloat((float)elapsedTime / 1000, 2, 0) + " + "
					+ MathUtil.roundFloat(MyView.exportPassTime, 2, 0) + " = "
					+ MathUtil.roundFloat(((float)elapsedTime / 1000) + MyView.exportPassTime, 2, 0) + "" +
					"\nrate:1-" + rate;

			progressStr += "\nRamAvaiMem:" + DeviceUtil.getAvailMemoryText(VideoEditorApplication.getInstance());

			// Free space is shown in units of 1073741824 bytes, one gibibyte.
			progressStr += statStr +
					"\nRomFreeSize:" + FileUtil.formatSize(freeExternalSize, 1073741824L);

			// The text is logged only on supported devices, although hardware-supported devices
			// also send messages to this handler.
			if ( FxConfig.isSupportedDevice( VideoEditorApplication.getInstance() ) )
			{
				DebugLog.log( progressStr );
			}
		}

	};

}
