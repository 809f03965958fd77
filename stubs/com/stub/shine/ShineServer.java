/*
 * Stand-in for the Shine API server (the app's backend), which can't be had here: a small HTTP
 * server on loopback whose answers are computed from its requests and its in-memory state, seeded
 * from stubs/data/shine-seed.json. Settings (system properties): "shine.port" (default 8123, 0 =
 * any free port) and "shine.data" (the data folder, default "stubs/data", relative to the working
 * directory).
 */
package com.stub.shine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths (after the base address, e.g. "http://127.0.0.1:8123/"); answers are HTTP 200 with JSON
 * {code, msg, data}, code 0 ok, 401 for a missing or unknown "token" header where a login is needed:
 * <ul>
 * <li>GET api/message/list?last=N (login): the user's messages, newest first, 10 a page, those with
 * last &lt; N, or the first page for N &lt;= 0 (which also marks them read) → data.list</li>
 * <li>GET api/message/unread (login) → data.unread_num</li>
 * <li>GET api/share/info?hash=H (login) → data.share {url, title, image_url, desc}</li>
 * <li>POST api/share/create image_url, width, height, type (login): a share with a new hash → data.share</li>
 * <li>GET api/sticker/types → data.types; GET api/sticker/list?type_id=N → data.stickers</li>
 * <li>GET api/upload/token (login) → data.shine, data.thumb {url, host, thumb_suffix, policy, signature}</li>
 * <li>POST upload (multipart: policy, signature, file) → {code: 200, url}; 403 for a policy or
 * signature it did not issue</li>
 * <li>POST api/user/login/weixin code, openid → data.token, data.profile (a new user on first sight
 * of the openid)</li>
 * <li>GET files/NAME: an uploaded file; GET images/...: the placeholder PNG; GET s/HASH: a share's page</li>
 * </ul>
 */
