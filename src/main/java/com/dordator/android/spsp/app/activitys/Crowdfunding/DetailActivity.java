/*
 * Shows one assistance notice, fetched by the id passed in the extras, and fills title, person,
 * arrest level, content, police contact, date and image from the response. The parsed response is
 * kept in notice. The report button reads it to open WantedComplaintsAddActivity with the notice's
 * id, name and level, so reporting works only after the fetch has succeeded.
 */
package com.dordator.android.spsp.app.activitys.Crowdfunding;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.WantedBadly.WantedComplaintsAddActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 协查通告详情（追逃、举证、寻人）：按 id 取通告显示；我要举报打开信息举报，带通告的 id、人员姓名和缉捕级别
 */
@ContentView(R.layout.activity_crow_detail)
public class DetailActivity extends BaseAppActivity {

    @ViewInject(R.id.txtTitle)
    private TextView txtTitle;
    @ViewInject(R.id.txtName)
    private TextView txtName;
    @ViewInject(R.id.txtLevel)
    private TextView txtLevel;
    @ViewInject(R.id.txtContent)
    private TextView txtContent;
    @ViewInject(R.id.txtLinkMan)
    private TextView txtLinkMan;
    @ViewInject(R.id.txtLinkTel)
    private TextView txtLinkTel;
    @ViewInject(R.id.txtTime)
    private TextView txtTime;
    @ViewInject(R.id.imgImage)
    private ImageView imgImage;

    /**
     * Notice id from the extras. It stays null when no extras were passed, and getData still runs,
     * posting whatever mID holds.
     */
    private String mID;
    /**
     * Parsed notice. It is null until the detail request succeeds, and onReport checks for that
     * before opening the report screen.
     */
    private JSONObject notice;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
        }
        getData();
    }

    //获取通告
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", mID);
        HttpUtil.post(this, UrlConfig.CROW_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {
                // The whole response is kept so that onReport can reuse id, name and level without
                // a second request.
                notice = JSON.parseObject(result);
                txtTitle.setText(Helper.value(notice.getString("title"), "暂无"));
                txtName.setText(Helper.value(notice.getString("name"), "暂无"));
                //缉捕级别 1 A级，2 B级
                String level = Helper.value(notice.getString("level"));
                // getString turns a numeric level into text. Level 1 shows A级, 2 shows B级, and any
                // other value shows 暂无.
                if (level.equals("1")) {
                    txtLevel.setText("A级");
                } else if (level.equals("2")) {
                    txtLevel.setText("B级");
                } else {
                    txtLevel.setText("暂无");
                }
                txtContent.setText(Helper.value(notice.getString("content"), "暂无"));
                txtLinkMan.setText(Helper.value(notice.getString("policeName"), "暂无"));
                txtLinkTel.setText(Helper.value(notice.getString("policeTel"), "暂无"));
                long time = notice.getLongValue("createTime");
                // A missing or zero createTime reads as 0 and leaves the time view untouched, so
                // no date is printed for that value.
                if (time > 0) {
                    txtTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", time));
                }
                String path = notice.getString("attachmentPath");
                // A relative attachment path is joined to the image base URL; without one, the
                // default picture is set so the view is not left blank.
                if (!StringUtils.isEmpty(path)) {
                    ImageUtil.ShowIamge(imgImage, UrlConfig.BASE_IMAGE_URL + path);
                } else {
                    imgImage.setImageResource(R.drawable.ic_chat_def_pic);
                }
            }

            @Override
            public void complete(String result) {

            }
        });
    }

    //我要举报
    @Event(R.id.btnReport)
    private void onReport(View view) {
        // Tapping before the notice has loaded, or after the request failed, does nothing.
        if (notice == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", notice.getString("id"));
        bundle.putString("name", Helper.value(notice.getString("name")));
        // The arrest level travels under the key state, which is the key the report screen
        // receives.
        bundle.putString("state", Helper.value(notice.getString("level")));
        startActivity(WantedComplaintsAddActivity.class, "信息举报", bundle);
    }
}
