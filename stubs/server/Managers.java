/*
 * Part of the backend stand-in (see BackendServer): what managers of types 1-6 use: tasks by
 * state, auditing and assigning them (with a line for inspection and patrol, whose devices or
 * stations become the task's route; the assignee gets a push through the JPush stand-in), the
 * staff they may assign, and the review of material requests and repair reports.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Managers {

    static void register(BackendServer s) {
        byState(s, "app/bjgl/bjtaskByState", "bjtasks", "bjtaskState", "yydeptId");
        byState(s, "app/lhgl/lhtaskByState", "lhtasks", "lhtaskState", "yydeptId");
        byState(s, "app/sbxj/sbxjTaskByState", "xjtasks", "xjtaskState", "deptId");
        byState(s, "app/xggl/xgtaskByState", "xgtasks", "xgtaskState", "yydeptId");

        //标本配送和病人陪护: 不给状态时为全部
        s.on("app/bbps/bbpsTaskByState", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject task : s.where("bbpstasks", t -> str(t, "deptId").equals(p.get("deptId"))
                    && (p.getOrDefault("state", "").isEmpty() || str(t, "state").equals(p.get("state"))))) {
                JsonObject row = task.deepCopy();
                row.addProperty("ksname", str(task, "ksdeptName"));
                rows.add(row);
            }
            return ok(rows);
        });
        s.on("app/bbps/brphTaskByState", p -> ok(s.where("brphtasks", t -> str(t, "deptId").equals(p.get("deptId"))
                && (p.getOrDefault("state", "").isEmpty() || str(t, "state").equals(p.get("state"))))));

        s.on("app/bjgl/bjtaskAuditAndDistribute", p -> assign(s, "bjtasks", "bjtaskState", p.get("id"), "1",
                "distributeUserId", p.get("distributeUserId"), p.get("yjwcTime")));
        s.on("app/lhgl/lhtaskAuditAndDistribute", p -> assign(s, "lhtasks", "lhtaskState", p.get("id"), "1",
                "distributeUserId", p.get("distributeUserId"), p.get("yjwcTime")));
        s.on("app/bbps/bbpsAuditAndDistribute", p -> assign(s, "bbpstasks", "state", p.get("id"), p.get("state"),
                "dispatching", p.get("dispatching"), null));
        s.on("app/bbps/brphAuditAndDistribute", p -> assign(s, "brphtasks", "state", p.get("id"), p.get("state"),
                "chaperonage", p.get("chaperonage"), null));

        s.on("app/sbxj/sbxjTaskAuditAndDistribute", p -> {
            JsonObject line = s.find("xjlines", "id", p.get("lineId"));
            if (line == null) {
                return fail("线路不存在");
            }
            Object reply = assign(s, "xjtasks", "xjtaskState", p.get("id"), p.get("xjtaskState"), "distribute",
                    p.get("distribute"), p.get("yjwcTime"));
            s.find("xjtasks", "id", p.get("id")).addProperty("lineName", str(line, "lineName"));
            for (JsonElement facilityId : line.getAsJsonArray("facilityIds")) {
                JsonObject device = s.find("facilities", "id", facilityId.getAsString());
                JsonObject node = new JsonObject();
                node.addProperty("xjtaskId", p.get("id"));
                node.addProperty("facilityId", facilityId.getAsInt());
                node.addProperty("facilityName", str(device, "facilityName"));
                node.addProperty("xjstate", "0");
                s.insert("xjnodes", "id", node);
            }
            return reply;
        });

        s.on("app/xggl/xgTaskAuditAndDistribute", p -> {
            JsonObject line = s.find("xglines", "id", p.get("lineId"));
            if (line == null) {
                return fail("线路不存在");
            }
            Object reply = assign(s, "xgtasks", "xgtaskState", p.get("id"), p.get("xgtaskState"), "distribute",
                    p.get("distribute"), p.get("yjwcTime"));
            s.find("xgtasks", "id", p.get("id")).addProperty("lineName", str(line, "xgLineName"));
            for (JsonElement nodeId : line.getAsJsonArray("nodeIds")) {
                JsonObject station = s.find("stations", "nodeId", nodeId.getAsString());
                JsonObject node = new JsonObject();
                node.addProperty("xgtaskId", p.get("id"));
                node.addProperty("nodeId", nodeId.getAsInt());
                node.addProperty("nodeName", str(station, "nodeName"));
                node.addProperty("state", "0");
                s.insert("xgnodes", "id", node);
            }
            return reply;
        });

        s.on("app/sbxj/sbxjLine", p -> ok(s.where("xjlines", l -> str(l, "deptId").equals(p.get("deptId")))));
        s.on("app/xggl/xgLine", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject line : s.where("xglines", l -> str(l, "deptId").equals(p.get("deptId")))) {
                JsonObject row = line.deepCopy();
                row.addProperty("lineName", str(line, "xgLineName"));
                rows.add(row);
            }
            return ok(rows);
        });

        //可指派的人员: 本部门该类型的员工
        s.on("app/weixin/distributeUser", p -> ok(s.where("users", u -> str(u, "wxUserDept").equals(p.get("deptId"))
                && "2".equals(str(u, "wxUserPost")) && !"0".equals(str(u, "wxUserState"))
                && Arrays.asList(str(u, "wxUserType").split(",")).contains(p.get("userType")))));

        s.on("app/wlgl/applyAuditList", p -> ok(s.where("applies", a -> str(a, "deptId").equals(p.get("deptId"))
                && "0".equals(str(a, "state")))));
        s.on("app/wlgl/repairsAuditList", p -> ok(s.where("repairs", r -> str(r, "deptId").equals(p.get("deptId"))
                && "0".equals(str(r, "state")))));
        s.on("app/wlgl/applyAudit", p -> audit(s, "applies", p.get("id"), p.get("state"), "applyNum"));
        s.on("app/wlgl/repairsAudit", p -> audit(s, "repairs", p.get("id"), p.get("state"), "receiveNum"));
    }

    /** Lists a trade's tasks of the department in the state; no state means those in progress. */
    private static void byState(BackendServer s, String path, String table, String stateKey, String deptKey) {
        s.on(path, p -> {
            String state = p.getOrDefault("state", "");
            List<String> states = state.isEmpty() ? Arrays.asList("1", "2") : Arrays.asList(state);
            return ok(s.where(table, t -> str(t, "deptId").equals(p.get(deptKey)) && states.contains(str(t, stateKey))));
        });
    }

    private static Object assign(BackendServer s, String table, String stateKey, String id, String state,
                                 String userKey, String userId, String dueTime) {
        JsonObject task = s.find(table, "id", id);
        if (task == null) {
            return fail("任务不存在");
        }
        if (!"0".equals(str(task, stateKey))) {
            return fail("该任务已审核");
        }
        task.addProperty(stateKey, state);
        task.addProperty(userKey, userId);
        if (dueTime != null) {
            task.addProperty("yjwcTime", dueTime);
        }
        JPushInterface.notify(userId, "新任务", "您有新的任务");
        return ok(null);
    }

    /** Approving (1) takes the materials from stock once all of them are there; refusing is 2. */
    private static Object audit(BackendServer s, String table, String id, String state, String numKey) {
        JsonObject record = s.find(table, "id", id);
        if (record == null || !"0".equals(str(record, "state"))) {
            return fail("该记录已审核");
        }
        if ("1".equals(state)) {
            for (JsonElement e : record.getAsJsonArray("materialList")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject material = s.find("materials", "id", str(item, "materialId"));
                if (item.get(numKey).getAsInt() > material.get("inventory").getAsInt()) {
                    return fail("库存不足");
                }
            }
            for (JsonElement e : record.getAsJsonArray("materialList")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject material = s.find("materials", "id", str(item, "materialId"));
                material.addProperty("inventory", material.get("inventory").getAsInt() - item.get(numKey).getAsInt());
            }
        }
        record.addProperty("state", state);
        return ok(null);
    }
}
