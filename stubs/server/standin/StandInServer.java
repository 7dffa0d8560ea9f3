package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身（stand-in）：应用后端服务器的替代品。真实后端无法获得，这里用 JDK 的 com.sun.net.httpserver
 * 和 fastjson 实现一个小型可用服务器，数据按集合保存在内存里（重启即丢失）。
 * <p>
 * 请求：POST（表单或 multipart），路径 /集合/.../动作；回答 {"success":true,"data":...}
 * 或 {"success":false,"msg":"..."}。参数 token 标识登录用户。通用规则按动作：
 * add|save|modify|update|edit 按 id 更新或新建；list|query|page 按记录带有的字段过滤、新的在前、分页；
 * detail|get|info 按 id 取一条；delete|del|cancel 删除；check|shenhe|audit 设置 state。
 * user/... 为注册、验证码、登录等；file/upload 保存上传文件，GET /files/路径 取回。
 * <p>
 * 初始数据：stubs/server/data/集合名.json（JSON 数组；目录可用系统属性 spsp.data 改）。
 * 预置警察账号：用户名 police，密码 police123（未绑定手机，登录后应用会要求绑定）。
 * <p>
 * 单独运行：java -cp fastjson-1.2.83.jar stubs/server/standin/StandInServer.java [端口，默认 8080]
 */
public class StandInServer {

    /** 不作为记录字段的参数 */
    private static final Set<String> NOT_FIELDS = new HashSet<>(Arrays.asList("token", "page", "size", "limit"));
    /** 通用动作，每组第一个为组名 */
    private static final String[][] VERBS = {{"save", "add", "modify", "update", "edit"}, {"list", "query", "page"},
            {"detail", "get", "info"}, {"delete", "del", "cancel"}, {"check", "shenhe", "audit"}};
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path uploadDir;
    private final SecureRandom random = new SecureRandom();
    /** 集合名 -> 记录 */
    private final Map<String, List<JSONObject>> store = new HashMap<>();
    /** token -> 用户 id */
    private final Map<String, String> tokens = new HashMap<>();
    /** 手机号 -> 最近发出的验证码 */
    private final Map<String, String> codes = new HashMap<>();
    /** 已通过 user/yzm/check 的手机号 */
    private final Set<String> verified = new HashSet<>();
    /** 上传路径 -> 临时文件 */
    private final Map<String, Path> uploads = new ConcurrentHashMap<>();
    private long lastTime;

