/*
 * String constants for the "type" field of JSON messages sent through RefreshSender. Each value
 * equals its constant's name.
 */
package com.dordator.android.spsp.app.xmpp;

/**
 * 应用内消息（RefreshSender 发送的 JSON 中 "type"）的类型
 */
public class MsgType {
    public static final String WangGeChoose_Add = "WangGeChoose_Add";
    public static final String SafeTravelMainActivity_ReFresh = "SafeTravelMainActivity_ReFresh";
    public static final String SafeTravel_Start = "SafeTravel_Start";
    public static final String BaiDuLoacation = "BaiDuLoacation";
    public static final String PersonKaiSuo = "PersonKaiSuo";
    public static final String MenuSetOK = "MenuSetOK";
}
