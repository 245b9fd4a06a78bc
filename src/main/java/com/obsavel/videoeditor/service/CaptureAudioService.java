/*
 * Plays one audio clip between a start time and an end time, looping that range, for clients bound
 * through LocalBinder. startPlay raises the shared playState flag and runs AudioTimerTask every
 * 250 ms. The task builds and prepares a MediaPlayer when none is playing, jumps back to
 * start_time when playback nears end_time, and stops itself once playState is cleared. onPrepared
 * starts playback only when autoPlay, directPlay and playState are all set, while playAudioDirect
 * starts a player that is already prepared. pausePlay, stopPlay and onDestroy clear playState and
 * cancel the timer; stopPlay also releases the player and forgets the clip.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

import app.storage.MediaPlayerSources;

import org.dradelor.videoeditor.database.SoundEntity;

public class CaptureAudioService extends Service implements OnCompletionListener, OnErrorListener,
		OnSeekCompleteListener, OnPreparedListener {
	/**
	 * These flags are static, so they belong to the process rather than the instance. Other
	 * classes can read and write them, and onCreate resets playState and prepared for each new
	 * service.
	 */
	public static boolean playState = false;
	public static boolean directPlay = false;
	private SoundEntity soundEntity;
	public static boolean prepared = false;
	public static boolean autoPlay = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Set when initPlayer begins and cleared by onPrepared, onError, a failed init, stopTimerTask
	 * or stopMediaPlayer. While it is true, initPlayer returns 0 at once, so the 250 ms timer
	 * cannot start a second preparation.
	 */
	private boolean preparing = false;
	
	// 播放音频定时器
	private Timer timer = null;
	// 播放音频定时任务
	private AudioTimerTask audioTimerTask = null;
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public CaptureAudioService getService() {
			return CaptureAudioService.this;
		}
	}

	/**
	 * 绑定服务
	 * 
	 * @param intent
	 */
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 播放完成的回调方法
	 * 
	 * @param mp
	 */
	public void onCompletion(MediaPlayer mp) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onCompletion entry player1:"
				+ mp + " | playState:" + playState);
	}

	/**
	 * 创建服务回调的方法
	 */
	public void onCreate() {
		super.onCreate();
		playState = false;
		prepared = false;
		// This first player gets no data source or listeners. The first initPlayer stops, releases
		// and replaces it.
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 销毁服务回调方法
	 */
	public synchronized void onDestroy() {
		Logger.info("CaptureAudioService", "onDestroy");
		playState = false;
		stopPlay();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onError entry player:"
				+ mediaPlayer + " what:" + what + " extra:" + extra + " | playState:" + playState);
		preparing = false;
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion, which here only logs.
		return false;
	}

	/**
	 * 准备完成的回调方法
	 * 
	 * @param mp
	 */
	public void onPrepared(MediaPlayer mp) {
		Logger.info("CaptureAudioService", "CaptureAudioService.onPrepared entry player1:"
				+ mediaPlayer + " | playState:" + playState);
		try {
			// A player that is already playing is left alone and does not set prepared.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				Logger.info("CaptureAudioService", "CaptureAudioService.onPrepared entry player2:"
						+ mediaPlayer + " | playState:" + playState);
				
				Logger.info(null, "TestTime onPrepared 3333");
				
				if (autoPlay && directPlay) {
					if (soundEntity != null) {
						// Seeks to the clip's start before starting, so playback begins at
						// start_time rather than at zero.
						mediaPlayer.seekTo(soundEntity.start_time);
					}
					if (playState) {
						
						Logger.info(null, "TestTime onPrepared 4444");
						
						mediaPlayer.start();
					}else{
						Logger.info(null, "TestTime onPrepared 5555");
					}
				}

				// prepared is set even when playback was not started, which is what lets
				// playAudioDirect start this player later.
				prepared = true;
				preparing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
		}

	}

	public void onSeekComplete(MediaPlayer mp) {
		try {

			Logger.info("CaptureAudioService", "CaptureAudioService.onSeekComplete entry player:"
					+ mediaPlayer + " mp:" + mp + " pos:" + mp.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解绑服务回调方法
	 * 
	 * @param intent
	 */
	public boolean onUnbind(Intent intent) {
		Logger.info("CaptureAudioService", "onUnbind");
		// Only the timer is stopped on unbind. The player and its state remain until stopPlay or
		// onDestroy.
		stopTimerTask();
		return super.onUnbind(intent);

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * 开始播放或者继续播放开启timer
	 */
	public synchronized void startPlay() {
		Logger.info("CaptureAudioService", "startPlay");
		// A clip is required. After stopMediaPlayer clears soundEntity, startPlay does nothing
		// until setSoundEntity is called again.
		if (soundEntity == null) {
			return;
		}
		prepared = false;
		playState = true;

		stopTimerTask();
		timer = new Timer(true);
		audioTimerTask = new AudioTimerTask();
		// Runs on a daemon Timer thread, first at once and then every 250 ms. Any previous timer
		// was cancelled just above, so only one task ticks at a time.
		timer.schedule(audioTimerTask, 0, 250);
	}

	public void playAudioDirect() {
		Logger.info(null, "TestTime "+"CaptureAudioService playAudioDirect entry~ state:"+prepared+","+mediaPlayer+","+directPlay);
		// Does nothing unless a preparation has completed and directPlay is set. It changes
		// neither playState nor the timer.
		if (prepared) {
			if (directPlay) {
				if (mediaPlayer != null) {
					try {
						
						Logger.info(null, "TestTime "+"CaptureAudioService playAudioDirect begin~");
						if (soundEntity != null) {
							mediaPlayer.seekTo(soundEntity.start_time);
						}
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	/**
	 * 暂停播放
	 */
	public synchronized void pausePlay() {
		Logger.info("CaptureAudioService", "pausePlay");
		playState = false;
		stopTimerTask();
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置播放的音频
	 * 
	 * @param soundEntity
	 */
	public void setSoundEntity(SoundEntity soundEntity) {
		this.soundEntity = soundEntity;
	}

	/**
	 * Returns 1 after a synchronous prepare succeeds. Returns 0 when a preparation is already
	 * under way or when any step throws, and clears preparing in the throwing case.
	 */
	private synchronized int initPlayer(SoundEntity param) {
		if (preparing) {
			return 0;
		}
		preparing = true;
		Logger.info("CaptureAudioService", "initPlayer");
		try {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					mediaPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			MediaPlayerSources.setPlayerDataSource(mediaPlayer, param.path);
			// Volume falls as musicset_video rises: for example, 30 gives (100 - 30) / 100 = 0.70
			// on both channels.
			mediaPlayer.setVolume((100 - param.musicset_video) / 100.00f,
					(100 - param.musicset_video) / 100.00f);
			this.soundEntity = param;
			mediaPlayer.setLooping(param.isLoop);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			// prepare() blocks the calling thread, which is the timer thread when called from
			// AudioTimerTask, until the source is ready.
			mediaPlayer.prepare();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			return 0;
		}
	}

	
	public synchronized void stopPlay() {
		Logger.info("CaptureAudioService", "stopPlay");
		playState = false;
		stopTimerTask();
		stopMediaPlayer();
	}

	private synchronized void stopMediaPlayer() {
		Logger.info("CaptureAudioService", "stopMediaPlayer");
		
		preparing = false;
		if (mediaPlayer != null)
		{
			// Clearing the clip here is what makes the next startPlay do nothing until a new clip
			// is set.
			soundEntity = null;
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * 停止timer
	 */
	public synchronized void stopTimerTask() {
		Logger.info("CaptureAudioService", "stopTimerTask");
		preparing = false;
		// 停止定时任务
		if (timer != null) {
			// cancel also works when called from inside AudioTimerTask.run, where it ends the
			// schedule after the current run finishes.
			timer.purge();
			timer.cancel();
			timer = null;
		}
		if (audioTimerTask != null) {
			audioTimerTask.cancel();
			audioTimerTask = null;
		}
	}

	/**
	 * 音频播放进度timer
	 */
	private class AudioTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				Logger.info("CaptureAudioService", "AudioTimerTask " + "playState:" + playState
						);
				Logger.info(null, "TestTime "+"AudioTimerTask " + "playState:" + playState
						);
				if (playState) {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						
						Logger.info(null, "TestTime "+"AudioTimerTask 1111");
						int progressTemp = mediaPlayer.getCurrentPosition();
						// 即将到达结束时间时跳回开始时间
						if (progressTemp + 250 + 10 >= soundEntity.end_time) {
							Logger.info("CaptureAudioService", "reach end_time"
									+ soundEntity.end_time);
							 try{
								 mediaPlayer.seekTo(soundEntity.start_time);
							 }catch(Exception e)
							 {
								 e.printStackTrace();
							 }
							
						}
					} else {
						Logger.info(null, "TestTime "+"AudioTimerTask 2222");
						// Nothing is playing while playState is set, so a player must be built.
						// initPlayer's preparing guard stops overlapping attempts.
						initPlayer(soundEntity);
					}
				}

				else {
					Logger.info("CaptureAudioService", "AudioTimerTask - " + "playState:" + playState
							);
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
					}
					// Once playState is cleared, the task pauses the player and cancels its own
					// timer, so it ends without outside help.
					stopTimerTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
