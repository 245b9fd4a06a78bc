package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravelor.recorder.editor.R;
import com.google.android.material.tabs.TabLayout;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the phone does around the tool screens (Robolectric has none of it): videos made with ffmpeg
 * in its camera folder, listed by its media store, known to its player and metadata reader, the
 * screens' surfaces coming up; and what the user taps in the picker and the dialogs.
 */
final class ToolsDevice {
    private static final List<File> videos = new ArrayList<>();

    /**
     * A video of the given size and seconds (test picture fading in over the first second, a 440 Hz
     * tone, a key frame each second) in the camera folder of a phone on which the app was started
     * before with its storage permission (so its database is set up).
     */
    static File video(String name, String size, int seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoEditorApplication.getInstance().checkDatabase();
        // its storage is mounted, with 1 GiB free, and the user's save folder (settings) is on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
        AppPrefs.setSavePath(app, new File(Environment.getExternalStorageDirectory(), "Movies/MasterRecorder").getPath());
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25,fade=in:0:25", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "" + seconds, "-shortest", "-g", "25", "-pix_fmt", "yuv420p", file.getPath());
        // listed by the media store, read by the player and the metadata reader
        videos.removeIf(f -> !f.getPath().startsWith(dir.getPath()) || f.equals(file)); // only this phone's
        videos.add(file);
        Robolectric.buildContentProvider(Media.class).create("media");
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis(file), 0));
        String[] wh = probe(file, "stream=width,height").split("\\s+");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis(file));
        return file;
    }

    /** One ffprobe value, e.g. "format=duration" or "stream=width". */
    static String probe(File file, String entry) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry, "-of",
                "default=nw=1:nk=1", file.getPath()).trim();
    }

    /** The mean brightness (0-255) of the first frame. */
    static double firstLuma(File file) throws Exception {
        String out = run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + file.getPath() + ",signalstats",
                "-show_entries", "frame_tags=lavfi.signalstats.YAVG", "-of", "csv=p=0");
        return Double.parseDouble(out.trim().split("\\s+")[0]);
    }

    static int millis(File file) throws Exception {
        return (int) (Double.parseDouble(probe(file, "format=duration")) * 1000);
    }

    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** Runs posted work until the condition holds (background work gets up to a minute). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The file is listed with the app's exported videos (My Studio). */
    static void awaitListed(File file) throws InterruptedException {
        await(() -> VideoEditorApplication.getInstance().getDraftNameHelper().queryVideos(0, 10).stream()
                .anyMatch(saved -> file.getPath().equals(saved.filePath)));
    }

    /** The screen's visible surfaces (video, GL) are created, as the window does once the screen shows. */
    static void surfacesUp(Activity activity) {
        List<SurfaceView> surfaces = new ArrayList<>();
        views(activity.getWindow().getDecorView(), SurfaceView.class, surfaces);
        for (SurfaceView view : surfaces) {
            if (!view.isShown()) continue;
            SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, Math.max(view.getWidth(), 320), Math.max(view.getHeight(), 240));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The home screen turned to its tools tab; returns the tab's view. */
    static View toolsTab(Activity home) {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        ViewPager pager = home.findViewById(R.id.viewPager);
        return ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":2").getView();
    }

    /** In the media picker the user taps the camera album, then its first (newest) video. */
    static Intent pick(Activity picker) throws Exception {
        ListView albums = picker.findViewById(R.id.editor_list);
        await(() -> albums.getCount() > 0);
        albums.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        View root = picker.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getChildCount() && shadowOf(picker).peekNextStartedActivity() == null; i++) {
            grid.getChildAt(i).performClick(); // the date header first, then the videos
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(picker).getNextStartedActivity();
    }

    /** On a trim screen the user sets the precise time (in seconds) in its dialog. */
    static void preciseTime(Activity trim, String from, String to) {
        trim.findViewById(R.id.bt_duration_selection).performClick();
        int n = 0;
        for (TextView view : dialogTexts()) {
            if (view instanceof EditText) view.setText(n++ == 0 ? from : to);
        }
        inDialog(text(R.string.ok)).performClick();
    }

    /** The text views of the latest dialog, in order (EditTexts and buttons included). */
    static List<TextView> dialogTexts() {
        List<TextView> out = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, out);
        return out;
    }

    /** The latest dialog's view showing the given text. */
    static TextView inDialog(String text) {
        for (TextView view : dialogTexts()) if (text.contentEquals(view.getText())) return view;
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    private static <T extends View> void views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Until closed, connections out of the phone fail at once, as without a working network: they
     * all go to a closed local port (so no address the code names is looked up or called).
     */
    static AutoCloseable noInternet() throws Exception {
        ProxySelector before = ProxySelector.getDefault();
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(before);
    }

    /** The phone's media store: the videos made here, newest first. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_display_name", "_display_name",
                    "date_added", "date_modified", "duration", "width", "height", "_size", "orientation"});
            if (!uri.getPath().contains("video")) return cursor;
            try {
                for (int i = videos.size() - 1; i >= 0; i--) {
                    File f = videos.get(i);
                    String[] wh = probe(f, "stream=width,height").split("\\s+");
                    cursor.addRow(new Object[]{i + 1, f.getPath(), "Camera", f.getName(), f.lastModified() / 1000,
                            f.lastModified() / 1000, millis(f), wh[0], wh[1], f.length(), 0});
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
