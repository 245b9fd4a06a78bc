// Stand-in for the app's backend (not to be had): the material catalogue the replacement server answers from.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The catalogue under stubs/server/catalogue: catalogue.json (materials, their categories and tags,
 * operation pages, posters and the server's settings) and one folder per material
 * (materials/&lt;id&gt;/), which is the unpacked material: it is zipped on request, the form the app's
 * downloader unpacks into its material folder. Downloads and ratings reported by the app are kept
 * here for as long as the server runs and feed the "hot" order.
 */
public final class Catalogue {
    public static final int STICKER = 1, SOUND = 4, THEME = 5, THEME2 = 14, MUSIC = 7, SUBTITLE = 8, FX = 10;

    final File dir;
    final JsonObject root;
    final List<JsonObject> materials = new ArrayList<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> downloads = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> ratings = new ConcurrentHashMap<>();
    /** Everything the app reported (device info, statistics, logs, ad events), newest last. */
    final List<String> reports = new ArrayList<>();
    /** Device models that reported to the system-UI switch. */
    final List<String> systemUiModels = new ArrayList<>();

    Catalogue(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = Files.newBufferedReader(new File(dir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : root.getAsJsonArray("materials")) {
            materials.add(e.getAsJsonObject());
        }
    }

    // ---- reading the catalogue ----

    static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    /** A name that is a string, or an object by language: the request's language tag, its language, English, any. */
    static String name(JsonElement name, String lang) {
        if (name == null || name.isJsonNull()) {
            return "";
        }
        if (!name.isJsonObject()) {
            return name.getAsString();
        }
        JsonObject byLang = name.getAsJsonObject();
        String tag = lang == null ? "" : lang.replace('_', '-');
        for (String key : new String[]{tag, tag.split("-")[0], "en"}) {
            if (byLang.has(key)) {
                return byLang.get(key).getAsString();
            }
        }
        return byLang.entrySet().isEmpty() ? "" : byLang.entrySet().iterator().next().getValue().getAsString();
    }

    JsonObject material(int id) {
        for (JsonObject m : materials) {
            if (num(m, "id", 0) == id) {
                return m;
            }
        }
        return null;
    }

    List<JsonObject> ofTypes(int... types) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : materials) {
            for (int t : types) {
                if (num(m, "type", 0) == t) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    static boolean hasTag(JsonObject m, int tag) {
        JsonArray tags = m.getAsJsonArray("tags");
        if (tags != null) {
            for (JsonElement t : tags) {
                if (t.getAsInt() == tag) {
                    return true;
                }
            }
        }
        return false;
    }

    JsonArray section(String key) {
        JsonArray a = root.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    JsonObject settings(String key) {
        JsonObject o = root.getAsJsonObject(key);
        return o == null ? new JsonObject() : o;
    }

    /** The categories of a kind ("music", "fx", "sound"). */
    JsonArray categories(String kind) {
        JsonObject all = root.getAsJsonObject("categories");
        JsonArray a = all == null ? null : all.getAsJsonArray(kind);
        return a == null ? new JsonArray() : a;
    }

    // ---- orders, versions and codes ----

    /** orderType 1 (hot): hot flag, downloads, average rating; otherwise (new): publication date; newest first. */
    void sort(List<JsonObject> list, int orderType) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject m) -> str(m, "pub_time", "")).reversed();
        if (orderType == 1) {
            list.sort(Comparator.comparingInt((JsonObject m) -> -num(m, "is_hot", 0))
                    .thenComparingInt(m -> -downloads.getOrDefault(num(m, "id", 0), 0))
                    .thenComparingDouble(m -> -rating(num(m, "id", 0)))
                    .thenComparing(newest));
        } else {
            list.sort(newest.thenComparingInt(m -> -num(m, "id", 0)));
        }
    }

    /** The highest version of the materials of these types (the app compares it with the one it saw). */
    int verCode(int... types) {
        int max = 0;
        for (JsonObject m : ofTypes(types)) {
            max = Math.max(max, num(m, "ver_code", 1));
        }
        return max;
    }

    /** A cache code that changes whenever the given part of the catalogue changes. */
    int cacheCode(Object part) {
        return (String.valueOf(part).hashCode() & 0x7fffffff) % 1000000 + num(root, "revision", 1);
    }

    void countDownload(int id) {
        downloads.merge(id, 1, Integer::sum);
    }

    int downloads(int id) {
        return downloads.getOrDefault(id, 0);
    }

    void rate(int id, int stars) {
        ratings.compute(id, (k, v) -> v == null ? new int[]{stars, 1} : new int[]{v[0] + stars, v[1] + 1});
    }

    double rating(int id) {
        int[] r = ratings.get(id);
        return r == null ? 0 : (double) r[0] / r[1];
    }

    synchronized void report(String what) {
        reports.add(what);
    }

    // ---- the JSON the app's parsers read ----

    static String kindPath(int type) {
        switch (type) {
            case MUSIC:
                return "/musicClient";
            case FX:
                return "/fxClient";
            case SUBTITLE:
                return "/subtitleClient";
            case THEME:
            case THEME2:
                return "/themeClient";
            default:
                return null;
        }
    }

