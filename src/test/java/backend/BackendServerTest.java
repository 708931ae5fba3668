package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BackendServerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String call(String method, String path, String body, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", method.equals("POST") && body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return c.getResponseCode() + " " + out.toString("UTF-8");
    }

    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    @Test
    public void loginIsRefusedForWrongPasswordOrUnknownUserAndSessionEndsAtLogout() throws Exception {
        assertEquals("200 {\"code\":1001}", call("GET", "/api/login?email=new%40mail.example&password=pw", null, null));
        assertTrue(call("POST", "/api/register", "email=new%40mail.example&password=pw", null).startsWith("200 {\"code\":200"));
        assertEquals("200 {\"code\":1001}", call("POST", "/api/register", "email=new%40mail.example&password=other", null));
        assertEquals("200 {\"code\":1001}", call("GET", "/api/login?email=new%40mail.example&password=wrong", null, null));

        String login = call("GET", "/api/login?email=new%40mail.example&password=pw", null, null);
        String session = "loginId=" + field(login, "loginId") + "&token=" + field(login, "token");
        assertEquals("200 {\"code\":200}", call("POST", "/api/logout", session + "&loginStatusId=" + field(login, "loginStstusId"), null));
        assertEquals("200 {\"code\":1001}", call("POST", "/api/getUserData", session + "&userId=" + field(login, "id"), null));
    }

    @Test
    public void broadcastGoesLiveOnlyWhenBoundAndWithAnIssuedToken() throws Exception {
        String redirect = "app%3A%2Fcb";
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/o/oauth2/v2/auth?response_type=code&client_id=c&redirect_uri=" + redirect).openConnection();
        c.setInstanceFollowRedirects(false);
        String code = c.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
        String token = field(call("POST", "/token", "grant_type=authorization_code&client_id=c&redirect_uri=" + redirect + "&code=" + code, null), "access_token");
        assertTrue(call("POST", "/token", "grant_type=authorization_code&client_id=c&redirect_uri=" + redirect + "&code=" + code, null).startsWith("400"));

        String body = "{\"snippet\":{\"title\":\"t\"}}";
        assertTrue(call("POST", "/youtube/v3/liveBroadcasts?part=snippet", body, "forged").startsWith("401"));
        String id = field(call("POST", "/youtube/v3/liveBroadcasts?part=snippet&part=status", body, token), "id");
        String stream = field(call("POST", "/youtube/v3/liveStreams?part=cdn", body, token), "id");
        String live = "/youtube/v3/liveBroadcasts/transition?broadcastStatus=live&part=status&id=" + id;
        assertTrue(call("POST", live, "", token).contains("invalidTransition"));
        call("POST", "/youtube/v3/liveBroadcasts/bind?part=contentDetails&id=" + id + "&streamId=" + stream, "", token);
        assertTrue(call("POST", live, "", token).contains("\"lifeCycleStatus\":\"live\""));
        assertTrue(call("POST", live, "", token).contains("redundantTransition"));
    }
}
