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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The backend stand-in's patrols (part of BackendServer), over stubs/server/patrol.json: the
 * client's task targets (工作目标, each at a place), the patrol plans and the patrol tasks made from
 * them, each for one user, in a batch (a cycle of its plan) and over one target (patrolType 1) or a
 * line of them (2). A task's target counts as patrolled once a fix its user uploaded while the task
 * ran (LocationRoutes) lies within the plan's radius of it; a task's track is those fixes.
 */
class PatrolRoutes {

    public static final Path SEED = Paths.get("stubs", "server", "patrol.json");

    private static final String QUERY = "/patrol/task/mobilePatrolTaskQueryMgmt/";
    private static final String MAINTAIN = "/patrol/task/mobilePatrolTaskMaintainMgmt/";

    private final LocationRoutes locations;
    private final JsonArray targets;
    private final JsonArray plans;
    private final JsonArray tasks;

    PatrolRoutes(LocationRoutes locations) throws IOException {
        this.locations = locations;
        JsonObject seed = BackendServer.seed(SEED);
        targets = seed.getAsJsonArray("targets");
        plans = seed.getAsJsonArray("plans");
        tasks = seed.getAsJsonArray("tasks");
    }

    void register(Map<String, Function<JsonObject, JsonObject>> routes) {
        routes.put(QUERY + "queryActivePatrolTasks.do", data -> taskList(data,
                task -> Arrays.asList("1", "2").contains(str(task, "status"))));
        routes.put(QUERY + "queryHistoryPatrolTasks.do", data -> taskList(data,
                task -> str(task, "status").equals(str(data, "status"))));
        routes.put(QUERY + "queryPatrolPlanInfo.do", this::queryPatrolPlanInfo);
        routes.put(QUERY + "queryPatrolTaskStatistics.do", this::queryPatrolTaskStatistics);
        routes.put(QUERY + "listPatrolTaskTargetInfoDtos.do", this::listPatrolTaskTargetInfoDtos);
        routes.put(MAINTAIN + "handlePatrolTask.do", this::handlePatrolTask);
        routes.put(MAINTAIN + "checkPatrolTaskStatus.do", this::checkPatrolTaskStatus);
        routes.put(MAINTAIN + "finishPatrolTask.do", this::finishPatrolTask);
        routes.put("/patrol/task/mobilePatrolTrackQueryMgmt/findHistoryPatrolTrackByDate.do", this::findHistoryPatrolTrackByDate);
        routes.put("/tasktarget/tasktarget/mobileCommonController/listByNameAndView.do", this::listTargetsByNameAndView);
    }

