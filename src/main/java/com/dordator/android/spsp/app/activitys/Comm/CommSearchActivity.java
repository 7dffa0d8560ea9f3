/*
 * One search screen serving several callers, switched by the fromType extra. init copies every
 * extra into fields once. onSearch chooses an endpoint and parameters for the mode, and search()
 * refills list in place. onBindData and the row click branch on fromType again to render rows and
 * act on them. A fromType with no endpoint returns the typed keyword immediately instead of
 * searching. Adding a staff member or an organization member asks for confirmation in a dialog,
 * posts the request, and closes the screen on success.
 */
package com.dordator.android.spsp.app.activitys.Comm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.dordator.android.spsp.app.activitys.Psychiatry.PaintDetailActivity;
import com.dordator.android.spsp.app.activitys.UserCenter.myCompany.CompanyDetailActivity;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

/**
 * 通用搜索，按 fromType：
 * 256 我的单位：搜索已认证的单位，点开详情可加入；
 * 257 从业人员：搜索用户（姓名、手机号），添加到单位（extras id = 单位 id，isSB 为经办人）；
 * 1792 组织人员：搜索本单位（enterpriseRefId）的在职人员，添加到组织（extras id = 组织 id，orgname 为组织名）；
 * 其他（如众筹列表的 273）：把输入的关键字以 value 返回（RESULT_OK）。
 * 768 精神病人：按姓名搜索地区（extras areaId，type 2 为区域管理）内的患者，点开患者详情；
 * extras hint 为输入框提示。
 */
@ContentView(R.layout.activity_comm_search)
public class CommSearchActivity extends BaseAppActivity implements UITableViewDelegate {

    /**
     * The codes compared in onSearch, onBindData and the row click. Any other value, including 0
     * when no extras were given, takes the default branches.
     */
    public static final int FROM_TYPE_COMPANY = 256;
    public static final int FROM_TYPE_STAFF = 257;
    public static final int FROM_TYPE_ORG_PERSON = 1792;
    public static final int FROM_TYPE_PAINT = 768;

    @ViewInject(R.id.edtKey)
    private EditText edtKey;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    private int fromType;
    private String id;
    private boolean isSB;
    private String orgname;
    private String enterpriseRefId;
    private String areaId;
    /**
     * type 2 maps to userType "001" and any other value to "003". The mapping is applied both when
     * searching patients and when opening a patient's detail.
     */
    private int type;
    private JSONArray list;

    @Override
    protected void init() {
        list = new JSONArray();
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its default, so fromType is 0 and a search simply
        // returns the keyword.
        if (bundle != null) {
            fromType = bundle.getInt("fromType");
            id = bundle.getString("id");
            isSB = bundle.getBoolean("isSB");
            orgname = bundle.getString("orgname");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            areaId = bundle.getString("areaId");
            type = bundle.getInt("type");
            // A non-empty hint extra takes priority. Otherwise only the company mode gets a
            // default hint, and every other mode keeps the hint from the layout.
            if (!StringUtils.isEmpty(bundle.getString("hint"))) {
                edtKey.setHint(bundle.getString("hint"));
            } else if (fromType == FROM_TYPE_COMPANY) {
                edtKey.setHint("请输入单位名称");
            }
        }
        // Empty-state text stays blank until the first response, so "没有找到相关结果" only appears once a
        // search has actually run.
        recyclerView.setTextViewMessage("");
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(list);
    }

