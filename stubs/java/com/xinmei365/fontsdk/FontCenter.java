// Stand-in for the xinmei365 font SDK (not served): lists, "downloads" and applies the fonts the app ships in assets/font/.
package com.xinmei365.fontsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The font catalogue is the set of font files under assets/font/; "downloading" a font copies it
 * into the font folder, and the local fonts are the font files in that folder.
 */
public class FontCenter {
    private static final String ASSET_DIR = "font";
    private static final String PART_SUFFIX = ".part";
    private static final String DOWNLOAD_SUCCESS_ACTION = "android.intent.action.FONT_DOWNLOAD_SUCCESS_ACTION";
    private static final int ERROR_NO_FOLDER = 1;
    private static final int ERROR_IO = 2;

    private static final FontCenter INSTANCE = new FontCenter();

    private volatile Context context;
    private volatile String fontFolder;
    private volatile List<String> catalogue;
    private final Map<String, Typeface> typefaces = new ConcurrentHashMap<>();
    private final Map<String, Download> downloads = new ConcurrentHashMap<>();
    private final Map<String, Set<DownloadListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "font-download");
        thread.setDaemon(true);
        return thread;
    });

    private FontCenter() {
    }

    /** The app key identifies the app to the font service, which this stand-in does not call. */
    public static void initFontCenter(String appKey, Context context) {
        init(context);
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FontCenter getInstance() {
        return INSTANCE;
    }

    /** The folder downloaded fonts are kept in. */
    public void setFolder_font(String folder) {
        new File(folder).mkdirs();
        fontFolder = folder;
    }

    /** Called when the font screens come into use: reads the catalogue ahead of the first listing. */
    public void onUse() {
        downloader.execute(() -> {
            try {
                catalogue();
            } catch (IOException e) {
                // Listed again, with the error reported, when the catalogue is asked for.
            }
        });
    }

    /** Answers on the calling thread with the font files in the font folder, oldest first. */
    public void getLocalFontList(FontScanCallBack callBack) {
        String folder = fontFolder;
        File[] files = folder == null ? null : new File(folder).listFiles(file -> file.isFile() && isFontFile(file.getName()));
        if (files == null) {
            callBack.onFailure("Font folder not set or not readable: " + folder);
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        List<Font> fonts = new ArrayList<>();
        for (File file : files) {
            fonts.add(new Font(file.getName()));
        }
        callBack.onSuccess(fonts);
    }

    /**
     * One page (1-based) of the catalogue, answered on the main thread like a server reply. The
     * shipped fonts carry no region, so every tag lists them all.
     */
    public void getFontListByTag(String[] tags, int page, int pageSize, final IHttpCallBack<ArrayList<Font>> callBack) {
        final ArrayList<Font> fonts = new ArrayList<>();
        String error = null;
        try {
            List<String> names = catalogue();
            int from = Math.max(0, (page - 1) * pageSize);
            for (int i = from; i < names.size() && i < from + pageSize; i++) {
                fonts.add(new Font(names.get(i)));
            }
        } catch (IOException e) {
            error = e.toString();
        }
        final String message = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message == null) {
                callBack.onSuccess(fonts);
            } else {
                callBack.onErr(ERROR_IO, message);
            }
        });
    }

    /** The preview of a font not downloaded yet, read from the shipped file; answered on the calling thread. */
    public void getPreviewTypeface(Font font, FontTypefaceCallBack callBack) {
        String id = font.getFontIdNo();
        try {
            Typeface typeface = typefaces.get(id);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(requireContext().getAssets(), ASSET_DIR + "/" + id);
                typefaces.put(id, typeface);
            }
            callBack.onSuccess(id, typeface);
        } catch (RuntimeException e) {
            callBack.onFailure(new FailureInfo(id + ": " + e));
        }
    }

    /** Copies the font into the font folder; the listeners hear each step on the main thread. */
    public void downloadFont(Font font, DownloadListener listener) {
        addDownloadFontListener(font, listener);
        String id = font.getFontIdNo();
        Download running = downloads.get(id);
        if (running != null && running.status != FontStatus.PAUSE) {
            return;
        }
        Download download = new Download(id);
        boolean queued = false;
        for (Download other : downloads.values()) {
            queued |= other.status == FontStatus.PREPARE || other.status == FontStatus.PROCESS;
        }
        downloads.put(id, download);
        if (queued) {
            notifyListeners(id, l -> l.waited(new DownloadInfo(0)));
        } else {
            notifyListeners(id, l -> l.prepared(new DownloadInfo(0)));
        }
        downloader.execute(download);
    }

    public void pauseDownloadFont(Font font) {
        Download download = downloads.get(font.getFontIdNo());
        if (download != null) {
            download.pauseRequested = true;
        }
    }

    public void addDownloadFontListener(Font font, DownloadListener listener) {
        if (listener != null) {
            listeners.computeIfAbsent(font.getFontIdNo(), k -> new CopyOnWriteArraySet<>()).add(listener);
        }
    }

    public void removeDownloadFontListener(Font font, DownloadListener listener) {
        Set<DownloadListener> set = listeners.get(font.getFontIdNo());
        if (set != null) {
            set.remove(listener);
        }
    }

    /** Where the font with this id is (or would be) kept once downloaded; null before the folder is set. */
    public String localPathOf(String id) {
        String folder = fontFolder;
        return folder == null ? null : new File(folder, id).getPath();
    }

    public FontStatus statusOf(Font font) {
        Download download = downloads.get(font.getFontIdNo());
        if (download != null) {
            return download.status;
        }
        return font.isLocalFont() ? FontStatus.LOCAL : FontStatus.ONLINE;
    }

    /** Forgets a cached typeface, e.g. when the font's file is deleted. */
    public void forget(String id) {
        typefaces.remove(id);
    }

    private Context requireContext() {
        Context c = context;
        if (c == null) {
            throw new IllegalStateException("FontCenter.init was not called");
        }
        return c;
    }

    private List<String> catalogue() throws IOException {
        List<String> names = catalogue;
        if (names == null) {
            String[] files;
            try {
                files = requireContext().getAssets().list(ASSET_DIR);
            } catch (IllegalStateException e) {
                throw new IOException(e.getMessage());
            }
            names = new ArrayList<>();
            for (String file : files == null ? new String[0] : files) {
                if (isFontFile(file)) {
                    names.add(file);
                }
            }
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            catalogue = names = Collections.unmodifiableList(names);
        }
        return names;
    }

    private static boolean isFontFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc");
    }

    private interface Notice {
        void send(DownloadListener listener);
    }

    private void notifyListeners(String id, final Notice notice) {
        final Set<DownloadListener> set = listeners.get(id);
        if (set == null || set.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener listener : set) {
                notice.send(listener);
            }
        });
    }

    private final class Download implements Runnable {
        final String id;
        volatile FontStatus status = FontStatus.PREPARE;
        volatile boolean pauseRequested;

        Download(String id) {
            this.id = id;
        }

        @Override
        public void run() {
            String path = localPathOf(id);
            if (path == null) {
                fail(ERROR_NO_FOLDER);
                return;
            }
            File target = new File(path);
            File part = new File(path + PART_SUFFIX);
            try (InputStream in = requireContext().getAssets().open(ASSET_DIR + "/" + id);
                 OutputStream out = new FileOutputStream(part)) {
                long total = in.available();
                long copied = 0;
                int reported = -1;
                byte[] buffer = new byte[16 * 1024];
                int n;
                status = FontStatus.PROCESS;
                while ((n = in.read(buffer)) > 0) {
                    if (pauseRequested) {
                        out.close();
                        part.delete();
                        status = FontStatus.PAUSE;
                        notifyListeners(id, l -> l.paused(new DownloadInfo(0)));
                        return;
                    }
                    out.write(buffer, 0, n);
                    copied += n;
                    final int percent = total > 0 ? (int) Math.min(100, copied * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        notifyListeners(id, l -> l.processing(new DownloadInfo(percent)));
                    }
                }
            } catch (IOException | RuntimeException e) {
                part.delete();
                fail(ERROR_IO);
                return;
            }
            if (!part.renameTo(target)) {
                part.delete();
                fail(ERROR_IO);
                return;
            }
            downloads.remove(id);
            notifyListeners(id, l -> l.successed(new DownloadInfo(100)));
            Context c = context;
            c.sendBroadcast(new Intent(DOWNLOAD_SUCCESS_ACTION).setPackage(c.getPackageName()));
        }

        private void fail(final int code) {
            downloads.remove(id);
            notifyListeners(id, l -> l.failed(new DownloadInfo(0), code));
        }
    }
}
