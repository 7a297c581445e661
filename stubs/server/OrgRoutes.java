package server;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Function;

/**
 * The backend stand-in's organisation and its people (part of BackendServer): the seed's orgs and
 * users of the caller's client as tree nodes, an org with dataType 1 and a user with dataType 2
 * (tree type "1" holds orgs only); the contacts list, a contact's details as the user form shows
 * them (seed.json "userForm") and new contacts, who join the tree and wait for their activation.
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
        routes.put(QUERY + "getAllUserAndOrgByClient.do", this::getAllUserAndOrgByClient);
        routes.put(QUERY + "findAllUserByName.do", this::findAllUserByName);
        routes.put("/organization/mobile/mobileOrganizationQuery/findDtoByName.do", this::findDtoByName);
        routes.put("/mobileUserMgmt/findInfoByLinkManId.do", this::findInfoByLinkManId);
        routes.put("/mobileUserMgmt/createUser.do", this::createUser);
    }

    private static boolean withUsers(JsonObject data) {
        return !"1".equals(str(data, "treeType"));
    }

    /** The client's top org with its whole tree below it. */
    private JsonObject getOrgUsrTree(JsonObject data) {
        JsonObject top = topOrg(str(data, "clientId"));
        return ok(top == null ? null : tree(top, withUsers(data)));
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
        return ok(children(parentId, false, withUsers(data)));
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

    /** An org (orgId, or the top one for "") with the orgs and users right under it. */
    private JsonObject getAllUserAndOrgByClient(JsonObject data) {
        JsonObject org = str(data, "orgId").isEmpty() ? topOrg(str(data, "clientId"))
                : server.find("orgs", "dataId", str(data, "orgId"));
        if (org == null) {
            return fail("组织不存在");
        }
        JsonObject node = orgNode(org, true);
        node.add("children", children(str(org, "dataId"), false, true));
        return ok(node);
    }

    /** The client's people whose name holds the text (all of them for none). */
    private JsonObject findAllUserByName(JsonObject data) {
        JsonArray users = new JsonArray();
        for (JsonElement user : server.db.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (str(u, "clientId").equals(str(data, "clientId")) && str(u, "name").contains(str(data, "name"))) {
                users.add(userNode(u));
            }
        }
        return ok(users);
    }

    /** The client's orgs whose name holds the text, as {id, name}. */
    private JsonObject findDtoByName(JsonObject data) {
        JsonArray orgs = new JsonArray();
        for (JsonElement org : server.db.getAsJsonArray("orgs")) {
            JsonObject o = org.getAsJsonObject();
            if (str(o, "clientId").equals(str(data, "clientId")) && str(o, "name").contains(str(data, "name"))) {
                JsonObject dto = new JsonObject();
                dto.add("id", o.get("dataId"));
                dto.add("name", o.get("name"));
                orgs.add(dto);
            }
        }
        return ok(orgs);
    }

    /** A person's details as the filled user form: its values and the form's fields. */
    private JsonObject findInfoByLinkManId(JsonObject data) {
        JsonObject user = server.find("users", "dataId", str(data, "linkmanId"));
        if (user == null) {
            return fail("联系人不存在");
        }
        JsonObject values = new JsonObject();
        for (String field : new String[]{"name", "mobile", "email", "roles", "ability"}) {
            values.addProperty(field, str(user, field));
        }
        JsonArray orgs = new JsonArray();
        JsonObject org = new JsonObject();
        org.add("dataId", user.get("orgId"));
        org.addProperty("dataType", 1);
        orgs.add(org);
        values.add("organizationId", orgs);
        JsonObject address = user.has("address") && user.get("address").isJsonObject() ? user.getAsJsonObject("address") : new JsonObject();
        values.add("address", address);
        JsonObject formInstDto = new JsonObject();
        formInstDto.add("formFieldInst", values);
        JsonObject info = new JsonObject();
        info.add("formInstDto", formInstDto);
        info.add("formDto", server.db.get("userForm"));
        return ok(info);
    }

    /** A new person in an org, with a phone no one has; they log in once they activate it. */
    private JsonObject createUser(JsonObject data) {
        if (str(data, "name").isEmpty() || str(data, "mobile").isEmpty()) {
            return fail("姓名和手机号不能为空");
        }
        if (server.find("users", "mobile", str(data, "mobile")) != null) {
            return fail("该手机号已存在");
        }
        JsonObject org = server.find("orgs", "dataId", str(data, "organizationId"));
        if (org == null) {
            return fail("组织不存在");
        }
        JsonObject user = new JsonObject();
        user.addProperty("dataId", server.newId("U"));
        user.add("clientId", org.get("clientId"));
        user.add("orgId", org.get("dataId"));
        for (String field : new String[]{"name", "mobile", "email"}) {
            user.addProperty(field, str(data, field));
        }
        user.addProperty("password", "");
        user.addProperty("active", false);
        user.addProperty("roles", "");
        user.addProperty("ability", "");
        JsonObject address = new JsonObject();
        JsonObject geo = data.has("address") && data.get("address").isJsonObject() ? data.getAsJsonObject("address") : new JsonObject();
        address.addProperty("address", str(geo, "address"));
        if (geo.has("baidu") && geo.getAsJsonObject("baidu").has("coordinates")) {
            address.add("longitude", geo.getAsJsonObject("baidu").getAsJsonArray("coordinates").get(0));
            address.add("latitude", geo.getAsJsonObject("baidu").getAsJsonArray("coordinates").get(1));
        }
        user.add("address", address);
        server.db.getAsJsonArray("users").add(user);
        JsonObject reply = ok(user.get("dataId"));
        reply.addProperty("message", "添加成功");
        return reply;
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

    private JsonObject tree(JsonObject org, boolean withUsers) {
        JsonObject node = orgNode(org, withUsers);
        node.add("children", children(str(org, "dataId"), true, withUsers));
        return node;
    }

    /** The sub-orgs (with their trees when deep) and then the users of an org. */
    private JsonArray children(String orgId, boolean deep, boolean withUsers) {
        JsonArray children = new JsonArray();
        for (JsonElement org : server.db.getAsJsonArray("orgs")) {
            if (!orgId.isEmpty() && orgId.equals(str(org.getAsJsonObject(), "parentId"))) {
                children.add(deep ? tree(org.getAsJsonObject(), withUsers) : orgNode(org.getAsJsonObject(), withUsers));
            }
        }
        for (JsonElement user : withUsers ? server.db.getAsJsonArray("users") : new JsonArray()) {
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
            return orgNode(org, true);
        }
        JsonObject user = server.find("users", "dataId", dataId);
        return user == null ? null : userNode(user);
    }

    /** An org's node; it opens (expandable) when it holds orgs, or users where the tree has them. */
    private JsonObject orgNode(JsonObject org, boolean withUsers) {
        JsonObject node = new JsonObject();
        node.add("dataId", org.get("dataId"));
        node.add("dataName", org.get("name"));
        node.add("name", org.get("name"));
        node.addProperty("dataType", 1);
        node.add("clientId", org.get("clientId"));
        node.addProperty("expandable", children(str(org, "dataId"), false, withUsers).size() > 0);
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
