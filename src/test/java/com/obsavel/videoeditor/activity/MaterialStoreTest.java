package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravelor.recorder.editor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.fragment.MaterialFxCategoryFragment;
import com.obsavel.videoeditor.fragment.MaterialMusicCategoryFragment;
import com.obsavel.videoeditor.fragment.MaterialMusicSettingFragment;
import com.obsavel.videoeditor.fragment.MaterialSoundsCategoryFragment;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.sun.net.httpserver.HttpServer;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.audiomix.FileManager;
import app.audiomix.FxManager;
import app.download.DownloadListener2;
import app.download.DownloadManager;
import backend.BackendRule;
import entity.ThemeEntity;

/** The material store lists the backend's materials by category and downloads one where the editor finds it. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    @ClassRule
    public static final BackendRule BACKEND = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The user granted storage before, so the app's start opened its database (the material records); the device has
     * room, and its media store (as a device's) keeps no rows for the app's own folders, so files are written by path.
     */
    @Before
    public void storageGranted() {
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        VideoEditorApplication.getInstance().checkDatabase();
        Robolectric.buildContentProvider(MediaStore.class).create("media");
    }

    /** A device's media store as the app meets it here: no row for a path, and no row made in the app's folders. */
    public static class MediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Legacy home → store → Themes → the server's themes; downloading one puts it where the editor loads themes from. */
    @Test
    public void storeListsThemesAndDownloadsOneForTheEditor() throws Exception {
        Activity store = openThemes();
        AdapterView<?> grid = waitFor(() -> listShowing(store.getWindow().getDecorView(), "Sunrise"));
        assertNotNull(find(grid, "Night City"));
        clickDownload(grid, "Sunrise");

        Material sunrise = waitFor(() -> stored(5, 101));
        assertTrue(new File(sunrise.getSave_path(), "config.json").isFile());
        ThemeEntity theme = FxManager.loadFxTheme(101, 0, "editor_mode_pro", null, app);
        assertEquals(1, theme.u3dThemeEffectArr.size());
    }

    /** Two themes tapped one right after the other both come down. */
    @Test
    public void twoQuickTapsDownloadBothThemes() throws Exception {
        Activity store = openThemes();
        AdapterView<?> grid = waitFor(() -> listShowing(store.getWindow().getDecorView(), "Night City"));
        clickDownload(grid, "Sunrise");
        clickDownload(grid, "Night City");

        assertNotNull(waitFor(() -> stored(5, 101)));
        assertNotNull(waitFor(() -> stored(5, 102)));
    }

    /** An unpaid user's tap on a pro theme opens the VIP screen for that material and downloads nothing. */
    @Test
    public void proThemeAsksForVipInsteadOfDownloading() throws Exception {
        Activity store = openThemes();
        AdapterView<?> grid = waitFor(() -> listShowing(store.getWindow().getDecorView(), "Gold"));
        clickDownload(grid, "Gold");

        Intent vip = next(store, GoogleVipBuyActivity.class);
        assertEquals("pro_materials", vip.getStringExtra("type_key"));
        assertEquals(103, vip.getIntExtra("material_id", 0));
        Thread.sleep(500);
        assertNull(stored(5, 103));
    }

    /** A sound comes down whole (also when 1014 bytes are left after a full buffer) and the sound lists get its file. */
    @Test
    public void downloadedSoundIsWholeAndListedWithItsAudio() throws Exception {
        byte[] sound = soundZippedTo1014PastKilobytes();
        HttpServer server = serve(zip(sound), 200);
        try {
            String[] started = DownloadManager.startDownload(bean(server, 4, 7001, null), app);
            assertEquals("0", started[1]);
            Material stored = waitFor(() -> stored(4, 7001));
            assertArrayEquals(sound, Files.readAllBytes(new File(stored.getAudioPath()).toPath()));
        } finally {
            server.stop(0);
        }
    }

    /** A finished download leaves no handle open on the file it wrote. */
    @Test
    public void finishedDownloadClosesItsFile() throws Exception {
        HttpServer server = serve(zip(soundZippedTo1014PastKilobytes()), 200);
        try {
            SiteInfoBean sound = bean(server, 4, 7003, null);
            DownloadManager.startDownload(sound, app);
            Thread fetch = sound.siteFileFecth;
            waitFor(() -> stored(4, 7003));
            fetch.join();
            String open = "";
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    open += Files.readSymbolicLink(fd.toPath()) + "\n";
                } catch (java.io.IOException closedMeanwhile) {
                }
            }
            String archive = new File(FileManager.getMaterialDir(), "7003").getPath();
            assertFalse(open, open.contains(archive + "\n") || open.contains(archive + " (deleted)"));
        } finally {
            server.stop(0);
        }
    }

    /** A download the server refuses is reported to the screen's listener and stores nothing. */
    @Test
    public void refusedDownloadIsReported() throws Exception {
        HttpServer server = serve(new byte[0], 404);
        String[] failure = new String[1];
        try {
            DownloadManager.startDownload(bean(server, 4, 7002, new DownloadListener2() {
                public void onDownloadProgress(Object item) {
                }

                public void onDownloadSuccess(Object item) {
                    failure[0] = "succeeded";
                }

                public void onDownloadFailed(Exception e, String message, Object item) {
                    failure[0] = message;
                }
            }), app);
            assertEquals(app.getString(R.string.download_fail_try_again), waitFor(() -> failure[0]));
            assertNull(stored(4, 7002));
        } finally {
            server.stop(0);
        }
    }

    /** With the server down, the store's music, FX and sounds pages say the network is bad and show their no-data view. */
    @Test
    public void categoryPagesTellTheServerIsUnreachable() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty(ConfigServer.SERVER_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            Object[][] pages = {{2, 1, MaterialMusicCategoryFragment.class}, {3, 2, MaterialFxCategoryFragment.class},
                    {7, 6, MaterialSoundsCategoryFragment.class}};
            for (Object[] p : pages) {
                FragmentActivity page = (FragmentActivity) openCategory((Integer) p[0], (Integer) p[1]);
                waitFor(() -> {
                    for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                        if (f.getClass() == p[2] && f.getView().findViewById(R.id.rl_nodata_material).isShown()) return f;
                    }
                    return null;
                });
            }
            assertTrue(ShadowToast.showedToast(app.getString(R.string.network_bad)));
        } finally {
            System.setProperty(ConfigServer.SERVER_URL_PROPERTY, BACKEND.url());
        }
    }

    /** The music management page stays up when the music it played stops (the play service's stop callback). */
    @Test
    public void musicManagementPageSurvivesPlaybackStop() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("categoryIndex", 1);
        FragmentActivity manage = Robolectric.buildActivity(MaterialCategorySettingActivity.class,
                new Intent(app, MaterialCategorySettingActivity.class).putExtras(extras)).setup().get();
        MaterialMusicSettingFragment page = waitFor(() -> {
            for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
                if (f instanceof MaterialMusicSettingFragment && f.getView() != null) return (MaterialMusicSettingFragment) f;
            }
            return null;
        });
        page.onMusicStop(new MusicInfoBean(7001, false, "", 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(page.isResumed());
    }

    /** The sounds page closed while a sound still plays: the play service's later progress and buffering news do no harm. */
    @Test
    public void soundsPageClosedWhileASoundPlaysTakesLaterPlayerNews() {
        ActivityController<MaterialSoundsActivity> page = Robolectric.buildActivity(MaterialSoundsActivity.class,
                new Intent(app, MaterialSoundsActivity.class)).setup();
        page.pause().stop().destroy();
        MusicInfoBean music = new MusicInfoBean(7001, false, "", 0, 0, 0);
        page.get().onMusicProgress(music);
        page.get().onMusicBuffering(null, music);
        ShadowLooper.idleMainLooper();
    }

    private Activity openThemes() throws Exception {
        return openCategory(1, 0);
    }

    private Activity openCategory(int row, int categoryIndex) throws Exception {
        // the splash opens the legacy home with a plain intent; its "more materials" opens the store
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        home.findViewById(R.id.tv_home_material_more).performClick();
        Activity store = Robolectric.buildActivity(MaterialActivity.class, next(home, MaterialActivity.class)).setup().get();
        SuperListview categories = store.findViewById(R.id.superlistview);
        categories.getList().performItemClick(null, row, row); // row 0 is the tips row, row 1 the themes
        Intent intent = next(store, MaterialCategoryActivity.class);
        assertEquals(categoryIndex, intent.getIntExtra("categoryIndex", -1));
        return Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
    }

    /** The next start of the screen, skipping others the screen (or the app) started on the way. */
    private Intent next(Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null || (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError("no start of " + screen.getSimpleName());
    }

    private static Material find(AdapterView<?> grid, String name) {
        Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Material && name.equals(((Material) item).getMaterial_name())) return (Material) item;
        }
        return null;
    }

    private static void clickDownload(AdapterView<?> grid, String name) {
        Adapter adapter = grid.getAdapter();
        int position = 0;
        while (adapter.getItem(position) != find(grid, name)) position++;
        adapter.getView(position, null, grid).findViewById(R.id.btn_download_material_item).performClick();
    }

    private static Material stored(int type, int id) {
        for (Material m : VideoEditorApplication.getInstance().getProjectManager().materialDao.getMaterialsByType(type)) {
            if (m.getId() == id) return m;
        }
        return null;
    }

    private static SiteInfoBean bean(HttpServer server, int type, int id, DownloadListener2 listener) {
        SiteInfoBean bean = new SiteInfoBean();
        bean.zipUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + id + ".zip";
        bean.sFilePath = FileManager.getMaterialDir();
        bean.sFileName = String.valueOf(id);
        bean.materialID = String.valueOf(id);
        bean.materialName = "m" + id;
        bean.materialType = type;
        bean.itemList = "";
        bean.listener = listener;
        return bean;
    }

    /** Sound bytes whose zip (music.mp3) is 1014 bytes past a multiple of 1024 long. */
    private static byte[] soundZippedTo1014PastKilobytes() throws Exception {
        for (int n = 5000; ; n++) {
            byte[] sound = new byte[n];
            new Random(n).nextBytes(sound);
            if (zip(sound).length % 1024 == 1014) return sound;
        }
    }

    private static byte[] zip(byte[] sound) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("music.mp3"));
            zip.write(sound);
        }
        return out.toByteArray();
    }

    /** A loopback server of the test's own that answers every request with the bytes and status. */
    private static HttpServer serve(byte[] body, int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition answers non-null (downloads and requests run on their own threads). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    private static AdapterView<?> listShowing(View view, String name) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && find((AdapterView<?>) view, name) != null) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = listShowing(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
