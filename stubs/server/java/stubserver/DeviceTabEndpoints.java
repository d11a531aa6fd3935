/*
 * Stand-in for the app's HTTP server (not the real server): the device-detail tabs' endpoints
 * (profile edits, unbind/rebind, guardians, invitations, renewal plans, orders and payments).
 * Devices and guardians live in devices.json's tables; plans, orders and invitations in charge.json.
 * A payment marks the device's renewal reminders (type "3" messages, messages.json) as paid.
 */
package stubserver;

import java.security.MessageDigest;
import java.time.LocalDate;

import org.json.JSONObject;

public final class DeviceTabEndpoints {

    private DeviceTabEndpoints() {
    }

    public static void register(StubServer s) {
        // every call made with master_id needs a session key (errcode 3 otherwise), as in AccountEndpoints
        Registrar r = new Registrar(s);
        r.on("device_editDevice", call -> {
            JSONObject device = s.find("devices", "id", call.p("device_id"));
            JSONObject me = guardian(s, call.p("device_id"), call.p("master_id"));
            if (device == null || me == null || !"1".equals(me.optString("status"))) return StubServer.error("请先绑定设备");
            // 省电、夜间、飞行模式要发到设备上：设备不在线时不能切换
            boolean command = call.p("mode") != null || call.p("sleepmode") != null || call.p("flymode") != null;
            if (command && "0".equals(device.optString("online", "1"))) return StubServer.error("设备不在线，设置失败");
            String v;
            if ((v = call.p("mode")) != null) {
                if (!v.equals("1") && !v.equals("2")) return StubServer.error("参数错误");
                device.put("mode", v);
            }
            if ((v = call.p("sleepmode")) != null) {
                if (!v.equals("0") && !v.equals("1")) return StubServer.error("参数错误");
                device.put("sleepmode", v);
            }
            if (call.p("flymode") != null) {
                long seconds = parseLong(call.p("flytime"));
                if (seconds < 600 || seconds > 13 * 3600) return StubServer.error("飞行时间不正确");
                // flytime 存的是飞行模式结束的时刻（秒）
                device.put("flymode", "1");
                device.put("flytime", String.valueOf(System.currentTimeMillis() / 1000 + seconds));
            }
            if ((v = call.p("birthday")) != null) {
                try {
                    if (LocalDate.parse(v).isAfter(LocalDate.now())) return StubServer.error("生日不正确");
                } catch (Exception e) {
                    return StubServer.error("生日格式不正确");
                }
                device.put("birthday", v);
            }
            if (call.p("height") != null || call.p("weight") != null) {
                if (parseLong(call.p("height")) <= 0 || parseLong(call.p("weight")) <= 0) return StubServer.error("身高体重不正确");
                device.put("height", call.p("height"));
                device.put("weight", call.p("weight"));
            }
            if ((v = call.p("nickname")) != null) {
                if (v.trim().isEmpty()) return StubServer.error("请输入昵称");
                device.put("nickname", v);
            }
            if ((v = call.p("sex")) != null) {
                device.put("sex", v);
                if (call.p("face") != null) device.put("face", call.p("face"));
            }
            if ((v = call.p("appellation")) != null) {
                if (v.trim().isEmpty()) return StubServer.error("请输入称呼");
                me.put("appellation", v);
            }
            return StubServer.ok("");
        });

        r.on("device_unbind", call -> {
            String deviceId = call.p("device_id");
            JSONObject me = guardian(s, deviceId, call.p("master_id"));
            if (me == null || !"1".equals(me.optString("status"))) return StubServer.error("您不是该设备的监护人");
            if ("1".equals(me.optString("isfirst"))) {
                JSONObject next = guardian(s, deviceId, call.p("next_master_id"));
                boolean othersLeft = false;
                for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
                    if (g != me && "1".equals(g.optString("status"))) othersLeft = true;
                }
                if (next != null && next != me && "1".equals(next.optString("status"))) {
                    next.put("isfirst", "1");
                } else if (othersLeft) {
                    return StubServer.error("请选择解绑后的第一监护人");
                }
            }
            me.put("status", "0");
            me.put("isfirst", "0");
            return StubServer.ok("");
        });

