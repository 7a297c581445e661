package server;

import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The backend stand-in's task side (part of BackendServer), over stubs/server/tasks.json:
 * customers with their workplaces and staff, the client's task form template and the tasks, each
 * with its candidates (a candidate's own status, latest operation, dispatch and finish time) and
 * the people @-ed on it. Counts and lists are those of the calling user; actions change the tasks.
 *
 * Statuses, of a task and of a candidate: 1 not started, 2 to be received, 3 in progress,
 * 4 finished, 5 overdue. finishType 1 is a grab task, offered to its candidates until one takes
 * it; 2 is handled by all of its candidates. Operation types: 2 dispatched, 5 started, 7 taken.
 */
class TaskRoutes {

    public static final Path SEED = Paths.get("stubs", "server", "tasks.json");

    private static final String QUERY = "/task/mobile/core/taskQuery/";
    private static final String MGMT = "/task/mobile/core/taskMgmt/";
    /** How far, in metres, a task counts as nearby. */
    private static final double NEARBY_REACH = 5000;

    private final BackendServer server;
    private final AttachmentRoutes attachments;
    private final LocationRoutes locations;
    private final JsonArray customers;
    private final JsonArray templates;
    private final JsonArray tasks;
    private int lastSerial;
    private int lastRecord;

    /**
     * Loads the seed; a seeded task without records gets its dispatch record, and the files of its
     * messages are kept with the other attachments.
     */
    TaskRoutes(BackendServer server, AttachmentRoutes attachments, LocationRoutes locations) throws IOException {
        this.server = server;
        this.attachments = attachments;
        this.locations = locations;
        JsonObject seed = BackendServer.seed(SEED);
        customers = seed.getAsJsonArray("customers");
        templates = seed.getAsJsonArray("templates");
        tasks = seed.getAsJsonArray("tasks");
        lastSerial = tasks.size();
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            if (!task.has("records")) {
                task.add("records", new JsonArray());
                dispatchRecord(task, str(task, "submitterId"), str(task, "submitDate"), task.getAsJsonArray("candidates"));
            }
            for (JsonElement message : task.has("messages") ? task.getAsJsonArray("messages") : new JsonArray()) {
                JsonObject m = message.getAsJsonObject();
                for (JsonElement file : m.has("attachments") ? m.getAsJsonArray("attachments") : new JsonArray()) {
                    attachments.seed(str(m, "dataId"), file.getAsJsonObject());
                }
                m.remove("attachments");
            }
        }
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put(QUERY + "countUnFinishedTasks.do", data -> ok(unFinished(data, false).size()));
        routes.put(QUERY + "countFinishedTasks.do", data -> ok(finished(data, false).size()));
        routes.put(QUERY + "countGatherTasks.do", data -> ok(gathered(data, false).size()));
        routes.put(QUERY + "listUnFinishedTasks.do", data -> ok(listDtos(page(unFinished(data, true), data), data)));
        routes.put(QUERY + "listFinishedTasks.do", data -> ok(listDtos(page(finished(data, true), data), data)));
        routes.put(QUERY + "listGatherTasks.do", data -> ok(listDtos(page(gathered(data, true), data), data)));
        routes.put(QUERY + "listCcToMeTasks.do", this::listCcToMeTasks);
        routes.put(QUERY + "listUnDispatchTasks.do", this::listUnDispatchTasks);
        routes.put(QUERY + "listDispatchToMeTasks.do", this::listDispatchToMeTasks);
        routes.put(QUERY + "listUnAcceptedTasks.do", this::listUnAcceptedTasks);
        routes.put(QUERY + "listNearByTasks.do", this::listNearByTasks);
        routes.put(QUERY + "findTaskById.do", this::findTaskById);
        routes.put(MGMT + "createTaskSerialCode.do", data -> ok(serialNumber()));
        routes.put(MGMT + "createTask.do", this::createTask);
        routes.put(MGMT + "acceptTask.do", this::acceptTask);
        routes.put(MGMT + "startHandleTask.do", data -> start(data, 5));
        routes.put(MGMT + "acceptAndStartHandleTask.do", data -> start(data, 8));
        routes.put(MGMT + "signTask.do", this::signTask);
        routes.put(MGMT + "finishTaskValidate.do", this::finishTaskValidate);
        routes.put(MGMT + "finishTask.do", this::finishTask);
        routes.put(MGMT + "fetchToPayInfo.do", this::fetchToPayInfo);
        routes.put(MGMT + "transferTask.do", this::transferTask);
        routes.put(MGMT + "modifyDispatchDate.do", this::modifyDispatchDate);
        routes.put(MGMT + "modifyTaskCandidates.do", this::modifyTaskCandidates);
        routes.put(QUERY + "listTaskTracks.do", this::listTaskTracks);
        routes.put(QUERY + "listTasksByOrder.do", this::listTasksByOrder);
        routes.put("/gismonitor/mobile/trackQuery/findTodayTrackForTask.do", this::findTodayTrackForTask);
        routes.put("/task/mobile/taskdealinfo/taskDealInfoQuery/listByTaskId.do", this::listDealInfos);
        routes.put("/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskDealInfo.do", this::createTaskDealInfo);
        routes.put("/task/mobile/taskdealinfo/taskDealInfoMobileMgmt/createTaskCcRecord.do", this::createTaskCcRecord);
        routes.put("/task/mobile/taskoperationrecord/taskOperaRecQuery/listByTaskId.do", this::listRecords);
        routes.put("/task/mobile/core/mobileTaskTemplateMgmt/findTaskRecentTemplate.do", this::findTaskRecentTemplate);
        routes.put("/customer/mobile/customer/customerQuery/listMyCustomers.do", this::listMyCustomers);
        routes.put("/customer/mobile/workplace/workPlaceQuery/findStaffByWorkPlace.do", this::findStaffByWorkPlace);
        routes.put("/customer/mobile/workplace/workPlaceQuery/listWorkPlaceByCustomer.do", data -> workPlaces(data,
                geo -> str(geo, "address").contains(str(data, "name"))));
        routes.put("/customer/mobile/workplace/workPlaceQuery/listViewableWorkPlaceByCustomer.do", data -> workPlaces(data,
                geo -> LocationRoutes.inView(str(data, "view"), geo.get("latitude").getAsDouble(), geo.get("longitude").getAsDouble())));
    }

    // ---------------------------------------------------------------- seed


    // ---------------------------------------------------------------- filters

    private static boolean inRange(String date, String start, String end) {
        return (start.isEmpty() || date.compareTo(start) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0)
                && !(date.isEmpty() && !(start + end).isEmpty());
    }

    private static boolean statusIn(String status, String statuses) {
        return Arrays.asList(statuses.split(",")).contains(status);
    }

    private static boolean nameMatches(JsonObject task, JsonObject data) {
        return str(task, "name").contains(str(data, "name"));
    }

    /** The caller's own entry among the task's candidates, or null. */
    private static JsonObject candidate(JsonObject task, String userId) {
        for (JsonElement candidate : task.getAsJsonArray("candidates")) {
            if (userId.equals(str(candidate.getAsJsonObject(), "userId"))) {
                return candidate.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> select(JsonObject data, Predicate<JsonObject> rule) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement task : tasks) {
            if (str(task.getAsJsonObject(), "clientId").equals(str(data, "clientId")) && rule.test(task.getAsJsonObject())) {
                selected.add(task.getAsJsonObject());
            }
        }
        return selected;
    }

    /** Tasks whose caller's status is one of personalTaskStatus, gathered in the range. */
    private List<JsonObject> unFinished(JsonObject data, boolean byName) {
        String userId = str(data, "userId");
        return select(data, task -> {
            JsonObject mine = candidate(task, userId);
            return mine != null && statusIn(str(mine, "personalTaskStatus"), str(data, "personalTaskStatus"))
                    && inRange(str(task, "submitDate"), str(data, "gatherDateStart"), str(data, "gatherDateEnd"))
                    && (!byName || nameMatches(task, data));
        });
    }

    /** Tasks the caller finished in the range. */
    private List<JsonObject> finished(JsonObject data, boolean byName) {
        String userId = str(data, "userId");
        return select(data, task -> {
            JsonObject mine = candidate(task, userId);
            return mine != null && "4".equals(str(mine, "personalTaskStatus"))
                    && inRange(str(mine, "finishTime"), str(data, "finishDateStart"), str(data, "finishDateEnd"))
                    && (!byName || nameMatches(task, data));
        });
    }

    /** Tasks the caller launched in the range, in one of the statuses. */
    private List<JsonObject> gathered(JsonObject data, boolean byName) {
        return select(data, task -> str(task, "submitterId").equals(str(data, "userId"))
                && statusIn(str(task, "taskStatus"), str(data, "taskStatus"))
                && inRange(str(task, "submitDate"), str(data, "gatherDateStart"), str(data, "gatherDateEnd"))
                && (!byName || nameMatches(task, data)));
    }

    /** Sorted by pagination.sortProperty (asc "false": newest first), then the page from startPos (1-based). */
    private static List<JsonObject> page(List<JsonObject> list, JsonObject data) {
        JsonObject pagination = data.has("pagination") && data.get("pagination").isJsonObject()
                ? data.getAsJsonObject("pagination") : new JsonObject();
        String property = str(pagination, "sortProperty");
        String userId = str(data, "userId");
        Function<JsonObject, String> key = "finish_time".equals(property)
                ? task -> str(candidate(task, userId), "finishTime")
                : "requiredFinishTime".equals(property) ? task -> str(task, "requiredFinishTime")
                : task -> str(task, "submitDate");
        Comparator<JsonObject> order = Comparator.comparing(key);
        list.sort("true".equals(str(pagination, "asc")) ? order : order.reversed());
        if (str(pagination, "pageSize").isEmpty()) {
            return list;
        }
        int from = Math.max(0, Integer.parseInt(str(pagination, "startPos").isEmpty() ? "1" : str(pagination, "startPos")) - 1);
        int size = Integer.parseInt(str(pagination, "pageSize"));
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    // ---------------------------------------------------------------- replies

    private JsonArray candidatesOf(JsonObject task) {
        JsonArray candidates = new JsonArray();
        for (JsonElement element : task.getAsJsonArray("candidates")) {
            JsonObject stored = element.getAsJsonObject();
            JsonObject user = server.find("users", "dataId", str(stored, "userId"));
            JsonObject org = user == null ? null : server.find("orgs", "dataId", str(user, "orgId"));
            JsonObject candidate = new JsonObject();
            candidate.add("userId", stored.get("userId"));
            candidate.addProperty("userName", user == null ? "" : str(user, "name"));
            candidate.addProperty("mobile", user == null ? "" : str(user, "mobile"));
            candidate.addProperty("orgName", org == null ? "" : str(org, "name"));
            String dispatchDate = str(stored, "dispatchDate");
            candidate.addProperty("dispatchDateStr", dispatchDate.length() >= 13 ? dispatchDate.substring(0, 13) : "");
            candidate.add("latestOperationType", stored.get("latestOperationType"));
            candidate.add("personalTaskStatus", stored.get("personalTaskStatus"));
            candidates.add(candidate);
        }
        return candidates;
    }

    /** A task as a list row (MobileTaskListDto), with the caller's dispatch date. */
    private JsonObject listDto(JsonObject task, String userId) {
        JsonObject row = new JsonObject();
        for (String field : new String[]{"dataId", "name", "requiredFinishTime", "contacts", "contactNumber",
                "taskStatus", "finishType", "address"}) {
            if (task.has(field)) {
                row.add(field, task.get(field));
            }
        }
        row.add("gatherDate", task.get("submitDate"));
        row.add("candidates", candidatesOf(task));
        String dispatchDate = str(candidate(task, userId), "dispatchDate");
        row.addProperty("dispatchDate", dispatchDate);
        if (!dispatchDate.isEmpty()) {
            row.addProperty("sortDate", dispatchDate);
        }
        return row;
    }

    private JsonArray listDtos(List<JsonObject> list, JsonObject data) {
        JsonArray rows = new JsonArray();
        for (JsonObject task : list) {
            rows.add(listDto(task, str(data, "userId")));
        }
        return rows;
    }

    private JsonObject task(String taskId) {
        for (JsonElement task : tasks) {
            if (taskId.equals(str(task.getAsJsonObject(), "dataId"))) {
                return task.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    /** Tasks others @-ed the caller on: the latest of them and how many did. */
    private JsonObject listCcToMeTasks(JsonObject data) {
        String userId = str(data, "userId");
        JsonArray rows = new JsonArray();
        for (JsonObject task : select(data, task -> task.has("ccs"))) {
            JsonObject latest = null;
            int amount = 0;
            for (JsonElement cc : task.getAsJsonArray("ccs")) {
                JsonObject c = cc.getAsJsonObject();
                if (userId.equals(str(c, "userId"))) {
                    amount++;
                    latest = latest == null || str(c, "ccDate").compareTo(str(latest, "ccDate")) > 0 ? c : latest;
                }
            }
            if (latest != null) {
                JsonObject ccUser = server.find("users", "dataId", str(latest, "ccUserId"));
                JsonObject row = new JsonObject();
                row.add("dataId", task.get("dataId"));
                row.add("name", task.get("name"));
                row.add("latestCcDate", latest.get("ccDate"));
                row.add("latestCcUserId", latest.get("ccUserId"));
                row.addProperty("latestCcUserName", ccUser == null ? "" : str(ccUser, "name"));
                row.addProperty("ccUserAmount", amount);
                rows.add(row);
            }
        }
        return ok(rows);
    }

    /** The caller's open tasks that have no visiting time yet. */
    private JsonObject listUnDispatchTasks(JsonObject data) {
        String userId = str(data, "userId");
        return ok(listDtos(select(data, task -> {
            JsonObject mine = candidate(task, userId);
            return mine != null && statusIn(str(mine, "personalTaskStatus"), "1,2,3") && str(mine, "dispatchDate").isEmpty();
        }), data));
    }

    /** The caller's tasks whose visiting time falls in the range, earliest first. */
    private JsonObject listDispatchToMeTasks(JsonObject data) {
        String userId = str(data, "userId");
        List<JsonObject> list = select(data, task -> {
            JsonObject mine = candidate(task, userId);
            return mine != null && !str(mine, "dispatchDate").isEmpty()
                    && inRange(str(mine, "dispatchDate"), str(data, "serviceDateStart"), str(data, "serviceDateEnd"));
        });
        list.sort(Comparator.comparing(task -> str(candidate(task, userId), "dispatchDate")));
        return ok(listDtos(list, data));
    }

    /** Grab tasks offered to the caller that nobody has taken yet, newest first. */
    private JsonObject listUnAcceptedTasks(JsonObject data) {
        String userId = str(data, "userId");
        List<JsonObject> list = select(data, task -> "1".equals(str(task, "finishType"))
                && "1".equals(str(task, "taskStatus")) && candidate(task, userId) != null);
        list.sort(Comparator.comparing((JsonObject task) -> str(task, "submitDate")).reversed());
        JsonArray rows = new JsonArray();
        for (JsonObject task : list) {
            JsonObject row = new JsonObject();
            row.add("taskId", task.get("dataId"));
            row.add("name", task.get("name"));
            row.addProperty("orderSerialNumber", str(task, "orderSerialNumber"));
            row.addProperty("serviceDate", str(candidate(task, userId), "dispatchDate"));
            row.add("requiredFinishTime", task.get("requiredFinishTime"));
            row.add("taskGatherDate", task.get("submitDate"));
            row.add("address", task.get("address"));
            rows.add(row);
        }
        return ok(rows);
    }

    /**
     * The caller's open tasks within reach of the point sent (as its address, or as its latitude
     * and longitude), nearest first, each with how far it is.
     */
    private JsonObject listNearByTasks(JsonObject data) {
        JsonObject point = object(data, "address") != null ? object(data, "address") : data;
        String userId = str(data, "userId");
        List<JsonObject> near = select(data, task -> {
            JsonObject mine = candidate(task, userId);
            double distance = distanceTo(task, point);
            return mine != null && statusIn(str(mine, "personalTaskStatus"), "1,2,3") && distance >= 0 && distance <= NEARBY_REACH;
        });
        near.sort(Comparator.comparingDouble(task -> distanceTo(task, point)));
        JsonArray rows = new JsonArray();
        for (JsonObject task : near) {
            double distance = distanceTo(task, point);
            JsonObject row = new JsonObject();
            row.add("id", task.get("dataId"));
            row.add("name", task.get("name"));
            row.add("gatherDate", task.get("submitDate"));
            row.addProperty("dispatchDate", str(candidate(task, userId), "dispatchDate"));
            row.add("requiredEndTime", task.get("requiredFinishTime"));
            row.add("contacts", task.get("contacts"));
            row.add("contactNumber", task.get("contactNumber"));
            row.addProperty("distance", distance < 1000 ? Math.round(distance) + "m" : String.format(Locale.ROOT, "%.1fkm", distance / 1000));
            row.add("address", task.get("address"));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The caller takes a grab task: the other candidates drop out and the task waits for its start. */
    private JsonObject acceptTask(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonObject mine = candidate(task, str(data, "userId"));
        if (mine == null) {
            return fail("您不是该任务的处理人");
        }
        if ("1".equals(str(task, "finishType")) && !"1".equals(str(task, "taskStatus"))) {
            return fail("该任务已被抢");
        }
        mine.addProperty("personalTaskStatus", 2);
        mine.addProperty("latestOperationType", 7);
        record(task, 7, str(data, "userId"), new JsonObject());
        if ("1".equals(str(task, "finishType"))) {
            JsonArray taker = new JsonArray();
            taker.add(mine);
            task.add("candidates", taker);
            task.addProperty("taskStatus", 2);
        }
        return ok(null);
    }

    private JsonObject findTaskById(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonObject dto = listDto(task, str(data, "userId"));
        dto.remove("gatherDate");
        dto.remove("dispatchDate");
        dto.remove("sortDate");
        dto.add("description", task.get("description"));
        dto.add("serialNumber", task.get("serialNumber"));
        dto.add("submitDate", task.get("submitDate"));
        dto.add("submitterId", task.get("submitterId"));
        JsonObject submitter = server.find("users", "dataId", str(task, "submitterId"));
        dto.addProperty("submitterName", submitter == null ? "" : str(submitter, "name"));
        dto.addProperty("submitterPhone", submitter == null ? "" : str(submitter, "mobile"));
        JsonObject customer = find(customers, "dataId", str(task, "customerId"));
        dto.addProperty("customerName", customer == null ? "" : str(customer, "name"));
        // Every task has its form: its template's fields and what was filled in, maybe nothing.
        JsonObject template = find(templates, "id", str(task, "templateId"));
        JsonObject formInfo = new JsonObject();
        formInfo.add("formDto", template != null ? template.get("formDto")
                : JsonParser.parseString("{\"custFormField\":[]}"));
        formInfo.add("formInstDto", task.has("formInst") ? task.get("formInst")
                : JsonParser.parseString("{\"formFieldInst\":{}}"));
        dto.add("taskFormInfo", formInfo);
        JsonObject mine = candidate(task, str(data, "userId"));
        if (mine != null) {
            JsonObject operation = new JsonObject();
            operation.add("gathererId", mine.get("userId"));
            operation.add("operationType", mine.get("latestOperationType"));
            dto.add("taskOperationRec", operation);
        }
        return ok(dto);
    }

    private String serialNumber() {
        return "RW" + new SimpleDateFormat("yyyy").format(new Date()) + String.format("%05d", ++lastSerial);
    }

    /**
     * A new task from the caller. Picked handlers get it dispatched at the given visiting time;
     * without them the workplace's staff do (a grab task is offered to them), or nobody yet.
     */
    private JsonObject createTask(JsonObject data) {
        if (str(data, "name").isEmpty()) {
            return fail("任务名称不能为空");
        }
        if (str(data, "requiredFinishTime").isEmpty()) {
            return fail("请填写完成时限");
        }
        JsonObject task = new JsonObject();
        task.addProperty("dataId", server.newId("T"));
        task.add("clientId", data.get("clientId"));
        for (String field : new String[]{"name", "description", "serialNumber", "customerId", "workPlaceId",
                "contacts", "contactNumber", "requiredFinishTime", "templateId"}) {
            task.addProperty(field, str(data, field));
        }
        if (data.has("address") && data.get("address").isJsonObject()) {
            task.add("address", data.get("address"));
        }
        task.add("submitterId", data.get("userId"));
        task.addProperty("submitDate", now());
        task.addProperty("finishType", Integer.parseInt(str(data, "finishType").isEmpty() ? "2" : str(data, "finishType")));
        task.addProperty("taskStatus", 1);
        List<String> handlers = new ArrayList<>(Arrays.asList(str(data, "candidates").split(",")));
        handlers.remove("");
        if (handlers.isEmpty()) {
            JsonObject workPlace = workPlace(str(data, "workPlaceId"));
            if (workPlace != null) {
                for (JsonElement staff : workPlace.getAsJsonArray("staff")) {
                    handlers.add(staff.getAsString());
                }
            }
        }
        JsonArray candidates = new JsonArray();
        for (String userId : handlers) {
            if (server.find("users", "dataId", userId) == null) {
                return fail("处理人不存在: " + userId);
            }
            JsonObject candidate = new JsonObject();
            candidate.addProperty("userId", userId);
            candidate.addProperty("dispatchDate", str(data, "dispatchDate"));
            candidate.addProperty("personalTaskStatus", 1);
            candidate.addProperty("latestOperationType", 2);
            candidates.add(candidate);
        }
        task.add("candidates", candidates);
        task.add("records", new JsonArray());
        if (candidates.size() > 0) {
            dispatchRecord(task, str(data, "userId"), now(), candidates);
        }
        String formInst = str(data, "formInstDto");
        if (!formInst.isEmpty()) {
            task.add("formInst", JsonParser.parseString(formInst));
        }
        tasks.add(task);
        JsonObject reply = ok(task.get("dataId"));
        reply.addProperty("message", "任务发起成功");
        return reply;
    }

    private JsonObject findTaskRecentTemplate(JsonObject data) {
        for (JsonElement template : templates) {
            JsonObject t = template.getAsJsonObject();
            if (str(t, "clientId").equals(str(data, "clientId")) && str(t, "templateType").equals(str(data, "templateType"))) {
                return ok(t);
            }
        }
        return fail("没有可用的模板");
    }

    private JsonObject listMyCustomers(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement customer : customers) {
            JsonObject c = customer.getAsJsonObject();
            if (str(c, "clientId").equals(str(data, "clientId")) && str(c, "name").contains(str(data, "customerName"))) {
                list.add(c);
            }
        }
        return ok(list);
    }

    private JsonObject findStaffByWorkPlace(JsonObject data) {
        JsonObject workPlace = workPlace(str(data, "workPlaceId"));
        if (workPlace == null) {
            return fail("服务地点不存在");
        }
        JsonArray staff = new JsonArray();
        for (JsonElement userId : workPlace.getAsJsonArray("staff")) {
            JsonObject user = server.find("users", "dataId", userId.getAsString());
            JsonObject dto = new JsonObject();
            dto.add("userId", user.get("dataId"));
            dto.add("userName", user.get("name"));
            staff.add(dto);
        }
        return ok(staff);
    }

    /** The customer's places the rule picks by their geo, as MobileWorkPlaceListDtos {dataId, name, address}. */
    private JsonObject workPlaces(JsonObject data, Predicate<JsonObject> rule) {
        JsonObject customer = find(customers, "dataId", str(data, "customerId"));
        if (customer == null) {
            return fail("客户不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : customer.getAsJsonArray("workPlace")) {
            JsonObject geo = element.getAsJsonObject().getAsJsonObject("geo");
            if (rule.test(geo)) {
                JsonObject place = new JsonObject();
                place.add("dataId", element.getAsJsonObject().get("dataId"));
                place.add("name", geo.get("address"));
                place.add("address", geo);
                list.add(place);
            }
        }
        return ok(list);
    }

    private JsonObject workPlace(String workPlaceId) {
        for (JsonElement customer : customers) {
            JsonObject workPlace = find(customer.getAsJsonObject().getAsJsonArray("workPlace"), "dataId", workPlaceId);
            if (workPlace != null) {
                return workPlace;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- handling a task

    private double rangeMax() {
        JsonObject props = server.db.getAsJsonObject("cacheData").getAsJsonObject("ClientSysProps").getAsJsonObject("sysProps");
        return Double.parseDouble(str(props, "SIGN_IN_RANGE_MAX").isEmpty() ? "500" : str(props, "SIGN_IN_RANGE_MAX"));
    }

    /** Metres from the task's address to the point, or -1 when either has no coordinates. */
    private static double distanceTo(JsonObject task, JsonObject point) {
        JsonObject address = task.has("address") && task.get("address").isJsonObject() ? task.getAsJsonObject("address") : null;
        if (address == null || point == null || str(point, "latitude").isEmpty() || str(point, "longitude").isEmpty()) {
            return -1;
        }
        return LocationRoutes.distance(address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble(),
                point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
    }

    private boolean withinRange(JsonObject task, JsonObject point) {
        double distance = distanceTo(task, point);
        return distance >= 0 && distance <= rangeMax();
    }

    private static JsonObject object(JsonObject data, String key) {
        return data.has(key) && data.get(key).isJsonObject() ? data.getAsJsonObject(key) : null;
    }

    /** An operation of the user on the task, with what it carries (address, statuses...). */
    private JsonObject record(JsonObject task, int type, String userId, JsonObject details) {
        JsonObject record = details;
        record.addProperty("dataId", "R" + (++lastRecord));
        record.addProperty("operationType", type);
        record.addProperty("gathererId", userId);
        if (!record.has("gatherDate")) {
            record.addProperty("gatherDate", now());
        }
        task.getAsJsonArray("records").add(record);
        return record;
    }

    private void dispatchRecord(JsonObject task, String userId, String date, JsonArray candidates) {
        JsonObject details = new JsonObject();
        details.addProperty("gatherDate", date);
        details.addProperty("describtion", str(task, "description"));
        details.addProperty("targetUserName", names(candidates));
        record(task, 2, userId, details);
    }

    private String names(JsonArray candidates) {
        StringBuilder names = new StringBuilder();
        for (JsonElement candidate : candidates) {
            JsonObject user = server.find("users", "dataId", str(candidate.getAsJsonObject(), "userId"));
            names.append(names.length() > 0 ? "," : "").append(user == null ? "" : str(user, "name"));
        }
        return names.toString();
    }

    /** The task and the caller's entry in it, or a refusal. */
    private Object[] mine(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return new Object[]{null, fail("任务不存在")};
        }
        JsonObject mine = candidate(task, str(data, "userId"));
        if (mine == null) {
            return new Object[]{null, fail("您不是该任务的处理人")};
        }
        return new Object[]{task, mine};
    }

    /** The caller starts handling (operation 5 on a taken grab task, 8 on a parallel one). */
    private JsonObject start(JsonObject data, int operation) {
        Object[] found = mine(data);
        if (found[0] == null) {
            return (JsonObject) found[1];
        }
        JsonObject task = (JsonObject) found[0];
        JsonObject mine = (JsonObject) found[1];
        if ("1".equals(str(task, "finishType")) && !"7".equals(str(mine, "latestOperationType"))) {
            return fail("请先接单");
        }
        if (str(mine, "personalTaskStatus").compareTo("3") >= 0) {
            return fail("任务已开始处理");
        }
        mine.addProperty("personalTaskStatus", 3);
        mine.addProperty("latestOperationType", operation);
        task.addProperty("taskStatus", 3);
        record(task, operation, str(data, "userId"), new JsonObject());
        return ok(null);
    }

    /** The caller, who has started, signs in at a point: in range or not, as the record keeps. */
    private JsonObject signTask(JsonObject data) {
        Object[] found = mine(data);
        if (found[0] == null) {
            return (JsonObject) found[1];
        }
        JsonObject task = (JsonObject) found[0];
        JsonObject mine = (JsonObject) found[1];
        String operation = str(mine, "latestOperationType");
        if (!"5".equals(operation) && !"8".equals(operation)) {
            return fail("6".equals(operation) ? "您已签到" : "请先开始处理");
        }
        JsonObject point = object(data, "signAddress");
        mine.addProperty("latestOperationType", 6);
        JsonObject details = new JsonObject();
        details.add("address", point);
        details.addProperty("taskSignType", withinRange(task, point) ? 1 : 2);
        record(task, 6, str(data, "userId"), details);
        JsonObject reply = ok(task.get("dataId"));
        reply.addProperty("message", "签到成功");
        return reply;
    }

    /** Whether the point is in the task's range (outOfRange 1) or not (2), and whether it is late. */
    private JsonObject finishTaskValidate(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        double distance = distanceTo(task, object(data, "finishAddress"));
        boolean within = withinRange(task, object(data, "finishAddress"));
        boolean overTime = !str(task, "requiredFinishTime").isEmpty() && now().compareTo(str(task, "requiredFinishTime")) > 0;
        StringBuilder message = new StringBuilder();
        if (!within) {
            message.append(distance < 0 ? "无法确定您与任务地点的距离" : "您距任务地点" + Math.round(distance) + "米，不在任务范围内");
        }
        if (overTime) {
            message.append(message.length() > 0 ? "，且" : "").append("任务已超过完成时限");
        }
        JsonObject result = new JsonObject();
        result.addProperty("outOfRange", within ? 1 : 2);
        result.addProperty("isOverTime", overTime);
        result.addProperty("message", message.length() == 0 ? "" : message + "，确定完成吗？");
        return ok(result);
    }

    /** The caller's part is done; the task is, once every handler's is. */
    private JsonObject finishTask(JsonObject data) {
        Object[] found = mine(data);
        if (found[0] == null) {
            return (JsonObject) found[1];
        }
        JsonObject task = (JsonObject) found[0];
        JsonObject mine = (JsonObject) found[1];
        if ("4".equals(str(mine, "personalTaskStatus"))) {
            return fail("任务已完成");
        }
        mine.addProperty("personalTaskStatus", 4);
        mine.addProperty("latestOperationType", 1);
        mine.addProperty("finishTime", now());
        JsonObject details = new JsonObject();
        details.add("address", object(data, "finishAddress"));
        details.addProperty("finishStatus", Integer.parseInt(str(data, "finishStatus").isEmpty() ? "1" : str(data, "finishStatus")));
        details.addProperty("outOfRange", Integer.parseInt(str(data, "outOfRange").isEmpty() ? "1" : str(data, "outOfRange")));
        details.addProperty("isOverTime", "true".equals(str(data, "isOverTime")));
        record(task, 1, str(data, "userId"), details);
        boolean allDone = true;
        for (JsonElement candidate : task.getAsJsonArray("candidates")) {
            allDone &= "4".equals(str(candidate.getAsJsonObject(), "personalTaskStatus"));
        }
        if (allDone) {
            task.addProperty("taskStatus", 4);
        }
        JsonObject reply = ok(null);
        reply.addProperty("message", "任务已完成");
        return reply;
    }

    /** What the customer is to pay for a task that has a price (toPay in the seed). */
    private JsonObject fetchToPayInfo(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonObject pay = new JsonObject();
        JsonObject toPay = object(task, "toPay");
        // Once paid (doOfflinePay), nothing is left to pay.
        boolean needPay = toPay != null && !toPay.has("paidDate");
        pay.addProperty("needPay", needPay);
        if (needPay) {
            pay.add("totalBudgetPrice", toPay.get("totalBudgetPrice"));
            pay.add("storeId", task.get("clientId"));
            pay.addProperty("outTradeNo", "PAY" + str(task, "dataId"));
            JsonObject origin = new JsonObject();
            origin.add("originId", task.get("dataId"));
            origin.add("originShardValue", task.get("clientId"));
            origin.add("originCreateDate", task.get("submitDate"));
            pay.add("info", origin);
        }
        return ok(pay);
    }

    /** What the customer is to pay for the task (its order), null when it has no price. */
    JsonObject toPay(String taskId) {
        JsonObject task = task(taskId);
        return task == null ? null : object(task, "toPay");
    }

    /** The caller hands the task on: the targets take the caller's place. */
    private JsonObject transferTask(JsonObject data) {
        Object[] found = mine(data);
        if (found[0] == null) {
            return (JsonObject) found[1];
        }
        JsonObject task = (JsonObject) found[0];
        JsonObject mine = (JsonObject) found[1];
        JsonArray targets = new JsonArray();
        for (String userId : str(data, "transferTargetId").split(",")) {
            if (server.find("users", "dataId", userId) == null) {
                return fail("转派人员不存在");
            }
            if (candidate(task, userId) == null) {
                JsonObject target = new JsonObject();
                target.addProperty("userId", userId);
                target.add("dispatchDate", mine.get("dispatchDate"));
                target.addProperty("personalTaskStatus", 1);
                target.addProperty("latestOperationType", 3);
                targets.add(target);
            }
        }
        task.getAsJsonArray("candidates").remove(mine);
        task.getAsJsonArray("candidates").addAll(targets);
        JsonObject details = new JsonObject();
        details.addProperty("describtion", str(data, "describtion"));
        details.addProperty("targetUserName", names(targets));
        record(task, 3, str(data, "userId"), details);
        JsonObject reply = ok(null);
        reply.addProperty("message", "转派成功");
        return reply;
    }

    private JsonObject modifyDispatchDate(JsonObject data) {
        Object[] found = mine(data);
        if (found[0] == null) {
            return (JsonObject) found[1];
        }
        ((JsonObject) found[1]).addProperty("dispatchDate", str(data, "dispatchDate"));
        JsonObject reply = ok(null);
        reply.addProperty("message", "修改成功");
        return reply;
    }

    /** The submitter sets the handlers and their visiting times; those who stay keep their progress. */
    private JsonObject modifyTaskCandidates(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null || !str(task, "submitterId").equals(str(data, "userId"))) {
            return fail(task == null ? "任务不存在" : "只有发起人可以修改处理人");
        }
        JsonArray candidates = new JsonArray();
        JsonArray added = new JsonArray();
        for (JsonElement element : data.has("candidates") ? data.getAsJsonArray("candidates") : new JsonArray()) {
            String userId = str(element.getAsJsonObject(), "userId");
            if (server.find("users", "dataId", userId) == null) {
                return fail("处理人不存在: " + userId);
            }
            JsonObject candidate = candidate(task, userId);
            if (candidate == null) {
                candidate = new JsonObject();
                candidate.addProperty("userId", userId);
                candidate.addProperty("personalTaskStatus", 1);
                candidate.addProperty("latestOperationType", 2);
                added.add(candidate);
            }
            candidate.addProperty("dispatchDate", str(element.getAsJsonObject(), "dispatchDate"));
            candidates.add(candidate);
        }
        task.add("candidates", candidates);
        if (added.size() > 0) {
            dispatchRecord(task, str(data, "userId"), now(), added);
        }
        JsonObject reply = ok(null);
        reply.addProperty("message", "修改成功");
        return reply;
    }

    /** Each handler's way since they started (until they finished), their last fix and the task's range. */
    private JsonObject listTaskTracks(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonArray tracks = new JsonArray();
        for (JsonElement element : task.getAsJsonArray("candidates")) {
            String userId = str(element.getAsJsonObject(), "userId");
            String started = "";
            for (JsonElement record : task.getAsJsonArray("records")) {
                JsonObject r = record.getAsJsonObject();
                if (userId.equals(str(r, "gathererId")) && ("5".equals(str(r, "operationType")) || "8".equals(str(r, "operationType")))) {
                    started = str(r, "gatherDate");
                }
            }
            JsonObject user = server.find("users", "dataId", userId);
            JsonObject track = new JsonObject();
            track.addProperty("candidateId", userId);
            track.addProperty("candidateName", user == null ? "" : str(user, "name"));
            track.add("taskAddress", task.get("address"));
            track.addProperty("range", (int) rangeMax());
            // No fix yet is a point at 0, 0, which the app takes for no position.
            JsonObject latest = locations.latest(userId);
            track.add("latestCoordinate", latest != null ? latest : JsonParser.parseString("{\"latitude\":0,\"longitude\":0}"));
            JsonArray ways = new JsonArray();
            if (!started.isEmpty()) {
                ways.add(LocationRoutes.personTrack(locations.points(userId, started,
                        str(element.getAsJsonObject(), "finishTime"))));
            }
            track.add("track", ways);
            tracks.add(track);
        }
        return ok(tracks);
    }

    /** The tasks made for an order. */
    private JsonObject listTasksByOrder(JsonObject data) {
        return ok(listDtos(select(data, task -> !str(data, "orderId").isEmpty()
                && str(data, "orderId").equals(str(task, "orderId"))), data));
    }

    /** The caller's way today, and today's tasks at their places: to do (2) or done (3). */
    private JsonObject findTodayTrackForTask(JsonObject data) {
        String userId = str(data, "userId");
        JsonArray points = locations.points(userId, BackendServer.today(), "");
        JsonObject result = new JsonObject();
        if (!"false".equals(str(data, "needTrack"))) {
            JsonArray tracks = new JsonArray();
            tracks.add(LocationRoutes.personTrack(points));
            result.add("track", tracks);
        }
        Map<String, JsonObject> targets = new java.util.LinkedHashMap<>();
        for (JsonObject task : select(data, task -> task.has("address") && candidate(task, userId) != null)) {
            JsonObject mine = candidate(task, userId);
            boolean done = "4".equals(str(mine, "personalTaskStatus"));
            if (!(done ? str(mine, "finishTime") : str(mine, "dispatchDate")).startsWith(BackendServer.today().substring(0, 10))) {
                continue;
            }
            JsonObject address = task.getAsJsonObject("address");
            JsonObject target = targets.get(str(address, "address"));
            if (target == null) {
                target = new JsonObject();
                target.add("coordinate", address);
                target.add("tskTrgtName", address.get("address"));
                target.add("tskInfo", new JsonArray());
                targets.put(str(address, "address"), target);
            }
            JsonObject info = new JsonObject();
            info.add("tskName", task.get("name"));
            info.addProperty("tskStatue", done ? 3 : 2);
            info.addProperty("statusDesc", done ? "已完成" : "待办");
            target.getAsJsonArray("tskInfo").add(info);
        }
        JsonArray list = new JsonArray();
        targets.values().forEach(list::add);
        result.add("tskTrgts", list);
        result.addProperty("totalTime", LocationRoutes.totalTime(points));
        return ok(result);
    }

    // ---------------------------------------------------------------- messages and records

    private JsonObject dealInfo(JsonObject task, JsonObject message) {
        JsonObject dto = message.deepCopy();
        JsonObject user = server.find("users", "dataId", str(message, "gathererId"));
        dto.add("clientId", task.get("clientId"));
        dto.addProperty("gathererName", user == null ? "" : str(user, "name"));
        dto.addProperty("mobile", user == null ? "" : str(user, "mobile"));
        JsonArray files = attachments.attachmentsOf(str(message, "dataId"));
        if (files != null) {
            JsonObject packet = new JsonObject();
            packet.add("attPacketId", message.get("dataId"));
            packet.add("attDtos", files);
            dto.add("attPackageInfo", packet);
        }
        return dto;
    }

    /** A task's messages, newest first, each with its files. */
    private JsonObject listDealInfos(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonArray list = new JsonArray();
        JsonArray messages = task.has("messages") ? task.getAsJsonArray("messages") : new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            list.add(dealInfo(task, messages.get(i).getAsJsonObject()));
        }
        return ok(list);
    }

    /** A message of the caller: a text (1), or the record that the files of a picture, video, voice... join. */
    private JsonObject createTaskDealInfo(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        int contentType = Integer.parseInt(str(data, "contentType").isEmpty() ? "1" : str(data, "contentType"));
        if (contentType == 1 && str(data, "comment").trim().isEmpty()) {
            return fail("消息内容不能为空");
        }
        if (!task.has("messages")) {
            task.add("messages", new JsonArray());
        }
        JsonObject message = new JsonObject();
        message.addProperty("dataId", server.newId("M"));
        message.addProperty("contentType", contentType);
        message.addProperty("comment", str(data, "comment"));
        message.add("gathererId", data.get("userId"));
        message.addProperty("gatherDate", now());
        task.getAsJsonArray("messages").add(message);
        return ok(dealInfo(task, message));
    }

    /** The caller @-s users on a task: it shows among their @ tasks. */
    private JsonObject createTaskCcRecord(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        if (!task.has("ccs")) {
            task.add("ccs", new JsonArray());
        }
        JsonArray targets = new JsonArray();
        for (String userId : str(data, "targetUserIds").split(",")) {
            if (server.find("users", "dataId", userId) == null) {
                return fail("人员不存在: " + userId);
            }
            JsonObject cc = new JsonObject();
            cc.addProperty("userId", userId);
            cc.add("ccUserId", data.get("userId"));
            cc.addProperty("ccDate", now());
            task.getAsJsonArray("ccs").add(cc);
            targets.add(cc);
        }
        JsonObject reply = ok(null);
        reply.addProperty("message", "已@" + names(targets));
        return reply;
    }

    /** A task's operations in time order, with who did them. */
    private JsonObject listRecords(JsonObject data) {
        JsonObject task = task(str(data, "taskId"));
        if (task == null) {
            return fail("任务不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : task.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            JsonObject user = server.find("users", "dataId", str(record, "gathererId"));
            record.add("taskId", task.get("dataId"));
            record.add("clientId", task.get("clientId"));
            record.addProperty("gathererName", user == null ? "" : str(user, "name"));
            record.addProperty("gathererPhone", user == null ? "" : str(user, "mobile"));
            if (!record.has("isOverTime")) {
                record.addProperty("isOverTime", false);
            }
            list.add(record);
        }
        return ok(list);
    }

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (!value.isEmpty() && value.equals(str(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
