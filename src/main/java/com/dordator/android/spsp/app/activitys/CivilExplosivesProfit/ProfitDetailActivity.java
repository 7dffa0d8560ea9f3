/*
 * Company view of a blasting operation permit application. It gives `BlastDetailActivity` the
 * permit detail endpoint and the name of the audit list in the response. Its `show` fills the
 * status line, eleven text fields and six attachment groups from the parsed detail.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CivilExplosives.BlastDetailActivity;
import com.dordator.android.spsp.base.utils.UrlConfig;

/**
 * 爆破作业许可申请详情（单位查看，ProfitListActivity 或消息带 id 进入）：申请各项、六类附件和各级审核结果
 */
@ContentView(R.layout.activity_profit_detail)
public class ProfitDetailActivity extends BlastDetailActivity {

    @ViewInject(R.id.profit_detail_danwei_name)
    private TextView profit_detail_danwei_name;
    @ViewInject(R.id.profit_detail_faren_name)
    private TextView profit_detail_faren_name;
    @ViewInject(R.id.profit_detail_faren_ID)
    private TextView profit_detail_faren_ID;
    @ViewInject(R.id.profit_detail_faren_phone)
    private TextView profit_detail_faren_phone;
    @ViewInject(R.id.profit_detail_police)
    private TextView profit_detail_police;
    @ViewInject(R.id.profit_detail_police_station)
    private TextView profit_detail_police_station;
    @ViewInject(R.id.profit_detail_item_name)
    private TextView profit_detail_item_name;
    @ViewInject(R.id.profit_detail_item_address)
    private TextView profit_detail_item_address;
    @ViewInject(R.id.profit_detail_item_danwei)
    private TextView profit_detail_item_danwei;
    @ViewInject(R.id.profit_detail_pinggu_danwei)
    private TextView profit_detail_pinggu_danwei;
    @ViewInject(R.id.profit_detail_jianli_danwei)
    private TextView profit_detail_jianli_danwei;

    @Override
    protected String url() {
        return UrlConfig.PROFIT_DETAIL;
    }

    @Override
    protected String auditKey() {
        // Must match the response's field name exactly; if it is absent, the audit list shows its
        // empty message.
        return "tHbpzyAuditopinionList";
    }

    @Override
    protected void show(JSONObject detail) {
        // Fills `tv_status` from `statusName` and `mbCode` in the same response.
        status(detail);
        text(profit_detail_danwei_name, detail.getString("comName"));
        text(profit_detail_faren_name, detail.getString("userName"));
        text(profit_detail_faren_ID, detail.getString("idCard"));
        text(profit_detail_faren_phone, detail.getString("tel"));
        // The key keeps its capital G; `getString` looks keys up as written, so another spelling
        // would show blank.
        text(profit_detail_police, detail.getString("GajName"));
        text(profit_detail_police_station, detail.getString("pcsName"));
        text(profit_detail_item_name, detail.getString("proName"));
        // `proUrl` is shown as plain text through `text` rather than `address`, so it is never
        // parsed as JSON.
        text(profit_detail_item_address, detail.getString("proUrl"));
        text(profit_detail_item_danwei, detail.getString("sgCompany"));
        text(profit_detail_pinggu_danwei, detail.getString("pgCompany"));
        text(profit_detail_jianli_danwei, detail.getString("jlCompany"));
        // The order of these calls sets the order of the attachment list, with each group numbered
        // on its own; for example, two application forms followed by one filing opinion become
        // forms 1 and 2, then opinion 1.
        addImages("爆破作业项目许可申请表", detail.getJSONArray("bpzysqList"));
        addImages("县级公安机关报备意见", detail.getJSONArray("xjgabbList"));
        addImages("爆破作业合同", detail.getJSONArray("bpzyhtList"));
        addImages("设计施工方案", detail.getJSONArray("sjsgfaList"));
        addImages("评估报告", detail.getJSONArray("pgbgList"));
        addImages("监理合同", detail.getJSONArray("jlhtList"));
    }
}
