package server;

import static server.BackendServer.fail;
import static server.BackendServer.now;
import static server.BackendServer.ok;
import static server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    private static final Pattern RELATIVE_DATE = Pattern.compile("D([+-]\\d+) (\\d\\d:\\d\\d:\\d\\d)");

    private final BackendServer server;
    private final JsonArray customers;
    private final JsonArray templates;
    private final JsonArray tasks;
    private int lastSerial;

    TaskRoutes(BackendServer server) throws IOException {
        this.server = server;
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(SEED, StandardCharsets.UTF_8)) {
            seed = resolveDates(JsonParser.parseReader(reader)).getAsJsonObject();
        }
        customers = seed.getAsJsonArray("customers");
        templates = seed.getAsJsonArray("templates");
        tasks = seed.getAsJsonArray("tasks");
        lastSerial = tasks.size();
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
        routes.put(QUERY + "findTaskById.do", this::findTaskById);
        routes.put(MGMT + "createTaskSerialCode.do", data -> ok(serialNumber()));
        routes.put(MGMT + "createTask.do", this::createTask);
        routes.put(MGMT + "acceptTask.do", this::acceptTask);
        routes.put("/task/mobile/core/mobileTaskTemplateMgmt/findTaskRecentTemplate.do", this::findTaskRecentTemplate);
        routes.put("/customer/mobile/customer/customerQuery/listMyCustomers.do", this::listMyCustomers);
        routes.put("/customer/mobile/workplace/workPlaceQuery/findStaffByWorkPlace.do", this::findStaffByWorkPlace);
    }

    // ---------------------------------------------------------------- seed

    /** Turns every "D+n HH:mm:ss" in the seed into that time n days from today. */
    private static JsonElement resolveDates(JsonElement element) {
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

    private JsonObject workPlace(String workPlaceId) {
        for (JsonElement customer : customers) {
            JsonObject workPlace = find(customer.getAsJsonObject().getAsJsonArray("workPlace"), "dataId", workPlaceId);
            if (workPlace != null) {
                return workPlace;
            }
        }
        return null;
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
