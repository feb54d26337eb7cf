/*
 * Part of the backend stand-in (see BackendServer): what the trades share: creating a task from
 * the app (it waits, state "0", for a manager to assign it) and scoring a finished one.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static server.BackendServer.fail;
import static server.BackendServer.ok;

class Tasks {

    /** The taskType the app scores with: the table and the state field of that trade's tasks. */
    static final Map<String, String[]> KINDS = new HashMap<>();

    static {
        KINDS.put("2", new String[]{"bjtasks", "bjtaskState"});
        KINDS.put("3", new String[]{"lhtasks", "lhtaskState"});
        KINDS.put("4", new String[]{"xjtasks", "xjtaskState"});
        KINDS.put("5", new String[]{"xgtasks", "xgtaskState"});
    }

    static void register(BackendServer s) {
        create(s, "app/bjgl/appCreateBjTask", "2");
        create(s, "app/lhgl/appCreateLhTask", "3");
        create(s, "app/sbxj/sbxjCreateTask", "4");
        create(s, "app/xggl/xgCreateTask", "5");

        s.on("app/weixin/taskestimate", p -> {
            String[] kind = KINDS.get(p.get("taskType"));
            JsonObject task = kind == null ? null : s.find(kind[0], "id", p.get("taskId"));
            if (task == null) {
                return fail("任务不存在");
            }
            task.addProperty("estimate", p.get("estimate"));
            task.addProperty(kind[1], "4");
            return ok(null);
        });
    }

    private static void create(BackendServer s, String path, String taskType) {
        s.on(path, p -> {
            String[] kind = KINDS.get(taskType);
            JsonObject task = new JsonObject();
            p.forEach(task::addProperty);
            task.addProperty(kind[1], "0");
            task.addProperty("createTime", BackendServer.now());
            s.insert(kind[0], "id", task);
            return ok(null);
        });
    }
}
