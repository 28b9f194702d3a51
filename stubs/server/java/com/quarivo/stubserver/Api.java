// The backend stand-in: the app's own backend server is not available, so this small server
// (plain JDK HttpServer + Gson) does its work. This file holds the JSON endpoints and their rules.
package com.quarivo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

/**
 * The JSON endpoints. Paths are the ones of com.quarivo.borrower.network.URLConstant (kept here as
 * literals so that this server compiles on its own). Every reply is the envelope
 * {success, code, message, data, cause, responseTime} with a non-null data and a message string.
 */
public class Api {

    static final String APP_LOG = "/collect-service/app/log";
    static final String HOME_BEFORE_LOGIN = "/collect-service/app/home/beforeLogin";
    static final String UPGRADE_CHECK = "/collect-service/app/upgrade/check";
    static final String SEND_SMS = "/collect-service/user/sms/send";
    static final String LOGIN = "/collect-service/user/login";
    static final String REGISTER = "/collect-service/user/register";
    static final String RESET_PWD = "/collect-service/user/resetPwd";
    static final String DEVICE_BIND_LIST = "/collect-service/device/bind/list";
    static final String DEVICE_BIND_QUERY = "/collect-service/device/bind/query";
    static final String DEVICE_BIND_COMMIT = "/collect-service/device/bind/commit";
    static final String DEVICE_UNBIND_LIST = "/collect-service/device/unbind/list";
    static final String DEVICE_UNBIND_COMMIT = "/collect-service/device/unbind/commit";
    static final String DEVICE_AUDIT_STATUS = "/collect-service/device/audit/status";
    static final String CASEKEFU_CHANNEL = "/collect-service/kefu/channel";
    static final String CASEKEFU_INFO = "/collect-service/kefu/info";
    static final String OCR_IDCARD = "/collect-service/ocr/idcard";
    static final String OCR_IDCARD_SAVE = "/collect-service/ocr/idcard/save";
    static final String OCR_LIVE_FACE = "/collect-service/ocr/liveFace";
    static final String OCR_LIVE_FACE_TENCENT = "/collect-service/ocr/liveFace/tencent";
    static final String OCR_TENCENT_SIGN = "/collect-service/ocr/tencent/sign";
    static final String OCR_TENCENT_FACEID = "/collect-service/ocr/tencent/faceId";
    static final String USER_CASE_RECORD = "/collect-service/case/record";
    static final String QRCODE_DETECT = "/collect-service/qrcode/pay/detect";
    static final String QRCODE_RESULT = "/collect-service/qrcode/pay/result";
    static final String PAY_RECEIPT = "/collect-service/qrcode/pay/receipt";
    static final String VISIT_REPORT_COMMIT = "/collect-service/visit/report/commit";
    static final String VISIT_REPORT_DECISION_COMMIT = "/collect-service/visit/report/decision/commit";
    static final String QRCODE_ISP = "/collect-service/qrcode/isp";
    static final String QRCODE_PC_LOGIN = "/collect-service/qrcode/pcLogin";
    static final String FILE_UPLOAD = "/collect-service/file/upload";
    /** graphicCodeUrl handed to the app; the image is GET HOST/collect-service/captcha/image?mobile= */
    static final String CAPTCHA_PATH = "captcha/image";
    /** Stand-in only: a reviewer moves an unbind review on (there is no agency/operator here). */
    static final String STUB_DEVICE_AUDIT = "/stub/device/audit";

    /** One request: its JSON body, its auth headers and the address the app used for this server. */
    static class Call {
        JsonObject body = new JsonObject();
        String token;
        String headerUserId;
        /** e.g. http://127.0.0.1:18083 */
        String base;
    }

    /** A refused request: becomes success=false with the code and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Store store;
    final JsonObject config;

    Api(Store store, JsonObject config) {
        this.store = store;
        this.config = config;
    }

    boolean handles(String path) {
        return emptyData(path) != null;
    }

    /** The data a failure reply of this path carries (its shape matches what callers parse). */
    static JsonElement emptyData(String path) {
        switch (path) {
            case DEVICE_BIND_LIST:
                return new JsonArray();
            case DEVICE_UNBIND_COMMIT:
                return new JsonPrimitive(0);
            case CASEKEFU_CHANNEL:
                return new JsonPrimitive("0");
            case APP_LOG: case HOME_BEFORE_LOGIN: case UPGRADE_CHECK: case SEND_SMS: case LOGIN:
            case REGISTER: case RESET_PWD: case DEVICE_BIND_QUERY: case DEVICE_BIND_COMMIT:
            case DEVICE_UNBIND_LIST: case DEVICE_AUDIT_STATUS: case CASEKEFU_INFO: case OCR_IDCARD:
            case OCR_IDCARD_SAVE: case OCR_LIVE_FACE: case OCR_LIVE_FACE_TENCENT: case USER_CASE_RECORD:
            case OCR_TENCENT_SIGN: case OCR_TENCENT_FACEID:
            case QRCODE_DETECT: case QRCODE_RESULT: case PAY_RECEIPT: case VISIT_REPORT_COMMIT:
            case VISIT_REPORT_DECISION_COMMIT: case QRCODE_ISP: case QRCODE_PC_LOGIN: case FILE_UPLOAD:
            case STUB_DEVICE_AUDIT:
                return new JsonObject();
            default:
                return null;
        }
    }

