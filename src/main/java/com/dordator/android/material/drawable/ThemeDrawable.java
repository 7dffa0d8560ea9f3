package com.dordator.android.material.drawable;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.dordator.android.core.App;

/**
 * 用颜色数组资源（如 R.array.bg_window）第一项的颜色填满的背景。
 */
public class ThemeDrawable extends Drawable {

    private final Paint paint = new Paint();

    public ThemeDrawable(int arrayRes) {
        TypedArray colors = App.app().getResources().obtainTypedArray(arrayRes);
        paint.setColor(colors.getColor(0, 0));
        colors.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        int alpha = paint.getColor() >>> 24;
        return alpha == 255 ? PixelFormat.OPAQUE : alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }
}
