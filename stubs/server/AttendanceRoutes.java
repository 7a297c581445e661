package server;

import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;
import static server.BackendServer.today;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's attendance (part of BackendServer): each user's sign-in of the day, the
 * start of their counted attendance time, and their day's track with that sign-in.
 */
class AttendanceRoutes {

    private final LocationRoutes locations;
    /** By user and day ("U001/2026-12-17"): the SignDto. */
    private final Map<String, JsonObject> signs = new LinkedHashMap<>();
    /** By user and day: when the attendance time was started. */
    private final Map<String, String> started = new LinkedHashMap<>();

    AttendanceRoutes(LocationRoutes locations) {
        this.locations = locations;
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/mobileSignMgmt/signInOut.do", this::signInOut);
        routes.put("/mobileAttendanceTimeMgmt/startAttendanceTime.do", this::startAttendanceTime);
        routes.put("/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do", this::findTodayTrackForAttend);
    }

    private static String day(String userId) {
        return userId + "/" + today().substring(0, 10);
    }

    /** signInfo is the day's sign-in, once a day; its place's coordinates ([lng, lat]) are kept as a point too. */
    private JsonObject signInOut(JsonObject data) {
        JsonObject info = data.has("signInfo") && data.get("signInfo").isJsonObject() ? data.getAsJsonObject("signInfo") : null;
        String userId = info == null ? "" : str(info, "userId");
        if (userId.isEmpty()) {
            return fail("签到信息不完整");
        }
        if (signs.containsKey(day(userId))) {
            return fail("今日已签到");
        }
        JsonObject sign = info.deepCopy();
        sign.addProperty("id", "S" + (signs.size() + 1));
        if (str(sign, "signInTime").isEmpty()) {
            sign.addProperty("signInTime", now());
        }
        JsonObject geo = sign.has("signInGeo") && sign.get("signInGeo").isJsonObject() ? sign.getAsJsonObject("signInGeo") : null;
        for (String key : new String[]{"gps", "baidu"}) {
            if (geo != null && geo.has(key) && geo.getAsJsonObject(key).has("coordinates")) {
                JsonArray lngLat = geo.getAsJsonObject(key).getAsJsonArray("coordinates");
                JsonObject point = new JsonObject();
                point.add("longitude", lngLat.get(0));
                point.add("latitude", lngLat.get(1));
                point.add("address", geo.get("address"));
                sign.add("signInCoordinate", point);
            }
        }
        signs.put(day(userId), sign);
        JsonObject reply = ok(sign.get("id"));
        reply.addProperty("message", "签到成功");
        return reply;
    }

    private JsonObject startAttendanceTime(JsonObject data) {
        started.putIfAbsent(day(str(data, "userId")), now());
        return ok(started.get(day(str(data, "userId"))));
    }

    /** The caller's fixes of the day (when asked for), the day's sign-in and how long the track spans. */
    private JsonObject findTodayTrackForAttend(JsonObject data) {
        JsonArray points = locations.points(str(data, "userId"), today(), "");
        JsonObject result = new JsonObject();
        if (!"false".equals(str(data, "needTrack"))) {
            JsonArray tracks = new JsonArray();
            tracks.add(LocationRoutes.personTrack(points));
            result.add("track", tracks);
        }
        result.add("signDto", signs.get(day(str(data, "userId"))));
        result.addProperty("totalTime", LocationRoutes.totalTime(points));
        return ok(result);
    }
}
