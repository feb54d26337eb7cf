/*
 * Part of the backend stand-in (see BackendServer): equipment inspection: the devices (each with
 * a QR code holding its address on this backend, served as a PNG), the user's tasks with the
 * devices of their route, recording a device and the task's state.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Equipment {

    /** What a device's QR code holds: its address on this backend. */
    static String deviceUrl(BackendServer s, String id) {
        return s.baseUrl() + "app/sbxj/facility?id=" + id;
    }

    static void register(BackendServer s) {
        s.on("app/sbxj/facilityList", p -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject device : s.where("facilities", d -> str(d, "principal").equals(p.get("principal"))
                    && str(d, "facilityName").contains(p.getOrDefault("facilityName", ""))
                    && str(d, "location").contains(p.getOrDefault("location", "")))) {
                JsonObject row = device.deepCopy();
                row.addProperty("qrCode", s.baseUrl() + "app/sbxj/qrcode?id=" + str(device, "id"));
                rows.add(row);
            }
            return ok(rows);
        });

        s.on("app/sbxj/facility", p -> {
            JsonObject device = s.find("facilities", "id", p.get("id"));
            return device == null ? fail("设备不存在") : ok(device);
        });

        s.on("app/sbxj/qrcode", p -> png(new QRCodeWriter().encode(deviceUrl(s, p.get("id")), BarcodeFormat.QR_CODE, 200, 200)));

        s.on("app/sbxj/mySbxjTask", p -> ok(s.where("xjtasks", t -> p.get("wxuserId").equals(str(t, "distribute")))));

        s.on("app/sbxj/sbxjTaskDetail", p -> Tasks.withNodes(s, "xjtasks", p.get("id"), "xjnodes", "xjtaskId"));

        s.on("app/sbxj/updateSbxjNode", p -> {
            JsonObject info = JsonParser.parseString(p.get("nodeInfo")).getAsJsonObject();
            JsonObject node = s.find("xjnodes", "id", str(info, "id"));
            if (node == null) {
                return fail("节点不存在");
            }
            node.addProperty("xjstate", str(info, "xjstate"));
            node.addProperty("sbxjrecord", str(info, "sbxjrecord"));
            node.add("imgpaths", info.get("imgpaths"));
            return ok(null);
        });

        s.on("app/sbxj/updateSbxjTaskState", p -> Tasks.setState(s, "xjtasks", p.get("id"), "xjtaskState", p.get("xjtaskState"), p.get("remark")));
    }

    /** The QR matrix as a grayscale PNG. */
    private static byte[] png(BitMatrix matrix) throws IOException {
        int w = matrix.getWidth(), h = matrix.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(matrix.get(x, y) ? 0 : 255);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 0, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
