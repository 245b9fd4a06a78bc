/*
 * Covers the GIF paths: gifTrim builds the legacy home, clicks its GIF popup's button, checks the
 * picker intent's editortype and builds the trim screen on the picked video, and clipSent reads
 * the first clip from the serialized project an intent carries. Tests follow the trim screen's
 * done through ConfigTextActivity to the export screen, cap a 35 s video at 30 s, run the sticker
 * tool offline and then with a GIF that ffmpeg writes, check that a rebound image cell ends on its
 * latest URL, and check the GIPHY search's offline and no-answer handling.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.GifSourcePopup;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.ClassRule;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.audiomix.FileManager;
import app.media.cache.ImageLoader;
import app.util.UrlEncoder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendRule;
import pl.droidsonroids.gif.GifImageView;

/** Make a GIF from a video; GIF stickers in the editor; the GIPHY searches without a network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifJobTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** The GIF trim screen on the newest video, from the GIF popup of the legacy home (as its "gifTrim" material opens it). */
    private static Activity gifTrim() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup is built on the home activity directly, so only its button's click handler is
        // exercised, not how the home opens it.
        new GifSourcePopup(home).getContentView().findViewById(R.id.btn_music_new).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals("gif_video", toPicker.getStringExtra("editortype"));
        Activity picker = Robolectric.buildActivity(EditorChooseActivityTab.class, toPicker).setup().get();
        // ToolsDevice.pick returns the intent the picker starts once its newest video is picked,
        // and that intent builds the trim screen.
        return Robolectric.buildActivity(GifTrimActivity.class, ToolsDevice.pick(picker)).setup().get();
    }

    /**
     * Expects a MediaDatabase under serializableImgData with at least one clip; a missing extra
     * gives a NullPointerException.
     */
    private static MediaClip clipSent(Intent intent) {
        return ((MediaDatabase) intent.getSerializableExtra("serializableImgData")).getClip(0);
    }

    /** Up to the GIF export screen: the GL render loop that feeds the export does not run under Robolectric. */
    @Test
    public void videoGoesToTheGifExportAtTheChosenQuality() throws Exception {
        // A 2 s video is under the 30 s cap, so the clip reaches both the text screen and the
        // export at 2000 ms.
        ToolsDevice.video("jump.mp4", "320x240", 2);
        Activity trim = gifTrim();
        shadowOf(trim).clickMenuItem(1); // done
        Intent toEditor = shadowOf(trim).getNextStartedActivity();
        assertEquals(2000, clipSent(toEditor).duration);
        // The trim screen's done starts ConfigTextActivity, built here on that same intent; its
        // next-tick item opens the quality dialog.
        Activity editor = Robolectric.buildActivity(ConfigTextActivity.class, toEditor).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_next_tick);
        RadioGroup quality = ShadowDialog.getLatestDialog().findViewById(R.id.rg_group);
        // The second radio button in rg_group is the choice that comes out as exportvideoquality 2
        // below.
        quality.getChildAt(1).performClick();

        Intent toExport = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), toExport.getComponent().getClassName());
        // The export intent is marked as a GIF export by a gif_video_activity extra whose value is
        // its own key.
        assertEquals("gif_video_activity", toExport.getStringExtra("gif_video_activity"));
        assertEquals(2, toExport.getIntExtra("exportvideoquality", 0));
        assertEquals(2000, clipSent(toExport).duration);
    }

    @Test
    public void aLongVideoGivesAGifOfAtMost30Seconds() throws Exception {
        // 35 s is over the limit, so done shows the gif_time_limited toast and sends the clip
        // trimmed to 0 through 30000 ms.
        ToolsDevice.video("long.mp4", "160x120", 35);
        Activity trim = gifTrim();
        shadowOf(trim).clickMenuItem(1);
        assertEquals(ToolsDevice.text(R.string.gif_time_limited), ShadowToast.getTextOfLatestToast());
        MediaClip clip = clipSent(shadowOf(trim).getNextStartedActivity());
        assertEquals(0, clip.startTime);
        assertEquals(30000, clip.endTime);
    }

    /**
     * The editor's GIF tool: its toolbox opens on a GIPHY page, whose search fails without a network
     * (GIPHY can't be reached here) and says so; a GIF from the phone then becomes a sticker.
     */
    @Test
    public void giphyFailsOfflineAndAGifFromThePhoneBecomesASticker() throws Exception {
        File video = ToolsDevice.video("party.mp4", "320x240", 3);
        MediaDatabase project = new MediaDatabase(FileManager.getOutputDir(3), VideoEditorApplication.getWorkDir());
        project.addClip(video.getPath(), "video", false);
        // as the editor's GIF tool opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigGifActivity.class)
                .putExtra("serializableImgData", project).putExtra("editorRenderTime", 0f)
                .putExtra("editorClipIndex", 0).putExtra("glWidthEditor", 320).putExtra("glHeightEditor", 240);
        ActivityController<ConfigGifActivity> shown = Robolectric.buildActivity(ConfigGifActivity.class, intent).setup();
        // Focus is given as on a phone; the add button is then awaited until it is enabled before
        // it is tapped.
        shown.windowFocusChanged(true);
        ConfigGifActivity gifs = shown.get();
        View add = gifs.findViewById(R.id.ib_add_sticker_conf_sticker);
        ToolsDevice.await(add::isEnabled);
        // Inside the try the network is down, so the tap's GIPHY search fails with network_bad;
        // closing the AutoCloseable brings it back before the local-GIF steps.
        try (AutoCloseable offline = ToolsDevice.noInternet()) {
            add.performClick();
            ToolsDevice.await(() -> ToolsDevice.text(R.string.network_bad).equals(ShadowToast.getTextOfLatestToast()));
        }
        // The tap also opened the toolbox as a popup window; after toolbox_0 it is measured and
        // laid out at 1080x900 before get_local_gif is clicked.
        View toolbox = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        toolbox.findViewById(R.id.toolbox_0).performClick(); // "from the phone"
        toolbox.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        toolbox.layout(0, 0, 1080, 900);
        toolbox.findViewById(R.id.get_local_gif).performClick();
        // get_local_gif starts a chooser, which the test answers with RESULT_OK and a file Uri to
        // a 1 s, 64x64, 10 fps GIF that ffmpeg writes under Pictures.
        Intent chooser = shadowOf(gifs).getNextStartedActivity();
        File gif = new File(Environment.getExternalStorageDirectory(), "Pictures/star.gif");
        gif.getParentFile().mkdirs();
        ToolsDevice.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1", gif.getPath());
        shadowOf(gifs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        ShadowLooper.idleMainLooper();
        shadowOf(gifs).clickMenuItem(R.id.action_next_tick);
        // Next-tick sets the result intent, whose project must now list exactly one GIF sticker.
        MediaDatabase result = (MediaDatabase) shadowOf(gifs).getResultIntent().getSerializableExtra("serializableImgData");
        assertEquals(1, result.getGifStickerList().size());
    }

    /** A GIF cell rebound while its old GIF still downloads keeps showing the GIF of its new item. */
    @Test
    public void reboundGifCellKeepsItsNewGif() throws Exception {
        List<Uri> shown = new ArrayList<>();
        // The cell records each Uri handed to setImageURI instead of showing it, so the test can
        // see which GIF was set last.
        GifImageView cell = new GifImageView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setImageURI(Uri uri) {
                shown.add(uri);
            }
        };
        String oldGif = backend.url() + "/files/art/cat-fx-1.png";
        String newGif = backend.url() + "/files/art/cat-fx-2.png";
        // The cached name of a URL is its UTF-8-encoded form plus .gif in the GIF preview dir; one
        // byte written there makes the new URL already saved.
        File saved = new File(FileManager.getGifPreviewDir() + UrlEncoder.encode(newGif, "UTF-8") + ".gif");
        Files.write(saved.toPath(), new byte[]{1}); // the new item's GIF was saved before
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.displayImageRefresh(oldGif, cell, "gif_guru", false);
        // The loop waits at most 600 x 50 ms = 30 s for a message 0 on the loader's static
        // handler, and the main looper is not idled meanwhile.
        Handler handler = ReflectionHelpers.getStaticField(ImageLoader.class, "handler");
        for (int i = 0; i < 600 && !handler.hasMessages(0); i++) Thread.sleep(50); // the old GIF is saved, its view not yet set
        // The cell is rebound to the new URL before the looper runs the old message, so the last
        // Uri shown must be the new GIF's file.
        loader.displayImageRefresh(newGif, cell, "gif_guru", false);
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.fromFile(saved), shown.get(shown.size() - 1));
    }

    /** GIPHY can't be reached here: the phone is offline, and the search says so without calling it. */
    @Test
    public void giphySearchOfflineSaysTheNetworkIsBad() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone offline before the search screen is built.
        shadowOf(network).setActiveNetworkInfo(null);
        // as the store's GIPHY page opens it from its search box
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifSearchActivity.class).putExtra("powertype", 1);
        Activity search = Robolectric.buildActivity(GifSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_toolbar_search)).setText("cat");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(ToolsDevice.text(R.string.network_bad), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.flowlayout).getVisibility()); // the hot tags stay
        // The loading spinner is not shown either.
        assertTrue(search.findViewById(R.id.pb_load_themes).getVisibility() != View.VISIBLE);
    }

    /** Online but nothing answers: the search stops its spinner and says the network is bad. */
    @Test
    public void giphySearchWithNoAnswerStopsItsSpinner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifSearchActivity.class).putExtra("powertype", 1);
        Activity search = Robolectric.buildActivity(GifSearchActivity.class, intent).setup().get();
        // Unlike the offline test the active network is not set to null, so the search is sent;
        // noInternet leaves it unanswered, and await polls until the spinner is hidden.
        try (AutoCloseable offline = ToolsDevice.noInternet()) {
            ((EditText) search.findViewById(R.id.edt_toolbar_search)).setText("cat");
            search.findViewById(R.id.tv_search).performClick();
            ToolsDevice.await(() -> search.findViewById(R.id.pb_load_themes).getVisibility() != View.VISIBLE);
        }
        // The toast is read after the network is restored; it was shown by the failed search.
        assertEquals(ToolsDevice.text(R.string.network_bad), ShadowToast.getTextOfLatestToast());
    }
}
