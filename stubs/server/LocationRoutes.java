package server;

import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The backend stand-in's positions (part of BackendServer): the fixes each user's app uploads,
 * kept in time order, with the seed's earlier ones (seed.json "coords"); tracks are read from them,
 * and each user's last fix is where the maps show that user.
 */
class LocationRoutes {

    private static final String RECENT = "/location/mobile/coordinate/recentCoordQuery/";

    private final BackendServer server;
    /** By user: [{latitude, longitude, time, address when known}], oldest first. */
    private final Map<String, JsonArray> coords = new LinkedHashMap<>();

    LocationRoutes(BackendServer server) {
        this.server = server;
        if (server.db.has("coords")) {
            JsonObject seeded = BackendServer.resolveDates(server.db.get("coords").deepCopy()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> user : seeded.entrySet()) {
                coords.put(user.getKey(), user.getValue().getAsJsonArray());
            }
        }
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/location/mobile/coordinate/coordMaintain/uploadCoords.do", this::uploadCoords);
        routes.put(RECENT + "listUsersByViewRange.do", data -> ok(positions(data, user -> {
            JsonObject fix = latest(str(user, "dataId"));
            return fix != null && inView(str(data, "view"), fix.get("latitude").getAsDouble(), fix.get("longitude").getAsDouble());
        })));
        routes.put(RECENT + "listUserPositionsByName.do", data -> ok(positions(data,
                user -> str(user, "name").contains(str(data, "name")))));
        routes.put(RECENT + "findUserCoordinate.do", this::findUserCoordinate);
    }

    /** The caller's client's active users the rule picks, each where its last fix was (0, 0 with none). */
    private JsonArray positions(JsonObject data, Predicate<JsonObject> rule) {
        JsonArray list = new JsonArray();
        for (JsonElement element : server.db.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (!str(user, "clientId").equals(str(data, "clientId")) || !user.get("active").getAsBoolean() || !rule.test(user)) {
                continue;
            }
            JsonObject fix = latest(str(user, "dataId"));
            JsonObject org = server.find("orgs", "dataId", str(user, "orgId"));
            JsonObject position = new JsonObject();
            position.add("userId", user.get("dataId"));
            position.add("userName", user.get("name"));
            position.addProperty("orgName", org == null ? "" : str(org, "name"));
            position.addProperty("latitude", fix == null ? 0 : fix.get("latitude").getAsDouble());
            position.addProperty("longitude", fix == null ? 0 : fix.get("longitude").getAsDouble());
            // Online: a fix in the last ten minutes.
            position.addProperty("onlineStatus", fix != null
                    && System.currentTimeMillis() - BackendServer.parse(str(fix, "time")) < 600000 ? 1 : 0);
            list.add(position);
        }
        return list;
    }

    /** The target user's last fix as a CoordPoint {latitude, longitude, time, address}. */
    private JsonObject findUserCoordinate(JsonObject data) {
        if (server.find("users", "dataId", str(data, "targetUserId")) == null) {
            return fail("人员不存在");
        }
        JsonObject fix = latest(str(data, "targetUserId"));
        return fix == null ? fail("该人员没有位置信息") : ok(fix);
    }

    /** coords [{latitude, longitude, and the fix's time as mobileDate, mobileTime or gpsTime}]. */
    private JsonObject uploadCoords(JsonObject data) {
        JsonArray mine = coords.computeIfAbsent(str(data, "userId"), user -> new JsonArray());
        if (data.has("coords") && data.get("coords").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("coords")) {
                JsonObject fix = element.getAsJsonObject();
                if (str(fix, "latitude").isEmpty() || str(fix, "longitude").isEmpty()) {
                    continue;
                }
                String time = str(fix, "mobileDate");
                time = time.isEmpty() ? str(fix, "mobileTime") : time;
                time = time.isEmpty() ? str(fix, "gpsTime") : time;
                JsonObject point = new JsonObject();
                point.add("latitude", fix.get("latitude"));
                point.add("longitude", fix.get("longitude"));
                point.addProperty("time", time.isEmpty() ? now() : time);
                if (!str(fix, "address").isEmpty()) {
                    point.add("address", fix.get("address"));
                }
                mine.add(point);
            }
        }
        return ok(null);
    }

    /** The user's fixes from one time to another ("" for no end), as CoordPoints. */
    JsonArray points(String userId, String from, String to) {
        JsonArray points = new JsonArray();
        for (JsonElement point : coords.getOrDefault(userId, new JsonArray())) {
            String time = str(point.getAsJsonObject(), "time");
            if (time.compareTo(from) >= 0 && (to.isEmpty() || time.compareTo(to) <= 0)) {
                points.add(point);
            }
        }
        return points;
    }

    /** A PersonTrackDto: the points as one plain segment (type 1). */
    static JsonObject personTrack(JsonArray points) {
        JsonObject segment = new JsonObject();
        segment.addProperty("type", 1);
        segment.addProperty("sequence", 1);
        segment.add("point", points);
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonObject track = new JsonObject();
        track.add("track", segments);
        return track;
    }

    /** The user's last fix, or null. */
    JsonObject latest(String userId) {
        JsonArray mine = coords.get(userId);
        return mine == null || mine.size() == 0 ? null : mine.get(mine.size() - 1).getAsJsonObject();
    }

    /** How long the points span, as "1小时5分". */
    static String totalTime(JsonArray points) {
        if (points.size() < 2) {
            return "0小时0分";
        }
        long minutes = (BackendServer.parse(str(points.get(points.size() - 1).getAsJsonObject(), "time"))
                - BackendServer.parse(str(points.get(0).getAsJsonObject(), "time"))) / 60000;
        return minutes / 60 + "小时" + minutes % 60 + "分";
    }

    /**
     * Whether the point is inside the view, the JSON of a polygon {coordinates: [[[lng, lat]...]]}
     * as the maps send it (its first ring); every point is, when no view is given.
     */
    static boolean inView(String view, double latitude, double longitude) {
        if (view.isEmpty()) {
            return true;
        }
        JsonArray ring = JsonParser.parseString(view).getAsJsonObject().getAsJsonArray("coordinates").get(0).getAsJsonArray();
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble();
            double yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble();
            double yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
