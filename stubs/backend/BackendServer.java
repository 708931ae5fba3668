// Stand-in for the app maker's backend (accounts, product status, guide page, ads, share upload, OTA update) and for Google sign-in and the YouTube Data API live calls: a small loopback HTTP server keeping its data in memory.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers {"code":200,...} on success, 1001 when the request is refused (unknown user, wrong password, e-mail taken,
 * unknown or closed session) and 1002 when a parameter is missing or malformed. It never answers code 500 by itself:
 * the app ends itself on that code (only setAnswerCode can make a route answer it, for tests of that path).
 */
public class BackendServer {
    static final int OK = 200, REFUSED = 1001, BAD_REQUEST = 1002;

    static class User {
        int id;
        String email, password;
        final Map<String, String> profile = new ConcurrentHashMap<>();
    }

    static class Session {
        int loginId, loginStatusId;
        String token;
        User user;
        volatile boolean open = true;
    }

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> productStatuses = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> answerCodes = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> adImages = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> broadcasts = new ConcurrentHashMap<>();
    private volatile int versionCode;
    private volatile String versionName;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        int code = Integer.parseInt(System.getProperty("pano.backend.versionCode", "1"));
        setVersion(code, System.getProperty("pano.backend.versionName", "1." + (code - 1)));
        // The account the app's silent login uses.
        addUser("tester@mail.example", "PASSWORD_PLACEHOLDER");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        System.out.println("app settings: -Dpano.serverUrl=" + s.baseUrl() + " -Dpano.otaUrl=" + s.baseUrl() + "/Lolly360-ota.xml");
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); }

    private int addUser(String email, String password) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.email = email;
        u.password = password;
        return users.putIfAbsent(email, u) == null ? u.id : -1;
    }

    /** The version the OTA file offers; the app updates when code > its versionCode. */
    public void setVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    /** Makes a JSON route (e.g. "/CHARLES/login") answer only {"code":code}, for tests of the app's error paths; 0 undoes it. */
    public void setAnswerCode(String path, int code) {
        if (code == 0) answerCodes.remove(path); else answerCodes.put(path, code);
    }

    public List<Map<String, String>> productStatuses() { return productStatuses; }

    /** "METHOD /path?query" of every request served, in order. */
    public List<String> requests() { return requests; }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            requests.add(method + " " + ex.getRequestURI());
            byte[] body = readAll(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> p = parse(ex.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            Integer forced = answerCodes.get(path);
            if (forced != null) {
                json(ex, 200, "{\"code\":" + forced + "}");
                return;
            }
            boolean post = method.equals("POST");
            if (path.startsWith("/youtube/v3/") && post) {
                youtube(ex, path.substring(12), p, body);
            } else if (path.equals("/o/oauth2/v2/auth")) {
                authorize(ex, p);
            } else if (path.equals("/token") && post) {
                token(ex);
            } else if (path.equals("/CHARLES/login") || path.equals("/api/login")) {
                login(ex, p);
            } else if (path.equals("/api/register") && post) {
                register(ex, p);
            } else if (path.equals("/api/saveUser") && post) {
                saveUser(ex, p);
            } else if (path.equals("/api/getUserData") && post) {
                userData(ex, p);
            } else if (path.equals("/api/logout") && post) {
                logout(ex, p);
            } else if (path.equals("/CHARLES/saveProductStatus")) {
                saveProductStatus(ex, p);
            } else if (path.equals("/STORM/getSpecification")) {
                html(ex, "Camera guide");
            } else if (path.equals("/STORM/getAdImage") || path.equals("/STORM/clickAdImage")) {
                ad(ex, p, path.endsWith("clickAdImage"));
            } else if (path.startsWith("/STORM/adImage/") && path.endsWith(".png")) {
                String name = path.substring(15, path.length() - 4);
                send(ex, 200, "image/png", adImages.computeIfAbsent(name, BackendServer::png));
            } else if (path.startsWith("/STORM/adPage/")) {
                html(ex, "Ad");
            } else if (path.equals("/PANO/getToken")) {
                uploadToken(ex, p);
            } else if (path.equals("/PANO/saveUpload")) {
                saveUpload(ex, p);
            } else if (path.endsWith("-ota.xml")) {
                ota(ex, path.substring(1, path.length() - 8));
            } else if (path.startsWith("/ota/") && path.endsWith("-" + versionName + ".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // An HTTP error with a plain body, never a JSON code 500 (which would end the app).
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- accounts

    private void login(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String email = get(p, "email"), password = get(p, "password");
        if (email.isEmpty() || password.isEmpty()) {
            code(ex, BAD_REQUEST);
            return;
        }
        User u = users.get(email);
        if (u == null || !u.password.equals(password)) {
            code(ex, REFUSED);
            return;
        }
        Session s = new Session();
        s.loginId = ids.incrementAndGet();
        s.loginStatusId = ids.incrementAndGet();
        s.token = randomHex(16);
        s.user = u;
        sessions.put(s.loginId, s);
        // "loginStstusId" is the key the app reads.
        json(ex, 200, "{\"code\":200,\"data\":{\"loginId\":" + s.loginId + ",\"token\":\"" + s.token + "\",\"loginStstusId\":"
                + s.loginStatusId + ",\"user\":{\"id\":" + u.id + ",\"email\":" + str(u.email) + "}}}");
    }

    private void register(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String email = get(p, "email"), password = get(p, "password");
        if (!email.contains("@") || password.isEmpty()) {
            code(ex, BAD_REQUEST);
            return;
        }
        int id = addUser(email, password);
        if (id < 0) code(ex, REFUSED);
        else json(ex, 200, "{\"code\":200,\"data\":{\"userId\":" + id + "}}");
    }

    /** The session named by loginId and token; null when unknown, closed or the token differs. */
    private Session session(Map<String, List<String>> p) {
        try {
            Session s = sessions.get(Integer.parseInt(get(p, "loginId")));
            return s != null && s.open && s.token.equals(get(p, "token")) ? s : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Product status and upload requests also come from an app that has not logged in: loginId -1, empty token. */
    private boolean anonymous(Map<String, List<String>> p) {
        return get(p, "loginId").equals("-1") && get(p, "token").isEmpty();
    }

    private void saveUser(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        Session s = session(p);
        if (s == null || !get(p, "userId").equals(String.valueOf(s.user.id))) {
            code(ex, REFUSED);
            return;
        }
        for (String k : new String[]{"nickname", "sex", "address", "birthday"})
            if (p.containsKey(k)) s.user.profile.put(k, get(p, k));
        code(ex, OK);
    }

    private void userData(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        Session s = session(p);
        if (s == null || !get(p, "userId").equals(String.valueOf(s.user.id))) {
            code(ex, REFUSED);
            return;
        }
        StringBuilder b = new StringBuilder("{\"code\":200,\"data\":{\"user\":{\"id\":" + s.user.id + ",\"email\":" + str(s.user.email));
        for (Map.Entry<String, String> e : s.user.profile.entrySet())
            b.append(',').append(str(e.getKey())).append(':').append(str(e.getValue()));
        json(ex, 200, b.append("}}}").toString());
    }

    private void logout(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        Session s = session(p);
        if (s == null || !get(p, "loginStatusId").equals(String.valueOf(s.loginStatusId))) {
            code(ex, REFUSED);
            return;
        }
        s.open = false;
        code(ex, OK);
    }

    private void saveProductStatus(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        if (!anonymous(p) && session(p) == null) {
            code(ex, REFUSED);
            return;
        }
        Map<String, String> status = new LinkedHashMap<>();
        for (String k : new String[]{"loginId", "appName", "productId", "loginStatusId", "productSerial"})
            status.put(k, get(p, k));
        status.put("time", String.valueOf(System.currentTimeMillis()));
        productStatuses.add(status);
        code(ex, OK);
    }

    // ---------------------------------------------------------------- ads

    private void ad(HttpExchange ex, Map<String, List<String>> p, boolean click) throws IOException {
        String name = get(p, "adName");
        if (click) json(ex, 200, "{\"code\":200,\"data\":{\"adUrl\":" + str(base + "/STORM/adPage/" + name) + "}}");
        else json(ex, 200, "{\"code\":200,\"data\":{\"qiniuUrl\":" + str(base + "/STORM/adImage/" + name + ".png") + "}}");
    }

    /** A 320x120 banner in a colour that follows the ad's name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(name.hashCode()));
        g.fillRect(0, 0, 320, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- share upload

    private void uploadToken(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        if (!anonymous(p) && session(p) == null) {
            code(ex, REFUSED);
            return;
        }
        json(ex, 200, "{\"code\":200,\"data\":{\"upToken\":\"" + randomHex(20) + "\"}}");
    }

    private void saveUpload(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        if (!anonymous(p) && session(p) == null) {
            code(ex, REFUSED);
            return;
        }
        json(ex, 200, "{\"code\":200,\"data\":{\"shareUrl\":" + str(base + "/PANO/share/" + ids.incrementAndGet()) + ",\"thumbnailurl\":"
                + str(base + "/PANO/file/" + get(p, "thumbnailurl")) + "}}");
    }

    // ---------------------------------------------------------------- OTA update

    private void ota(HttpExchange ex, String product) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + product + "><Version><VersionName>" + versionName
                + "</VersionName><VersionCode>" + versionCode + "</VersionCode><VersionUrl>" + base + "/ota/" + product + "-"
                + versionName + ".apk</VersionUrl><VersionLog>Version " + versionName + ";Fixes and improvements</VersionLog></Version></"
                + product + ">\n";
        send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("assets/version.txt"));
            z.write((name + " versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- Google sign-in (OAuth 2 code flow)

    private void authorize(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        // Redirects at once to redirect_uri with a fresh random code and the request's state,
        // ignoring client_id, scope and any PKCE challenge, whereas Google's authorization
        // endpoint first checks the client and its registered redirect URI and shows a consent
        // page.
        String redirect = get(p, "redirect_uri");
        String sep = redirect.contains("?") ? "&" : "?";
        redirect(ex, redirect + sep + "code=" + enc("4/" + randomHex(16)) + "&state=" + enc(get(p, "state")));
    }

    private void token(HttpExchange ex) throws IOException {
        // Any POST gets a new bearer token lasting 3600 s without the code, client or
        // code_verifier being read, whereas Google's token endpoint rejects a code it did not
        // issue.
        json(ex, 200, "{\"access_token\":\"ya29." + randomHex(24) + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
    }

    // ---------------------------------------------------------------- YouTube Data API v3: live broadcasts and streams

    private void youtube(HttpExchange ex, String route, Map<String, List<String>> p, byte[] body) throws IOException {
        // No Authorization header or part parameter is checked, whereas the YouTube Data API
        // answers 401 without a valid token; the posted resource comes back with only a random id
        // added, and a stream also gets ingestion info that points at a loopback RTMP address.
        if (route.equals("liveBroadcasts") || route.equals("liveStreams")) {
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            JsonObject r = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            r.addProperty("id", randomHex(8));
            if (route.equals("liveBroadcasts")) {
                broadcasts.put(r.get("id").getAsString(), r);
            } else {
                JsonObject info = new JsonObject();
                info.addProperty("streamName", randomHex(2) + "-" + randomHex(2) + "-" + randomHex(2) + "-" + randomHex(2));
                info.addProperty("ingestionAddress", "rtmp://127.0.0.1/live2");
                r.getAsJsonObject("cdn").add("ingestionInfo", info);
            }
            json(ex, 200, r.toString());
            return;
        }
        // Bind and transition accept any streamId or broadcastStatus without YouTube's lifecycle
        // checks; for an id that was never inserted, broadcasts.get gives null, so the lock throws
        // and the request ends as an HTTP 500 with a plain body rather than the API's 404 JSON
        // error.
        JsonObject b = broadcasts.get(get(p, "id"));
        synchronized (b) {
            if (route.equals("liveBroadcasts/bind")) b.getAsJsonObject("contentDetails").addProperty("boundStreamId", get(p, "streamId"));
            else b.getAsJsonObject("status").addProperty("lifeCycleStatus", get(p, "broadcastStatus"));
            json(ex, 200, b.toString());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, List<String>> parse(String raw) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            List<String> l = m.get(k);
            if (l == null) m.put(k, l = new ArrayList<>());
            l.add(v);
        }
        return m;
    }

    private static String get(Map<String, List<String>> p, String k) {
        List<String> l = p.get(k);
        return l == null || l.isEmpty() ? "" : l.get(0).trim();
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return readAll(ex.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void code(HttpExchange ex, int code) throws IOException {
        json(ex, 200, "{\"code\":" + code + "}");
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String str(String s) {
        return new com.google.gson.JsonPrimitive(s).toString();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
