// The backend stand-in: the app's own backend server is not available, so this small server
// (plain JDK HttpServer + Gson) does its work. This file holds its state, in memory, and the
// stored files under the data dir.
package com.quarivo.stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * State of the stand-in: users (salted password hashes), sessions, SMS codes, captchas, bound
 * devices, unbind reviews, QR-pay orders, reports, recordings, OCR/face records, app events and
 * stored files. Every collection is bounded (the oldest entry goes first). Callers lock on the
 * Store instance.
 */
public class Store {

    /** Cap of every map and list below. */
    static final int MAX_ITEMS = 5000;
    /** Cap of the bytes written under the data dir by one run. */
    static final long MAX_STORED_BYTES = 512L * 1024 * 1024;
    /** 每个账号最多绑定的设备数 */
    static final int MAX_BOUND_DEVICES = 2;

    private static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        String userId;
        String mobile;
        String salt;
        String hash;
        String clerkId;
        String userName;
        String source;
        String agencyId;
        long createTime;
        /** deviceIds that passed a registration or an SMS second factor */
        Set<String> knownDevices = new LinkedHashSet<>();
        List<Device> bound = new ArrayList<>();
    }

    static class Device {
        String id;
        String deviceId;
        String model;
        String platform;
        String bindTime;
        /** open unbind review of this device, or 0 */
        int auditId;
    }

    static class Session {
        String token;
        String userId;
        String deviceId;
        String model;
        String platform;
        String mac;
        String os;
        long expires;
    }

    static class SmsCode {
        String code;
        long expires;
        int failures;
    }

    static class Audit {
        int id;
        String userId;
        List<String> deviceIds = new ArrayList<>();
        List<String> deviceNames = new ArrayList<>();
        String reason;
        String status;
        String createTime;
        String agencyMemo;
        String agencyTime;
        String operMemo;
        String operTime;

        boolean isOpen() {
            return "1".equals(status) || "2".equals(status);
        }
    }

    static class Order {
        String orderId;
        String userId;
        String assignId;
        String amount;
        String payCode;
        String respCode;
        int queries;
        String createTime;
        String transTime;
    }

    final Map<String, User> usersByMobile = bounded();
    final Map<String, User> usersById = bounded();
    final Map<String, Session> sessions = bounded();
    /** key mobile + "#" + smsType */
    final Map<String, SmsCode> smsCodes = bounded();
    /** key mobile + "#" + smsType: time of the last code sent */
    final Map<String, Long> smsLastSent = bounded();
    /** key mobile: times of the codes sent within the captcha window */
    final Map<String, List<Long>> smsSendTimes = bounded();
    /** key mobile: captcha text and its expiry */
    final Map<String, SmsCode> captchas = bounded();
    final Map<Integer, Audit> audits = bounded();
    final Map<String, Order> orders = bounded();
    final Map<String, JsonObject> ocrRecords = bounded();
    final Map<String, JsonObject> faceResults = bounded();
    /** key assignId#journalId#type */
    final Map<String, JsonObject> caseRecords = bounded();
    final Map<String, JsonObject> visitReports = bounded();
    final Map<String, JsonObject> pcLogins = bounded();
    final Map<String, JsonObject> appLogs = bounded();
    /** stored file name -> original file name (uploads) */
    final Map<String, String> files = bounded();

    private int nextUserId = 10001;
    private int nextAuditId = 1;
    private int nextDeviceRecordId = 1;
    private int nextOrderSeq = 1;
    private long storedBytes = 0;

    final File dataDir;

    Store(File dataDir) {
        this.dataDir = dataDir;
    }

    static <K, V> Map<K, V> bounded() {
        return new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > MAX_ITEMS;
            }
        };
    }

    // ---------------------------------------------------------------- ids, times, hashes

    String newUserId() {
        return String.valueOf(nextUserId++);
    }

    int newAuditId() {
        return nextAuditId++;
    }

    String newDeviceRecordId() {
        return String.valueOf(nextDeviceRecordId++);
    }

    /** 订单号：yyyyMMddHHmmss + 6位序号 */
    String newOrderId() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", (nextOrderSeq++) % 1000000);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Captcha text: letters and digits that are not easily confused. */
    static String randomCaptcha(int n) {
        String chars = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** PBKDF2-HMAC-SHA256 of the password with the salt (hex), 10000 rounds. */
    static String hashPassword(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean checkPassword(User user, String password) {
        String h = hashPassword(password, user.salt);
        return MessageDigest.isEqual(h.getBytes(), user.hash.getBytes());
    }

    static void setPassword(User user, String password) {
        user.salt = randomHex(16);
        user.hash = hashPassword(password, user.salt);
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- sessions

    Session newSession(User user, JsonObject login, long ttlMillis) {
        String deviceId = Api.str(login, "deviceId");
        // 同一用户同一设备只保留最新的登录
        List<String> old = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userId.equals(user.userId) && eq(s.deviceId, deviceId)) {
                old.add(s.token);
            }
        }
        for (String t : old) {
            sessions.remove(t);
        }
        Session s = new Session();
        s.token = randomHex(24);
        s.userId = user.userId;
        s.deviceId = deviceId;
        s.model = Api.str(login, "model");
        s.platform = Api.str(login, "platform");
        s.mac = Api.str(login, "mac");
        s.os = Api.str(login, "os");
        s.expires = System.currentTimeMillis() + ttlMillis;
        sessions.put(s.token, s);
        return s;
    }

    void dropSessions(String userId) {
        List<String> old = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userId.equals(userId)) {
                old.add(s.token);
            }
        }
        for (String t : old) {
            sessions.remove(t);
        }
    }

    static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    Device boundDevice(User user, String deviceId) {
        for (Device d : user.bound) {
            if (eq(d.deviceId, deviceId)) {
                return d;
            }
        }
        return null;
    }

    Audit openAudit(User user) {
        for (Audit a : audits.values()) {
            if (a.userId.equals(user.userId) && a.isOpen()) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    /** Writes bytes to dataDir/sub/name; false when the run's storage cap is reached. */
    boolean writeFile(String sub, String name, byte[] data) throws IOException {
        if (storedBytes + data.length > MAX_STORED_BYTES) {
            return false;
        }
        File f = new File(new File(dataDir, sub), name);
        File parent = f.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        storedBytes += data.length;
        return true;
    }

    File file(String sub, String name) {
        return new File(new File(dataDir, sub), name);
    }

    // ---------------------------------------------------------------- for tests in the same JVM

    /** The SMS code that is waiting for (mobile, smsType), or null. */
    public synchronized String smsCode(String mobile, String smsType) {
        SmsCode c = smsCodes.get(mobile + "#" + smsType);
        return c == null ? null : c.code;
    }

    /** As if the code's validity had run out: the waiting code of (mobile, smsType) expires and a new one may be sent at once. */
    public synchronized void expireSmsCode(String mobile, String smsType) {
        SmsCode c = smsCodes.get(mobile + "#" + smsType);
        if (c != null) {
            c.expires = System.currentTimeMillis() - 1;
        }
        smsLastSent.remove(mobile + "#" + smsType);
    }

    /** The captcha text last drawn for mobile, or null. */
    public synchronized String captcha(String mobile) {
        SmsCode c = captchas.get(mobile);
        return c == null ? null : c.code;
    }

    /** A copy of the stored QR-pay order fields (orderId, respCode, amount, ...), or null. */
    public synchronized Map<String, String> order(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return null;
        }
        Map<String, String> m = new HashMap<>();
        m.put("orderId", o.orderId);
        m.put("respCode", o.respCode);
        m.put("amount", o.amount);
        m.put("assignId", o.assignId);
        m.put("userId", o.userId);
        m.put("transTime", o.transTime);
        return m;
    }

    /**
     * Copies of the stored records of one kind: "caseRecords", "visitReports", "pcLogins",
     * "appLogs", "ocrRecords" or "faceResults" (empty for another name).
     */
    public synchronized List<JsonObject> records(String kind) {
        Map<String, JsonObject> map = "caseRecords".equals(kind) ? caseRecords
                : "visitReports".equals(kind) ? visitReports
                : "pcLogins".equals(kind) ? pcLogins
                : "appLogs".equals(kind) ? appLogs
                : "ocrRecords".equals(kind) ? ocrRecords
                : "faceResults".equals(kind) ? faceResults : null;
        List<JsonObject> list = new ArrayList<>();
        if (map != null) {
            for (JsonObject o : map.values()) {
                list.add(o.deepCopy());
            }
        }
        return list;
    }
}
