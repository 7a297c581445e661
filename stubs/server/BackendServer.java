package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend, which is not here. A small HTTP server on 127.0.0.1 that
 * answers the app's calls by path (whatever host the app's URL names) with real logic over the
 * seed data in stubs/server/seed.json, held and changed in memory: login checks the password,
 * lists come from the data, actions change it.
 *
 * Each area's routes are in a class of its own beside this one (OrgRoutes, MessageRoutes,
 * AttachmentRoutes, LocationRoutes, AttendanceRoutes, TaskRoutes, StoreRoutes, PatrolRoutes), with
 * its seed data in its own file where it has some (tasks.json, attendance.json, store.json,
 * patrol.json).
 *
 * Request: one field reqJson = {"data":{...}} (URL-encoded or not, in a form body, the query or a
 * multipart part), or reqJson without the "data" wrapper, or plain form fields.
 * Reply: {"success":bool,"message":String,"data":...}, dates "yyyy-MM-dd HH:mm:ss".
 */
public class BackendServer {

    public static final Path SEED = Paths.get("stubs", "server", "seed.json");

    private static final Pattern RELATIVE_DATE = Pattern.compile("D([+-]\\d+) (\\d\\d:\\d\\d:\\d\\d)");
    private static final Pattern PART_NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** A reply holding this (base64) is sent as those bytes: a file, not JSON. */
    private static final String FILE_REPLY = "_file";

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;
    final JsonObject db;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    /** Verify codes sent, by phone + "/" + business type. */
    private final Map<String, String> verifyCodes = new HashMap<>();
    private int lastId = 100;

