/*
 * Turns the stored user's userName into a QR code bitmap and shows nickName, or userName when
 * nickName is empty, as the caption. init() stops with a toast when there is no user or userName
 * is empty, so encode() is only reached with non-empty content.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码：把登录账号编成二维码显示
 */
@ContentView(R.layout.activity_my_two_code)
public class MyTwoCodeActivity extends BaseAppActivity {

    /** 二维码边长（像素） */
    private static final int SIZE = 480;

    @ViewInject(R.id.iv_code)
    private ImageView iv_code;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @Override
    protected void init() {
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        if (user == null || StringUtils.isEmpty(user.getString("userName"))) {
            showCustomToast("请先登录");
            return;
        }
        tv_name.setText(Helper.value(user.getString("nickName"), user.getString("userName")));
        try {
            iv_code.setImageBitmap(encode(user.getString("userName")));
        } catch (WriterException e) {
            LogUtil.e(e.getMessage());
            showCustomToast("二维码生成失败");
        }
    }

    /**
     * Encodes the content as UTF-8 with a one-module margin into a SIZE by SIZE matrix. It then
     * copies the matrix into an ARGB_8888 bitmap, with set modules black and the rest white.
     */
    private static Bitmap encode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row, so module (x, y) goes to index y * width + x. For a
        // 480-wide matrix, module (10, 2) lands at 2 * 480 + 10 = 970.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
