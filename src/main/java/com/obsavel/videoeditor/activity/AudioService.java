/*
 * A service that plays one media file between a start and an end time. The first start command
 * builds a MediaPlayer from the "path", "starttime", "endtime" and "isLoop" extras and seeks to
 * the start. It then schedules a ProgressTask every 50 ms, which seeks back to the start when
 * looping or pauses once the end is near. Later start commands reuse the existing player and only
 * restart it if it is not playing. Playback completion stops the service, and onDestroy cancels
 * the timer and releases the player.
 */
package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

import app.storage.MediaPlayerSources;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
    private final IBinder binder = new LocalBinder();
    MediaPlayer mediaPlayer;
    private boolean loop = false;
    private Timer timer = null;
    private ProgressTask progressTask = null;
    private int endTime;
    private int startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // Natural completion ends the service, which triggers onDestroy to release the player.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info("AUDIOSERVICE", "AudioService onDestroy entry");
        if (mediaPlayer != null) {
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
                if (progressTask != null)
                    progressTask.cancel();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == intent) {
            Logger.info("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
            // Returning 0 is START_STICKY_COMPATIBILITY.
            return 0;
        }
        if (mediaPlayer == null) {
            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                Logger.warn("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
                return 0;
            }
            String path = bundle.getString("path");
            // Times are in milliseconds, as seekTo expects; a missing extra reads as 0, and an
            // endTime of 0 makes the first tick pause or loop at once, since time + 50 >= 0.
            startTime = bundle.getInt("starttime");    //这里的值对应着 播放视频/音乐的开始时间
            endTime = bundle.getInt("endtime"); //对应着播放视频/音乐的结束时间
            loop = bundle.getBoolean("isLoop");//是否循环播放
            mediaPlayer = new MediaPlayer();

            // Any failure here releases the player and nulls it, so the next start command tries
            // to build it again.
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                MediaPlayerSources.setPlayerDataSource(mediaPlayer, path);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.seekTo(startTime);
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return 0;
            }
            if (timer == null)//如果timer还没有创建
            {
                //这里创建timer
                timer = new Timer(true);
            }
        }

        // If the player is already playing, the command changes nothing; otherwise looping is
        // applied again and the progress task is replaced.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.setLooping(loop);
            //【注意】先把timer清空
            if (timer != null)
                timer.purge();
            else
                timer = new Timer(true);
            // 避免重复添加ProgressTask
            if (progressTask != null) {
                try {
                    // A cancelled TimerTask cannot be scheduled again, so a fresh ProgressTask is
                    // built each time.
                    progressTask.cancel();
                    progressTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progressTask = new ProgressTask();
            mediaPlayer.start();
            // The first check runs immediately, then one every 50 ms on the timer's daemon thread.
            timer.schedule(progressTask, 0, 50);
        }
        return START_STICKY;
    }


    /**
     * 定时器timer会来启动ProgressTask。
     * 这是它的实现（Override TimerTask）
     */
    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, not the main thread.
            Logger.info("AUDIOSERVICE", "AudioService continue");
            try {
                if (mediaPlayer == null)
                    return;
                if (mediaPlayer.isPlaying()) {
                    Logger.info("AUDIOSERVICE", "AudioService getDuration");
                    //获取视频的播放时间
                    int time = mediaPlayer.getCurrentPosition();
                    Logger.info("AudioService", "time:" + time + "  duration:" + mediaPlayer.getDuration());
                    //当前进度加上50毫秒大于或等于截取的末尾时间时，循环则回到开头，否则暂停
                    if ((time + 50) >= endTime) {
                        Logger.info("AUDIOSERVICE", "reach end_time" + endTime + "seekto start_time" + startTime + " isLoop:" + loop);
                        if (loop)
                            mediaPlayer.seekTo(startTime);
                        else
                            mediaPlayer.pause();
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * It has no members, so a bound client gets only a handle and no access to the player.
     */
    class LocalBinder extends Binder {
    }
}
