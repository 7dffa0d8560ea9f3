/*
 * Subclasses the switch in activitys.view and changes only the listener type. setOnChangedListener
 * wraps the given listener in an adapter of the parent's listener type, so each callback reports
 * this instance, typed as this class.
 */
package com.dordator.android.spsp.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 开关（这个包的名字）：与 activitys.view.WiperSwitch 相同，只是监听回调里的开关是本类。
 */
public class WiperSwitch extends com.dordator.android.spsp.app.activitys.view.WiperSwitch {

    public WiperSwitch(Context context) {
        super(context);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener is passed on as null and clears the parent's listener, instead of installing
     * a wrapper around null.
     */
    public void setOnChangedListener(final OnChangedListener listener) {
        super.setOnChangedListener(listener == null ? null
                : new com.dordator.android.spsp.app.activitys.view.WiperSwitch.OnChangedListener() {
                    @Override
                    public void OnChanged(com.dordator.android.spsp.app.activitys.view.WiperSwitch wiperSwitch, boolean checkState) {
                        listener.OnChanged(WiperSwitch.this, checkState);
                    }
                });
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
