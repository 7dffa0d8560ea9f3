/*
 * Single shared Observable through which the app broadcasts JSON text to every registered
 * Observer.
 */
package com.dordator.android.spsp.app.xmpp;

import java.util.Observable;

/**
 * 应用内消息广播：发送 JSON 文本给所有观察者
 */
public class RefreshSender extends Observable {

    private static final RefreshSender instance = new RefreshSender();

    public static RefreshSender getInstances() {
        return instance;
    }

    public void sendMessage(String json) {
        // Without setChanged, notifyObservers notifies nobody.
        setChanged();
        notifyObservers(json);
    }
}
