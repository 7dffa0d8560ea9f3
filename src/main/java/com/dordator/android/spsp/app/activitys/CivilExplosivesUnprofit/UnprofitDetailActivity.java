/*
 * Shows a unit change request loaded from CIVIL_BG_DETAIL. show(model, detail) writes each old
 * value and its N-suffixed new counterpart into paired fields. It then fills the single-valued
 * identity and jurisdiction fields, and finally adds one attachment group from materialList.
 * Status has already been set by the parent before this method runs.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 单位变更申请详情（单位查看，CivilUnprofitActivity 或消息带 id 进入）：变更前后的单位名称、地址、法人、
 * 技术负责人（未变更的项新值为空），附随材料和各级审核结果
 */
@ContentView(R.layout.activity_unprofit_detail)
public class UnprofitDetailActivity extends UnprofitBlastDetailActivity {

    /**
     * Fields come in old/new pairs. The old value is read from the plain key and the new one from
     * the same key plus N, for example comName and comNameN.
     */
    @ViewInject(R.id.bg_detail_old_danwei_name)
    private TextView bg_detail_old_danwei_name;
    @ViewInject(R.id.bg_detail_new_danwei_name)
    private TextView bg_detail_new_danwei_name;
    @ViewInject(R.id.bg_detail_old_address)
    private TextView bg_detail_old_address;
    @ViewInject(R.id.bg_detail_new_address)
    private TextView bg_detail_new_address;
    @ViewInject(R.id.bg_detail_old_faren_name)
    private TextView bg_detail_old_faren_name;
    @ViewInject(R.id.bg_detail_new_faren_name)
    private TextView bg_detail_new_faren_name;
    @ViewInject(R.id.bg_detail_old_jsfzr_name)
    private TextView bg_detail_old_jsfzr_name;
    @ViewInject(R.id.bg_detail_new_jsfzr_name)
    private TextView bg_detail_new_jsfzr_name;
    @ViewInject(R.id.bg_detail_faren_ID)
    private TextView bg_detail_faren_ID;
    @ViewInject(R.id.bg_detail_faren_tel)
    private TextView bg_detail_faren_tel;
    @ViewInject(R.id.bg_detail_police)
    private TextView bg_detail_police;
    @ViewInject(R.id.bg_detail_police_station)
    private TextView bg_detail_police_station;

    @Override
    protected String url() {
        return UrlConfig.CIVIL_BG_DETAIL;
    }

    @Override
    protected void show(JSONObject model, JSONObject detail) {
        text(bg_detail_old_danwei_name, model.getString("comName"));
        text(bg_detail_new_danwei_name, model.getString("comNameN"));
        // Addresses use address() instead of text(). The key here is comAddr with a capital A,
        // unlike comaddr in the permit-application detail.
        address(bg_detail_old_address, model.getString("comAddr"));
        address(bg_detail_new_address, model.getString("comAddrN"));
        text(bg_detail_old_faren_name, model.getString("userName"));
        text(bg_detail_new_faren_name, model.getString("userNameN"));
        text(bg_detail_old_jsfzr_name, model.getString("projectName"));
        text(bg_detail_new_jsfzr_name, model.getString("projectNameN"));
        // ID card, phone, bureau and station have a single field each, with no new-value
        // counterpart.
        text(bg_detail_faren_ID, model.getString("idCard"));
        text(bg_detail_faren_tel, model.getString("tel"));
        text(bg_detail_police, model.getString("gajName"));
        text(bg_detail_police_station, model.getString("pcsName"));
        // All of a change request's attachments appear under one heading, whereas the permit
        // detail groups them by document kind.
        addImages("附随材料", detail.getJSONArray("materialList"));
    }
}
