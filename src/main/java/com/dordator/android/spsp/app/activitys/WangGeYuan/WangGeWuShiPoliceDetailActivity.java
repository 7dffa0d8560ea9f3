/*
 * Shows an event or item record: type and description as text, photos through the base helper, and
 * the path of the first attachment kept in videoUrl. Tapping tv_video opens the video player only
 * when a path was found, so the label text and the tap behaviour agree.
 */
package com.dordator.android.spsp.app.activitys.WangGeYuan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.PlayVideoActivity;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 网格事物详情（民警查看）：网格员登记的事件物品（extras id），照片，点视频播放
 */
@ContentView(R.layout.activity_wangge_wushi_police_detail)
public class WangGeWuShiPoliceDetailActivity extends WangGePoliceDetailActivity {

    @ViewInject(R.id.tv_type)
    private TextView tv_type;//类别
    @ViewInject(R.id.tv_content)
    private TextView tv_content;//描述
    @ViewInject(R.id.tv_video)
    private TextView tv_video;//视频
    @ViewInject(R.id.ll_images)
    private LinearLayout ll_images;//照片

    /**
     * Path of the first attachment, set by showView(). It stays null before the response and when
     * there are no attachments.
     */
    private String videoUrl;

    @Override
    protected String url() {
        return UrlConfig.tfGridThing_query;
    }

    @Override
    protected void showView(JSONObject object) {
        showArea(object);
        tv_type.setText(Helper.value(object.getString("typeName"), ""));
        tv_content.setText(Helper.value(object.getString("description"), ""));
        JSONArray attachments = object.getJSONArray("attachmentList");
        if (attachments != null && attachments.size() > 0) {
            // Only the first attachment is treated as the video; any others are ignored.
            videoUrl = attachments.getJSONObject(0).getString("path");
        }
        tv_video.setText(TextUtils.isEmpty(videoUrl) ? "无视频" : "点击播放视频");
        showImages(ll_images, object.getJSONArray("imageList"));
    }

    //播放视频
    @Event(R.id.tv_video)
    private void onVideo(View view) {
        // A tap before the response arrives, or with no attachment, does nothing.
        if (!TextUtils.isEmpty(videoUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", videoUrl);
            startActivity(PlayVideoActivity.class, "视频", bundle);
        }
    }
}