public class ShineServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8123;
    private static final int PAGE_SIZE = 10;

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String token;
        public final Map<String, String> params;

        Request(String method, String path, String token, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static class Policy {
        final String signature;
        final String kind;

        Policy(String signature, String kind) {
            this.signature = signature;
            this.kind = kind;
        }
    }

    private final HttpServer server;
    private final byte[] placeholderPng;

    private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    private final Map<String, Long> uidByOpenId = new HashMap<String, Long>();
    private final Map<String, Long> uidByToken = new HashMap<String, Long>();
    private final Map<Long, Integer> unread = new HashMap<Long, Integer>();
    private final Map<Long, String> tokenByUid = new HashMap<Long, String>();
    private String seedToken;
    private JSONArray stickerTypes;
    private JSONObject stickers;
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> shares = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> createdShares = new ArrayList<JSONObject>();
    private final Map<String, Policy> policies = new HashMap<String, Policy>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final List<Request> requests = new ArrayList<Request>();
    private long nextUid = 0;

    private ShineServer(int port, File dataDir) throws IOException {
        placeholderPng = Files.readAllBytes(new File(dataDir, "placeholder.png").toPath());
        try {
            seed(new JSONObject(new String(Files.readAllBytes(new File(dataDir, "shine-seed.json").toPath()), "UTF-8")));
        } catch (JSONException e) {
            throw new IOException("bad seed file", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The port of the "shine.port" setting. */
    public static int portSetting() {
        return Integer.parseInt(System.getProperty("shine.port", String.valueOf(DEFAULT_PORT)));
    }

    /** Starts a server on the port of the setting. */
    public static ShineServer start() throws IOException {
        return start(portSetting());
    }

    /** Starts a server on the loopback port (0: any free port), seeded from the data folder. */
    public static ShineServer start(int port) throws IOException {
        return new ShineServer(port, new File(System.getProperty("shine.data", "stubs/data")));
    }

    /** Runs the server until the process ends; the port is the first argument or the setting. */
    public static void main(String[] args) throws IOException {
        ShineServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : portSetting());
        System.out.println("Shine server stand-in at " + server.baseUrl() + " (seed token " + server.seedToken() + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read access for tests ----

    /** The token of the seeded user who has the messages. */
    public synchronized String seedToken() {
        return seedToken;
    }

    /** The profile of the token's user (relative image paths), or null. */
    public synchronized JSONObject userOf(String token) {
        Long uid = token == null ? null : uidByToken.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Every request received, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** How many requests came for the path (e.g. "api/message/list"). */
    public synchronized int requestCount(String path) {
        int count = 0;
        for (Request request : requests) {
            if (request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Uploaded files by name ("shine-N.jpg" or "thumb-N.jpg", served at files/NAME). */
    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<String, byte[]>(uploads);
    }

    /** Shares made by api/share/create: {hash, owner, image_url, title, desc, width, height, type}. */
    public synchronized List<JSONObject> sharesCreated() {
        return new ArrayList<JSONObject>(createdShares);
    }

    // ---- state ----

    private void seed(JSONObject seed) throws JSONException {
        JSONArray array = seed.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i);
            long uid = user.getLong("uid");
            users.put(uid, profile(user));
            uidByOpenId.put(user.getString("openid"), uid);
            String token = user.optString("token");
            if (token.length() > 0) {
                uidByToken.put(token, uid);
                tokenByUid.put(uid, token);
            }
            unread.put(uid, user.optInt("unread_num"));
            nextUid = Math.max(nextUid, uid + 1);
        }
        stickerTypes = seed.getJSONArray("sticker_types");
        stickers = seed.getJSONObject("stickers");
        array = seed.getJSONArray("shares");
        for (int i = 0; i < array.length(); i++) {
            JSONObject share = array.getJSONObject(i);
            shares.put(share.getString("hash"), share);
        }
        array = seed.getJSONArray("messages");
        for (int i = 0; i < array.length(); i++) {
            messages.add(array.getJSONObject(i));
        }
        // The seeded user with messages is the one tests sign in as.
        seedToken = tokenByUid.get(messages.isEmpty() ? null : messages.get(0).getLong("to"));
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        profile.put("uid", user.getLong("uid"));
        profile.put("nickname", user.optString("nickname"));
        profile.put("headimgurl", user.optString("headimgurl"));
        profile.put("sex", user.optInt("sex"));
        profile.put("province", user.optString("province"));
        profile.put("city", user.optString("city"));
        profile.put("country", user.optString("country"));
        return profile;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            String token = exchange.getRequestHeaders().getFirst("token");
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

            Map<String, String> params = new LinkedHashMap<String, String>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, params, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, "UTF-8"), params);
            }

            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, token, params));
                if (path.startsWith("images/")) {
                    send(exchange, 200, "image/png", placeholderPng);
                } else if (path.startsWith("files/")) {
                    byte[] data = uploads.get(path.substring("files/".length()));
                    send(exchange, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
                } else if (path.startsWith("s/")) {
                    sharePage(exchange, path.substring(2), base);
                } else {
                    JSONObject answer = answer(path, params, files, token, base);
                    if (answer == null) {
                        send(exchange, 404, "application/json; charset=utf-8", fail(404, "no such path").toString().getBytes("UTF-8"));
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> params, Map<String, byte[]> files,
            String token, String base) throws JSONException {
        if (path.equals("api/sticker/types")) {
            return ok(new JSONObject().put("types", stickerTypes));
        } else if (path.equals("api/sticker/list")) {
            return ok(new JSONObject().put("stickers", stickers(params.get("type_id"), base)));
        } else if (path.equals("api/user/login/weixin")) {
            return login(params.get("code"), params.get("openid"), base);
        } else if (path.equals("upload")) {
            return upload(params, files.get("file"), base);
        }

        boolean known = path.equals("api/message/list") || path.equals("api/message/unread")
                || path.equals("api/share/info") || path.equals("api/share/create")
                || path.equals("api/upload/token");
        if (!known) {
            return null;
        }
        Long uid = token == null ? null : uidByToken.get(token);
        if (uid == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        if (path.equals("api/message/list")) {
            return ok(new JSONObject().put("list", messages(uid, toInt(params.get("last"), 0), base)));
        } else if (path.equals("api/message/unread")) {
            return ok(new JSONObject().put("unread_num", unread.get(uid)));
        } else if (path.equals("api/share/info")) {
            JSONObject share = shares.get(params.get("hash"));
            if (share == null) {
                return fail(404, "闪拍不存在");
            }
            return ok(new JSONObject().put("share", shareJson(share, base)));
        } else if (path.equals("api/share/create")) {
            return createShare(uid, params, base);
        } else {
            JSONObject data = new JSONObject();
            data.put("shine", policy("shine", base));
            data.put("thumb", policy("thumb", base));
            return ok(data);
        }
    }

    private JSONArray messages(long uid, int last, String base) throws JSONException {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject message : messages) {
            if (message.getLong("to") == uid && (last <= 0 || message.getInt("last") < last)) {
                mine.add(message);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("last") - a.optInt("last");
            }
        });
        if (last <= 0) {
            unread.put(uid, 0);
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < mine.size() && i < PAGE_SIZE; i++) {
            JSONObject message = mine.get(i);
            JSONObject item = new JSONObject();
            item.put("type", message.getInt("type"));
            item.put("user", absoluteProfile(users.get(message.getLong("from")), base));
            JSONObject share = shares.get(message.optString("hash"));
            JSONObject shine = new JSONObject();
            shine.put("hash", share == null ? "" : share.getString("hash"));
            shine.put("image_url", share == null ? "" : absolute(share.getString("image_url"), base));
            item.put("shine", shine);
            item.put("message", message.getString("message"));
            item.put("create_time", message.getLong("create_time"));
            item.put("last", message.getInt("last"));
            list.put(item);
        }
        return list;
    }

    private JSONArray stickers(String typeId, String base) throws JSONException {
        JSONArray groups = stickers.optJSONArray(typeId == null ? "" : typeId);
        JSONArray answer = new JSONArray();
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray files = new JSONArray();
            JSONArray seeded = group.getJSONArray("files");
            for (int k = 0; k < seeded.length(); k++) {
                JSONObject file = seeded.getJSONObject(k);
                files.put(new JSONObject()
                        .put("url", absolute(file.getString("url"), base))
                        .put("alt", file.optString("alt"))
                        .put("thumb_url", absolute(file.getString("thumb_url"), base)));
            }
            answer.put(new JSONObject().put("className", group.getString("className")).put("files", files));
        }
        return answer;
    }

    private JSONObject login(String code, String openId, String base) throws JSONException {
        if (isEmpty(code) || isEmpty(openId)) {
            return fail(400, "微信授权信息不完整");
        }
        Long uid = uidByOpenId.get(openId);
        if (uid == null) {
            uid = nextUid++;
            JSONObject user = new JSONObject();
            user.put("uid", uid);
            user.put("nickname", "微信用户" + uid);
            user.put("headimgurl", "images/avatar/" + uid + ".png");
            users.put(uid, profile(user));
            uidByOpenId.put(openId, uid);
            unread.put(uid, 0);
        }
        String token = tokenByUid.get(uid);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokenByUid.put(uid, token);
            uidByToken.put(token, uid);
        }
        JSONObject data = new JSONObject();
        data.put("token", token);
        data.put("profile", absoluteProfile(users.get(uid), base));
        return ok(data);
    }

    private JSONObject policy(String kind, String base) throws JSONException {
        String policy = UUID.randomUUID().toString().replace("-", "");
        String signature = UUID.randomUUID().toString().replace("-", "");
        policies.put(policy, new Policy(signature, kind));
        JSONObject json = new JSONObject();
        json.put("url", base + "upload");
        json.put("host", base);
        json.put("thumb_suffix", "");
        json.put("policy", policy);
        json.put("signature", signature);
        return json;
    }

    private JSONObject upload(Map<String, String> params, byte[] file, String base) throws JSONException {
        Policy policy = policies.get(params.get("policy"));
        if (policy == null || !policy.signature.equals(params.get("signature"))) {
            return new JSONObject().put("code", 403).put("msg", "policy or signature invalid");
        }
        if (file == null || file.length == 0) {
            return new JSONObject().put("code", 400).put("msg", "no file");
        }
        String name = policy.kind + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, file);
        return new JSONObject().put("code", 200).put("url", base + "files/" + name);
    }

    private JSONObject createShare(long uid, Map<String, String> params, String base) throws JSONException {
        String imageUrl = params.get("image_url");
        if (isEmpty(imageUrl)) {
            return fail(400, "缺少图片");
        }
        String hash;
        do {
            hash = UUID.randomUUID().toString().substring(0, 8);
        } while (shares.containsKey(hash));
        int seconds = toInt(params.get("type"), 0);
        JSONObject share = new JSONObject();
        share.put("hash", hash);
        share.put("owner", uid);
        share.put("image_url", imageUrl);
        share.put("title", users.get(uid).optString("nickname") + "的闪拍");
        share.put("desc", seconds > 0 ? "打开后" + seconds + "秒消失" : "来看看我的闪拍");
        share.put("width", toInt(params.get("width"), 0));
        share.put("height", toInt(params.get("height"), 0));
        share.put("type", seconds);
        shares.put(hash, share);
        createdShares.add(share);
        return ok(new JSONObject().put("share", shareJson(share, base)));
    }

    private static JSONObject shareJson(JSONObject share, String base) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", base + "s/" + share.getString("hash"));
        json.put("title", share.optString("title"));
        json.put("image_url", absolute(share.getString("image_url"), base));
        json.put("desc", share.optString("desc"));
        return json;
    }

    private void sharePage(HttpExchange exchange, String hash, String base) throws IOException, JSONException {
        JSONObject share = shares.get(hash);
        if (share == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body>闪拍不存在</body></html>".getBytes("UTF-8"));
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(share.optString("title"))
                + "</title></head><body><img src=\"" + escape(absolute(share.getString("image_url"), base))
                + "\"><p>" + escape(share.optString("desc")) + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static JSONObject absoluteProfile(JSONObject profile, String base) throws JSONException {
        JSONObject json = new JSONObject(profile.toString());
        json.put("headimgurl", absolute(profile.optString("headimgurl"), base));
        return json;
    }

    private static String absolute(String url, String base) {
        return url.length() == 0 || url.startsWith("http") ? url : base + url;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- parsing ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    /**
     * Splits a multipart/form-data body into fields and files. Each part's content ends with the
     * CRLF before the next delimiter.
     */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
            Map<String, byte[]> files) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length;
            int end = marks.get(m + 1);
            if (startsWith(body, start, "--")) {
                break;
            }
            if (startsWith(body, start, "\r\n")) {
                start += 2;
            }
            if (end - 2 >= start && startsWith(body, end - 2, "\r\n")) {
                end -= 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headerEnd < 0 || headerEnd > end) {
                continue;
            }
            String headers = new String(body, start, headerEnd - start, "UTF-8");
            int contentStart = Math.min(headerEnd + 4, end);
            byte[] content = new byte[end - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            if (name == null) {
                continue;
            }
            if (headerValue(headers, "filename") != null) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, "UTF-8"));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean startsWith(byte[] data, int at, String text) {
        if (at < 0 || at + text.length() > data.length) {
            return false;
        }
        for (int k = 0; k < text.length(); k++) {
            if (data[at + k] != text.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static int toInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
