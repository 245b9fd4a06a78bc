// Stand-in for the app's backend (not to be had): a small working replacement on loopback, answering from stubs/server/catalogue.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend, answered from the catalogue: the material store (lists by kind, category and
 * tag, paged by the request's startId / page; versions and cache codes; the zips the app unpacks),
 * the home posters and operation pages, the discover page, the app start, badge, system-UI, ad and
 * subscription settings, and the reports the app sends. Purchase verification and the lite unlock
 * are licence checks: they always refuse.
 * <p>
 * {@link #start()} listens on a free loopback port and points the app at it through the setting the
 * app reads (system property {@value #URL_PROPERTY}); {@link #stop()} ends it and restores the
 * setting. The catalogue folder is stubs/server/catalogue, or the system property
 * {@value #CATALOGUE_PROPERTY}.
 */
public final class BackendServer {
    public static final String URL_PROPERTY = "videoeditor.server.url";
    public static final String CATALOGUE_PROPERTY = "videoeditor.server.catalogue";
    /** Page size of the store lists: the app asks for the next page when it holds a multiple of 50. */
    static final int PAGE = 50;

    private static HttpServer server;
    private static ExecutorService executor;
    private static Catalogue catalogue;
    private static String previousUrl;
    private static boolean stopHookAdded;

    private BackendServer() {
    }

    /**
     * Starts the server (once) and returns its base URL, which the app then reads as its backend. A
     * server already answering at the setting (started by another class loader, e.g. a test's rule
     * outside Robolectric's sandbox) is used as it is. It stops at {@link #stop()} or when the JVM ends.
     */
    public static synchronized String start() {
        String current = System.getProperty(URL_PROPERTY);
        if (server == null && current != null && current.startsWith("http://127.0.0.1:") && answers(current)) {
            return current;
        }
        if (server == null) {
            try {
                File dir = new File(System.getProperty(CATALOGUE_PROPERTY, "stubs/server/catalogue"));
                catalogue = new Catalogue(dir.getAbsoluteFile());
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", BackendServer::handle);
            server.start();
            previousUrl = current;
            System.setProperty(URL_PROPERTY, baseUrl());
            if (!stopHookAdded) {
                stopHookAdded = true;
                Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
            }
        }
        return baseUrl();
    }

    private static boolean answers(String url) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))), 500);
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            if (previousUrl == null) {
                System.clearProperty(URL_PROPERTY);
            } else {
                System.setProperty(URL_PROPERTY, previousUrl);
            }
        }
    }

    public static synchronized String baseUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The catalogue the running server answers from (null when stopped). */
    public static synchronized Catalogue catalogue() {
        return catalogue;
    }

    // ---- requests ----

    /** One request: its path, its parameters (query string and JSON body merged) and its answer. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final JsonObject params = new JsonObject();
        final String body;
        final String base;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            this.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    } else if (!pair.isEmpty()) {
                        params.addProperty(decode(pair), "");
                    }
                }
            }
            body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            try {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.add(e.getKey(), e.getValue());
                    }
                }
            } catch (RuntimeException notJson) {
                // a form or file upload: kept as text
            }
        }

        String str(String key, String fallback) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? fallback : e.getAsString();
        }

        int num(String key, int fallback) {
            try {
                return Integer.parseInt(str(key, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String lang() {
            return str("lang", "en");
        }

        int clientVersion() {
            return num("versionCode", num("vsersionCode", num("appVerCode", 0)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(ex);
            Object answer = route(call, catalogue());
            if (answer instanceof JsonObject) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                String text = (String) answer;
                send(ex, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                JsonObject none = result(0);
                none.addProperty("retMsg", "no such action: " + call.path);
                send(ex, 404, "application/json; charset=utf-8", none.toString().getBytes(StandardCharsets.UTF_8));
            }
            // a byte[] answer (a file) has been sent by sendFile
        } catch (IOException e) {
            // the app hung up (e.g. after reading only a download's length)
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends a file, or the part a "Range: bytes=from-to" header asks for (the app's downloader resumes so). */
    static byte[] sendFile(Call call, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            return null;
        }
        HttpExchange ex = call.ex;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = bytes.length - 1, status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", 2);
            from = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return bytes;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
        return bytes;
    }

    static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("ret", code);
        o.addProperty("retMsg", code == 1 ? "ok" : "refused");
        return o;
    }

    // ---- routing ----

    static Object route(Call c, Catalogue cat) throws IOException {
        String p = c.path;
        if (p.equals("/api.htm")) {
            return method(c, cat, c.str("method", ""));
        }
        if (p.startsWith("/files/")) {
            return file(c, cat, p.substring("/files/".length()));
        }
        if (p.endsWith("/downloadMaterial.htm")) {
            if ("GET".equals(c.ex.getRequestMethod())) {
                return sendFile(c, cat.zip(c.num("materialId", 0), c.num("isMusic", 1) == 1), "application/zip");
            }
            cat.countDownload(c.num("materialId", 0));
            return report(c, cat);
        }
        switch (p) {
            case "/themeClient/getThemes.htm":
                return Store.list(c, cat, types(c.str("materialType", "5,14")), 0, 0);
            case "/subtitleClient/getSubtitles.htm":
                return Store.list(c, cat, types(c.str("materialType", "8")), 0, 0);
            case "/musicClient/getMusics.htm":
                return Store.list(c, cat, new int[]{Catalogue.MUSIC}, c.num("typeId", 0), 0);
            case "/musicClient/getMusicsByTag.htm":
                return Store.list(c, cat, new int[]{Catalogue.MUSIC}, 0, c.num("tagId", 0));
            case "/fxClient/getFxs.htm":
                return Store.list(c, cat, new int[]{Catalogue.FX}, c.num("typeId", 0), 0);
            case "/soundClient/getSounds.htm":
                return Store.list(c, cat, new int[]{Catalogue.SOUND}, c.num("typeId", 0), 0);
            case "/musicClient/getMusicTypeList.htm":
                return Store.categories(c, cat, "music", Catalogue.MUSIC, "musicTypelist");
            case "/fxClient/getFxTypeList.htm":
                return Store.categories(c, cat, "fx", Catalogue.FX, "fxTypelist");
            case "/soundClient/getSoundTypeList.htm":
                return Store.categories(c, cat, "sound", Catalogue.SOUND, "soundTypelist");
            case "/musicClient/getMusicTagList.htm":
                return Store.tagGroups(c, cat);
            case "/materialClient/getMaterialVer.htm":
                return Store.versions(c, cat);
            case "/cache/getMemcCode.htm":
                return Store.cacheCodes(cat);
            case "/materialOperationClient/getHomeTopAdvert.htm":
                return Store.posters(c, cat);
            case "/materialOperationClient/getOperationPageMaterialData.htm":
                return Store.operation(c, cat);
            case "/content/discover.html":
                return Store.discover(c, cat);
            case "/themeClient/themeRatingReport.htm":
                cat.rate(c.num("materialId", 0), c.num("rating", 0));
                return report(c, cat);
            case "/materialClient/downloadMaterialReport.htm":
            case "/deviceClient/reportDevice.htm":
            case "/logClient/uploadLog.htm":
            case "/clientAd/reportAdData.html":
                return report(c, cat);
            case "/googlePay/verifyPurchaseVip.html":
                return Settings.refusePurchase(c);
            case "/liteClient/unlockerPro.htm":
                return "false";
            case "/clientAd/getAdMaterials.html":
                return Settings.adMaterials(c, cat);
            case "/shuffleClient/getShuffleInfo.htm":
                return Settings.shuffle(c, cat);
            case "/shuffleClient/getAppInfo.htm":
                return Settings.promotedApps(c, cat);
            case "/shuffleClient/getSubscribeCountryConfig.htm":
                return Settings.subscription(cat);
            case "/content/locker/video.htm":
                return Settings.locker(cat);
            case "/systemUiSwitch/report.htm":
            case "/systemUiSwitch/query.htm":
                return Settings.systemUi(c, cat);
            default:
                return null;
        }
    }

    /** The calls under /api.htm?method=… (ConfigServer's material, ads and badge prefixes). */
    private static Object method(Call c, Catalogue cat, String method) throws IOException {
        switch (method) {
            case "getMaterialList":
                return Store.page(c, cat);
            case "getMaterialVer":
                return Store.typeVersion(c, cat);
            case "getMemcCode":
                return Store.cacheCodes(cat);
            case "getAppStartCfg":
                return Settings.appStart(cat);
            case "getAppVerRedDot":
                return Settings.badge(c, cat);
            default:
                return null;
        }
    }

    /** base/files/: art and material files of the catalogue, and the zips under zip/&lt;id&gt;.zip. */
    private static Object file(Call c, Catalogue cat, String rel) throws IOException {
        if (rel.startsWith("zip/") && rel.endsWith(".zip")) {
            try {
                return sendFile(c, cat.zip(Integer.parseInt(rel.substring(4, rel.length() - 4)), true), "application/zip");
            } catch (NumberFormatException e) {
                return null;
            }
        }
        File root = cat.dir.getCanonicalFile();
        File f = new File(root, rel).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)
                || !(rel.startsWith("art/") || rel.startsWith("materials/"))) {
            return null;
        }
        String name = f.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        return sendFile(c, Files.readAllBytes(f.toPath()), type);
    }

    /** A report the app sends (statistics, device, log, ratings, downloads): kept, and acknowledged with how many are kept. */
    private static JsonObject report(Call c, Catalogue cat) {
        cat.report(c.path + " " + c.body);
        JsonObject o = result(1);
        o.addProperty("count", cat.reports.size());
        return o;
    }

    static int[] types(String list) {
        Set<Integer> out = new HashSet<>();
        for (String t : list.split(",")) {
            try {
                out.add(Integer.parseInt(t.trim()));
            } catch (NumberFormatException ignored) {
                // not a type
            }
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    static List<String> commaList(String s) {
        return s == null || s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
    }
}