    /**
     * Where a material's zip is fetched: its store's download action for the kinds that have one,
     * else the file under base/files/.
     */
    static String downloadUrl(String base, JsonObject m, boolean music) {
        int id = num(m, "id", 0);
        String kind = kindPath(num(m, "type", 0));
        if (kind == null) {
            return base + "/files/zip/" + id + ".zip";
        }
        return base + kind + "/downloadMaterial.htm?materialId=" + id + "&verCode=0&newVerCode=" + num(m, "ver_code", 1)
                + (num(m, "music_id", 0) > 0 ? "&isMusic=" + (music ? 1 : 0) : "");
    }

    /** The art path of a material: its icon, or for music and sounds the file the app plays as preview. */
    static String picPath(JsonObject m) {
        int type = num(m, "type", 0);
        int id = num(m, "id", 0);
        return "materials/" + id + (type == MUSIC || type == SOUND ? "/music.mp3" : "/icon.png");
    }

    /**
     * One material as gsonentity.Material reads it. With relativeArt the icon and picture are paths
     * under resource_url (the store lists prefix them), otherwise full URLs.
     */
    JsonObject materialJson(JsonObject m, String base, String lang, int clientVersion, boolean relativeArt) throws IOException {
        int id = num(m, "id", 0);
        int type = num(m, "type", 0);
        String art = relativeArt ? "" : base + "/files/";
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("material_type", type);
        o.addProperty("material_name", name(m.get("name"), lang));
        o.addProperty("material_icon", art + "materials/" + id + "/icon.png");
        o.addProperty("material_pic", art + picPath(m));
        o.addProperty("music_id", num(m, "music_id", 0));
        o.addProperty("is_music", num(m, "music_id", 0) > 0 ? 1 : 0);
        o.addProperty("ver_code", num(m, "ver_code", 1));
        o.addProperty("is_pro", num(m, "is_pro", 0));
        o.addProperty("is_free", num(m, "is_pro", 0) == 0 ? 1 : 0);
        o.addProperty("is_hot", num(m, "is_hot", 0));
        o.addProperty("is_new", 1);
        o.addProperty("price", 0);
        o.addProperty("material_paper", str(m, "detail", ""));
        o.addProperty("material_detail", str(m, "detail", ""));
        o.addProperty("pub_time", str(m, "pub_time", ""));
        o.addProperty("material_sort", id);
        o.addProperty("music_timeStamp", "");
        o.addProperty("down_zip_url", downloadUrl(base, m, false));
        o.addProperty("down_zip_music_url", downloadUrl(base, m, true));
        o.addProperty("file_size", zip(id, false).length);
        int lowest = num(m, "min_version_code", 0);
        o.addProperty("ver_update_lmt", lowest > 0 ? String.valueOf(lowest) : "");
        o.addProperty("is_ver_update", clientVersion > 0 && lowest > clientVersion ? 1 : 0);
        JsonArray items = new JsonArray();
        JsonArray names = m.getAsJsonArray("items");
        if (names != null) {
            for (JsonElement n : names) {
                JsonObject item = new JsonObject();
                item.addProperty("item_url", n.getAsString());
                items.add(item);
            }
        }
        o.add("itemlist", items);
        List<String> tagNames = new ArrayList<>();
        for (JsonElement g : section("musicTagGroups")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tags")) {
                if (hasTag(m, num(t.getAsJsonObject(), "id", -1))) {
                    tagNames.add(str(t.getAsJsonObject(), "name", ""));
                }
            }
        }
        o.addProperty("tag_name_merge", String.join(",", tagNames));
        return o;
    }

    /** A category of the store as gsonentity.MaterialCategory reads it; its version is its newest material's. */
    JsonObject categoryJson(JsonObject c, int type, String base, String lang) {
        int id = num(c, "id", 0);
        int ver = 0;
        for (JsonObject m : ofTypes(type)) {
            if (num(m, "category", 0) == id) {
                ver = Math.max(ver, num(m, "ver_code", 1));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name(c.get("name"), lang));
        o.addProperty("icon_url", base + "/files/" + str(c, "icon", ""));
        o.addProperty("ver_code", ver);
        return o;
    }

    // ---- the downloadable files ----

    /**
     * The zip of a material folder, files at its root as the app unpacks them. A theme's own music
     * (music.* at the root) is left out unless withMusic. Zips are built once and kept, so that a
     * resumed download gets the same bytes. SiteFileFetch ends a download early when, after a full
     * read of 1024 bytes, 1014 bytes are left; a zip of such a length gets one more comment byte.
     */
    byte[] zip(int id, boolean withMusic) throws IOException {
        JsonObject m = material(id);
        if (m == null) {
            return null;
        }
        boolean themeMusic = num(m, "music_id", 0) > 0 && !withMusic
                && (num(m, "type", 0) == THEME || num(m, "type", 0) == THEME2);
        String key = id + (themeMusic ? "-" : "+");
        byte[] bytes = zips.get(key);
        if (bytes == null) {
            File folder = new File(dir, "materials/" + id);
            bytes = zipFolder(folder, themeMusic, "");
            if (bytes.length % 1024 == 1014) {
                bytes = zipFolder(folder, themeMusic, " ");
            }
            zips.put(key, bytes);
        }
        return bytes;
    }

    private static byte[] zipFolder(File folder, boolean skipMusic, String comment) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, folder, "", skipMusic);
            zip.setComment(comment);
        }
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File folder, String prefix, boolean skipMusic) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("no material folder " + folder);
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/", false);
            } else if (!(skipMusic && prefix.isEmpty() && f.getName().startsWith("music."))) {
                ZipEntry entry = new ZipEntry(prefix + f.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