    /** Binds 127.0.0.1:port (0 = a free port) and loads the seed; {@link #start()} serves. */
    public BackendServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(reader).getAsJsonObject();
        }
        routes.put("/security/core/mobile/authenMgmt/login.do", this::login);
        routes.put("/security/core/mobile/authenMgmt/fetchLatestCacheData.do", this::fetchLatestCacheData);
        routes.put("/mobileUserMgmt/logout.do", this::logout);
        routes.put("/tools/verifycode/mobile/fetchVerifyCode.do", this::fetchVerifyCode);
        routes.put("/tools/verifycode/mobile/validateVerifyCode.do", this::validateVerifyCode);
        routes.put("/humans/user/mobile/maintain/activateUser.do", this::activateUser);
        routes.put("/mobileUserMgmt/modifyUserInfo.do", this::modifyUserInfo);
        routes.put("/prodcategory/mobile/prodcategory/prodcatrgoryquery/listProductCategories.do", this::listProductCategories);
        routes.put("/humans/mobile/client/clientMgmt/registerClient.do", this::registerClient);
        routes.put("/security/mobile/systemUtils/getServerTime.do", data -> ok(now()));
        routes.put("/mobileMobileIndexMgmt/getNewestApkVersion.do", this::getNewestApkVersion);
        AttachmentRoutes attachments = new AttachmentRoutes();
        LocationRoutes locations = new LocationRoutes(this);
        new OrgRoutes(this).register(routes);
        new MessageRoutes(this).register(routes);
        attachments.register(routes);
        locations.register(routes);
        new AttendanceRoutes(this, locations, attachments).register(routes);
        TaskRoutes tasks = new TaskRoutes(this, attachments, locations);
        tasks.register(routes);
        new StoreRoutes(tasks, attachments).register(routes);
        new PatrolRoutes(locations).register(routes);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The last verify code sent to this phone for this business type (what the phone received), or null. */
    public synchronized String getVerifyCode(String phone, String buzType) {
        return verifyCodes.get(phone + "/" + buzType);
    }

    /** Runs the server for manual tries: java server.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort());
    }

    // ---------------------------------------------------------------- wire

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Function<JsonObject, JsonObject> route = routes.get(path);
        int status = 200;
        JsonObject reply;
        if (route == null) {
            status = 404;
            reply = fail("未知接口: " + path);
        } else {
            try {
                reply = route.apply(requestData(exchange));
            } catch (RuntimeException e) {
                status = 500;
                reply = fail("服务器错误: " + e);
            }
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (reply.has(FILE_REPLY)) {
            body = Base64.getDecoder().decode(reply.get(FILE_REPLY).getAsString());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The request's data object, from whichever form the caller used; each file part of a
     * multipart body is in it under the part's name as {fileName, content (base64)}.
     */
    private JsonObject requestData(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        JsonObject files = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, fields);
        }
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9), fields, files);
        } else {
            String body = new String(bytes, StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                fields.put("reqJson", body);
            } else if (!body.isEmpty()) {
                parseForm(body, fields);
            }
        }
        String reqJson = fields.get("reqJson");
        JsonObject data = new JsonObject();
        if (reqJson == null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                data.addProperty(field.getKey(), field.getValue());
            }
        } else {
            JsonObject json = JsonParser.parseString(reqJson).getAsJsonObject();
            if (!json.has("data")) {
                data = json;
            } else if (json.get("data").isJsonObject()) {
                data = json.getAsJsonObject("data");
            }
        }
        for (Map.Entry<String, JsonElement> file : files.entrySet()) {
            data.add(file.getKey(), file.getValue());
        }
        return data;
    }

    /** Form fields; "reqJson=" followed by JSON that was not URL-encoded is taken as it stands. */
    private static void parseForm(String form, Map<String, String> fields) throws UnsupportedEncodingException {
        if (form.startsWith("reqJson=") && isJsonObject(form.substring(8))) {
            fields.put("reqJson", form.substring(8));
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static boolean isJsonObject(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The text parts of a multipart body, and its file parts as {fileName, content (base64)}. */
    private static void parseMultipart(byte[] bytes, String boundary, Map<String, String> fields, JsonObject files) {
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = PART_NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                JsonObject file = new JsonObject();
                file.addProperty("fileName", fileName.group(1));
                file.addProperty("content", Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.ISO_8859_1)));
                files.add(name.group(1), file);
                continue;
            }
            fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "操作成功");
        reply.add("data", new Gson().toJsonTree(data));
        return reply;
    }

    /** A reply that is the file's bytes. */
    static JsonObject file(byte[] content) {
        JsonObject reply = new JsonObject();
        reply.addProperty(FILE_REPLY, Base64.getEncoder().encodeToString(content));
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    /** A field as text ("" when it or the object is missing or null); numbers and booleans as written. */
    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** An area's seed file, its dates resolved. */
    static JsonObject seed(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return resolveDates(JsonParser.parseReader(reader)).getAsJsonObject();
        }
    }

    /** Turns every "D+n HH:mm:ss" in the seed into that time n days from today. */
    static JsonElement resolveDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDates(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDates(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = RELATIVE_DATE.matcher(element.getAsString());
            if (matcher.matches()) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, Integer.parseInt(matcher.group(1).replace("+", "")));
                return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " " + matcher.group(2));
            }
        }
        return element;
    }

    /** Today's first second, "yyyy-MM-dd 00:00:00". */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in milliseconds. */
    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("时间格式不对: " + time);
        }
    }

    // ---------------------------------------------------------------- data

    JsonObject find(String table, String key, String value) {
        for (JsonElement row : db.getAsJsonArray(table)) {
            if (!value.isEmpty() && value.equals(str(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    String newId(String prefix) {
        return prefix + (++lastId);
    }

    /** The user as the app reads it: its fields without the password, plus its client's top org. */
    private JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("active");
        for (JsonElement org : db.getAsJsonArray("orgs")) {
            JsonObject o = org.getAsJsonObject();
            if (str(o, "clientId").equals(str(user, "clientId")) && str(o, "parentId").isEmpty()) {
                info.addProperty("topOrgId", str(o, "dataId"));
            }
        }
        return info;
    }

    /** The cache types asked for whose version is newer than the caller's (all when it gave none). */
    private JsonObject cacheData(JsonObject versions, String... types) {
        JsonObject all = db.getAsJsonObject("cacheData");
        JsonObject result = new JsonObject();
        for (String type : types) {
            JsonObject cache = all.getAsJsonObject(type);
            String known = versions == null ? "" : str(versions, type);
            if (known.isEmpty() || Integer.parseInt(known) < cache.get("version").getAsInt()) {
                result.add(type, cache);
            }
        }
        return result;
    }

    private JsonObject loginInfo(JsonObject user, JsonObject cacheData) {
        JsonObject data = new JsonObject();
        data.add("userInfo", userInfo(user));
        data.add("clientInfo", find("clients", "dataId", str(user, "clientId")));
        data.addProperty("serverDate", now());
        data.add("cacheData", cacheData);
        return data;
    }

    private static JsonObject versionParams(JsonObject data) {
        JsonElement versions = data.get("versionParams");
        return versions != null && versions.isJsonObject() ? versions.getAsJsonObject() : null;
    }

    /** A code the phone gets for this business type; the code is checked, and taken, by later calls. */
    private boolean codeMatches(String phone, String buzType, String code, boolean use) {
        String key = phone + "/" + buzType;
        if (code.isEmpty() || !code.equals(verifyCodes.get(key))) {
            return false;
        }
        if (use) {
            verifyCodes.remove(key);
        }
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject login(JsonObject data) {
        String loginName = str(data, "loginName");
        JsonObject user = find("users", loginName.contains("@") ? "email" : "mobile", loginName);
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.get("active").getAsBoolean()) {
            return fail("账号未激活，请先激活");
        }
        if (!str(user, "password").equals(str(data, "password"))) {
            return fail("密码错误");
        }
        return ok(loginInfo(user, cacheData(versionParams(data), "SystemSysProps", "ClientSysProps", "Permission")));
    }

    private JsonObject fetchLatestCacheData(JsonObject data) {
        JsonObject user = find("users", "dataId", str(data, "userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        return ok(loginInfo(user, cacheData(versionParams(data), "SystemSysProps", "ClientSysProps",
                "Permission", "SystemDictionary", "ClientDictionary", "Terminology")));
    }

    private JsonObject logout(JsonObject data) {
        return find("users", "dataId", str(data, "userId")) == null ? fail("用户不存在") : ok(null);
    }

    private JsonObject fetchVerifyCode(JsonObject data) {
        String phone = str(data, "receiver");
        String buzType = str(data, "buzType");
        if (!phone.matches("[0-9]{11}")) {
            return fail("手机号码格式不正确");
        }
        JsonObject user = find("users", "mobile", phone);
        if ("3".equals(buzType) && user != null) {
            return fail("该手机号已注册");
        }
        if (("2".equals(buzType) || "6".equals(buzType)) && user == null) {
            return fail("该手机号未注册");
        }
        if ("6".equals(buzType) && user.get("active").getAsBoolean()) {
            return fail("该账号已激活");
        }
        verifyCodes.put(phone + "/" + buzType, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private JsonObject validateVerifyCode(JsonObject data) {
        return codeMatches(str(data, "receiver"), str(data, "buzType"), str(data, "vcCode"), false)
                ? ok(null) : fail("验证码错误");
    }

    private JsonObject activateUser(JsonObject data) {
        String phone = str(data, "mobile");
        String password = str(data, "passwd");
        JsonObject user = find("users", "mobile", phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (password.isEmpty() || !password.equals(str(data, "repPwd"))) {
            return fail("两次密码不一致");
        }
        if (!codeMatches(phone, str(data, "buzType"), str(data, "vcCode"), true)) {
            return fail("验证码错误");
        }
        user.addProperty("password", password);
        user.addProperty("active", true);
        return ok(null);
    }

    /** modifyType 6: a new password for the phone in userInfo.username, proved by the find-password code. */
    private JsonObject modifyUserInfo(JsonObject data) {
        if (!"6".equals(str(data, "modifyType"))) {
            return fail("不支持的修改类型");
        }
        JsonObject info = data.getAsJsonObject("userInfo");
        String phone = str(info, "username");
        String password = str(info, "password");
        JsonObject user = find("users", "mobile", phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (password.isEmpty() || !password.equals(str(info, "confirmPassword"))) {
            return fail("两次密码不一致");
        }
        if (!codeMatches(phone, "2", str(info, "captcha"), true)) {
            return fail("验证码错误");
        }
        user.addProperty("password", password);
        return ok(null);
    }

    private JsonObject listProductCategories(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement category : db.getAsJsonArray("productCategories")) {
            if (str(category.getAsJsonObject(), "parentId").equals(str(data, "parentId"))) {
                list.add(category);
            }
        }
        return ok(list);
    }

    /** A new shop: its client, its top org and its admin user, who logs in with mobile and password. */
    private JsonObject registerClient(JsonObject data) {
        String mobile = str(data, "mobile");
        if (mobile.isEmpty() || str(data, "password").isEmpty() || str(data, "clientName").isEmpty()) {
            return fail("注册信息不完整");
        }
        if (find("users", "mobile", mobile) != null) {
            return fail("该手机号已注册");
        }
        JsonObject client = new JsonObject();
        client.addProperty("dataId", newId("C"));
        client.addProperty("name", str(data, "clientName"));
        JsonObject address = new JsonObject();
        if (data.has("address") && data.get("address").isJsonObject()) {
            JsonObject geoPoint = data.getAsJsonObject("address");
            address.addProperty("address", str(geoPoint, "address"));
            if (geoPoint.has("baidu") && geoPoint.getAsJsonObject("baidu").has("coordinates")) {
                JsonArray lngLat = geoPoint.getAsJsonObject("baidu").getAsJsonArray("coordinates");
                address.add("longitude", lngLat.get(0));
                address.add("latitude", lngLat.get(1));
            }
        }
        client.add("address", address);
        client.addProperty("province", str(data, "province"));
        client.addProperty("city", str(data, "city"));
        client.add("productCategoryIds", data.get("productCategoryIds"));
        db.getAsJsonArray("clients").add(client);

        JsonObject org = new JsonObject();
        org.addProperty("dataId", newId("O"));
        org.addProperty("name", str(data, "clientName"));
        org.addProperty("parentId", "");
        org.add("clientId", client.get("dataId"));
        db.getAsJsonArray("orgs").add(org);

        JsonObject user = new JsonObject();
        user.addProperty("dataId", newId("U"));
        user.add("clientId", client.get("dataId"));
        user.add("orgId", org.get("dataId"));
        user.addProperty("name", str(data, "username"));
        user.addProperty("mobile", mobile);
        user.addProperty("email", "");
        user.addProperty("password", str(data, "password"));
        user.addProperty("active", true);
        db.getAsJsonArray("users").add(user);
        return ok(client.get("dataId"));
    }

    /** Offers the seed's apk when its version is newer than the caller's. */
    private JsonObject getNewestApkVersion(JsonObject data) {
        JsonObject apk = db.has("apk") && db.get("apk").isJsonObject() ? db.getAsJsonObject("apk") : null;
        JsonObject info = new JsonObject();
        boolean newer = apk != null && compareVersions(str(apk, "newVersion"), str(data, "version")) > 0;
        info.addProperty("neededDownload", newer);
        if (newer) {
            info.add("newVersion", apk.get("newVersion"));
            info.add("downLoadUrl", apk.get("downLoadUrl"));
        }
        return ok(info);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