    @Event(R.id.search)
    private void onSearch(View view) {
        String key = edtKey.getText().toString().trim();
        // The input is trimmed first, so whitespace-only text is rejected too. No request is sent
        // and, in the default mode, nothing is returned.
        if (StringUtils.isEmpty(key)) {
            showCustomToast("请输入搜索内容");
            return;
        }
        switch (fromType) {
            case FROM_TYPE_COMPANY:
                EGRequestParams para = new EGRequestParams();
                para.addBodyParameter("name", key);
                para.addBodyParameter("authState", "3");
                search(UrlConfig.COMPANY_AUTH_LIST, para);
                break;
            case FROM_TYPE_STAFF:
                EGRequestParams para2 = new EGRequestParams();
                para2.addBodyParameter("keyword", key);
                search(UrlConfig.USER_SEARCH, para2);
                break;
            case FROM_TYPE_ORG_PERSON:
                EGRequestParams para3 = new EGRequestParams();
                // The search is scoped to the unit given by the enterpriseRefId extra. The
                // organization itself only comes into play when a person is added.
                para3.addBodyParameter("authId", enterpriseRefId);
                para3.addBodyParameter("keyword", key);
                search(UrlConfig.ORG_PERSON_SEARCH, para3);
                break;
            case FROM_TYPE_PAINT:
                EGRequestParams para4 = new EGRequestParams();
                para4.addBodyParameter("patName", key);
                para4.addBodyParameter("areaID", areaId);
                // The logged-in user's id is read from preferences at the moment of each patient
                // search, not cached in init.
                para4.addBodyParameter("userID", PreferencesUtil.getInstatnce(this).getUser(this).getString("id"));
                para4.addBodyParameter("userType", type == 2 ? "001" : "003");
                search(UrlConfig.PAINT_LIST, para4);
                break;
            default:
                // Default mode: the trimmed keyword is returned as value with RESULT_OK and the
                // screen closes. For example, typing "  abc " returns "abc".
                Intent intent = new Intent();
                intent.putExtra("value", key);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void search(String url, EGRequestParams para) {
        HttpUtil.post(this, url, para, new HttpUtil.Ok() {
            @Override
            public void success(String str) {
                // Each response replaces the previous results instead of appending to them. A null
                // parse result leaves the list empty.
                list.clear();
                JSONArray array = JSON.parseArray(str);
                if (array != null) {
                    list.addAll(array);
                }
                recyclerView.setTextViewMessage("没有找到相关结果");
                recyclerView.setDataSource(list);
            }

            @Override
            public void complete(String str) {

            }
        });
    }

    /** 把用户添加到单位 */
    private void addStaff(final JSONObject user) {
        // isSB picks the role word used in both the confirmation prompt and the success message:
        // 经办人 when true, 员工 when false.
        final String role = isSB ? "经办人" : "员工";
        new AlertDialog.Builder(this)
                .setMessage("确定添加" + Helper.value(user.getString("realName"), "") + "为" + role + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EGRequestParams para = new EGRequestParams();
                        // The unit comes from the id extra, and the user from the tapped row's id
                        // field.
                        para.addBodyParameter("authId", id);
                        para.addBodyParameter("userRefId", user.getString("id"));
                        HttpUtil.post(CommSearchActivity.this, UrlConfig.COMPANY_STAFF_ADD, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String str) {
                                showSuccess("添加" + role + "成功");
                                // The screen closes after one successful add, so each visit adds
                                // at most one person; the same applies to organization members.
                                finish();
                            }

                            @Override
                            public void complete(String str) {

                            }
                        });
                    }
                })
                .show();
    }

    /** 把本单位的人员添加到组织 */
    private void addOrgPerson(final JSONObject staff) {
        new AlertDialog.Builder(this)
                .setMessage("确定将" + Helper.value(staff.getString("realName"), "") + "添加到" + Helper.value(orgname, "") + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EGRequestParams para = new EGRequestParams();
                        // Here id is the tapped staff record, while the id extra becomes
                        // baglOrgId. It is sent together with orgname as the organization's name.
                        para.addBodyParameter("id", staff.getString("id"));
                        para.addBodyParameter("baglOrgId", id);
                        para.addBodyParameter("baglOrgName", orgname);
                        HttpUtil.post(CommSearchActivity.this, UrlConfig.ORG_PERSON_ADD, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String str) {
                                showSuccess("添加成功");
                                finish();
                            }

                            @Override
                            public void complete(String str) {

                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        JSONObject object = list.getJSONObject(position);
        // Company rows show name and category. Patient rows show sex and state separated by two
        // spaces. Every other mode, including staff and org person, shows realName and the mobile
        // number after ValueUtils.addHideStr.
        if (fromType == FROM_TYPE_COMPANY) {
            h.title.setText(Helper.value(object.getString("name"), ""));
            h.info.setText(Helper.value(object.getString("categoryName"), ""));
        } else if (fromType == FROM_TYPE_PAINT) {
            h.title.setText(Helper.value(object.getString("patName"), ""));
            h.info.setText(Helper.value(object.getString("sexName"), "") + "  " + Helper.value(object.getString("patientStateName"), ""));
        } else {
            h.title.setText(Helper.value(object.getString("realName"), ""));
            h.info.setText(ValueUtils.addHideStr(Helper.value(object.getString("mobile"), ""), "*", 3, 4));
        }
    }

    private class ViewHolder extends BaseViewHolder {

        private TextView title;
        private TextView info;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            info = (TextView) itemView.findViewById(R.id.info);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition indexes the shared list, so the clicked item is the one
            // onBindData rendered at that row.
            JSONObject object = list.getJSONObject(getAdapterPosition());
            if (fromType == FROM_TYPE_COMPANY) {
                //单位详情，可申请加入
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("id"));
                startActivity(CompanyDetailActivity.class, "详情", bundle);
            } else if (fromType == FROM_TYPE_ORG_PERSON) {
                addOrgPerson(object);
            } else if (fromType == FROM_TYPE_PAINT) {
                Bundle bundle = new Bundle();
                bundle.putString("id", object.getString("id"));
                // Passing the same userType as the search lets the patient detail use the role the
                // search ran under.
                bundle.putString("userType", type == 2 ? "001" : "003");
                startActivity(PaintDetailActivity.class, "患者详情", bundle);
            } else {
                // Rows exist only after a search, and the default mode never searches. In practice
                // this branch therefore handles the staff mode, 257.
                addStaff(object);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
