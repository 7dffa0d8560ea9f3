package com.dordator.android.spsp;

import android.os.Looper;

import org.junit.Assert;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * 测试辅助：每个 JVM 只启动一个替身服务器（端口记在系统属性里，Robolectric 每个沙箱会重新加载本类），
 * 并把 spsp.server 指向它；须在任何应用类读取 UrlConfig 之前调用 start()。
 */
public final class StandIn {

    private static final String PORT = "spsp.standin.port";

    private StandIn() {
    }

    /** 启动（已启动则不做什么），返回端口 */
    public static int start() {
        // System is loaded by the boot class loader, so every Robolectric sandbox shares this
        // lock; StandIn.class is different in each sandbox.
        synchronized (System.class) {
            if (System.getProperty(PORT) == null) {
                int port = StandInServer.start(0).port();
                System.setProperty(PORT, String.valueOf(port));
                System.setProperty("spsp.server", "http://127.0.0.1:" + port + "/");
            }
            return Integer.parseInt(System.getProperty(PORT));
        }
    }

    /**
     * 等 HttpUtil 发出的请求都答完，并在主线程上处理掉它们的回答；在 @After 里调用，
     * 免得上一个测试的回答落到下一个测试里（那时它的界面已经不在，如提示失败时 Toast 出错）
     */
    public static void settleRequests() {
        final java.util.concurrent.ThreadPoolExecutor executor;
        try {
            // Reads HttpUtil's private static executor; if that field is not a ThreadPoolExecutor,
            // the cast throws.
            java.lang.reflect.Field field = com.dordator.android.spsp.base.utils.HttpUtil.class.getDeclaredField("executor");
            field.setAccessible(true);
            executor = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // 回答可能再发出请求：处理完回答后仍无请求在途才算答完
        for (int round = 0; round < 5; round++) {
            // At most five rounds: if requests are still pending after the fifth, the method
            // returns without failing.
            await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
            // 刚交给线程池的请求，要等线程真正开始执行才计入 active，稍等再看
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) {
                return;
            }
        }
    }

    /** 反复执行主线程消息并稍等，直到 done 为真；约 20 秒后仍未完成则失败 */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Responses are posted to the main looper, so the looper is drained before each check
            // so that done can see their effects.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("等待服务器回答超时");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
