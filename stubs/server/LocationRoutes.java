package server;

import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's positions (part of BackendServer): the fixes each user's app uploads,
 * kept in time order, with the seed's earlier ones (seed.json "coords"); tracks are read from them.
 */
class LocationRoutes {

    /** By user: [{latitude, longitude, time}], oldest first. */
    private final Map<String, JsonArray> coords = new LinkedHashMap<>();

    LocationRoutes(BackendServer server) {
        if (server.db.has("coords")) {
            JsonObject seeded = TaskRoutes.resolveDates(server.db.get("coords").deepCopy()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> user : seeded.entrySet()) {
                coords.put(user.getKey(), user.getValue().getAsJsonArray());
            }
        }
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/location/mobile/coordinate/coordMaintain/uploadCoords.do", this::uploadCoords);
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

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
