/*
 * Part of the backend stand-in (see BackendServer): specimen delivery (bbps) and patient escort
 * (brph): the user's tasks, their details, state changes with the start and end photos, delay
 * requests, the delivery's location trail and the escort's check and abnormal items.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Transport {

    static void register(BackendServer s) {
        s.on("app/bbps/myBbpsTask", p -> ok(s.where("bbpstasks", t -> p.get("wxuserId").equals(str(t, "dispatching")))));

        s.on("app/bbps/bbpsTaskDetail", p -> {
            JsonObject task = s.find("bbpstasks", "id", p.get("id"));
            if (task == null) {
                return fail("任务不存在");
            }
            JsonObject data = task.deepCopy();
            data.addProperty("ksname", str(task, "ksdeptName"));
            return ok(data);
        });

        s.on("app/bbps/updateBbpsState", p -> updateState(s, "bbpstasks", p.get("updateinfo")));

        s.on("app/bbps/bbpsdelayApply", p -> delay(s, "bbpstasks", p.get("id"), p.get("isdelay"), "ycsqTime", p.get("ycsqTime")));

        s.on("app/bbps/addBbpsLocus", p -> {
            if (s.find("bbpstasks", "id", p.get("bbpsId")) == null) {
                return fail("任务不存在");
            }
            JsonObject point = new JsonObject();
            point.addProperty("bbpsId", p.get("bbpsId"));
            point.addProperty("lat", p.get("lat"));
            point.addProperty("lon", p.get("lon"));
            point.addProperty("time", BackendServer.now());
            s.insert("bbpslocus", "id", point);
            return ok(null);
        });

        s.on("app/bbps/myBrphTask", p -> ok(s.where("brphtasks", t -> p.get("wxuserId").equals(str(t, "chaperonage")))));

        s.on("app/bbps/brphTaskDetail", p -> {
            JsonObject task = s.find("brphtasks", "id", p.get("id"));
            if (task == null) {
                return fail("任务不存在");
            }
            JsonObject data = task.deepCopy();
            JsonArray checks = new JsonArray();
            JsonArray abnormal = new JsonArray();
            for (JsonObject node : s.where("brphnodes", n -> str(n, "brphtaskId").equals(p.get("id")))) {
                ("1".equals(str(node, "nodeType")) ? checks : abnormal).add(node);
            }
            data.add("jcxNodeList", checks);
            data.add("ycNodeList", abnormal);
            return ok(data);
        });

        // nodeinfo: [{nodeName, brphtaskId, nodeType (1 检查项, 2 异常项), nodeImgPath[]}]
        s.on("app/bbps/addBrphNode", p -> {
            for (JsonElement e : JsonParser.parseString(p.get("nodeinfo")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (s.find("brphtasks", "id", str(item, "brphtaskId")) == null) {
                    return fail("任务不存在");
                }
                JsonObject node = new JsonObject();
                node.addProperty("brphtaskId", str(item, "brphtaskId"));
                node.addProperty("nodeName", str(item, "nodeName"));
                node.addProperty("nodeType", str(item, "nodeType"));
                node.add("imgpaths", item.get("nodeImgPath"));
                s.insert("brphnodes", "id", node);
            }
            return ok(null);
        });

        s.on("app/bbps/updateBrphState", p -> updateState(s, "brphtasks", p.get("updateinfo")));

        s.on("app/bbps/brphdelayApply", p -> delay(s, "brphtasks", p.get("id"), p.get("isdelay"), "delayTime", p.get("delayTime")));
    }

    /** updateinfo {id, state, remark, imgPath[]}: the photos are the start ones at 2, the end ones at 3. */
    private static Object updateState(BackendServer s, String table, String json) {
        JsonObject info = JsonParser.parseString(json).getAsJsonObject();
        JsonObject task = s.find(table, "id", str(info, "id"));
        if (task == null) {
            return fail("任务不存在");
        }
        String state = str(info, "state");
        task.addProperty("state", state);
        task.addProperty("remark", str(info, "remark"));
        if (info.has("imgPath")) {
            task.add("2".equals(state) ? "beginImgs" : "endImgs", info.get("imgPath"));
        }
        return ok(null);
    }

    private static Object delay(BackendServer s, String table, String id, String isdelay, String timeKey, String time) {
        JsonObject task = s.find(table, "id", id);
        if (task == null) {
            return fail("任务不存在");
        }
        if (time == null || time.isEmpty()) {
            return fail("请选择延迟时间");
        }
        task.addProperty("isdelay", isdelay);
        task.addProperty(timeKey, time);
        return ok(null);
    }
}
