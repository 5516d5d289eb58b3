// Stand-in for the app's server: a small working replacement backed by stubs/resources/stubserver/data.json, for tests and the README's start example.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {
    private static final String[] COURSE_FIELDS =
            {"id", "courseName", "coursePrice", "strikeoutPrice", "courseImg", "courseDetail"};
    private static HttpServer server;
    private static ExecutorService pool;
    private static JSONObject data;

    private StandInServer() {}

    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            if (data == null) data = new JSONObject(new String(read("/stubserver/data.json"), "UTF-8"));
            HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            s.createContext("/api", new HttpHandler() {
                @Override public void handle(HttpExchange ex) throws IOException { api(ex); }
            });
            HttpHandler files = new HttpHandler() {
                @Override public void handle(HttpExchange ex) throws IOException { file(ex); }
            };
            s.createContext("/adminImage/course/", files);
            s.createContext("/adminImage/pdfFile/", files);
            s.createContext("/video/", files);
            pool = Executors.newFixedThreadPool(4);
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdown();
        server = null;
        pool = null;
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), "UTF-8"));
        }
        try {
            send(ex, 200, "application/json", answer(f).toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static JSONObject answer(Map<String, String> f) throws Exception {
        if (get(f, "ktx").isEmpty() || get(f, "ktxx").isEmpty()) return fail("Unknown app");
        switch (get(f, "tag")) {
            case "myCourses": return courses(f, true);
            case "allCourses": return courses(f, false);
            case "courseInfo": return courseInfo(get(f, "courseId"));
            case "courseSubjects": return subjects(get(f, "courseId"));
            case "myCoursePdf": return pdfs(f, true);
            case "allCoursePdf": return pdfs(f, false);
            default: return fail("Unknown request");
        }
    }

    private static JSONObject courses(Map<String, String> f, boolean mine) throws Exception {
        Map<String, JSONObject> bought = purchases(get(f, "userId"));
        if (mine && bought == null) return fail("User not found");
        boolean ebook = "true".equals(get(f, "ebook"));
        JSONArray all = data.getJSONArray("courses"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            JSONObject p = bought == null ? null : bought.get(c.getString("id"));
            if ((mine && p == null) || (ebook && !c.optBoolean("ebook"))) continue;
            JSONObject o = courseFields(c).put("assignedId", p == null ? JSONObject.NULL : p.get("assignedId"));
            if (p != null) o.put("expiryDate", p.get("expiryDate"));
            out.put(o);
        }
        return out.length() == 0 ? fail("No e-book course found") : ok().put("courses", out);
    }

    private static JSONObject courseInfo(String courseId) throws Exception {
        JSONObject c = find("courses", courseId);
        if (c == null) return fail("Course not found");
        JSONArray plans = new JSONArray(), src = c.getJSONArray("plans");
        for (int i = 0; i < src.length(); i++) {
            JSONObject p = src.getJSONObject(i);
            plans.put(new JSONObject().put("coursePackageId", p.getString("coursePackageId"))
                    .put("amount", p.getString("amount"))
                    .put("packageDisplayName", p.getString("packageDisplayName")));
        }
        return ok().put("courses", new JSONArray().put(courseFields(c))).put("plans", plans);
    }

    private static JSONObject subjects(String courseId) throws Exception {
        if (find("courses", courseId) == null) return fail("Course not found");
        JSONArray all = data.getJSONArray("subjects"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (!courseId.equals(s.getString("courseId"))) continue;
            out.put(new JSONObject().put("id", s.getString("id"))
                    .put("subjectName", s.getString("subjectName")).put("courseId", courseId));
        }
        return out.length() == 0 ? fail("No subject found") : ok().put("subjects", out);
    }

    private static JSONObject pdfs(Map<String, String> f, boolean mine) throws Exception {
        JSONObject s = find("subjects", get(f, "subjectId"));
        if (s == null) return fail("Subject not found");
        Map<String, JSONObject> bought = purchases(get(f, "userId"));
        boolean owns = bought != null && bought.containsKey(s.getString("courseId"));
        if (mine && !owns) return fail("Course not purchased");
        JSONArray all = data.getJSONArray("pdfs"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!s.getString("id").equals(p.getString("subjectId"))) continue;
            if (!owns && !"public".equals(p.getString("access"))) continue;
            out.put(new JSONObject().put("id", p.getString("id")).put("pdfTitle", p.getString("pdfTitle"))
                    .put("pdfFile", p.getString("pdfFile")).put("access", p.getString("access"))
                    .put("downloadMode", p.getInt("downloadMode")));
        }
        return out.length() == 0 ? fail("No PDF found") : ok().put("pdf", out);
    }

    /** courseId -> purchase of that user, or null if the user is unknown. */
    private static Map<String, JSONObject> purchases(String userId) throws Exception {
        JSONObject u = find("users", userId);
        if (u == null) return null;
        Map<String, JSONObject> m = new HashMap<>();
        JSONArray c = u.getJSONArray("courses");
        for (int i = 0; i < c.length(); i++) m.put(c.getJSONObject(i).getString("courseId"), c.getJSONObject(i));
        return m;
    }

    private static JSONObject find(String list, String id) throws Exception {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        return null;
    }

    private static JSONObject courseFields(JSONObject c) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : COURSE_FIELDS) o.put(k, c.getString(k));
        return o;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", true).put("message", "");
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static String get(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
        byte[] b = name.isEmpty() || name.contains("/") || name.contains("..") ? null : read("/stubserver/files/" + name);
        if (b == null) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Classpath resource bytes, or null if missing. */
    private static byte[] read(String resource) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(resource);
        if (in == null) return null;
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
