// Stand-in for the app's backend (not to be had): the material store's answers, computed from the catalogue and the request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static backend.Catalogue.num;
import static backend.Catalogue.str;

/** The store's lists, versions, cache codes, posters, operation pages and the discover page. */
final class Store {
    private Store() {
    }

    /**
     * The materials of the given types, in one category (0: all) or with one tag (0: all), in the
     * request's order (orderType 1 hot, else newest), one page from the startId offset; nextStartId
     * is where the next page starts.
     */
    static JsonObject list(BackendServer.Call c, Catalogue cat, int[] types, int category, int tag) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : cat.ofTypes(types)) {
            if ((category == 0 || num(m, "category", 0) == category) && (tag == 0 || Catalogue.hasTag(m, tag))) {
                found.add(m);
            }
        }
        cat.sort(found, c.num("orderType", 2));
        int from = Math.max(0, c.num("startId", 0));
        return materialPage(c, cat, found, from, BackendServer.PAGE, from);
    }

    /** The sticker list's GET form: materialType, page (from 1) and item (page size). */
    static JsonObject page(BackendServer.Call c, Catalogue cat) throws IOException {
        List<JsonObject> found = cat.ofTypes(BackendServer.types(c.str("materialType", "1")));
        cat.sort(found, 2);
        int size = Math.max(1, c.num("item", BackendServer.PAGE));
        int from = (Math.max(1, c.num("page", 1)) - 1) * size;
        return materialPage(c, cat, found, from, size, from);
    }

    private static JsonObject materialPage(BackendServer.Call c, Catalogue cat, List<JsonObject> found, int from, int size,
                                           int cursor) throws IOException {
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(cat.materialJson(found.get(i), c.base, c.lang(), c.clientVersion(), true));
        }
        JsonObject o = BackendServer.result(1);
        o.addProperty("nextStartId", cursor + page.size());
        o.addProperty("resource_url", c.base + "/files/");
        o.add("materiallist", page);
        return o;
    }

    /** A kind's categories (paged like the lists); the music categories come with the flat tag list. */
    static JsonObject categories(BackendServer.Call c, Catalogue cat, String kind, int type, String key) {
        List<JsonObject> all = BackendServer.list(cat.categories(kind));
        int from = Math.max(0, c.num("startId", 0));
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && i < from + BackendServer.PAGE; i++) {
            page.add(cat.categoryJson(all.get(i), type, c.base, c.lang()));
        }
        JsonObject o = BackendServer.result(1);
        o.addProperty("nextStartId", from + page.size());
        o.add(key, page);
        if (type == Catalogue.MUSIC) {
            JsonArray tags = new JsonArray();
            for (JsonElement g : cat.section("musicTagGroups")) {
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("tags")) {
                    tags.add(tag(t.getAsJsonObject(), c.lang()));
                }
            }
            o.add("musicTaglist", tags);
        }
        return o;
    }

    private static JsonObject tag(JsonObject t, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(t, "id", 0));
        o.addProperty("name", Catalogue.name(t.get("name"), lang));
        return o;
    }

    /** The music tag groups, each with its tags (MaterialMusicTagResult). */
    static JsonObject tagGroups(BackendServer.Call c, Catalogue cat) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : cat.section("musicTagGroups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", Catalogue.name(g.get("name"), c.lang()));
            o.addProperty("icon_url", c.base + "/files/" + str(g, "icon", ""));
            JsonArray tags = new JsonArray();
            for (JsonElement t : g.getAsJsonArray("tags")) {
                tags.add(tag(t.getAsJsonObject(), c.lang()));
            }
            o.add("taglist", tags);
            groups.add(o);
        }
        JsonObject o = BackendServer.result(1);
        o.add("musicTaglist", groups);
        return o;
    }

    /** getMaterialVer (GET): the newest version and the count of one type. */
    static JsonObject typeVersion(BackendServer.Call c, Catalogue cat) {
        int type = c.num("materialType", Catalogue.STICKER);
        JsonObject o = BackendServer.result(1);
        o.addProperty("material_type", type);
        o.addProperty("ver_code", cat.verCode(type));
        o.addProperty("stickerCount", cat.ofTypes(Catalogue.STICKER).size());
        return o;
    }

    /** /materialClient/getMaterialVer.htm: every kind's newest version and count, and the hot themes and FX as recommendations. */
    static JsonObject versions(BackendServer.Call c, Catalogue cat) throws IOException {
        JsonObject o = BackendServer.result(1);
        o.addProperty("themeVerCode", cat.verCode(Catalogue.THEME, Catalogue.THEME2));
        o.addProperty("soundVerCode", cat.verCode(Catalogue.SOUND));
        o.addProperty("fxVerCode", cat.verCode(Catalogue.FX));
        o.addProperty("musicVerCode", cat.verCode(Catalogue.MUSIC));
        o.addProperty("subtitleVerCode", cat.verCode(Catalogue.SUBTITLE));
        o.addProperty("themeCount", cat.ofTypes(Catalogue.THEME, Catalogue.THEME2).size());
        o.addProperty("fxCount", cat.ofTypes(Catalogue.FX).size());
        o.addProperty("musicCount", cat.ofTypes(Catalogue.MUSIC).size());
        o.addProperty("subtitleCount", cat.ofTypes(Catalogue.SUBTITLE).size());
        o.addProperty("soundCount", cat.ofTypes(Catalogue.SOUND).size());
        o.add("themeRecommendList", hot(c, cat, Catalogue.THEME, Catalogue.THEME2));
        o.add("fxRecommendList", hot(c, cat, Catalogue.FX));
        return o;
    }

    private static JsonArray hot(BackendServer.Call c, Catalogue cat, int... types) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject m : cat.ofTypes(types)) {
            if (num(m, "is_hot", 0) == 1) {
                out.add(cat.materialJson(m, c.base, c.lang(), c.clientVersion(), false));
            }
        }
        return out;
    }

    /** The cache codes of every list the app caches: each changes when its part of the catalogue does. */
    static JsonObject cacheCodes(Catalogue cat) {
        JsonObject o = BackendServer.result(1);
        o.addProperty("advertCacheCode", cat.cacheCode(cat.section("posters").toString() + cat.section("operations")));
        o.addProperty("stickerCacheCode", cat.cacheCode(cat.ofTypes(Catalogue.STICKER)));
        o.addProperty("discoverCacheCode", cat.cacheCode(cat.materials));
        o.addProperty("adCacheCode", cat.cacheCode(cat.section("promotedApps")));
        o.addProperty("materialCacheCode", cat.cacheCode(cat.section("musicTagGroups")));
        // the catalogue has no AR or face materials
        o.addProperty("materialArCacheCode", cat.cacheCode(new JsonArray()));
        o.addProperty("materialFaceCacheCode", cat.cacheCode(new JsonArray()));
        o.addProperty("materialFxCacheCode", cat.cacheCode(cat.categories("fx").toString() + cat.ofTypes(Catalogue.FX)));
        o.addProperty("materialMusicCacheCode", cat.cacheCode(cat.categories("music").toString() + cat.ofTypes(Catalogue.MUSIC)));
        o.addProperty("materialSoundCacheCode", cat.cacheCode(cat.categories("sound").toString() + cat.ofTypes(Catalogue.SOUND)));
        o.addProperty("materialSubtitleCacheCode", cat.cacheCode(cat.ofTypes(Catalogue.SUBTITLE)));
        o.addProperty("materialThemeCacheCode", cat.cacheCode(cat.ofTypes(Catalogue.THEME, Catalogue.THEME2)));
        o.addProperty("newComerCacheCode", cat.cacheCode(cat.settings("subscription")));
        o.addProperty("materialOperationCacheCode", cat.cacheCode(cat.section("operations")));
        return o;
    }

    /**
     * The home and store posters: the operation pages (type 20) then the store's own posters
     * (type 1, opening the store page of a kind), one page of pageSize from page startId when the
     * request pages; materialList has one entry per kind of the store.
     */
    static JsonObject posters(BackendServer.Call c, Catalogue cat) {
        JsonArray all = new JsonArray();
        for (JsonObject op : BackendServer.list(cat.section("operations"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(op, "id", 0));
            o.addProperty("name", Catalogue.name(op.get("name"), c.lang()));
            o.addProperty("type", 20);
            o.addProperty("pic_url", c.base + "/files/" + str(op, "art", ""));
            o.addProperty("material_operation_id", num(op, "id", 0));
            o.addProperty("material_operation_name", Catalogue.name(op.get("name"), c.lang()));
            o.addProperty("material_operation_url", "");
            all.add(o);
        }
        JsonArray kinds = new JsonArray();
        for (JsonObject p : BackendServer.list(cat.section("posters"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(p, "id", 0));
            o.addProperty("name", Catalogue.name(p.get("name"), c.lang()));
            o.addProperty("type", 1);
            o.addProperty("pic_url", c.base + "/files/" + str(p, "art", ""));
            o.addProperty("advert_activity", "MaterialCategoryActivity@" + str(p, "opens", ""));
            all.add(o);
            kinds.add(o);
        }
        JsonArray page = all;
        int size = c.num("pageSize", 0);
        if (size > 0) {
            page = new JsonArray();
            int from = (Math.max(1, c.num("startId", 1)) - 1) * size;
            for (int i = from; i < all.size() && i < from + size; i++) {
                page.add(all.get(i));
            }
        }
        JsonObject o = BackendServer.result(1);
        o.add("advertlist", page);
        o.add("materialList", kinds);
        o.addProperty("materialOperationCacheCode", cat.cacheCode(cat.section("operations")));
        return o;
    }

    /** One operation page: its materials by kind, with full art URLs (OperationMaterialResult). */
    static JsonObject operation(BackendServer.Call c, Catalogue cat) throws IOException {
        int id = c.num("materialOperationId", 0);
        JsonObject op = null;
        for (JsonObject o : BackendServer.list(cat.section("operations"))) {
            if (num(o, "id", 0) == id) {
                op = o;
            }
        }
        if (op == null) {
            JsonObject none = BackendServer.result(0);
            none.addProperty("retMsg", "no operation " + id);
            return none;
        }
        JsonArray themes = new JsonArray(), fx = new JsonArray(), subtitles = new JsonArray(), music = new JsonArray();
        for (JsonElement e : op.getAsJsonArray("materials")) {
            JsonObject m = cat.material(e.getAsInt());
            if (m == null) {
                continue;
            }
            JsonObject json = cat.materialJson(m, c.base, c.lang(), c.clientVersion(), false);
            switch (num(m, "type", 0)) {
                case Catalogue.THEME:
                case Catalogue.THEME2:
                    themes.add(json);
                    break;
                case Catalogue.FX:
                    fx.add(json);
                    break;
                case Catalogue.SUBTITLE:
                    subtitles.add(json);
                    break;
                case Catalogue.MUSIC:
                    music.add(json);
                    break;
                default:
                    break;
            }
        }
        JsonObject o = BackendServer.result(1);
        o.add("themeMaterialList", themes);
        o.add("fxMaterialList", fx);
        o.add("subtitleMaterialList", subtitles);
        o.add("musicMaterialList", music);
        return o;
    }

    /** The discover web page: the newest materials of the catalogue, named in the request's language (langs). */
    static String discover(BackendServer.Call c, Catalogue cat) {
        String lang = c.str("langs", c.lang());
        List<JsonObject> newest = new ArrayList<>(cat.materials);
        cat.sort(newest, 2);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Discover</title></head><body><ul>");
        for (JsonObject m : newest.subList(0, Math.min(10, newest.size()))) {
            html.append("<li><img src=\"").append(c.base).append("/files/materials/").append(num(m, "id", 0))
                    .append("/icon.png\" width=\"48\" height=\"48\"> ")
                    .append(Catalogue.name(m.get("name"), lang).replace("&", "&amp;").replace("<", "&lt;"))
                    .append(" (").append(str(m, "pub_time", "")).append(")</li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
