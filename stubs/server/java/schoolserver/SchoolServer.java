// Replacement for the school server the app talks to: a small in-memory server on com.sun.net.httpserver (127.0.0.1 only).
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SchoolServer {
    static final long LOCK_SECONDS = 120;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, String> TEMPLATES = Map.of(
            "2", "<h3>会议记录</h3><p>会议主题：</p><p>会议时间：</p><p>会议地点：</p><p>参会人员：</p><p>会议内容：</p><p>会议决议：</p>",
            "3", "<h3>听课记录</h3><p>授课教师：</p><p>学科：</p><p>班级：</p><p>课题：</p><p>听课时间：</p><p>教学过程：</p><p>评价与建议：</p>");

    // ---- seed and state ----
    static class Seed { String schoolId, schoolName; List<User> users; UpdateSettings update; }
    static class User { String userId, userName, password, name, teacherId, department, avatar; transient String token; }
    static class UpdateSettings { String version, info, apk; boolean force; }
    static class Notebook { String id, owner, name; int isDefault; long createTime, updateTime, seq; }
    static class Note { String id, owner, name, content, moduleId; int noteType; long time, seq; }
    static class Group { String id, creator, name, notice, portraitRmId; long seq; Set<String> members = new LinkedHashSet<>(); List<Msg> msgs = new ArrayList<>(); }
    static class Msg { String id, userId, content; int type; long time; }
    record Stored(String contentType, byte[] data) {}
    record Lock(String token, long expires) {}
    record Part(String fileName, String contentType, byte[] data) {}

    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>(), byToken = new HashMap<>();
    private final Map<String, List<Notebook>> books = new HashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private final Map<String, Lock> locks = new HashMap<>();
    private final String runTag = Long.toString(System.currentTimeMillis() % 1_000_000_000L, 36);
    private long seq, nextBook = 4, nextNote = 1001, nextGroup = 1, nextFile = 1;
    private byte[] apk;

    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "school-server"); t.setDaemon(true); return t; });
    private final List<Route> routes = new ArrayList<>();

    // ---- start / stop / settings (test API) ----
    public static void main(String[] args) throws Exception {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) s.addPort(Integer.parseInt(args[i]));
        System.out.println("School server replacement listening on " + s.getBaseUrl()
                + (args.length > 1 ? " (and ports " + String.join(", ", Arrays.asList(args).subList(1, args.length)) + ")" : ""));
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from -Dschoolserver.seed or stubs/server/seed.json. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer s = new SchoolServer(Path.of(System.getProperty("schoolserver.seed", "stubs/server/seed.json")));
        s.addPort(port);
        return s;
    }

    /** Also listens on 127.0.0.1:port with the same state, e.g. 80 for updates.example / images.example. */
    public SchoolServer addPort(int port) throws IOException {
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        hs.createContext("/", this::exchange);
        hs.setExecutor(pool);
        hs.start();
        servers.add(hs);
        return this;
    }

    public int getPort() { return servers.get(0).getAddress().getPort(); }
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }
    public void stop() { servers.forEach(s -> s.stop(0)); pool.shutdownNow(); }
    public synchronized void setUpdateVersion(String version) { seed.update.version = version; apk = makeApk(); }
    public synchronized void setUpdateForce(boolean force) { seed.update.force = force; }
    public synchronized void setUpdateInfo(String info) { seed.update.info = info; }

    SchoolServer(Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) { seed = GSON.fromJson(r, Seed.class); }
        for (User u : seed.users) users.put(u.userId, u);
        apk = makeApk();
        routes();
    }

    // ---- HTTP plumbing ----
    interface Handler { Resp handle(Req r) throws Exception; }
    record Route(String method, Pattern path, boolean auth, Handler h) {}
    record Resp(int status, String type, byte[] body) {}
    static class Req {
        String method, host, token; Matcher m; User user;
        Map<String, String> params = new HashMap<>(); Map<String, Part> files = new HashMap<>();
        String id() { return m.group(1); }
        String base() { return "http://" + host + "/"; }
    }

    private void on(String method, String regex, boolean auth, Handler h) { routes.add(new Route(method, Pattern.compile(regex), auth, h)); }

    private void exchange(HttpExchange ex) throws IOException {
        Resp r;
        try {
            r = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, "服务器错误: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type());
            byte[] b = r.body() == null ? new byte[0] : r.body();
            ex.sendResponseHeaders(r.status(), b.length == 0 ? -1 : b.length);
            if (b.length > 0) ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        q.token = ex.getRequestHeaders().getFirst("Authorization");
        parseForm(ex.getRequestURI().getRawQuery(), q.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.startsWith("multipart/form-data")) parseMultipart(body, ct, q);
        else if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), q.params);
        URI uri = ex.getRequestURI(); // a "//x/y" target parses as authority x: keep it as path
        String path = ((uri.getScheme() == null && uri.getAuthority() != null ? uri.getAuthority() : "") + uri.getPath()).replaceFirst("^/+", "");
        synchronized (this) {
            for (Route rt : routes) {
                Matcher m = rt.path().matcher(path);
                if (!rt.method().equals(q.method) || !m.matches()) continue;
                q.m = m;
                if (rt.auth()) {
                    q.user = q.token == null ? null : byToken.get(q.token);
                    if (q.user == null) return text(401, "未登录或登录已过期");
                }
                return rt.h().handle(q);
            }
        }
        return text(404, "没有这个地址: " + q.method + " /" + path);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    static void parseMultipart(byte[] body, String contentType, Req q) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
            String name = header(headers, "name"), fileName = header(headers, "filename");
            Matcher ctm = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(headers);
            if (fileName != null) q.files.put(name, new Part(dec(fileName), ctm.find() ? ctm.group(1) : null, data));
            else if (name != null) q.params.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String header(String headers, String attr) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static Resp json(int status, Object o) { return new Resp(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    static Resp json(Object o) { return json(200, o); }
    static Resp text(int status, String s) { return new Resp(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    static Resp empty(int status) { return new Resp(status, "text/plain; charset=utf-8", null); }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static long now() { return System.currentTimeMillis() / 1000L; }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    // ---- helpers over the state ----
    private List<Notebook> books(User u) {
        return books.computeIfAbsent(u.userId, k -> {
            List<Notebook> l = new ArrayList<>();
            String[] names = {"个人笔记", "会议笔记", "听课笔记"};
            for (int i = 0; i < 3; i++) l.add(book(String.valueOf(i + 1), u, names[i], 1));
            return l;
        });
    }

    private Notebook book(String id, User u, String name, int isDefault) {
        Notebook b = new Notebook();
        b.id = id; b.owner = u.userId; b.name = name; b.isDefault = isDefault;
        b.createTime = b.updateTime = now(); b.seq = ++seq;
        return b;
    }

    private Notebook findBook(User u, String id) { return books(u).stream().filter(b -> b.id.equals(id)).findFirst().orElse(null); }
    private void touch(Note n) {
        if (n.noteType != 0) return;
        Notebook b = findBook(users.get(n.owner), n.moduleId);
        if (b != null) b.updateTime = now();
    }

    private boolean member(User u, Group g) { return g != null && g.members.contains(u.userId); }
    private boolean canSee(User u, Note n) { return n.noteType == 1 ? member(u, groups.get(n.moduleId)) : n.owner.equals(u.userId); }

    /** Returns the note, or an error response through the holder. */
    private Note note(Req q, String id, Resp[] err) {
        Note n = notes.get(id);
        if (n == null) err[0] = text(404, "笔记不存在");
        else if (!canSee(q.user, n)) { err[0] = text(401, "无权访问该笔记"); n = null; }
        return n;
    }

    private Map<String, Object> noteJson(Note n) {
        return m("id", n.id, "name", n.name, "content", n.content, "moduleId", n.moduleId, "noteType", n.noteType,
                "time", n.time, "userId", n.owner, "userName", users.get(n.owner).name);
    }

    private String avatarUrl(Req q, User u) { return q.base() + "avatar/" + u.userId + ".png"; }
    private String fileUrl(Req q, String id) { return id == null || !files.containsKey(id) ? null : q.base() + "teacher/jsbj/files/" + id + ".do"; }

    private void msg(Group g, User actor, int type, String content, String noteId) {
        Msg x = new Msg();
        x.id = noteId != null ? noteId : "m" + (++seq);
        x.userId = actor.userId; x.type = type; x.content = content; x.time = now();
        g.msgs.add(x);
    }

    private Group group(Req q, String id, Resp[] err) {
        Group g = groups.get(id);
        if (g == null) err[0] = text(404, "协作组不存在");
        else if (!member(q.user, g)) { err[0] = text(401, "不是该协作组成员"); g = null; }
        return g;
    }

    private static String search(Req q) {
        String s = q.params.get("search");
        return blank(s) ? null : dec(s);
    }

    private static String plain(String html) { return html == null ? "" : html.replaceAll("<[^>]*>", ""); }

    // ---- endpoints ----
    private void routes() {
        String J = "teacher/jsbj/";
        on("POST", "(?:cloud)?lexueserver/pad/login/security\\.do", false, this::login);
        on("POST", "authentication/who\\.do", true, q -> json(m("userId", q.user.userId, "userName", q.user.userName,
                "name", q.user.name, "avatar", avatarUrl(q, q.user), "schoolId", seed.schoolId, "schoolName", seed.schoolName,
                "ssbmmc", q.user.department, "teacherId", q.user.teacherId)));
        on("POST", "lexueserver/lexue/common/getGroupAndTeacherTree\\.do", true, this::tree);

        on("GET", J + "notes\\.do", true, this::listNotes);
        on("GET", J + "notebooks\\.do", true, this::listBooks);
        on("GET", J + "notebooks/template", true, q -> json(TEMPLATES.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> m("id", e.getKey(), "template", e.getValue())).collect(Collectors.toList())));
        on("GET", J + "notebooks/([^/]+)/template\\.do", true, q -> TEMPLATES.containsKey(q.id())
                ? json(m("id", q.id(), "template", TEMPLATES.get(q.id()))) : text(404, "没有该模板"));
        on("GET", J + "notes/sharenote", true, q -> {
            Resp[] err = {null};
            Note n = note(q, String.valueOf(q.params.get("noteId")), err);
            return n == null ? err[0] : json(m("noteId", n.id, "url", q.base() + "teacher/index.html#/shareDetail?noteId=" + n.id));
        });
        on("GET", J + "notes/([^/]+)/state\\.do", true, this::lockState);
        on("POST", J + "notes/([^/]+)/state\\.do", true, this::lockChange);
        on("GET", J + "(?:groups/)?notes/([^/]+)\\.do", true, q -> {
            Resp[] err = {null};
            Note n = note(q, q.id(), err);
            return n == null ? err[0] : json(noteJson(n));
        });
        on("POST", J + "notes/delete\\.do", true, this::deleteNotes);
        on("POST", J + "notebooks/([^/]+)/delete\\.do", true, this::deleteBook);
        on("POST", J + "notes/([^/]+)/put\\.do", true, this::moveNote);
        on("POST", J + "notes/([^/]+)/name/put\\.do", true, this::renameNote);
        on("POST", J + "note\\.do", true, this::saveNote);
        on("POST", J + "notebook\\.do", true, q -> saveBook(q, null));
        on("POST", J + "notebook/([^/]+)\\.do", true, q -> saveBook(q, q.id()));

        on("POST", J + "upload\\.do", true, this::upload);
        on("GET", J + "files/([^/]+)\\.do", false, q -> {
            Stored f = files.get(q.id());
            return f == null ? text(404, "文件不存在") : new Resp(200, f.contentType(), f.data());
        });

        on("GET", J + "groups\\.do", true, q -> json(groups.values().stream().filter(g -> member(q.user, g))
                .sorted(Comparator.comparingLong((Group g) -> g.seq).reversed())
                .map(g -> m("id", g.id, "name", g.name, "groupAvatar", fileUrl(q, g.portraitRmId),
                        "isCreator", g.creator.equals(q.user.userId), "userNum", g.members.size()))
                .collect(Collectors.toList())));
        on("GET", J + "groups/([^/]+)\\.do", true, q -> {
            Resp[] err = {null};
            Group g = group(q, q.id(), err);
            return g == null ? err[0] : json(m("groupId", g.id, "groupName", g.name, "groupNotice", g.notice,
                    "userNum", g.members.size(), "portraitRmId", g.portraitRmId, "avatar", fileUrl(q, g.portraitRmId),
                    "userIdString", String.join(",", g.members), "creatorId", g.creator));
        });
        on("GET", J + "groups/([^/]+)/messages\\.do", true, this::messages);
        on("GET", J + "groups/([^/]+)/notes\\.do", true, q -> {
            Resp[] err = {null};
            Group g = group(q, q.id(), err);
            if (g == null) return err[0];
            Comparator<Note> c = Comparator.comparingLong((Note n) -> n.time).thenComparingLong(n -> n.seq);
            List<Map<String, Object>> rows = notes.values().stream().filter(n -> n.noteType == 1 && n.moduleId.equals(g.id))
                    .sorted("asc".equals(q.params.get("order")) ? c : c.reversed()).map(this::noteJson).collect(Collectors.toList());
            return json(m("total", rows.size(), "rows", rows));
        });
        on("GET", J + "groups/([^/]+)/members\\.do", true, q -> {
            Resp[] err = {null};
            Group g = group(q, q.id(), err);
            return g == null ? err[0] : json(g.members.stream().map(users::get)
                    .map(u -> m("id", u.userId, "name", u.name, "avatar", avatarUrl(q, u))).collect(Collectors.toList()));
        });
        on("POST", J + "group\\.do", true, this::saveGroup);
        on("POST", J + "groups/([^/]+)/delete\\.do", true, q -> {
            Group g = groups.get(q.id());
            if (g == null) return text(404, "协作组不存在");
            if (!g.creator.equals(q.user.userId)) return text(403, "只有创建者可以解散协作组");
            groups.remove(g.id);
            notes.values().removeIf(n -> n.noteType == 1 && n.moduleId.equals(g.id));
            return json(201, m("groupId", g.id));
        });

        on("GET", "teacher/index\\.html", false, q -> new Resp(200, "text/html; charset=utf-8", SHARE_PAGE.getBytes(StandardCharsets.UTF_8)));
        on("GET", "teacher/share/notes/([^/]+)\\.do", false, q -> {
            Note n = notes.get(q.id());
            return n == null ? text(404, "笔记不存在或已删除")
                    : json(m("id", n.id, "name", n.name, "content", n.content, "time", n.time, "author", users.get(n.owner).name));
        });
        on("GET", "services/lexin/config/android-jsbjapp-version", false, q -> json(m("version", seed.update.version,
                "url", q.base() + "download/" + seed.update.apk, "info", seed.update.info, "force", seed.update.force)));
        on("GET", "download/([^/]+)", false, q -> q.id().equals(seed.update.apk)
                ? new Resp(200, "application/vnd.android.package-archive", apk) : text(404, "文件不存在"));
        on("GET", "avatar/([^/]+)\\.png", false, q -> {
            User u = users.get(q.id());
            return u == null ? text(404, "用户不存在") : new Resp(200, "image/png", image(96, 96, u.avatar, true, "png"));
        });
        on("GET", "b_1\\.jpg", false, q -> new Resp(200, "image/jpeg", image(360, 640, "#4A90D9", false, "jpg")));
    }

    private Resp login(Req q) {
        String name = q.params.get("username"), pwd = q.params.get("password");
        User u = users.values().stream().filter(x -> x.userName.equals(name) && x.password.equals(pwd)).findFirst().orElse(null);
        if (u == null) return text(401, "用户名或密码错误");
        if (u.token == null) {
            u.token = UUID.randomUUID().toString().replace("-", "");
            byToken.put(u.token, u);
        }
        return json(m("userId", u.userId, "name", u.name, "userName", u.userName, "token", u.token,
                "schoolName", seed.schoolName, "ssbmmc", u.department, "schoolLexueUrl", q.host));
    }

    private Resp tree(Req q) {
        Map<String, List<Object>> depts = new LinkedHashMap<>();
        for (User u : users.values())
            depts.computeIfAbsent(u.department, k -> new ArrayList<>()).add(m("id", u.teacherId, "text", u.name, "leaf", true,
                    "schoolId", seed.schoolId, "schoolName", seed.schoolName));
        List<Object> treeList = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, List<Object>> e : depts.entrySet())
            treeList.add(m("id", "D" + (++i), "text", e.getKey(), "leaf", false, "children", e.getValue()));
        return json(m("teacherList", users.values().stream().map(u -> m("teacherId", u.teacherId, "userId", u.userId)).collect(Collectors.toList()),
                "friend", List.of(), "treeList", treeList));
    }

    private Resp listNotes(Req q) {
        int page = Math.max(1, Integer.parseInt(q.params.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(q.params.getOrDefault("page_size", "10")));
        String book = q.params.get("notebookId"), s = search(q);
        List<Note> all = notes.values().stream()
                .filter(n -> n.noteType == 0 && n.owner.equals(q.user.userId) && (blank(book) || n.moduleId.equals(book))
                        && (s == null || n.name.contains(s) || plain(n.content).contains(s)))
                .sorted(Comparator.comparingLong((Note n) -> n.time).thenComparingLong(n -> n.seq).reversed())
                .collect(Collectors.toList());
        List<Map<String, Object>> rows = all.stream().skip((long) (page - 1) * size).limit(size).map(this::noteJson).collect(Collectors.toList());
        return json(m("total", all.size(), "page", page, "rows", rows));
    }

    private Resp listBooks(Req q) {
        String s = search(q), by = q.params.get("orderBy");
        Comparator<Notebook> c = "name".equals(by) ? Comparator.comparing((Notebook b) -> b.name, Collator.getInstance(Locale.CHINA))
                : "updateTime".equals(by) ? Comparator.comparingLong((Notebook b) -> b.updateTime)
                : Comparator.comparingLong((Notebook b) -> b.createTime);
        c = c.thenComparingLong(b -> b.seq);
        if ("desc".equals(q.params.get("order"))) c = c.reversed();
        return json(books(q.user).stream().filter(b -> s == null || b.name.contains(s)).sorted(c)
                .map(b -> m("id", b.id, "name", b.name, "noteCount", notes.values().stream()
                                .filter(n -> n.noteType == 0 && n.owner.equals(b.owner) && n.moduleId.equals(b.id)).count(),
                        "updateTime", b.updateTime, "createTime", b.createTime, "isDefault", b.isDefault))
                .collect(Collectors.toList()));
    }

    private Resp saveBook(Req q, String id) {
        String name = q.params.get("notebookName");
        if (blank(name)) return text(400, "笔记本名称不能为空");
        Notebook b = id == null ? null : findBook(q.user, id);
        if (id != null && b == null) return text(404, "笔记本不存在");
        Notebook cur = b;
        if (books(q.user).stream().anyMatch(x -> x != cur && x.name.equals(name.trim()))) return text(409, "笔记本名称已存在");
        if (b == null) books(q.user).add(b = book(String.valueOf(nextBook++), q.user, name.trim(), 0));
        else { b.name = name.trim(); b.updateTime = now(); }
        return json(id == null ? 201 : 200, m("bookId", b.id));
    }

    private Resp deleteBook(Req q) {
        Notebook b = findBook(q.user, q.id());
        if (b == null) return text(404, "笔记本不存在");
        if (b.isDefault == 1) return text(403, "默认笔记本不能删除");
        books(q.user).remove(b);
        notes.values().removeIf(n -> n.noteType == 0 && n.owner.equals(b.owner) && n.moduleId.equals(b.id));
        return empty(204);
    }

    private Resp saveNote(Req q) {
        String moduleId = q.params.get("moduleId"), name = q.params.get("noteName"), old = q.params.get("oldNoteId");
        int type = "1".equals(q.params.get("noteType")) ? 1 : 0;
        if (blank(moduleId) || blank(name)) return text(400, "缺少笔记本或笔记名称");
        Resp[] err = {null};
        Group g = null;
        if (type == 1) { if ((g = group(q, moduleId, err)) == null) return err[0]; }
        else if (findBook(q.user, moduleId) == null) return text(404, "笔记本不存在");
        Note n;
        if (!blank(old)) {
            if ((n = note(q, old, err)) == null) return err[0];
            if (n.noteType != type) return text(400, "笔记类型不符");
            touch(n);
        } else {
            n = new Note();
            n.id = String.valueOf(nextNote++); n.owner = q.user.userId;
            notes.put(n.id, n);
        }
        n.name = name; n.content = q.params.getOrDefault("noteContent", ""); n.moduleId = moduleId; n.noteType = type;
        n.time = now(); n.seq = ++seq;
        touch(n);
        if (g != null) msg(g, q.user, blank(old) ? 3 : 4, n.name, n.id);
        return json(201, m("id", n.id));
    }

    private Resp renameNote(Req q) {
        String name = q.params.get("noteName");
        if (blank(name)) return text(400, "笔记名称不能为空");
        Resp[] err = {null};
        Note n = note(q, q.id(), err);
        if (n == null) return err[0];
        n.name = name; n.time = now(); n.seq = ++seq;
        touch(n);
        if (n.noteType == 1) msg(groups.get(n.moduleId), q.user, 4, n.name, n.id);
        return json(201, m("id", n.id));
    }

    private Resp moveNote(Req q) {
        Resp[] err = {null};
        Note n = note(q, q.id(), err);
        if (n == null) return err[0];
        if (n.noteType != 0) return text(400, "协作组笔记不能移动");
        String target = q.params.get("notebookId");
        if (findBook(q.user, target) == null) return text(404, "笔记本不存在");
        touch(n);
        n.moduleId = target;
        touch(n);
        return json(200, m("id", n.id, "moduleId", n.moduleId));
    }

    private Resp deleteNotes(Req q) {
        List<Note> del = new ArrayList<>();
        Resp[] err = {null};
        for (String id : q.params.getOrDefault("id", "").split(",")) {
            if (id.isBlank()) continue;
            Note n = note(q, id.trim(), err);
            if (n == null) return err[0];
            del.add(n);
        }
        if (del.isEmpty()) return text(400, "缺少笔记id");
        for (Note n : del) {
            notes.remove(n.id);
            locks.remove(n.id);
            touch(n);
            if (n.noteType == 1) msg(groups.get(n.moduleId), q.user, 5, n.name, n.id);
        }
        return empty(201);
    }

    private Resp lockState(Req q) {
        Resp[] err = {null};
        if (note(q, q.id(), err) == null) return err[0];
        Lock l = locks.get(q.id());
        boolean live = l != null && l.expires() > System.currentTimeMillis();
        return json(m("isEdit", live && !l.token().equals(q.token)));
    }

    private Resp lockChange(Req q) {
        Resp[] err = {null};
        if (note(q, q.id(), err) == null) return err[0];
        Lock l = locks.get(q.id());
        boolean other = l != null && l.expires() > System.currentTimeMillis() && !l.token().equals(q.token);
        String type = q.params.get("type");
        if ("1".equals(type)) {
            if (other) return text(409, "该笔记正在被他人编辑");
            locks.put(q.id(), new Lock(q.token, System.currentTimeMillis() + LOCK_SECONDS * 1000));
        } else if ("0".equals(type)) {
            if (!other) locks.remove(q.id());
        } else return text(400, "type 只能是 0 或 1");
        return empty(201);
    }

    private Resp upload(Req q) {
        Part p = q.files.get("uploadfile");
        if (p == null) return text(400, "缺少上传文件 uploadfile");
        String type = p.contentType() != null && !p.contentType().startsWith("application/octet-stream") ? p.contentType()
                : Optional.ofNullable(URLConnection.guessContentTypeFromName(p.fileName())).orElse("application/octet-stream");
        String id = "f" + runTag + (nextFile++);
        files.put(id, new Stored(type, p.data()));
        return json(m("id", id, "src", fileUrl(q, id), "name", p.fileName()));
    }

    private Resp messages(Req q) {
        Resp[] err = {null};
        Group g = group(q, q.id(), err);
        if (g == null) return err[0];
        long date = q.params.containsKey("date") ? Long.parseLong(q.params.get("date")) : now();
        List<Map<String, Object>> rows = g.msgs.stream().filter(x -> x.time <= date).map(x -> {
            User u = users.get(x.userId);
            return m("id", x.id, "userId", u.userId, "name", u.name, "avatar", avatarUrl(q, u), "content", x.content, "time", x.time, "type", x.type);
        }).collect(Collectors.toList());
        return json(m("date", date, "next_date", date, "rows", rows));
    }

    private Resp saveGroup(Req q) {
        String gid = q.params.get("groupId"), name = q.params.get("groupName"), ids = q.params.get("userIdString");
        Group g;
        if (blank(gid)) {
            if (blank(name)) return text(400, "群名称不能为空");
            g = new Group();
            g.id = "g" + (nextGroup++); g.creator = q.user.userId; g.name = name; g.seq = ++seq;
            g.members.add(q.user.userId);
            groups.put(g.id, g);
            msg(g, q.user, 1, q.user.name + "创建了协作组", null);
        } else {
            if ((g = groups.get(gid)) == null) return text(404, "协作组不存在");
            if (!g.creator.equals(q.user.userId)) return text(403, "只有创建者可以修改协作组");
            if (!blank(name) && !name.equals(g.name)) { g.name = name; msg(g, q.user, 7, name, null); }
        }
        if (q.params.containsKey("groupNotice")) g.notice = q.params.get("groupNotice");
        if (q.params.containsKey("portraitRmId")) g.portraitRmId = q.params.get("portraitRmId");
        if (ids != null) {
            Set<String> want = new LinkedHashSet<>(List.of(g.creator));
            for (String id : ids.split(",")) if (users.containsKey(id.trim())) want.add(id.trim());
            for (String id : new ArrayList<>(g.members)) if (!want.contains(id)) {
                g.members.remove(id);
                msg(g, q.user, 6, q.user.name + "将" + users.get(id).name + "移出了协作组", null);
            }
            for (String id : want) if (g.members.add(id) && !blank(gid)) msg(g, q.user, 2, q.user.name + "邀请" + users.get(id).name + "加入了协作组", null);
        }
        return json(201, m("groupId", g.id));
    }

    // ---- generated files ----
    private byte[] makeApk() {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write("Manifest-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("Dummy update package " + seed.update.version + " from the replacement school server.\n").getBytes(StandardCharsets.UTF_8));
            z.finish();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] image(int w, int h, String color, boolean disc, String format) throws IOException {
        int rgb = Integer.parseInt(color.replace("#", ""), 16);
        BufferedImage img = new BufferedImage(w, h, disc ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                double dx = x - w / 2.0 + 0.5, dy = y - h / 2.0 + 0.5;
                boolean in = !disc || dx * dx + dy * dy <= (w / 2.0) * (w / 2.0);
                img.setRGB(x, y, in ? 0xFF000000 | rgb : 0);
            }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, format, bos);
        return bos.toByteArray();
    }

    static final String SHARE_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
            <title>笔记分享</title>
            <style>body{font-family:sans-serif;margin:0;padding:16px;color:#333}h1{font-size:20px}.meta{color:#999;font-size:13px}img{max-width:100%}</style>
            </head><body><h1 id="title">加载中…</h1><div class="meta" id="meta"></div><div id="content"></div>
            <script>
            function show() {
              var m = /[?&]noteId=([^&]+)/.exec(location.hash);
              var t = document.getElementById('title'), c = document.getElementById('content'), meta = document.getElementById('meta');
              if (!m || location.hash.indexOf('#/shareDetail') !== 0) { t.textContent = '没有找到要分享的笔记'; return; }
              var x = new XMLHttpRequest();
              x.open('GET', 'share/notes/' + encodeURIComponent(decodeURIComponent(m[1])) + '.do');
              x.onload = function () {
                if (x.status !== 200) { t.textContent = x.responseText; meta.textContent = ''; c.innerHTML = ''; return; }
                var n = JSON.parse(x.responseText);
                t.textContent = n.name;
                meta.textContent = n.author + ' · ' + new Date(n.time * 1000).toLocaleString();
                c.innerHTML = n.content;
                var ps = c.querySelectorAll('p[name=audio]');
                for (var i = 0; i < ps.length; i++) {
                  var a = document.createElement('audio');
                  a.controls = true; a.src = ps[i].getAttribute('src');
                  ps[i].parentNode.replaceChild(a, ps[i]);
                }
              };
              x.onerror = function () { t.textContent = '加载失败'; };
              x.send();
            }
            window.onhashchange = show;
            show();
            </script></body></html>
            """;
}
