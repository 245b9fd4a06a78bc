package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vip.AdSwitchUtil;

/** The trim screen plays an mkv through the ffmpeg player (VlcMediaPlayer): the frames it draws are the video's own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimFramePlayerTest {
    /** Each drawn frame: {video time (s) read from its brightness, x of its bright/dark edge}. */
    private final List<float[]> frames = new ArrayList<>();
    /** The threads that drew them. */
    private final Set<Thread> drawers = new HashSet<>();

    @Test
    public void mkvPreviewDrawsTheVideosFramesOfTheChosenPart() throws Exception {
        // 322 wide (not a multiple of 4); left half's luma is 50 * t, right half black; a key frame each second
        File video = ToolsDevice.video("ramp.mkv", "322x240", 4);
        ToolsDevice.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "color=black:s=322x240:r=25,geq=lum='if(lt(X,W/2),T*50,16)':cb=128:cr=128", "-f", "lavfi", "-i",
                "sine=frequency=440", "-t", "4", "-shortest", "-g", "25", "-pix_fmt", "yuv420p", video.getPath());
        AdSwitchUtil.setVip(RuntimeEnvironment.getApplication(), true); // a paid user, as in TrimJobTest
        Activity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        ToolsDevice.toolsTab(home).findViewById(R.id.rl_tool_cut).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker).setup().get();
        Activity trim = Robolectric.buildActivity(TrimQuickActivity.class, ToolsDevice.pick(picker)).setup().get();

        // an mkv shows on the ffmpeg player's surface, which comes up as a 320x240 screen area
        SurfaceView surface = trim.findViewById(R.id.player_surface_vlc);
        assertTrue(surface.isShown());
        SurfaceHolder screen = screen();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(screen);
            callback.surfaceChanged(screen, PixelFormat.RGBA_8888, 320, 240);
        }
        TextView end = trim.findViewById(R.id.tx_trim_2);
        ToolsDevice.await(() -> end.getText().toString().equals("00:04") && count() > 0); // prepared, previewing
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(); // the first progress tick pauses the preview

        ToolsDevice.preciseTime(trim, "2", "3");
        Thread.sleep(300);
        synchronized (frames) {
            frames.clear();
        }
        trim.findViewById(R.id.img_video).performClick(); // play the chosen part
        int seen = -1;
        for (int i = 0; i < 150 && (count() == 0 || count() != seen); i++) { // until it stops drawing
            seen = count();
            ShadowLooper.idleMainLooper();
            Thread.sleep(500);
        }

        float last = 0;
        synchronized (frames) {
            assertTrue("frames " + frames.size(), frames.size() >= 15);
            assertEquals("first frame's time", 2.0, frames.get(0)[0], 0.15);
            for (float[] frame : frames) {
                assertEquals("edge at t=" + frame[0], 160, frame[1], 6); // whole frame, unsheared, in place
                last = Math.max(last, frame[0]);
            }
        }
        assertEquals("last frame's time", 3.0, last, 0.25); // stops at the part's end, not the video's
    }

    /** Pause, then play again at once, while the ffmpeg player plays: one thread goes on drawing the video. */
    @Test
    public void pauseThenPlayAtOnceLeavesOneThreadDrawing() throws Exception {
        VlcMediaPlayer player = preparedPlayer();
        player.start();
        Thread.sleep(500);
        player.pause();
        player.start();
        Thread.sleep(300); // the paused thread has drawn its last frame
        synchronized (frames) {
            drawers.clear();
        }
        Thread.sleep(1000);
        player.release();
        synchronized (frames) {
            assertEquals(drawers.toString(), 1, drawers.size());
        }
    }

    /** Play, then pause at once, as the trim screen's first progress tick does: the ffmpeg player still draws a frame. */
    @Test
    public void playThenPauseAtOnceDrawsAFrame() throws Exception {
        VlcMediaPlayer player = preparedPlayer();
        player.start();
        player.pause();
        ToolsDevice.await(() -> count() > 0);
        player.release();
    }

    /** The ffmpeg player, prepared on a 4 s mkv and drawing on screen(). */
    private VlcMediaPlayer preparedPlayer() throws Exception {
        File video = ToolsDevice.video("clip.mkv", "320x240", 4);
        VlcMediaPlayer player = new VlcMediaPlayer();
        player.setDataSource(video.getPath());
        player.setDisplay(screen());
        boolean[] prepared = {false};
        player.setOnPreparedListener(mp -> prepared[0] = true);
        player.prepareAsync();
        ToolsDevice.await(() -> prepared[0]);
        return player;
    }

    private int count() {
        synchronized (frames) {
            return frames.size();
        }
    }

    /** A 320x240 screen area: each frame drawn on it is measured on row 180. */
    private SurfaceHolder screen() {
        Bitmap pixels = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(pixels);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                int left = Color.green(pixels.getPixel(40, 180));
                int edge = 0;
                while (edge < 320 && Color.green(pixels.getPixel(edge, 180)) > left / 2) edge++;
                synchronized (frames) {
                    frames.add(new float[]{(left * 219f / 255 + 16) / 50, edge}); // RGB from luma 50 * t
                    drawers.add(Thread.currentThread());
                }
            }
        };
    }
}
