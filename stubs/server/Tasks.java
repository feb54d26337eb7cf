/*
 * Part of the backend stand-in (see BackendServer): what the trades share: the task paths of the
 * trades with areas (cleaning, greening), creating a task from the app (it waits, state "0", for a
 * manager to assign it) and scoring a finished one.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Tasks {

    /**
     * The taskType the app scores with: the tables and state fields of the tasks it may mean.
     * The specimen screen scores with "2" like cleaning, so its tasks keep ids of their own.
     */
    static final Map<String, String[][]> KINDS = new HashMap<>();

    static {
        KINDS.put("1", new String[][]{{"brphtasks", "state"}});
        KINDS.put("2", new String[][]{{"bjtasks", "bjtaskState"}, {"bbpstasks", "state"}});
        KINDS.put("3", new String[][]{{"lhtasks", "lhtaskState"}});
        KINDS.put("4", new String[][]{{"xjtasks", "xjtaskState"}});
        KINDS.put("5", new String[][]{{"xgtasks", "xgtaskState"}});
        KINDS.put("8", new String[][]{{"surgerytasks", "state"}});
        KINDS.put("9", new String[][]{{"surgerytasks", "state"}});
    }

    static void register(BackendServer s) {
        trade(s, "lh", "app/lhgl/lharea", "app/lhgl/lhtask", "app/lhgl/lhstaskDetail",
                "app/lhgl/addlhstaskNode", "app/lhgl/updateLhTaskstate");

        create(s, "app/bjgl/appCreateBjTask", "2");
        create(s, "app/lhgl/appCreateLhTask", "3");
        create(s, "app/sbxj/sbxjCreateTask", "4");
        create(s, "app/xggl/xgCreateTask", "5");

        s.on("app/weixin/taskestimate", p -> {
            for (String[] kind : KINDS.getOrDefault(p.get("taskType"), new String[0][])) {
                JsonObject task = s.find(kind[0], "id", p.get("taskId"));
                if (task != null) {
                    task.addProperty("estimate", p.get("estimate"));
                    task.addProperty(kind[1], "4");
                    return ok(null);
                }
            }
            return fail("任务不存在");
        });
    }

    /**
     * The staff paths of a trade whose tasks have an area and completed items, its tables and
     * fields named by the prefix ("bj" cleaning, "lh" greening): the user's areas and tasks, a
     * task with its items, adding items, changing the state.
     */
    static void trade(BackendServer s, String prefix, String areaPath, String listPath,
                      String detailPath, String nodePath, String statePath) {
        s.on(areaPath, q -> {
            List<JsonObject> areas = new ArrayList<>();
            for (JsonObject area : s.where(prefix + "areas", a -> str(a, "wxUserId").equals(q.get("wxuerId")))) {
                JsonObject row = area.deepCopy();
                JsonObject dept = s.find("depts", "deptId", str(area, "deptId"));
                row.addProperty("deptName", dept == null ? null : str(dept, "deptName"));
                areas.add(row);
            }
            return ok(areas);
        });

        s.on(listPath, q -> ok(s.where(prefix + "tasks", t -> q.get("wxuerId").equals(str(t, "distributeUserId")))));

        s.on(detailPath, q -> withNodes(s, prefix + "tasks", q.get("taskId"), prefix + "nodes", prefix + "staskId"));

        s.on(nodePath, q -> {
            for (JsonElement e : JsonParser.parseString(q.get("nodeList")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (s.find(prefix + "tasks", "id", str(item, prefix + "staskId")) == null) {
                    return fail("任务不存在");
                }
                JsonObject node = new JsonObject();
                node.addProperty(prefix + "staskId", str(item, prefix + "staskId"));
                node.addProperty("nodeName", str(item, "nodeName"));
                node.add("imgPaths", item.get("nodeImgPath"));
                s.insert(prefix + "nodes", "id", node);
            }
            return ok(null);
        });

        s.on(statePath, q -> setState(s, prefix + "tasks", q.get("id"), prefix + "taskState", q.get(prefix + "taskState"), q.get("remark")));
    }

    /** The task with its items (or route) as nodeList: the rows of nodeTable whose foreign key is the id. */
    static Object withNodes(BackendServer s, String table, String id, String nodeTable, String foreignKey) {
        JsonObject task = s.find(table, "id", id);
        if (task == null) {
            return fail("任务不存在");
        }
        JsonObject data = task.deepCopy();
        JsonArray nodes = new JsonArray();
        for (JsonObject node : s.where(nodeTable, n -> str(n, foreignKey).equals(id))) {
            nodes.add(node);
        }
        data.add("nodeList", nodes);
        return ok(data);
    }

    static Object setState(BackendServer s, String table, String id, String stateKey, String state, String remark) {
        JsonObject task = s.find(table, "id", id);
        if (task == null) {
            return fail("任务不存在");
        }
        task.addProperty(stateKey, state);
        task.addProperty("remark", remark);
        return ok(null);
    }

    private static void create(BackendServer s, String path, String taskType) {
        s.on(path, p -> {
            String[] kind = KINDS.get(taskType)[0];
            JsonObject task = new JsonObject();
            p.forEach(task::addProperty);
            if (p.containsKey("xjtaskAddress")) {
                //巡检任务的地址存为 xjaddress
                task.addProperty("xjaddress", p.get("xjtaskAddress"));
            }
            task.addProperty(kind[1], "0");
            task.addProperty("createTime", BackendServer.now());
            s.insert(kind[0], "id", task);
            return ok(null);
        });
    }
}
