// Stand-in for the app maker's backend (accounts, product status, guide page, ads, share upload, OTA update) and for Google sign-in and the YouTube Data API live calls: a small loopback HTTP server keeping its data in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    private final Map<Integer, Map<String, String>> uploads = new ConcurrentHashMap<>();
    private final Map<String, Integer> answerCodes = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> adImages = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> authCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> broadcasts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> streams = new ConcurrentHashMap<>();
    private volatile int versionCode;
    private volatile String versionName;
    private final File uploadDir;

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
        uploadDir = new File(System.getProperty("pano.uploadDir", System.getProperty("java.io.tmpdir") + "/pano-uploads"));
        // The accounts the server knows at start: by default the one the app's silent login uses.
        for (String pair : System.getProperty("pano.backend.users", "tester@mail.example:PASSWORD_PLACEHOLDER").split(",")) {
            int i = pair.indexOf(':');
            if (i > 0) addUser(pair.substring(0, i), pair.substring(i + 1));
        }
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

    public int addUser(String email, String password) {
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

    /** Makes a JSON route (e.g. "/CHARLES/login") answer only {"code":code}, for tests of the app's error paths. */
    public void setAnswerCode(String path, int code) { answerCodes.put(path, code); }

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
                token(ex, p);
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
                specification(ex, p);
            } else if (path.equals("/STORM/getAdImage") || path.equals("/STORM/clickAdImage")) {
                ad(ex, p, path.endsWith("clickAdImage"));
            } else if (path.startsWith("/STORM/adImage/") && path.endsWith(".png")) {
                String name = path.substring(15, path.length() - 4);
                send(ex, 200, "image/png", adImages.computeIfAbsent(name, BackendServer::png));
            } else if (path.startsWith("/STORM/adPage/")) {
                html(ex, 200, "Ad", "<h1>" + esc(path.substring(14)) + "</h1><p>Panoramic cameras and accessories.</p>");
            } else if (path.equals("/PANO/getToken")) {
                uploadToken(ex, p);
            } else if (path.equals("/PANO/saveUpload")) {
                saveUpload(ex, p);
            } else if (path.startsWith("/PANO/share/")) {
                sharePage(ex, path.substring(12));
            } else if (path.startsWith("/PANO/file/")) {
                uploadedFile(ex, path.substring(11));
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
        if (!get(p, "productId").matches("-?\\d+")) {
            code(ex, BAD_REQUEST);
            return;
        }
        Map<String, String> status = new LinkedHashMap<>();
        for (String k : new String[]{"loginId", "appName", "productId", "loginStatusId", "productSerial"})
            status.put(k, get(p, k));
        status.put("time", String.valueOf(System.currentTimeMillis()));
        productStatuses.add(status);
        code(ex, OK);
    }

    // ---------------------------------------------------------------- guide page, ads

    private void specification(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String pid = get(p, "pId"), area = get(p, "areaCode");
        html(ex, 200, "Specification", "<h1>Camera guide</h1><p>Product " + esc(pid) + (area.isEmpty() ? "" : ", region " + esc(area))
                + "</p><ol><li>Plug the camera into the phone's USB port and allow access.</li>"
                + "<li>Tap the shutter for a photo; switch to video to record.</li>"
                + "<li>Open the gallery to view, then share a photo or video.</li></ol>");
    }

    private void ad(HttpExchange ex, Map<String, List<String>> p, boolean click) throws IOException {
        String name = get(p, "adName");
        if (!name.matches("[A-Za-z0-9_]+")) {
            code(ex, BAD_REQUEST);
            return;
        }
        if (click) json(ex, 200, "{\"code\":200,\"data\":{\"adUrl\":" + str(base + "/STORM/adPage/" + name) + "}}");
        else json(ex, 200, "{\"code\":200,\"data\":{\"qiniuUrl\":" + str(base + "/STORM/adImage/" + name + ".png") + "}}");
    }

    /** A 320x120 RGB banner whose colours follow the ad's name. */
    static byte[] png(String name) {
        int w = 320, h = 120, seed = name.hashCode();
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = y > h / 3 && y < 2 * h / 3 && x > w / 8 && x < 7 * w / 8;
                    z.write(band ? 255 : (seed & 0xff) ^ (x * 255 / w));
                    z.write(band ? 255 : (seed >> 8 & 0xff) ^ (y * 255 / h));
                    z.write(band ? 255 : seed >> 16 & 0xff);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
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
        String original = key(get(p, "originalurl")), thumb = key(get(p, "thumbnailurl"));
        if (original == null) {
            code(ex, BAD_REQUEST);
            return;
        }
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : new String[]{"loginId", "appName", "address", "productId", "uploadTypeId"})
            u.put(k, get(p, k));
        u.put("original", original);
        u.put("thumbnail", thumb == null ? original : thumb);
        int id = ids.incrementAndGet();
        uploads.put(id, u);
        json(ex, 200, "{\"code\":200,\"data\":{\"shareUrl\":" + str(base + "/PANO/share/" + id) + ",\"thumbnailurl\":"
                + str(base + "/PANO/file/" + u.get("thumbnail")) + "}}");
    }

    /** A stored file's key as the upload answered it; null for none ("" or "null") or a key that leaves the folder. */
    private static String key(String k) {
        return k.isEmpty() || k.equals("null") || k.contains("/") || k.contains("\\") || k.startsWith(".") ? null : k;
    }

    private void sharePage(HttpExchange ex, String id) throws IOException {
        Map<String, String> u = id.matches("\\d+") ? uploads.get(Integer.parseInt(id)) : null;
        if (u == null) {
            html(ex, 404, "Not found", "<p>No such share.</p>");
            return;
        }
        html(ex, 200, "Shared panorama", "<h1>Shared panorama</h1><a href=\"" + base + "/PANO/file/" + esc(u.get("original"))
                + "\"><img src=\"" + base + "/PANO/file/" + esc(u.get("thumbnail")) + "\" alt=\"panorama\"></a>");
    }

    private void uploadedFile(HttpExchange ex, String k) throws IOException {
        File f = key(k) == null ? null : new File(uploadDir, k);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = new FileInputStream(f)) {
            send(ex, 200, k.endsWith(".mp4") ? "video/mp4" : "image/jpeg", readAll(in));
        }
    }

    // ---------------------------------------------------------------- OTA update

    private void ota(HttpExchange ex, String product) throws IOException {
        if (!product.matches("[A-Za-z0-9_]+")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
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

    // ---------------------------------------------------------------- Google sign-in (OAuth 2 code flow with PKCE)

    private void authorize(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String redirect = get(p, "redirect_uri"), client = get(p, "client_id");
        if (redirect.isEmpty() || client.isEmpty()) {
            html(ex, 400, "Error", "<p>invalid_request: client_id and redirect_uri are required</p>");
            return;
        }
        String sep = redirect.contains("?") ? "&" : "?", state = get(p, "state");
        String tail = state.isEmpty() ? "" : "&state=" + enc(state);
        if (!get(p, "response_type").equals("code")) {
            redirect(ex, redirect + sep + "error=unsupported_response_type" + tail);
            return;
        }
        String code = "4/" + randomHex(16);
        Map<String, String> grant = new ConcurrentHashMap<>();
        grant.put("client_id", client);
        grant.put("redirect_uri", redirect);
        grant.put("scope", get(p, "scope"));
        grant.put("code_challenge", get(p, "code_challenge"));
        grant.put("code_challenge_method", get(p, "code_challenge_method"));
        authCodes.put(code, grant);
        redirect(ex, redirect + sep + "code=" + enc(code) + tail + "&scope=" + enc(get(p, "scope")));
    }

    private void token(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        String client = get(p, "client_id");
        String basic = ex.getRequestHeaders().getFirst("Authorization");
        if (client.isEmpty() && basic != null && basic.startsWith("Basic ")) {
            String id = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            client = URLDecoder.decode(id.substring(0, Math.max(0, id.indexOf(':'))), "UTF-8");
        }
        String grantType = get(p, "grant_type"), scope;
        if (grantType.equals("authorization_code")) {
            Map<String, String> g = authCodes.remove(get(p, "code"));
            if (g == null || !g.get("client_id").equals(client) || !g.get("redirect_uri").equals(get(p, "redirect_uri"))
                    || !pkceMatches(g, get(p, "code_verifier"))) {
                oauthError(ex, "invalid_grant");
                return;
            }
            scope = g.get("scope");
        } else if (grantType.equals("refresh_token")) {
            String owner = refreshTokens.get(get(p, "refresh_token"));
            if (owner == null || !owner.equals(client)) {
                oauthError(ex, "invalid_grant");
                return;
            }
            scope = get(p, "scope");
        } else {
            oauthError(ex, grantType.isEmpty() ? "invalid_request" : "unsupported_grant_type");
            return;
        }
        String access = "ya29." + randomHex(24);
        accessTokens.put(access, System.currentTimeMillis() + 3600000L);
        StringBuilder b = new StringBuilder("{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600");
        if (grantType.equals("authorization_code")) {
            String refresh = "1//" + randomHex(24);
            refreshTokens.put(refresh, client);
            b.append(",\"refresh_token\":\"").append(refresh).append('"');
        }
        if (!scope.isEmpty()) b.append(",\"scope\":").append(str(scope));
        json(ex, 200, b.append('}').toString());
    }

    private static boolean pkceMatches(Map<String, String> grant, String verifier) {
        String challenge = grant.get("code_challenge");
        if (challenge.isEmpty()) return true;
        if (!grant.get("code_challenge_method").equals("S256")) return challenge.equals(verifier);
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(sha));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void oauthError(HttpExchange ex, String error) throws IOException {
        json(ex, 400, "{\"error\":\"" + error + "\"}");
    }

    // ---------------------------------------------------------------- YouTube Data API v3: live broadcasts and streams

    private void youtube(HttpExchange ex, String route, Map<String, List<String>> p, byte[] body) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long until = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7).trim()) : null;
        if (until == null || until < System.currentTimeMillis()) {
            googleError(ex, 401, "authError", "Request had invalid authentication credentials.");
            return;
        }
        List<String> parts = new ArrayList<>();
        for (String v : all(p, "part")) parts.addAll(Arrays.asList(v.split(",")));
        if (parts.isEmpty()) {
            googleError(ex, 400, "required", "Required parameter: part");
            return;
        }
        String now = now();
        if (route.equals("liveBroadcasts") || route.equals("liveStreams")) {
            if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
            JsonElement parsed = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            JsonObject in = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonObject snippet = object(in, "snippet");
            if (!snippet.has("title") || snippet.get("title").getAsString().trim().isEmpty()) {
                googleError(ex, 400, route.equals("liveStreams") ? "titleRequired" : "invalidTitle", "The title is required.");
                return;
            }
            snippet.addProperty("publishedAt", now);
            snippet.addProperty("channelId", "UCloopback");
            JsonObject r = new JsonObject();
            r.addProperty("id", randomId());
            r.add("snippet", snippet);
            JsonObject status = object(in, "status");
            if (route.equals("liveBroadcasts")) {
                r.addProperty("kind", "youtube#liveBroadcast");
                if (!snippet.has("scheduledStartTime")) snippet.addProperty("scheduledStartTime", now);
                if (!status.has("privacyStatus")) status.addProperty("privacyStatus", "private");
                status.addProperty("lifeCycleStatus", "created");
                status.addProperty("recordingStatus", "notRecording");
                r.add("contentDetails", object(in, "contentDetails"));
                broadcasts.put(r.get("id").getAsString(), r);
            } else {
                r.addProperty("kind", "youtube#liveStream");
                JsonObject cdn = object(in, "cdn");
                if (!cdn.has("ingestionType")) cdn.addProperty("ingestionType", "rtmp");
                JsonObject info = new JsonObject();
                String name = randomHex(2) + "-" + randomHex(2) + "-" + randomHex(2) + "-" + randomHex(2);
                info.addProperty("streamName", name);
                info.addProperty("ingestionAddress", "rtmp://127.0.0.1/live2");
                info.addProperty("backupIngestionAddress", "rtmp://127.0.0.1/live2?backup=1");
                cdn.add("ingestionInfo", info);
                r.add("cdn", cdn);
                status.addProperty("streamStatus", "ready");
                streams.put(r.get("id").getAsString(), r);
            }
            r.add("status", status);
            resource(ex, r, parts);
            return;
        }
        JsonObject b = broadcasts.get(get(p, "id"));
        if (b == null || !(route.equals("liveBroadcasts/bind") || route.equals("liveBroadcasts/transition"))) {
            googleError(ex, 404, b == null ? "liveBroadcastNotFound" : "notFound", "Broadcast not found.");
            return;
        }
        synchronized (b) {
            JsonObject status = b.getAsJsonObject("status"), details = b.getAsJsonObject("contentDetails");
            String life = status.get("lifeCycleStatus").getAsString();
            if (route.equals("liveBroadcasts/bind")) {
                String streamId = get(p, "streamId");
                if (!streamId.isEmpty() && !streams.containsKey(streamId)) {
                    googleError(ex, 404, "liveStreamNotFound", "Stream not found.");
                    return;
                }
                if (streamId.isEmpty()) details.remove("boundStreamId");
                else details.addProperty("boundStreamId", streamId);
                if (life.equals("created") || life.equals("ready")) status.addProperty("lifeCycleStatus", streamId.isEmpty() ? "created" : "ready");
            } else {
                String to = get(p, "broadcastStatus");
                if (!to.equals("testing") && !to.equals("live") && !to.equals("complete")) {
                    googleError(ex, 400, "invalidValue", "Invalid value for broadcastStatus.");
                    return;
                }
                if (to.equals(life)) {
                    googleError(ex, 403, "redundantTransition", "The broadcast is already in the requested status.");
                    return;
                }
                // testing from ready; live from ready or testing; complete from testing or live
                boolean allowed = to.equals("complete") ? life.equals("testing") || life.equals("live")
                        : life.equals("ready") || (to.equals("live") && life.equals("testing"));
                if (!allowed) {
                    googleError(ex, 403, "invalidTransition", "The broadcast cannot go from " + life + " to " + to + ".");
                    return;
                }
                status.addProperty("lifeCycleStatus", to);
                if (to.equals("live")) b.getAsJsonObject("snippet").addProperty("actualStartTime", now);
                if (to.equals("complete")) b.getAsJsonObject("snippet").addProperty("actualEndTime", now);
                if (!to.equals("testing")) status.addProperty("recordingStatus", to.equals("live") ? "recording" : "recorded");
            }
            resource(ex, b, parts);
        }
    }

    private void resource(HttpExchange ex, JsonObject r, List<String> parts) throws IOException {
        JsonObject out = new JsonObject();
        out.add("kind", r.get("kind"));
        out.addProperty("etag", randomHex(8));
        out.add("id", r.get("id"));
        for (String part : parts)
            if (r.has(part.trim())) out.add(part.trim(), r.get(part.trim()).deepCopy());
        json(ex, 200, out.toString());
    }

    private static JsonObject object(JsonObject in, String name) {
        JsonElement e = in.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
    }

    private void googleError(HttpExchange ex, int status, String reason, String message) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("message", message);
        item.addProperty("domain", "youtube.api");
        item.addProperty("reason", reason);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject root = new JsonObject();
        root.add("error", error);
        json(ex, status, root.toString());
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

    private static List<String> all(Map<String, List<String>> p, String k) {
        List<String> l = p.get(k);
        return l == null ? new ArrayList<String>() : l;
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

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
        send(ex, status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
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

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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

    private String randomId() {
        byte[] b = new byte[8];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b).substring(0, 11);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
