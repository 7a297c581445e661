package server;

import static server.BackendServer.fail;
import static server.BackendServer.file;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's attachments (part of BackendServer), kept in memory. Form files sent in
 * base64 go in packets, one packet per key of an upload; a packet lists its files and a file is
 * served back in base64. Files sent one by one as a multipart upload belong to the record their
 * buzOwnerUniqueFlag names (a task message, say), which lists them; such a file is served back as
 * its bytes.
 */
class AttachmentRoutes {

    private static final String MGMT = "/mobileAttMgmt/";

    /** Packets by id, each file by id: {id, fileName, size, content}. */
    private final Map<String, JsonArray> packets = new LinkedHashMap<>();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    /** Uploaded one by one, by id: {dataId, clientId, type, fileName, suffix, storePath, mobileStorePath (where its sender's device keeps it), extraInfo, owner, index, content}. */
    private final Map<String, JsonObject> attachments = new LinkedHashMap<>();

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put(MGMT + "uploadFile.do", this::uploadFile);
        routes.put(MGMT + "listFile.do", this::listFile);
        routes.put(MGMT + "downloadFile.do", this::downloadFile);
        routes.put("/attachment/mobile/attMgmt/uploadFile.do", this::uploadAttachment);
        routes.put("/attachment/mobile/attQuery/loadFile.do", this::loadFile);
    }

    /** One file of a record: the reply is "serverPath,index", or the index alone when it is refused. */
    private JsonObject uploadAttachment(JsonObject data) {
        JsonObject file = data.has("file") && data.get("file").isJsonObject() ? data.getAsJsonObject("file") : null;
        if (file == null || str(data, "buzOwnerUniqueFlag").isEmpty()) {
            JsonObject refused = fail("没有文件");
            refused.add("data", data.get("index"));
            return refused;
        }
        String name = str(data, "name");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("dataId", "F" + (attachments.size() + 1));
        attachment.add("clientId", data.get("clientId"));
        attachment.add("type", data.get("fileType"));
        attachment.addProperty("fileName", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        attachment.addProperty("suffix", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        attachment.addProperty("storePath", "/attachment/" + str(attachment, "dataId") + "/" + name);
        attachment.add("mobileStorePath", data.get("mobileStorePath"));
        JsonObject extraInfo = new JsonObject();
        extraInfo.add("duration", data.get("duration"));
        attachment.add("extraInfo", extraInfo);
        attachment.add("owner", data.get("buzOwnerUniqueFlag"));
        attachment.add("isTake", data.get("isTake"));
        attachment.addProperty("index", Integer.parseInt(str(data, "index").isEmpty() ? "0" : str(data, "index")));
        attachment.add("content", file.get("content"));
        attachments.put(str(attachment, "dataId"), attachment);
        return ok(str(attachment, "storePath") + "," + str(attachment, "index"));
    }

    /** A seeded file of a record: {type, fileName, suffix, mobileStorePath, duration, content (base64)}, and its dataId if it has one. */
    void seed(String owner, JsonObject file) {
        JsonObject attachment = file.deepCopy();
        if (!attachment.has("dataId")) {
            attachment.addProperty("dataId", "F" + (attachments.size() + 1));
        }
        attachment.addProperty("storePath", "/attachment/" + str(attachment, "dataId") + "/" + str(file, "fileName") + str(file, "suffix"));
        JsonObject extraInfo = new JsonObject();
        extraInfo.add("duration", attachment.remove("duration"));
        attachment.add("extraInfo", extraInfo);
        attachment.addProperty("owner", owner);
        attachment.addProperty("index", 0);
        attachments.put(str(attachment, "dataId"), attachment);
    }

    /** The files of a record, in their order, without their content; null when it has none. */
    JsonArray attachmentsOf(String owner) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject attachment : attachments.values()) {
            if (owner.equals(str(attachment, "owner"))) {
                own.add(attachment);
            }
        }
        if (own.isEmpty()) {
            return null;
        }
        own.sort(Comparator.comparingInt(attachment -> attachment.get("index").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject attachment : own) {
            JsonObject dto = attachment.deepCopy();
            dto.remove("content");
            dto.remove("owner");
            list.add(dto);
        }
        return list;
    }

    private JsonObject loadFile(JsonObject data) {
        JsonObject attachment = attachments.get(str(data, "attId"));
        if (attachment == null) {
            return fail("附件不存在");
        }
        return file(Base64.getDecoder().decode(str(attachment, "content")));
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
