package com.learn.sxzjpx.stub;

// Stand-in for the training site's server: the app's /device/*.do endpoints and the courseware files,
// working on stubs/server/data. The app reaches it through http(s).proxyHost/http(s).proxyPort; it serves the site
// over TLS with a certificate it makes at start (https.proxyPort is a CONNECT tunnel to the HttpServer), and requests,
// in origin or absolute form, are dispatched on the path. Form field "param" = Base64(AES/ECB(JSON)).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class TrainingServer {
    private static final byte[] KEY = "sxzjpx#device@16".getBytes(ISO_8859_1);
    private static final String[] Q = {"", "lc", "bq", "gq"};
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final String PASS = "training-server";
    private static SSLContext tls;

    private final File dir;
    private final JsonObject db;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    /** course_id -> playable manifest items in flat order: {identifier, identifierref, href}. */
    private final Map<Integer, List<String[]>> items = new HashMap<>();
    /** user_id + "/" + course_id -> studied seconds per chapter. */
    private final Map<String, Study> study = new HashMap<>();
    private final Map<String, byte[]> faces = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket tunnel;
    private final ExecutorService pool;

    private static final class Study {
        final double[] sec;
        final boolean[] done;
        int last;

        Study(int n) {
            sec = new double[n];
            done = new boolean[n];
        }
    }

    public static TrainingServer start() throws IOException {
        tls();
        TrainingServer s = new TrainingServer(new File(System.getProperty("stub.data", "stubs/server/data")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.tunnelPort()));
        return s;
    }

    /** The site's key and certificate, made by keytool once per JVM; HttpsURLConnection's default factory trusts only it. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        String ks = System.getProperty("stub.keystore");
        try {
            if (ks == null) {
                File f = File.createTempFile("training-server", ".p12");
                f.delete();
                f.deleteOnExit();
                Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "site",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12", "-keystore", f.getPath(),
                        "-storepass", PASS, "-dname", "CN=www.training-site.example", "-ext", "SAN=dns:www.training-site.example,"
                        + "dns:cdn.download-site.example,dns:www.portal.example,dns:www.training-portal.example,dns:www.edu-portal.example")
                        .redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes());
                if (p.waitFor() != 0) throw new IOException("keytool: " + out);
                System.setProperty("stub.keystore", ks = f.getPath());
            }
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                k.load(in, PASS.toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(k, PASS.toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(k);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
            return tls = c;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("no TLS for the stub", e);
        }
    }

    private TrainingServer(File dir) throws IOException {
        this.dir = dir;
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(c.get("course_id").getAsInt(), c);
            items.put(c.get("course_id").getAsInt(), manifest(new File(dir, "courseware/" + s(c, "course_no") + "/imsmanifest.xml")));
        }
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(s(u, "id"), u);
            JsonObject st = u.getAsJsonObject("study");
            if (st != null) for (Map.Entry<String, JsonElement> m : st.entrySet()) {
                JsonArray a = m.getValue().getAsJsonArray();
                JsonObject c = courses.get(Integer.parseInt(m.getKey()));
                Study y = study(s(u, "id"), c);
                for (int k = 0; k < a.size() && k < y.sec.length; k++) mark(y, k, a.get(k).getAsDouble(), dur(c, k, 0), false);
            }
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "training-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::tunnel);
    }

    /** A course as the site lists it (for the start host's "open" command). */
    public String course(int courseId) {
        return course(courses.get(courseId), "").toString();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The https proxy's port. */
    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException e) { // already closed
        }
        http.stop(0);
        pool.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (String.valueOf(tunnelPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Answers an https proxy's CONNECT on c and returns the server end of TLS over it, with the site's certificate. */
    public static Socket connect(Socket c) throws IOException {
        InputStream in = c.getInputStream();
        for (int n = 0, b; n < 4; n = b == "\r\n\r\n".charAt(n) ? n + 1 : b == '\r' ? 1 : 0)
            if ((b = in.read()) < 0) throw new EOFException("no CONNECT");
        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
        SSLSocket t = (SSLSocket) tls().getSocketFactory().createSocket(c, c.getInetAddress().getHostAddress(), c.getPort(), true);
        t.setUseClientMode(false);
        return t;
    }

    /** Each tunnel connection: TLS in, the decrypted bytes to and from the HttpServer's port. */
    private void tunnel() {
        try {
            while (true) {
                Socket c = tunnel.accept();
                pool.execute(() -> {
                    try (Socket raw = c) {
                        Socket t = connect(raw), up = new Socket(InetAddress.getLoopbackAddress(), port());
                        raw.setTcpNoDelay(true); // each TLS record and HTTP piece goes on at once
                        up.setTcpNoDelay(true);
                        pool.execute(() -> pipe(t, up));
                        pipe(up, t);
                    } catch (IOException | RuntimeException e) { // the client went away, or stop()
                    }
                });
            }
        } catch (IOException | RuntimeException e) { // stop() closed the tunnel
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) { // closed by the other direction
        }
    }

    private static List<String[]> manifest(File f) throws IOException {
        List<String[]> r = new ArrayList<>();
        if (!f.isFile()) return r;
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            Map<String, String> href = new HashMap<>();
            NodeList rs = d.getElementsByTagName("resource");
            for (int i = 0; i < rs.getLength(); i++) {
                Element e = (Element) rs.item(i);
                href.put(e.getAttribute("identifier"), e.getAttribute("href"));
            }
            NodeList is = d.getElementsByTagName("item"); // document order = flat chapter order
            for (int i = 0; i < is.getLength(); i++) {
                Element e = (Element) is.item(i);
                String ref = e.getAttribute("identifierref");
                if (href.containsKey(ref)) r.add(new String[]{e.getAttribute("identifier"), ref, href.get(ref)});
            }
        } catch (Exception e) {
            throw new IOException("bad manifest " + f, e);
        }
        return r;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/device/")) device(ex, path.substring(8));
            else courseware(ex, path);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void device(HttpExchange ex, String name) throws IOException {
        JsonObject p;
        try {
            p = params(ex);
        } catch (GeneralSecurityException | RuntimeException e) { // bad Base64, cipher text, JSON or %-escape
            send(ex, 200, "application/json; charset=utf-8", no(0, "参数错误").toString().getBytes(UTF_8));
            return;
        }
        Object r;
        synchronized (this) {
            r = call(name, p);
        }
        if (r == null) send(ex, 404, "application/json; charset=utf-8", no(0, "接口不存在").toString().getBytes(UTF_8));
        else if (r instanceof String) send(ex, 200, "text/html; charset=utf-8", ((String) r).getBytes(UTF_8));
        else send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    private static JsonObject params(HttpExchange ex) throws IOException, GeneralSecurityException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("multipart/")) {
            String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
            for (String part : bo.toString("ISO-8859-1").split(Pattern.quote(b))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                p.addProperty(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        } else {
            form(p, bo.toString("UTF-8"));
        }
        String enc = s(p, "param");
        if (!enc.isEmpty()) {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            String json = new String(c.doFinal(Base64.getMimeDecoder().decode(enc.replace(' ', '+'))), UTF_8);
            for (Map.Entry<String, JsonElement> m : JsonParser.parseString(json).getAsJsonObject().entrySet())
                p.add(m.getKey(), m.getValue());
        }
        return p;
    }

    private static void form(JsonObject p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Object call(String name, JsonObject p) {
        String uid = s(p, "user_id");
        JsonObject u = users.get(uid), r;
        switch (name) {
            case "login.do": {
                u = null;
                for (JsonObject x : users.values()) if (s(x, "username").equals(s(p, "username"))) u = x;
                if (u == null || !s(u, "password").equals(s(p, "password"))) return no(0, "用户名或密码错误");
                if (i(u, "status") != 1) return no(0, "账号已停用");
                String openid = s(p, "openid");
                if (!openid.isEmpty()) {
                    for (JsonObject x : users.values()) if (openid.equals(s(x, "openid"))) x.addProperty("openid", "");
                    u.addProperty("openid", openid);
                }
                return login(u, s(u, "openid"), "登录成功");
            }
            case "wx_login.do": {
                String openid = s(db.getAsJsonObject("wechat"), s(p, "code"));
                if (openid.isEmpty()) return no(0, "微信授权失败");
                for (JsonObject x : users.values())
                    if (openid.equals(s(x, "openid"))) return i(x, "status") == 1 ? login(x, openid, "登录成功") : no(0, "账号已停用");
                return login(null, openid, "您未绑定微信，请登录并绑定微信");
            }
            case "change_password.do":
                if (u == null || !s(u, "password").equals(s(p, "old_password"))) return no(0, "原密码错误");
                if (s(p, "new_password").isEmpty()) return no(0, "新密码不能为空");
                u.addProperty("password", s(p, "new_password"));
                return no(1, "修改成功");
            case "version_check.do": {
                boolean up = newer(s(db, "version"), s(p, "version"));
                r = no(1, up ? "发现新版本 " + s(db, "version") : "已是最新版本");
                r.addProperty("version", s(db, "version"));
                r.addProperty("update", up ? 1 : 0);
                return r;
            }
            case "user_status.do":
                if (uid.isEmpty()) return no(1, "");
                if (u == null) return no(0, "账号不存在");
                r = no(i(u, "status") == 1 ? 1 : 0, i(u, "status") == 1 ? "" : "账号已停用");
                r.addProperty("user_status", i(u, "status"));
                return r;
            case "user_course.do":
            case "user_record_year.do": {
                if (u == null) return no(0, "用户不存在");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : u.getAsJsonArray("courses")) mine.add(courses.get(e.getAsInt()));
                r = list(mine, uid, mine);
                if (name.equals("user_record_year.do")) r.remove("courses");
                return r;
            }
            case "course!elective.do": {
                JsonObject c = courses.get(i(p, "course_id"));
                if (u == null || c == null) return no(0, "课程不存在");
                if (chosen(u, c)) return no(1, "选课成功");
                if (i(c, "is_elective") == 0) return no(2, "选课已结束");
                u.getAsJsonArray("courses").add(i(c, "course_id"));
                return no(1, "选课成功");
            }
            case "course!play.do": {
                JsonObject c = courses.get(i(p, "course_id"));
                return c == null ? no(0, "课程不存在") : list(Collections.singletonList(c), uid, courses.values());
            }
            case "course!year.do":
            case "recommend.do": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : courses.values()) {
                    if (name.equals("recommend.do") ? i(c, "is_elective") == 1 && (u == null || !chosen(u, c))
                            : (s(p, "year").isEmpty() || s(p, "year").equals(s(c, "create_time")))
                            && (s(p, "course_type").isEmpty() || s(p, "course_type").equals(s(c, "course_type"))))
                        l.add(c);
                }
                return list(l, uid, courses.values());
            }
            case "study_sync.do":
                return u == null ? no(0, "用户不存在") : sync(uid, p);
            case "user_course_study.do":
                if (u == null) return no(0, "用户不存在");
                tokens.put(uid, UUID.randomUUID().toString());
                r = no(1, "");
                r.addProperty("check_status", 1);
                r.addProperty("token", tokens.get(uid));
                return r;
            case "user_course_check.do": {
                boolean ok = !s(p, "token").isEmpty() && s(p, "token").equals(tokens.get(uid));
                r = no(1, ok ? "" : "您已在其他设备学习");
                r.addProperty("check_status", ok ? 1 : 0);
                return r;
            }
            case "user_record.do":
                return record(u, uid, s(p, "year"), s(p, "digest"));
            case "face_setup.do": {
                if (u == null) return no(0, "用户不存在");
                byte[] img = Base64.getMimeDecoder().decode(s(p, "image"));
                if (img.length == 0) return no(0, "人脸图片为空");
                faces.put(uid, img);
                u.addProperty("face_status", 1);
                return no(1, "人脸采集成功");
            }
            case "face_seted.do":
                r = u == null ? no(0, "用户不存在") : no(1, "");
                r.addProperty("face_status", u == null ? 0 : i(u, "face_status"));
                return r;
            case "face_match.do": {
                byte[] a = faces.get(uid), b = Base64.getMimeDecoder().decode(s(p, "image"));
                if (a == null) return no(0, "请先采集人脸");
                long diff = 0;
                for (int k = 0; a.length == b.length && k < a.length; k++) diff += Math.abs((a[k] & 255) - (b[k] & 255));
                return a.length == b.length && diff <= 12L * a.length ? no(1, "验证成功") : no(0, "人脸验证失败");
            }
            case "exception!push.do":
                return no(1, "");
            case "register.do":
                return register(s(p, "username"), s(p, "password"), s(p, "realname"));
            case "course_survey.do": {
                JsonObject c = courses.get(i(p, "courseid"));
                if (!s(p, "score").isEmpty()) return page("提交成功", "<p>感谢您的评价。</p>");
                StringBuilder f = new StringBuilder("<form method=\"post\"><p>" + (c == null ? "" : esc(s(c, "course_name"))) + "</p>");
                for (String k : new String[]{"user_id", "courseid"}) f.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(s(p, k))).append("\">");
                for (String k : new String[]{"3满意", "2一般", "1不满意"}) f.append("<label><input type=\"radio\" name=\"score\" value=\"").append(k.charAt(0)).append("\">").append(k.substring(1)).append("</label>");
                return page("课程评价", f.append("<p><button type=\"submit\">提交</button></p></form>").toString());
            }
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject u, String openid, String msg) {
        JsonObject r = no(1, msg), b = null;
        if (u != null) {
            b = new JsonObject();
            for (String k : new String[]{"id", "realname", "uuid"}) b.addProperty(k, s(u, k));
            b.addProperty("status", i(u, "status"));
            b.addProperty("message", "");
            b.addProperty("client_id", "");
            b.addProperty("face_status", i(u, "face_status"));
        }
        r.add("user", b == null ? JsonNull.INSTANCE : b);
        r.addProperty("openid", openid);
        for (String k : new String[]{"qq", "tel", "system_uuid", "system_name"}) r.addProperty(k, s(db, k));
        return r;
    }

    /** {status, message, years (of yearsOf, newest first), courses}. */
    private JsonObject list(List<JsonObject> cs, String uid, Collection<JsonObject> yearsOf) {
        JsonObject r = no(1, cs.isEmpty() ? "暂无课程" : "");
        JsonArray a = new JsonArray(), ys = new JsonArray();
        for (JsonObject c : cs) a.add(course(c, uid));
        TreeSet<String> years = new TreeSet<>(Collections.reverseOrder());
        for (JsonObject c : yearsOf) years.add(s(c, "create_time"));
        for (String y : years) ys.add(y);
        r.add("years", ys);
        r.add("courses", a);
        return r;
    }

    /** CourseBean shape of a course with the user's study on it. */
    private JsonObject course(JsonObject c, String uid) {
        JsonObject r = c.deepCopy();
        JsonArray src = c.getAsJsonArray("chapters"), ch = new JsonArray();
        List<String[]> it = items.get(i(c, "course_id"));
        Study st = study.get(uid + "/" + i(c, "course_id"));
        int n = src.size(), done = 0;
        double sum = 0, sec = 0;
        for (int k = 0; k < n; k++) {
            JsonObject o = src.get(k).getAsJsonObject(), x = new JsonObject();
            double pr = st == null ? 0 : st.done[k] ? 100 : Math.min(100, st.sec[k] * 100 / Math.max(1, i(o, "duration")));
            x.addProperty("id", k + 1);
            x.addProperty("name", s(o, "name"));
            x.addProperty("duration", i(o, "duration"));
            x.addProperty("url", k < it.size() ? s(c, "courseware_url") + "/" + it.get(k)[2] : "");
            x.addProperty("progress", round(pr));
            ch.add(x);
            sum += pr;
            sec += st == null ? 0 : st.sec[k];
            if (st != null && st.done[k]) done++;
        }
        r.add("chapters", ch);
        r.addProperty("chapter_total", String.valueOf(n));
        r.addProperty("chapter_completed", String.valueOf(done));
        r.addProperty("progress", n == 0 ? 0 : round(sum / n));
        r.addProperty("status", n > 0 && done == n ? 1 : 0);
        r.addProperty("learning_time", (int) (sec / 60));
        r.addProperty("last_chapter", st == null || st.last == 0 ? "" : String.valueOf(st.last));
        return r;
    }

    private Study study(String uid, JsonObject c) {
        String key = uid + "/" + i(c, "course_id");
        if (!study.containsKey(key)) study.put(key, new Study(c.getAsJsonArray("chapters").size()));
        return study.get(key);
    }

    /** Seconds of chapter k from the data, else the player's figure. */
    private static double dur(JsonObject c, int k, int reported) {
        int d = i(c.getAsJsonArray("chapters").get(k).getAsJsonObject(), "duration");
        return d > 0 ? d : Math.max(1, reported);
    }

    private static void mark(Study st, int k, double add, double dur, boolean finished) {
        st.sec[k] = Math.min(dur, st.sec[k] + Math.max(0, add));
        if (finished || st.sec[k] >= dur) st.done[k] = true;
    }

    /** Reads CourseStudyUtil's records: [{course_id, scorm: [ScormSync...]}] under data/course/courses. */
    private JsonObject sync(String uid, JsonObject p) {
        JsonArray out = new JsonArray();
        Map<Integer, JsonObject> seen = new LinkedHashMap<>();
        for (JsonElement e : arr(p, "data", "course", "courses")) {
            if (!e.isJsonObject()) continue;
            JsonObject c = courses.get(i(e.getAsJsonObject(), "course_id"));
            if (c == null) continue;
            Study st = study(uid, c);
            int n = c.getAsJsonArray("chapters").size();
            List<String[]> it = items.get(i(c, "course_id"));
            for (JsonElement se : arr(e, "scorm", "scorms", "sco")) {
                if (!se.isJsonObject()) continue;
                JsonObject o = se.getAsJsonObject();
                int k = i(o, "sco_index") - 1;
                for (int j = 0; k < 0 && j < it.size(); j++)
                    if (s(o, "sco_id").equals(it.get(j)[0]) || s(o, "sco_id").equals(it.get(j)[1])) k = j;
                if (k < 0 || k >= n) continue;
                mark(st, k, i(o, "session_time"), dur(c, k, i(o, "duration")), i(o, "scorm_status") == 2);
                st.last = k + 1;
            }
            seen.put(i(c, "course_id"), c);
        }
        for (JsonObject c : seen.values()) {
            JsonObject full = course(c, uid), x = new JsonObject();
            for (String k : new String[]{"course_id", "chapter_completed", "chapter_total", "progress", "status", "learning_time", "last_chapter", "chapters"})
                x.add(k, full.get(k));
            out.add(x);
        }
        JsonObject r = no(1, "同步成功");
        r.add("course", out);
        return r;
    }

    /** The array under the first present key (a JSON string is parsed first); a lone object is a one-element array. */
    private static JsonArray arr(JsonElement e, String... keys) {
        JsonArray a = new JsonArray();
        if (e != null && e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException x) {
                return a;
            }
        }
        if (e == null || e.isJsonNull()) return a;
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonObject()) {
            for (String k : keys) if (e.getAsJsonObject().has(k)) return arr(e.getAsJsonObject().get(k), keys);
            a.add(e);
        }
        return a;
    }

    private String record(JsonObject u, String uid, String year, String digest) {
        if (u == null || !md5(uid + s(u, "uuid")).equalsIgnoreCase(digest)) return page("校验失败", "<p>链接无效，请重新进入。</p>");
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>课程</th><th>学时(分钟)</th><th>学习时间(分钟)</th><th>进度</th><th>状态</th></tr>");
        for (JsonElement e : u.getAsJsonArray("courses")) {
            JsonObject c = course(courses.get(e.getAsInt()), uid);
            if (!year.equals(s(c, "create_time"))) continue;
            b.append("<tr><td>").append(esc(s(c, "course_name"))).append("</td><td>").append(s(c, "period"))
                    .append("</td><td>").append(s(c, "learning_time")).append("</td><td>").append(s(c, "progress"))
                    .append("%</td><td>").append(i(c, "status") == 1 ? "已完成" : "学习中").append("</td></tr>");
        }
        return page(esc(year) + "年研修记录", b.append("</table>").toString());
    }

    private String register(String name, String pwd, String real) {
        if (name.isEmpty() || pwd.isEmpty())
            return page("注册账号", "<form method=\"post\"><p>用户名 <input name=\"username\"></p><p>密码 <input type=\"password\" name=\"password\"></p>"
                    + "<p>姓名 <input name=\"realname\"></p><p><button type=\"submit\">注册</button></p></form>");
        for (JsonObject x : users.values()) if (s(x, "username").equals(name)) return page("用户名已存在", "");
        int id = 1000;
        for (String k : users.keySet()) id = Math.max(id, Integer.parseInt(k));
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(id + 1));
        u.addProperty("username", name);
        u.addProperty("password", pwd);
        u.addProperty("realname", real.isEmpty() ? name : real);
        u.addProperty("status", 1);
        u.addProperty("face_status", 0);
        u.addProperty("uuid", UUID.randomUUID().toString());
        u.addProperty("openid", "");
        u.add("courses", new JsonArray());
        users.put(String.valueOf(id + 1), u);
        return page("注册成功", "<p>请返回应用登录：" + esc(name) + "</p>");
    }

    // ---------------------------------------------------------------- courseware files

    private void courseware(HttpExchange ex, String path) throws IOException {
        for (JsonObject c : courses.values()) {
            String base = URI.create(s(c, "courseware_url")).getPath() + "/";
            if (!path.startsWith(base)) continue;
            String rest = path.substring(base.length());
            File mf = new File(dir, "courseware/" + s(c, "course_no") + "/imsmanifest.xml");
            if (rest.equals("imsmanifest.xml") && mf.isFile()) {
                send(ex, 200, "text/xml; charset=utf-8", Files.readAllBytes(mf.toPath()));
                return;
            }
            List<String[]> it = items.get(i(c, "course_id"));
            for (int k = 0; k < it.size(); k++) {
                String d = it.get(k)[2].substring(0, it.get(k)[2].lastIndexOf('/') + 1);
                for (int q = 1; q <= 3; q++) if (rest.equals(d + Q[q] + ".mp4")) {
                    media(ex, k + 1, q);
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    /** Generated chapter media: (64 + n) KB for bq, half for lc, double for gq; honours "Range: bytes=". */
    private static void media(HttpExchange ex, int n, int q) throws IOException {
        long len = (64 + n) * 512L << (q - 1), from = 0, to = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] a = range.substring(6).split(",")[0].split("-", 2);
            try {
                if (a[0].trim().isEmpty()) from = Math.max(0, len - Long.parseLong(a[1].trim()));
                else from = Long.parseLong(a[0].trim());
                if (!a[0].trim().isEmpty() && a.length > 1 && !a[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(a[1].trim()));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                from = len;
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        if (head) return;
        OutputStream os = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long p = from; p <= to; ) {
            int m = (int) Math.min(buf.length, to - p + 1);
            for (int j = 0; j < m; j++) buf[j] = (byte) (((p + j) * 2654435761L >>> 11) + n * 7 + q);
            os.write(buf, 0, m);
            p += m;
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject no(int status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean chosen(JsonObject u, JsonObject c) {
        for (JsonElement e : u.getAsJsonArray("courses")) if (e.getAsInt() == i(c, "course_id")) return true;
        return false;
    }

    private static boolean newer(String latest, String have) {
        String[] a = latest.split("\\."), b = have.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            int x = k < a.length ? num(a[k]) : 0, y = k < b.length ? num(b[k]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
