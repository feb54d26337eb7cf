/*
 * Part of the backend stand-in (see BackendServer): patrol routes: the lines, the user's tasks with
 * the stations of their line (a station's QR text is "id=<nodeId>&location=<lat>,<lng>"),
 * recording a station and the task's state.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Patrol {

    static void register(BackendServer s) {
        s.on("app/xggl/selectXgLine", p -> {
            String name = p.getOrDefault("xgLineName", "");
            String time = p.getOrDefault("createTime", "");
            //按日期筛选: 与所选时间同一天创建的线路
            String day = time.length() >= 10 ? time.substring(0, 10) : "";
            return ok(s.where("xglines", l -> str(l, "principal").equals(p.get("principal"))
                    && str(l, "xgLineName").contains(name) && str(l, "createTime").startsWith(day)));
        });

        s.on("app/xggl/myXgTask", p -> ok(s.where("xgtasks", t -> p.get("wxuserId").equals(str(t, "distribute")))));

        s.on("app/xggl/myXgTaskDetail", p -> Tasks.withNodes(s, "xgtasks", p.get("id"), "xgnodes", "xgtaskId"));

        s.on("app/xggl/addXgtaskNode", p -> {
            JsonObject info = JsonParser.parseString(p.get("nodeinfo")).getAsJsonObject();
            JsonObject node = s.find("xgnodes", "id", str(info, "id"));
            if (node == null) {
                return fail("站点不存在");
            }
            node.addProperty("state", str(info, "state"));
            node.addProperty("remark", str(info, "remark"));
            node.add("imgPaths", info.get("imgPaths"));
            return ok(null);
        });

        s.on("app/xggl/updateXgTaskState", p -> Tasks.setState(s, "xgtasks", p.get("id"), "xgtaskState", p.get("xgtaskState"), p.get("remark")));
    }
}
