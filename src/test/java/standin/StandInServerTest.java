/*
 * Checks the StandIn server's request rules over real HTTP, posting URL-encoded forms to one
 * server started on a free port for the whole class and stopped afterwards. Each response is a
 * JSON envelope with success, data and msg; data() asserts success and unwraps it. The three tests
 * cover adding, reading and checking a record; list filtering, ordering and paging; and
 * registration by phone code followed by login.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 替身服务器的规则，经 HTTP 表单请求检查 */
public class StandInServerTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the operating system pick a free port; server.port() reports the one it
        // chose.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** POST 表单（kv 为名、值交替），返回信封 */
    private static JSONObject call(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // The name and the value are each URL-encoded; a trailing '&' follows the last pair.
            form.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a failed envelope reaches
        // the caller only when the server sends it with a success status, as the not-found check
        // relies on.
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject data(JSONObject envelope) {
        // The envelope's JSON is the assertion message, so a failed call shows the server's msg.
        assertTrue(envelope.toJSONString(), envelope.getBooleanValue("success"));
        return envelope.getJSONObject("data");
    }

    @Test
    public void addSavesDetailReturnsAndCheckSetsState() throws Exception {
        // Logging in as police yields the token that attributes the report below to that user.
        String token = data(call("user/login", "username", "police", "userpwd", "police123")).getString("token");
        // The form also carries a field with an empty name; only the stored fields are checked.
        JSONObject saved = data(call("report/add", "title", "丢失钱包", "", "空名字段", "token", token));
        assertEquals("丢失钱包", saved.getString("title"));
        // New reports start in state "1", take userId from the token's user and get a numeric
        // createTime; the token itself is not stored as a field.
        assertEquals("1", saved.getString("state"));
        assertEquals("police-0001", saved.getString("userId"));
        assertTrue(saved.get("createTime") instanceof Number);
        assertNull(saved.get("token"));

        String id = saved.getString("id");
        // detail returns an object equal to the one add returned.
        assertEquals(saved, data(call("report/detail", "id", id)));
        JSONObject unknown = call("report/detail", "id", "no-such-id");
        assertFalse(unknown.getBooleanValue("success"));
        assertEquals("记录不存在", unknown.getString("msg"));

        // check changes the state and stores remark, which later detail calls return.
        JSONObject checked = data(call("report/check", "id", id, "state", "3", "remark", "已处理"));
        assertEquals("3", checked.getString("state"));
        assertEquals("已处理", data(call("report/detail", "id", id)).getString("remark"));
    }

    @Test
    public void listFiltersNewestFirstAndPages() throws Exception {
        call("goods/add", "name", "东门自行车", "type", "1");
        call("goods/add", "name", "西门电动车", "type", "11");
        call("goods/add", "name", "东门电动车", "type", "1");

        // "东门" matches the two names that start with it, and the unknown parameter is ignored.
        // Results are newest first, so the last one added comes first.
        JSONArray east = call("goods/list", "name", "东门", "nobodyHasThis", "x").getJSONArray("data");
        assertEquals(2, east.size());
        assertEquals("东门电动车", east.getJSONObject(0).getString("name"));

        // type matches whole values, so "1" does not match "11"; an empty value applies no filter.
        assertEquals(2, call("goods/list", "type", "1").getJSONArray("data").size());
        assertEquals(3, call("goods/list", "type", "").getJSONArray("data").size());

        // Pages count from 1: with size 2, page 1 holds the two newest items and page 2 the single
        // oldest one.
        JSONArray page2 = call("goods/list", "page", "2", "size", "2").getJSONArray("data");
        assertEquals(1, page2.size());
        assertEquals("东门自行车", page2.getJSONObject(0).getString("name"));
    }

    @Test
    public void registerNeedsTheCodeAndLoginChecksThePassword() throws Exception {
        String code = call("user/yzm", "phone", "13700000009").getString("data");
        // Sends a code that is certain to differ from the real one.
        JSONObject wrong = call("user/register", "phone", "13700000009", "pwd", "secret1", "msgCode", "000000".equals(code) ? "111111" : "000000");
        assertFalse(wrong.getBooleanValue("success"));

        // After the code is checked, registration goes through without msgCode.
        assertEquals("验证成功", call("user/yzm/check", "phone", "13700000009", "msgCode", code).getString("data"));
        JSONObject user = data(call("user/register", "phone", "13700000009", "pwd", "secret1"));
        assertEquals("13700000009", user.getString("userName"));
        // The returned user carries the phone as userName and no password field.
        assertNull(user.get("password"));

        String again = call("user/yzm", "phone", "13700000009").getString("data");
        // A second registration for the same phone fails even with a fresh code.
        assertFalse(call("user/register", "phone", "13700000009", "pwd", "secret2", "msgCode", again).getBooleanValue("success"));

        JSONObject bad = call("user/login", "username", "13700000009", "userpwd", "secret2");
        // A wrong password gets this msg; the right one logs in as the same user id with a
        // non-empty token.
        assertEquals("用户名或密码错误", bad.getString("msg"));
        JSONObject login = data(call("user/login", "username", "13700000009", "userpwd", "secret1"));
        assertEquals(user.getString("id"), login.getString("id"));
        assertFalse(login.getString("token").isEmpty());
    }
}
