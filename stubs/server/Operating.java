/*
 * Part of the backend stand-in (see BackendServer): operating room (taskCategory 1) and
 * obstetrics (2) tasks: the executor's list, a task with the locations of its route, receiving,
 * completing, arrival at a location (each location's QR code holds its address on this backend)
 * and the counts.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Operating {

    static void register(BackendServer s) {
        s.on("app/task/surgeryTaskList", p -> ok(s.where("surgerytasks", t -> str(t, "taskCategory").equals(p.get("taskCategory"))
                && (p.get("executor") == null || p.get("executor").equals(str(t, "executor")))
                && (p.get("taskState") == null || p.get("taskState").equals(str(t, "state"))))));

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

        s.on("app/task/taskCount", p -> {
            List<String> types = p.containsKey("taskType") ? Arrays.asList(p.get("taskType").split(",")) : null;
            String start = p.get("startTime");
            String end = p.get("endTime");
            int count = 0;
            int notDone = 0;
            double minutes = 0;
            for (JsonObject t : s.where("surgerytasks", t -> str(t, "taskCategory").equals(p.get("taskCategory"))
                    && str(t, "deptId").equals(p.get("deptId"))
                    && (p.get("executor") == null || p.get("executor").equals(str(t, "executor")))
                    && (types == null || types.contains(str(t, "taskType")))
                    && (start == null || str(t, "createTime").compareTo(start) >= 0)
                    && (end == null || str(t, "createTime").substring(0, 10).compareTo(end) <= 0))) {
                count++;
                if (Integer.parseInt(str(t, "state")) < 3) {
                    notDone++;
                } else {
                    minutes += minutesBetween(str(t, "receiptTime"), str(t, "finishTime"));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("countNum", count);
            data.addProperty("notNum", notDone);
            data.addProperty("notRate", count == 0 ? "0%" : Math.round(notDone * 100.0 / count) + "%");
            data.addProperty("minNum", minutes);
            data.addProperty("averageMin", count == notDone ? 0 : minutes / (count - notDone));
            List<JsonObject> rows = new ArrayList<>();
            rows.add(data);
            return ok(rows);
        });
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
