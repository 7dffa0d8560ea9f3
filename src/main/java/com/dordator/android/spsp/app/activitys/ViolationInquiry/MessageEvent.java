/*
 * Immutable event that carries one string message through EventBus.
 */
package com.dordator.android.spsp.app.activitys.ViolationInquiry;

/**
 * 违章查询的 EventBus 消息："1" 表示清空查询表单
 */
public class MessageEvent {

    private final String msg;

    public MessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
