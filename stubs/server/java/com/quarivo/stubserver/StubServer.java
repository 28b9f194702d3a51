// The backend stand-in: the app's own backend server is not available, so this small server
// (plain JDK HttpServer + Gson) does its work: users, SMS codes (written to this log), tokens,
// device binding, QR-pay orders, uploads, OSS objects, reports. It binds 127.0.0.1 only.
package com.quarivo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code mvn exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.quarivo.stubserver.StubServer}
 * (args: [port] [prefix]; or -Dquarivo.stub.port, -Dquarivo.stub.prefix, -Dquarivo.stub.data,
 * -Dquarivo.stub.dir). The app then runs with -Dquarivo.host=http://127.0.0.1:18083/gateway.
 * <p>
 * Routes: {prefix}/collect-service/... (the app's JSON POST calls, see {@link Api}), the upload
 * {prefix}/collect-service/file/upload (multipart, part "file"), the captcha image
 * GET {prefix}/collect-service/captcha/image?mobile=, GET /files/{name} (uploaded files),
 * PUT/GET/HEAD /oss/{bucket}/{key} (OSS objects), GET /static/{name} (images of the data file,
 * then files of stubs/server/static).
 */
public class StubServer {

    static final int DEFAULT_PORT = 18083;
    static final String DEFAULT_PREFIX = "/gateway";
    static final int MAX_BODY = 64 * 1024 * 1024;

    private final int requestedPort;
    private final String prefix;
    private final File dataFile;
    private final File staticDir;
    private final Store store;
    private final Map<String, byte[]> images = new HashMap<>();
    private Api api;
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(int port, String prefix, File dataFile, File dataDir) {
        this.requestedPort = port;
        this.prefix = prefix == null || prefix.equals("/") ? "" : (prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix);
        this.dataFile = dataFile;
        this.staticDir = new File(dataFile.getAbsoluteFile().getParentFile(), "static");
        this.store = new Store(dataDir);
    }

    /** Port (0 = any free port) and prefix; data file and data dir from the system properties. */
    public StubServer(int port, String prefix) {
        this(port, prefix, new File(System.getProperty("quarivo.stub.data", "stubs/server/data.json")),
                new File(System.getProperty("quarivo.stub.dir", "target/stubserver")));
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("quarivo.stub.port", String.valueOf(DEFAULT_PORT)));
        String prefix = args.length > 1 ? args[1] : System.getProperty("quarivo.stub.prefix", DEFAULT_PREFIX);
        final StubServer s = new StubServer(port, prefix);
        s.start();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                s.stop();
                stopped.countDown();
            }
        }));
        stopped.await();
    }

    public synchronized void start() throws IOException {
        JsonObject config = loadConfig();
        api = new Api(store, config);
        if (config.has("images") && config.get("images").isJsonArray()) {
            for (JsonElement e : config.getAsJsonArray("images")) {
                JsonObject o = e.getAsJsonObject();
                images.put(Api.str(o, "name"), Images.picture(o.get("width").getAsInt(), o.get("height").getAsInt(),
                        Api.str(o, "color"), Api.str(o, "text"), o.has("stamp") && o.get("stamp").getAsBoolean()));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 50);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    Api.log("ERROR " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + ": " + e);
                    send(ex, 500, "text/plain;charset=UTF-8", "server error".getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        Api.log("listening on " + getHost() + " (run the app with -Dquarivo.host=" + getHost()
                + "); data file " + dataFile.getPath() + ", data dir " + store.dataDir.getPath());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            Api.log("stopped");
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's quarivo.host, e.g. http://127.0.0.1:18083/gateway */
    public String getHost() {
        return "http://127.0.0.1:" + getPort() + prefix;
    }

    /** The state, for tests in the same JVM (SMS codes, captchas, orders). */
    public Store getStore() {
        return store;
    }

    private JsonObject loadConfig() throws IOException {
        if (!dataFile.isFile()) {
            Api.log("WARNING data file " + dataFile.getAbsolutePath() + " not found; empty configuration");
            return new JsonObject();
        }
        Reader r = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            return JsonParser.parseReader(r).getAsJsonObject();
        } finally {
            r.close();
        }
    }

    // ---------------------------------------------------------------- routing

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String sub = prefix.length() == 0 ? path : (path.startsWith(prefix + "/") ? path.substring(prefix.length()) : null);
        if (sub != null && sub.equals("/collect-service/" + Api.CAPTCHA_PATH) && "GET".equals(method)) {
            captcha(ex);
        } else if (sub != null && sub.equals(Api.FILE_UPLOAD) && "POST".equals(method)) {
            upload(ex);
        } else if (sub != null && api.handles(sub)) {
            Api.Call c = call(ex);
            JsonObject reply;
            if (c == null) {
                reply = Api.fail("400", "请求格式错误", Api.emptyData(sub));
            } else {
                reply = api.handle(sub, c);
            }
            Api.log(method + " " + path + " -> success=" + reply.get("success").getAsBoolean()
                    + " message=" + reply.get("message").getAsString());
            sendJson(ex, reply);
        } else if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
            String name = path.substring("/files/".length());
            serveFile(ex, name.matches("[A-Za-z0-9]+(\\.[a-z0-9]{1,8})?") ? store.file("files", name) : null, name);
        } else if (path.startsWith("/oss/")) {
            oss(ex, path.substring("/oss/".length()));
        } else if (path.startsWith("/static/") && ("GET".equals(method) || "HEAD".equals(method))) {
            String name = path.substring("/static/".length());
            if (images.containsKey(name)) {
                send(ex, 200, "image/png", images.get(name));
            } else {
                serveFile(ex, name.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9]{1,8})?") ? new File(staticDir, name) : null, name);
            }
        } else {
            Api.log(method + " " + path + " -> 404");
            send(ex, 404, "application/json;charset=UTF-8",
                    Api.fail("404", "接口不存在", new JsonObject()).toString().getBytes("UTF-8"));
        }
    }

    /** The request as an Api.Call: JSON body (or the query string of a GET), auth headers, base. */
    private Api.Call call(HttpExchange ex) throws IOException {
        Api.Call c = new Api.Call();
        c.token = ex.getRequestHeaders().getFirst("X-Authentication-Token");
        c.headerUserId = ex.getRequestHeaders().getFirst("X-Authentication-UserId");
        c.base = base(ex);
        byte[] body = readBody(ex);
        if (body == null) {
            return null;
        }
        String text = new String(body, "UTF-8").trim();
        if (text.length() > 0) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) {
                    return null;
                }
                c.body = e.getAsJsonObject();
            } catch (Exception e) {
                return null;
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && !c.body.has(pair.substring(0, i))) {
                    c.body.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return c;
    }

    /** http://host:port as the app addressed this server (Host header), else 127.0.0.1. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-]+(:\\d{1,5})?|\\[[0-9A-Fa-f:]+\\](:\\d{1,5})?")) {
            host = "127.0.0.1:" + getPort();
        }
        return "http://" + host;
    }

    /** The body, or null when it is larger than MAX_BODY. */
    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) {
                return null;
            }
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private void serveFile(HttpExchange ex, File f, String name) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes("UTF-8"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        InputStream in = new FileInputStream(f);
        OutputStream out = ex.getResponseBody();
        try {
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html;charset=UTF-8";
        if (n.endsWith(".json")) return "application/json;charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain;charset=UTF-8";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- captcha, upload, OSS

    /** Each GET draws a new code for the mobile and keeps it (5 minutes) for the next SMS request. */
    private void captcha(HttpExchange ex) throws IOException {
        Api.Call c = call(ex);
        String mobile = c == null ? null : Api.str(c.body, "mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            send(ex, 400, "text/plain;charset=UTF-8", "mobile required".getBytes("UTF-8"));
            return;
        }
        String code = Store.randomCaptcha(4);
        synchronized (store) {
            Store.SmsCode kept = new Store.SmsCode();
            kept.code = code;
            kept.expires = System.currentTimeMillis() + 5 * 60 * 1000;
            store.captchas.put(mobile, kept);
        }
        Api.log("CAPTCHA mobile=" + mobile + " code=" + code);
        send(ex, 200, "image/png", Images.captcha(code));
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Multipart upload (part name="file"). Needs a token. Reply FileUploadResponse
     * {success, data{filePath = http://host/files/{name}, code, msg}}.
     */
    private void upload(HttpExchange ex) throws IOException {
        Api.Call c = new Api.Call();
        c.token = ex.getRequestHeaders().getFirst("X-Authentication-Token");
        c.headerUserId = ex.getRequestHeaders().getFirst("X-Authentication-UserId");
        c.base = base(ex);
        byte[] body = readBody(ex);
        JsonObject reply;
        try {
            if (body == null) {
                throw new Api.Refusal("413", "文件过大");
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher bm = type == null ? null : BOUNDARY.matcher(type);
            if (bm == null || !bm.find()) {
                throw new Api.Refusal("400", "请求格式错误");
            }
            String[] original = new String[1];
            byte[] content = filePart(body, ("--" + bm.group(1)).getBytes("ISO-8859-1"), original);
            if (content == null) {
                throw new Api.Refusal("400", "缺少上传文件");
            }
            String fileName = original[0] == null ? "" : original[0].substring(original[0].lastIndexOf('/') + 1);
            String ext = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "";
            String name = Store.randomHex(12) + (ext.matches("[a-z0-9]{1,8}") ? "." + ext : "");
            synchronized (store) {
                Store.User u = api.auth(c);
                if (!store.writeFile("files", name, content)) {
                    throw new Api.Refusal("507", "服务器存储空间不足");
                }
                store.files.put(name, fileName);
                Api.log("UPLOAD userId=" + u.userId + " file=" + fileName + " size=" + content.length + "B -> /files/" + name);
            }
            String url = c.base + "/files/" + name;
            reply = Api.ok("上传成功", Api.data("filePath", url, "code", "0", "msg", "上传成功"));
        } catch (Api.Refusal r) {
            reply = Api.fail(r.code, r.getMessage(), Api.data("code", r.code, "msg", r.getMessage()));
        }
        Api.log("POST " + ex.getRequestURI().getPath() + " -> success=" + reply.get("success").getAsBoolean());
        sendJson(ex, reply);
    }

    /** The bytes of the part named "file" (its filename into original[0]), or null. */
    static byte[] filePart(byte[] body, byte[] delimiter, String[] original) throws IOException {
        byte[] crlf2 = "\r\n\r\n".getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int headersEnd = indexOf(body, crlf2, start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, "UTF-8");
            int contentStart = headersEnd + 4;
            byte[] next = new byte[delimiter.length + 2];
            next[0] = '\r';
            next[1] = '\n';
            System.arraycopy(delimiter, 0, next, 2, delimiter.length);
            int end = indexOf(body, next, contentStart);
            if (end < 0) {
                return null;
            }
            if (headers.matches("(?is).*content-disposition:[^\\r\\n]*name=\"file\".*")) {
                Matcher fm = FILENAME.matcher(headers);
                original[0] = fm.find() ? fm.group(1) : null;
                byte[] content = new byte[end - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                return content;
            }
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** OSS objects: PUT stores the bytes at dataDir/oss/{bucket}/{key}; GET/HEAD return them. */
    private void oss(HttpExchange ex, String bucketAndKey) throws IOException {
        int slash = bucketAndKey.indexOf('/');
        String bucket = slash > 0 ? bucketAndKey.substring(0, slash) : "";
        String key = slash > 0 ? bucketAndKey.substring(slash + 1) : "";
        // Names are stricter here than in OSS: OSS bucket names are 3 to 63 lowercase letters,
        // digits and hyphens, and OSS object keys may be almost any UTF-8 text. This stub also
        // accepts upper case and dots in a bucket name, but allows only letters, digits, dot,
        // underscore and hyphen in each key segment, and refuses empty, "." and ".." segments.
        boolean valid = bucket.matches("[A-Za-z0-9.\\-]{1,63}") && key.length() > 0 && key.length() <= 1024;
        for (String seg : key.split("/", -1)) {
            if (seg.isEmpty() || seg.equals(".") || seg.equals("..") || !seg.matches("[A-Za-z0-9._\\-]+")) {
                valid = false;
            }
        }
        String method = ex.getRequestMethod();
        // Errors here are plain-text bodies, where OSS replies with an XML Error document.
        if (!valid) {
            send(ex, 400, "text/plain;charset=UTF-8", "bad object name".getBytes("UTF-8"));
            return;
        }
        if ("PUT".equals(method)) {
            byte[] body = readBody(ex);
            if (body == null) {
                send(ex, 413, "text/plain;charset=UTF-8", "too large".getBytes("UTF-8"));
                return;
            }
            boolean stored;
            synchronized (store) {
                stored = store.writeFile("oss/" + bucket, key, body);
            }
            if (!stored) {
                send(ex, 507, "text/plain;charset=UTF-8", "storage full".getBytes("UTF-8"));
                return;
            }
            Api.log("OSS PUT /" + bucket + "/" + key + " size=" + body.length + "B");
            ex.getResponseHeaders().set("ETag", "\"" + Store.md5Hex(body).toUpperCase() + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", Store.randomHex(12));
            send(ex, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            // A GET or HEAD here sets only Content-Type and, for HEAD, Content-Length. OSS also
            // returns the object's ETag and Last-Modified headers on reads.
            serveFile(ex, store.file("oss/" + bucket, key), key);
        } else {
            send(ex, 405, "text/plain;charset=UTF-8", "method not allowed".getBytes("UTF-8"));
        }
    }
}
