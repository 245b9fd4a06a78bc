// Stand-in for the app's backend (not to be had): its settings, ad, device and purchase answers, from the catalogue's settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.Catalogue.num;
import static backend.Catalogue.str;

/**
 * The app's start and badge settings, the system-UI switch, the in-house ads and promoted apps
 * (the catalogue has none of either, so those lists are empty), the subscription settings, and the
 * purchase verification, which always refuses.
 */
final class Settings {
    private Settings() {
    }

    /** Purchase verification is a licence check: never verified, whatever the purchase (OrderResult). */
    static JsonObject refusePurchase(BackendServer.Call c) {
        JsonObject o = BackendServer.result(0);
        o.addProperty("retMsg", "purchase not verified");
        o.addProperty("productId", c.str("productId", ""));
        o.addProperty("curOrderId", "");
        o.addProperty("payStatus", 0);
        o.addProperty("subscriptionState", 0);
        o.addProperty("failStatus", 1);
        o.addProperty("usdPrice", 0);
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    /** The newest app the catalogue knows of (getAppStartCfg); version 0: none newer than any install. */
    static JsonObject appStart(Catalogue cat) {
        JsonObject app = cat.settings("app");
        JsonObject o = BackendServer.result(1);
        o.addProperty("version_code", num(app, "version_code", 0));
        o.addProperty("version_name", str(app, "version_name", ""));
        o.addProperty("app_down_url", str(app, "app_down_url", ""));
        o.addProperty("version_info", str(app, "version_info", ""));
        return o;
    }

    /** The app-icon badge: on (status 1) when the catalogue knows a newer app than the request's versionCode. */
    static JsonObject badge(BackendServer.Call c, Catalogue cat) {
        JsonObject app = cat.settings("app");
        JsonObject o = BackendServer.result(1);
        o.addProperty("status", num(app, "version_code", 0) > c.clientVersion() ? 1 : 0);
        o.addProperty("interval_time", num(app, "badge_interval_time", 24));
        return o;
    }

    /** The system-UI switch: flag 1 (keep the app's own UI) for the models the catalogue lists; reports are kept. */
    static JsonObject systemUi(BackendServer.Call c, Catalogue cat) {
        String model = c.str("mobileModel", "");
        if (c.path.endsWith("report.htm")) {
            synchronized (cat) {
                cat.systemUiModels.add(model + " " + c.str("androidVersion", ""));
            }
        }
        boolean off = false;
        for (JsonElement e : cat.section("systemUiOffModels")) {
            off |= e.getAsString().equalsIgnoreCase(model);
        }
        JsonObject o = BackendServer.result(1);
        o.addProperty("switchFlag", off ? 1 : 0);
        return o;
    }

    /** The in-house ads of one placement (advertId) from the catalogue's ad units, paged from startId. */
    static JsonObject adMaterials(BackendServer.Call c, Catalogue cat) {
        String placement = c.str("advertId", "");
        int from = Math.max(0, c.num("startId", 0));
        List<JsonObject> units = BackendServer.list(cat.section("adUnits"));
        JsonArray ads = new JsonArray();
        for (int i = from; i < units.size(); i++) {
            if (placement.equals(str(units.get(i), "placement", ""))) {
                ads.add(units.get(i));
            }
        }
        JsonObject o = BackendServer.result(1);
        o.addProperty("nextStartId", from + ads.size());
        o.addProperty("isAd", ads.size() > 0 ? 1 : 0);
        o.add("adList", ads);
        return o;
    }

    /**
     * The ad channel lists: for each placement the request names with its supported channels
     * ("…SuportAdChannels" / "…SupportedChannels"), the catalogue's ad units of those channels;
     * and the subscription products the catalogue sets (empty: the app's own defaults).
     */
    static JsonObject shuffle(BackendServer.Call c, Catalogue cat) {
        JsonObject o = BackendServer.result(1);
        for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
            String field = e.getKey();
            if (!field.endsWith("Channels")) {
                continue;
            }
            String key = field.endsWith("SupportedChannels")
                    ? field.substring(0, field.length() - "SupportedChannels".length()) + "channellist" : field + "List";
            List<String> supported = BackendServer.commaList(e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            JsonArray units = new JsonArray();
            for (JsonObject u : BackendServer.list(cat.section("adUnits"))) {
                if (supported.contains(str(u, "name", ""))) {
                    units.add(u);
                }
            }
            o.add(key, units);
        }
        o.addProperty("app_featured_status", "0");
        addSkus(o, cat);
        return o;
    }

    private static void addSkus(JsonObject o, Catalogue cat) {
        JsonObject skus = cat.settings("subscription").getAsJsonObject("skus");
        for (String plan : new String[]{"ordinaryForever", "ordinaryYear", "ordinaryMonth", "ordinaryWeek"}) {
            o.addProperty(plan, str(skus, plan, ""));
        }
    }

    /** The subscription page's settings (ConfigResponse). */
    static JsonObject subscription(Catalogue cat) {
        JsonObject s = cat.settings("subscription");
        JsonObject o = BackendServer.result(1);
        o.addProperty("guideType", num(s, "guideType", 0));
        o.addProperty("isShowtrial", num(s, "isShowtrial", 0));
        o.addProperty("subscribe_config_status", num(s, "subscribe_config_status", 0));
        o.addProperty("cacheCode", String.valueOf(cat.cacheCode(s)));
        addSkus(o, cat);
        return o;
    }

    /** Other apps to promote, except the asking app itself (MySelfAdResponse). */
    static JsonObject promotedApps(BackendServer.Call c, Catalogue cat) {
        String self = c.str("pkgName", "");
        JsonArray apps = new JsonArray();
        for (JsonObject a : BackendServer.list(cat.section("promotedApps"))) {
            if (!self.equals(str(a, "package_name", ""))) {
                apps.add(a);
            }
        }
        JsonObject o = BackendServer.result(1);
        o.add("homeAppList", apps);
        o.add("shareAppList", apps);
        return o;
    }

    /** The charge-lock screen's videos and unlock interval (PowerAdResponse). */
    static JsonObject locker(Catalogue cat) {
        JsonObject locker = cat.settings("locker");
        JsonObject o = BackendServer.result(1);
        o.addProperty("unlock_interval_day", num(locker, "unlock_interval_day", 0));
        JsonArray videos = locker.getAsJsonArray("videos");
        o.add("videolist", videos == null ? new JsonArray() : videos);
        return o;
    }
}
