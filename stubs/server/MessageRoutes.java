package server;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's announcements (part of BackendServer), from seed.json "announcements":
 * each caller sees its client's, newest first, as read (status "1") once it has opened one.
 */
class MessageRoutes {

    private final JsonArray announcements;

    MessageRoutes(BackendServer server) {
        announcements = BackendServer.resolveDates(server.db.get("announcements")).getAsJsonArray();
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/mobileAnnounceMgmt/queryAnnouncements.do", this::queryAnnouncements);
        routes.put("/mobileAnnounceMgmt/findAnnouncementId.do", this::findAnnouncementId);
    }

    private static JsonObject dto(JsonObject announcement, String userId) {
        JsonObject dto = announcement.deepCopy();
        dto.remove("readBy");
        dto.remove("clientId");
        dto.addProperty("status", announcement.has("readBy")
                && announcement.getAsJsonArray("readBy").contains(new JsonPrimitive(userId)) ? "1" : "0");
        return dto;
    }

    /** A page of the client's announcements (startPos counts from 1), newest first. */
    private JsonObject queryAnnouncements(JsonObject data) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement announcement : announcements) {
            if (str(announcement.getAsJsonObject(), "clientId").equals(str(data, "clientId"))) {
                own.add(announcement.getAsJsonObject());
            }
        }
        own.sort(Comparator.comparing((JsonObject announcement) -> str(announcement, "gatherDate")).reversed());
        JsonObject pagination = data.has("pagination") && data.get("pagination").isJsonObject()
                ? data.getAsJsonObject("pagination") : new JsonObject();
        int from = str(pagination, "startPos").isEmpty() ? 0 : Integer.parseInt(str(pagination, "startPos")) - 1;
        int size = str(pagination, "pageSize").isEmpty() ? own.size() : Integer.parseInt(str(pagination, "pageSize"));
        JsonArray page = new JsonArray();
        for (JsonObject announcement : own.subList(Math.min(from, own.size()), Math.min(from + size, own.size()))) {
            page.add(dto(announcement, str(data, "userId")));
        }
        return ok(page);
    }

    /** An announcement, which is read for the caller from now on. */
    private JsonObject findAnnouncementId(JsonObject data) {
        for (JsonElement element : announcements) {
            JsonObject announcement = element.getAsJsonObject();
            if (str(announcement, "id").equals(str(data, "id"))) {
                if (!announcement.has("readBy")) {
                    announcement.add("readBy", new JsonArray());
                }
                JsonPrimitive userId = new JsonPrimitive(str(data, "userId"));
                if (!announcement.getAsJsonArray("readBy").contains(userId)) {
                    announcement.getAsJsonArray("readBy").add(userId);
                }
                return ok(dto(announcement, str(data, "userId")));
            }
        }
        return fail("公告不存在");
    }
}
