/*
 * Holds only the callback interface through which GestureView reports a finished gesture.
 */
package com.dordator.android.spsp.app.activitys.view;

/**
 * 手势绘制的回调：松手时画出的图案与密码相符（或没有密码）回 checkedSuccess，否则 checkedFail。
 */
public class Drawl {

    public interface GestureCallBack {
        /** 图案相符，sb 为依次连过的点序号（0-8），如 "0125" */
        void checkedSuccess(String sb);

        void checkedFail();
    }
}
