// Stand-in for the game platform's open API server, for the tests and the example on this
// machine only. Every answer is computed from openapi-data.json and the request.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenApiServer {
    public static final String DATA_FILE = "stubs/apiserver/openapi-data.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Path dir;

    private OpenApiServer(int port) throws IOException {
        Path file = Paths.get(DATA_FILE);
        dir = file.toAbsolutePath().getParent();
        try {
            data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + DATA_FILE, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static OpenApiServer start(int port) throws IOException {
        OpenApiServer s = new OpenApiServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals("/openapi/game-config.html")) {
                gameConfig(ex, p);
            } else if (path.equals("/openapi/game-upgrade.html")) {
                gameUpgrade(ex, p);
            } else if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else if (path.equals("/openapi/oauth.html")) {
                send(ex, 200, "text/html; charset=utf-8", loginForm(p.get("state")));
            } else if (path.equals("/openapi/oauth-callback.html")) {
                oauthCallback(ex, p);
            } else if (path.equals("/openapi/oauth-getInfoByRefresh.html")) {
                refresh(ex, p);
            } else {
                notFound(ex);
            }
        } catch (JSONException | NoSuchAlgorithmException | RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        } finally {
            ex.close();
        }
    }

    private void gameConfig(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        String key = gameKey(p);
        JSONObject game = data.getJSONObject("games").optJSONObject(key);
        if (game == null) {
            json(ex, error("201", "unknown game key: " + key));
            return;
        }
        JSONObject r = new JSONObject();
        String[] fields = {"client_id", "key", "forums_id", "game_store_url", "is_autoupdate", "isShowPopWindow"};
        for (String f : fields) {
            r.put(f, game.get(f));
        }
        json(ex, new JSONObject().put("code", "100").put("result", r));
    }

    private void gameUpgrade(HttpExchange ex, Map<String, String> p)
            throws IOException, JSONException, NoSuchAlgorithmException {
        String key = gameKey(p);
        JSONObject game = data.getJSONObject("games").optJSONObject(key);
        if (game == null) {
            json(ex, error("201", "unknown game key: " + key));
            return;
        }
        int posted;
        try {
            posted = Integer.parseInt(p.get("versioncode").trim());
        } catch (RuntimeException e) {
            posted = 0;
        }
        JSONObject latest = game.getJSONObject("latest");
        if (latest.getInt("versioncode") <= posted) {
            json(ex, error("101", "already the latest version"));
            return;
        }
        String file = latest.getString("file");
        byte[] bytes = Files.readAllBytes(dir.resolve(file));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        JSONObject r = new JSONObject();
        r.put("version", latest.get("version"));
        r.put("versioncode", latest.get("versioncode"));
        r.put("md5_file", md5.toString());
        r.put("dateline", latest.get("dateline"));
        r.put("size", bytes.length < 1024 ? bytes.length + "B"
                : String.format(Locale.ROOT, "%.1fKB", bytes.length / 1024.0));
        r.put("size_byte", bytes.length);
        r.put("downurl", getBaseUrl() + "/download/" + key + "/" + file);
        r.put("update_info", latest.get("update_info"));
        r.put("is_compel", latest.get("is_compel"));
        json(ex, new JSONObject().put("code", "100").put("result", r));
    }

    private void download(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/", -1);
        JSONObject game = parts.length == 2 ? data.optJSONObject("games").optJSONObject(parts[0]) : null;
        JSONObject latest = game == null ? null : game.optJSONObject("latest");
        if (latest == null || !parts[1].equals(latest.optString("file"))) {
            notFound(ex);
            return;
        }
        byte[] bytes = Files.readAllBytes(dir.resolve(parts[1]));
        send(ex, 200, "application/vnd.android.package-archive", bytes);
    }

    private void oauthCallback(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        JSONObject user = findUser("username", p.get("username"));
        JSONObject reply;
        if (user != null && user.getString("password").equals(p.get("password"))) {
            reply = userReply(user, p.containsKey("state") ? p.get("state") : "");
        } else {
            reply = error("102", "wrong username or password");
        }
        send(ex, 200, "text/html; charset=utf-8", "<html><body>" + reply + "</body></html>");
    }

    private void refresh(HttpExchange ex, Map<String, String> p) throws IOException, JSONException {
        JSONObject user = findUser("refresh_token", p.get("refresh_token"));
        json(ex, user != null ? userReply(user, "") : error("103", "invalid refresh token"));
    }

    private JSONObject findUser(String field, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; value != null && i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).optString(field, null))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject userReply(JSONObject user, String state) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("uid", user.get("uid"));
        r.put("username", user.get("username"));
        r.put("nick", user.get("nick"));
        r.put("state", state);
        r.put("code", UUID.randomUUID().toString().replace("-", ""));
        r.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        r.put("avatar_middle", user.get("avatar_middle"));
        r.put("bindedphone", user.get("bindedphone"));
        return new JSONObject().put("code", "100").put("result", r);
    }

    private static String loginForm(String state) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Login</title></head><body>\n"
                + "<form method=\"post\" action=\"/openapi/oauth-callback.html\">\n"
                + "<input type=\"text\" name=\"username\">\n"
                + "<input type=\"password\" name=\"password\">\n"
                + "<input type=\"hidden\" name=\"state\" value=\"" + escape(state == null ? "" : state) + "\">\n"
                + "<input type=\"submit\" value=\"Login\">\n</form>\n</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String gameKey(Map<String, String> p) {
        try {
            return new JSONObject(p.get("device")).optString("GAME_KEY", "");
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString());
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