    JsonObject handle(String path, Call c) {
        synchronized (store) {
            try {
                return dispatch(path, c);
            } catch (Refusal r) {
                return fail(r.code, r.getMessage(), emptyData(path));
            }
        }
    }

    private JsonObject dispatch(String path, Call c) {
        switch (path) {
            case APP_LOG: return appLog(c);
            case HOME_BEFORE_LOGIN: return homeBeforeLogin(c);
            case UPGRADE_CHECK: return upgradeCheck(c);
            case SEND_SMS: return sendSms(c);
            case LOGIN: return login(c);
            case REGISTER: return register(c);
            case RESET_PWD: return resetPwd(c);
            case DEVICE_BIND_QUERY: return deviceBindQuery(c);
            case DEVICE_BIND_COMMIT: return deviceBindCommit(c);
            case DEVICE_BIND_LIST: return deviceBindList(c);
            case DEVICE_UNBIND_LIST: return deviceUnbindList(c);
            case DEVICE_UNBIND_COMMIT: return deviceUnbindCommit(c);
            case DEVICE_AUDIT_STATUS: return deviceAuditStatus(c);
            case STUB_DEVICE_AUDIT: return stubDeviceAudit(c);
            case CASEKEFU_CHANNEL: return kefuChannel(c);
            case CASEKEFU_INFO: return kefuInfo(c);
            case OCR_IDCARD: return ocrIdCard(c);
            case OCR_IDCARD_SAVE: return ocrIdCardSave(c);
            case OCR_LIVE_FACE: return liveFace(c, "megvii");
            case OCR_LIVE_FACE_TENCENT: return liveFace(c, "tencent");
            case OCR_TENCENT_SIGN: return tencentSign(c);
            case OCR_TENCENT_FACEID: return tencentFaceId(c);
            case USER_CASE_RECORD: return caseRecord(c);
            case QRCODE_DETECT: return qrDetect(c);
            case QRCODE_RESULT: return qrResult(c);
            case PAY_RECEIPT: return payReceipt(c);
            case VISIT_REPORT_COMMIT: return visitReport(c, false);
            case VISIT_REPORT_DECISION_COMMIT: return visitReport(c, true);
            case QRCODE_ISP: return qrIsp(c);
            case QRCODE_PC_LOGIN: return qrPcLogin(c);
            default: throw new Refusal("404", "接口不存在");
        }
    }

    // ---------------------------------------------------------------- envelope and JSON helpers

    static JsonObject ok(String message, JsonElement data) {
        return envelope(true, "0000", message, data);
    }

    static JsonObject fail(String code, String message, JsonElement data) {
        return envelope(false, code, message, data);
    }