    // ---------------------------------------------------------------- data

    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (!value.isEmpty() && value.equals(str(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> targetsOf(JsonObject task) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : task.getAsJsonArray("targets")) {
            list.add(find(targets, "id", id.getAsString()));
        }
        return list;
    }

    /** Whether a fix of the task's user, from its start to its finish (or now), lies within the plan's radius of the target. */
    private boolean patrolled(JsonObject task, JsonObject target) {
        if (str(task, "startTime").isEmpty()) {
            return false;
        }
        double radius = find(plans, "id", str(task, "patrolPlanId")).get("patrolRadius").getAsDouble();
        for (JsonElement element : locations.points(str(task, "userId"), str(task, "startTime"), str(task, "finishTime"))) {
            JsonObject fix = element.getAsJsonObject();
            if (LocationRoutes.distance(fix.get("latitude").getAsDouble(), fix.get("longitude").getAsDouble(),
                    target.get("latitude").getAsDouble(), target.get("longitude").getAsDouble()) <= radius) {
                return true;
            }
        }
        return false;
    }

    /** A PatrolBatchInfoDto: the targets of the batch's tasks (of the task alone without a batch), and how many are patrolled. */
    private JsonObject statistics(String batchId, String taskId) {
        int total = 0;
        int finished = 0;
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            if (batchId.isEmpty() ? str(task, "id").equals(taskId) : str(task, "patrolBatchId").equals(batchId)) {
                for (JsonObject target : targetsOf(task)) {
                    total++;
                    finished += patrolled(task, target) ? 1 : 0;
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalAmount", total);
        info.addProperty("finishedAmount", finished);
        info.addProperty("finishedRate", (total == 0 ? 0 : Math.round(100.0 * finished / total)) + "%");
        return info;
    }

    /** A PatrolTaskTargetDto: the target on the task, status "2" once patrolled, else "1". */
    private JsonObject targetDto(JsonObject task, JsonObject target) {
        JsonObject point = new JsonObject();
        point.add("latitude", target.get("latitude"));
        point.add("longitude", target.get("longitude"));
        JsonObject dto = new JsonObject();
        dto.addProperty("id", str(task, "id") + "-" + str(target, "id"));
        dto.add("patrolTaskId", task.get("id"));
        dto.add("taskTargetId", target.get("id"));
        dto.add("taskTargetName", target.get("name"));
        dto.add("taskTargetAddress", target.get("address"));
        dto.add("coordPoint", point);
        dto.add("taskRegionId", target.get("regionId"));
        dto.add("taskRegionName", target.get("regionName"));
        dto.addProperty("status", patrolled(task, target) ? "2" : "1");
        return dto;
    }

    /** A PatrolTaskDto, with its target when it has one and its batch's finish rate. */
    private JsonObject taskDto(JsonObject task) {
        JsonObject dto = new JsonObject();
        for (String field : new String[]{"id", "code", "patrolType", "status", "templateId", "patrolBatchId",
                "patrolPlanId", "startTime", "finishTime"}) {
            if (task.has(field)) {
                dto.add(field, task.get(field));
            }
        }
        if ("1".equals(str(task, "patrolType"))) {
            dto.add("patrolTaskTargetDto", targetDto(task, targetsOf(task).get(0)));
        }
        dto.add("finishRate", statistics(str(task, "patrolBatchId"), str(task, "id")).get("finishedRate"));
        return dto;
    }

    /** The page asked for (pagination.startPos from 1, pageSize), or all without one. */
    private static <T> List<T> page(List<T> list, JsonObject data) {
        JsonObject pagination = data.has("pagination") && data.get("pagination").isJsonObject()
                ? data.getAsJsonObject("pagination") : new JsonObject();
        if (str(pagination, "pageSize").isEmpty()) {
            return list;
        }
        int from = Math.max(0, Integer.parseInt(str(pagination, "startPos").isEmpty() ? "1" : str(pagination, "startPos")) - 1);
        int to = Math.min(list.size(), from + Integer.parseInt(str(pagination, "pageSize")));
        return from >= to ? new ArrayList<T>() : list.subList(from, to);
    }

    /** The caller's task, or null. */
    private JsonObject task(JsonObject data) {
        JsonObject task = find(tasks, "id", str(data, "patrolTaskId"));
        return task != null && str(task, "userId").equals(str(data, "userId")) ? task : null;
    }

    // ---------------------------------------------------------------- endpoints

    /** The caller's tasks of the patrol type the rule picks, with a target named like taskTargetName. */
    private JsonObject taskList(JsonObject data, Predicate<JsonObject> rule) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : tasks) {
            JsonObject task = element.getAsJsonObject();
            if (!str(task, "userId").equals(str(data, "userId")) || !str(task, "patrolType").equals(str(data, "patrolType"))
                    || !rule.test(task)) {
                continue;
            }
            for (JsonObject target : targetsOf(task)) {
                if (str(target, "name").contains(str(data, "taskTargetName"))) {
                    list.add(task);
                    break;
                }
            }
        }
        JsonArray dtos = new JsonArray();
        for (JsonObject task : page(list, data)) {
            dtos.add(taskDto(task));
        }
        return ok(dtos);
    }

    private JsonObject queryPatrolPlanInfo(JsonObject data) {
        JsonObject plan = find(plans, "id", str(data, "patrolPlanId"));
        return plan == null ? fail("巡检计划不存在") : ok(plan);
    }

    private JsonObject queryPatrolTaskStatistics(JsonObject data) {
        if (find(tasks, "id", str(data, "patrolTaskId")) == null) {
            return fail("巡检任务不存在");
        }
        return ok(statistics(str(data, "patrolBatchId"), str(data, "patrolTaskId")));
    }

    /** The task's targets named like taskTargetName, those to do (1) or done (2) when asked, a page of them. */
    private JsonObject listPatrolTaskTargetInfoDtos(JsonObject data) {
        JsonObject task = task(data);
        if (task == null) {
            return fail("巡检任务不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject target : targetsOf(task)) {
            JsonObject dto = targetDto(task, target);
            if (str(target, "name").contains(str(data, "taskTargetName"))
                    && (str(data, "patrolTaskTargetStatus").isEmpty() || str(dto, "status").equals(str(data, "patrolTaskTargetStatus")))) {
                list.add(dto);
            }
        }
        JsonArray dtos = new JsonArray();
        page(list, data).forEach(dtos::add);
        return ok(dtos);
    }

    /** Starts a task not yet started: from now its user's fixes count for it. */
    private JsonObject handlePatrolTask(JsonObject data) {
        JsonObject task = task(data);
        if (task == null) {
            return fail("巡检任务不存在");
        }
        if (!"1".equals(str(task, "status"))) {
            return fail("该巡检已开始或已结束");
        }
        task.addProperty("status", 2);
        task.addProperty("startTime", now());
        return ok(true);
    }

    /** Where the sent point is against the running task's targets: 5 at one of them, 4 outside, 6 no point. */
    private JsonObject checkPatrolTaskStatus(JsonObject data) {
        JsonObject task = task(data);
        if (task == null || !"2".equals(str(task, "status"))) {
            return fail(task == null ? "巡检任务不存在" : "巡检未在进行中");
        }
        JsonObject point = str(data, "coordPoint").isEmpty() ? new JsonObject()
                : JsonParser.parseString(str(data, "coordPoint")).getAsJsonObject();
        double latitude = str(point, "latitude").isEmpty() ? 0 : point.get("latitude").getAsDouble();
        double longitude = str(point, "longitude").isEmpty() ? 0 : point.get("longitude").getAsDouble();
        if (latitude == 0 && longitude == 0) {
            return ok(6);
        }
        double radius = find(plans, "id", str(task, "patrolPlanId")).get("patrolRadius").getAsDouble();
        for (JsonObject target : targetsOf(task)) {
            if (LocationRoutes.distance(latitude, longitude, target.get("latitude").getAsDouble(),
                    target.get("longitude").getAsDouble()) <= radius) {
                return ok(5);
            }
        }
        return ok(4);
    }

    private JsonObject finishPatrolTask(JsonObject data) {
        JsonObject task = task(data);
        if (task == null || !"2".equals(str(task, "status"))) {
            return fail(task == null ? "巡检任务不存在" : "巡检未在进行中");
        }
        task.addProperty("status", 3);
        task.addProperty("finishTime", now());
        return ok(true);
    }

    /** The caller's way from startDate to endDate (or now), as one PersonTrackDto. */
    private JsonObject findHistoryPatrolTrackByDate(JsonObject data) {
        JsonArray tracks = new JsonArray();
        if (!str(data, "startDate").isEmpty()) {
            tracks.add(LocationRoutes.personTrack(locations.points(str(data, "userId"), str(data, "startDate"), str(data, "endDate"))));
        }
        return ok(tracks);
    }

    /** The client's targets named like name and inside the view, as TTGenValues {id, name, description, geo}. */
    private JsonObject listTargetsByNameAndView(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement element : targets) {
            JsonObject target = element.getAsJsonObject();
            double latitude = target.get("latitude").getAsDouble();
            double longitude = target.get("longitude").getAsDouble();
            if (!str(target, "clientId").equals(str(data, "clientId")) || !str(target, "name").contains(str(data, "name"))
                    || !LocationRoutes.inView(str(data, "view"), latitude, longitude)) {
                continue;
            }
            JsonObject baidu = new JsonObject();
            baidu.addProperty("type", "Point");
            baidu.add("coordinates", JsonParser.parseString("[" + longitude + "," + latitude + "]"));
            JsonObject geo = new JsonObject();
            geo.add("address", target.get("address"));
            geo.add("baidu", baidu);
            JsonObject value = new JsonObject();
            value.add("id", target.get("id"));
            value.add("name", target.get("name"));
            value.add("description", target.get("description"));
            value.add("geo", geo);
            list.add(value);
        }
        return ok(list);
    }
}
