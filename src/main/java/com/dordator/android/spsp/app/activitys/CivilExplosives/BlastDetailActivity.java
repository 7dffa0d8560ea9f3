/*
 * Abstract detail screen for an explosives application. `init` first binds two lists, attachments
 * and audit records, to long-lived `JSONArray`s, then posts the `id` from the extras to the
 * subclass's `url()`. On success it clears both arrays and calls the subclass's `show`, which
 * fills the form and adds images through `addImages`; it then copies the audit list found under
 * `auditKey()` and rebinds both lists. `text`, `status`, `address` and `addImages` are the helpers
 * `show` relies on. `RowHolder` serves rows of both lists.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 单位查看自己的民爆申请（列表或消息带 id 进入）：申请的各项、所附图片、当前状态和各级审核结果
 * （1 审查、2 审核、3 审批、4 办结）。布局须有 tv_status、imageRecyclerView、auditRecyclerView
 */
public abstract class BlastDetailActivity extends BaseAppActivity {

    /**
     * Indexed directly by `auditNode`: entries 1 to 4 name the review stages, and entry 0 is blank
     * so the node number needs no offset.
     */
    private static final String[] NODES = {"", "业务科室审查", "支队领导审核", "局领导审批", "服务大厅办结"};

    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.imageRecyclerView)
    private RecyclerView imageRecyclerView;
    @ViewInject(R.id.auditRecyclerView)
    private RecyclerView auditRecyclerView;

    /** 图片：每项 name（类别和序号）、path */
    private JSONArray images;
    /**
     * Audit records copied from the detail response; each row reads `auditNode`, `state`,
     * `userName`, `auditTime` and `opinion`.
     */
    private JSONArray audits;

    @Override
    protected void init() {
        // Both arrays are created before the delegates bind to them. Later responses clear and
        // refill these same instances instead of replacing them.
        images = new JSONArray();
        imageRecyclerView.setTextViewMessage("无附件");
        imageRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // The `true` flag makes rows of this list open the image browser when tapped.
                return new RowHolder(LayoutInflater.from(BlastDetailActivity.this).inflate(R.layout.item_blast_image, parent, false), true);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                ((RowHolder) holder).name.setText(images.getJSONObject(position).getString("name"));
            }
        });
        imageRecyclerView.setDataSource(images);
        audits = new JSONArray();
        auditRecyclerView.setTextViewMessage("暂无审核记录");
        auditRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // `false` means audit rows ignore taps.
                return new RowHolder(LayoutInflater.from(BlastDetailActivity.this).inflate(R.layout.item_blast_audit, parent, false), false);
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                RowHolder row = (RowHolder) holder;
                JSONObject audit = audits.getJSONObject(position);
                int node = audit.getIntValue("auditNode");
                // A node outside 1 to 4, such as 0 or 5, shows a blank stage name instead of
                // throwing.
                row.name.setText(node > 0 && node < NODES.length ? NODES[node] : "");
                // Only `state` 1 shows as passed; any other value, including a missing state read
                // as 0, shows as not passed.
                row.state.setText(audit.getIntValue("state") == 1 ? "已通过" : "未通过");
                row.person.setText("审核人：" + Helper.value(audit.getString("userName"), ""));
                // A missing `auditTime` reads as 0 and is still formatted.
                row.time.setText("审核时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", audit.getLongValue("auditTime")));
                row.opinion.setText("意见：" + Helper.value(audit.getString("opinion"), ""));
            }
        });
        auditRecyclerView.setDataSource(audits);

        // Without extras the id stays null, and the request is posted anyway.
        String id = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, url(), params, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject detail = JSON.parseObject(response);
                // `addImages` only appends, so clearing first keeps a repeated response from
                // doubling the attachments.
                images.clear();
                show(detail);
                // Rebinding after `show` makes the list pick up the images that `addImages`
                // appended.
                imageRecyclerView.setDataSource(images);
                audits.clear();
                JSONArray list = detail.getJSONArray(auditKey());
                // If the response has no list under `auditKey()`, the array stays empty and the
                // list shows its empty message.
                if (list != null) {
                    audits.addAll(list);
                }
                auditRecyclerView.setDataSource(audits);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /** 详情接口 */
    protected abstract String url();

    /** 详情中审核记录列表的字段名 */
    protected abstract String auditKey();

    /** 显示申请的各项：用 text、status、address、addImages 填入 */
    protected abstract void show(JSONObject detail);

    /**
     * A null value displays as an empty string rather than the text null.
     */
    protected void text(TextView view, String value) {
        view.setText(Helper.value(value, ""));
    }

    /** 当前状态和申报号 */
    protected void status(JSONObject record) {
        // The declaration number is appended only when `mbCode` is non-empty; for example,
        // `statusName` A with `mbCode` B shows A（申报号：B）, and with no code it shows just A.
        String code = record.getString("mbCode");
        tv_status.setText(Helper.value(record.getString("statusName"), "") + (StringUtils.isEmpty(code) ? "" : "（申报号：" + code + "）"));
    }

    /** 地址 JSON（addressName、street、addressDetail）显示为一行 */
    protected void address(TextView view, String json) {
        // The address arrives as a JSON string. An empty or null string leaves the label blank;
        // otherwise the three parts are joined with no separator and passed through
        // `ValueUtils.getValue`.
        JSONObject address = StringUtils.isEmpty(json) ? null : JSON.parseObject(json);
        view.setText(address == null ? "" : ValueUtils.getValue(Helper.value(address.getString("addressName"), "")
                + Helper.value(address.getString("street"), "") + Helper.value(address.getString("addressDetail"), "")));
    }

    /** 把 list（每项 path）加入图片列表，显示为“label 序号” */
    protected void addImages(String label, JSONArray list) {
        if (list != null) {
            // Numbering restarts at 1 for each label, so two items under label L become "L 1" and
            // "L 2". A null list adds nothing.
            for (int i = 0; i < list.size(); i++) {
                JSONObject image = new JSONObject();
                image.put("name", label + " " + (i + 1));
                image.put("path", list.getJSONObject(i).getString("path"));
                images.add(image);
            }
        }
    }

    /**
     * One holder class serves both lists; the `image` flag decides whether a tap opens a picture.
     * Image rows set only `name`, while audit rows use all five text fields.
     */
    private class RowHolder extends BaseViewHolder {

        private boolean image;
        private TextView name, state, person, time, opinion;

        public RowHolder(View itemView, boolean image) {
            super(itemView);
            this.image = image;
            name = (TextView) itemView.findViewById(R.id.name);
            state = (TextView) itemView.findViewById(R.id.state);
            person = (TextView) itemView.findViewById(R.id.person);
            time = (TextView) itemView.findViewById(R.id.time);
            opinion = (TextView) itemView.findViewById(R.id.opinion);
        }

        @Override
        public void onClick(View v) {
            // 点图片一行看这张图片
            if (image) {
                Bundle bundle = new Bundle();
                bundle.putString("image_type", "image_photo");
                // `getAdapterPosition` indexes `images`, which is correct only because the flag is
                // true for rows of the image list alone.
                bundle.putString("path", images.getJSONObject(getAdapterPosition()).getString("path"));
                startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unhandled.
            return false;
        }
    }
}
