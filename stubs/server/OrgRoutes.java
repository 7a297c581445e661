package server;

import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's organisation-user tree (part of BackendServer): the seed's orgs and users
 * of the caller's client as nodes, an org with dataType 1 and a user with dataType 2.
 */
class OrgRoutes {

    private static final String QUERY = "/humans/orgusr/mobile/orgUserQuery/";

    private final BackendServer server;

    OrgRoutes(BackendServer server) {
        this.server = server;
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put(QUERY + "getOrgUsrTree.do", this::getOrgUsrTree);
        routes.put(QUERY + "listOrgUsrNodeByParent.do", this::listOrgUsrNodeByParent);
        routes.put(QUERY + "listOrgUsrNodeByValues.do", this::listOrgUsrNodeByValues);
    }

    /** The client's top org with its whole tree below it. */
    private JsonObject getOrgUsrTree(JsonObject data) {
        JsonObject top = topOrg(str(data, "clientId"));
        return ok(top == null ? null : tree(top));
    }

    /** The orgs and users right under the given node, or under the top org when none is given. */
    private JsonObject listOrgUsrNodeByParent(JsonObject data) {
        String parentId;
        if (data.has("parentNode") && data.get("parentNode").isJsonObject()) {
            parentId = str(data.getAsJsonObject("parentNode"), "dataId");
        } else {
            JsonObject top = topOrg(str(data, "clientId"));
            parentId = top == null ? "" : str(top, "dataId");
        }
        return ok(children(parentId, false));
    }

    /** The nodes the values name, by dataId and dataType. */
    private JsonObject listOrgUsrNodeByValues(JsonObject data) {
        JsonArray nodes = new JsonArray();
        if (data.has("values") && data.get("values").isJsonArray()) {
            for (JsonElement value : data.getAsJsonArray("values")) {
                JsonObject node = node(str(value.getAsJsonObject(), "dataId"));
                if (node != null) {
                    nodes.add(node);
                }
            }
        }
        return ok(nodes);
    }

    private JsonObject topOrg(String clientId) {
        for (JsonElement org : server.db.getAsJsonArray("orgs")) {
            JsonObject o = org.getAsJsonObject();
            if (str(o, "clientId").equals(clientId) && str(o, "parentId").isEmpty()) {
                return o;
            }
        }
        return null;
    }

    private JsonObject tree(JsonObject org) {
        JsonObject node = orgNode(org);
        node.add("children", children(str(org, "dataId"), true));
        return node;
    }

    /** The sub-orgs (with their trees when deep) and then the users of an org. */
    private JsonArray children(String orgId, boolean deep) {
        JsonArray children = new JsonArray();
        for (JsonElement org : server.db.getAsJsonArray("orgs")) {
            if (!orgId.isEmpty() && orgId.equals(str(org.getAsJsonObject(), "parentId"))) {
                children.add(deep ? tree(org.getAsJsonObject()) : orgNode(org.getAsJsonObject()));
            }
        }
        for (JsonElement user : server.db.getAsJsonArray("users")) {
            if (!orgId.isEmpty() && orgId.equals(str(user.getAsJsonObject(), "orgId"))) {
                children.add(userNode(user.getAsJsonObject()));
            }
        }
        return children;
    }

    /** The node of an org or user id, or null. */
    JsonObject node(String dataId) {
        JsonObject org = server.find("orgs", "dataId", dataId);
        if (org != null) {
            return orgNode(org);
        }
        JsonObject user = server.find("users", "dataId", dataId);
        return user == null ? null : userNode(user);
    }

    /** An org's node; it opens (expandable) when it holds orgs or users. */
    private JsonObject orgNode(JsonObject org) {
        JsonObject node = new JsonObject();
        node.add("dataId", org.get("dataId"));
        node.add("dataName", org.get("name"));
        node.add("name", org.get("name"));
        node.addProperty("dataType", 1);
        node.add("clientId", org.get("clientId"));
        node.addProperty("expandable", children(str(org, "dataId"), false).size() > 0);
        return node;
    }

    private JsonObject userNode(JsonObject user) {
        JsonObject node = new JsonObject();
        node.add("dataId", user.get("dataId"));
        node.add("dataName", user.get("name"));
        node.add("name", user.get("name"));
        node.addProperty("dataType", 2);
        node.add("clientId", user.get("clientId"));
        JsonObject org = server.find("orgs", "dataId", str(user, "orgId"));
        node.addProperty("orgName", org == null ? "" : str(org, "name"));
        return node;
    }
}
