/*
 * Abstract list shared by the explosives application screens. `getData` is replaced with a chain
 * that posts to each of the subclass's `urls()` in turn, tagging every record with its endpoint
 * index as `kind`. After the last reply it sorts all records newest first and shows them.
 * `company()` decides how requests are scoped and whether rows offer an edit link leading to
 * `edit`. Subclasses supply `urls`, `company`, `title` and `open(item)`.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.app.activitys.BaseActivitys.RecordListActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;

import java.util.Collections;
import java.util.Comparator;

/**
 * 民爆申请列表（涉爆单位各入口共用）：单位看本单位（enterpriseRefId）的申请，警察看全部申请；
 * 每条显示单位、申报号、审核状态和提交时间，点一条进入详情或审核，单位可修改尚未审查或已退回的申请
 */
public abstract class BlastListActivity extends RecordListActivity {

    /**
     * Copied from the extras in `init`. `CivilExplosivesListActivity` forwards `enterpriseRefId`
     * and `enterpriseType` to its add and edit screens.
     */
    protected String enterpriseRefId, enterpriseType, enterprisetypeName;

    @Override
    protected void init() {
        super.init();
        enterpriseRefId = extras.getString("enterpriseRefId");
        enterpriseType = extras.getString("enterpriseType");
        enterprisetypeName = extras.getString("enterprisetypeName");
    }

    @Override
    protected String emptyText() {
        return "暂无申请记录";
    }

    /** 各类申请的列表接口（可有两类，合并显示） */
    protected abstract String[] urls();

    /** 单位的列表只查本单位的申请，警察的列表查全部 */
    protected abstract boolean company();

    /** 点一条：进入详情或审核 */
    protected abstract void open(JSONObject item);

    /** 修改一条（只有单位的列表会调用） */
    protected void edit(JSONObject item) {
    }

    @Override
    protected String url() {
        // Only the first endpoint is exposed as `url()`; the real loading goes through `getData`
        // and `load`, which use every entry.
        return urls()[0];
    }

    @Override
    protected void addParams(EGRequestParams params) {
        // 单位的列表：本单位的申请；从多个单位的菜单进入时没有单位 id，为本人提交的申请
        if (company() && !StringUtils.isEmpty(enterpriseRefId)) {
            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        } else if (company()) {
            addUserId(params);
        }
    }

    @Override
    protected void getData() {
        // The chain starts at endpoint 0 with an empty accumulator, which `load` carries from step
        // to step.
        load(urls(), 0, new JSONArray());
    }

    /** 依次取各接口的申请（每条记下接口序号 kind），全部取到后合并，新的在前 */
    private void load(final String[] urls, final int kind, final JSONArray all) {
        EGRequestParams params = new EGRequestParams();
        addParams(params);
        HttpUtil.post(this, urls[kind], params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONArray array = JSON.parseArray(response);
                // A null parse result adds nothing, but the chain still moves on to the next
                // endpoint.
                for (int i = 0; array != null && i < array.size(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // `kind` records the source endpoint; for example, it is 1 for items from the
                    // second of two urls.
                    item.put("kind", kind);
                    all.add(item);
                }
                // Requests run one after another rather than in parallel. If a step's success is
                // not called, the chain stops there and the shown list keeps its old contents.
                if (kind + 1 < urls.length) {
                    load(urls, kind + 1, all);
                } else {
                    Collections.sort(all, new Comparator<Object>() {
                        @Override
                        public int compare(Object a, Object b) {
                            // Comparing b before a sorts by `createTime` descending: 200 comes
                            // before 100, and records lacking `createTime` read as 0 and go last.
                            return Long.compare(((JSONObject) b).getLongValue("createTime"), ((JSONObject) a).getLongValue("createTime"));
                        }
                    });
                    // `list` and `recyclerView` belong to `RecordListActivity`; the merged result
                    // replaces their contents wholesale.
                    list.clear();
                    list.addAll(all);
                    recyclerView.setDataSource(list);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 申报号和提交时间 */
    @Override
    protected String summary(JSONObject item) {
        // A missing `optime` reads as 0 and is still formatted.
        String submit = "提交时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm", item.getLongValue("optime"));
        // For example, `mbCode` B gives "申报号：B" followed by two spaces and the submit text; an
        // empty code gives the submit text alone.
        return StringUtils.isEmpty(item.getString("mbCode")) ? submit : "申报号：" + item.getString("mbCode") + "  " + submit;
    }

    /** 审核状态 */
    @Override
    protected String time(JSONObject item) {
        return Helper.value(item.getString("statusName"), "");
    }

    @Override
    protected void open(JSONObject object, int index) {
        // The row index is dropped, so subclasses receive only the record.
        open(object);
    }

    /** 尚未审查（1）或已退回（6）的申请单位可以修改 */
    @Override
    protected String linkText(JSONObject item) {
        int status = item.getIntValue("status");
        // A null return means no link. On a company list, status 6 shows the link and status 2
        // does not; on a police list no status shows it.
        return company() && (status == 1 || status == 6) ? "修改" : null;
    }

    @Override
    protected void openLink(JSONObject item, int index) {
        // Only reached through the link, which `linkText` offers on company lists alone.
        edit(item);
    }
}
