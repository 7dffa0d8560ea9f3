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
 * 单位认证（company/...）、从业人员（user/staff/...）、特权（village/...）、派出所（station/list，按地区上下级）
 * 见 route() 中的专门规则；证件识别（ocr/idcard）无法替代，一律回答未识别。
 * <p>
 * 初始数据：stubs/server/data/集合名.json（JSON 数组；目录可用系统属性 spsp.data 改）。
 * 预置警察账号：用户名 police、police2、police3，密码都是 police123（未绑定手机，登录后应用会要求绑定）。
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
            String html = page(path, req);
            if (html != null) {
                send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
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
            case "car/add":
            case "mycards/add":
            case "mycards/modify": {
                // 新增车辆、证卡奖励一次平安币；证卡新增或修改后待核验（authState 1）
                JSONObject rec = (JSONObject) generic(records(collection), verb, req.params, tokenUser(req));
                if ("mycards".equals(collection)) {
                    rec.put("authState", 1);
                }
                if ("add".equals(verb)) {
                    award(tokenUser(req), "car".equals(collection) ? "task-car" : "task-card");
                }
                return rec;
            }
            case "car/detail": {
                // 车辆放在 model 下，带车牌类型名、品牌名，日期为毫秒；照片放在 imageList
                JSONObject car = new JSONObject(new LinkedHashMap<String, Object>(need(records("car"), req.get("id"))));
                car.put("plateTypeName", dictName("carType", car.getString("plateType")));
                JSONObject brand = find(records("carBrand"), car.getString("brand"));
                car.put("brandName", brand == null ? null : brand.getString("name"));
                car.put("regDate", millis(car.getString("regDate")));
                car.put("releaseDate", millis(car.getString("releaseDate")));
                return obj("model", car, "imageList", imageList(car.getString("images")));
            }
            case "mycards/detail": {
                JSONObject card = new JSONObject(new LinkedHashMap<String, Object>(need(records("mycards"), req.get("id"))));
                card.put("imageList", imageList(card.getString("images")));
                return card;
            }
            case "score/list": {
                // 挣积分任务：本人已得过平安币的任务 flag 为 "1"
                JSONObject me = tokenUser(req);
                JSONArray tasks = new JSONArray();
                for (JSONObject t : records("scoreTask")) {
                    JSONObject task = new JSONObject(new LinkedHashMap<String, Object>(t));
                    task.put("flag", me != null && earned(me, t.getString("id")) ? "1" : "0");
                    tasks.add(task);
                }
                return obj("taskTypeName", records("scoreTaskType"), "task", tasks);
            }
            // 单位认证、从业人员、实名认证、特权、派出所
            case "company/save":
                return companySave(req);
            case "company/detail":
                return companyDetail(need(records("company"), req.get("id")));
            case "company/shenhe": {
                JSONObject company = need(records("company"), req.get("id"));
                merge(company, req.params); // 含 authState、checkOpinion
                company.put("checkTime", System.currentTimeMillis());
                if ("3".equals(req.get("authState"))) {
                    award(find(records("user"), company.getString("userId")), "task-company");
                }
                return company;
            }
            case "company/mine/get": {
                // 本人是否提交过单位认证
                String me = me(req).getString("id");
                boolean has = records("company").stream().anyMatch(c -> me.equals(c.getString("userId")));
                return obj("hasEnterprise", has);
            }
            case "company/mine/detail":
                return myCompany(me(req));
            case "company/join/save":
                return joinCompany(me(req), need(records("company"), req.get("authId")));
            case "user/staff/list":
                return staffList(req.get("authId"), req.get("baglOrgId"));
            case "user/staff/add":
                return staffAdd(need(records("company"), req.get("authId")),
                        must(find(records("user"), req.get("userRefId")), "用户不存在"));
            case "user/staff/detail":
                return staffDetail(need(records("staff"), req.get("id")));
            case "user/staff/update": {
                JSONObject staff = need(records("staff"), req.get("id"));
                String role = req.get("ismanager");
                require("2".equals(role) || "3".equals(role), "角色错误");
                require(!"1".equals(staff.getString("isowner")), "不能修改法人的角色");
                staff.put("isowner", role);
                return staff;
            }
            case "user/staff/delete": {
                // 删除即离职：保留记录，不再出现在单位的人员中
                JSONObject staff = need(records("staff"), req.get("id"));
                require(!"1".equals(staff.getString("isowner")), "不能删除法人");
                staff.put("state", "2");
                staff.put("leaveTime", System.currentTimeMillis());
                return "删除成功";
            }
            case "user/search/list":
                return searchUsers(must(req.get("keyword"), "请输入搜索内容"));
            case "user/auth/save":
                // 实名认证要验证发到本人手机的验证码，之后按下面 user/... 的规则保存
                checkCode(me(req).getString("mobile"), req);
                break;
            case "station/list":
                return stations(req.get("area"));
            case "ocr/idcard":
                // 证件识别没有可用的替身：一律回答未识别（status 不为 2，识别到的字段为空），由用户手动填写
                return obj("message", obj("status", -1, "value", "未能识别证件信息，请手动填写"));
            case "village/add":
            case "village/modify":
                return villageSave(verb, req);
            case "menu/user/list":
                return userMenu(tokenUser(req));
            case "menu/user/save": {
                // 我的应用：按顺序保存菜单 id（逗号分隔），每个用户一条
                JSONObject me = me(req);
                JSONObject saved = mine(records("userMenu"), me);
                if (saved == null) {
                    saved = newRecord(new HashMap<String, String>());
                    saved.put("userId", me.getString("id"));
                    records("userMenu").add(saved);
                }
                String ids = req.get("menuIds");
                saved.put("menuIds", ids == null ? "" : ids);
                return userMenu(me);
            }
            case "menu/group/list": {
                // 便民、企业、公安三组菜单
                JSONArray out = new JSONArray();
                String[][] groups = {{"3", "便民服务"}, {"1", "企业服务"}, {"2", "公安服务"}};
                for (String[] g : groups) {
                    out.add(obj("title", g[1], "menu", query(records("menu"), java.util.Collections.singletonMap("category", g[0]))));
                }
                return out;
            }
            case "menu/special/list":
                return query(records("menu"), java.util.Collections.singletonMap("special", "1"));
            case "company/trade/list": {
                // 当前用户在职（staff state 1）的单位中属于该行业（enterpriseType，空为全部）的
                JSONObject me = me(req);
                String type = req.get("enterpriseType");
                JSONArray out = new JSONArray();
                for (JSONObject staff : records("staff")) {
                    JSONObject c = find(records("company"), staff.getString("authId"));
                    if (c != null && me.getString("id").equals(staff.getString("userRefId")) && "1".equals(staff.getString("state"))
                            && (type == null || type.equals(c.getString("enterpriseType")))) {
                        out.add(c);
                    }
                }
                return out;
            }
            case "village/state/get": {
                // 角色申请（village/add）的状态：没有为 "0"，否则为最近一次申请的 state（1 审核中、2 通过、3 未通过）
                JSONObject me = me(req);
                String type = req.get("villageType");
                JSONObject last = null;
                for (JSONObject v : records("village")) {
                    if (me.getString("id").equals(v.getString("userId")) && (type == null || type.equals(v.getString("villageType")))
                            && (last == null || v.getLongValue("createTime") >= last.getLongValue("createTime"))) {
                        last = v;
                    }
                }
                return last == null ? "0" : last.getString("state");
            }
            case "sdm/get": {
                // 水电煤：当前用户未处理（state 1）的账单数
                JSONObject me = me(req);
                int count = 0;
                for (JSONObject r : records("sdm")) {
                    if (me.getString("id").equals(r.getString("userId")) && "1".equals(r.getString("state"))) {
                        count++;
                    }
                }
                return obj("countAll", count);
            }
            case "gpsCar/has/get":
                // 当前用户有没有登记定位电瓶车："1" 有，"0" 没有
                return mine(records("gpsCar"), me(req)) == null ? "0" : "1";
            case "thcms/get": {
                // 行业（code）最新一条弹窗公告的 id，没有为空
                String code = req.get("code");
                JSONObject last = null;
                for (JSONObject r : records("thcms")) {
                    if (code != null && code.equals(r.getString("code"))
                            && (last == null || r.getLongValue("createTime") >= last.getLongValue("createTime"))) {
                        last = r;
                    }
                }
                return obj("progormid", last == null ? "" : last.getString("id"));
            }
            case "newsComment/add": {
                // 评论记下评论人的称呼，资讯的评论数随之更新
                JSONObject me = me(req);
                JSONObject rec = (JSONObject) generic(records("newsComment"), verb, req.params, me);
                String name = me.getString("nickName");
                name = name == null || name.isEmpty() ? me.getString("realName") : name;
                rec.put("nickName", name == null || name.isEmpty() ? me.getString("userName") : name);
                JSONObject news = find(records("news"), rec.getString("informationRefId"));
                if (news != null) {
                    int count = 0;
                    for (JSONObject c : records("newsComment")) {
                        if (news.getString("id").equals(c.getString("informationRefId"))) {
                            count++;
                        }
                    }
                    news.put("commentNum", count);
                }
                return rec;
            }
            case "friend/user/list": {
                // 按关键字（姓名、昵称、手机号、用户名）查找别的用户，只给出公开的资料
                JSONObject me = me(req);
                String keyword = must(req.get("keyword"), "请输入查找的关键字");
                JSONArray out = new JSONArray();
                for (JSONObject u : records("user")) {
                    if (u == me) {
                        continue;
                    }
                    for (String f : new String[]{"realName", "nickName", "mobile", "userName"}) {
                        String v = u.getString(f);
                        if (v != null && v.contains(keyword)) {
                            out.add(obj("id", u.getString("id"), "userName", u.getString("userName"), "nickName", u.getString("nickName"),
                                    "realName", u.getString("realName"), "photo", u.getString("photo")));
                            break;
                        }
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

    // ---------------------------------------------------------------- 首页

    /** 我的应用：保存过的按保存的顺序，没有保存过（或未登录）的为默认菜单（isDefault 为 1） */
    private JSONArray userMenu(JSONObject me) {
        JSONObject saved = me == null ? null : mine(records("userMenu"), me);
        if (saved == null) {
            return query(records("menu"), java.util.Collections.singletonMap("isDefault", "1"));
        }
        JSONArray out = new JSONArray();
        for (String id : saved.getString("menuIds").split(",")) {
            JSONObject menu = find(records("menu"), id);
            if (menu != null) {
                out.add(menu);
            }
        }
        return out;
    }

    /** 集合中属于 me（userId）的第一条记录 */
    private static JSONObject mine(List<JSONObject> list, JSONObject me) {
        for (JSONObject rec : list) {
            if (me.getString("id").equals(rec.getString("userId"))) {
                return rec;
            }
        }
        return null;
    }

    /**
     * 在 WebView 中打开的页面：资讯（news/page）和特行公告（thcms/page），由 id 指定的记录生成；
     * 其他路径为 null
     */
    private synchronized String page(String path, Request req) {
        String p = path.replaceAll("^/+|/+$", "");
        if (!"news/page".equals(p) && !"thcms/page".equals(p)) {
            return null;
        }
        JSONObject rec = find(records(p.substring(0, p.indexOf('/'))), req.get("id"));
        StringBuilder body = new StringBuilder();
        String title = rec == null ? "" : text(rec.getString("title"));
        if (rec == null) {
            body.append("<p>内容不存在或已删除</p>");
        } else {
            body.append("<h3>").append(title).append("</h3>");
            long time = rec.getLongValue("createTime");
            body.append("<p style=\"color:#999\">").append(text(rec.getString("author"))).append(" ")
                    .append(time > 0 ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)) : "").append("</p>");
            for (String para : text(rec.getString("content")).split("\n")) {
                body.append("<p>").append(para).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** HTML 中的文字 */
    private static String text(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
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
                        "isMobileExist", 1, "score", 0, "accountTypes", new JSONArray(Arrays.<Object>asList(obj("value", "1", "name", "个人用户")))));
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
            case "user/gesture/update": {
                // 手势密码：type 1 为登录手势（jewelryPass），2 为二级手势（secondPass）
                JSONObject u = me(req);
                u.put(gesture(req, "jewelryPass", "secondPass"), must(req.get("pass"), "请绘制手势密码"));
                return withoutPassword(u);
            }
            case "user/gesture/open":
            case "user/gesture/close": {
                // 开启为 2，关闭为 1（jewelryState、secondState），登录时随用户带回
                JSONObject u = me(req);
                u.put(gesture(req, "jewelryState", "secondState"), p.endsWith("open") ? 2 : 1);
                return withoutPassword(u);
            }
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
        if ("user/auth/check".equals(p) && "3".equals(fields.get("authState"))) {
            award(find(users, fields.get("id")), "task-auth"); // 实名认证通过，奖励一次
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

    /** 按 type（1 登录手势，2 二级手势）选字段名 */
    private static String gesture(Request req, String login, String second) {
        String type = req.get("type");
        require("1".equals(type) || "2".equals(type), "手势类型错误");
        return "1".equals(type) ? login : second;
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

    // ---------------------------------------------------------------- 车辆、证卡、平安币

    /** 逗号连接的图片路径变成 [{"path": ...}] */
    private static JSONArray imageList(String images) {
        JSONArray out = new JSONArray();
        if (images != null) {
            for (String path : images.split(",")) {
                if (!path.trim().isEmpty()) {
                    out.add(obj("path", path.trim()));
                }
            }
        }
        return out;
    }

    /** 字典 type 中 value 对应的名称 */
    private String dictName(String type, String value) {
        for (JSONObject d : records("dictionary")) {
            if (type.equals(d.getString("type")) && d.getString("value").equals(value)) {
                return d.getString("name");
            }
        }
        return null;
    }

    /** 日期 "yyyy-M-d" 转毫秒，空或无法解析为 null */
    private static Long millis(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-M-d").parse(date).getTime();
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private boolean earned(JSONObject user, String taskId) {
        for (JSONObject j : records("jifen")) {
            if (user.getString("id").equals(j.getString("userId")) && taskId.equals(j.getString("taskId"))) {
                return true;
            }
        }
        return false;
    }

    /** 完成任务：每个任务每人一次，记一条平安币记录并加到用户的 score */
    private void award(JSONObject user, String taskId) {
        JSONObject task = find(records("scoreTask"), taskId);
        if (user == null || task == null || earned(user, taskId)) {
            return;
        }
        int integral = task.getIntValue("integral");
        JSONObject rec = newRecord(new HashMap<String, String>());
        rec.putAll(obj("userId", user.getString("id"), "taskId", taskId, "taskName", task.getString("taskName"),
                "integral", integral));
        records("jifen").add(rec);
        user.put("score", user.getIntValue("score") + integral);
    }

    // ---------------------------------------------------------------- 单位认证、从业人员、特权

    /**
     * 单位认证提交或修改（company/save）：校验验证码，待审核（authState 2），带上类型名、派出所名。
     * 注册时的认证（申办）用 companyName、companyAddress 等字段名，法人即本人，本人实名资料一并提交。
     * 新单位的提交人记为法人（从业人员 isowner 1）。
     */
    private JSONObject companySave(Request req) {
        JSONObject me = me(req);
        checkCode(req.get("linkPhone", "legalPersonPhone", "mobile"), req);
        Map<String, String> in = new LinkedHashMap<>(req.params);
        in.remove("msgCode");
        if (in.containsKey("companyName")) {
            for (String key : new String[]{"realName", "idCard", "idPhotos", "idAddress", "isLongTime", "expireDate"}) {
                if (in.get(key) != null) {
                    me.put(key, in.get(key));
                }
            }
            if (me.getIntValue("authState") != 3) {
                me.put("authState", 2);
            }
            String[][] names = {{"companyName", "name"}, {"companyAddress", "address"}, {"companyOrgRefId", "orgRefId"},
                    {"longitude", "lng"}, {"latitude", "lat"}, {"idPhotos", "images"}, {"realName", "legalPerson"},
                    {"idCard", "legalPersonId"}, {"mobile", "legalPersonPhone"}};
            for (String[] n : names) {
                if (in.containsKey(n[0])) {
                    in.put(n[1], in.remove(n[0]));
                }
            }
            in.put("linkPhone", in.get("legalPersonPhone"));
            in.put("linkman", in.get("legalPerson"));
            in.keySet().removeAll(Arrays.asList("idAddress", "isLongTime", "expireDate", "userId"));
        }
        JSONObject old = find(records("company"), in.get("id"));
        require(old == null || me.getString("id").equals(old.getString("userId")), "无权修改该单位认证");
        JSONObject rec = (JSONObject) generic(records("company"), "save", in, me);
        rec.put("authState", 2);
        JSONObject type = null;
        for (JSONObject d : records("dictionary")) {
            if ("companyType".equals(d.getString("type")) && d.getString("value").equals(rec.getString("category"))) {
                type = d;
            }
        }
        rec.put("categoryName", type == null ? null : type.getString("name"));
        rec.put("enterpriseType", type == null ? null : type.getString("enterpriseType"));
        JSONObject station = find(records("station"), rec.getString("orgRefId"));
        rec.put("orgname", station == null ? null : station.getString("name"));
        if (old == null) {
            addStaff(rec.getString("id"), me.getString("id"), "1");
        }
        return rec;
    }

    /** 从业人员关系：单位 authId、用户 userRefId、身份 isowner（1 法人 2 普通员工 3 管理员）、state（1 在职 2 离开 3 待审核） */
    private JSONObject addStaff(String authId, String userId, String isowner) {
        Map<String, String> in = new HashMap<>();
        in.put("authId", authId);
        in.put("userRefId", userId);
        in.put("isowner", isowner);
        JSONObject staff = newRecord(in);
        staff.put("joinTime", staff.getLongValue("createTime"));
        records("staff").add(staff);
        return staff;
    }

    /**
     * 单位详情：单位字段平铺，另放在 data 与 record 下；mapCood 经纬度；imageList 法人身份证正反面；
     * employeeList 在职人员；authUserName、authOrgName 提交人与派出所
     */
    private JSONObject companyDetail(JSONObject company) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(company));
        out.put("data", company);
        out.put("record", company);
        out.put("mapCood", obj("lng", company.getString("lng"), "lat", company.getString("lat")));
        JSONArray images = new JSONArray();
        String[] paths = company.getString("images") == null ? new String[0] : company.getString("images").split(",");
        for (int i = 0; i < paths.length && i < 2; i++) {
            if (!paths[i].isEmpty() && !"null".equals(paths[i])) {
                images.add(obj("originalName", i == 0 ? "idCardPhoto_f" : "idCardPhoto_b", "sort", i, "path", paths[i]));
            }
        }
        out.put("imageList", images);
        JSONArray employees = new JSONArray();
        for (Object o : staffList(company.getString("id"), null)) {
            JSONObject row = (JSONObject) o;
            employees.add(obj("enterpriseAuthId", row.getString("id"), "realName", row.getString("realName"),
                    "photo", row.getString("photo")));
        }
        out.put("employeeList", employees);
        JSONObject submitter = find(records("user"), company.getString("userId"));
        out.put("authUserName", submitter == null ? null : displayName(submitter));
        out.put("authOrgName", company.getString("orgname"));
        return out;
    }

    /** 我的单位：最近一个未离开的单位（current，stateNum 为关系状态）和其余单位（historyList） */
    private JSONObject myCompany(JSONObject me) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : records("staff")) {
            if (me.getString("id").equals(s.getString("userRefId"))) {
                mine.add(s);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject s) -> s.getLongValue("createTime")).reversed());
        JSONObject current = null;
        JSONArray history = new JSONArray();
        for (JSONObject s : mine) {
            JSONObject company = find(records("company"), s.getString("authId"));
            if (company == null) {
                continue;
            }
            if (current == null && !"2".equals(s.getString("state"))) {
                current = s;
            } else if (!history.contains(company)) {
                history.add(company);
            }
        }
        return obj("current", current == null ? null : find(records("company"), current.getString("authId")),
                "historyList", history, "stateNum", current == null ? null : current.getString("state"));
    }

    /** 申请加入（更换）单位：待单位审核（state 3） */
    private JSONObject joinCompany(JSONObject me, JSONObject company) {
        require(company.getIntValue("authState") == 3, "该单位尚未通过认证");
        for (JSONObject s : records("staff")) {
            if (me.getString("id").equals(s.getString("userRefId"))) {
                require(!"3".equals(s.getString("state")), "单位申请中不能更换单位");
                require(!("1".equals(s.getString("state")) && company.getString("id").equals(s.getString("authId"))),
                        "您已是该单位成员");
            }
        }
        JSONObject staff = addStaff(company.getString("id"), me.getString("id"), "2");
        staff.put("state", "3");
        return staff;
    }

    /** 单位（authId）或组织（baglOrgId）的在职人员，带姓名、手机、头像 */
    private JSONArray staffList(String authId, String orgId) {
        JSONArray out = new JSONArray();
        for (JSONObject s : records("staff")) {
            boolean member = authId != null ? authId.equals(s.getString("authId")) : orgId != null && orgId.equals(s.getString("baglOrgId"));
            JSONObject u = find(records("user"), s.getString("userRefId"));
            if (member && u != null && "1".equals(s.getString("state"))) {
                out.add(obj("id", s.getString("id"), "userRefId", u.getString("id"), "realName", displayName(u),
                        "mobile", u.getString("mobile"), "photo", u.getString("photo"), "isowner", s.getIntValue("isowner"),
                        "joinTime", s.getLongValue("joinTime")));
            }
        }
        return out;
    }

    /** 单位添加从业人员（直接在职） */
    private JSONObject staffAdd(JSONObject company, JSONObject user) {
        for (JSONObject s : records("staff")) {
            require(!(company.getString("id").equals(s.getString("authId")) && user.getString("id").equals(s.getString("userRefId"))
                    && !"2".equals(s.getString("state"))), "该人员已在本单位");
        }
        return addStaff(company.getString("id"), user.getString("id"), "2");
    }

    /** 从业人员详情：用户资料在 user 下，另有 userPhoto、userMobile、入职离职时间、单位名、身份 */
    private JSONObject staffDetail(JSONObject staff) {
        JSONObject u = must(find(records("user"), staff.getString("userRefId")), "用户不存在");
        JSONObject company = find(records("company"), staff.getString("authId"));
        JSONObject user = obj("id", u.getString("id"), "realName", u.getString("realName"), "nickName", u.getString("nickName"),
                "idCard", u.getString("idCard"), "phone", u.getString("mobile"), "photo", u.getString("photo"));
        return obj("id", staff.getString("id"), "user", user, "userPhoto", u.getString("photo"), "userMobile", u.getString("mobile"),
                "joinTime", staff.getLongValue("joinTime"), "leaveTime", staff.getLongValue("leaveTime"),
                "baglOrgName", company != null ? company.getString("name") : staff.getString("baglOrgName"),
                "isowner", staff.getString("isowner"));
    }

    /** 姓名、昵称、用户名或手机号含关键字的用户 */
    private JSONArray searchUsers(String keyword) {
        JSONArray out = new JSONArray();
        for (JSONObject u : records("user")) {
            for (String key : new String[]{"realName", "nickName", "userName", "mobile"}) {
                String v = u.getString(key);
                if (v != null && v.contains(keyword)) {
                    out.add(obj("id", u.getString("id"), "realName", displayName(u), "nickName", u.getString("nickName"),
                            "mobile", u.getString("mobile"), "photo", u.getString("photo")));
                    break;
                }
            }
        }
        return out;
    }

    private static String displayName(JSONObject u) {
        for (String key : new String[]{"realName", "nickName", "userName"}) {
            String v = u.getString(key);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return u.getString("mobile");
    }

    /** 地区代码及其各级上级 */
    private List<String> areaChain(String code) {
        List<String> chain = new ArrayList<>();
        for (JSONObject a = find(records("area"), code); a != null && !chain.contains(a.getString("id"));
             a = find(records("area"), a.getString("parentId"))) {
            chain.add(a.getString("id"));
        }
        return chain;
    }

    /** 管辖该地区的派出所：派出所所在地区是它本身、它的上级或下级（未给地区时为全部） */
    private JSONArray stations(String area) {
        JSONArray out = new JSONArray();
        List<String> up = areaChain(area);
        for (JSONObject st : records("station")) {
            if (area == null || up.contains(st.getString("areaId")) || areaChain(st.getString("areaId")).contains(area)) {
                out.add(st);
            }
        }
        return out;
    }

    /** 特权（角色）申请或修改：待审核（state 1），带角色名；同一角色每人一条 */
    private JSONObject villageSave(String verb, Request req) {
        JSONObject me = me(req);
        String type = must(req.get("villageType"), "请选择角色类型");
        JSONObject old = find(records("village"), req.get("id"));
        require(old == null || me.getString("id").equals(old.getString("userId")), "无权修改该申请");
        for (JSONObject v : records("village")) {
            require(v == old || !(me.getString("id").equals(v.getString("userId")) && type.equals(v.getString("villageType"))),
                    "您已申请过该角色，请在我的特权中修改");
        }
        JSONObject rec = (JSONObject) generic(records("village"), verb, req.params, me);
        rec.put("state", "1");
        for (JSONObject t : records("villageType")) {
            if (type.equals(t.getString("value"))) {
                rec.put("villageTypeName", t.getString("name"));
            }
        }
        return rec;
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