    /** 请求失败：回答 success=false 和 msg */
    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** 上传的文件 */
    private static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** 解析后的请求 */
    private static class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String get(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return null;
        }
    }

    private StandInServer(int port) throws IOException {
        uploadDir = Files.createTempDirectory("spsp-upload");
        loadSeeds(Paths.get(System.getProperty("spsp.data", "stubs/server/data")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** 在端口 port（0 表示任一空闲端口）上启动 */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server: http://127.0.0.1:" + server.port() + "/");
    }

    private void loadSeeds(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            System.err.println("stand-in server: no data folder " + dir.toAbsolutePath());
            return;
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path f : files) {
                String name = f.getFileName().toString();
                String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                records(name.substring(0, name.length() - 5)).addAll(JSON.parseArray(text, JSONObject.class));
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Path file = uploads.get(path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(file.toString());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                }
                return;
            }
            Request req = parse(ex);
            String text;
            synchronized (this) {
                JSONObject envelope;
                try {
                    envelope = obj("success", true, "data", route(path, req));
                } catch (Fail f) {
                    envelope = obj("success", false, "msg", f.getMessage());
                }
                text = JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect);
            }
            send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    "{\"success\":false,\"msg\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** 查询串、表单或 multipart 的字段（同名取最后一个，空名忽略）和文件 */
    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        addForm(req, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            addMultipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            addForm(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static void addForm(Request req, String form) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!name.isEmpty()) {
                req.params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void addMultipart(Request req, byte[] body, String boundary) {
        // ISO-8859-1 一个字节对应一个字符，可按字符串查找分隔行，再取回原始字节
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length() + 2; // 跳过分隔行末的 \r\n（或结尾的 --）
            int next = text.indexOf(delim, start);
            int head = text.indexOf("\r\n\r\n", start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                req.files.add(new Part(fileName, data));
            } else if (name != null && !name.isEmpty()) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- 路由

    private Object route(String path, Request req) throws IOException {
        String p = path.replaceAll("^/+|/+$", "");
        String[] segs = p.split("/+");
        String collection = segs[0];
        String verb = segs[segs.length - 1];
        switch (p) {
            case "file/upload":
                return store(firstFile(req));
            case "workflow/file/upload":
                return obj("id", newId(), "path", store(firstFile(req)));
            case "version/get":
                return records("version").stream().max(Comparator.comparingLong(v -> v.getLongValue("versionNo")))
                        .orElseThrow(() -> new Fail("记录不存在"));
            case "dictionary/list": {
                String type = req.get("type", "code");
                JSONArray out = new JSONArray();
                for (JSONObject d : records("dictionary")) {
                    if (type == null || type.equals(d.getString("type"))) {
                        out.add(d);
                    }
                }
                return out;
            }
            default:
                break;
        }
        if ("user".equals(collection)) {
            return user(p, verb, req);
        }
        return generic(records(collection), verb, req.params, tokenUser(req));
    }

    /** 动作归类：save、list、detail、delete、check，其余为 null */
    private static String kind(String verb) {
        for (String[] group : VERBS) {
            if (Arrays.asList(group).contains(verb)) {
                return group[0];
            }
        }
        return null;
    }

    /** 通用规则 */
    private Object generic(List<JSONObject> list, String verb, Map<String, String> in, JSONObject owner) {
        String kind = kind(verb);
        if ("save".equals(kind)) {
            JSONObject rec = find(list, in.get("id"));
            if (rec != null) {
                merge(rec, in);
                return rec;
            }
            rec = newRecord(in);
            if (owner != null) {
                rec.put("userId", owner.getString("id"));
            }
            list.add(rec);
            return rec;
        } else if ("list".equals(kind)) {
            return query(list, in);
        } else if ("detail".equals(kind)) {
            return need(list, in.get("id"));
        } else if ("delete".equals(kind)) {
            list.remove(need(list, in.get("id")));
            return "删除成功";
        } else if ("check".equals(kind)) {
            JSONObject rec = need(list, in.get("id"));
            merge(rec, in); // 含 state
            return rec;
        }
        throw new Fail("未知接口");
    }

    /** 按记录带有的字段过滤（数字相等，文字相等或包含），新的在前，按 page/size（或 limit）分页 */
    private static JSONArray query(List<JSONObject> list, Map<String, String> in) {
        Set<String> carried = new HashSet<>();
        for (JSONObject rec : list) {
            carried.addAll(rec.keySet());
        }
        List<JSONObject> found = new ArrayList<>();
        next:
        for (JSONObject rec : list) {
            for (Map.Entry<String, String> e : in.entrySet()) {
                String want = e.getValue();
                if (NOT_FIELDS.contains(e.getKey()) || want.isEmpty() || !carried.contains(e.getKey())) {
                    continue;
                }
                String have = rec.getString(e.getKey());
                if (have == null || !(have.equals(want) || !NUMBER.matcher(want).matches() && have.contains(want))) {
                    continue next;
                }
            }
            found.add(rec);
        }
        found.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("createTime")).reversed());
        int size = number(in.get("size"), number(in.get("limit"), 0));
        if (size > 0) {
            int from = (Math.max(number(in.get("page"), 1), 1) - 1) * size;
            found = found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
        }
        return new JSONArray(new ArrayList<Object>(found));
    }

    // ---------------------------------------------------------------- 用户

    private Object user(String p, String verb, Request req) {
        List<JSONObject> users = records("user");
        String phone = req.get("phone", "mobile", "tel");
        switch (p) {
            case "user/yzm": {
                // 没有短信服务：验证码直接作为回答
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(must(phone, "请输入手机号码"), code);
                verified.remove(phone);
                return code;
            }
            case "user/yzm/check":
                phone = req.get("phone", "mobile", "tel", "account");
                checkCode(phone, req);
                verified.add(phone);
                return "验证成功";
            case "user/register": {
                String pwd = must(req.get("pwd", "password", "userpwd"), "请输入密码");
                if (!verified.contains(must(phone, "请输入手机号码"))) {
                    checkCode(phone, req);
                }
                String userName = req.get("userName", "username");
                userName = userName == null ? phone : userName;
                require(byAccount(phone) == null && byAccount(userName) == null, "该手机号或用户名已注册");
                JSONObject u = newRecord(new HashMap<String, String>());
                u.putAll(obj("userName", userName, "password", pwd, "mobile", phone, "phone", phone, "authState", 1,
                        "isMobileExist", 1, "accountTypes", new JSONArray(Arrays.<Object>asList(obj("value", "1", "name", "个人用户")))));
                users.add(u);
                codes.remove(phone);
                verified.remove(phone);
                return withoutPassword(u);
            }
            case "user/login": {
                JSONObject u = byAccount(req.get("username"));
                String pwd = req.get("userpwd");
                require(u != null && pwd != null && pwd.equals(u.getString("password")), "用户名或密码错误");
                String token = newId();
                tokens.put(token, u.getString("id"));
                JSONObject out = withoutPassword(u);
                out.put("token", token);
                return out;
            }
            case "user/info":
            case "user/idcard/get": {
                // 资料放在 data 下，实名认证的身份证照片（idPhotos：正面,反面）放在 imageList
                JSONObject u = me(req);
                JSONArray images = new JSONArray();
                String[] paths = u.getString("idPhotos") == null ? new String[0] : u.getString("idPhotos").split(",");
                for (int i = 0; i < paths.length && i < 2; i++) {
                    images.add(obj("originalName", i == 0 ? "idCardPhoto_f" : "idCardPhoto_b", "path", paths[i]));
                }
                return obj("data", withoutPassword(u), "imageList", images);
            }
            case "user/phone/query":
                return byAccount(phone) != null ? "1" : "0"; // "1"：该手机号已注册
            case "user/phone/bind":
            case "user/phone/update": {
                checkCode(phone, req);
                String account = req.get("account");
                JSONObject u = account != null ? must(byAccount(account), "用户不存在") : me(req);
                JSONObject other = byAccount(phone);
                require(other == null || other == u, "该手机号已被使用");
                u.putAll(obj("mobile", phone, "phone", phone, "isMobileExist", 1));
                codes.remove(phone);
                return withoutPassword(u);
            }
            case "user/pwd/update": {
                // 已登录的本人，或刚通过验证码校验的手机号，才可改密码
                String account = req.get("account");
                JSONObject u = must(byAccount(account), "用户不存在");
                require(u == tokenUser(req) || verified.contains(account), "请先验证手机号");
                u.put("password", must(req.get("pass", "pwd", "password"), "请输入新密码"));
                verified.remove(account);
                return "修改成功";
            }
            case "user/header/get": {
                JSONObject u = byAccount(req.get("account"));
                return u == null || u.getString("photo") == null ? "" : u.getString("photo");
            }
            case "user/head/update":
                me(req).put("photo", req.get("photo"));
                return req.get("photo"); // 回答新的头像路径
            default:
                break;
        }
        // 其余 user/...：通用规则，作用于 id 指定的用户，没有时为 token 的用户
        Map<String, String> fields = new LinkedHashMap<>(req.params);
        fields.remove("msgCode");
        String kind = kind(verb);
        if (!"list".equals(kind) && !"delete".equals(kind) && find(users, fields.get("id")) == null) {
            fields.put("id", me(req).getString("id"));
        }
        Object out = generic(users, verb, fields, null);
        if ("user/auth/save".equals(p)) {
            find(users, fields.get("id")).put("authState", 2); // 实名认证提交后待审核
        }
        if (out instanceof JSONArray) {
            JSONArray list = new JSONArray();
            for (Object o : (JSONArray) out) {
                list.add(withoutPassword((JSONObject) o));
            }
            return list;
        }
        return out instanceof JSONObject ? withoutPassword((JSONObject) out) : out;
    }

    private void checkCode(String phone, Request req) {
        String code = req.get("msgCode", "code", "yzm");
        require(phone != null && code != null && code.equals(codes.get(phone)), "验证码错误");
    }

    /** 用户名、手机号相符的用户 */
    private JSONObject byAccount(String account) {
        for (JSONObject u : records("user")) {
            if (account != null && (account.equals(u.getString("userName")) || account.equals(u.getString("mobile"))
                    || account.equals(u.getString("phone")))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject tokenUser(Request req) {
        String token = req.get("token");
        return token == null ? null : find(records("user"), tokens.get(token));
    }

    private JSONObject me(Request req) {
        return must(tokenUser(req), "请先登录");
    }

    private static JSONObject withoutPassword(JSONObject u) {
        JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(u));
        copy.remove("password");
        return copy;
    }

    // ---------------------------------------------------------------- 记录

    private List<JSONObject> records(String collection) {
        return store.computeIfAbsent(collection, k -> new ArrayList<>());
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        if (id != null) {
            for (JSONObject rec : list) {
                if (id.equals(rec.getString("id"))) {
                    return rec;
                }
            }
        }
        return null;
    }

    private static JSONObject need(List<JSONObject> list, String id) {
        return must(find(list, id), "记录不存在");
    }

    private static <T> T must(T value, String failure) {
        require(value != null, failure);
        return value;
    }

    private static void require(boolean ok, String failure) {
        if (!ok) {
            throw new Fail(failure);
        }
    }

    /** 由名、值交替的参数组成 JSON 对象 */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private JSONObject newRecord(Map<String, String> in) {
        JSONObject rec = new JSONObject(true);
        merge(rec, in);
        rec.put("id", newId());
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1); // 保证新的在前
        rec.put("createTime", lastTime);
        String state = in.get("state");
        rec.put("state", state == null || state.isEmpty() ? "1" : state);
        return rec;
    }

    private static void merge(JSONObject rec, Map<String, String> in) {
        for (Map.Entry<String, String> e : in.entrySet()) {
            if (!"id".equals(e.getKey()) && !NOT_FIELDS.contains(e.getKey())) {
                rec.put(e.getKey(), e.getValue());
            }
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static int number(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- 上传

    private static Part firstFile(Request req) {
        return must(req.files.isEmpty() ? null : req.files.get(0), "请选择要上传的文件");
    }

    /** 保存上传的文件，回答它的服务器路径 upload/<uuid>.<扩展名> */
    private String store(Part part) throws IOException {
        int dot = part.fileName.lastIndexOf('.');
        String name = newId() + (dot >= 0 ? part.fileName.substring(dot).toLowerCase() : "");
        Path file = uploadDir.resolve(name);
        Files.write(file, part.data);
        uploads.put("upload/" + name, file);
        return "upload/" + name;
    }
}
