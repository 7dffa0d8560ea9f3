/*
 * Base for the two non-commercial detail screens. It names auditlist as the audit-record key and
 * splits the loaded detail into model and detail. Status is set from model first, and only then
 * does the subclass render fields and images through show(model, detail).
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastDetailActivity;

/**
 * 非营业性爆破的申请详情（许可申请、单位变更）的共同部分：申请各项在详情的 model 中（当前状态也在其中），
 * 审核记录在 auditlist 中
 */
public abstract class UnprofitBlastDetailActivity extends BlastDetailActivity {

    @Override
    protected String auditKey() {
        return "auditlist";
    }

    @Override
    protected void show(JSONObject detail) {
        JSONObject model = detail.getJSONObject("model");
        // This runs before the subclass's show, so status is already set from model when the
        // fields and images are filled in.
        status(model);
        show(model, detail);
    }

    /** 显示申请的各项（model）和附件（detail 中的图片列表） */
    protected abstract void show(JSONObject model, JSONObject detail);
}