    static JsonObject envelope(boolean success, String code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message == null ? "" : message);
        o.add("data", data == null ? new JsonObject() : data);
        o.addProperty("cause", success ? "" : message);
        o.addProperty("responseTime", Store.now());
        return o;
    }

    /** A string member, or null when it is missing or JSON null. */
    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().length() == 0;
    }

    static JsonObject obj(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonObject()) {
            return null;
        }
        return o.getAsJsonObject(key);
    }

    static JsonObject data(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    JsonObject cfg(String key) {
        JsonObject o = obj(config, key);
        return o == null ? new JsonObject() : o;
    }

    long cfgLong(JsonObject o, String key, long def) {
        try {
            return o.has(key) ? o.get(key).getAsLong() : def;
        } catch (Exception e) {
            return def;
        }
    }

    /** A data-file URL that starts with "/" is a path on this server. */
    static String abs(Call c, String url) {
        if (url != null && url.startsWith("/")) {
            return c.base + url;
        }
        return url;
    }

    static void log(String line) {
        System.out.println("[StubServer] " + line);
    }

    // ---------------------------------------------------------------- auth

    Store.User auth(Call c) {
        return store.usersById.get(session(c).userId);
    }

    Store.Session session(Call c) {
        if (empty(c.token)) {
            throw new Refusal("401", "请先登录");
        }
        Store.Session s = store.sessions.get(c.token);
        if (s == null || s.expires < System.currentTimeMillis() || !store.usersById.containsKey(s.userId)) {
            throw new Refusal("401", "登录已失效，请重新登录");
        }
        String bodyUserId = str(c.body, "userId");
        if ((!empty(c.headerUserId) && !c.headerUserId.equals(s.userId))
                || (!empty(bodyUserId) && !bodyUserId.equals(s.userId))) {
            throw new Refusal("403", "用户信息不匹配");
        }
        return s;
    }

    static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Refusal("400", "请输入正确的手机号");
        }
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 32) {
            throw new Refusal("400", "密码长度为6-32位");
        }
    }

    // ---------------------------------------------------------------- app

    private JsonObject appLog(Call c) {
        JsonObject event = obj(c.body, "appLogRequest");
        if (event == null) {
            throw new Refusal("400", "缺少日志内容");
        }
        JsonObject stored = event.deepCopy();
        stored.addProperty("receivedTime", Store.now());
        store.appLogs.put(Store.randomHex(8), stored);
        log("APP_LOG page=" + str(event, "page") + " action=" + str(event, "action") + " userId=" + str(event, "userId"));
        return ok("ok", new JsonObject());
    }

    private JsonObject homeBeforeLogin(Call c) {
        String appId = str(c.body, "appId");
        String known = str(config, "appId");
        if (!empty(appId) && known != null && !known.equals(appId)) {
            throw new Refusal("404", "未知的应用");
        }
        JsonObject home = cfg("home");
        JsonObject d = new JsonObject();
        d.addProperty("inForm", str(home, "inForm"));
        d.addProperty("inFormUrl", abs(c, str(home, "inFormUrl")));
        d.addProperty("bgUrl", abs(c, str(home, "bgUrl")));
        JsonArray list = new JsonArray();
        if (home.has("dictDtlDtoList") && home.get("dictDtlDtoList").isJsonArray()) {
            for (JsonElement e : home.getAsJsonArray("dictDtlDtoList")) {
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("dictKey", abs(c, str(item, "dictKey")));
                item.addProperty("dictValue", abs(c, str(item, "dictValue")));
                list.add(item);
            }
        }
        d.add("dictDtlDtoList", list);
        JsonObject sys = new JsonObject();
        sys.addProperty("fileExpiredTime", cfgLong(home, "fileExpiredTime", 7L * 24 * 3600 * 1000));
        sys.addProperty("endpoint", c.base + "/oss");
        sys.addProperty("bucket", str(home, "bucket") == null ? "quarivo" : str(home, "bucket"));
        d.add("data", sys);
        return ok("ok", d);
    }

    /** upgrade 0: version code >= versionCode; 2: below minVersionCode; 1: otherwise. */
    private JsonObject upgradeCheck(Call c) {
        JsonObject up = cfg("upgrade");
        long code;
        try {
            code = Long.parseLong(str(c.body, "appId").trim());
        } catch (Exception e) {
            throw new Refusal("400", "版本号无效");
        }
        int upgrade = 0;
        if (!"android".equalsIgnoreCase(str(c.body, "platform"))) {
            upgrade = 0;
        } else if (code < cfgLong(up, "minVersionCode", 0)) {
            upgrade = 2;
        } else if (code < cfgLong(up, "versionCode", 0)) {
            upgrade = 1;
        }
        JsonObject d = new JsonObject();
        d.addProperty("upgrade", upgrade);
        d.addProperty("desc", upgrade == 0 ? "" : str(up, "desc"));
        d.addProperty("url", upgrade == 0 ? "" : abs(c, str(up, "url")));
        return ok(upgrade == 0 ? "已是最新版本" : "发现新版本", d);
    }

    // ---------------------------------------------------------------- SMS, register, login, reset

    private JsonObject sendSms(Call c) {
        String mobile = str(c.body, "mobile");
        String type = str(c.body, "smsType");
        String graphicCode = str(c.body, "graphicCode");
        checkMobile(mobile);
        if (!"00".equals(type) && !"01".equals(type) && !"02".equals(type)) {
            throw new Refusal("400", "短信类型不正确");
        }
        boolean registered = store.usersByMobile.containsKey(mobile);
        if ("00".equals(type) && registered) {
            throw new Refusal("400", "该手机号已注册");
        }
        if (!"00".equals(type) && !registered) {
            throw new Refusal("400", "该手机号未注册");
        }
        JsonObject sms = cfg("sms");
        long now = System.currentTimeMillis();
        List<Long> times = store.smsSendTimes.get(mobile);
        if (times == null) {
            times = new ArrayList<>();
            store.smsSendTimes.put(mobile, times);
        }
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            if (it.next() < now - 24L * 3600 * 1000) {
                it.remove();
            }
        }
        if (times.size() >= cfgLong(sms, "dailyLimit", 20)) {
            throw new Refusal("429", "今日短信发送次数已达上限");
        }
        Long last = store.smsLastSent.get(mobile + "#" + type);
        long interval = cfgLong(sms, "intervalSeconds", 60) * 1000;
        if (last != null && now - last < interval) {
            throw new Refusal("429", "发送过于频繁，请" + ((interval - (now - last)) / 1000 + 1) + "秒后再试");
        }
        int recent = 0;
        long window = cfgLong(sms, "captchaWindowSeconds", 3600) * 1000;
        for (Long t : times) {
            if (t >= now - window) {
                recent++;
            }
        }
        if (recent >= cfgLong(sms, "captchaAfter", 3)) {
            // 多次发送后需要图形验证码；图片由 GET collect-service/captcha/image?mobile= 画出
            JsonObject d = data("codeNeeded", "1", "graphicCodeUrl", CAPTCHA_PATH, "mobile", mobile);
            if (empty(graphicCode)) {
                d.addProperty("responseMsg", "请输入图形验证码");
                return ok("请输入图形验证码", d);
            }
            Store.SmsCode captcha = store.captchas.remove(mobile);
            if (captcha == null || captcha.expires < now || !captcha.code.equalsIgnoreCase(graphicCode.trim())) {
                d.addProperty("responseMsg", "图形验证码错误，请重新输入");
                return ok("图形验证码错误，请重新输入", d);
            }
        }
        Store.SmsCode code = new Store.SmsCode();
        code.code = Store.randomDigits((int) cfgLong(sms, "codeLength", 6));
        long ttl = cfgLong(sms, "ttlSeconds", 300);
        code.expires = now + ttl * 1000;
        store.smsCodes.put(mobile + "#" + type, code);
        store.smsLastSent.put(mobile + "#" + type, now);
        times.add(now);
        log("SMS mobile=" + mobile + " type=" + type + " code=" + code.code + " valid=" + ttl + "s");
        return ok("验证码已发送", data("codeNeeded", "0", "mobile", mobile, "responseMsg", "验证码已发送"));
    }

    /** Checks and uses up the code; a code survives at most 5 wrong tries. */
    private void verifySms(String mobile, String type, String input) {
        String key = mobile + "#" + type;
        Store.SmsCode code = store.smsCodes.get(key);
        if (empty(input)) {
            throw new Refusal("400", "请输入短信验证码");
        }
        if (code == null || code.expires < System.currentTimeMillis()) {
            store.smsCodes.remove(key);
            throw new Refusal("400", "短信验证码已失效，请重新获取");
        }
        if (!code.code.equals(input.trim())) {
            if (++code.failures >= 5) {
                store.smsCodes.remove(key);
            }
            throw new Refusal("400", "短信验证码错误");
        }
        store.smsCodes.remove(key);
    }

    private JsonObject register(Call c) {
        String mobile = str(c.body, "mobile");
        String password = str(c.body, "password");
        checkMobile(mobile);
        checkPassword(password);
        if (store.usersByMobile.containsKey(mobile)) {
            throw new Refusal("400", "该手机号已注册");
        }
        verifySms(mobile, "00", str(c.body, "smsCode"));
        Store.User u = new Store.User();
        u.userId = store.newUserId();
        u.mobile = mobile;
        Store.setPassword(u, password);
        u.source = str(c.body, "source");
        u.createTime = System.currentTimeMillis();
        u.clerkId = "";
        u.userName = "";
        String deviceId = str(c.body, "deviceId");
        if (!empty(deviceId)) {
            u.knownDevices.add(deviceId);
        }
        store.usersByMobile.put(mobile, u);
        store.usersById.put(u.userId, u);
        log("REGISTER mobile=" + mobile + " userId=" + u.userId);
        return ok("注册成功", new JsonObject());
    }

    private JsonObject login(Call c) {
        String mobile = str(c.body, "mobile");
        String password = str(c.body, "password");
        if (empty(mobile) || empty(password)) {
            throw new Refusal("400", "请输入手机号和密码");
        }
        Store.User u = store.usersByMobile.get(mobile);
        if (u == null) {
            throw new Refusal("400", "该手机号未注册");
        }
        if (!Store.checkPassword(u, password)) {
            throw new Refusal("400", "手机号或密码错误");
        }
        String deviceId = str(c.body, "deviceId");
        if (deviceId == null) {
            deviceId = "";
        }
        if (!u.knownDevices.contains(deviceId)) {
            // 新设备：先要短信验证码（类型"02"），客户端发送后带 smsCode 再次登录
            if (empty(str(c.body, "smsCode"))) {
                return ok("新设备登录，请输入短信验证码", data("needSmsCode", "1", "mobile", mobile));
            }
            verifySms(mobile, "02", str(c.body, "smsCode"));
            u.knownDevices.add(deviceId);
        }
        long ttl = cfgLong(cfg("login"), "tokenTtlHours", 168) * 3600 * 1000;
        Store.Session s = store.newSession(u, c.body, ttl);
        String bound;
        if (store.boundDevice(u, deviceId) != null) {
            bound = "1";
        } else if (u.bound.size() >= Store.MAX_BOUND_DEVICES) {
            bound = "2";
        } else {
            bound = "0";
        }
        log("LOGIN mobile=" + mobile + " userId=" + u.userId + " deviceId=" + deviceId + " bound=" + bound);
        JsonObject d = data("needSmsCode", "0", "token", s.token, "mobile", mobile, "userId", u.userId,
                "isAuditUser", "0", "bound", bound, "userName", u.userName, "clerkId", u.clerkId);
        return ok("登录成功", d);
    }

    private JsonObject resetPwd(Call c) {
        String mobile = str(c.body, "mobile");
        String password = str(c.body, "password");
        checkMobile(mobile);
        checkPassword(password);
        Store.User u = store.usersByMobile.get(mobile);
        if (u == null) {
            throw new Refusal("400", "该手机号未注册");
        }
        verifySms(mobile, "01", str(c.body, "smsCode"));
        Store.setPassword(u, password);
        store.dropSessions(u.userId);
        log("RESET_PWD mobile=" + mobile);
        return ok("密码重置成功", data("returnMsg", "密码重置成功", "statusCode", "0"));
    }

    // ---------------------------------------------------------------- devices

    private JsonObject deviceBean(Store.User u, Store.Device d) {
        boolean reviewing = d.auditId > 0;
        JsonObject o = data("id", d.id, "deviceId", d.deviceId, "model", d.model, "platform", d.platform,
                "bindTime", d.bindTime, "status", reviewing ? "2" : "1",
                "statusDesc", reviewing ? "解绑审核中" : "已绑定",
                "flag", (!reviewing && store.openAudit(u) == null) ? "true" : "false",
                "auditId", reviewing ? String.valueOf(d.auditId) : "");
        return o;
    }

    private JsonArray deviceList(Store.User u) {
        JsonArray list = new JsonArray();
        for (Store.Device d : u.bound) {
            list.add(deviceBean(u, d));
        }
        return list;
    }

    private JsonObject deviceBindQuery(Call c) {
        Store.Session s = session(c);
        Store.User u = store.usersById.get(s.userId);
        Store.Device d = store.boundDevice(u, s.deviceId);
        String info = str(cfg("device"), "info");
        JsonObject o = data("bound", d != null ? "true" : "false", "deviceId", s.deviceId, "model", s.model,
                "platform", s.platform, "info", info == null ? "" : info,
                "list", u.bound.isEmpty() ? "false" : "true",
                "num", String.valueOf(Math.max(0, Store.MAX_BOUND_DEVICES - u.bound.size())),
                "bindTime", d != null ? d.bindTime : "");
        return ok("ok", o);
    }

    private JsonObject deviceBindCommit(Call c) {
        Store.Session s = session(c);
        Store.User u = store.usersById.get(s.userId);
        if (store.boundDevice(u, s.deviceId) != null) {
            return ok("该设备已绑定", new JsonObject());
        }
        if (u.bound.size() >= Store.MAX_BOUND_DEVICES) {
            throw new Refusal("400", "每个账号最多绑定" + Store.MAX_BOUND_DEVICES + "台设备");
        }
        Store.Device d = new Store.Device();
        d.id = store.newDeviceRecordId();
        d.deviceId = s.deviceId;
        d.model = s.model;
        d.platform = s.platform;
        d.bindTime = Store.now();
        u.bound.add(d);
        log("BIND userId=" + u.userId + " deviceId=" + d.deviceId + " id=" + d.id);
        return ok("绑定成功", new JsonObject());
    }

    private JsonObject deviceBindList(Call c) {
        Store.User u = auth(c);
        return ok("ok", deviceList(u));
    }

    private JsonObject deviceUnbindList(Call c) {
        Store.User u = auth(c);
        Store.Audit a = store.openAudit(u);
        JsonObject o = data("audit", a != null ? "true" : "false", "auditId", a != null ? String.valueOf(a.id) : "");
        o.add("list", deviceList(u));
        return ok("ok", o);
    }

    private JsonObject deviceUnbindCommit(Call c) {
        Store.User u = auth(c);
        JsonObject bean = obj(c.body, "unbindDevice");
        String reason = bean == null ? null : str(bean, "reason");
        if (empty(reason)) {
            throw new Refusal("400", "请填写解绑原因");
        }
        if (reason.trim().length() > 150) {
            throw new Refusal("400", "解绑原因不能超过150字");
        }
        if (store.openAudit(u) != null) {
            throw new Refusal("400", "已有解绑申请正在审核中");
        }
        List<Store.Device> chosen = new ArrayList<>();
        if (bean.has("ids") && bean.get("ids").isJsonArray()) {
            for (JsonElement e : bean.getAsJsonArray("ids")) {
                String id = e.isJsonNull() ? null : e.getAsString();
                for (Store.Device d : u.bound) {
                    if (d.id.equals(id) && !chosen.contains(d)) {
                        chosen.add(d);
                    }
                }
            }
        }
        if (chosen.isEmpty()) {
            throw new Refusal("400", "请选择要解绑的设备");
        }
        Store.Audit a = new Store.Audit();
        a.id = store.newAuditId();
        a.userId = u.userId;
        a.reason = reason.trim();
        a.status = "1";
        a.createTime = Store.now();
        for (Store.Device d : chosen) {
            d.auditId = a.id;
            a.deviceIds.add(d.id);
            a.deviceNames.add(empty(d.model) ? d.deviceId : d.model);
        }
        store.audits.put(a.id, a);
        log("UNBIND_REVIEW id=" + a.id + " userId=" + u.userId + " devices=" + a.deviceIds + " status=1");
        return ok("提交成功", new JsonPrimitive(a.id));
    }

    private JsonObject auditData(Store.Audit a) {
        JsonObject o = data("status", a.status, "reason", a.reason, "createTime", a.createTime,
                "agencyMemo", a.agencyMemo == null ? "" : a.agencyMemo,
                "agencyTime", a.agencyTime == null ? "" : a.agencyTime,
                "operMemo", a.operMemo == null ? "" : a.operMemo,
                "operTime", a.operTime == null ? "" : a.operTime);
        JsonArray names = new JsonArray();
        for (String n : a.deviceNames) {
            names.add(n);
        }
        o.add("devices", names);
        return o;
    }

    private JsonObject deviceAuditStatus(Call c) {
        Store.User u = auth(c);
        Store.Audit a = null;
        try {
            a = store.audits.get(Integer.parseInt(str(c.body, "id").trim()));
        } catch (Exception e) {
            a = null;
        }
        if (a == null || !a.userId.equals(u.userId)) {
            throw new Refusal("404", "审核记录不存在");
        }
        return ok("ok", auditData(a));
    }

    /**
     * Review steps (stand-in only): "1" submitted -> "2" agency passed or "4" agency refused;
     * "2" -> "5" approved (the devices are unbound) or "6" operator refused.
     * Body {id, status, memo}.
     */
    private JsonObject stubDeviceAudit(Call c) {
        Store.Audit a;
        try {
            a = store.audits.get(Integer.parseInt(str(c.body, "id").trim()));
        } catch (Exception e) {
            a = null;
        }
        if (a == null) {
            throw new Refusal("404", "审核记录不存在");
        }
        String status = str(c.body, "status");
        String memo = str(c.body, "memo");
        boolean agencyStep = "1".equals(a.status) && ("2".equals(status) || "4".equals(status));
        boolean operStep = "2".equals(a.status) && ("5".equals(status) || "6".equals(status));
        if (!agencyStep && !operStep) {
            throw new Refusal("400", "审核状态不能从" + a.status + "变为" + status);
        }
        if (agencyStep) {
            a.agencyMemo = memo == null ? "" : memo;
            a.agencyTime = Store.now();
        } else {
            a.operMemo = memo == null ? "" : memo;
            a.operTime = Store.now();
        }
        a.status = status;
        Store.User u = store.usersById.get(a.userId);
        if (u != null && !a.isOpen()) {
            for (Iterator<Store.Device> it = u.bound.iterator(); it.hasNext(); ) {
                Store.Device d = it.next();
                if (d.auditId == a.id) {
                    d.auditId = 0;
                    if ("5".equals(status)) {
                        it.remove();
                    }
                }
            }
        }
        log("UNBIND_REVIEW id=" + a.id + " status=" + status);
        return ok("ok", auditData(a));
    }

    // ---------------------------------------------------------------- chat

    private boolean chatConfigured(Store.User u) {
        JsonObject chat = cfg("chat");
        if (!chat.has("configured") || !chat.get("configured").getAsBoolean()) {
            return false;
        }
        if (!chat.has("mobiles") || !chat.get("mobiles").isJsonArray() || chat.getAsJsonArray("mobiles").size() == 0) {
            return true;
        }
        for (JsonElement e : chat.getAsJsonArray("mobiles")) {
            if (u.mobile.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject kefuChannel(Call c) {
        Store.User u = auth(c);
        return ok("ok", new JsonPrimitive(chatConfigured(u) ? "1" : "0"));
    }

    private JsonObject kefuInfo(Call c) {
        Store.User u = auth(c);
        if (!chatConfigured(u)) {
            throw new Refusal("400", "暂未开通在线客服");
        }
        JsonObject chat = cfg("chat");
        JsonObject d = data("name", str(chat, "name"), "title", str(chat, "title"));
        JsonObject ext = obj(chat, "ext");
        d.add("ext", ext == null ? new JsonObject() : ext.deepCopy());
        return ok("ok", d);
    }

    // ---------------------------------------------------------------- OCR and face

    static byte[] base64(String s) {
        if (empty(s)) {
            return null;
        }
        try {
            byte[] b = Base64.getMimeDecoder().decode(s);
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void save(String sub, String name, byte[] data) {
        try {
            if (!store.writeFile(sub, name, data)) {
                throw new Refusal("507", "服务器存储空间不足");
            }
        } catch (java.io.IOException e) {
            throw new Refusal("500", "保存失败");
        }
    }

    /** No OCR here: the photos are stored and the fields come back empty for the user to fill in. */
    private JsonObject ocrIdCard(Call c) {
        Store.User u = auth(c);
        byte[] front = base64(str(c.body, "idCardFrontPic"));
        byte[] back = base64(str(c.body, "idCardBackPic"));
        if (front == null || back == null) {
            throw new Refusal("400", "请上传身份证正反面照片");
        }
        String id = Store.randomHex(8);
        save("ocr", id + "-front.jpg", front);
        save("ocr", id + "-back.jpg", back);
        JsonObject d = data("id", id, "userId", u.userId, "name", "", "idCardNumber", "", "gender", "",
                "race", "", "birthday", "", "address", "", "issuedBy", "", "validDate", "");
        JsonObject rec = d.deepCopy();
        rec.addProperty("status", "uploaded");
        rec.addProperty("time", Store.now());
        store.ocrRecords.put(id, rec);
        log("OCR_IDCARD userId=" + u.userId + " id=" + id + " front=" + front.length + "B back=" + back.length + "B");
        return ok("照片已保存，请核对并填写身份信息", d);
    }

    private JsonObject ocrIdCardSave(Call c) {
        Store.User u = auth(c);
        String name = str(c.body, "name");
        if (empty(name)) {
            throw new Refusal("400", "请填写姓名");
        }
        String id = str(c.body, "id");
        JsonObject rec = id == null ? null : store.ocrRecords.get(id);
        if (id != null && (rec == null || !u.userId.equals(str(rec, "userId")))) {
            throw new Refusal("404", "身份证记录不存在，请重新上传");
        }
        if (rec == null) {
            rec = data("id", Store.randomHex(8), "userId", u.userId);
            store.ocrRecords.put(str(rec, "id"), rec);
        }
        rec.addProperty("name", name.trim());
        rec.addProperty("status", "confirmed");
        rec.addProperty("time", Store.now());
        u.userName = name.trim();
        return ok("保存成功", data("code", "0", "msage", "保存成功"));
    }

    /** No face comparison here: the photo and the SDK result are stored for a person to check. */
    private JsonObject liveFace(Call c, String kind) {
        Store.User u = auth(c);
        byte[] photo = base64(str(c.body, "livingPhoto"));
        if (photo == null) {
            throw new Refusal("400", "未获取到活体照片，请重试");
        }
        String id = Store.randomHex(8);
        save("face", id + ".jpg", photo);
        String results = str(c.body, "liveResults");
        if (results != null) {
            try {
                save("face", id + ".json", results.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new Refusal("500", "保存失败");
            }
        }
        store.faceResults.put(id, data("id", id, "userId", u.userId, "kind", kind, "status", "stored", "time", Store.now()));
        log("LIVE_FACE kind=" + kind + " userId=" + u.userId + " id=" + id);
        return ok("认证信息已提交", data("code", "0", "msage", "认证信息已提交"));
    }

    /** sign -> userId of the WeBank face signs given out, for the faceId request that follows */
    private final java.util.Map<String, String> faceSigns = new java.util.HashMap<>();

    /** The WeBank face sign: SHA-1 of the request's fields, with the nonce and appId the app lacks. */
    private JsonObject tencentSign(Call c) {
        Store.User u = auth(c);
        String appId = empty(str(c.body, "appId")) ? "IDAQUARIVO" : str(c.body, "appId");
        String nonce = empty(str(c.body, "nonce")) ? Store.randomHex(16) : str(c.body, "nonce");
        String sign;
        try {
            sign = Store.hex(java.security.MessageDigest.getInstance("SHA-1")
                    .digest((str(c.body, "mode") + appId + u.userId + nonce).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new Refusal("500", "签名失败");
        }
        faceSigns.put(sign, u.userId);
        return ok("ok", data("sign", sign, "nonce", nonce, "appId", appId));
    }

    /** In place of WeBank's getfaceid: {code:"0", msg, result:{faceId}} for a sign given to that user. */
    private JsonObject tencentFaceId(Call c) {
        String userId = str(c.body, "userId");
        boolean known = userId != null && userId.equals(faceSigns.get(str(c.body, "sign")));
        JsonObject r = envelope(known, known ? "0" : "400", known ? "成功" : "签名无效", new JsonObject());
        r.addProperty("msg", r.get("message").getAsString());
        if (known) {
            r.add("result", data("faceId", Store.randomHex(16)));
        }
        return r;
    }

    // ---------------------------------------------------------------- recordings, reports

    private JsonObject caseRecord(Call c) {
        Store.User u = auth(c);
        JsonObject p = obj(c.body, "recordParam");
        String type = p == null ? null : str(p, "type");
        if (!"7".equals(type) && !"8".equals(type) && !"9".equals(type) && !"10".equals(type)) {
            throw new Refusal("400", "录音类型不正确");
        }
        String assignId = str(p, "assignId");
        if (empty(assignId) || "0".equals(assignId)) {
            throw new Refusal("400", "缺少任务编号");
        }
        String key = str(p, "key");
        if (empty(key)) {
            throw new Refusal("400", "缺少录音文件");
        }
        String journalId = str(p, "journalId") == null ? "0" : str(p, "journalId");
        // "F"：上传失败，"P"：暂不上传 —— 录音仍在手机上
        String state = ("F".equals(key) || "P".equals(key)) ? "pending" : "uploaded";
        store.caseRecords.put(assignId + "#" + journalId + "#" + type, data("userId", u.userId, "type", type,
                "assignId", assignId, "journalId", journalId, "key", key, "state", state, "time", Store.now()));
        log("CASE_RECORD userId=" + u.userId + " assignId=" + assignId + " journalId=" + journalId
                + " type=" + type + " key=" + key);
        return ok("录音关联成功", new JsonObject());
    }

    private JsonObject visitReport(Call c, boolean decision) {
        Store.User u = auth(c);
        String assignId = str(c.body, "assignId");
        JsonObject result = obj(c.body, "caseResult");
        if (empty(assignId)) {
            throw new Refusal("400", "缺少任务编号");
        }
        if (result == null) {
            throw new Refusal("400", "缺少上报内容");
        }
        String id = Store.randomHex(8);
        JsonObject rec = data("id", id, "userId", u.userId, "assignId", assignId, "time", Store.now());
        rec.addProperty("decision", decision);
        rec.add("caseResult", result.deepCopy());
        store.visitReports.put(id, rec);
        log("VISIT_REPORT id=" + id + " userId=" + u.userId + " assignId=" + assignId + " decision=" + decision);
        return ok("提交成功", new JsonObject());
    }

    // ---------------------------------------------------------------- QR pay, ISP, PC login

    private JsonObject qrDetect(Call c) {
        Store.User u = auth(c);
        String assignId = str(c.body, "assignId");
        JsonObject pay = obj(c.body, "payRequest");
        if (empty(assignId)) {
            throw new Refusal("400", "缺少任务编号");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(pay, "amount").trim());
        } catch (Exception e) {
            amount = null;
        }
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            throw new Refusal("400", "金额不正确");
        }
        String payCode = str(pay, "payCode");
        if (empty(payCode) || payCode.length() > 128) {
            throw new Refusal("400", "无效的付款码");
        }
        Store.Order o = new Store.Order();
        o.orderId = store.newOrderId();
        o.userId = u.userId;
        o.assignId = assignId;
        o.amount = amount.setScale(2).toPlainString();
        o.payCode = payCode.trim();
        o.respCode = "999";
        o.createTime = Store.now();
        store.orders.put(o.orderId, o);
        log("QR_PAY order=" + o.orderId + " userId=" + u.userId + " assignId=" + assignId + " amount=" + o.amount + " respCode=999");
        return ok("下单成功", data("orderId", o.orderId, "amount", o.amount, "respCode", "999", "respMsg", "处理中"));
    }

    private Store.Order order(Call c, Store.User u) {
        Store.Order o = store.orders.get(str(c.body, "orderId"));
        if (o == null || !o.userId.equals(u.userId)) {
            return null;
        }
        return o;
    }

    /**
     * An order answers "999" (processing) to its first processingQueries result queries
     * (data file qrPay.processingQueries, default 1) and "000" (success) from then on.
     */
    private JsonObject qrResult(Call c) {
        Store.User u = auth(c);
        Store.Order o = order(c, u);
        if (o == null) {
            return ok("无记录", data("respCode", "100", "respMsg", "无记录", "orderId", str(c.body, "orderId")));
        }
        o.queries++;
        if ("999".equals(o.respCode) && o.queries > cfgLong(cfg("qrPay"), "processingQueries", 1)) {
            o.respCode = "000";
            o.transTime = Store.now();
            log("QR_PAY order=" + o.orderId + " respCode=000");
        }
        String msg = "000".equals(o.respCode) ? "成功" : "处理中";
        return ok(msg, data("respCode", o.respCode, "respMsg", msg, "orderId", o.orderId, "amount", o.amount,
                "transTime", o.transTime == null ? "" : o.transTime));
    }

    private JsonObject payReceipt(Call c) {
        Store.User u = auth(c);
        Store.Order o = order(c, u);
        if (o == null) {
            throw new Refusal("404", "订单不存在");
        }
        if (!"000".equals(o.respCode)) {
            throw new Refusal("400", "交易未完成，暂无回单");
        }
        JsonObject qr = cfg("qrPay");
        String code = o.payCode;
        String payerAccount = code.length() > 8 ? code.substring(0, 4) + "****" + code.substring(code.length() - 4) : "****";
        return ok("ok", data("payeeName", str(qr, "payeeName"), "payeeAccount", str(qr, "payeeAccount"),
                "amount", o.amount, "payerName", str(qr, "payerName"), "payerAccount", payerAccount,
                "orderId", o.orderId, "payDate", o.transTime, "stampUrl", abs(c, str(qr, "stampUrl"))));
    }

    private JsonObject qrIsp(Call c) {
        Store.User u = auth(c);
        String agencyId = str(c.body, "agencyId");
        if (empty(agencyId)) {
            throw new Refusal("400", "无效的服务商二维码");
        }
        if (config.has("agencies") && config.get("agencies").isJsonArray()) {
            for (JsonElement e : config.getAsJsonArray("agencies")) {
                if (e.isJsonObject() && agencyId.trim().equals(str(e.getAsJsonObject(), "agencyId"))) {
                    u.agencyId = agencyId.trim();
                    log("ISP userId=" + u.userId + " agencyId=" + u.agencyId);
                    return ok("已关联服务商：" + str(e.getAsJsonObject(), "name"), new JsonObject());
                }
            }
        }
        throw new Refusal("404", "未找到该服务商");
    }

    private JsonObject qrPcLogin(Call c) {
        Store.User u = auth(c);
        String uuid = str(c.body, "uuid");
        if (empty(uuid) || uuid.length() > 512) {
            throw new Refusal("400", "无效的登录二维码");
        }
        store.pcLogins.put(uuid, data("uuid", uuid, "userId", u.userId, "status", "confirmed", "time", Store.now()));
        log("PC_LOGIN userId=" + u.userId + " uuid=" + uuid);
        return ok("PC端登录已确认", new JsonObject());
    }
}
