/*
 * Shows one non-commercial blasting permit application. The inherited flow loads
 * CIVIL_APPLY_DETAIL and sets the status from model, then calls show(model, detail). show fills
 * eight injected text fields from model and then adds one attachment group for each IMAGES row.
 * Applicant fields come from the model object, while attachments come from arrays at the top level
 * of the detail.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 非营业性爆破作业许可申请详情（单位查看，CivilUnprofitActivity 或消息带 id 进入）：申请各项、附件和各级审核结果
 */
@ContentView(R.layout.activity_civil_apply_detail)
public class CivilApplyDetailActivity extends UnprofitBlastDetailActivity {

    /**
     * Each row pairs a JSON array key in the detail with the heading for its images. Groups are
     * added in row order, so reordering rows reorders the page.
     */
    private static final String[][] IMAGES = {{"licenceList", "营业执照"}, {"miningList", "采矿许可证"},
            {"securityList", "安全生产许可证"}, {"techniqueList", "技术负责人资料"}, {"staffList", "爆破作业人员资料"},
            {"ownershipList", "权属证明"}, {"conclusionList", "安全验收结论"}, {"equipmentList", "设备一览表"},
            {"receiptList", "相关发票"}, {"opinionList", "县级公安机关意见表"}, {"otherList", "其他"}};

    @ViewInject(R.id.apply_detail_danwei_name)
    private TextView apply_detail_danwei_name;
    @ViewInject(R.id.apply_detail_danwei_address)
    private TextView apply_detail_danwei_address;
    @ViewInject(R.id.apply_detail_zuoye_address)
    private TextView apply_detail_zuoye_address;
    @ViewInject(R.id.apply_detail_police)
    private TextView apply_detail_police;
    @ViewInject(R.id.apply_detail_police_station)
    private TextView apply_detail_police_station;
    @ViewInject(R.id.apply_detail_faren_name)
    private TextView apply_detail_faren_name;
    @ViewInject(R.id.apply_detail_faren_ID)
    private TextView apply_detail_faren_ID;
    @ViewInject(R.id.apply_detail_faren_phone)
    private TextView apply_detail_faren_phone;

    @Override
    protected String url() {
        return UrlConfig.CIVIL_APPLY_DETAIL;
    }

    @Override
    protected void show(JSONObject model, JSONObject detail) {
        text(apply_detail_danwei_name, model.getString("comName"));
        // The unit address goes through address() rather than text(). Its key is lower-case
        // comaddr here, while the change-request detail reads comAddr, so each key must match its
        // own endpoint's JSON.
        address(apply_detail_danwei_address, model.getString("comaddr"));
        text(apply_detail_zuoye_address, model.getString("zyaddr"));
        text(apply_detail_police, model.getString("gajName"));
        text(apply_detail_police_station, model.getString("pcsName"));
        text(apply_detail_faren_name, model.getString("userName"));
        text(apply_detail_faren_ID, model.getString("idCard"));
        text(apply_detail_faren_phone, model.getString("tel"));
        for (String[] images : IMAGES) {
            // fastjson's getJSONArray returns null for an absent key, and that null is handed to
            // addImages as-is.
            addImages(images[1], detail.getJSONArray(images[0]));
        }
    }
}
