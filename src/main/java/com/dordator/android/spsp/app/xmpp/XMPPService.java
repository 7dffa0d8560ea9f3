package com.dordator.android.spsp.app.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 消息推送服务（登录后启动，退出登录时停止）。
 * Stand-in: the push (XMPP) server can't be had, so this service keeps no connection and
 * receives nothing; it only lets the screens start and stop it.
 */
public class XMPPService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
