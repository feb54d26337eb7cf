/*
 * Part of the backend stand-in (see BackendServer): sign-in, departments, SMS codes, sign-up and
 * password change. The SMS gateway is outside: a code is made, kept per phone and written to the log.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import static server.BackendServer.fail;
import static server.BackendServer.ok;
import static server.BackendServer.str;

class Accounts {

    static void register(BackendServer s) {
        Random random = new Random();

        s.on("app/weixin/pwdlogin", p -> {
            JsonObject user = s.find("users", "wxUserPhone", p.get("phone"));
            if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                return fail("手机号或密码错误");
            }
            if ("0".equals(str(user, "wxUserState"))) {
                return fail("账号正在审核中");
            }
            JsonObject data = user.deepCopy();
            data.remove("password");
            JsonObject dept = s.find("depts", "deptId", str(user, "wxUserDept"));
            if (dept != null) {
                data.addProperty("deptName", str(dept, "deptName"));
                data.addProperty("deptLocation", str(dept, "location"));
            }
            return ok(data);
        });

        s.on("app/weixin/selectAppDept", p -> {
            List<JsonObject> depts = s.where("depts", d -> str(d, "parentId").equals(p.get("parentId"))
                    && str(d, "status").equals(p.get("status")));
            return ok(depts);
        });

        s.on("app/security/sendCode", p -> {
            String phone = p.get("phone");
            if (phone == null || phone.isEmpty()) {
                return fail("请输入手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            s.table("sms").remove(s.find("sms", "phone", phone));
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("code", code);
            s.table("sms").add(sms);
            System.out.println("[backend] SMS to " + phone + ": verification code " + code);
            return ok(null);
        });

        s.on("app/security/security", p -> {
            JsonObject sms = s.find("sms", "phone", p.get("phone"));
            return sms != null && str(sms, "code").equals(p.get("code")) ? ok(null) : fail("验证码错误");
        });

        s.on("app/weixin/addWXUser", p -> {
            if (s.find("users", "wxUserPhone", p.get("userPhone")) != null) {
                return fail("该手机号已注册");
            }
            JsonObject user = new JsonObject();
            user.addProperty("wxUserName", p.get("wxUserName"));
            user.addProperty("wxUserPhone", p.get("userPhone"));
            user.addProperty("password", p.get("password"));
            user.addProperty("wxUserType", p.get("wxUserType"));
            user.addProperty("wxUserPost", p.get("wxUserPost"));
            user.addProperty("wxUserDept", p.get("wxUserDept"));
            //待审核
            user.addProperty("wxUserState", "0");
            s.insert("users", "id", user);
            return ok(null);
        });

        s.on("app/weixin/updPwd", p -> {
            JsonObject user = s.find("users", "wxUserPhone", p.get("phone"));
            if (user == null) {
                return fail("用户不存在");
            }
            user.addProperty("password", p.get("password"));
            return ok(null);
        });
    }
}
