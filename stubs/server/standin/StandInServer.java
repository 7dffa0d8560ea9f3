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
 * 公安局（bureau/list，通用规则；id 即其辖区地区代码，派出所按它查）、民爆申请（civil、profit、civilApply、civilBg 的逐级审核）
 * 群众举报与查询（线索、投诉举报和咨询求助的详情、评论、评价，协查通告，失物招领，警情、重名、违章查询，便民地图）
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
                    Object data = route(path, req);
                    notifyFor(path, data); // 消息中心：保存、审核记录后发消息
                    envelope = obj("success", true, "data", data);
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
            // 民爆：购买运输申请（civil）、爆破作业许可（profit）、非营业性爆破许可（civilApply）、单位变更（civilBg），
            // 单位提交后逐级审核：1 审查、2 审核、3 审批、4 打证（办结），通过进入下一级，不通过退回单位
            case "civil/add":
            case "profit/add":
            case "civilApply/add":
            case "civilBg/add":
                return blastSave(collection, req);
            case "civil/detail":
            case "profit/detail":
            case "civilApply/detail":
            case "civilBg/detail":
                return blastDetail(collection, need(records(collection), req.get("id")), tokenUser(req));
            case "civil/check":
                // 按待处理的审核记录（thMbAuditopinion）id：state 1 通过、2 退件
                return blastCheck(need(records("blastAudit"), req.get("id")), "1".equals(req.get("state")),
                        req.get("username"), req.get("opinion"));
            case "profit/shenhe": {
                // 按待处理的审核记录（tHbpzyAuditopinion）id：state 1 通过、2 不通过；审查时可附现场勘验照片 xckc
                JSONObject rec = blastCheck(need(records("blastAudit"), req.get("bpzyId")), "1".equals(req.get("state")),
                        req.get("username"), req.get("opinion"));
                if (req.get("xckc") != null) {
                    rec.put("xckc", req.get("xckc"));
                }
                return rec;
            }
            case "civilApply/check":
            case "civilBg/check": {
                // 按申请 id：ifAgreet 1 通过、0 不通过；非营业性许可审查时附专家组意见表 zjzyjb
                JSONObject rec = need(records(collection), req.get("id"));
                JSONObject audit = must(pendingAudit(collection, rec.getString("id")), "该申请不在审核中");
                blastCheck(audit, "1".equals(req.get("ifAgreet")), req.get("userName"), req.get("opinion"));
                if (req.get("zjzyjb") != null) {
                    rec.put("zjzyjb", req.get("zjzyjb"));
                }
                return rec;
            }
            // 群众举报与查询：线索、投诉举报、咨询求助、协查通告、失物招领、警情查询、重名查询、违章查询、便民地图
            case "cluesReport/detail":
            case "cluesReport/modify":
            case "cluesReport/cancel":
            case "complaintsReport/detail":
            case "consultHelp/detail":
            case "assessment/add":
            case "evaluate/add":
            case "crowdfunding/list":
            case "lost/list":
            case "lost/detail":
            case "lost/claim/update":
            case "anjian/detail":
            case "sameName/count/get":
            case "sameName/result/get":
            case "violation/list":
            case "bmmap/list":
                return citizen(p, collection, verb, req);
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
                return companyDetail(need(records("company"), req.get("id", "enterpriseRefId")));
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
            case "user/staff/list": {
                // 组织管理中单位本身为最上级机构：其机构 id 即单位 id，人员为单位的全部在职人员
                String authId = req.get("authId");
                String orgId = req.get("baglOrgId");
                if (authId == null && orgId != null && find(records("company"), orgId) != null) {
                    authId = orgId;
                }
                return staffList(authId, orgId);
            }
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
                // 当前用户在职（staff state 1）的、认证已通过（authState 3）的单位中属于该行业（enterpriseType，空为全部）的
                JSONObject me = me(req);
                String type = req.get("enterpriseType");
                JSONArray out = new JSONArray();
                for (JSONObject staff : records("staff")) {
                    JSONObject c = find(records("company"), staff.getString("authId"));
                    if (c != null && c.getIntValue("authState") == 3 && me.getString("id").equals(staff.getString("userRefId")) && "1".equals(staff.getString("state"))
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
            // 公安特行监管：实名认证审核的详情，特行统计（按警察账号所辖地区的下级地区计数）
            case "user/auth/detail": {
                // 待审核的实名认证：用户资料放在 record 下，身份证照片（idPhotos）放在 listimage
                JSONObject u = withoutPassword(need(records("user"), req.get("id")));
                return obj("record", u, "listimage", imageList(u.getString("idPhotos")));
            }
            case "police/area/list":
                return policeAreas(me(req), req, tradeRecords(req));
            case "police/yulearea/list":
                return policeAreas(me(req), req, venues(req.get("enterpriseType")));
            case "elc/qu/check":
                // 公安审核居住证、暂住证：本警察在申请当前审核阶段（state 2 派出所、3 县局）的审核记录
                return elcAudit(need(records("elc"), req.get("id")), me(req));
            case "elc/check":
                return elcCheck(req, me(req));
            case "elc/station/update": {
                // 公安改派申请的公安局（xjId）、派出所（pcsId）
                JSONObject rec = need(records("elc"), req.get("id"));
                require(req.get("pcsId") != null, "请选择派出所");
                if (req.get("xjId") != null) {
                    rec.put("xj", req.get("xjId"));
                }
                rec.put("pcs", req.get("pcsId"));
                return rec;
            }
            case "kezhang/shenhe":
            case "tenant/check":
            case "passengerAutonym/check": {
                // 公安审核印章刻制、租客、乘客实名：设置 state（及意见），记下审核人、时间、单位
                JSONObject rec = (JSONObject) generic(records(collection), "check", req.params, null);
                JSONObject police = me(req);
                rec.put("optUser", displayName(police));
                rec.put("optUserName", displayName(police));
                rec.put("optTime", System.currentTimeMillis());
                rec.put("orgName", police.getString("orgName"));
                return rec;
            }
            // 特行（一）：电动车销售、从业人员、娱乐场所员工、加油站的详情与离职，组织管理
            case "batterycarSale/detail": {
                // 带品牌名，照片放在 imageList
                JSONObject sale = withBrandName(new JSONObject(new LinkedHashMap<String, Object>(need(records("batterycarSale"), req.get("id")))));
                sale.put("imageList", imageList(sale.getString("images")));
                return sale;
            }
            case "employ/detail":
            case "entertainmentEmployee/detail": {
                // 入职、离职时间为毫秒，带单位名，照片放在 imageList
                JSONObject staff = new JSONObject(new LinkedHashMap<String, Object>(need(records(collection), req.get("id"))));
                staff.put("entryTime", millis(staff.getString("entryTime")));
                staff.put("leaveTime", millis(staff.getString("leaveTime")));
                JSONObject company = find(records("company"), staff.getString("enterpriseRefId"));
                staff.put("enterpriseName", company == null ? null : company.getString("name"));
                staff.put("imageList", imageList(staff.getString("images")));
                return staff;
            }
            case "employ/exit/update":
            case "entertainmentEmployee/leave/update": {
                // 离职：记下离职日期（去掉时分秒），state 2
                JSONObject staff = need(records(collection), req.get("id"));
                String leave = must(req.get("leaveTime"), "请选择离职时间");
                staff.put("leaveTime", leave.split(" ")[0]);
                staff.put("state", "2");
                return staff;
            }
            case "gasstation/detail": {
                JSONObject sale = new JSONObject(new LinkedHashMap<String, Object>(need(records("gasstation"), req.get("id"))));
                sale.put("purposeName", dictName("fuelUsage", sale.getString("purpose")));
                return sale;
            }
            case "org/detail": {
                // 机构（或作为最上级机构的单位本身）：名称、上级、下级机构数、创建人、创建时间
                JSONObject org = find(records("org"), req.get("id"));
                JSONObject company = org == null ? need(records("company"), req.get("id")) : null;
                JSONObject src = org != null ? org : company;
                int next = 0;
                for (JSONObject o : records("org")) {
                    if (src.getString("id").equals(o.getString("parentId"))) {
                        next++;
                    }
                }
                JSONObject creator = find(records("user"), src.getString("userId"));
                return obj("id", src.getString("id"), "name", src.getString("name"), "parentId", org == null ? null : org.getString("parentId"),
                        "nextOrgNum", String.valueOf(next), "realName", creator == null ? null : displayName(creator),
                        "createTime", src.getLongValue("createTime"));
            }
            case "user/staff/search/list": {
                // 单位（authId）在职人员中姓名或手机号含关键字的
                String keyword = must(req.get("keyword"), "请输入搜索内容");
                JSONArray out = new JSONArray();
                for (Object o : staffList(must(req.get("authId"), "单位不存在"), null)) {
                    JSONObject row = (JSONObject) o;
                    String name = row.getString("realName");
                    String mobile = row.getString("mobile");
                    if (name != null && name.contains(keyword) || mobile != null && mobile.contains(keyword)) {
                        out.add(row);
                    }
                }
                return out;
            }
            case "user/staff/org/update": {
                // 把人员放入组织 baglOrgId
                JSONObject staff = need(records("staff"), req.get("id"));
                staff.put("baglOrgId", must(req.get("baglOrgId"), "组织不存在"));
                staff.put("baglOrgName", req.get("baglOrgName"));
                return staff;
            }
            // 工作流（流程定义 workflowDef：wfName、kind、content、desc、fields；事项存在 workflow）、保安举报、巡逻日志
            case "workflow/form/get":
                return workflowForm(req);
            case "workflow/datasource/list":
                return workflowOptions(req);
            case "workflow/add":
                return workflowAdd(req);
            case "workflow/detail":
                return workflowDetail(req);
            case "workflow/check":
                return workflowCheck(req);
            case "jubao/add":
            case "jubao/detail":
            case "jubao/check":
                return jubao(verb, req);
            case "xunluo/add": {
                // 开始、结束时间 "yyyy-MM-dd HH:mm" 存为毫秒，另记开始那天是星期几
                Map<String, String> in = new LinkedHashMap<>(req.params);
                JSONObject rec = (JSONObject) generic(records("xunluo"), verb, in, me(req));
                for (String key : new String[]{"startDate", "endDate"}) {
                    Long ms = dateTime(in.get(key));
                    if (ms != null) {
                        rec.put(key, ms);
                    }
                }
                if (rec.getLongValue("startDate") > 0) {
                    rec.put("week", new java.text.SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(new java.util.Date(rec.getLongValue("startDate"))));
                }
                return rec;
            }
            // 个人证件与申请：电子居住证、刻章申请、电子保安证、当面租房、按地区选企业
            case "company/area/list": {
                // 地区（area，空为全部）内某行业（enterpriseType）已通过认证的单位
                String type = req.get("enterpriseType");
                String area = req.get("area");
                JSONArray out = new JSONArray();
                for (JSONObject c : records("company")) {
                    if (c.getIntValue("authState") == 3 && (type == null || type.equals(c.getString("enterpriseType")))
                            && (area == null || areaChain(areaOf(c)).contains(area))) {
                        out.add(c);
                    }
                }
                return out;
            }
            case "elc/add": {
                // 居住证、暂住证申请：提交（isSubmit true）后待派出所审核（state 2），只保存为 1
                JSONObject rec = (JSONObject) generic(records("elc"), verb, req.params, me(req));
                rec.put("state", "true".equals(req.get("isSubmit")) ? "2" : "1");
                return rec;
            }
            case "elc/detail":
                return elcReview(elcDetail(need(records("elc"), req.get("id"))), tokenUser(req));
            case "elc/judge/get": {
                // 本人已提交（审核中或已通过）的居住证申请时为 "false"，否则 "true"
                String me = me(req).getString("id");
                for (JSONObject r : records("elc")) {
                    if (me.equals(r.getString("userId")) && "1".equals(r.getString("applyType"))
                            && Arrays.asList("2", "3", "4").contains(r.getString("state"))) {
                        return "false";
                    }
                }
                return "true";
            }
            case "kezhangApply/add": {
                // 刻章申请带上刻章企业名
                JSONObject rec = (JSONObject) generic(records("kezhangApply"), verb, req.params, me(req));
                JSONObject company = find(records("company"), rec.getString("enterpriseAuthRefId"));
                rec.put("enterpriseName", company == null ? null : company.getString("name"));
                return rec;
            }
            case "kezhangApply/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("kezhangApply"), req.get("id"))));
                rec.put("personList", imageList(rec.getString("images")));
                return rec;
            }
            case "elebaoan/add": {
                // 电子保安证申请（或修改后重新申请）：待审核（auditState 1）
                JSONObject rec = (JSONObject) generic(records("elebaoan"), verb, req.params, me(req));
                rec.put("auditState", "1");
                rec.put("auditStateName", "待审核");
                return rec;
            }
            case "elebaoan/check": {
                // 公安审核：auditState 1 通过（记为 2，带保安编号、发证时间），2 不通过（记为 3）
                JSONObject police = me(req);
                require(isPolice(police), "无审核权限");
                JSONObject rec = need(records("elebaoan"), req.get("id"));
                require("1".equals(rec.getString("auditState")), "该申请已审核");
                boolean pass = "1".equals(req.get("auditState"));
                merge(rec, req.params);
                rec.put("auditState", pass ? "2" : "3");
                rec.put("auditStateName", pass ? "审核通过" : "审核不通过");
                rec.put("auditTime", System.currentTimeMillis());
                rec.put("auditorName", displayName(police));
                rec.put("auditUnit", police.getString("orgName"));
                return rec;
            }
            case "elebaoan/detail":
                return elebaoanDetail(need(records("elebaoan"), req.get("id")), tokenUser(req));
            case "dmrent/add":
                return dmrentSave(verb, req);
            case "dmrent/detail": {
                JSONObject rec = need(records("dmrent"), req.get("id"));
                String tenants = rec.getString("tenantry");
                return obj("czrInfo", rec, "zjrlist", tenants == null ? new JSONArray() : JSON.parseArray(tenants));
            }
            case "dmrent/tui/save": {
                // 退租：记下退租时间，状态改为 2
                JSONObject rec = need(records("dmrent"), req.get("recordId"));
                require(me(req).getString("id").equals(rec.getString("userId")), "无权修改该登记");
                require("1".equals(rec.getString("state")), "该房屋已退租");
                rec.put("tzTime", millis(must(req.get("tzTime"), "请选择退租时间")));
                rec.put("state", "2");
                return rec;
            }
            // 单位特行（二）：印章刻制、汽车租赁、乘客实名、旅馆租客、开锁、二手车/电脑/手机的登记，
            // 按通用规则保存（登记人 userId、所属单位 enterpriseRefId），再记下列表与详情界面读的字段
            case "kezhang/add":
            case "motor/add":
            case "motor/edit":
            case "motorRecords/add":
            case "passengerAutonym/add":
            case "tenant/add":
            case "unlock/add":
            case "usedCar/add":
            case "usedComputer/add":
            case "usedPhone/add":
                return tradeSave(collection, verb, req.params, me(req));
            case "persionKaisuo/add": {
                // 个人开锁申请：存为所选开锁企业（enterpriseAuthRefId）的开锁记录（unlock），待开锁（executeState 1），
                // 开锁企业在“开锁申请”中开锁登记（unlock/add，同一 id）
                Map<String, String> in = new LinkedHashMap<>(req.params);
                in.put("enterpriseRefId", must(req.get("enterpriseAuthRefId"), "请选择开锁企业"));
                JSONObject rec = (JSONObject) generic(records("unlock"), "add", in, me(req));
                rec.put("executeState", "1");
                rec.put("executeStateStr", "待开锁");
                return rec;
            }
            case "kezhang/complete/save": {
                // 审核通过（state 2）的刻章由单位完成：记下刻好的印章照片（enterpriseList），已完成（state 4）
                JSONObject rec = need(records("kezhang"), req.get("id"));
                require("2".equals(rec.getString("state")), "该刻章尚未审核通过");
                rec.put("enterpriseImages", req.get("images"));
                rec.put("enterpriseList", imageList(req.get("images")));
                rec.put("completeTime", System.currentTimeMillis());
                rec.put("state", "4");
                return rec;
            }
            case "tenant/change/update": {
                // 审核通过（state 5）的租客转入住：填房号，入住中（state 1）
                JSONObject rec = need(records("tenant"), req.get("id"));
                require("5".equals(rec.getString("state")), "该租客尚未审核通过");
                rec.put("roomNo", must(req.get("roomNo"), "请输入房号"));
                rec.put("state", "1");
                return rec;
            }
            case "tenant/exit/update": {
                // 入住中的租客退房（state 2），记下退房时间
                JSONObject rec = need(records("tenant"), req.get("id"));
                require("1".equals(rec.getString("state")), "该租客不在住");
                rec.put("state", "2");
                rec.put("checkOutTime", System.currentTimeMillis());
                return rec;
            }
            case "unlockPerson/list": {
                // 开锁人：开锁企业（enterpriseRefId；未给时为当前用户在职的开锁企业）的在职人员，带姓名、手机、身份证号
                String company = req.get("enterpriseRefId");
                JSONObject me = tokenUser(req);
                Set<String> companies = new HashSet<>();
                for (JSONObject s : records("staff")) {
                    JSONObject c = find(records("company"), s.getString("authId"));
                    if (company != null ? company.equals(s.getString("authId"))
                            : c != null && me != null && "TH012".equals(c.getString("enterpriseType"))
                            && me.getString("id").equals(s.getString("userRefId")) && "1".equals(s.getString("state"))) {
                        companies.add(s.getString("authId"));
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject s : records("staff")) {
                    JSONObject u = find(records("user"), s.getString("userRefId"));
                    if (u != null && companies.contains(s.getString("authId")) && "1".equals(s.getString("state"))) {
                        out.add(obj("id", u.getString("id"), "realName", displayName(u), "mobile", u.getString("mobile"),
                                "idCard", u.getString("idCard")));
                    }
                }
                return out;
            }
            // 交通事故快处：详情带天气名、事故类型名和当事人（dataList）；当事人信息、责任、签字整行保存；
            // 报案（state 3）、理赔（state 5）；按手机号取证卡中的驾驶证、行驶证照片和驾驶证号
            case "traffic/detail": {
                JSONObject rec = need(records("traffic"), req.get("id"));
                JSONObject record = new JSONObject(new LinkedHashMap<String, Object>(rec));
                record.remove("dataList");
                record.put("accidentWeatherName", dictName("weather", rec.getString("accidentWeather")));
                record.put("accidentTypeName", dictName("accidentType", rec.getString("accidentType")));
                return obj("record", record, "dataList", parties(rec));
            }
            case "traffic/zrrd2/save":
            case "traffic/zrrd3/save":
            case "traffic/zrrd4/save": {
                JSONObject rec = need(records("traffic"), req.get("id"));
                Map<String, String> in = new LinkedHashMap<>(req.params);
                JSONArray rows = JSON.parseArray(must(in.remove("dataList"), "请填写当事人信息"));
                for (Object o : rows) {
                    JSONObject row = (JSONObject) o;
                    if (row.getString("id") == null || row.getString("id").isEmpty()) {
                        row.put("id", newId());
                    }
                }
                merge(rec, in);
                rec.put("dataList", rows);
                if ("traffic/zrrd4/save".equals(p)) {
                    rec.put("state", "2"); // 双方已签字
                }
                return obj("id", rec.getString("id"), "dataList", rows);
            }
            case "traffic/baoan/update":
                need(records("traffic"), req.get("id")).put("state", "3");
                return "报案成功";
            case "traffic/pic/list": {
                JSONObject u = byAccount(req.get("phone"));
                JSONObject driving = null;
                JSONObject vehicle = null;
                for (JSONObject card : records("mycards")) {
                    if (u != null && u.getString("id").equals(card.getString("userId"))) {
                        if ("3".equals(card.getString("category"))) {
                            driving = card;
                        } else if ("4".equals(card.getString("category"))) {
                            vehicle = card;
                        }
                    }
                }
                return obj("drivingImages", imageList(driving == null ? null : driving.getString("images")),
                        "driverImages", imageList(vehicle == null ? null : vehicle.getString("images")),
                        "drivingCardNum", driving == null ? null : driving.getString("cardNum"));
            }
            case "trafficLp/detail": {
                // 已报案的事故，未填理赔的一方可填（ifclaims y）
                JSONObject rec = need(records("traffic"), req.get("id"));
                JSONArray out = new JSONArray();
                for (Object o : parties(rec)) {
                    JSONObject row = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
                    boolean open = "3".equals(rec.getString("state")) && (row.getString("paymentCode") == null || row.getString("paymentCode").isEmpty());
                    row.put("ifclaims", open ? "y" : "n");
                    out.add(row);
                }
                return out;
            }
            case "trafficLp/add": {
                JSONObject rec = need(records("traffic"), req.get("id"));
                for (Object o : JSON.parseArray(must(req.get("dataList"), "请填写理赔信息"))) {
                    JSONObject in = (JSONObject) o;
                    JSONObject row = find(javaList(parties(rec)), in.getString("id"));
                    if (row != null) {
                        for (String key : new String[]{"paymentCode", "paymentCost", "paymentMan", "paymentManName", "paymentManTel"}) {
                            row.put(key, in.getString(key));
                        }
                        row.put("paymentTime", System.currentTimeMillis());
                    }
                }
                rec.put("state", "5");
                return "提交成功";
            }
            // 平安出行：开启回答行程 id；报警另记一条；分享给联系人时各发一条消息（code 17，recordid 为行程 id）
            case "travel/add":
                return ((JSONObject) generic(records("travel"), verb, req.params, tokenUser(req))).getString("id");
            case "travel/callPolice/add": {
                Map<String, String> in = new LinkedHashMap<>();
                in.put("refId", must(req.get("id"), "行程不存在"));
                in.put("flag", req.get("flag"));
                return generic(records("callPolice"), verb, in, tokenUser(req));
            }
            case "travel/share/add": {
                JSONObject trip = need(records("travel"), req.get("share_id"));
                JSONObject sharer = find(records("user"), req.get("share_user_id"));
                String what = "1".equals(req.get("lxType")) ? "夜路" : "夜车";
                int n = 0;
                for (String to : must(req.get("userIds"), "请选择联系人").split(",")) {
                    Map<String, String> in = new LinkedHashMap<>();
                    in.put("userId", to);
                    in.put("code", "17");
                    in.put("recordid", trip.getString("id"));
                    in.put("title", "出行分享");
                    in.put("content", (sharer == null ? "好友" : displayName(sharer)) + "向您分享了" + what + "行程，目的地：" + trip.getString("destination"));
                    records("message").add(newRecord(in));
                    n++;
                }
                return "已分享给" + n + "位联系人";
            }
            // 挪车：详情带车牌类型名和照片（imageList）；再次通知车主（次数用完为止）；挪车完成（state 5）
            case "moveCar/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("moveCar"), req.get("id"))));
                rec.put("categoryName", dictName("carType", rec.getString("category")));
                rec.put("imageList", imageList(rec.getString("images")));
                return rec;
            }
            case "moveCar/message/add": {
                JSONObject rec = need(records("moveCar"), req.get("id"));
                require(rec.getIntValue("smsCount") < rec.getIntValue("messNum"), "通知次数已用完");
                rec.put("smsCount", rec.getIntValue("smsCount") + 1);
                rec.put("state", "2");
                return "发送成功";
            }
            case "moveCar/over/update":
                need(records("moveCar"), req.get("id")).put("state", "5");
                return "移车完成";
            // 社区关爱：关爱精神圈（患者登记、监护人上报、回访、各级统计由保存的记录算出）、留守儿童、网格员信息采集
            case "police/level/get":
            case "police/leader/list":
            case "cadre/list":
            case "paint/add":
            case "paint/detail":
            case "paint/list":
            case "paint/idcard/get":
            case "paintShangbao/detail":
            case "paintHuifang/detail":
            case "paintHuifang/newest/get":
            case "paintStat/all/get":
            case "paintStat/area/list":
            case "paintStat/type/list":
            case "paintStat/state/list":
            case "paintStat/userState/list":
            case "paintStat/doctor/list":
            case "paintStat/report/list":
            case "paintStat/user/list":
            case "paintStat/patient/list":
            case "paintStat/visit/list":
            case "child/detail":
            case "childVisit/newest/get":
            case "station/police/list":
            case "village/area/list":
            case "tfGridLessor/save":
            case "tfGridLessor/query":
            case "tfGridPerson/save":
            case "tfGridPerson/modify":
            case "tfGridPerson/query":
            case "tfGridThing/save":
            case "tfGridThing/modify":
            case "tfGridThing/query":
                return care(p, req);
            // 现场勘查：基本信息（tfJakkBaseInfo）、现场照片（tfJakkScenePhotos）、现场分析（tfJakkScen），后两者以 infoRefId 挂在基本信息上
            case "tfJakkBaseInfo/save":
            case "tfJakkBaseInfo/modify":
                return surveySave(req);
            case "tfJakkBaseInfo/query":
                return surveyBase(need(records("tfJakkBaseInfo"), req.get("id")));
            case "tfJakkScenePhotos/save":
                return surveyPart("tfJakkScenePhotos", req, 2);
            case "tfJakkScen/save":
                return surveyPart("tfJakkScen", req, 3);
            case "tfJakkScenePhotos/query":
                return surveyPhotos(req);
            case "tfJakkScen/query":
                return surveyScene(req);
            // 消息中心：本人的消息（按 category 过滤、分页），同意/不同意（加入单位的申请：同意即入职，不同意为拒绝），
            // 拒绝好友；活动圈动态的签收、受理与办理评价；使用统计；电瓶车定位器的最后位置
            case "message/list": {
                String me = me(req).getString("id");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject m : records("message")) {
                    if (me.equals(m.getString("userId"))) {
                        mine.add(m);
                    }
                }
                return query(mine, req.params);
            }
            case "message/read/update":
                return messageAnswer(me(req), need(records("message"), req.get("id")), "1".equals(req.get("type")));
            case "friend/refuse/update": {
                JSONObject msg = need(records("message"), req.get("id"));
                require(me(req).getString("id").equals(msg.getString("userId")), "无权处理该消息");
                msg.put("flag", "0");
                msg.put("buttons", "已拒绝");
                return "已拒绝";
            }
            case "followMovable/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("followMovable"), req.get("id"))));
                // 按钮：未签收 2（签收），已签收 3（受理），已受理 1（不显示）
                String state = rec.getString("state");
                rec.put("isShowButton", "1".equals(state) ? 2 : "2".equals(state) ? 3 : 1);
                return rec;
            }
            case "followMovable/sign/update":
                return followSign(me(req), need(records("followMovable"), req.get("recordId")));
            case "followMovable/acceptance/update":
                return followAccept(me(req), need(records("followMovable"), req.get("recordId")), req.get("transcatRemark"));
            case "followMovableHandle/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("followMovableHandle"), req.get("id"))));
                rec.put("isShowButton", rec.get("appraiseScore") == null ? 2 : 1);
                return rec;
            }
            case "followMovableHandle/evaluate/update": {
                JSONObject rec = need(records("followMovableHandle"), req.get("recordId"));
                require(rec.get("appraiseScore") == null, "该办理已评价");
                JSONObject me = me(req);
                rec.putAll(obj("appraiseScore", must(req.get("appraiseScore"), "请选择评分"), "appraiseRemark", req.get("appraiseRemark"),
                        "appraiseName", displayName(me), "appraiseTime", System.currentTimeMillis()));
                return rec;
            }
            case "tongji/list":
                return tongji(need(records("tongji"), req.get("type")), req.get("sTime"), req.get("eTime"));
            case "gpsCar/location/get": {
                String device = must(req.get("deviceID"), "缺少设备号");
                for (JSONObject car : records("gpsCar")) {
                    if (device.equals(car.getString("deviceID"))) {
                        return obj("deviceID", device, "brandName", car.getString("brandName"), "lat", car.get("lat"),
                                "lng", car.get("lng"), "locTime", car.get("locTime"), "address", car.getString("address"));
                    }
                }
                throw new Fail("设备不存在");
            }
            default:
                break;
        }
        if (segs.length == 2 && "detail".equals(verb) && Arrays.asList("kezhang", "tenant", "passengerAutonym").contains(collection)) {
            // 公安特行监管：印章刻制、租客、乘客实名的详情带单位名、登记人，照片放在 imageList
            return tradeDetail(need(records(collection), req.get("id")));
        }
        if (segs.length == 3 && "police".equals(segs[1]) && "list".equals(verb)) {
            // 公安特行监管：某行业（集合）在地区 areaID（空为本警察账号所辖地区）内、起止日期内的记录；电动车的带品牌名
            JSONArray rows = policeRecords(records(collection), me(req), req);
            if (collection.startsWith("batterycar")) {
                rows.forEach(row -> withBrandName((JSONObject) row));
            }
            return rows;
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

    // ---------------------------------------------------------------- 社区关爱

    /**
     * 社区关爱：精神病患者（paint）及其监护人上报（paintShangbao）、回访（paintHuifang），统计均由这些记录算出；
     * 层级：1 本警察账号所在地区（下分区县）、2 区县（下分派出所）、3 派出所（下分管护民警）、4 管护民警（下分患者）。
     * 留守儿童（child、childVisit），网格员采集的房屋（tfGridLessor）、人员（tfGridPerson）、事物（tfGridThing）
     */
    private Object care(String p, Request req) {
        switch (p) {
            case "police/level/get": {
                JSONObject me = me(req);
                String level = "1";
                JSONArray types = me.getJSONArray("accountTypes");
                for (int i = 0; types != null && i < types.size(); i++) {
                    if ("2".equals(types.getJSONObject(i).getString("value")) && types.getJSONObject(i).getString("authLevel") != null) {
                        level = types.getJSONObject(i).getString("authLevel");
                    }
                }
                String org = me.getString("orgId");
                return obj("level", number(level, 1), "orgId", org == null ? me.getString("areaCode") : org, "orgName", me.getString("orgName"));
            }
            case "police/leader/list": {
                // 分管领导：警察账号
                JSONArray out = new JSONArray();
                for (JSONObject u : records("user")) {
                    if (isPolice(u)) {
                        out.add(obj("id", u.getString("id"), "name", displayName(u), "tel", phoneOf(u)));
                    }
                }
                return out;
            }
            case "cadre/list": {
                // 村干部：村（居）委会干部角色（villageType 3）已通过的用户，按身份证号 idNO 或地区 areaId
                String idNo = req.get("idNO");
                String area = req.get("areaId");
                JSONArray out = new JSONArray();
                for (JSONObject v : records("village")) {
                    JSONObject u = find(records("user"), v.getString("userId"));
                    if (u == null || !"3".equals(v.getString("villageType")) || !"2".equals(v.getString("state"))
                            || idNo != null && !idNo.equals(u.getString("idCard")) || area != null && !coversArea(v.getString("addressCode"), area)) {
                        continue;
                    }
                    out.add(obj("id", u.getString("id"), "realName", displayName(u), "name", displayName(u), "link", phoneOf(u), "tel", phoneOf(u)));
                }
                return out;
            }
            case "paint/add": {
                JSONObject rec = (JSONObject) generic(records("paint"), "add", req.params, tokenUser(req));
                rec.put("patID", rec.getString("id"));
                return rec;
            }
            case "paint/detail":
                return paintDetail(need(records("paint"), req.get("patId", "id")));
            case "paint/list": {
                // 患者列表：范围（地区或本人）、分类 types、姓名 patName，分页
                String types = req.get("types");
                String name = req.get("patName", "keyword");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject pat : patients(req)) {
                    if ((types == null || paintTypes(pat).contains(number(types, 0))) && (name == null || nz(pat.getString("patName")).contains(name))) {
                        found.add(paintDetail(pat));
                    }
                }
                Map<String, String> paging = new HashMap<>();
                for (String k : new String[]{"page", "size", "limit"}) {
                    if (req.get(k) != null) {
                        paging.put(k, req.get(k));
                    }
                }
                return query(found, paging);
            }
            case "paint/idcard/get": {
                // 按身份证号找注册用户（监护人）
                JSONArray out = new JSONArray();
                for (JSONObject u : records("user")) {
                    if (req.get("idNO") != null && req.get("idNO").equals(u.getString("idCard"))) {
                        out.add(obj("id", u.getString("id"), "realName", displayName(u), "link", phoneOf(u)));
                    }
                }
                return out;
            }
            case "paintShangbao/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("paintShangbao"), req.get("id"))));
                rec.put("isInHome", rec.getString("medState") == null ? 0 : 1);
                return rec;
            }
            case "paintHuifang/detail":
                return visitDetail(need(records("paintHuifang"), req.get("id")));
            case "paintHuifang/newest/get": {
                JSONObject last = newest(records("paintHuifang"), "patID", req.get("PatID", "patID"));
                return last == null ? "" : visitDetail(last);
            }
            case "paintStat/all/get":
                return patients(req).size();
            case "paintStat/area/list": {
                // 下一级各地区的患者人数
                String scope = scopeArea(req);
                List<JSONObject> pats = patients(req);
                JSONArray out = new JSONArray();
                for (JSONObject a : records("area")) {
                    if (scope != null && scope.equals(a.getString("parentId"))) {
                        int n = 0;
                        for (JSONObject pat : pats) {
                            n += areaChain(liveArea(pat)).contains(a.getString("id")) ? 1 : 0;
                        }
                        out.add(obj("areaId", a.getString("id"), "areaName", a.getString("name"), "count", n));
                    }
                }
                return out;
            }
            case "paintStat/type/list": {
                // 分类人数 1-20（见 paintTypes）
                int[] counts = new int[21];
                for (JSONObject pat : patients(req)) {
                    for (int t : paintTypes(pat)) {
                        counts[t]++;
                    }
                }
                JSONArray out = new JSONArray();
                for (int t = 1; t <= 20; t++) {
                    out.add(obj("type", t, "count", counts[t]));
                }
                return out;
            }
            case "paintStat/state/list": {
                // 患者现状：flag 1 本账号地区（各区县）、flag 2 区县 orgId（各派出所）
                long[] range = range(req);
                List<JSONObject[]> orgs = orgs(req);
                List<JSONObject> all = new ArrayList<>();
                JSONArray rows = new JSONArray();
                for (JSONObject[] org : orgs) {
                    List<JSONObject> pats = orgPatients(org[0]);
                    all.addAll(pats);
                    JSONObject row = stateRow(pats, range);
                    row.put("orgCode", org[0].getString("id"));
                    row.put("orgName", org[0].getString("name"));
                    rows.add(row);
                }
                return obj("mvaList", stateTotals(all, range), "mvaNumList", rows);
            }
            case "paintStat/userState/list": {
                // 派出所 orgId 的各管护民警
                long[] range = range(req);
                List<JSONObject> pats = stationPatients(req.get("orgId"));
                JSONArray rows = new JSONArray();
                for (Map.Entry<String, List<JSONObject>> e : byKey(pats, "police").entrySet()) {
                    JSONObject u = find(records("user"), e.getKey());
                    JSONObject row = stateRow(e.getValue(), range);
                    row.put("t_patientOutHomeNum", row.get("s_patientOutHomeNum"));
                    row.put("mvId", e.getKey());
                    row.put("userName", u == null ? e.getKey() : displayName(u));
                    rows.add(row);
                }
                return obj("mvaList", stateTotals(pats, range), "list", rows);
            }
            case "paintStat/doctor/list": {
                // 管护民警 userId 的各患者
                long[] range = range(req);
                List<JSONObject> pats = new ArrayList<>();
                for (JSONObject pat : records("paint")) {
                    if (pat.getString("police") != null && pat.getString("police").equals(req.get("userId"))) {
                        pats.add(pat);
                    }
                }
                JSONArray rows = new JSONArray();
                int added = 0;
                for (JSONObject pat : pats) {
                    added += inRange(pat, range) ? 1 : 0;
                    JSONObject row = stateRow(java.util.Collections.singletonList(pat), range);
                    row.put("patID", pat.getString("id"));
                    row.put("patName", pat.getString("patName"));
                    rows.add(row);
                }
                JSONArray totals = new JSONArray();
                totals.add(obj("n_patientNum", added));
                return obj("mvaList", totals, "list", rows);
            }
            case "paintStat/report/list": {
                // 上报（type monitor）或回访（visit）次数：各下级机构，合计为 orgCode "other"
                long[] range = range(req);
                String coll = "visit".equals(req.get("type")) ? "paintHuifang" : "paintShangbao";
                JSONArray out = new JSONArray();
                int pTotal = 0;
                int nTotal = 0;
                for (JSONObject[] org : orgs(req)) {
                    List<JSONObject> pats = orgPatients(org[0]);
                    int n = records(coll, pats, range, null).size();
                    pTotal += pats.size();
                    nTotal += n;
                    out.add(obj("orgCode", org[0].getString("id"), "orgName", org[0].getString("name"), "s_patientNum", pats.size(), "s_monitorNum", n));
                }
                out.add(obj("orgCode", "other", "orgName", "合计", "s_patientNum", pTotal, "s_monitorNum", nTotal));
                return out;
            }
            case "paintStat/user/list":
                return stationCounts(req);
            case "paintStat/patient/list": {
                // 一个患者的上报（monitor）或回访（visit）
                long[] range = range(req);
                boolean visit = "visit".equals(req.get("type"));
                List<JSONObject> pats = new ArrayList<>();
                pats.add(need(records("paint"), req.get("PatID", "patID")));
                JSONArray out = new JSONArray();
                for (JSONObject r : records(visit ? "paintHuifang" : "paintShangbao", pats, range, null)) {
                    JSONObject row = obj("mvId", r.getString("id"), "optTime", r.getLongValue("createTime"));
                    if (visit) {
                        row.put("isInHome", r.getString("medState") != null ? "在家" : "外出务工");
                        row.put("isAccident", "1".equals(r.getString("accidentPush")) ? "有肇事" : "无肇事");
                        row.put("address", r.getString("visitAddress"));
                    } else {
                        row.put("patientState", stateText(r));
                    }
                    out.add(row);
                }
                return out;
            }
            case "paintStat/visit/list": {
                // 回访人 userId 回访过的各患者
                long[] range = range(req);
                Map<String, JSONObject> rows = new LinkedHashMap<>();
                for (JSONObject r : records(records("paintHuifang"), range)) {
                    JSONObject pat = find(records("paint"), r.getString("patID"));
                    if (pat == null || !nz(req.get("userId")).equals(r.getString("optUser"))) {
                        continue;
                    }
                    JSONObject row = rows.computeIfAbsent(pat.getString("id"), k -> obj("patID", k, "patName", pat.getString("patName"), "s_visitNum", 0, "s_accidentNum", 0));
                    row.put("s_visitNum", row.getIntValue("s_visitNum") + 1);
                    row.put("s_accidentNum", row.getIntValue("s_accidentNum") + ("1".equals(r.getString("accidentPush")) ? 1 : 0));
                }
                return new JSONArray(new ArrayList<Object>(rows.values()));
            }
            case "child/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records("child"), req.get("id"))));
                rec.put("genderStr", dictName("gender", rec.getString("gender")));
                for (String t : new String[]{"familySitustion", "stayType", "custodySitustion", "custodyAssess", "study", "household", "health", "boarder", "finance"}) {
                    rec.put(t + "Str", dictName(t, rec.getString(t)));
                }
                JSONObject station = find(records("station"), rec.getString("orgId"));
                rec.put("orgName", station == null ? null : station.getString("name"));
                JSONArray guardians = new JSONArray();
                JSONArray posted = rec.getString("guardian") == null ? new JSONArray() : JSON.parseArray(rec.getString("guardian"));
                for (int i = 0; i < posted.size(); i++) {
                    guardians.add(obj("name", posted.getJSONObject(i).getString("guardianName"), "tel", posted.getJSONObject(i).getString("guardianTel")));
                }
                rec.put("guardianList", guardians);
                return rec;
            }
            case "childVisit/newest/get": {
                // 该儿童最近一次家访（没有为空）
                JSONObject last = newest(records("childVisit"), "childrenId", req.get("childrenId"));
                return last == null ? "" : last;
            }
            case "station/police/list": {
                // 派出所 orgId 辖区的民警（警察账号所在地区为该所地区或其上级）
                JSONObject station = need(records("station"), req.get("orgId"));
                List<String> chain = areaChain(station.getString("areaId"));
                JSONArray out = new JSONArray();
                for (JSONObject u : records("user")) {
                    if (isPolice(u) && chain.contains(u.getString("areaCode"))) {
                        out.add(obj("id", u.getString("id"), "name", displayName(u), "policeno", u.getString("policeNo")));
                    }
                }
                return out;
            }
            case "village/area/list": {
                // 本人已通过的角色（villageType）所管的区域 [{addressName, addressCode}]
                JSONObject me = me(req);
                JSONArray out = new JSONArray();
                for (JSONObject v : records("village")) {
                    if (me.getString("id").equals(v.getString("userId")) && nz(req.get("villageType")).equals(v.getString("villageType"))
                            && "2".equals(v.getString("state")) && v.getString("villageArea") != null) {
                        out.addAll(JSON.parseArray(v.getString("villageArea")));
                    }
                }
                return out;
            }
            case "tfGridLessor/save": {
                // 出租方 lessor（JSON）及承租方 tenantry（JSON 数组）；category 1 出租房屋、2 自助房屋
                Map<String, String> in = new LinkedHashMap<>();
                JSONObject lessor = JSON.parseObject(must(req.get("lessor"), "出租方不能为空"));
                for (String k : lessor.keySet()) {
                    in.put(k, lessor.getString(k));
                }
                in.put("category", req.get("category"));
                JSONObject rec = (JSONObject) generic(records("tfGridLessor"), "save", in, me(req));
                rec.put("lendTime", millis(lessor.getString("lendTime")));
                JSONArray tenants = req.get("tenantry") == null ? new JSONArray() : JSON.parseArray(req.get("tenantry"));
                for (int i = 0; i < tenants.size(); i++) {
                    JSONObject t = tenants.getJSONObject(i);
                    if (t.getString("id") == null || t.getString("id").isEmpty()) {
                        t.put("id", newId());
                    }
                }
                rec.put("tenantryList", tenants);
                return rec;
            }
            case "tfGridLessor/query": {
                JSONObject rec = need(records("tfGridLessor"), req.get("id"));
                return obj("tfGridlessor", rec, "list", rec.get("tenantryList"));
            }
            case "tfGridPerson/save":
            case "tfGridPerson/modify":
            case "tfGridThing/save":
            case "tfGridThing/modify": {
                // 应用送来的 createTime 为文字，记为 recordTime；就职时间为毫秒；事物的类别名、视频附件
                String coll = p.substring(0, p.indexOf('/'));
                Map<String, String> in = new LinkedHashMap<>(req.params);
                String recordTime = in.remove("createTime");
                JSONObject rec = (JSONObject) generic(records(coll), p.endsWith("save") ? "save" : "modify", in, tokenUser(req));
                rec.put("recordTime", recordTime);
                rec.put("imageList", imageList(rec.getString("images")));
                if (rec.get("assumeTime") instanceof String) {
                    rec.put("assumeTime", millis(rec.getString("assumeTime")));
                }
                if ("tfGridThing".equals(coll)) {
                    JSONObject type = null;
                    for (JSONObject t : records("gridThingType")) {
                        type = t.getString("value").equals(rec.getString("type")) ? t : type;
                    }
                    rec.put("typeName", type == null ? null : type.getString("name"));
                    String video = req.get("attchment", "attchments");
                    JSONArray att = new JSONArray();
                    if (video != null) {
                        att.add(obj("path", video, "isTranscoding", 2));
                    }
                    rec.put("attachmentList", att);
                }
                return rec;
            }
            case "tfGridPerson/query":
            case "tfGridThing/query":
                return need(records(p.substring(0, p.indexOf('/'))), req.get("id"));
            default:
                throw new Fail("未知接口");
        }
    }

    private static String phoneOf(JSONObject u) {
        String m = u.getString("mobile");
        return m == null || m.isEmpty() ? u.getString("phone") : m;
    }

    /** 角色区域（逗号分隔的地区代码）中有与 area 相同、为其上级或下级的 */
    private boolean coversArea(String codes, String area) {
        for (String c : nz(codes).split(",")) {
            if (!c.isEmpty() && (areaChain(area).contains(c) || areaChain(c).contains(area))) {
                return true;
            }
        }
        return false;
    }

    /** 患者居住地的地区代码 */
    private static String liveArea(JSONObject pat) {
        JSONObject a = pat.getString("liveAreaDetail") == null ? null : JSON.parseObject(pat.getString("liveAreaDetail"));
        return a == null ? null : a.getString("addressCode");
    }

    /** 统计范围的地区：areaID，未给时为本账号所在地区 */
    private String scopeArea(Request req) {
        String area = req.get("areaID");
        if (area == null || "null".equals(area)) {
            JSONObject me = tokenUser(req);
            area = me == null ? null : me.getString("areaCode");
        }
        return area;
    }

    /** 范围内的患者：userType 001（或未给）按地区，002、003（村、社区）为本人登记或负责的 */
    private List<JSONObject> patients(Request req) {
        String type = req.get("userType");
        String me = req.get("userID");
        String area = scopeArea(req);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pat : records("paint")) {
            boolean mine = me != null && (me.equals(pat.getString("village")) || me.equals(pat.getString("optUser")));
            if (type != null && !"001".equals(type) ? mine : area == null || areaChain(liveArea(pat)).contains(area)) {
                out.add(pat);
            }
        }
        return out;
    }

    /** 患者详情：性别、现实状态、派出所、管护民警、分管领导的名称 */
    private JSONObject paintDetail(JSONObject pat) {
        JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(pat));
        rec.put("sexName", dictName("gender", pat.getString("sex")));
        rec.put("patientStateName", dictName("patientState", pat.getString("patState")));
        rec.put("permanentAreaDetail", pat.getString("perAreaDetail"));
        rec.put("livingAreaDetail", pat.getString("liveAreaDetail"));
        JSONObject per = find(records("station"), pat.getString("perPolStation"));
        JSONObject live = find(records("station"), pat.getString("livePolStation"));
        rec.put("permanentPoliceStationName", per == null ? null : per.getString("name"));
        rec.put("livingPoliceStationName", live == null ? null : live.getString("name"));
        rec.put("villageLink", pat.getString("villageTel"));
        JSONObject police = find(records("user"), pat.getString("police"));
        rec.put("policeName", police == null ? null : displayName(police));
        rec.put("policeLink", police == null ? null : phoneOf(police));
        JSONObject leader = find(records("user"), pat.getString("leaderUserId"));
        rec.put("leaderName", leader == null ? null : displayName(leader));
        rec.put("leaderLink", leader == null ? null : phoneOf(leader));
        return rec;
    }

    /** 回访详情：在家、日常治疗的标志，肇事信息 accRecList，反馈 visitTextList */
    private JSONObject visitDetail(JSONObject visit) {
        JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(visit));
        rec.put("isInHome", visit.getString("medState") == null ? 0 : 1);
        rec.put("isInHomeTreat", visit.getString("communityCareState") == null ? 0 : 1);
        JSONArray acc = new JSONArray();
        acc.add(obj("caseNature", visit.getString("caseNature"), "happenTime", millis(visit.getString("happenTime")),
                "happenAreaName", visit.getString("happenAreaName"), "description", visit.getString("description"), "result", visit.getString("result")));
        rec.put("accRecList", acc);
        rec.put("pushPerson", nz(visit.getString("pushPerson")));
        JSONArray texts = new JSONArray();
        for (JSONObject r : records("reback")) {
            if (visit.getString("id").equals(r.getString("visitRefId"))) {
                texts.add(r);
            }
        }
        rec.put("visitTextList", texts);
        rec.put("isFeedBack", !texts.isEmpty());
        rec.put("roleFlag", "3");
        return rec;
    }

    /** list 中 key 为 value 的最新一条 */
    private static JSONObject newest(List<JSONObject> list, String key, String value) {
        JSONObject last = null;
        for (JSONObject r : list) {
            if (value != null && value.equals(r.getString(key)) && (last == null || r.getLongValue("createTime") >= last.getLongValue("createTime"))) {
                last = r;
            }
        }
        return last;
    }

    /** 患者的最新上报或回访 */
    private JSONObject latest(JSONObject pat, long[] range) {
        JSONObject a = null;
        for (JSONObject r : records(records("paintShangbao"), range)) {
            a = pat.getString("id").equals(r.getString("patId")) && (a == null || r.getLongValue("createTime") >= a.getLongValue("createTime")) ? r : a;
        }
        for (JSONObject r : records(records("paintHuifang"), range)) {
            a = pat.getString("id").equals(r.getString("patID")) && (a == null || r.getLongValue("createTime") >= a.getLongValue("createTime")) ? r : a;
        }
        return a;
    }

    /**
     * 患者所属分类：1 男、2 女、3 小于等于 50 岁、4 大于 50 岁；最新上报或回访：5 在家、6 外出务工、7 正常服药、8 未服药；
     * 最新回访：9 日常治疗、10 入院治疗、11 落实社区医疗、12 未落实、13 有低保/临时措施、14 无、15 有救治补助、16 无、
     * 17 有医保、18 无；19 有上报或回访、20 没有
     */
    private java.util.Set<Integer> paintTypes(JSONObject pat) {
        java.util.Set<Integer> out = new java.util.TreeSet<>();
        if ("1".equals(pat.getString("sex")) || "2".equals(pat.getString("sex"))) {
            out.add(number(pat.getString("sex"), 0));
        }
        String idNo = nz(pat.getString("idNo"));
        if (idNo.length() == 18) {
            int age = java.time.LocalDate.now().getYear() - number(idNo.substring(6, 10), 0);
            out.add(age <= 50 ? 3 : 4);
        }
        JSONObject last = latest(pat, null);
        if (last != null) {
            out.add(last.getString("medState") != null ? 5 : 6);
            if (last.getString("medState") != null) {
                out.add("1".equals(last.getString("medState")) ? 7 : 8);
            }
        }
        JSONObject visit = newest(records("paintHuifang"), "patID", pat.getString("id"));
        if (visit != null) {
            String care = visit.getString("communityCareState");
            out.add(care != null ? 9 : 10);
            if (care != null) {
                out.add("1".equals(care) ? 11 : 12);
            }
            out.add("1".equals(visit.getString("hasRescue")) ? 13 : 14);
            out.add("1".equals(visit.getString("hasSubsidy")) ? 15 : 16);
            out.add("1".equals(visit.getString("hasInsurance")) ? 17 : 18);
        }
        out.add(last != null ? 19 : 20);
        return out;
    }

    /** 起止日期（含结束那天）的毫秒，未给为 null */
    private static long[] range(Request req) {
        Long start = millis(req.get("startTime"));
        Long end = millis(req.get("endTime"));
        if (start == null && end == null) {
            return null;
        }
        return new long[]{start == null ? 0 : start, end == null ? Long.MAX_VALUE : end + 24L * 3600 * 1000};
    }

    private static boolean inRange(JSONObject r, long[] range) {
        return range == null || r.getLongValue("createTime") >= range[0] && r.getLongValue("createTime") < range[1];
    }

    private static List<JSONObject> records(List<JSONObject> list, long[] range) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : list) {
            if (inRange(r, range)) {
                out.add(r);
            }
        }
        return out;
    }

    /** 这些患者在范围内的上报或回访（by 不为 null 时只要这些人做的） */
    private List<JSONObject> records(String coll, List<JSONObject> pats, long[] range, java.util.function.Predicate<JSONObject> by) {
        Set<String> ids = new HashSet<>();
        for (JSONObject pat : pats) {
            ids.add(pat.getString("id"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records(records(coll), range)) {
            if (ids.contains(r.getString("paintHuifang".equals(coll) ? "patID" : "patId")) && (by == null || by.test(r))) {
                out.add(r);
            }
        }
        return out;
    }

    /** 下级机构 [机构]：flag 2 为区县 orgId 的各派出所，否则为本账号地区的各区县 */
    private List<JSONObject[]> orgs(Request req) {
        List<JSONObject[]> out = new ArrayList<>();
        if ("2".equals(req.get("flag"))) {
            for (JSONObject st : records("station")) {
                if (nz(req.get("orgId")).equals(st.getString("areaId"))) {
                    out.add(new JSONObject[]{st});
                }
            }
        } else {
            String scope = me(req).getString("areaCode");
            for (JSONObject a : records("area")) {
                if (scope != null && scope.equals(a.getString("parentId"))) {
                    out.add(new JSONObject[]{a});
                }
            }
        }
        return out;
    }

    /** 机构（地区或派出所）的患者 */
    private List<JSONObject> orgPatients(JSONObject org) {
        return org.containsKey("areaId") ? stationPatients(org.getString("id")) : areaPatients(org.getString("id"));
    }

    private List<JSONObject> areaPatients(String area) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pat : records("paint")) {
            if (areaChain(liveArea(pat)).contains(area)) {
                out.add(pat);
            }
        }
        return out;
    }

    private List<JSONObject> stationPatients(String station) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pat : records("paint")) {
            if (station != null && station.equals(pat.getString("livePolStation"))) {
                out.add(pat);
            }
        }
        return out;
    }

    private static Map<String, List<JSONObject>> byKey(List<JSONObject> list, String key) {
        Map<String, List<JSONObject>> out = new LinkedHashMap<>();
        for (JSONObject r : list) {
            out.computeIfAbsent(nz(r.getString(key)), k -> new ArrayList<>()).add(r);
        }
        return out;
    }

    /** 一组患者在范围内的现状：人数、在家、外出、住院、回访服务人数、肇事、上报、回访次数 */
    private JSONObject stateRow(List<JSONObject> pats, long[] range) {
        int home = 0, out = 0, cure = 0, serve = 0;
        List<JSONObject> visits = records("paintHuifang", pats, range, null);
        Set<String> served = new HashSet<>();
        for (JSONObject v : visits) {
            served.add(v.getString("patID"));
        }
        for (JSONObject pat : pats) {
            JSONObject last = latest(pat, range);
            if (last != null) {
                home += last.getString("medState") != null ? 1 : 0;
                out += last.getString("medState") == null ? 1 : 0;
                cure += "1".equals(last.getString("inHosTreatState")) ? 1 : 0;
            }
            serve += served.contains(pat.getString("id")) ? 1 : 0;
        }
        int accidents = 0;
        for (JSONObject v : visits) {
            accidents += "1".equals(v.getString("accidentPush")) ? 1 : 0;
        }
        return obj("s_patientNum", pats.size(), "s_patientInHomeNum", home, "s_patientOutHomeNum", out, "s_patientCureNum", cure,
                "s_patientServeNum", serve, "s_accidentNum", accidents, "s_monitorNum", records("paintShangbao", pats, range, null).size(),
                "s_visitNum", visits.size());
    }

    /** 现状合计 [{monitor, mvCount}] */
    private JSONArray stateTotals(List<JSONObject> pats, long[] range) {
        JSONObject row = stateRow(pats, range);
        int added = 0;
        for (JSONObject pat : pats) {
            added += inRange(pat, range) ? 1 : 0;
        }
        JSONArray out = new JSONArray();
        String[][] keys = {{"patientNum", "s_patientNum"}, {"inHome", "s_patientInHomeNum"}, {"outHome", "s_patientOutHomeNum"},
                {"cure", "s_patientCureNum"}, {"server", "s_patientServeNum"}, {"accident", "s_accidentNum"}, {"monitor", "s_monitorNum"},
                {"visit", "s_visitNum"}};
        for (String[] k : keys) {
            out.add(obj("monitor", k[0], "mvCount", row.get(k[1])));
        }
        out.add(obj("monitor", "newPatientNum", "mvCount", added));
        return out;
    }

    /** 上报、回访的文字状态 */
    private static String stateText(JSONObject r) {
        if (r.getString("medState") == null) {
            return "外出务工：" + nz(r.getString("workPlace"));
        }
        return "在家，" + ("1".equals(r.getString("medState")) ? "正常服药" : "未服药") + "，" + ("1".equals(r.getString("inHosTreatState")) ? "需要入院治疗" : "无需入院治疗");
    }

    /**
     * 派出所 orgId 的上报（type monitor：DataType 7 监护人、1 民警）或回访（visit：DataType 1 民警、6 村干部）：
     * 上报按患者、回访按回访人各一行，合计行 patID（回访为 mvId）为 "sum"；mvaList 为总次数和患者人数
     */
    private JSONObject stationCounts(Request req) {
        long[] range = range(req);
        boolean visit = "visit".equals(req.get("type"));
        boolean byPolice = "1".equals(req.get("DataType"));
        List<JSONObject> pats = stationPatients(req.get("orgId"));
        List<JSONObject> recs = records(visit ? "paintHuifang" : "paintShangbao", pats, range, r -> {
            JSONObject u = find(records("user"), r.getString("optUser"));
            return (u != null && isPolice(u)) == byPolice;
        });
        JSONArray list = new JSONArray();
        if (visit) {
            for (Map.Entry<String, List<JSONObject>> e : byKey(recs, "optUser").entrySet()) {
                JSONObject u = find(records("user"), e.getKey());
                list.add(obj("mvId", e.getKey(), "patID", "", "monitor", "", "userName", u == null ? e.getKey() : displayName(u),
                        "s_visitNum", e.getValue().size(), "s_patientNum", byKey(e.getValue(), "patID").size()));
            }
            list.add(obj("mvId", "sum", "patID", "", "monitor", "", "userName", "sum", "s_visitNum", recs.size()));
        } else {
            for (Map.Entry<String, List<JSONObject>> e : byKey(recs, "patId").entrySet()) {
                JSONObject pat = find(records("paint"), e.getKey());
                JSONObject u = find(records("user"), e.getValue().get(0).getString("optUser"));
                list.add(obj("patID", e.getKey(), "mvId", "", "monitor", "", "patName", pat.getString("patName"),
                        "userName", byPolice && u != null ? displayName(u) : nz(pat.getString("guardian")), "mvCount", e.getValue().size()));
            }
            list.add(obj("patID", "sum", "mvId", "", "monitor", "", "userName", "sum", "mvCount", recs.size()));
        }
        JSONArray totals = new JSONArray();
        totals.add(obj("monitor", "monitor", "mvCount", recs.size()));
        totals.add(obj("monitor", "t_patientNum", "mvCount", pats.size()));
        return obj("list", list, "mvaList", totals);
    }

    /** null 为 "" */
    private static String nz(String s) {
        return s == null ? "" : s;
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
        if ("traffic/agreement/page".equals(p)) {
            return trafficAgreement(find(records("traffic"), req.get("id")));
        }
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
                out.put("account", obj("userId", u.getString("id"))); // 账号：其用户 id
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
        if ("user/auth/check".equals(p)) {
            // 公安特行监管：记下审核时间、审核人和核定的派出所
            JSONObject target = find(users, fields.get("id"));
            JSONObject police = tokenUser(req);
            target.put("auditTime", System.currentTimeMillis());
            if (police != null) {
                target.put("auditUserRefId", displayName(police));
                target.put("auditUserOrgRefName", police.getString("orgName"));
            }
            JSONObject station = find(records("station"), fields.get("permanentPoliceStation"));
            if (station != null) {
                target.put("orgName", station.getString("name"));
            }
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
    /** 电动车记录带品牌名 brandName：字典 batteryBrand 中的名称；修改后 brand 为品牌名本身 */
    private JSONObject withBrandName(JSONObject rec) {
        String brand = dictName("batteryBrand", rec.getString("brand"));
        rec.put("brandName", brand != null ? brand : rec.getString("brand"));
        return rec;
    }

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
        // 民爆申请预填：单位所属派出所（pcsId、pcsName）及其所在地区的公安局（gajId、gajName）
        JSONObject station = find(records("station"), company.getString("orgRefId"));
        JSONObject bureau = station == null ? null : find(records("bureau"), station.getString("areaId"));
        out.putAll(obj("pcsId", company.getString("orgRefId"), "pcsName", company.getString("orgname"),
                "gajId", bureau == null ? null : bureau.getString("id"), "gajName", bureau == null ? null : bureau.getString("name")));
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

    // ---------------------------------------------------------------- 单位特行（二）

    /**
     * 特行登记（新建或按 id 修改）：照片放在 imageList；印章刻制的经办人照片（personList）、未完成的修改后重新待审核；
     * 租赁车辆的类型名、品牌名、保险到期（毫秒）；乘客的上车时间（毫秒）；租客无身份证的待公安审核（state 3）、
     * 入住时间（毫秒）、是否可疑；开锁登记为已开锁、开锁人；二手车的车型、品牌、颜色名
     */
    private JSONObject tradeSave(String collection, String verb, Map<String, String> params, JSONObject me) {
        boolean edit = find(records(collection), params.get("id")) != null;
        JSONObject rec = (JSONObject) generic(records(collection), verb, params, me);
        if (rec.containsKey("images")) {
            rec.put("imageList", imageList(rec.getString("images")));
        }
        switch (collection) {
            case "kezhang":
                rec.put("personList", rec.get("imageList"));
                if (edit && !"4".equals(rec.getString("state"))) {
                    rec.put("state", "1"); // 未完成的刻章修改后重新待审核
                }
                break;
            case "motor": {
                rec.put("motorcycleTypeName", dictName("carType", rec.getString("motorcycleType")));
                JSONObject brand = find(records("carBrand"), rec.getString("brand"));
                rec.put("brandName", brand == null ? null : brand.getString("name"));
                rec.put("timeLimit", millis(rec.getString("time")));
                break;
            }
            case "passengerAutonym":
                rec.put("startDate", dateTime(rec.getString("date")));
                break;
            case "tenant":
                if (!edit) {
                    rec.put("state", "2".equals(rec.getString("hasId")) ? "3" : "1");
                }
                if (dateTime(params.get("checkInTime")) != null) {
                    rec.put("checkInTime", dateTime(params.get("checkInTime")));
                }
                rec.put("isSuspiciousStr", "1".equals(rec.getString("isSuspicious")) ? "是" : "否");
                break;
            case "unlock":
                rec.put("executeState", "2");
                rec.put("executeStateStr", "已开锁");
                rec.put("userRealName", rec.getString("unlockName"));
                break;
            case "usedCar": {
                JSONObject brand = find(records("carBrand"), rec.getString("brand"));
                rec.put("brandName", brand == null ? null : brand.getString("name"));
                rec.put("motorcycleTypeName", dictName("carModel", rec.getString("motorcycleType")));
                rec.put("colorName", dictName("carColor", rec.getString("color")));
                break;
            }
            default:
                break;
        }
        return rec;
    }

    // ---------------------------------------------------------------- 公安特行监管

    /** 行业代码对应的记录集合（各单位的特行界面保存的） */
    private static final String[][] TRADES = {{"TH001", "usedPhone"}, {"TH002", "gasstation"}, {"TH003", "tenant"},
            {"TH004", "jewelry"}, {"TH005", "junk"}, {"TH006", "employ"}, {"YJSP", "employ"}, {"BUILDING", "employ"},
            {"STAFFAGENCY", "employ"}, {"TEMPLE", "employ"}, {"TH007", "dmrent"}, {"TH008", "kezhang"}, {"TH010", "usedCar"},
            {"TH012", "unlock"}, {"TH013", "consignment"}, {"TH024", "consignment"}, {"TH014", "usedComputer"},
            {"TH015", "motorRecords"}, {"TH021", "paimai"}, {"TH022", "paimai"}, {"TH023", "passengerAutonym"}};

    /** 统计用的记录：行业（enterpriseType；电瓶车按 sell_buy_Type 1 出售、2 收购，未给时两者）在起止日期内的记录 */
    private List<JSONObject> tradeRecords(Request req) {
        String type = req.get("enterpriseType");
        List<String> collections = new ArrayList<>();
        if ("TH016".equals(type)) {
            String sellBuy = req.get("sell_buy_Type");
            if (!"2".equals(sellBuy)) {
                collections.add("batterycarSale");
            }
            if (!"1".equals(sellBuy)) {
                collections.add("batterycarBuy");
            }
        }
        for (String[] t : TRADES) {
            if (t[0].equals(type)) {
                collections.add(t[1]);
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (String collection : collections) {
            for (JSONObject r : records(collection)) {
                if (within(r, req.get("startTime"), req.get("endTime"))) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** 娱乐场所：该行业（enterpriseType）已通过认证的单位 */
    private List<JSONObject> venues(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : records("company")) {
            if (c.getIntValue("authState") == 3 && type != null && type.equals(c.getString("enterpriseType"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** 警察账号所辖地区（orgid 为空时）或 orgid 的下级地区：名称、代码、其中的记录数、有无下级（"true"/"false"） */
    private JSONArray policeAreas(JSONObject me, Request req, List<JSONObject> recs) {
        String base = req.get("orgid");
        base = base != null ? base : must(me.getString("areaCode"), "该账号未设置管辖地区");
        JSONArray out = new JSONArray();
        for (JSONObject a : records("area")) {
            String code = a.getString("id");
            if (!base.equals(a.getString("parentId"))) {
                continue;
            }
            int num = 0;
            for (JSONObject r : recs) {
                if (areaChain(areaOf(r)).contains(code)) {
                    num++;
                }
            }
            boolean sub = false;
            for (JSONObject b : records("area")) {
                sub |= code.equals(b.getString("parentId"));
            }
            out.add(obj("orgName", a.getString("name"), "code", code, "num", num, "flag", String.valueOf(sub)));
        }
        return out;
    }

    /** 地区 areaID（空为本警察账号所辖地区）内、起止日期（startime、endtime）内的记录，带单位名 enterpriseName；其余字段按通用规则过滤 */
    private JSONArray policeRecords(List<JSONObject> list, JSONObject me, Request req) {
        String area = req.get("areaID");
        area = area != null ? area : must(me.getString("areaCode"), "该账号未设置管辖地区");
        Map<String, String> in = new LinkedHashMap<>(req.params);
        in.keySet().removeAll(Arrays.asList("areaID", "startime", "endtime"));
        JSONArray out = new JSONArray();
        for (Object o : query(list, in)) {
            JSONObject r = (JSONObject) o;
            if (areaChain(areaOf(r)).contains(area) && within(r, req.get("startime"), req.get("endtime"))) {
                JSONObject row = new JSONObject(new LinkedHashMap<String, Object>(r));
                JSONObject company = find(records("company"), r.getString("enterpriseRefId"));
                if (company != null && row.getString("enterpriseName") == null) {
                    row.put("enterpriseName", company.getString("name"));
                }
                out.add(row);
            }
        }
        return out;
    }

    /** 特行记录的详情：带单位名 enterpriseName（enterpriseAuthName）、登记人 realName、是否可疑的文字 isSuspiciousStr，照片放在 imageList */
    private JSONObject tradeDetail(JSONObject rec) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        JSONObject company = find(records("company"), rec.getString("enterpriseRefId"));
        out.put("enterpriseName", company == null ? null : company.getString("name"));
        out.put("enterpriseAuthName", out.getString("enterpriseName"));
        JSONObject user = find(records("user"), rec.getString("userId"));
        out.put("realName", user == null ? null : displayName(user));
        out.putIfAbsent("isSuspiciousStr", "1".equals(rec.getString("isSuspicious")) ? "是" : "2".equals(rec.getString("isSuspicious")) ? "否" : null);
        if (!out.containsKey("imageList")) {
            out.put("imageList", imageList(rec.getString("images")));
        }
        return out;
    }

    /** 申请在当前审核阶段（2 派出所、3 县局）时，本警察的待审核记录（没有则新建）：id 也放在 tfDzjzzAuditOpinion 下 */
    private JSONObject elcAudit(JSONObject app, JSONObject police) {
        require("2".equals(app.getString("state")) || "3".equals(app.getString("state")), "该申请不在审核中");
        JSONObject audit = null;
        for (JSONObject a : records("elcAudit")) {
            if (app.getString("id").equals(a.getString("applyId")) && app.getString("state").equals(a.getString("stage"))
                    && police.getString("id").equals(a.getString("userId")) && "0".equals(a.getString("state"))) {
                audit = a;
            }
        }
        if (audit == null) {
            Map<String, String> in = new HashMap<>();
            in.put("applyId", app.getString("id"));
            in.put("stage", app.getString("state"));
            in.put("state", "0");
            audit = newRecord(in);
            audit.put("userId", police.getString("id"));
            records("elcAudit").add(audit);
        }
        return obj("id", audit.getString("id"), "tfDzjzzAuditOpinion", audit);
    }

    /**
     * 提交审核（tfDzjzzAuditOpinionId、status 1 通过 2 不通过、Opinion、派出所通过时的居住证编号 residentNo）：
     * 不通过则申请为 5；派出所通过转县局审核（3），县局通过为 4
     */
    private JSONObject elcCheck(Request req, JSONObject police) {
        JSONObject audit = need(records("elcAudit"), req.get("tfDzjzzAuditOpinionId"));
        JSONObject app = need(records("elc"), audit.getString("applyId"));
        require("0".equals(audit.getString("state")) && audit.getString("stage").equals(app.getString("state")), "该申请已审核");
        String status = req.get("status");
        require("1".equals(status) || "2".equals(status), "请选择审核结果");
        audit.putAll(obj("state", status, "opinion", req.get("Opinion"), "username", displayName(police),
                "orgName", police.getString("orgName"), "audittime", System.currentTimeMillis()));
        if ("2".equals(status)) {
            app.put("state", "5");
        } else if ("2".equals(app.getString("state"))) {
            app.put("state", "3");
            if (req.get("residentNo") != null) {
                app.put("residentNo", req.get("residentNo"));
            }
        } else {
            app.put("state", "4");
        }
        return app;
    }

    /**
     * 居住证申请详情的审核部分：已审核的记录（tfDzjzzAuditOpinionList），不在审核中或本警察已审过当前阶段时 check 为 1；
     * 暂住证的身份证照片（idCardImg）为正面 sort 0、反面 sort 2
     */
    private JSONObject elcReview(JSONObject out, JSONObject viewer) {
        JSONArray audits = new JSONArray();
        boolean done = !"2".equals(out.getString("state")) && !"3".equals(out.getString("state"));
        for (JSONObject a : records("elcAudit")) {
            if (out.getString("id").equals(a.getString("applyId")) && !"0".equals(a.getString("state"))) {
                audits.add(a);
                done |= viewer != null && viewer.getString("id").equals(a.getString("userId")) && a.getString("stage").equals(out.getString("state"));
            }
        }
        out.put("tfDzjzzAuditOpinionList", audits);
        out.put("check", done ? 1 : 0);
        if ("2".equals(out.getString("applyType"))) {
            JSONArray sides = new JSONArray();
            String[] paths = out.getString("idCardImg") == null ? new String[0] : out.getString("idCardImg").split(",");
            for (int i = 0; i < paths.length && i < 2; i++) {
                sides.add(obj("sort", i == 0 ? 0 : 2, "path", paths[i]));
            }
            out.put("idCardImg", sides);
        }
        return out;
    }

    /** 记录所在地区：单位记录为单位地址，特行记录为其单位（enterpriseRefId）的地址，否则为记录的地区代码 pcatvadd */
    private String areaOf(JSONObject rec) {
        JSONObject company = rec;
        if (rec.containsKey("enterpriseRefId")) {
            company = find(records("company"), rec.getString("enterpriseRefId"));
        } else if (rec.getString("pcatvadd") != null) {
            return rec.getString("pcatvadd");
        }
        if (company == null) {
            return null;
        }
        try {
            String code = JSON.parseObject(company.getString("address")).getString("addressCode");
            if (code != null) {
                return code;
            }
        } catch (RuntimeException e) {
            // 地址不是 JSON 时按派出所所在地区
        }
        JSONObject station = find(records("station"), company.getString("orgRefId"));
        return station == null ? null : station.getString("areaId");
    }

    /** 记录的 createTime 在起止日期（"yyyy-M-d"，含当天；空为不限）之内 */
    private static boolean within(JSONObject rec, String start, String end) {
        long time = rec.getLongValue("createTime");
        Long from = millis(start);
        Long to = millis(end);
        return (from == null || time >= from) && (to == null || time < to + 24L * 3600 * 1000);
    }

    // ---------------------------------------------------------------- 民爆

    /** 各级审核后的状态名：1-4 待该级审核，5 全部通过，6 退回 */
    private static final String[] CIVIL_STATES = {"", "待审查", "待审核", "待审批", "待打证", "已打证", "已退件"};
    private static final String[] BLAST_STATES = {"", "待审查", "待审核", "待审批", "待办结", "已办结", "已退回"};

    /**
     * 单位提交或修改民爆申请：申请人为本人，带公安局、派出所名；每次提交都从审查（status 1）开始，
     * 撤下上次未处理的审核，新建一条待审查的审核记录。购买运输申请回答申报号 SBH
     */
    private JSONObject blastSave(String collection, Request req) throws IOException {
        JSONObject me = me(req);
        Map<String, String> in = new LinkedHashMap<>(req.params);
        // 爆破作业许可的修改界面把申请表、统一社会信用代码两张照片作为文件（images）一并上传
        if ("profit".equals(collection) && req.files.size() == 2) {
            in.put("bpzysqimages", store(req.files.get(0)));
            in.put("bpzyCreditCode", store(req.files.get(1)));
        }
        // 爆破作业许可的修改界面用小写的 username、idcard
        String[][] names = {{"username", "userName"}, {"idcard", "idCard"}};
        for (String[] n : names) {
            if ("profit".equals(collection) && in.containsKey(n[0])) {
                in.put(n[1], in.remove(n[0]));
            }
        }
        JSONObject old = find(records(collection), in.get("id"));
        require(old == null || me.getString("id").equals(old.getString("userId")), "无权修改该申请");
        JSONObject rec = (JSONObject) generic(records(collection), "save", in, me);
        if (rec.getString("mbCode") == null) {
            rec.put("mbCode", "MB" + new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date(rec.getLongValue("createTime"))));
        }
        rec.put("optime", System.currentTimeMillis());
        JSONObject bureau = find(records("bureau"), rec.getString("gaj"));
        JSONObject station = find(records("station"), rec.getString("pcs"));
        rec.put("gajName", bureau == null ? null : bureau.getString("name"));
        rec.put("GajName", rec.getString("gajName"));
        rec.put("pcsName", station == null ? null : station.getString("name"));
        String id = rec.getString("id");
        records("blastAudit").removeIf(a -> id.equals(a.getString("applyId")) && a.get("state") == null);
        blastStatus(collection, rec, 1);
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        out.put("SBH", rec.getString("mbCode"));
        return out;
    }

    /** 设置申请的状态和状态名；待审核（1-4）时新建该级的待处理审核记录 */
    private void blastStatus(String collection, JSONObject rec, int status) {
        rec.put("status", status);
        rec.put("statusName", ("civil".equals(collection) ? CIVIL_STATES : BLAST_STATES)[status]);
        if (status <= 4) {
            JSONObject audit = newRecord(new HashMap<String, String>());
            audit.remove("state");
            audit.putAll(obj("kind", collection, "applyId", rec.getString("id"), "auditNode", status));
            records("blastAudit").add(audit);
        }
    }

    /** 申请待处理的审核记录，没有为 null */
    private JSONObject pendingAudit(String collection, String applyId) {
        for (JSONObject a : records("blastAudit")) {
            if (collection.equals(a.getString("kind")) && applyId.equals(a.getString("applyId")) && a.get("state") == null) {
                return a;
            }
        }
        return null;
    }

    /** 处理一级审核：记下结果、审核人、意见和时间；通过进入下一级（打证、办结后为 5），不通过退回（6） */
    private JSONObject blastCheck(JSONObject audit, boolean pass, String username, String opinion) {
        require(audit.get("state") == null, "该审核已处理");
        String collection = audit.getString("kind");
        JSONObject rec = need(records(collection), audit.getString("applyId"));
        audit.putAll(obj("state", pass ? 1 : 2, "userName", username, "opinion", opinion, "auditTime", System.currentTimeMillis()));
        int status = rec.getIntValue("status");
        blastStatus(collection, rec, !pass ? 6 : status < 4 ? status + 1 : 5);
        return rec;
    }

    /** 审核记录按界面读的字段名：购买运输申请为小写的 auditnode、username、audittime */
    private static JSONObject auditView(JSONObject a, boolean civil) {
        return civil ? obj("id", a.getString("id"), "auditnode", a.get("auditNode"), "username", a.get("userName"),
                "audittime", a.get("auditTime"), "opinion", a.get("opinion"), "state", a.get("state"))
                : obj("id", a.getString("id"), "auditNode", a.get("auditNode"), "userName", a.get("userName"),
                "auditTime", a.get("auditTime"), "opinion", a.get("opinion"), "state", a.get("state"));
    }

    /** 逗号连接的图片路径变成 [{"path": ..., "logicName": 文件名}] */
    private static JSONArray namedImages(String images) {
        JSONArray out = imageList(images);
        for (Object o : out) {
            String path = ((JSONObject) o).getString("path");
            ((JSONObject) o).put("logicName", path.substring(path.lastIndexOf('/') + 1));
        }
        return out;
    }

    /**
     * 民爆申请详情：申请字段、逐条审核记录（已处理的，先后为序）、待处理的审核记录；
     * 警察看待审核的申请时可审核（check、roleCode 为 2，否则为 1）；各界面读的图片列表和字段名
     */
    private JSONObject blastDetail(String collection, JSONObject rec, JSONObject viewer) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        boolean civil = "civil".equals(collection);
        String id = rec.getString("id");
        List<JSONObject> done = new ArrayList<>();
        for (JSONObject a : records("blastAudit")) {
            if (collection.equals(a.getString("kind")) && id.equals(a.getString("applyId")) && a.get("state") != null) {
                done.add(a);
            }
        }
        done.sort(Comparator.comparingLong(a -> a.getLongValue("auditTime")));
        JSONArray audits = new JSONArray();
        for (JSONObject a : done) {
            audits.add(auditView(a, civil));
        }
        JSONObject pending = pendingAudit(collection, id);
        boolean police = false;
        if (viewer != null && viewer.getJSONArray("accountTypes") != null) {
            for (Object t : viewer.getJSONArray("accountTypes")) {
                police |= "2".equals(((JSONObject) t).getString("value"));
            }
        }
        int role = police && pending != null ? 2 : 1;
        if (civil) {
            JSONObject applicant = find(records("user"), rec.getString("userId"));
            out.putAll(obj("applicationFormList", imageList(rec.getString("images")), "authPicList", rec.getString("imagesXY"),
                    "check", role, "opuserImg", applicant == null ? null : applicant.getString("photo"),
                    "thMbAuditopinion", pending == null ? null : auditView(pending, true), "thMbAuditopinionList", audits));
            return out;
        }
        if ("profit".equals(collection)) {
            String[][] lists = {{"bpzysqimages", "bpzysqList"}, {"xjgabbimages", "xjgabbList"}, {"bpzyhtimages", "bpzyhtList"},
                    {"sjsgfaimages", "sjsgfaList"}, {"pgbgimages", "pgbgList"}, {"jlhtimages", "jlhtList"}, {"xckc", "xckcList"}};
            for (String[] l : lists) {
                out.put(l[1], namedImages(rec.getString(l[0])));
            }
            // 修改界面读 data 下的小写 username、idcard，顶层的申请表照片 bpzyApplicationForm 和统一社会信用代码照片 bpzyCreditCode
            JSONObject data = new JSONObject(new LinkedHashMap<String, Object>(rec));
            data.put("username", rec.get("userName"));
            data.put("idcard", rec.get("idCard"));
            JSONArray form = imageList(rec.getString("bpzysqimages"));
            out.putAll(obj("data", data, "bpzyApplicationForm", form.isEmpty() ? null : form.getJSONObject(0).getString("path"),
                    "bpzyCreditCode", rec.getString("bpzyCreditCode"),
                    "check", role, "tHbpzyAuditopinion", pending == null ? null : auditView(pending, false),
                    "tHbpzyAuditopinionList", audits));
            return out;
        }
        JSONObject detail = obj("model", out, "auditlist", audits, "roleCode", role);
        String[] lists = "civilApply".equals(collection)
                ? new String[]{"licence", "mining", "security", "technique", "staff", "ownership", "conclusion", "equipment",
                "receipt", "opinion", "other", "zjzyjb"} : new String[]{"material"};
        for (String l : lists) {
            detail.put(l + "List", imageList(rec.getString(l)));
        }
        return detail;
    }

    // ---------------------------------------------------------------- 工作流、保安举报

    /** 流程定义中 fieldID 为 id 的字段 */
    private static JSONObject wfField(JSONObject def, String id) {
        for (Object o : def.getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("fieldID").equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** 字段的可选值 [{value, name}]：source 为 station 时是派出所，否则为定义中的 options */
    private JSONArray wfOptions(JSONObject field) {
        if (!"station".equals(field.getString("source"))) {
            return field.getJSONArray("options") == null ? new JSONArray() : field.getJSONArray("options");
        }
        JSONArray out = new JSONArray();
        for (JSONObject st : records("station")) {
            out.add(obj("value", st.getString("id"), "name", st.getString("name")));
        }
        return out;
    }

    /** 选项值对应的名称，不是选项字段或没有时为 null */
    private String wfOptionName(JSONObject field, String value) {
        for (Object o : wfOptions(field)) {
            if (((JSONObject) o).getString("value").equals(value)) {
                return ((JSONObject) o).getString("name");
            }
        }
        return null;
    }

    /** 表单：流程的字段（WFKCCols，已有事项 workId 时带填过的 value），附件（attachmentIds），填写说明（WFFilesDesc） */
    private JSONObject workflowForm(Request req) {
        JSONObject def = need(records("workflowDef"), req.get("wfid"));
        JSONObject item = find(records("workflow"), req.get("workId"));
        JSONArray cols = new JSONArray();
        for (Object o : def.getJSONArray("fields")) {
            JSONObject col = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
            col.remove("options");
            col.remove("source");
            if (item != null && item.getJSONObject("values").containsKey(col.getString("fieldName"))) {
                String value = item.getJSONObject("values").getString(col.getString("fieldName"));
                col.put("value", value);
                col.put("name", wfOptionName((JSONObject) o, value));
            }
            cols.add(col);
        }
        return obj("WFKCCols", cols, "attachmentIds", item == null ? null : item.getJSONArray("attachments").toJSONString(),
                "WFFilesDesc", def.getString("desc"));
    }

    private JSONArray workflowOptions(Request req) {
        JSONObject def = need(records("workflowDef"), req.get("wfid"));
        return wfOptions(must(wfField(def, req.get("fieldId")), "字段不存在"));
    }

    /** 提交事项（id 为客户端生成的 workId）：字段值 values、附件 attachments，待审批（state 1） */
    private JSONObject workflowAdd(Request req) {
        JSONObject me = me(req);
        JSONObject def = need(records("workflowDef"), req.get("wfId"));
        String workId = must(req.get("workId"), "缺少事项编号");
        JSONObject rec = find(records("workflow"), workId);
        if (rec == null) {
            rec = newRecord(new HashMap<String, String>());
            rec.put("id", workId);
            rec.put("userId", me.getString("id"));
            rec.put("audits", new JSONArray());
            records("workflow").add(rec);
        }
        require(me.getString("id").equals(rec.getString("userId")), "无权修改该事项");
        JSONArray cols = JSON.parseArray(req.get("WFKCCols"));
        String atta = req.get("attachmentIds");
        String name = req.get("createUserRName");
        rec.putAll(obj("wfid", def.getString("id"), "wfName", def.getString("wfName"), "kind", def.getString("kind"),
                "createUserRName", name == null ? displayName(me) : name, "state", "1",
                "values", cols == null || cols.isEmpty() ? new JSONObject() : cols.getJSONObject(0),
                "attachments", atta == null ? new JSONArray() : JSON.parseArray(atta)));
        return rec;
    }

    private static boolean isPolice(JSONObject u) {
        JSONArray types = u == null ? null : u.getJSONArray("accountTypes");
        if (types != null) {
            for (Object t : types) {
                if ("2".equals(((JSONObject) t).getString("value"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 详情：申请人、时间，applyInfo 每个填过的字段（fieldName 为标题，fieldValue 值，fieldDisPlayName 选项名），
     * 附件 attachment，审批记录 auditInfo；审批人查看（flag 2）待审批的事项时 canAduit 为 "1"
     */
    private JSONObject workflowDetail(Request req) {
        JSONObject rec = need(records("workflow"), req.get("workId"));
        JSONObject def = need(records("workflowDef"), rec.getString("wfid"));
        JSONArray info = new JSONArray();
        for (Object o : def.getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            if (rec.getJSONObject("values").containsKey(f.getString("fieldName"))) {
                String value = rec.getJSONObject("values").getString(f.getString("fieldName"));
                info.add(obj("fieldName", f.getString("fieldtitle"), "fieldValue", value, "fieldDisPlayName", wfOptionName(f, value)));
            }
        }
        boolean canAudit = "2".equals(req.get("flag")) && "1".equals(rec.getString("state")) && isPolice(tokenUser(req));
        return obj("CreateUserRName", rec.getString("createUserRName"),
                "CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(rec.getLongValue("createTime"))),
                "applyInfo", info, "attachment", rec.getJSONArray("attachments"), "auditInfo", rec.getJSONArray("audits"),
                "canAduit", canAudit ? "1" : "0");
    }

    /** 公安审批：auditResult 1 通过（state 2），2 不通过（state 3，须填意见）；记一条审批记录 */
    private JSONObject workflowCheck(Request req) {
        JSONObject me = me(req);
        require(isPolice(me), "无审批权限");
        JSONObject rec = need(records("workflow"), req.get("workId"));
        require("1".equals(rec.getString("state")), "该事项已审批");
        boolean pass = "1".equals(req.get("auditResult"));
        String opinion = req.get("auditOpinion");
        require(pass || opinion != null && !opinion.trim().isEmpty(), "不同意时请填写审批意见");
        rec.put("state", pass ? "2" : "3");
        rec.getJSONArray("audits").add(obj("auditStage", "公安审批", "auditor", displayName(me),
                "auditDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()),
                "auditOpinion", opinion, "auditResult", pass ? "通过" : "不通过"));
        return rec;
    }

    /**
     * 保安举报：新增记下举报人（createUserId）、类型名、发现时间（毫秒）；详情带照片、状态名和举报人资料；
     * 受理（check）记下意见、受理人、受理单位（单位的管辖派出所）、时间，state 2
     */
    private JSONObject jubao(String verb, Request req) {
        List<JSONObject> list = records("jubao");
        if ("add".equals(verb)) {
            JSONObject me = me(req);
            JSONObject rec = (JSONObject) generic(list, verb, req.params, me);
            if (rec.getString("createUserId") == null) {
                rec.put("createUserId", me.getString("id"));
            }
            rec.put("happenTime", dateTime(req.get("happenTime")));
            rec.put("reportRangeStr", dictName("jubaoType", rec.getString("reportRange")));
            return rec;
        }
        JSONObject rec = need(list, req.get("id"));
        if ("check".equals(verb)) {
            JSONObject me = me(req);
            require("1".equals(rec.getString("state")), "该举报已受理");
            JSONObject company = find(records("company"), rec.getString("enterpriseRefId"));
            rec.putAll(obj("state", "2", "acceptOpinion", req.get("acceptOpinion"), "acceptUser", displayName(me),
                    "acceptOrg", company == null ? null : company.getString("orgname"), "acceptTime", System.currentTimeMillis()));
            return rec;
        }
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        JSONObject reporter = find(records("user"), rec.getString("createUserId"));
        out.putAll(obj("imageList", imageList(rec.getString("images")), "stateStr", "2".equals(rec.getString("state")) ? "已受理" : "待受理",
                "name", reporter == null ? null : displayName(reporter), "idCard", reporter == null ? null : reporter.getString("idCard"),
                "mobile", reporter == null ? null : reporter.getString("mobile")));
        return out;
    }

    /** 时间 "yyyy-M-d H:mm[:ss]" 转毫秒，空或无法解析为 null */
    private static Long dateTime(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-M-d H:mm:ss", "yyyy-M-d H:mm"}) {
            try {
                return new java.text.SimpleDateFormat(pattern).parse(text).getTime();
            } catch (java.text.ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 个人证件与申请

    /**
     * 居住证、暂住证申请详情：身份证照片 idCardImgList（idCardImg 为 正面,反面）、手持照片 idCardPhotolist、
     * 各类材料照片 ldhtlist 等、日期毫秒 rssj 等，婚姻、公安局、派出所、民族的名称 mary、xjName、pcsName、nationStr
     */
    private JSONObject elcDetail(JSONObject rec) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        JSONArray ids = new JSONArray();
        String[] paths = rec.getString("idCardImg") == null ? new String[0] : rec.getString("idCardImg").split(",");
        for (int i = 0; i < paths.length && i < 2; i++) {
            if (!paths[i].isEmpty() && !"null".equals(paths[i])) {
                ids.add(obj("originalName", i == 0 ? "idCardPhoto_f" : "idCardPhoto_b", "path", paths[i]));
            }
        }
        out.put("idCardImgList", ids);
        String hand = rec.getString("idCardPhoto");
        out.put("idCardPhotolist", hand == null || hand.isEmpty() ? null : obj("path", hand));
        for (String key : new String[]{"ldht", "xsz", "zszm", "zfht", "gfht", "qt"}) {
            out.put(key + "list", imageList(rec.getString(key)));
        }
        for (String key : new String[]{"rssj", "rxsj", "zlsj", "gfsj"}) {
            out.put(key, millis(rec.getString(key + "Str")));
        }
        JSONObject marital = null;
        for (JSONObject h : records("hunyin")) {
            if (h.getString("value").equals(rec.getString("marital"))) {
                marital = h;
            }
        }
        out.put("mary", marital == null ? null : marital.getString("name"));
        JSONObject bureau = find(records("bureau"), rec.getString("xj"));
        out.put("xjName", bureau == null ? null : bureau.getString("name"));
        JSONObject station = find(records("station"), rec.getString("pcs"));
        out.put("pcsName", station == null ? null : station.getString("name"));
        out.put("nationStr", rec.getString("nation") == null ? null : dictName("nation", rec.getString("nation")));
        return out;
    }

    /** 电子保安证申请详情：性别、民族、派出所名称，日期毫秒；查看者是警察时 isHaveAuth 为 "true"（可审核） */
    private JSONObject elebaoanDetail(JSONObject rec, JSONObject viewer) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        out.put("sexName", rec.getString("sex") == null ? null : dictName("gender", rec.getString("sex")));
        out.put("nationName", rec.getString("nation") == null ? null : dictName("nation", rec.getString("nation")));
        JSONObject station = find(records("station"), rec.getString("orgId"));
        out.put("orgName", station == null ? null : station.getString("name"));
        out.put("birthday", millis(rec.getString("birthday")));
        out.put("entryTime", millis(rec.getString("entryTime")));
        out.put("isHaveAuth", String.valueOf(isPolice(viewer)));
        return out;
    }

    /**
     * 当面租房登记或修改（dmrent/add）：出租方 lessor（JSON，修改时带 id）的字段平铺到记录，出租时间为毫秒，
     * 承租人 tenantry（JSON 数组）原样保存，pcatvadd 为房屋所在地区；新登记为已出租（state 1）
     */
    private JSONObject dmrentSave(String verb, Request req) {
        JSONObject me = me(req);
        JSONObject lessor = JSON.parseObject(must(req.get("lessor"), "请填写出租方信息"));
        Map<String, String> in = new LinkedHashMap<>(req.params);
        in.remove("lessor");
        for (String key : new String[]{"id", "czrName", "czrIdNo", "address", "czrMobile", "czrQmPic"}) {
            if (lessor.getString(key) != null) {
                in.put(key, lessor.getString(key));
            }
        }
        in.put("addressCode", req.get("pcatvadd"));
        JSONObject old = find(records("dmrent"), in.get("id"));
        require(old == null || me.getString("id").equals(old.getString("userId")), "无权修改该登记");
        JSONObject rec = (JSONObject) generic(records("dmrent"), verb, in, me);
        rec.put("czTime", millis(lessor.getString("czTime")));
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

    // ---------------------------------------------------------------- 群众举报与查询

    /** 群众举报与查询的专门规则（见 route() 中的分组） */
    private Object citizen(String p, String collection, String verb, Request req) {
        switch (p) {
            case "cluesReport/detail": {
                // 照片 images、视频 attchment（逗号连接的路径）给出 imageList、attachment
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records(collection), req.get("id"))));
                rec.put("imageList", imageList(rec.getString("images")));
                rec.put("attachment", videoList(rec.getString("attchment")));
                return rec;
            }
            case "complaintsReport/detail":
            case "consultHelp/detail": {
                JSONObject rec = new JSONObject(new LinkedHashMap<String, Object>(need(records(collection), req.get("id"))));
                rec.put("imageList", imageList(rec.getString("images")));
                rec.put("attachment", videoList(rec.getString("videos")));
                return rec;
            }
            case "cluesReport/modify": {
                // 编辑时视频的参数名为 attchments，与上报时的 attchment 存在一处
                Map<String, String> in = new LinkedHashMap<>(req.params);
                String videos = in.remove("attchments");
                if (videos != null) {
                    in.put("attchment", videos);
                }
                return generic(records(collection), verb, in, tokenUser(req));
            }
            case "cluesReport/cancel": {
                // 取消的线索保留，状态 4（已取消）
                JSONObject rec = need(records(collection), req.get("id"));
                rec.put("state", "4");
                return rec;
            }
            case "assessment/add": {
                // 评论（zxqzRefId 为投诉举报或咨询求助的 id），带评论人的昵称、手机号、头像
                JSONObject me = me(req);
                JSONObject rec = (JSONObject) generic(records(collection), verb, req.params, me);
                rec.putAll(obj("nickname", me.getString("nickName"), "mobile", me.getString("mobile"), "photo", me.getString("photo")));
                return rec;
            }
            case "evaluate/add": {
                // 评价已处理（状态 2）的投诉举报或咨询求助：记下 evaluationRank，状态 3（已评价）
                JSONObject rec = find(records("complaintsReport"), req.get("id"));
                rec = rec != null ? rec : need(records("consultHelp"), req.get("id"));
                require("2".equals(rec.getString("state")), "未处理不能评价");
                rec.put("evaluationRank", req.get("evaluationRank"));
                rec.put("state", "3");
                return rec;
            }
            case "crowdfunding/list": {
                // 协查通告，每条带本人对它上报的线索数 clueNum（线索的 caseRefId 为通告 id）
                JSONObject me = tokenUser(req);
                JSONArray out = new JSONArray();
                for (Object o : query(records(collection), req.params)) {
                    JSONObject notice = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
                    int clues = 0;
                    for (JSONObject c : records("cluesReport")) {
                        if (me != null && notice.getString("id").equals(c.getString("caseRefId"))
                                && me.getString("id").equals(c.getString("userId"))) {
                            clues++;
                        }
                    }
                    notice.put("clueNum", clues);
                    out.add(notice);
                }
                return out;
            }
            case "lost/list": {
                // isMy 为 true 时只列本人发布的
                JSONObject me = tokenUser(req);
                boolean mine = "true".equals(req.get("isMy"));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject rec : records(collection)) {
                    if (!mine || me != null && me.getString("id").equals(rec.getString("userId"))) {
                        found.add(rec);
                    }
                }
                JSONArray out = new JSONArray();
                for (Object o : query(found, req.params)) {
                    out.add(lostView((JSONObject) o, me));
                }
                return out;
            }
            case "lost/detail":
                return lostView(need(records(collection), req.get("id")), tokenUser(req));
            case "lost/claim/update": {
                // 认领：记下认领人姓名、身份证号、电话，状态 2（已认领）
                JSONObject rec = need(records(collection), req.get("id"));
                require(!"2".equals(rec.getString("state")), "该物品已被认领");
                merge(rec, req.params);
                rec.put("state", "2");
                return rec;
            }
            case "anjian/detail": {
                // 按编号查报警（category jingqing）或案件（anjian）的办理情况
                for (JSONObject rec : records(collection)) {
                    if (rec.getString("caseNo").equals(req.get("caseNo")) && rec.getString("category").equals(req.get("category"))) {
                        return rec;
                    }
                }
                throw new Fail("未查询到相关信息，请核对编号");
            }
            case "sameName/count/get":
                // 累计查询次数（系统配置 sameNameCount）
                return obj("sysConfig", need(records("sysConfig"), "sameNameCount"));
            case "sameName/result/get": {
                // 同名人数（人口数据为初始数据，按城市记）：选了城市只数该城市，否则各城市相加；每次查询累计次数加一
                String name = must(req.get("name"), "请输入要查询的姓名");
                String city = req.get("city");
                JSONObject count = need(records("sysConfig"), "sameNameCount");
                count.put("value", String.valueOf(number(count.getString("value"), 0) + 1));
                JSONObject out = obj("name", name, "total", 0, "male", 0, "female", 0);
                for (JSONObject rec : records("sameName")) {
                    if (name.equals(rec.getString("name")) && (city == null || city.isEmpty() || city.equals(rec.getString("city")))) {
                        for (String k : new String[]{"total", "male", "female"}) {
                            out.put(k, out.getIntValue(k) + rec.getIntValue(k));
                        }
                    }
                }
                return out;
            }
            case "violation/list": {
                // 按车架号后 6 位（carCode）查违章；flag 1 为查询界面的首次查询，核对发往本人手机的验证码
                if ("1".equals(req.get("flag"))) {
                    checkCode(me(req).getString("mobile"), req);
                }
                String tail = must(req.get("carCode"), "请输入车辆识别号码后6位(车架号)");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject rec : records(collection)) {
                    if (rec.getString("carCode").endsWith(tail)) {
                        found.add(rec);
                    }
                }
                Map<String, String> paging = new HashMap<>();
                paging.put("page", req.get("page"));
                paging.put("size", req.get("size"));
                return query(found, paging);
            }
            case "bmmap/list": {
                // 附近的特行（th）或警务（jw）场所：类型名 name 的场所中距 (lt, lg) 不超过 distance 米的，近的在前，带距离（米）
                double lt = Double.parseDouble(must(req.get("lt"), "未获取到位置"));
                double lg = Double.parseDouble(must(req.get("lg"), "未获取到位置"));
                double max = Double.parseDouble(must(req.get("distance"), "请给出距离"));
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject rec : records(collection)) {
                    if (rec.getString("category").equals(req.get("category")) && rec.getString("typeName").equals(req.get("name"))) {
                        long d = Math.round(meters(lt, lg, rec.getDoubleValue("lat"), rec.getDoubleValue("lng")));
                        if (d <= max) {
                            JSONObject place = new JSONObject(new LinkedHashMap<String, Object>(rec));
                            place.put("distance", d);
                            found.add(place);
                        }
                    }
                }
                found.sort(Comparator.comparingLong(r -> r.getLongValue("distance")));
                return new JSONArray(new ArrayList<Object>(found));
            }
            default:
                throw new Fail("未知接口");
        }
    }

    /** 逗号连接的视频路径变成 [{"path": ..., "isTranscoding": 2}]（替身不转码，上传的视频即可播放） */
    private static JSONArray videoList(String videos) {
        JSONArray out = imageList(videos);
        for (Object o : out) {
            ((JSONObject) o).put("isTranscoding", 2);
        }
        return out;
    }

    /** 失物招领的一条：带 isSelf、物品类别名、第一张照片、照片列表、发现时间（毫秒）、来源和状态的文字 */
    private JSONObject lostView(JSONObject rec, JSONObject me) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        JSONArray images = imageList(rec.getString("images"));
        out.put("isSelf", me != null && me.getString("id").equals(rec.getString("userId")));
        out.put("categoryName", dictName("productType", rec.getString("category")));
        out.put("imageList", images);
        out.put("picturePath", images.isEmpty() ? null : images.getJSONObject(0).getString("path"));
        out.put("findTime", dateTimeMillis(rec.getString("findTime")));
        out.put("msgsourceStr", "1".equals(rec.getString("msgsource")) ? "个人发布" : "公安发布");
        out.put("stateStr", "2".equals(rec.getString("state")) ? "已认领" : "未认领");
        return out;
    }

    /** 时间 "yyyy-M-d H:m:s" 转毫秒，空或无法解析为 null */
    private static Long dateTimeMillis(String time) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-M-d H:m:s").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** 两个经纬度之间的球面距离（米） */
    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- 交通事故快处

    /** 事故的当事人（dataList），没有为空数组 */
    private static JSONArray parties(JSONObject accident) {
        JSONArray rows = accident.getJSONArray("dataList");
        return rows == null ? new JSONArray() : rows;
    }

    private static List<JSONObject> javaList(JSONArray rows) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : rows) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** 事故责任协议书页面（traffic/agreement/page）：事故情况、双方当事人与责任 */
    private String trafficAgreement(JSONObject rec) {
        StringBuilder body = new StringBuilder("<h3>道路交通事故自行协商协议书</h3>");
        if (rec == null) {
            body.append("<p>事故不存在</p>");
        } else {
            body.append("<p>事故地点：").append(text(rec.getString("accidentPlace"))).append("</p>");
            body.append("<p>天气：").append(text(dictName("weather", rec.getString("accidentWeather")))).append("　事故类型：")
                    .append(text(dictName("accidentType", rec.getString("accidentType")))).append("</p>");
            String[] duty = {"", "全责", "无责", "同责"};
            for (Object o : parties(rec)) {
                JSONObject row = (JSONObject) o;
                int d = row.getIntValue("responsibilityType");
                body.append("<p>").append("1".equals(row.getString("dataType")) ? "本方" : "对方").append("：")
                        .append(text(row.getString("driverName"))).append("　").append(text(row.getString("licensePlateNumber")))
                        .append("　").append(text(row.getString("insuranceCompanyName"))).append("　")
                        .append(d > 0 && d < duty.length ? duty[d] : "").append("</p>");
            }
            body.append("<p>双方对事故事实及责任无异议，同意自行协商处理。</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>事故责任协议书</title></head><body>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- 现场勘查

    /** 基本信息中的时间字段（表单提交 "yyyy-M-d HH:mm"，查询时回答毫秒） */
    private static final String[] SURVEY_TIMES = {"happenTime", "happenEndTime", "finishTime", "recvTime", "handleTime",
            "inquestTime", "inquestEndTime", "protectTime"};

    /** 勘查进度 state：0 已存基本信息，2 已存现场照片，3 已存现场分析；只进不退 */
    private static void surveyAdvance(JSONObject info, int state) {
        if (info.getIntValue("state") < state) {
            info.put("state", String.valueOf(state));
        }
    }

    /** 代码 code（1 起）对应的文字，没有为 "" */
    private static String surveyLabel(String code, String... names) {
        int i = number(code, 0);
        return i >= 1 && i <= names.length ? names[i - 1] : "";
    }

    /** 字典 type 中数值等于 value 的名称（字典值可带前导 0），没有为 "" */
    private String surveyDict(String type, String value) {
        for (JSONObject d : records("dictionary")) {
            if (type.equals(d.getString("type")) && number(d.getString("value"), -1) == number(value, -2)) {
                return d.getString("name");
            }
        }
        return "";
    }

    /** 基本信息新建或修改：保留已有的进度，记下案件类型、天气、风向的名称和各代码的文字 */
    private String surveySave(Request req) {
        List<JSONObject> list = records("tfJakkBaseInfo");
        JSONObject old = find(list, req.get("id"));
        int before = old == null ? 0 : old.getIntValue("state");
        JSONObject rec = (JSONObject) generic(list, "save", req.params, tokenUser(req));
        surveyAdvance(rec, before);
        String caseType = dictName("anjianType", rec.getString("caseType"));
        rec.put("caseTypeName", caseType == null ? "" : caseType);
        rec.put("weatherStateName", surveyDict("weather", rec.getString("weatherState")));
        rec.put("windDirectionName", surveyDict("windDirection", rec.getString("windDirection")));
        rec.put("flipDegreeStr", surveyLabel(rec.getString("flipDegree"), "轻微", "一般", "严重"));
        rec.put("sunshineConditionName", surveyLabel(rec.getString("sunshineCondition"), "自然光", "灯光", "特种光"));
        rec.put("assignOrgStr", surveyLabel(rec.getString("assignOrg"), "110指挥中心", "其他"));
        rec.put("assignModeStr", surveyLabel(rec.getString("assignMode"), "电话", "其他"));
        return "保存成功";
    }

    /** 基本信息详情：时间为毫秒 */
    private static JSONObject surveyBase(JSONObject rec) {
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        for (String key : SURVEY_TIMES) {
            Long ms = dateTime(rec.getString(key));
            out.put(key, ms == null ? "" : ms);
        }
        return out;
    }

    /** 基本信息 infoRefId 的现场照片（dataType）或现场分析，没有为 null */
    private JSONObject surveyPartOf(String collection, String infoRefId, String dataType) {
        for (JSONObject rec : records(collection)) {
            if (infoRefId != null && infoRefId.equals(rec.getString("infoRefId")) && (dataType == null || dataType.equals(rec.getString("dataType")))) {
                return rec;
            }
        }
        return null;
    }

    /** 现场照片、现场分析：每条基本信息一份，有则更新；基本信息的进度进到 state */
    private String surveyPart(String collection, Request req, int state) {
        JSONObject info = need(records("tfJakkBaseInfo"), req.get("infoRefId"));
        JSONObject rec = surveyPartOf(collection, info.getString("id"), "tfJakkScenePhotos".equals(collection) ? req.get("dataType") : null);
        if (rec == null) {
            rec = newRecord(req.params);
            rec.put("userId", me(req).getString("id"));
            records(collection).add(rec);
        } else {
            merge(rec, req.params);
        }
        surveyAdvance(info, state);
        return "保存成功";
    }

    /** 现场照片：五组，各为 [{photoPath, description}] */
    private JSONObject surveyPhotos(Request req) {
        JSONObject rec = surveyPartOf("tfJakkScenePhotos", req.get("infoRefId"), req.get("dataType"));
        JSONObject out = obj();
        String[][] groups = {{"positionPhotoList", "positionPhotos", "positionDescription"}, {"generalPhotoList", "generalPhotos", "generalDescription"},
                {"keyPartsPhotoList", "keyPartsPhotos", "keyPartsDescription"}, {"detailPhotoList", "detailPhotos", "detailDescription"},
                {"otherPhotoList", "otherPhotos", "otherDescription"}};
        for (String[] g : groups) {
            JSONArray photos = new JSONArray();
            for (Object o : imageList(rec == null ? null : rec.getString(g[1]))) {
                photos.add(obj("photoPath", ((JSONObject) o).getString("path"), "description", rec.getString(g[2])));
            }
            out.put(g[0], photos);
        }
        return out;
    }

    /** 现场分析（按基本信息 id）：入口、出口、人数的名称；未选的代码为 -1、名称和未填的文字为 "" */
    private JSONObject surveyScene(Request req) {
        JSONObject rec = must(surveyPartOf("tfJakkScen", req.get("id"), null), "记录不存在");
        JSONObject out = new JSONObject(new LinkedHashMap<String, Object>(rec));
        String[][] codes = {{"crimeEntrance", "crimeEntranceStr", "crimeEntrance"}, {"crimeExit", "crimeExitStr", "crimeExit"},
                {"crimerCount", "crimeCountStr", "crimerCount"}};
        for (String[] c : codes) {
            String code = out.getString(c[0]);
            out.put(c[1], code == null ? "" : surveyDict(c[2], code));
            out.put(c[0], code == null ? -1 : number(code, -1));
        }
        for (String key : new String[]{"otherEntrance", "otherExit", "crimeAddress"}) {
            if (out.getString(key) == null) {
                out.put(key, "");
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 消息中心、活动圈

    /** 民爆申请的集合 -> 消息代码 */
    private static final Map<String, String> BLAST_CODES = new HashMap<>();

    static {
        BLAST_CODES.put("civil", "19");
        BLAST_CODES.put("profit", "22");
        BLAST_CODES.put("civilApply", "27");
        BLAST_CODES.put("civilBg", "30");
    }

    /**
     * 给用户 userId 发一条消息，字段为消息列表读的：code 定点开哪个界面，recordid 为记录 id，
     * recordType、extendField 为界面所需；flag 为 "1" 时显示同意、不同意
     */
    private JSONObject message(String userId, String code, String recordId, String title, String content,
                               String recordType, JSONObject extendField, String flag) {
        Map<String, String> in = new LinkedHashMap<>();
        in.put("userId", userId);
        in.put("code", code);
        in.put("recordid", recordId);
        in.put("title", title);
        in.put("content", content);
        in.put("recordType", recordType);
        in.put("extendField", extendField == null ? null : extendField.toJSONString());
        in.put("flag", flag);
        in.put("category", flag == null ? "1" : "2");
        in.values().removeIf(v -> v == null);
        JSONObject msg = newRecord(in);
        records("message").add(msg);
        return msg;
    }

    /** 给每个警察账号（审核的警察）发消息 */
    private void toPolice(String code, String recordId, String title, String content, String recordType, JSONObject extendField) {
        for (JSONObject u : new ArrayList<>(records("user"))) {
            if (isPolice(u)) {
                message(u.getString("id"), code, recordId, title, content, recordType, extendField, null);
            }
        }
    }

    /** 用户 id 的显示名 */
    private String nameOf(String userId) {
        JSONObject u = find(records("user"), userId);
        return u == null ? "" : displayName(u);
    }

    /**
     * 界面保存或审核了消息代码所开的记录之后（route 成功回答 data），给相关的人发消息：
     * 新申请、新登记发给审核的警察，审核之后发给申请人，申请加入单位发给单位法人
     */
    private void notifyFor(String path, Object data) {
        if (!(data instanceof JSONObject)) {
            return;
        }
        JSONObject rec = (JSONObject) data;
        String p = path.replaceAll("^/+|/+$", "");
        String collection = p.substring(0, Math.max(p.indexOf('/'), 0));
        String id = rec.getString("id");
        String owner = rec.getString("userId");
        switch (p) {
            case "civil/add":
            case "profit/add":
            case "civilApply/add":
            case "civilBg/add":
                toPolice(BLAST_CODES.get(collection), id, "民爆申请待审核", nameOf(owner) + "提交了民爆申请，请审核", "police", null);
                break;
            case "civil/check":
            case "profit/shenhe":
            case "civilApply/check":
            case "civilBg/check":
                message(owner, BLAST_CODES.get(collection), id, "民爆申请审核结果", "您的民爆申请" + rec.getString("statusName"), "personal", null, null);
                break;
            case "tenant/add":
                toPolice("33", id, "租客登记待审核", nameOf(owner) + "登记了租客信息，请审核", null, null);
                break;
            case "elebaoan/add":
                toPolice("35", id, "电子保安证待审核", nameOf(owner) + "申请了电子保安证，请审核", "list", null);
                break;
            case "elebaoan/check":
                message(owner, "35", id, "电子保安证审核结果", "您的电子保安证申请" + rec.getString("auditStateName"), "back", null, null);
                break;
            case "workflow/add":
                toPolice("36", id, rec.getString("wfName") + "待审批", nameOf(owner) + "提交了" + rec.getString("wfName") + "，请审批", null,
                        obj("wfid", rec.getString("wfid"), "workId", id, "flag", "2", "wfName", rec.getString("wfName")));
                break;
            case "workflow/check":
                message(owner, "36", id, rec.getString("wfName") + "审批结果", "您的" + rec.getString("wfName") + ("2".equals(rec.getString("state")) ? "已通过" : "未通过"),
                        null, obj("wfid", rec.getString("wfid"), "workId", id, "flag", "1", "wfName", rec.getString("wfName")), null);
                break;
            case "jubao/add": {
                JSONObject company = find(records("company"), rec.getString("enterpriseRefId"));
                if (company != null) {
                    message(company.getString("userId"), "37", id, "保安举报待受理", nameOf(owner) + "提交了一条保安举报，请受理", "company", null, null);
                }
                break;
            }
            case "jubao/check":
                message(rec.getString("createUserId"), "37", id, "保安举报已受理", "您的举报已受理：" + orEmpty(rec.getString("acceptOpinion")), "personal", null, null);
                break;
            case "paint/add":
                toPolice("39", id, "新登记患者", nameOf(owner) + "登记了患者" + orEmpty(rec.getString("patName")), "002", obj("feedBackType", "1", "patID", id));
                break;
            case "paintShangbao/add":
                toPolice("40", id, "监护人上报", nameOf(owner) + "提交了日常监护上报", "002", obj("feedBackType", "2", "patID", rec.getString("patId")));
                break;
            case "paintHuifang/add":
                toPolice("41", id, "回访登记", nameOf(owner) + "提交了一条回访登记", "002", obj("feedBackType", "3", "patID", rec.getString("patID")));
                break;
            case "tfGridLessor/save":
                toPolice("42", id, "网格房屋录入", nameOf(owner) + "录入了房屋信息", "2".equals(rec.getString("category")) ? "2" : "1", null);
                break;
            case "tfGridPerson/save":
                toPolice("42", id, "网格人口录入", nameOf(owner) + "录入了人口信息", "person", null);
                break;
            case "tfGridThing/save":
                toPolice("42", id, "网格物品录入", nameOf(owner) + "录入了物品事件信息", "thing", null);
                break;
            case "passengerAutonym/add":
                toPolice("45", id, "乘客实名登记", nameOf(owner) + "登记了乘客实名信息，请审核", null, null);
                break;
            case "passengerAutonym/check":
                message(owner, "44", id, "乘客实名审核结果", "您登记的乘客实名信息已审核", null, null, null);
                break;
            case "company/join/save": {
                // rec 为从业人员关系（待审核）
                JSONObject company = find(records("company"), rec.getString("authId"));
                if (company != null) {
                    message(company.getString("userId"), "10", id, "加入单位申请",
                            nameOf(rec.getString("userRefId")) + "申请加入" + company.getString("name"), "company", null, "1");
                }
                break;
            }
            default:
                break;
        }
    }

    /** 空为 "" */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** 答复消息：加入单位的申请同意即入职（state 1），不同意为拒绝（state 4）；之后不再显示按钮，显示结果 */
    private String messageAnswer(JSONObject me, JSONObject msg, boolean agree) {
        require(me.getString("id").equals(msg.getString("userId")), "无权处理该消息");
        if ("10".equals(msg.getString("code"))) {
            JSONObject staff = need(records("staff"), msg.getString("recordid"));
            require("3".equals(staff.getString("state")), "该申请已处理");
            staff.put("state", agree ? "1" : "4");
            if (agree) {
                staff.put("joinTime", System.currentTimeMillis());
            }
        }
        msg.put("flag", "0");
        msg.put("buttons", agree ? "已同意" : "已拒绝");
        return agree ? "已同意" : "已拒绝";
    }

    /** 签收活动圈动态：记一条签收记录（签收人、单位），动态为已签收（state 2） */
    private JSONObject followSign(JSONObject me, JSONObject rec) {
        require("1".equals(rec.getString("state")), "该动态已签收");
        Map<String, String> in = new LinkedHashMap<>();
        in.put("recordId", rec.getString("id"));
        in.put("signName", displayName(me));
        in.put("signAreaName", me.getString("orgName"));
        in.put("userId", me.getString("id"));
        in.values().removeIf(v -> v == null);
        records("followMovableSign").add(newRecord(in));
        rec.put("state", "2");
        return rec;
    }

    /** 受理活动圈动态：记一条办理记录（办理人、单位、受理内容），动态为已受理（state 3） */
    private JSONObject followAccept(JSONObject me, JSONObject rec, String remark) {
        require("2".equals(rec.getString("state")), "请先签收");
        require(remark != null && !remark.trim().isEmpty(), "请输入受理内容");
        Map<String, String> in = new LinkedHashMap<>();
        in.put("recordId", rec.getString("id"));
        in.put("transcatName", displayName(me));
        in.put("transcatAreaName", me.getString("orgName"));
        in.put("transcatRemark", remark);
        in.put("userId", me.getString("id"));
        in.values().removeIf(v -> v == null);
        records("followMovableHandle").add(newRecord(in));
        rec.put("state", "3");
        return rec;
    }

    /** 使用统计：统计类型 def 中各项（集合）在起止日期内新建的记录数 */
    private JSONArray tongji(JSONObject def, String sTime, String eTime) {
        JSONArray out = new JSONArray();
        for (Object o : def.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            int count = 0;
            for (JSONObject rec : records(item.getString("collection"))) {
                if (rec.getLongValue("createTime") > 0 && within(rec, sTime, eTime)) {
                    count++;
                }
            }
            out.add(obj("name", item.getString("name"), "count", count));
        }
        return out;
    }
}
