/*
 * Part of the backend stand-in (see BackendServer): the cleaning trade: areas, tasks and their
 * completed items (see Tasks.trade), and the department's tools with their borrow records.
 */
package server;

import com.google.gson.JsonObject;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Cleaning {

    static void register(BackendServer s) {
        Tasks.trade(s, "bj", "app/bjgl/bjarea", "app/bjgl/bjtask", "app/bjgl/bjstaskDetail",
                "app/bjgl/addBjstaskNode", "app/bjgl/updateBjtaskState");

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
