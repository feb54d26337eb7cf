/*
 * Part of the backend stand-in (see BackendServer): materials: the department's stock, requests
 * and repair reports (each recording its materials and numbers), and their review.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Materials {

    static void register(BackendServer s) {
        s.on("app/wlgl/selectmaterial", p -> ok(s.where("materials", m -> str(m, "deptId").equals(p.get("deptId")))));

        // 物料申请: applyinfo {applyTitle, applyTime, applyBy, deptId, goodsList[{materialId, applyNum}]}
        s.on("app/wlgl/applyMaterial", p -> save(s, "applies", null, p.get("applyinfo"), "applyNum"));
        s.on("app/wlgl/updataapply", p -> save(s, "applies", "id", p.get("applyinfo"), "applyNum"));
        s.on("app/wlgl/applyDetail", p -> detail(s, "applies", p.get("id")));
        s.on("app/wlgl/selectapply", p -> ok(s.where("applies", a -> str(a, "applyBy").equals(p.get("applyBy"))
                && str(a, "applyTitle").contains(p.getOrDefault("applyTitle", ""))
                && str(a, "applyTime").startsWith(p.getOrDefault("applyTime", "")))));

        // 物料报修: repairsinfo {repairsTitle, repairsContent, repairsBy, deptId, address, repairsTime, goodsList[{materialId, receiveNum}]}
        s.on("app/wlgl/addrepairs", p -> save(s, "repairs", null, p.get("repairsinfo"), "receiveNum"));
        s.on("app/wlgl/updaterepairs", p -> save(s, "repairs", "id", p.get("repairsinfo"), "receiveNum"));
        s.on("app/wlgl/repairsDetail", p -> detail(s, "repairs", p.get("id")));
        s.on("app/wlgl/selectrepairs", p -> ok(s.where("repairs", r -> str(r, "repairsBy").equals(p.get("repairsBy"))
                && str(r, "repairsTitle").contains(p.getOrDefault("repairsTitle", ""))
                && str(r, "repairsTime").startsWith(p.getOrDefault("repairsTime", "")))));
    }

    /**
     * Adds (idKey null) or changes an unreviewed record from the app's JSON; each material must
     * be in stock in the number asked for.
     */
    private static Object save(BackendServer s, String table, String idKey, String json, String numKey) {
        JsonObject info = JsonParser.parseString(json).getAsJsonObject();
        JsonObject record = idKey == null ? new JsonObject() : s.find(table, "id", str(info, idKey));
        if (record == null) {
            return fail("记录不存在");
        }
        if (idKey != null && !"0".equals(str(record, "state"))) {
            return fail("已审核, 不能修改");
        }
        JsonArray materials = new JsonArray();
        for (JsonElement e : info.getAsJsonArray("goodsList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject material = s.find("materials", "id", str(item, "materialId"));
            if (material == null) {
                return fail("物料不存在");
            }
            if (item.get(numKey).getAsInt() > material.get("inventory").getAsInt()) {
                return fail("库存不足");
            }
            JsonObject row = new JsonObject();
            row.addProperty("materialId", str(item, "materialId"));
            row.addProperty("materialName", str(material, "materialName"));
            row.addProperty(numKey, str(item, numKey));
            materials.add(row);
        }
        for (String key : info.keySet()) {
            if (!key.equals("goodsList") && !key.equals("id")) {
                record.addProperty(key, str(info, key));
            }
        }
        record.add("materialList", materials);
        if (idKey == null) {
            record.addProperty("state", "0");
            s.insert(table, "id", record);
        }
        return ok(null);
    }

    private static Object detail(BackendServer s, String table, String id) {
        JsonObject record = s.find(table, "id", id);
        return record == null ? fail("记录不存在") : ok(record);
    }
}
