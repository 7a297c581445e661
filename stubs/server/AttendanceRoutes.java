package server;

import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.parse;
import static server.BackendServer.str;
import static server.BackendServer.today;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The backend stand-in's attendance (part of BackendServer), over stubs/server/attendance.json:
 * the attendance plans (working hours, face and photo rules, the place), each user's signs of a
 * day, the counted attendance time, leave requests with their approval, and enrolled faces.
 *
 * A sign half's state (signInState, signOutState): 0 not signed, 1 in time at the place, 2 late
 * in or early out, 3 away from the place (typed, or farther than the plan's range), 4 both. A
 * state other than 1 is an exception.
 *
 * Recognising a face in a photo is beyond a stand-in: each user's enrolled photo is kept, and
 * recognitionFace passes whenever the caller has one and sends a photo. This part is a plain
 * stand-in.
 */
class AttendanceRoutes {

    public static final Path SEED = Paths.get("stubs", "server", "attendance.json");

    private static final String SIGN = "/mobileSignMgmt/";
    private static final String TIME = "/mobileAttendanceTimeMgmt/";
    private static final String ABSENCE = "/mobileAbsenceMgmt/";
    private static final String FACE = "/faceRecognitionMgmt/";

    private final BackendServer server;
    private final LocationRoutes locations;
    private final AttachmentRoutes attachments;
    private final JsonArray configs;
    /** Each a SignDto of one user and day, the day's sign-in and sign-out. */
    private final JsonArray signs;
    private final JsonArray absences;
    /** By user and day ("U001/2026-12-17"): when the attendance time was started, and ended. */
    private final Map<String, String> started = new LinkedHashMap<>();
    private final Map<String, String> ended = new LinkedHashMap<>();
    /** By user: the enrolled face {faceId, name, content, storePath}. */
    private final Map<String, JsonObject> faces = new LinkedHashMap<>();

    AttendanceRoutes(BackendServer server, LocationRoutes locations, AttachmentRoutes attachments) throws IOException {
        this.server = server;
        this.locations = locations;
        this.attachments = attachments;
        JsonObject seed = BackendServer.seed(SEED);
        configs = seed.getAsJsonArray("configs");
        signs = new JsonArray();
        for (JsonElement sign : seed.getAsJsonArray("signs")) {
            JsonObject record = sign.getAsJsonObject();
            record.addProperty("id", "S" + (signs.size() + 1));
            judge(record, "In");
            judge(record, "Out");
            signs.add(record);
        }
        absences = seed.getAsJsonArray("absences");
        for (JsonElement absence : absences) {
            JsonElement files = absence.getAsJsonObject().remove("files");
            for (JsonElement file : files == null ? new JsonArray() : files.getAsJsonArray()) {
                attachments.seed(str(absence.getAsJsonObject(), "id"), file.getAsJsonObject());
            }
        }
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put("/attendance/attendancecfg/mobile/attendancecfg/isValidAttendance.do", this::isValidAttendance);
        routes.put("/mobileAttendCfgMgmt/findAttendCfgById.do", this::findAttendCfgById);
        routes.put(SIGN + "signInOut.do", this::signInOut);
        routes.put(SIGN + "findSignByCurrentDate.do", data -> ok(todaySign(str(data, "userId"))));
        routes.put(SIGN + "getMyAttendanceData.do", this::getMyAttendanceData);
        routes.put(SIGN + "getExAttendanceData.do", this::getExAttendanceData);
        routes.put(TIME + "startAttendanceTime.do", this::startAttendanceTime);
        routes.put(TIME + "endAttendanceTime.do", this::endAttendanceTime);
        routes.put(TIME + "getAttendanceTimes.do", this::getAttendanceTimes);
        routes.put("/gismonitor/mobile/trackQuery/findTodayTrackForAttend.do", this::findTodayTrackForAttend);
        routes.put(ABSENCE + "findAnsenceByCurrentDate.do", this::findAnsenceByCurrentDate);
        routes.put(ABSENCE + "findAllAbsenceById.do", data -> absences(data,
                absence -> str(absence, "applicantId").equals(str(data, "userId")), "gatherTime"));
        routes.put(ABSENCE + "findWaittingApproverAbsence.do", data -> absences(data,
                absence -> "3".equals(str(absence, "approverState")) && isApprover(absence, str(data, "userId")), "gatherTime"));
        routes.put(ABSENCE + "findPassedApproverAbsence.do", data -> absences(data,
                absence -> str(absence, "approvedBy").equals(str(data, "userId")), "approveTime"));
        routes.put(ABSENCE + "genAbsenceId.do", data -> ok(server.newId("AB")));
        routes.put(ABSENCE + "createAbsence.do", this::createAbsence);
        routes.put(ABSENCE + "approverAbsence.do", this::approverAbsence);
        routes.put("/attachment/mobile/attQuery/listFiles.do", this::listFiles);
        routes.put(FACE + "isInputFace.do", data -> ok(faces.containsKey(str(data, "userId")) ? "1" : "0"));
        routes.put(FACE + "inputFace.do", data -> enrol(data, false));
        routes.put(FACE + "updatePerson.do", data -> enrol(data, true));
        routes.put(FACE + "recognitionFace.do", this::recognitionFace);
    }

    private static String day(String userId) {
        return userId + "/" + today().substring(0, 10);
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    // ---------------------------------------------------------------- plans

    /** The user's plan: the first whose orgIds hold the user's org or an org above it; null when none. */
    private JsonObject config(String userId) {
        JsonObject user = server.find("users", "dataId", userId);
        for (JsonObject org = user == null ? null : server.find("orgs", "dataId", str(user, "orgId")); org != null;
             org = server.find("orgs", "dataId", str(org, "parentId"))) {
            for (JsonElement config : configs) {
                if (config.getAsJsonObject().getAsJsonArray("orgIds").contains(org.get("dataId"))) {
                    return config.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject isValidAttendance(JsonObject data) {
        JsonObject config = config(str(data, "userId"));
        return config == null ? fail("您没有适用的考勤方案") : ok(config.get("id"));
    }

    /** The plan as an AttendCfgDto (hours on today's date), or null when the caller has its version. */
    private JsonObject findAttendCfgById(JsonObject data) {
        JsonObject config = config(str(data, "userId"));
        if (config == null) {
            return fail("您没有适用的考勤方案");
        }
        if (str(config, "version").equals(str(data, "version"))) {
            return ok(null);
        }
        JsonObject dto = new JsonObject();
        String date = today().substring(0, 11);
        dto.addProperty("onTime", date + str(config, "onTime"));
        dto.addProperty("offTime", date + str(config, "offTime"));
        dto.add("faceNeeded", config.get("faceNeeded"));
        dto.add("photoReq", config.get("photoReq"));
        dto.add("version", config.get("version"));
        return ok(dto);
    }

    // ---------------------------------------------------------------- signs

    private JsonObject todaySign(String userId) {
        for (JsonElement sign : signs) {
            JsonObject record = sign.getAsJsonObject();
            if (str(record, "userId").equals(userId) && signDay(record).equals(today().substring(0, 10))) {
                return record;
            }
        }
        return null;
    }

    private static String signDay(JsonObject sign) {
        String time = str(sign, "signInTime").isEmpty() ? str(sign, "signOutTime") : str(sign, "signInTime");
        return time.length() < 10 ? "" : time.substring(0, 10);
    }

    /**
     * A sign-in (signInfo with signInTime) is the day's first, once a day; a sign-out (signOutTime)
     * ends the day's sign-in, once. Each half's state follows from the user's plan, and its
     * place's coordinates ([lng, lat]) are kept as a point too.
     */
    private JsonObject signInOut(JsonObject data) {
        JsonObject info = object(data, "signInfo");
        String userId = str(info, "userId").isEmpty() ? str(data, "userId") : str(info, "userId");
        if (info == null || userId.isEmpty()) {
            return fail("签到信息不完整");
        }
        JsonObject sign = todaySign(userId);
        String half = str(info, "signOutTime").isEmpty() ? "In" : "Out";
        if ("In".equals(half) && sign != null) {
            return fail("今日已签到");
        }
        if ("Out".equals(half) && sign == null) {
            return fail("今日尚未签到，请先签到");
        }
        if ("Out".equals(half) && !str(sign, "signOutTime").isEmpty()) {
            return fail("今日已签退");
        }
        if (sign == null) {
            sign = new JsonObject();
            sign.addProperty("id", "S" + (signs.size() + 1));
            sign.addProperty("userId", userId);
            sign.add("clientId", data.get("clientId"));
            signs.add(sign);
        }
        for (String key : new String[]{"Time", "Geo", "PhotoId", "FaceId", "Description"}) {
            if (info.has("sign" + half + key)) {
                sign.add("sign" + half + key, info.get("sign" + half + key));
            }
        }
        sign.add("isExcepSign" + half, info.get("isExcepSign" + half));
        if (str(sign, "sign" + half + "Time").isEmpty()) {
            sign.addProperty("sign" + half + "Time", now());
        }
        judge(sign, half);
        JsonObject reply = ok(sign.get("id"));
        reply.addProperty("message", "In".equals(half) ? "签到成功" : "签退成功");
        return reply;
    }

    /** Sets the half's coordinate (from its place's gps or baidu point) and its state by the user's plan. */
    private void judge(JsonObject sign, String half) {
        if (str(sign, "sign" + half + "Time").isEmpty()) {
            sign.addProperty("sign" + half + "State", 0);
            return;
        }
        JsonObject geo = object(sign, "sign" + half + "Geo");
        JsonObject point = null;
        for (String key : new String[]{"gps", "baidu"}) {
            JsonObject lngLat = object(geo, key);
            if (lngLat != null && lngLat.has("coordinates")) {
                point = new JsonObject();
                point.add("longitude", lngLat.getAsJsonArray("coordinates").get(0));
                point.add("latitude", lngLat.getAsJsonArray("coordinates").get(1));
                point.add("address", geo.get("address"));
                sign.add("sign" + half + "Coordinate", point);
            }
        }
        JsonObject config = config(str(sign, "userId"));
        boolean away = "1".equals(str(sign, "isExcepSign" + half));
        boolean offTime = false;
        if (config != null) {
            String time = str(sign, "sign" + half + "Time").substring(11);
            offTime = "In".equals(half) ? time.compareTo(str(config, "onTime")) > 0 : time.compareTo(str(config, "offTime")) < 0;
            JsonObject place = object(config, "place");
            away |= place != null && (point == null || LocationRoutes.distance(point.get("latitude").getAsDouble(),
                    point.get("longitude").getAsDouble(), place.get("latitude").getAsDouble(),
                    place.get("longitude").getAsDouble()) > place.get("range").getAsDouble());
        }
        sign.addProperty("sign" + half + "State", 1 + (offTime ? 1 : 0) + (away ? 2 : 0));
    }

    /** The page pagination asks for (startPos from 1), newest first by the key. */
    private static List<JsonObject> page(List<JsonObject> list, JsonObject data, Function<JsonObject, String> key) {
        list.sort(Comparator.comparing(key).reversed());
        JsonObject pagination = object(data, "pagination");
        if (str(pagination, "pageSize").isEmpty()) {
            return list;
        }
        int from = Math.max(0, Integer.parseInt(str(pagination, "startPos").isEmpty() ? "1" : str(pagination, "startPos")) - 1);
        int size = Integer.parseInt(str(pagination, "pageSize"));
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private List<JsonObject> signsOf(String userId) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement sign : signs) {
            if (str(sign.getAsJsonObject(), "userId").equals(userId)) {
                own.add(sign.getAsJsonObject());
            }
        }
        return own;
    }

    private JsonObject getMyAttendanceData(JsonObject data) {
        return ok(page(signsOf(str(data, "userId")), data, AttendanceRoutes::signDay));
    }

    /** Each exceptional half of the caller's signs as a MobileExAttendanceDto, newest first. */
    private JsonObject getExAttendanceData(JsonObject data) {
        List<JsonObject> exceptions = new ArrayList<>();
        for (JsonObject sign : signsOf(str(data, "userId"))) {
            for (String half : new String[]{"In", "Out"}) {
                int state = sign.has("sign" + half + "State") ? sign.get("sign" + half + "State").getAsInt() : 0;
                if (state > 1) {
                    JsonObject exception = new JsonObject();
                    exception.addProperty("id", str(sign, "id") + half);
                    exception.addProperty("attendanceDate", signDay(sign));
                    exception.add("exSign" + half + "Time", sign.get("sign" + half + "Time"));
                    exception.addProperty("exSign" + half + "Description", str(sign, "sign" + half + "Description"));
                    exception.addProperty("exSign" + half + "Addr", str(object(sign, "sign" + half + "Geo"), "address"));
                    exceptions.add(exception);
                }
            }
        }
        return ok(page(exceptions, data, exception -> str(exception, "exSignInTime") + str(exception, "exSignOutTime")));
    }

    private JsonObject startAttendanceTime(JsonObject data) {
        started.putIfAbsent(day(str(data, "userId")), now());
        return ok(started.get(day(str(data, "userId"))));
    }

    private JsonObject endAttendanceTime(JsonObject data) {
        if (!started.containsKey(day(str(data, "userId")))) {
            return fail("今日考勤尚未开始");
        }
        ended.put(day(str(data, "userId")), now());
        return ok(ended.get(day(str(data, "userId"))));
    }

    /** The day's counted attendance time, "HH:mm:ss", from its start to its end (or now). */
    private JsonObject getAttendanceTimes(JsonObject data) {
        String start = started.get(day(str(data, "userId")));
        String end = ended.containsKey(day(str(data, "userId"))) ? ended.get(day(str(data, "userId"))) : now();
        long seconds = start == null ? 0 : (parse(end) - parse(start)) / 1000;
        return ok(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** The caller's fixes of the day (when asked for), the day's sign and how long the track spans. */
    private JsonObject findTodayTrackForAttend(JsonObject data) {
        JsonArray points = locations.points(str(data, "userId"), today(), "");
        JsonObject result = new JsonObject();
        if (!"false".equals(str(data, "needTrack"))) {
            JsonArray tracks = new JsonArray();
            tracks.add(LocationRoutes.personTrack(points));
            result.add("track", tracks);
        }
        result.add("signDto", todaySign(str(data, "userId")));
        result.addProperty("totalTime", LocationRoutes.totalTime(points));
        return ok(result);
    }

    // ---------------------------------------------------------------- leave

    private JsonObject absence(String id) {
        for (JsonElement absence : absences) {
            if (!id.isEmpty() && id.equals(str(absence.getAsJsonObject(), "id"))) {
                return absence.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isApprover(JsonObject absence, String userId) {
        for (JsonElement approver : absence.getAsJsonArray("approver")) {
            if (str(approver.getAsJsonObject(), "dataId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The request as an AbsenceDto: its photos' packet (photoId) is the request's own files, when it has some. */
    private JsonObject dto(JsonObject absence) {
        JsonObject dto = absence.deepCopy();
        if (attachments.attachmentsOf(str(absence, "id")) != null) {
            dto.add("photoId", absence.get("id"));
        }
        return dto;
    }

    private JsonObject absences(JsonObject data, Predicate<JsonObject> which, String newestBy) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement absence : absences) {
            if (which.test(absence.getAsJsonObject())) {
                found.add(dto(absence.getAsJsonObject()));
            }
        }
        return ok(page(found, data, absence -> str(absence, newestBy)));
    }

    /** The caller's approved leave that reaches into today. */
    private JsonObject findAnsenceByCurrentDate(JsonObject data) {
        List<JsonObject> found = new ArrayList<>();
        String dayStart = today();
        String dayEnd = dayStart.substring(0, 11) + "23:59:59";
        for (JsonElement element : absences) {
            JsonObject absence = element.getAsJsonObject();
            if (str(absence, "applicantId").equals(str(data, "userId")) && "1".equals(str(absence, "approverState"))
                    && str(absence, "startTime").compareTo(dayEnd) <= 0 && str(absence, "endTime").compareTo(dayStart) >= 0) {
                found.add(dto(absence));
            }
        }
        return ok(found);
    }

    /** The AbsenceDto under the id genAbsenceId gave, waiting for its approvers; sent again, it is updated. */
    private JsonObject createAbsence(JsonObject data) {
        String id = str(data, "id");
        JsonObject user = server.find("users", "dataId", str(data, "userId"));
        JsonObject absence = absence(id);
        if (id.isEmpty() || user == null) {
            return fail("请假信息不完整");
        }
        if (absence != null && !str(absence, "applicantId").equals(str(user, "dataId"))) {
            return fail("请假单号已被使用");
        }
        if (!data.has("approver") || !data.get("approver").isJsonArray() || data.getAsJsonArray("approver").size() == 0) {
            return fail("请选择审批人");
        }
        if (str(data, "startTime").isEmpty() || str(data, "endTime").isEmpty()) {
            return fail("请选择请假时间");
        }
        if (parse(str(data, "endTime")) <= parse(str(data, "startTime"))) {
            return fail("结束时间须晚于开始时间");
        }
        if (absence == null) {
            absence = new JsonObject();
            absence.addProperty("id", id);
            absence.addProperty("gatherTime", now());
            absences.add(absence);
        }
        absence.add("applicantId", user.get("dataId"));
        absence.add("applicatName", user.get("name"));
        for (String key : new String[]{"absenceType", "description", "startTime", "endTime", "day", "hour", "approver"}) {
            absence.add(key, data.get(key));
        }
        absence.addProperty("approverState", 3);
        absence.addProperty("approverComments", "");
        return ok(id);
    }

    /** ApproverDto: one of the request's approvers approves it (approverType 1) or refuses it (2), with a comment. */
    private JsonObject approverAbsence(JsonObject data) {
        JsonObject absence = absence(str(data, "absenceId"));
        if (absence == null) {
            return fail("请假申请不存在");
        }
        if (!isApprover(absence, str(data, "userId"))) {
            return fail("您不是该申请的审批人");
        }
        if (!"3".equals(str(absence, "approverState"))) {
            return fail("该申请已审批");
        }
        String type = str(data, "approverType");
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail("请选择同意或不同意");
        }
        absence.addProperty("approverState", Integer.parseInt(type));
        absence.addProperty("approverComments", str(data, "approverComments"));
        absence.add("approvedBy", data.get("userId"));
        absence.addProperty("approveTime", now());
        return ok(true);
    }

    /** A request's photos (attPacketId is the request's id) as a MobileAttPackageDto. */
    private JsonObject listFiles(JsonObject data) {
        JsonArray files = attachments.attachmentsOf(str(data, "attPacketId"));
        if (files == null) {
            return fail("附件不存在");
        }
        JsonObject packet = new JsonObject();
        packet.add("attPacketId", data.get("attPacketId"));
        packet.add("attDtos", files);
        return ok(packet);
    }

    // ---------------------------------------------------------------- faces

    /** FacePhotoDto {name, content (base64, its '+' sent as %2B)}: the caller's first face, or (update) its new one. */
    private JsonObject enrol(JsonObject data, boolean update) {
        String userId = str(data, "userId");
        if (str(data, "content").isEmpty()) {
            return fail("没有人脸照片");
        }
        if (update != faces.containsKey(userId)) {
            return fail(update ? "尚未录入人脸" : "已录入过人脸");
        }
        JsonObject face = new JsonObject();
        face.addProperty("faceId", "FACE-" + userId + "-" + (faces.size() + 1));
        face.add("name", data.get("name"));
        face.addProperty("content", str(data, "content").replace("%2B", "+"));
        face.addProperty("storePath", "/faces/" + userId + "/" + str(data, "name"));
        faces.put(userId, face);
        JsonObject reply = ok(face.get("faceId"));
        reply.addProperty("message", update ? "人脸更新成功" : "人脸录入成功");
        return reply;
    }

    /** A RecognitionDataDto: the photo passes when the caller has enrolled a face (a stand-in, see the top). */
    private JsonObject recognitionFace(JsonObject data) {
        JsonObject face = faces.get(str(data, "userId"));
        JsonObject result = new JsonObject();
        boolean passed = face != null && !str(data, "content").isEmpty();
        result.addProperty("isSuccess", passed);
        result.addProperty("repStatus", passed ? "0" : "1");
        result.addProperty("repResult", face == null ? "尚未录入人脸，请先录入" : passed ? "人脸比对成功" : "没有人脸照片");
        if (passed) {
            result.add("faceId", face.get("faceId"));
            result.add("storePath", face.get("storePath"));
        }
        return ok(result);
    }
}
