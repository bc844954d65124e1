// Stand-in for the app's backend (and, as a plain stand-in, the sign-in service's plain HTTP calls
// and billing); not the real service. It runs on the JDK's own HTTP server and keeps all in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. {@link #start()} binds an ephemeral loopback port (the app's backend URL,
 * returned by {@link #url()}) and, when free, 127.0.0.1:80 and :443 for the host names the code
 * fixes (see stubs/hosts and stubs/server.jks). Routing uses the path only.
 */
public class Backend {
    /** Receives push messages for a bound account; json is the "message" array of the push broadcast. */
    public interface PushSink { void push(String account, String json); }

    interface H { Object h(Req r) throws Exception; }

    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final String KEYSTORE_PASS = "stubpass";
    private static Backend instance;

    /** The live state; replaced by reset(). */
    public volatile Store store;
    private String url;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, H> open = new HashMap<>(), auth = new HashMap<>();
    private final List<PushSink> sinks = new CopyOnWriteArrayList<>();

    /** One request: path without leading slash, merged query/form/multipart parameters, uploaded files. */
    static final class Req {
        String path, base, cookie;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Map<String, List<String>> headers;
        Store.Session s;
        Store.User u;
        final List<String[]> pushes = new ArrayList<>();

        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k, int d) { try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return d; } }
        long l(String k) { try { return Long.parseLong(p(k)); } catch (NumberFormatException e) { return 0; } }
        String h(String k) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(k) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return "";
        }
        /** Starts a fresh session (login) and sends its cookie. */
        Store.Session fresh(Store st) {
            s = st.newSession();
            cookie = "sid=" + s.sid + "; Path=/";
            return s;
        }
    }

    /** A reply other than 200 JSON/text. */
    static final class Out {
        final int code; final String type; final byte[] body;
        Out(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private Backend() {
        reset();
    }

    /** Drops all state (users, sessions, messages ...) and keeps the listeners and push sinks. */
    public synchronized void reset() {
        store = new Store();
        open.clear();
        auth.clear();
        new AppApi(this);
        new SignIn(this);
    }

    void on(String path, boolean needsLogin, H h) { (needsLogin ? auth : open).put(path, h); }

    /** Starts the stand-in once per JVM; later calls return the same instance. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        Backend b = new Backend();
        try {
            // the loopback address the hosts file maps the fixed host names to (127.0.0.1 unless set)
            InetAddress lo = InetAddress.getByName(System.getProperty("stubs.loopback", "127.0.0.1"));
            HttpServer main = b.bind(HttpServer.create(new InetSocketAddress(lo, 0), 0));
            b.url = "http://" + lo.getHostAddress() + ":" + main.getAddress().getPort() + "/";
            try {
                b.bind(HttpServer.create(new InetSocketAddress(lo, 80), 0));
            } catch (IOException e) {
                System.err.println("stand-in server: port 80 not bound: " + e);
            }
            try {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                b.bind(s);
            } catch (Exception e) {
                System.err.println("stand-in server: port 443 not bound: " + e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("stand-in server at " + b.url);
        return instance = b;
    }

    /** Stops every listener; a later start() binds a new port with empty state. */
    public static synchronized void stop() {
        if (instance == null) return;
        for (HttpServer s : instance.servers) s.stop(0);
        instance = null;
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    /** The backend base URL, "http://127.0.0.1:PORT/", for the app's SERVER_URL setting. */
    public String url() { return url; }

    private static SSLContext sslContext() throws Exception {
        File f = new File(System.getProperty("stubs.keystore", "stubs/server.jks"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, KEYSTORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private HttpServer bind(HttpServer s) {
        s.createContext("/", this::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        servers.add(s);
        return s;
    }

    // ---- test API --------------------------------------------------------------------------

    public void addPushSink(PushSink sink) { sinks.add(sink); }

    public void removePushSink(PushSink sink) { sinks.remove(sink); }

    /** Sets a user's coin balance; the only way coins appear (billing never credits any). */
    public synchronized void setCoins(long uid, int coins) { store.user(uid).coins = coins; }

    public synchronized int coins(long uid) { return store.user(uid).coins; }

    /** Records a like (or a visit) from one user to another, as that user's app would. */
    public synchronized void relate(boolean like, long from, long to) { store.edge(like ? store.likes : store.visits, from, to); }

    /** Creates a sign-in account only; its first login leads into the app's registration. */
    public synchronized void createAccount(String account, String password) {
        store.addAccount(account, password);
    }

    /**
     * Creates an account and a complete, discoverable user with a portrait. sex is "0" (male) or
     * "1" (female). Returns the uid.
     */
    public synchronized long createUser(String account, String password, String nick, String sex, int birthYear) {
        if (store.account(account) == null) store.addAccount(account, password);
        Store.User u = store.addUser(account);
        u.f.put("nick", nick);
        u.f.put("sex", sex);
        u.f.put("byear", String.valueOf(birthYear));
        u.f.put("bmonth", "1");
        u.f.put("bday", "1");
        u.portrait = store.addPhoto(u.uid, png(300, 400, "1".equals(sex) ? new Color(0xE9558A) : new Color(0x3F7FBF))).pid;
        u.state = 2;
        return u.uid;
    }

    /** The last SMS code the stand-in "sent" to a mobile, or null. */
    public synchronized String smsCode(String mobile) { return store.smsCodes.get(mobile); }

    /** The text of the last captcha image served. */
    public synchronized String lastCaptcha() { return store.lastCaptcha; }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange x) throws IOException {
        Req r = null;
        Object out;
        try {
            r = read(x);
            synchronized (this) {
                out = route(r);
            }
            for (String[] p : r.pushes) for (PushSink k : sinks) k.push(p[0], p[1]);
        } catch (Exception e) {
            e.printStackTrace();
            out = new Out(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        byte[] body;
        String type;
        int code = 200;
        if (out instanceof Out) {
            code = ((Out) out).code;
            type = ((Out) out).type;
            body = ((Out) out).body;
        } else if (out instanceof byte[]) {
            body = (byte[]) out;
            type = body.length > 1 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else {
            String s = out instanceof JsonElement ? G.toJson((JsonElement) out) : String.valueOf(out);
            type = s.startsWith("<") ? "text/html; charset=UTF-8" : out instanceof JsonElement
                    ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
            body = s.getBytes(StandardCharsets.UTF_8);
        }
        if (r != null && r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        r.headers = x.getRequestHeaders();
        String target = x.getRequestURI().toString();
        int q = target.indexOf('?');
        r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
        String host = r.h("Host");
        if (host.isEmpty()) host = "127.0.0.1:" + x.getLocalAddress().getPort();
        r.base = (x instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host + "/";
        if (q >= 0) form(target.substring(q + 1), false, r.p);
        byte[] body;
        try (InputStream in = x.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = r.h("Content-Type").toLowerCase();
        if (ct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.h("Content-Type"));
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), true, r.p);
        }
        return r;
    }

    /** Parses key=value pairs leniently: bad %-escapes stay as they are; '+' is a space only in bodies. */
    static void form(String s, boolean plus, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            out.put(decode(k, plus), decode(v, plus));
        }
    }

    static String decode(String s, boolean plus) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) {
                b.write(' ');
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) u = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int i = indexOf(b, d, 0);
        while (i >= 0) {
            int s = i + d.length;
            if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
            int he = indexOf(b, crlf2, s), next = he < 0 ? -1 : indexOf(b, d, he + 4);
            if (next < 0) break;
            String head = new String(b, s, he - s, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            Matcher n = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (n.find()) {
                if (head.toLowerCase().contains("filename=")) r.files.put(n.group(1), part);
                else r.p.put(n.group(1), new String(part, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Object route(Req r) throws Exception {
        String sid = null;
        for (String c : r.h("Cookie").split("[;,]")) {
            c = c.trim();
            if (c.startsWith("sid=")) sid = c.substring(4);
        }
        r.s = sid == null ? null : store.sessions.get(sid);
        if (r.s == null) r.fresh(store);
        if (r.s.uid != null) r.u = store.user(r.s.uid);
        if (r.u == null) {
            Long uid = store.tokenUser.get(r.h("TOKEN"));
            if (uid != null && store.user(uid) != null) {
                r.u = store.user(uid);
                r.s.uid = uid;
            }
        }
        if (r.u != null) {
            r.u.lastActive = System.currentTimeMillis();
            r.u.online = true;
        }
        if (r.path.startsWith("photo/")) {
            Store.Photo p = store.photos.get(Store.num(r.path.replaceAll("\\D", "")));
            return p == null ? new Out(404, "text/plain", new byte[0]) : p.data;
        }
        H h = open.get(r.path);
        if (h != null) return h.h(r);
        h = auth.get(r.path);
        if (h != null) return r.u == null ? kv("login", "-1") : h.h(r);
        if (r.path.startsWith("app/") || r.path.startsWith("services/") || r.path.startsWith("api/"))
            return new Out(404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
        return page(r.path);
    }

    /** Plain web pages (terms, policies, help centre ...): one page per path, titled from it. */
    private static String page(String path) {
        String name = path.replaceAll("^.*/", "").replaceAll("\\..*$", "");
        String title = Map.of("regterms", "服务条款", "privacypolicy", "隐私政策", "androidhelpcenter", "帮助中心",
                "sdklist", "第三方SDK目录", "appservicepolicy", "服务协议", "legal", "法律声明", "agreement", "用户协议",
                "mobilewebsite", "登录结果").getOrDefault(name, name.isEmpty() ? "首页" : name);
        return html(title, "<p>" + esc(path) + "</p>");
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    // ---- shared helpers --------------------------------------------------------------------

    /** Queues a push (§5 of server-api.md) for a user, unless the user turned push off. */
    void push(Req r, Store.User to, int type, String title, String text, Object msg) {
        if (to == null || "0".equals(to.push.get("0"))) return;
        JsonObject c = o("msgType", type, "msgTitle", title, "msgContent", text, "msg", msg);
        JsonArray a = new JsonArray();
        a.add(o("user", to.account, "message", o("content", G.toJson(c))));
        r.pushes.add(new String[]{to.account, G.toJson(a)});
    }

    /** Builds a JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return j;
    }

    /** The usual reply envelope: key, value (always a string) and more pairs. */
    static JsonObject kv(String key, Object value, Object... more) {
        JsonObject j = o(more);
        j.addProperty("key", key);
        j.addProperty("value", String.valueOf(value));
        return j;
    }

    static String b64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static byte[] png(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }
}
