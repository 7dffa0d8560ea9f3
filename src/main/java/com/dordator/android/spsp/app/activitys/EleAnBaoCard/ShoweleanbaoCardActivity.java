/*
 * Displays an issued security-guard certificate. init takes the id from the extras, and getData
 * posts it to the certificate detail endpoint. It then copies photo, name, sex, id number, guard
 * number, issuing unit, issue date and employer from the JSON response into the card's views.
 * Nothing is shown until that request succeeds.
 */
package com.dordator.android.spsp.app.activitys.EleAnBaoCard;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 电子保安证：显示审核通过后发放的证（头像、姓名、性别、身份证号、保安编号、发证机关、发证日期、所在单位）
 */
@ContentView(R.layout.activity_show_eleanbao_card)
public class ShoweleanbaoCardActivity extends BaseAppActivity {

    @ViewInject(R.id.card_photo)
    private ImageView card_photo;
    @ViewInject(R.id.card_name)
    private TextView card_name;
    @ViewInject(R.id.card_sex)
    private TextView card_sex;
    @ViewInject(R.id.card_idcard)
    private TextView card_idcard;
    @ViewInject(R.id.card_number)
    private TextView card_number;
    @ViewInject(R.id.card_org)
    private TextView card_org;
    @ViewInject(R.id.card_time)
    private TextView card_time;
    @ViewInject(R.id.card_unit)
    private TextView card_unit;

    /**
     * Certificate id from the extras. If no extras were passed it stays null, and the request is
     * still made with it.
     */
    private String id;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        // Only the success callback fills the views; complete does nothing, so a failed request
        // leaves the card empty.
        HttpUtil.post(this, UrlConfig.ELEBAOAN_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                JSONObject object = JSON.parseObject(str);
                String photo = object.getString("headPhoto");
                // Without a headPhoto, the photo view keeps whatever the layout gives it; unlike
                // the notice screen, no default image is set here.
                if (!StringUtils.isEmpty(photo)) {
                    ImageUtil.ShowIamge(card_photo, UrlConfig.BASE_IMAGE_URL + photo);
                }
                card_name.setText(Helper.value(object.getString("userName"), ""));
                card_sex.setText(Helper.value(object.getString("sexName"), ""));
                card_idcard.setText(Helper.value(object.getString("idCard"), ""));
                card_number.setText(Helper.value(object.getString("securityNumber"), ""));
                card_org.setText(Helper.value(object.getString("auditUnit"), ""));
                // issuingTime is shown as the raw string from the response, not formatted through
                // TimerHelper like the dates on the list screens.
                card_time.setText(Helper.value(object.getString("issuingTime"), ""));
                card_unit.setText(Helper.value(object.getString("entryUnit"), ""));
            }

            @Override
            public void complete(String str) {

            }
        });
    }
}
