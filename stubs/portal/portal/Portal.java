// Stands in for the course portal servers the app talks to (config, sign-in, courses, play records,
// CDN media, apk). Written for this project; it is not the real server.
package portal;

import com.garvavia.shian.code.AESHelper;
import com.garvavia.shian.code.MD5;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Portal {

    private static final String WWW = "http://www.portal.example";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String[] PAGES = {"INDEX_URL", "COURSE", "ABOUT_URL", "SETACCOUNT_URL",
            "MODIFYPASSWORD", "ACCOUNTSECURITY", "MY_CERT", "AVATAR", "INFORMATION", "E_INVOICE", "FAQ",
            "MY_COLLECT", "REGISTER", "S_INVOICE", "R_AGR"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Portal running;

    private static class User {
        final String id;
        volatile String password;

        User(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final AESHelper aes = new AESHelper();
    private final Map<String, JsonObject> courses = new LinkedHashMap<String, JsonObject>();
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    // key: phone + "/" + assetsId
    private final Map<String, Map<String, String>> records = new ConcurrentHashMap<String, Map<String, String>>();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    private final String txKey = randomHex(8);
    private final String wsKey = randomHex(8);
    private volatile String[] appVersion = {"1", "0"};
    private final HttpServer server;

    private Portal(int port, String dataFile) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                courses.put(e.getAsJsonObject().get("cid").getAsString(), e.getAsJsonObject());
            }
        } finally {
            in.close();
        }
        users.put("13800000000", new User(String.valueOf(nextUserId.getAndIncrement()), md5("123456")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized Portal start() {
        if (running == null) {
            try {
                running = new Portal(Integer.getInteger("portal.port", 18083),
                        System.getProperty("portal.data", "stubs/portal/courses.json"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        System.out.println("portal listening on 127.0.0.1:" + start().server.getAddress().getPort());
    }

    public String smsCode(String phone) {
        return codes.get(phone);
    }

    public void setAppVersion(int versionIn, String imposed) {
        appVersion = new String[]{String.valueOf(versionIn), imposed};
    }

    public Map<String, String> record(String phone, String assetId) {
        return records.get(phone + "/" + assetId);
    }

    public String wsKey() {
        return wsKey;
    }

    public String txKey() {
        return txKey;
    }

    public boolean hasSession(String token) {
        return token != null && sessions.containsKey(token);
    }

    private void serve(HttpExchange ex) {
        try {
            route(new Req(ex));
        } catch (Exception e) {
            if (ex.getResponseCode() == -1) { // headers not sent yet; otherwise the client went away
                boolean bad = e instanceof JsonParseException || e instanceof IllegalArgumentException;
                if (!bad) e.printStackTrace();
                try {
                    Req.send(ex, bad ? 400 : 500, TEXT, bytes(String.valueOf(e)));
                } catch (IOException ignored) {
                }
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String p = r.path;
        switch (p) {
            case "/shian_app_config.jspx": config(r); return;
            case "/shian_app_findPassCode.jspx": findPassCode(r); return;
            case "/shian_app_isLogin.jspx": r.replyOldApi("获取成功", obj("userName", or(sessionPhone(r), "0"))); return;
            case "/shian_app_logout.jspx": logout(r); return;
            case "/shian_app_saveRecord.jspx": saveRecord(r); return;
            case "/shian_app_getOneRecord.jspx": oneRecord(r); return;
            case "/shian_app_courseProgress.jspx": courseProgress(r); return;
            case "/api/sms/send": smsSend(r); return;
            case "/api/sms/check": smsCheck(r); return;
            case "/api/user/register": register(r); return;
            case "/api/user/login": login(r); return;
            case "/api/user/updatePassword": updatePassword(r); return;
            case "/download/shian.apk": sendBytes(r, 64 * 1024, "application/vnd.android.package-archive"); return;
            default:
        }
        if (p.startsWith("/course/") && p.endsWith(".jspx")) {
            course(r, p.substring("/course/".length(), p.length() - ".jspx".length()));
        } else if (p.startsWith("/vod/")) {
            vod(r);
        } else if (p.startsWith("/h5/")) {
            String name = esc(p.substring(p.lastIndexOf('/') + 1).replaceFirst("\\.html$", ""));
            r.reply(200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + name + "</title></head><body><h1>" + name + "</h1></body></html>"));
        } else if (p.startsWith("/avatar/") && p.endsWith(".png")) {
            r.reply(200, "image/png", PNG);
        } else {
            r.reply(404, TEXT, bytes("not found: " + p));
        }
    }

    // ---- old API ----

    private void config(Req r) throws IOException {
        JsonObject c = new JsonObject();
        c.addProperty("TC_MD5", aes.encrypt(txKey));
        c.addProperty("WS_MD5", aes.encrypt(wsKey));
        for (String name : PAGES) {
            String page = name.equals("INDEX_URL") ? "index" : name.equals("INFORMATION") ? "news" : name.toLowerCase();
            c.addProperty(name, WWW + "/h5/" + page + ".html");
        }
        String[] v = appVersion;
        JsonObject android = obj("URL", WWW + "/download/shian.apk", "VERSION_IN", v[0],
                "DESCRIPTION", "新版本 " + v[0] + "：修复已知问题，提升播放稳定性", "IS_IMPOSED", v[1]);
        JsonObject update = new JsonObject();
        update.add("ANDROID", android);
        c.add("VERSIONUPDATE", update);
        r.replyOldApi("获取成功", c);
    }

    private void findPassCode(Req r) throws IOException {
        String phone = str(parse(r.form().get("json")), "username");
        boolean known = users.containsKey(phone);
        String msg = known ? "验证码已发送" : "该手机号未注册";
        String code = known ? newCode(phone) : "";
        r.replyOldApi(msg, obj("CodeMsg", aes.encrypt(obj("Code", code, "Mobile", phone, "Msg", msg).toString())));
    }

    private void logout(Req r) throws IOException {
        String token = r.token();
        String phone = token == null ? null : sessions.remove(token);
        r.replyOldApi("退出成功", obj("CodeMsg", aes.encrypt(obj("userName", or(phone, "0"), "Msg", "退出成功").toString())));
    }

    private void saveRecord(Req r) throws IOException {
        String phone = sessionPhone(r);
        if (phone == null) {
            r.json(obj("status", "1", "msg", "未登录"));
            return;
        }
        Map<String, String> rec = decryptRecord(r.form().get("data"));
        if (rec == null || rec.get("assetsId") == null) {
            r.json(obj("status", "2", "msg", "数据错误"));
            return;
        }
        records.put(phone + "/" + rec.get("assetsId"), rec);
        r.json(obj("status", "0", "msg", "保存成功"));
    }

    private Map<String, String> decryptRecord(String data) {
        String plain = data == null ? null : aes.decrypt(data);
        try {
            JsonObject o = parse(plain);
            Map<String, String> rec = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                rec.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return Collections.unmodifiableMap(rec);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private void oneRecord(Req r) throws IOException {
        String phone = sessionPhone(r);
        String asset = r.query.get("assetid");
        Map<String, String> rec = phone == null ? null : records.get(phone + "/" + asset);
        r.replyOldApi("获取成功", obj("cid", r.query.get("contentId"), "assetId", asset,
                "watchTime", or(rec == null ? null : rec.get("watchTime"), "0")));
    }

    private void courseProgress(Req r) throws IOException {
        String phone = sessionPhone(r);
        JsonObject course = courses.get(r.query.get("contentId"));
        JsonObject list = new JsonObject();
        if (phone != null && course != null) {
            for (JsonElement e : course.getAsJsonArray("AssetList")) {
                String cid = e.getAsJsonObject().get("cid").getAsString();
                Map<String, String> rec = records.get(phone + "/" + cid);
                if (rec == null) continue;
                String watch = or(rec.get("watchTime"), "0");
                boolean done = num(watch) >= num(rec.get("sumTime")) - 1;
                list.add(cid, obj("status", done ? "1" : "0", "watchTime", watch));
            }
        }
        JsonObject c = new JsonObject();
        c.add("list", list);
        r.replyOldApi("获取成功", c);
    }

    private void course(Req r, String cid) throws IOException {
        JsonObject c = courses.get(cid);
        if (c == null) {
            r.reply(404, TEXT, bytes("no course " + cid));
        } else {
            r.replyOldApi("获取成功", c);
        }
    }

    // ---- new API ----

    private void smsSend(Req r) throws IOException {
        String mobile = str(r.bodyJson(), "mobile");
        if (!mobile.matches("1\\d{10}")) {
            r.replyNewApi(1, "手机号格式不正确", null);
            return;
        }
        newCode(mobile);
        r.replyNewApi(0, "验证码已发送", obj("mobile", mobile));
    }

    private void smsCheck(Req r) throws IOException {
        JsonObject j = r.bodyJson();
        String mobile = str(j, "mobile");
        if (codeMatches(mobile, str(j, "code"))) {
            r.replyNewApi(0, "验证码正确", obj("mobile", mobile));
        } else {
            r.replyNewApi(1, "验证码错误", null);
        }
    }

    private void register(Req r) throws IOException {
        JsonObject j = r.bodyJson();
        String mobile = str(j, "mobile");
        if (!codeMatches(mobile, str(j, "code"))) {
            r.replyNewApi(1, "验证码错误", null);
            return;
        }
        synchronized (users) {
            if (users.containsKey(mobile)) {
                r.replyNewApi(1, "该手机号已注册", null);
                return;
            }
            users.put(mobile, new User(String.valueOf(nextUserId.getAndIncrement()), str(j, "password")));
        }
        r.replyNewApi(0, "注册成功", obj("mobile", mobile));
    }

    private void login(Req r) throws IOException {
        JsonObject j = r.bodyJson();
        String mobile = str(j, "mobile");
        String code = str(j, "code");
        User u = users.get(mobile);
        if (u == null) {
            r.replyNewApi(1, "用户不存在", null);
        } else if (!u.password.equals(str(j, "password"))) {
            r.replyNewApi(1, "用户名或密码错误", null);
        } else if (!code.isEmpty() && !codeMatches(mobile, code)) {
            r.replyNewApi(1, "验证码错误", null);
        } else {
            String token = randomHex(16);
            sessions.put(token, mobile);
            r.replyNewApi(0, "登录成功", obj("token", token, "avatar", WWW + "/avatar/" + mobile + ".png", "userId", u.id));
        }
    }

    private void updatePassword(Req r) throws IOException {
        JsonObject j = r.bodyJson();
        User u = users.get(str(j, "mobile"));
        if (u == null) {
            r.replyNewApi(1, "用户不存在", null);
            return;
        }
        synchronized (u) {
            if (!u.password.equals(str(j, "password"))) {
                r.replyNewApi(1, "原密码错误", null);
                return;
            }
            u.password = str(j, "newPassword");
        }
        r.replyNewApi(0, "密码修改成功", null);
    }

    // ---- files ----

    private void vod(Req r) throws IOException {
        if (!signed(r)) {
            r.reply(403, TEXT, bytes("bad or missing signature"));
        } else if (r.path.substring(r.path.lastIndexOf('/')).contains("_missing")) {
            r.reply(404, TEXT, bytes("no such file: " + r.path));
        } else {
            sendBytes(r, 300000, "video/mp4");
        }
    }

    private boolean signed(Req r) {
        String path = r.ex.getRequestURI().getRawPath();
        String key1 = r.query.get("KEY1");
        if (key1 != null) {
            String key2 = r.query.get("KEY2");
            return key1.equals(md5(wsKey + "//" + r.host() + path + key2)) || key1.equals(md5(wsKey + path + key2));
        }
        String sign = r.query.get("sign");
        return sign != null && sign.equals(md5(txKey + path + r.query.get("t")));
    }

    // byte i = (byte) (path.hashCode() + i * 31), streamed; honours "Range: bytes=N-" (and N-M)
    private static void sendBytes(Req r, int length, String type) throws IOException {
        int hash = r.path.hashCode();
        int from = 0;
        int to = length - 1;
        int status = 200;
        Headers h = r.ex.getResponseHeaders();
        String range = r.ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                h.set("Content-Range", "bytes */" + length);
                r.reply(416, TEXT, new byte[0]);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        r.ex.sendResponseHeaders(status, to - from + 1);
        OutputStream out = r.ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (int i = from; i <= to; ) {
            int n = Math.min(buf.length, to - i + 1);
            for (int k = 0; k < n; k++) {
                buf[k] = (byte) (hash + (i + k) * 31);
            }
            out.write(buf, 0, n);
            i += n;
        }
        out.close();
    }

    // ---- helpers ----

    private static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query;
        final String body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            this.query = decodeForm(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            this.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        Map<String, String> form() throws UnsupportedEncodingException {
            return decodeForm(body);
        }

        JsonObject bodyJson() {
            return parse(body);
        }

        String token() {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    if (part.trim().startsWith("EZMSSO=")) return part.trim().substring("EZMSSO=".length());
                }
            }
            return null;
        }

        String host() {
            String authority = ex.getRequestURI().getRawAuthority();
            return authority != null ? authority : ex.getRequestHeaders().getFirst("Host");
        }

        void replyOldApi(String msg, JsonElement content) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("msg", msg);
            o.add("content", content);
            json(o);
        }

        void replyNewApi(int code, String msg, JsonElement data) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            o.add("data", data == null ? JsonNull.INSTANCE : data);
            json(o);
        }

        void json(JsonElement e) throws IOException {
            reply(200, "application/json; charset=utf-8", bytes(e.toString()));
        }

        void reply(int status, String type, byte[] data) throws IOException {
            send(ex, status, type, data);
        }

        static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private String sessionPhone(Req r) {
        String token = r.token();
        return token == null ? null : sessions.get(token);
    }

    private String newCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static Map<String, String> decodeForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static JsonObject parse(String s) {
        JsonElement e = s == null ? null : JsonParser.parseString(s);
        if (e == null || !e.isJsonObject()) throw new JsonParseException("not a JSON object: " + s);
        return e.getAsJsonObject();
    }

    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String or(String s, String fallback) {
        return s != null ? s : fallback;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            return MD5.getMD5ofStr(s);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int byteCount) {
        byte[] b = new byte[byteCount];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
