/*
 * Reads a QR code from a photo the user takes or picks. init opens the select dialog at once, and
 * the inherited photo flow calls takeSuccess with the local file path. decode turns that file into
 * text. The forResult flag is fixed in init from the starting extras. It decides whether the text
 * goes back to the caller through setResult or is shown on this screen, where web addresses are
 * also opened in a browser.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：拍下或从相册选一张二维码照片并识别。
 * 电动车销售（extras 有 battery 或 type）把结果返回：type=batterycar、scanrestul；
 * 首页打开时自己处理：网址用浏览器打开，其他文字显示出来。
 */
@ContentView(R.layout.activity_common_scan)
public class CommonScanActivity extends BaseTackPhotoActivity {

    /** 识别前把照片缩到最长边不超过此值 */
    private static final int MAX_SIDE = 1600;

    @ViewInject(R.id.tv_result)
    private TextView tv_result;

    /** 结果交回调用方 */
    private boolean forResult;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the presence of either key matters, not its value. With no extras, forResult
            // stays false.
            forResult = bundle.containsKey("battery") || bundle.containsKey("type");
        }
        // The picker opens as soon as the screen starts, and btn_select reopens it for another
        // try.
        FileUtil.showSelectDialog(this, "");
    }

    @Event(R.id.btn_select)
    private void onSelect(View v) {
        FileUtil.showSelectDialog(this, "");
    }

    @Override
    public void takeSuccess(String localPath) {
        super.takeSuccess(localPath);
        String text = decode(localPath);
        // A null result covers an unreadable file, an image that cannot be decoded, and an image
        // with no code found. All three give the same message, and the screen stays open for
        // another pick.
        if (text == null) {
            tv_result.setText("未识别到二维码，请重新选择");
            showCustomToast("未识别到二维码");
            return;
        }
        // The caller reads type and scanrestul from the returned extras, and this screen closes
        // right after.
        if (forResult) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "batterycar");
            bundle.putString("scanrestul", text);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        tv_result.setText(text);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            } catch (ActivityNotFoundException e) {
                showCustomToast("没有可用的浏览器");
            }
        }
    }

    /** 识别照片中的二维码，识别不到为 null */
    private static String decode(String path) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
        // The image is decoded twice. The first pass reads only the bounds to choose a
        // power-of-two sample size, and the second decodes the real bitmap at that size to keep
        // memory bounded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // For a 4000x3000 photo, 4000/1 and 4000/2 = 2000 both exceed 1600, while 4000/4 = 1000
        // does not. So sample is 4 and the bitmap is about 1000x750. If reading the bounds fails,
        // the sizes are -1, sample stays 1, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The pixels are copied row by row with a stride equal to the width, which is the packed
        // ARGB layout RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // TRY_HARDER makes ZXing search more thoroughly at the cost of time. CHARACTER_SET makes
        // it read byte-mode content as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            // Returning null makes takeSuccess show the not-recognized message.
            return null;
        }
    }
}
