/*
 * Exercises HttpUtil's post variants against the StandIn server from a bare activity, recording
 * callbacks in order. post hands success the envelope's data, then passes the same text to
 * complete. On failure it shows msg as a toast and calls only complete. postNoProcess2 calls only
 * success on success and only complete on failure. A multipart upload is checked by downloading
 * the returned path and comparing the bytes.
 */
package com.dordator.android.spsp.base.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HttpUtil 对替身服务器：拆信封、失败提示、complete 的时机、multipart 上传 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /** 仅供测试的界面 */
    @ContentView(android.R.layout.simple_list_item_1)
    public static class TestActivity extends BaseAppActivity {
        /**
         * Empty because HttpUtil only needs a live activity; the layout comes from the ContentView
         * annotation.
         */
        @Override
        protected void init() {
        }
    }

    /** 记录回调："success:…" 与 "complete:…" */
    private static class Calls implements HttpUtil.Ok {
        /**
         * Entries are prefixed with the callback name and kept in call order, so a test can check
         * both payloads and ordering.
         */
        final List<String> list = new ArrayList<>();

        @Override
        public void success(String s) {
            list.add("success:" + s);
        }

        @Override
        public void complete(String s) {
            list.add("complete:" + s);
        }
    }

    private TestActivity activity;

    @Before
    public void setUp() {
        StandIn.start();
        // A fresh activity for each test, created, started and resumed after StandIn.start.
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    private static EGRequestParams params(String... kv) {
        EGRequestParams p = new EGRequestParams();
        // Arguments are name, value pairs; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            p.addBodyParameter(kv[i], kv[i + 1]);
        }
        return p;
    }

    @Test
    public void successGetsTheDataPartAndCompleteFollows() {
        final Calls object = new Calls();
        HttpUtil.post(activity, UrlConfig.SERVER + "httpUtilTest/add", params("name", "张三"), object);
        // Both callbacks arrive asynchronously, so the test waits for the second.
        StandIn.await(() -> object.list.size() == 2);
        JSONObject saved = JSON.parseObject(object.list.get(0).substring("success:".length()));
        assertEquals("张三", saved.getString("name"));
        // complete receives exactly the string that success got.
        assertEquals(object.list.get(0).substring("success:".length()), object.list.get(1).substring("complete:".length()));

        final Calls string = new Calls();
        HttpUtil.postNoProcess(activity, UrlConfig.USER_YZM, params("phone", "13900000001"), string);
        StandIn.await(() -> string.list.size() == 2);
        // USER_YZM's data is a six-digit code, passed to success and then to complete.
        assertTrue(string.list.get(0), string.list.get(0).matches("success:\\d{6}"));
        assertEquals("complete:" + string.list.get(0).substring("success:".length()), string.list.get(1));
    }

    @Test
    public void failureToastsMsgAndSkipsSuccess() {
        final Calls calls = new Calls();
        HttpUtil.post(activity, UrlConfig.LOST_DETAIL, params("id", "no-such-id"), calls);
        StandIn.await(() -> !calls.list.isEmpty());
        // success never runs; complete gets the envelope's msg, which also becomes the latest
        // toast.
        assertEquals(Arrays.asList("complete:记录不存在"), calls.list);
        assertEquals("记录不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postNoProcess2CompletesOnlyAfterFailure() {
        final Calls ok = new Calls();
        HttpUtil.postNoProcess2(activity, UrlConfig.SERVER + "httpUtilTest/add", params("name", "李四"), ok);
        StandIn.await(() -> !ok.list.isEmpty());
        // Only the first callback is awaited; the size check then asserts that no complete came
        // with the success.
        assertEquals(1, ok.list.size());
        assertTrue(ok.list.get(0).startsWith("success:"));

        final Calls bad = new Calls();
        HttpUtil.postNoProcess2(activity, UrlConfig.SERVER + "httpUtilTest/nosuchverb", params(), bad);
        StandIn.await(() -> !bad.list.isEmpty());
        // An unknown verb fails with "未知接口", delivered to complete alone; no toast is checked
        // here.
        assertEquals(Arrays.asList("complete:未知接口"), bad.list);
    }

    @Test
    public void fileIsUploadedAsMultipartAndServedBack() throws Exception {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // i * 7 wraps modulo 256, giving a varied 3000-byte payload in which any changed,
            // dropped or reordered byte breaks the comparison below.
            bytes[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), bytes);
        EGRequestParams p = params("isCompress", "false");
        // The file goes in as the fileName part, next to isCompress sent as "false"; the download
        // must match the original bytes.
        p.addBodyParameter("fileName", file);
        final Calls calls = new Calls();
        HttpUtil.post(activity, UrlConfig.UP_LOAD_FILE, p, calls);
        StandIn.await(() -> !calls.list.isEmpty());
        String path = calls.list.get(0).substring("success:".length());
        // success gets the stored relative path: upload/, a word-character name, then .jpg.
        assertTrue(path, path.matches("upload/\\w+\\.jpg"));

        // The returned path is resolved under BASE_IMAGE_URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlConfig.BASE_IMAGE_URL + path).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            assertArrayEquals(bytes, out.toByteArray());
        }
    }
}
