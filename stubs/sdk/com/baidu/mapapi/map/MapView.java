package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 替身（stand-in）：百度地图 SDK 的地图 View。不画地图，保存自己的 BaiduMap；
 * 拖动时平移地图中心，mapMode 的子 View 摆在其坐标对应的位置。
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private float lastX;
    private float lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** 本替身不画缩放按钮 */
    public void showZoomControls(boolean show) {
    }

    /** 没有渲染线程，生命周期方法无事可做 */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof MapViewLayoutParams) {
                MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
                if (lp.position != null) {
                    Point p = map.getProjection().toScreenLocation(lp.position);
                    int w = child.getMeasuredWidth();
                    int h = child.getMeasuredHeight();
                    child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
                }
            }
        }
    }

    /** 按下开始、拖动时平移、抬起结束，都通知地图状态监听器 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        // Only one-finger drags move the map, while the Baidu view also zooms on pinch and double
        // tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                map.statusChangeStart();
                break;
            case MotionEvent.ACTION_MOVE:
                map.scrollBy(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                map.statusChangeFinish();
                break;
        }
        return true;
    }
}
