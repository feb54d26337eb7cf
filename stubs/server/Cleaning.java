/*
 * Part of the backend stand-in (see BackendServer): the cleaning trade: areas, tasks and their
 * completed items, and the department's tools with their borrow records.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Cleaning {

    static void register(BackendServer s) {
        s.on("app/bjgl/bjarea", p -> {
            List<JsonObject> areas = new ArrayList<>();
            for (JsonObject area : s.where("bjareas", a -> str(a, "wxUserId").equals(p.get("wxuerId")))) {
                JsonObject row = area.deepCopy();
                JsonObject dept = s.find("depts", "deptId", str(area, "deptId"));
                row.addProperty("deptName", dept == null ? null : str(dept, "deptName"));
                areas.add(row);
            }
            return ok(areas);
        });

        s.on("app/bjgl/bjtask", p -> ok(s.where("bjtasks", t -> p.get("wxuerId").equals(str(t, "distributeUserId")))));

        s.on("app/bjgl/bjstaskDetail", p -> {
            JsonObject task = s.find("bjtasks", "id", p.get("taskId"));
            if (task == null) {
                return fail("任务不存在");
            }
            JsonObject data = task.deepCopy();
            JsonArray nodes = new JsonArray();
            for (JsonObject node : s.where("bjnodes", n -> str(n, "bjstaskId").equals(p.get("taskId")))) {
                nodes.add(node);
            }
            data.add("nodeList", nodes);
            return ok(data);
        });

        s.on("app/bjgl/addBjstaskNode", p -> {
            for (JsonElement e : JsonParser.parseString(p.get("nodeList")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (s.find("bjtasks", "id", str(item, "bjstaskId")) == null) {
                    return fail("任务不存在");
                }
                JsonObject node = new JsonObject();
                node.addProperty("bjstaskId", str(item, "bjstaskId"));
                node.addProperty("nodeName", str(item, "nodeName"));
                node.add("imgPaths", item.get("nodeImgPath"));
                s.insert("bjnodes", "id", node);
            }
            return ok(null);
        });

        s.on("app/bjgl/updateBjtaskState", p -> {
            JsonObject task = s.find("bjtasks", "id", p.get("id"));
            if (task == null) {
                return fail("任务不存在");
            }
            task.addProperty("bjtaskState", p.get("bjtaskState"));
            task.addProperty("remark", p.get("remark"));
            return ok(null);
        });

        s.on("app/bjgl/bjtools", p -> ok(s.where("bjtools", t -> str(t, "toolDept").equals(p.get("toolDept"))
                && str(t, "bjToolState").equals(p.get("bjToolState")))));

        s.on("app/bjgl/bjtoolborrow", p -> {
            JsonObject tool = s.find("bjtools", "id", p.get("bjToolId"));
            if (tool == null || !"0".equals(str(tool, "bjToolState"))) {
                return fail("该工具已借出");
            }
            tool.addProperty("bjToolState", "1");
            JsonObject record = new JsonObject();
            record.addProperty("bjToolId", str(tool, "id"));
            record.addProperty("bjToolName", str(tool, "bjToolName"));
            record.addProperty("wxUserId", p.get("wxUserId"));
            record.addProperty("borrowTime", p.get("borrowTime"));
            s.insert("bjtoolborrows", "id", record);
            return ok(null);
        });

        s.on("app/bjgl/bjtoolreturn", p -> {
            JsonObject record = s.find("bjtoolborrows", "id", p.get("id"));
            if (record == null || record.has("returnTime")) {
                return fail("该记录已归还");
            }
            record.addProperty("returnTime", BackendServer.now());
            s.find("bjtools", "id", str(record, "bjToolId")).addProperty("bjToolState", "0");
            return ok(null);
        });

        s.on("app/bjgl/bjtoolborrowrecord", p -> ok(s.where("bjtoolborrows", r -> str(r, "wxUserId").equals(p.get("wxuserId")))));
    }
}
