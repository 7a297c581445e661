package server;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's form attachments (part of BackendServer): files sent in base64 are kept
 * in memory in packets, one packet per key of an upload; a packet lists its files and a file is
 * served back in base64.
 */
class AttachmentRoutes {

    private static final String MGMT = "/mobileAttMgmt/";

    /** Packets by id, each file by id: {id, fileName, size, content}. */
    private final Map<String, JsonArray> packets = new LinkedHashMap<>();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put(MGMT + "uploadFile.do", this::uploadFile);
        routes.put(MGMT + "listFile.do", this::listFile);
        routes.put(MGMT + "downloadFile.do", this::downloadFile);
    }

    /** files [{key, name, suffix, content}] give, by key, {size, amount, attPacketId}. */
    private JsonObject uploadFile(JsonObject data) {
        if (!data.has("files") || !data.get("files").isJsonArray()) {
            return fail("没有文件");
        }
        JsonObject result = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            byte[] content;
            try {
                content = Base64.getMimeDecoder().decode(str(file, "content"));
            } catch (IllegalArgumentException e) {
                return fail("文件内容不是base64: " + str(file, "name"));
            }
            String key = str(file, "key");
            JsonObject packet = result.getAsJsonObject(key);
            if (packet == null) {
                packet = new JsonObject();
                packet.addProperty("size", 0);
                packet.addProperty("amount", 0);
                packet.addProperty("attPacketId", "P" + (packets.size() + 1));
                packets.put(str(packet, "attPacketId"), new JsonArray());
                result.add(key, packet);
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("id", "A" + (files.size() + 1));
            stored.add("fileName", file.get("name"));
            stored.addProperty("size", content.length);
            stored.addProperty("content", Base64.getEncoder().encodeToString(content));
            files.put(str(stored, "id"), stored);
            packets.get(str(packet, "attPacketId")).add(stored);
            packet.addProperty("size", packet.get("size").getAsInt() + content.length);
            packet.addProperty("amount", packet.get("amount").getAsInt() + 1);
        }
        return ok(result);
    }

    /** A packet's files, without their content. */
    private JsonObject listFile(JsonObject data) {
        JsonArray packet = packets.get(str(data, "attPacketId"));
        if (packet == null) {
            return fail("附件包不存在");
        }
        JsonArray attDtos = new JsonArray();
        long size = 0;
        for (JsonElement file : packet) {
            JsonObject dto = file.getAsJsonObject().deepCopy();
            dto.remove("content");
            attDtos.add(dto);
            size += dto.get("size").getAsLong();
        }
        JsonObject result = new JsonObject();
        result.addProperty("attPacketId", str(data, "attPacketId"));
        result.addProperty("amount", attDtos.size());
        result.addProperty("size", size);
        result.add("attDtos", attDtos);
        return ok(result);
    }

    private JsonObject downloadFile(JsonObject data) {
        JsonObject file = files.get(str(data, "attId"));
        if (file == null) {
            return fail("附件不存在");
        }
        JsonObject result = new JsonObject();
        result.add("content", file.get("content"));
        return ok(result);
    }
}