        r.on("device_rebind", call -> {
            String deviceId = call.p("device_id");
            JSONObject me = guardian(s, deviceId, call.p("master_id"));
            if (me == null || !"0".equals(me.optString("status"))) return StubServer.error("设备状态不正确");
            JSONObject first = null;
            for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
                if ("1".equals(g.optString("status")) && "1".equals(g.optString("isfirst"))) first = g;
            }
            if (first == null) {
                // 设备已没有监护人：重新绑定即成为第一监护人
                me.put("status", "1");
                me.put("isfirst", "1");
            } else {
                // 有第一监护人：提交申请（与加入申请一样，第一监护人收到一条 type "4" 消息），等其同意
                me.put("status", "2");
                DeviceEndpoints.joinRequest(s, first, deviceId, s.find("devices", "id", deviceId), call.p("master_id"),
                        me.optString("appellation"), "重新加入");
            }
            return StubServer.ok("");
        });

        r.on("device_masterunbind", call -> {
            String deviceId = call.p("device_id");
            JSONObject me = guardian(s, deviceId, call.p("master_id"));
            if (me == null || !"1".equals(me.optString("status")) || !"1".equals(me.optString("isfirst"))) return StubServer.error("没有权限修改");
            JSONObject other = guardian(s, deviceId, call.p("unbind_uid"));
            if (other == null || other == me) return StubServer.error("该监护人不存在");
            s.remove("guardians", other);
            return StubServer.ok("");
        });

        r.on("device_invite", call -> {
            String deviceId = call.p("device_id");
            JSONObject me = guardian(s, deviceId, call.p("master_id"));
            if (me == null || !"1".equals(me.optString("status"))) return StubServer.error("请先绑定设备");
            String phone = call.p("phone") == null ? "" : call.p("phone");
            String appellation = call.p("appellation") == null ? "" : call.p("appellation").trim();
            if (!phone.matches("1[3-9]\\d{9}")) return StubServer.error("手机号码格式不正确");
            if (appellation.isEmpty()) return StubServer.error("请填写称呼");
            JSONObject account = s.find("accounts", "phone", phone);
            if (account != null) {
                JSONObject g = guardian(s, deviceId, account.optString("uid"));
                if (g != null && "1".equals(g.optString("status"))) return StubServer.error("该用户已是监护人");
                if (g == null) {
                    g = new JSONObject();
                    g.put("device_id", deviceId);
                    g.put("uid", account.getInt("uid"));
                    s.table("guardians").put(g);
                }
                g.put("appellation", appellation);
                g.put("isfirst", "0");
                g.put("status", "1");
            }
            JSONObject invite = new JSONObject();
            invite.put("id", String.valueOf(s.nextId("invites")));
            invite.put("device_id", deviceId);
            invite.put("from_uid", call.p("master_id"));
            invite.put("phone", phone);
            invite.put("appellation", appellation);
            invite.put("joined", account != null ? "1" : "0");
            s.table("invites").put(invite);
            return StubServer.reply(0, account != null ? "邀请成功" : "邀请已发送", "");
        });

        r.on("device_getChargeConf", call -> StubServer.ok(s.table("chargeconf")));

        r.on("device_addOrder", call -> {
            String deviceId = call.p("device_id");
            JSONObject me = guardian(s, deviceId, call.p("master_id"));
            if (s.find("devices", "id", deviceId) == null || me == null || !"1".equals(me.optString("status"))) return StubServer.error("请先绑定设备");
            JSONObject plan = null;
            for (JSONObject p : s.where("chargeconf", "period", call.p("period"))) {
                if (p.optString("money").equals(call.p("money"))) plan = p;
            }
            if (plan == null) return StubServer.error("充值套餐不存在");
            String paytype = call.p("paytype");
            if (!"2".equals(paytype) && !"3".equals(paytype)) return StubServer.error("支付方式不正确");
            int id = s.nextId("orders");
            String outTradeNo = String.format("%d%06d", System.currentTimeMillis() / 1000, id);
            JSONObject order = new JSONObject();
            order.put("id", String.valueOf(id));
            order.put("out_trade_no", outTradeNo);
            order.put("uid", call.p("master_id"));
            order.put("device_id", deviceId);
            order.put("period", plan.optString("period"));
            order.put("money", plan.optString("money"));
            order.put("paytype", paytype);
            order.put("content", call.p("content") == null ? "" : call.p("content"));
            order.put("status", "0");
            s.table("orders").put(order);
            JSONObject data = new JSONObject();
            data.put("out_trade_no", outTradeNo);
            String notify = "http://127.0.0.1:" + s.port + "/task/device_payOrder";
            if ("2".equals(paytype)) {
                String info = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + order.optString("content")
                        + "\"&total_fee=\"" + plan.optString("money") + "\"&notify_url=\"" + notify + "\"";
                // The sign here is a SHA-1 hex digest of info, even though sign_type says RSA; a
                // real Alipay order string carries an RSA signature made with the merchant's
                // private key.
                data.put("data", info + "&sign=\"" + sign(info) + "\"&sign_type=\"RSA\"");
            } else {
                String nonce = sign(outTradeNo + System.nanoTime()).substring(0, 16);
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                // prepayid is made up locally from out_trade_no, and partnerid is a fixed value. A
                // real WeChat Pay flow gets the prepay id from WeChat's unified order call, and
                // its sign is not a SHA-1 digest of these values.
                data.put("prepayid", "wx" + outTradeNo);
                data.put("partnerid", "1000000001");
                data.put("noncestr", nonce);
                data.put("timestamp", ts);
                data.put("package", "Sign=WXPay");
                data.put("sign", sign("wx" + outTradeNo + nonce + ts).toUpperCase());
            }
            return StubServer.ok(data);
        });

        // 支付平台的异步通知：支付成功后确认订单
        r.on("device_payOrder", call -> {
            JSONObject order = s.find("orders", "out_trade_no", call.p("out_trade_no"));
            if (order == null) return StubServer.error("订单不存在");
            if (!"TRADE_SUCCESS".equals(call.p("trade_status"))) return StubServer.error("订单未支付");
            return confirm(s, order);
        });

        // 客户端支付成功（9000）后确认订单
        r.on("device_payOrderMiddle", call -> {
            JSONObject order = s.find("orders", "out_trade_no", call.p("orderno"));
            if (order == null || !order.optString("uid").equals(call.p("master_id"))) return StubServer.error("订单不存在");
            return confirm(s, order);
        });
    }

    /** Registers endpoints behind AccountEndpoints' session check. */
    private static final class Registrar {
        final StubServer server;

        Registrar(StubServer server) {
            this.server = server;
        }

        void on(String name, StubServer.Endpoint e) {
            server.on(name, call -> {
                JSONObject expired = AccountEndpoints.expired(server, call);
                return expired != null ? expired : e.handle(call);
            });
        }
    }

    /** Marks the order paid once and extends the device's validity by the plan's months. */
    private static JSONObject confirm(StubServer s, JSONObject order) throws Exception {
        if (!"1".equals(order.optString("status"))) {
            JSONObject device = s.find("devices", "id", order.optString("device_id"));
            if (device == null) return StubServer.error("设备不存在");
            LocalDate from = LocalDate.now();
            try {
                LocalDate validity = LocalDate.parse(device.optString("validity"));
                if (validity.isAfter(from)) from = validity;
            } catch (Exception e) {
                // 没有有效期：从今天算起
            }
            device.put("validity", from.plusMonths(Integer.parseInt(order.optString("period"))).toString());
            order.put("status", "1");
            // 该设备的续费提醒（type "3"）显示为已充值
            for (JSONObject m : s.where("messages", "eid", order.optString("device_id"))) {
                if ("3".equals(m.optString("type"))) m.put("status", "1");
            }
        }
        return StubServer.ok("");
    }

    static JSONObject guardian(StubServer s, String deviceId, String uid) {
        if (deviceId == null || uid == null) return null;
        for (JSONObject g : s.where("guardians", "device_id", deviceId)) {
            if (uid.equals(g.optString("uid"))) return g;
        }
        return null;
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String sign(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
