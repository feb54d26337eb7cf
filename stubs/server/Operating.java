/*
 * Part of the backend stand-in (see BackendServer): operating room (taskCategory 1) and
 * obstetrics (2) tasks: the executor's list, a task with the locations of its route, receiving,
 * completing, arrival at a location (each location's QR code holds its address on this backend),
 * the counts, and for their managers the monitor list, the rooms, task types and executors to
 * create a task with, and creating it (the executor gets a push through the JPush stand-in).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import cn.jpush.android.api.JPushInterface;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Operating {

    static void register(BackendServer s) {
        // 已完成 (3) 也答已评价 (4) 的任务
        s.on("app/task/surgeryTaskList", p -> ok(s.where("surgerytasks", t -> str(t, "taskCategory").equals(p.get("taskCategory"))
                && (p.get("executor") == null || p.get("executor").equals(str(t, "executor")))
                && (p.get("taskState") == null || p.get("taskState").equals(str(t, "state"))
                || p.get("taskState").equals("3") && str(t, "state").equals("4")))));

        s.on("app/task/surgeryTaskInfo", p -> {
            JsonObject task = s.find("surgerytasks", "id", p.get("taskId"));
            if (task == null) {
                return fail("任务不存在");
            }
            JsonObject data = task.deepCopy();
            data.addProperty("taskState", str(task, "state"));
            JsonArray route = new JsonArray();
            for (JsonObject node : s.where("surgerynodes", n -> str(n, "taskId").equals(p.get("taskId")))) {
                JsonObject row = node.deepCopy();
                row.addProperty("id", node.get("locationId").getAsInt());
                JsonObject user = s.find("users", "id", str(node, "executor"));
                if (user != null) {
                    row.addProperty("wxUserName", str(user, "wxUserName"));
                    row.addProperty("userPhone", str(user, "wxUserPhone"));
                }
                route.add(row);
            }
            data.add("locationList", route);
            return ok(data);
        });

        s.on("app/task/updateTSurgeryTask", p -> {
            JsonObject task = s.find("surgerytasks", "id", p.get("id"));
            if (task == null) {
                return fail("任务不存在");
            }
            for (String key : Arrays.asList("remark", "executor")) {
                if (p.containsKey(key)) {
                    task.addProperty(key, p.get(key));
                }
            }
            return changeState(task, p.get("taskState"));
        });

        s.on("app/pad/receivingTask", p -> {
            JsonObject task = s.find("surgerytasks", "id", p.get("id"));
            return task == null || !"1".equals(str(task, "state")) ? fail("该任务不能接收") : changeState(task, "2");
        });

        s.on("app/pad/finishTask", p -> {
            JsonObject task = s.find("surgerytasks", "id", p.get("id"));
            return task == null || !"2".equals(str(task, "state")) ? fail("该任务不能完成") : changeState(task, "3");
        });

        // 位置二维码的地址, 扫码时附加 taskId: 此任务是否已扫过该位置
        s.on("app/task/locationInfo", p -> {
            JsonObject location = s.find("locations", "id", p.get("locationId"));
            if (location == null) {
                return fail("位置不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("locationId", location.get("id").getAsInt());
            data.addProperty("roomName", str(location, "roomName"));
            JsonObject node = node(s, p.get("taskId"), p.get("locationId"));
            data.addProperty("state", node != null && !"1".equals(str(node, "state")) ? "1" : "0");
            return ok(data);
        });

        s.on("app/task/updateApiTaskLocation", p -> {
            JsonObject node = node(s, p.get("taskId"), p.get("locationId"));
            if (node == null) {
                return fail("该位置没有在路线上");
            }
            node.addProperty("state", "2");
            node.addProperty("receiptTime", BackendServer.now());
            node.addProperty("executor", p.get("executor"));
            return ok(null);
        });

        s.on("app/task/taskTypeList", p -> ok(s.where("tasktypes", t -> str(t, "deptId").equals(p.get("deptId")))));

        // 统计: 每个执行人一行, 给了执行人时只有他的一行
        s.on("app/task/taskCount", p -> {
            List<String> types = p.containsKey("taskType") ? Arrays.asList(p.get("taskType").split(",")) : null;
            String start = p.get("startTime");
            String end = p.get("endTime");
            Map<String, JsonObject> rows = new LinkedHashMap<>();
            Function<String, JsonObject> newRow = id -> {
                JsonObject r = new JsonObject();
                JsonObject user = s.find("users", "id", id);
                r.addProperty("wxUserName", user == null ? id : str(user, "wxUserName"));
                r.addProperty("countNum", 0);
                r.addProperty("yesNum", 0);
                r.addProperty("minNum", 0.0);
                return r;
            };
            // 问一个执行人时, 没有任务也答他的一行 (全为 0)
            if (p.get("executor") != null) {
                rows.put(p.get("executor"), newRow.apply(p.get("executor")));
            }
            for (JsonObject t : s.where("surgerytasks", t -> str(t, "taskCategory").equals(p.get("taskCategory"))
                    && str(t, "deptId").equals(p.get("deptId")) && str(t, "executor") != null
                    && (p.get("executor") == null || p.get("executor").equals(str(t, "executor")))
                    && (types == null || types.contains(str(t, "taskType")))
                    && (start == null || str(t, "createTime").compareTo(start) >= 0)
                    && (end == null || str(t, "createTime").substring(0, 10).compareTo(end) <= 0))) {
                JsonObject row = rows.computeIfAbsent(str(t, "executor"), newRow);
                row.addProperty("countNum", row.get("countNum").getAsInt() + 1);
                if (Integer.parseInt(str(t, "state")) >= 3) {
                    row.addProperty("yesNum", row.get("yesNum").getAsInt() + 1);
                    row.addProperty("minNum", row.get("minNum").getAsDouble() + minutesBetween(str(t, "receiptTime"), str(t, "finishTime")));
                }
            }
            for (JsonObject row : rows.values()) {
                int count = row.get("countNum").getAsInt();
                int done = row.get("yesNum").getAsInt();
                row.addProperty("notNum", count - done);
                row.addProperty("notRate", Math.round((count - done) * 100.0 / count) + "%");
                row.addProperty("averageMin", done == 0 ? 0 : row.get("minNum").getAsDouble() / done);
            }
            return ok(new ArrayList<>(rows.values()));
        });

        // 主管的任务监控: 不给状态时为全部
        s.on("app/task/taskMonitorList", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : s.where("surgerytasks", t -> str(t, "taskCategory").equals(p.get("taskCategory"))
                    && str(t, "deptId").equals(p.get("deptId"))
                    && (p.get("taskState") == null || p.get("taskState").equals(str(t, "state"))))) {
                JsonObject row = t.deepCopy();
                row.addProperty("taskState", str(t, "state"));
                rows.add(row);
            }
            return ok(rows);
        });

        // 房间按楼层分组; modelType 即 taskCategory
        s.on("app/task/allLocation", p -> {
            Map<String, JsonObject> floors = new LinkedHashMap<>();
            for (JsonObject room : s.where("locations", l -> str(l, "deptId").equals(p.get("deptId"))
                    && str(l, "taskCategory").equals(p.get("modelType")))) {
                JsonObject floor = floors.computeIfAbsent(str(room, "floor"), name -> {
                    JsonObject f = new JsonObject();
                    f.addProperty("floorName", name);
                    f.add("rooms", new JsonArray());
                    return f;
                });
                floor.getAsJsonArray("rooms").add(room);
            }
            return ok(new ArrayList<>(floors.values()));
        });

        s.on("app/task/allType", p -> ok(s.where("tasktypes", t -> str(t, "deptId").equals(p.get("deptId"))
                && str(t, "taskCategory").equals(p.get("modelType")))));

        s.on("app/task/wxUserList", p -> ok(s.where("users", u -> str(u, "wxUserDept").equals(p.get("deptId"))
                && "2".equals(str(u, "wxUserPost"))
                && Arrays.asList(str(u, "wxUserType").split(",")).contains("1".equals(p.get("modelType")) ? "8" : "9"))));

        // 下发任务: 起点和终点的房间成为任务的路线, 并推送给执行人
        s.on("app/task/insertTSurgeryTask", p -> {
            JsonObject type = s.find("tasktypes", "id", p.get("taskType"));
            JsonObject content = null;
            for (JsonElement e : type == null ? new JsonArray() : type.getAsJsonArray("contents")) {
                if (str(e.getAsJsonObject(), "id").equals(p.get("taskContent"))) {
                    content = e.getAsJsonObject();
                }
            }
            if (content == null) {
                return fail("请选择任务内容");
            }
            JsonObject task = new JsonObject();
            for (String key : Arrays.asList("taskCategory", "issueType", "taskType", "startTime", "endTime", "executor", "remark", "deptId", "createUserId")) {
                task.addProperty(key, p.get(key));
            }
            task.addProperty("taskContent", str(content, "content"));
            task.addProperty("state", p.get("taskState"));
            task.addProperty("createTime", BackendServer.now());
            JsonObject dept = s.find("depts", "deptId", p.get("deptId"));
            task.addProperty("ksdeptName", dept == null ? null : str(dept, "deptName"));
            task.addProperty("startPointName", roomNames(s, p.get("startPoint")));
            task.addProperty("endPointName", roomNames(s, p.get("endPoint")));
            int id = s.insert("surgerytasks", "id", task);
            for (String locationId : (p.get("startPoint") + "," + p.get("endPoint")).split(",")) {
                JsonObject node = new JsonObject();
                node.addProperty("taskId", String.valueOf(id));
                node.addProperty("locationId", Integer.parseInt(locationId));
                node.addProperty("roomName", str(s.find("locations", "id", locationId), "roomName"));
                node.addProperty("state", "1");
                s.insert("surgerynodes", "id", node);
            }
            JPushInterface.notify(p.get("executor"), "新任务", str(content, "content"));
            return ok(null);
        });

        s.on("app/pad/urgeTask", p -> {
            JsonObject task = s.find("surgerytasks", "id", p.get("id"));
            if (task == null) {
                return fail("任务不存在");
            }
            JPushInterface.notify(str(task, "executor"), "催促任务", str(task, "taskContent"));
            return ok(null);
        });
    }

    private static String roomNames(BackendServer s, String ids) {
        StringBuilder names = new StringBuilder();
        for (String id : ids.split(",")) {
            names.append(names.length() > 0 ? "," : "").append(str(s.find("locations", "id", id), "roomName"));
        }
        return names.toString();
    }

    private static JsonObject node(BackendServer s, String taskId, String locationId) {
        List<JsonObject> nodes = s.where("surgerynodes", n -> str(n, "taskId").equals(taskId) && str(n, "locationId").equals(locationId));
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    /** Receiving stamps receiptTime, completing finishTime. */
    static Object changeState(JsonObject task, String state) {
        if (state == null) {
            return fail("缺少任务状态");
        }
        task.addProperty("state", state);
        if ("2".equals(state)) {
            task.addProperty("receiptTime", BackendServer.now());
        } else if ("3".equals(state)) {
            task.addProperty("finishTime", BackendServer.now());
        }
        return ok(null);
    }

    private static double minutesBetween(String from, String to) {
        if (from == null || to == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 60000.0;
        } catch (ParseException e) {
            return 0;
        }
    }
}
