/*
 * Shows one civil-explosives purchase application and lets a reviewer act on it. init sets up two
 * lists and reads the application id, selectId and type from the launching intent. onResume then
 * calls getData on every resume, which posts the id to one of two detail URLs and fills the header
 * fields, the attachment list and the audit-opinion history from the JSON reply. The reply's
 * status is kept in state, and the check and reback buttons use it either to open
 * CivilCheckActivity for the matching stage or, at status 4, to post the final result directly.
 * onActivityResult hides the commit bar once that screen reports a completed check.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 民爆物品买卖详情
 */
@ContentView(value = R.layout.activity_civil_explosives_detail)
public class CivilExplosivesDetailActivity extends BaseAppActivity implements UITableViewDelegate {
    @ViewInject(R.id.apply_id)
    private TextView apply_id;
    @ViewInject(R.id.company)
    private TextView company;
    @ViewInject(R.id.contact_person)
    private TextView contact_person;
    @ViewInject(R.id.tel)
    private TextView tel;
    @ViewInject(R.id.lg_buy)
    private TextView lg_buy;
    @ViewInject(R.id.zy_buy)
    private TextView zy_buy;
    @ViewInject(R.id.sl_buy)
    private TextView sl_buy;
    @ViewInject(R.id.xkz)
    private TextView xkz;
    @ViewInject(R.id.date)
    private TextView date;
    @ViewInject(R.id.sp)
    private RelativeLayout sp;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.check)
    private Button check;
    @ViewInject(R.id.reback)
    private Button reback;
    @ViewInject(R.id.ll_commit)
    private LinearLayout ll_commit;
    /**
     * Audit-opinion history shown in recyclerView. onBindData reads this field by index, so
     * getData replaces it with the server's thMbAuditopinionList, or an empty array, before
     * handing it to the list.
     */
    private JSONArray array;
    @ViewInject(R.id.recyclerview)
    private RecyclerView picListView;
    /**
     * Attachment entries, each a JSONObject holding only a path key. getData clears and refills
     * this same instance, so the list view and the row click handler share it.
     */
    private JSONArray picList;
    @ViewInject(R.id.head)
    private ImageView head;
    /**
     * Application id from the launching extras. It is sent as the id body parameter of the detail
     * request and passed on to CivilCheckActivity.
     */
    private String id;
    /**
     * Copied from the reply's status field. Values 1, 2 and 3 pick the stage opened in
     * CivilCheckActivity, and 4 picks the direct post in onCheck. It stays 0 until the first reply
     * arrives, so both buttons open nothing before then.
     */
    private int state;
    /**
     * Only the value "3" lets the reply's check field reveal the commit bar.
     */
    String selectId;
    /**
     * Id of the reply's thMbAuditopinion object. It is set only when check is 2, type is 2 and
     * status is 4, and it is the id posted by onCheck at that stage.
     */
    private String checkId;
    /**
     * A value of 2 picks GA_CIVIL_DETAIL; any other value, including the default 0 when the extra
     * is absent, picks CIVIL_DETAIL.
     */
    private int type = 0;
    SharedPreferences sharedPreferences;

    @Override
    protected void init() {
        // The history list starts empty with its empty view hidden; rows appear only after getData
        // supplies a non-empty array.
        array = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(array);
        recyclerView.hideEmptyView();

        // Only the extras are read here; the request itself waits for onResume.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            selectId =bundle.getString("selectId");
            type =bundle.getInt("type");
        }

        picList = new JSONArray();
        picListView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // The attachment list uses its own anonymous delegate, while the activity itself serves as
        // the history list's delegate.
        picListView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(CivilExplosivesDetailActivity.this).inflate(R.layout.item_apply, null, false);
                return new PicViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder hoderView, final int position) {
                PicViewHolder holder = (PicViewHolder) hoderView;
                final JSONObject object = (JSONObject) picList.get(position);
                // The opr icon is hidden on every row, and the row text is the raw path string.
                holder.opr.setVisibility(View.GONE);
                holder.name.setText(object.getString("path"));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer over all attachments, starting at the tapped row's
                        // index.
                        showArrayView(position, picList);
                    }
                });
            }
        });
        picListView.setDataSource(picList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so coming back from CivilCheckActivity shows the updated
        // status, buttons and history.
        getData();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_history_check, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder baseViewHolder, int i) {
        JSONObject jb = (JSONObject) array.get(i);
        MyViewHolder holder = (MyViewHolder) baseViewHolder;
        // Example: auditnode 2 with state 1 and an audittime above zero gives the vertical brigade
        // label, an "审核人" line, a formatted date, and the pass text, icon and background.
        int auditnode = jb.getIntValue("auditnode");
        // Cleared first because holders are recycled; a row with no audit time would otherwise
        // keep a previous row's date.
        holder.sp_date.setText("");
        switch (auditnode) {
            case 1://派出所
                // Each newline puts one character per line, giving a vertical label.
                holder.sp_section.setText("派\n出\n所");
                holder.sp_person.setText("审查人：" + jb.getString("username"));
                long audittime = jb.getLongValue("audittime");
                // getLongValue yields 0 when the key is missing, so the date stays blank in that
                // case.
                if (audittime > 0) {
                    holder.sp_date.setText("审查时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", audittime));
                }
                holder.sp_idea.setText("审查意见：" + jb.getString("opinion"));
                break;
            case 2://治安大队
                holder.sp_section.setText("治\n安\n大\n队");
                holder.sp_person.setText("审核人：" + jb.getString("username"));
                long audittime2 = jb.getLongValue("audittime");
                if (audittime2 > 0) {
                    holder.sp_date.setText("审核时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", audittime2));
                }
                holder.sp_idea.setText("审核意见：" + jb.getString("opinion"));
                break;
            case 3://分县局领导
                holder.sp_section.setText("分\n县\n局\n领\n导");
                holder.sp_person.setText("审批人：" + jb.getString("username"));
                long audittime3 = jb.getLongValue("audittime");
                if (audittime3 > 0) {
                    holder.sp_date.setText("审批时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", audittime3));
                }
                holder.sp_idea.setText("审批意见：" + jb.getString("opinion"));
                break;
            case 4://打证
                // Two names side by side as vertical columns, framed by bracket glyphs above and
                // below.
                holder.sp_section.setText("    ︵\n服治\n务安\n大大\n厅队\n    ︶");
                holder.sp_person.setText("打证人：" + jb.getString("username"));
                long audittime4 = jb.getLongValue("audittime");
                if (audittime4 > 0) {
                    holder.sp_date.setText("打证时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", audittime4));
                }
                // This stage has no opinion text; clearing it stops a recycled row from keeping
                // old text.
                holder.sp_idea.setText("");
                break;
        }
        // Only state 1 counts as passed; every other value, including a missing one, shows the
        // fail text, icon and background.
        if (jb.getIntValue("state") == 1) {
            holder.tv_state.setText("已通过");
            holder.iv_state.setImageResource(R.drawable.civil_success_icon);
            holder.rl_main.setBackgroundResource(R.drawable.check_success);
        } else {
            holder.tv_state.setText("未通过");
            holder.iv_state.setImageResource(R.drawable.civil_fail_icon);
            holder.rl_main.setBackgroundResource(R.drawable.check_fail);
        }
    }

    private void getData() {

        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);

        String url;
        if (type == 2) {
            url = UrlConfig.GA_CIVIL_DETAIL;
        } else {
            url = UrlConfig.CIVIL_DETAIL;
        }

        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                // The parsed reply is final so the xkz click handler can read authPicList later.
                final JSONObject object = JSON.parseObject(response);

                apply_id.setText("申报号：" + object.getString("mbCode"));

                long sltime = object.getLongValue("optime");
                // A missing or zero optime leaves the date text unchanged.
                if (sltime > 0) {
                    date.setText("申请时间：" + TimerHelper.getFromatDate("yyyy-MM-dd HH:mm:ss", sltime));
                }

                company.setText(object.getString("comname"));
                contact_person.setText(object.getString("username"));
                tel.setText(object.getString("tel"));
                lg_buy.setText(object.getString("capnum"));
                zy_buy.setText(object.getString("expnum"));
                sl_buy.setText(object.getString("slyynum"));
                state = object.getIntValue("status");

                // Cleared before refilling so repeated resumes do not duplicate attachments.
                picList.clear();
                // The license field shows the raw authPicList string, and tapping it opens that
                // same string as a single image.
                xkz.setText(object.getString("authPicList"));
                xkz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(object.getString("authPicList"));
                    }
                });

                // applicationFormList arrives as a JSON string and is parsed here; a null result
                // leaves the list empty. Only each entry's path is copied.
                JSONArray jsonArray = JSON.parseArray(object.getString("applicationFormList"));
                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jb = (JSONObject) jsonArray.get(i);
                        JSONObject pathObject = new JSONObject();
                        pathObject.put("path", jb.getString("path"));
                        picList.add(pathObject);
                    }
                }

                // The attachment list is made visible only when at least one entry exists.
                if (picList.size() > 0) {
                    picListView.setDataSource(picList);
                    picListView.setVisibility(View.VISIBLE);
                }
                // icheck stays 0 unless selectId is "3". The commit bar appears only when the
                // reply's check is then 2, and the same value gates the status-4 handling below.
                int icheck = 0;
                if (!StringUtils.isEmpty(selectId) && selectId.equals("3")) {
                    icheck = object.getIntValue("check");
                    if (icheck == 2) {
                        ll_commit.setVisibility(View.VISIBLE);
                    }
                }

                // opuserImg is a relative path joined to BASE_IMAGE_URL; an empty value falls back
                // to the default head image.
                String sHead = object.getString("opuserImg");
                if (!StringUtils.isEmpty(sHead)) {
                    ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + sHead);
                } else {
                    head.setImageResource(R.drawable.head1);
                }

                // At the printing stage the reject button is hidden and the pending opinion's id
                // is kept for onCheck.
                if (icheck == 2 && type == 2 && state == 4) {
                    JSONObject thMbAuditopinion = object.getJSONObject("thMbAuditopinion");
                    checkId = thMbAuditopinion.getString("id");
                    reback.setVisibility(View.GONE);
                }

                // Replaced before setDataSource so that onBindData, which reads the field, indexes
                // the array being shown.
                array = object.getJSONArray("thMbAuditopinionList");
                if (array == null) {
                    array = new JSONArray();
                }
                // The history section is hidden when there are no opinions.
                if (array.size() > 0) {
                    recyclerView.setDataSource(array);
                    sp.setVisibility(View.VISIBLE);
                } else {
                    sp.setVisibility(View.GONE);
                }

                // Button captions follow the stage; status 4 sets only the check caption.
                switch (object.getIntValue("status")) {
                    case 1:
                        check.setText("审查通过");
                        reback.setText("审查不通过");
                        break;
                    case 2:
                        check.setText("审核通过");
                        reback.setText("审核不通过");
                        break;
                    case 3:
                        check.setText("审批通过");
                        reback.setText("审批不通过");
                        break;
                    case 4:
                        check.setText("打证");
                        break;
                }
            }

            @Override
            public void complete(String response) {
            }
        });
    }

    //预览图片
    private void showImage(String url) {
        // Single-image mode: the path is passed as is.
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", url);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    //预览图片
    private void showArrayView(int position, JSONArray ja) {
        // Album mode: all paths are copied into an ArrayList, which is Serializable, and position
        // selects the first image shown.
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ja.size(); i++) {
            list.add(((JSONObject) ja.get(i)).getString("path"));
        }
        bundle.putSerializable("images", (Serializable) list);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }


    /**
     * Views of one audit-opinion row; clicks and long clicks on the holder are ignored.
     */
    private class MyViewHolder extends BaseViewHolder {
        RelativeLayout rl_main;

        TextView sp_section;
        ImageView iv_state;
        TextView tv_state;
        TextView sp_person;
        TextView sp_date;
        TextView sp_idea;

        public MyViewHolder(View itemView) {
            super(itemView);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            sp_section = (TextView) itemView.findViewById(R.id.sp_section);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            sp_person = (TextView) itemView.findViewById(R.id.sp_person);
            sp_date = (TextView) itemView.findViewById(R.id.sp_date);
            sp_idea = (TextView) itemView.findViewById(R.id.sp_idea);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Views of one attachment row; taps are handled by the listener set in onBindData rather than
     * here.
     */
    private class PicViewHolder extends BaseViewHolder {
        ImageView opr;
        TextView name;

        public PicViewHolder(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Event(value = R.id.check)
    private void onCheck(View view) {
        // Status 4 posts the result directly instead of opening the check screen. It sends the
        // pending opinion id, the signed-in user's realName and state 1, and closes the activity
        // on success.
        if (state == 4) {
            JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
            EGRequestParams para = new EGRequestParams();
            para.addBodyParameter("id", checkId);
            para.addBodyParameter("username", user.getString("realName"));
            para.addBodyParameter("state", "1");

            HttpUtil.post(this, UrlConfig.CIVIL_CHECK, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    showCustomToast("打证成功！");
                    finish();
                }

                @Override
                public void complete(String response) {
                }
            });
        } else {
            // Other stages open CivilCheckActivity with isCommit true, titled by stage; for a
            // status outside 1 to 4 nothing is opened.
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putInt("state", state);
            bundle.putBoolean("isCommit", true);
            if (state == 1) {
                startActivityForResult(CivilCheckActivity.class, "审查", bundle);
            } else if (state == 2) {
                startActivityForResult(CivilCheckActivity.class, "审核", bundle);
            } else if (state == 3) {
                startActivityForResult(CivilCheckActivity.class, "审批", bundle);
            }
        }
    }

    @Event(value = R.id.reback)
    private void onReback(View view) {
        // Same as the approve path but with isCommit false; status 4 has no branch here.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("state", state);
        bundle.putBoolean("isCommit", false);
        if (state == 1) {
            startActivityForResult(CivilCheckActivity.class, "审查", bundle);
        } else if (state == 2) {
            startActivityForResult(CivilCheckActivity.class, "审核", bundle);
        } else if (state == 3) {
            startActivityForResult(CivilCheckActivity.class, "审批", bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a result bundle is handled. getBoolean yields false when check
        // is absent, which leaves the commit bar shown.
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Boolean check = bundle.getBoolean("check");
                if (check) {
                    ll_commit.setVisibility(View.GONE);
                }
            }
        }
    }
}
