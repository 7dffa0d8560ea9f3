/*
 * Builds and submits a request to change a unit's recorded name, address, legal person or
 * technical lead, with uploaded material images attached. Every resume fetches the unit's stored
 * record into the old_* fields and the read-only labels. When an id extra is present, init also
 * loads an existing change record, which fills the old and new values, the police choice, the item
 * string and the picture list; whichever response arrives later overwrites the shared old_*
 * fields. A bottom sheet of checkboxes edits the item string, which shows each edit section, and
 * pickers return bureau, substation and area through onActivityResult. commitMessage validates the
 * sections, merges new and old values into one post and finishes on success.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesUnprofit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosivesProfit.SelectPoliceSubstationActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单位变更申请
 *
 */
@ContentView(R.layout.activity_unprofit_add)
public class UnprofitAddActivity extends BaseTackPhotoActivity {
    @ViewInject(R.id.unprofit_danwei_name)
    private TextView unprofit_danwei_name;

    @ViewInject(R.id.unprofit_new_danwei_name)
    private EditText unprofit_new_danwei_name;

    @ViewInject(R.id.txt_new_address)
    private TextView txt_new_address;

    @ViewInject(R.id.unprofit_new_danwei_address_detail)
    private EditText unprofit_new_danwei_address_detail;

    @ViewInject(R.id.unprofit_street)
    private EditText unprofit_street;

    @ViewInject(R.id.unprofit_old_danwei_name)
    private TextView unprofit_old_danwei_name;

    @ViewInject(R.id.unprofit_old_danwei_address)
    private TextView unprofit_old_danwei_address;

    @ViewInject(R.id.layout_danwei_name)
    private LinearLayout layout_danwei_name;

    @ViewInject(R.id.layout_danwei_address)
    private LinearLayout layout_danwei_address;

    @ViewInject(R.id.layout_faren_name)
    private LinearLayout layout_faren_name;

    @ViewInject(R.id.layout_jsfzr_name)
    private LinearLayout layout_jsfzr_name;

    @ViewInject(R.id.unprofit_faren_name)
    private TextView unprofit_faren_name;

    @ViewInject(R.id.unprofit_new_faren_name)
    private EditText unprofit_new_faren_name;

    @ViewInject(R.id.unprofit_old_faren_name)
    private TextView unprofit_old_faren_name;

    @ViewInject(R.id.unprofit_baopo_dwxkz)
    private TextView unprofit_baopo_dwxkz;

    @ViewInject(R.id.unprofit_police)
    private TextView unprofit_police;
    /**
     * Id of the chosen bureau, sent as gaj. It is set by the unit record, the detail record or the
     * picker, whichever arrived last; once the picker has set it, the unit record leaves it.
     */
    private String policeValue;

    @ViewInject(R.id.unprofit_police_station)
    private TextView unprofit_police_station;
    /**
     * Id of the chosen substation, sent as pcs. Like policeValue, it is set by the unit record,
     * the detail record or the substation picker.
     */
    private String substationValue;
    /**
     * True once the user has picked a bureau or substation, so the unit record keeps that choice.
     */
    private boolean policePicked;

    @ViewInject(R.id.unprofit_faren_ID)
    private TextView unprofit_faren_ID;

    @ViewInject(R.id.unprofit_faren_tel)
    private TextView unprofit_faren_tel;

    @ViewInject(R.id.unprofit_new_jsfzr_name)
    private EditText unprofit_new_jsfzr_name;

    @ViewInject(R.id.unprofit_old_jsfzr_name)
    private TextView unprofit_old_jsfzr_name;

    @ViewInject(R.id.unprofit_fsclRecyclerView)
    private RecyclerView unprofit_fsclRecyclerView;

    @ViewInject(R.id.unprofit_tijiao)
    private Button unprofit_tijiao;

    /**
     * When present, init loads the existing change record and commitMessage sends it as id, so the
     * post edits that record.
     */
    private String mID;//变更ID
    private String enterpriseRefId;//单位id
    private String enterpriseType;
    /**
     * Only the value 1 is checked, and it only relabels the submit button.
     */
    private int flag;

    //原始数据
    private String old_name;
    /**
     * Raw address JSON from whichever record loaded last. It is split into sArea, areaId, street
     * and detailAddress, which commitMessage rebuilds into comAddr.
     */
    private String old_address;
    private String old_faren_name;
    private String old_fuze_personName;
    private String baopo_url;
    private String sArea;
    private String areaId;
    /**
     * Old street. In commitMessage it is hidden by a local of the same name, so the old address
     * reads it as this.street.
     */
    private String street;
    private String detailAddress;

    //新数据
    private String sAreaN;
    private String areaID;
    private String streetN;
    private String detailAddressN;

    /**
     * Chosen change items as digits: 1 name, 2 address, 3 legal person, 4 technical lead. For
     * example "24" means the address and technical lead sections are open. An empty string blocks
     * submission.
     */
    private String item = "";
    private CheckBox bg_company_name, bg_company_address, bg_company_faren, bg_company_jsfzr;
    private Button bg_shure;

    /**
     * Objects of the form {"path": url}, one per uploaded material. The same array is the list's
     * data source, so every add or remove is followed by setDataSource.
     */
    private JSONArray picList;
    /**
     * Tags the current image pick so takeSuccess knows where the upload belongs; 1 is the only
     * value acted on.
     */
    private int position;//1:附随材料

    /**
     * Name of the last bureau picked. onActivityResult compares against it to decide whether the
     * substation label must be cleared.
     */
    private String policeName = "";
    /**
     * 底部弹框
     */
    private BottomSheetDialog mBottomSheetDialog;

    @Override
    protected void init() {
        // Extras are optional; without them mID stays null, so no detail load runs and the form
        // starts empty apart from the unit record.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mID = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterpriseType = bundle.getString("enterpriseType");
            flag = bundle.getInt("flag");
            if (flag == 1) {
                unprofit_tijiao.setText("修   改");
            }
        }
        if (!StringUtils.isEmpty(mID)) {
            getDetailData(mID);
        }

        picList = new JSONArray();
        unprofit_fsclRecyclerView.setDataSource(picList);
        // One column, so each material appears as a full-width row.
        unprofit_fsclRecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        unprofit_fsclRecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View v = LayoutInflater.from(UnprofitAddActivity.this).inflate(R.layout.item_apply, null, false);

                return new UnprofitAddActivity.ViewHolder(v);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                UnprofitAddActivity.ViewHolder holder = (UnprofitAddActivity.ViewHolder) baseViewHolder;
                // Each row shows the uploaded file's path text, not a thumbnail.
                JSONObject object = (JSONObject) picList.get(i);
                holder.name.setText(object.getString("path"));
                holder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the album browser over all materials, starting at this row's
                        // index.
                        showArrayView(i, picList);
                    }
                });
                holder.opr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the index bound to this row. Re-setting the data source
                        // rebinds the rows so later indexes shift down, and the list is hidden
                        // once it is empty.
                        picList.remove(i);
                        if (picList.size() == 0) {
                            unprofit_fsclRecyclerView.setVisibility(View.GONE);
                        }
                        unprofit_fsclRecyclerView.setDataSource(picList);
                    }
                });
            }
        });
    }

    @Event(R.id.layout_add)
    private void addImage(View view) {
        // Marks the pick as a material so the upload result is appended to picList.
        position = 1;
        addPic("");
    }

    @Event(R.id.layout_new_danwei_address)
    private void selectNewAddress(View view) {
        // The picker answers with type area_select, which onActivityResult stores in sAreaN and
        // areaID.
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    private void addPic(String name) {
        FileUtil.showSelectDialog(this, name);
    }

    @Event(R.id.layout_police)
    private void selectPolice(View view) {
        // The picker answers with type police_type, which sets policeValue and may clear the
        // substation label.
        startActivityForResult(SelectPoliceActivity.class, "公安局", null);
    }

    @Event(R.id.layout_police_station)
    private void selectPoliceStation(View view) {
        Bundle bundle = new Bundle();
        // Substations are listed per bureau, so a bureau id must exist before this picker can
        // open; it is passed as policeID.
        if (StringUtils.isEmpty(policeValue)) {
            showCustomToast("请先选择公安局");
        } else {
            bundle.putString("policeID", policeValue);
            startActivityForResult(SelectPoliceSubstationActivity.class, "派出所", bundle);
        }
    }

    @Event(R.id.unprofit_tijiao)
    private void commitMessage(View view) {
        EGRequestParams params = new EGRequestParams();
        String new_danwei_name = unprofit_new_danwei_name.getText().toString().trim();
        String detail_address = unprofit_new_danwei_address_detail.getText().toString().trim();
        String new_faren_name = unprofit_new_faren_name.getText().toString().trim();
        String new_jsfzr_name = unprofit_new_jsfzr_name.getText().toString().trim();
        String street = unprofit_street.getText().toString().trim();
        String substation = unprofit_police_station.getText().toString().trim();

        // Checks run in order: the substation label, then item, then each open section, then the
        // materials. A failed check shows a toast and nothing is posted. An empty item only falls
        // through, because the whole posting branch is the else.
        if (StringUtils.isEmpty(substation)) {
            showCustomToast("请选择派出所");
            return;
        } else if (StringUtils.isEmpty(item)) {
            showCustomToast("请选择变更项目");
        } else {
            //单位名称不为空
            if (!StringUtils.isEmpty(new_danwei_name)) {
                if (new_danwei_name.length() > 100) {
                    showCustomToast("请输入50字以内的新单位名称");
                    return;
                } else if (EmojiUtils.containsEmoji(new_danwei_name)) {
                    showCustomToast("新单位名称不能输入表情");
                    return;
                } else {
                    params.addBodyParameter("comNameN", new_danwei_name);
                }
            } else {
                params.addBodyParameter("comNameN", "");
            }

            //单位地址
            if (!StringUtils.isEmpty(detail_address)) {
                if (detail_address.length() > 160) {
                    showCustomToast("请输入80字以内的详细地址");
                    return;
                } else if (EmojiUtils.containsEmoji(detail_address)) {
                    showCustomToast("详细地址不能输入表情");
                    return;
                } else {
                    JSONObject addJson = new JSONObject();
                    addJson.put("addressName", sAreaN);
                    addJson.put("addressCode", areaID);
                    addJson.put("street", street);
                    addJson.put("addressDetail", detail_address);
                    params.addBodyParameter("comAddrN", addJson.toJSONString());
                }
            } else {
                params.addBodyParameter("comAddrN", "");
            }

            //新法人
            if (!StringUtils.isEmpty(new_faren_name)) {
                if (new_faren_name.length() > 40) {
                    showCustomToast("请输入20字以内的新法人姓名");
                    return;
                } else if (EmojiUtils.containsEmoji(new_faren_name)) {
                    showCustomToast("新法人姓名不能输入表情");
                    return;
                } else {
                    params.addBodyParameter("userNameN", new_faren_name);
                }
            } else {
                params.addBodyParameter("userNameN", "");
            }

            //新技术人
            if (!StringUtils.isEmpty(new_jsfzr_name)) {
                if (new_jsfzr_name.length() > 40) {
                    showCustomToast("请输入20字以内的新技术人负责人姓名");
                    return;
                } else if (EmojiUtils.containsEmoji(new_jsfzr_name)) {
                    showCustomToast("新技术人负责人姓名不能输入表情");
                    return;
                } else {
                    params.addBodyParameter("projectNameN", new_jsfzr_name);
                }
            } else {
                params.addBodyParameter("projectNameN", "");
            }

            // Old values come from the unit record or the detail record, whichever response
            // arrived last, and they are sent with every request whatever items are chosen.
            params.addBodyParameter("comName", old_name);
            params.addBodyParameter("userName", old_faren_name);
            params.addBodyParameter("projectName", old_fuze_personName);

            JSONObject addOldJson = new JSONObject();
            addOldJson.put("addressName", sArea);
            addOldJson.put("addressCode", areaId);
            // this.street is the old street field, not the local typed value used for the new
            // address above.
            addOldJson.put("street", this.street);
            addOldJson.put("addressDetail", detailAddress);
            params.addBodyParameter("comAddr", addOldJson.toJSONString());
            // URL of the blasting permit picture, taken from the unit record (bpzyxkzPic) or the
            // detail record (bpzyxkz).
            params.addBodyParameter("bpzyxkz", baopo_url);
            params.addBodyParameter("idCard", unprofit_faren_ID.getText().toString().trim());
            params.addBodyParameter("tel", unprofit_faren_tel.getText().toString().trim());

            // These are the ids, not the label text checked above, so a label cleared by a bureau
            // change is what blocks a stale substation id.
            params.addBodyParameter("gaj", policeValue);
            params.addBodyParameter("pcs", substationValue);

            // Checked after all other fields, so params built above are discarded when no material
            // has been uploaded.
            if (picList.size() < 1) {
                showCustomToast("请至少上传一张附随材料图片");
                return;
            } else {
                // Sends the comma-joined paths, for example "a.jpg,b.jpg".
                params.addBodyParameter("material", arrToString(picList));
            }

            //修改
            if (!StringUtils.isEmpty(mID)) {
                params.addBodyParameter("id", mID);
            }

            params.addBodyParameter("enterpriseRefId", enterpriseRefId);
            // On success a dialog that cannot be cancelled is shown, and its button closes this
            // screen. Failures are left to HttpUtil, since complete does nothing.
            HttpUtil.post(this, UrlConfig.CIVIL_BG_ADD, params, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnprofitAddActivity.this);
                    builder.setMessage("尊敬的用户您好，您的申请已提交至对应业务科室审查中。");
                    builder.setTitle("");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }

                @Override
                public void complete(String data) {

                }
            });
        }
    }


    @Event(R.id.item_bg)
    private void bgItem(View view) {
        // A new sheet is built on every open. Its checkboxes are restored from item, so the sheet
        // reflects choices made earlier or loaded from the detail record.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_bg_item, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));

        bg_company_name = (CheckBox) v.findViewById(R.id.bg_company_name);
        bg_company_address = (CheckBox) v.findViewById(R.id.bg_company_address);
        bg_company_faren = (CheckBox) v.findViewById(R.id.bg_company_faren);
        bg_company_jsfzr = (CheckBox) v.findViewById(R.id.bg_company_jsfzr);
        bg_shure = (Button) v.findViewById(R.id.bg_shure);

        if (item.contains("1")) {
            bg_company_name.setChecked(true);
        }
        if (item.contains("2")) {
            bg_company_address.setChecked(true);
        }
        if (item.contains("3")) {
            bg_company_faren.setChecked(true);
        }
        if (item.contains("4")) {
            bg_company_jsfzr.setChecked(true);
        }

        bg_company_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bg_company_name.isChecked()) {
                    // Toggling appends or removes the digit and shows or hides its section at
                    // once; the confirm button only fills the comparison labels. For example,
                    // checking name then legal person gives "13", and unchecking name leaves "3".
                    item = item + "1";
                    layout_danwei_name.setVisibility(View.VISIBLE);
                } else {
                    item = item.replace("1", "");
                    layout_danwei_name.setVisibility(View.GONE);
                    // Clearing the input makes commitMessage send an empty comNameN for a
                    // deselected name.
                    unprofit_new_danwei_name.setText("");
                }
            }
        });

        bg_company_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bg_company_address.isChecked()) {
                    item = item + "2";
                    layout_danwei_address.setVisibility(View.VISIBLE);
                } else {
                    item = item.replace("2", "");
                    layout_danwei_address.setVisibility(View.GONE);
                    // Clears the visible new-address inputs so the detail check in commitMessage
                    // skips the address. sAreaN and areaID keep their last values.
                    txt_new_address.setText("");
                    unprofit_street.setText("");
                    unprofit_new_danwei_address_detail.setText("");
                }
            }
        });

        bg_company_faren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bg_company_faren.isChecked()) {
                    item = item + "3";
                    layout_faren_name.setVisibility(View.VISIBLE);
                } else {
                    item = item.replace("3", "");
                    layout_faren_name.setVisibility(View.GONE);
                    unprofit_new_faren_name.setText("");
                }
            }
        });

        bg_company_jsfzr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bg_company_jsfzr.isChecked()) {
                    item = item + "4";
                    layout_jsfzr_name.setVisibility(View.VISIBLE);
                } else {
                    item = item.replace("4", "");
                    layout_jsfzr_name.setVisibility(View.GONE);
                    unprofit_new_jsfzr_name.setText("");
                }
            }
        });

        bg_shure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the old-value label beside each open section from the fields the record
                // loads set. The old address label joins area, street and detail.
                if (item.contains("1")) {//单位
                    unprofit_old_danwei_name.setText(old_name);
                }
                if (item.contains("2")) {//地址
                    unprofit_old_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + street + detailAddress), ""));
                }
                if (item.contains("3")) {//法人姓名
                    unprofit_old_faren_name.setText(old_faren_name);
                }
                if (item.contains("4")) {//技术人
                    unprofit_old_jsfzr_name.setText(old_fuze_personName);
                }

                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.contentView(v).show();
    }

    @Override
    public void takeSuccess(String path) {
        // The base class runs first; only a material pick (position 1) is then uploaded.
        super.takeSuccess(path);
        File file = new File(path);
        if (position == 1) {
            upFile(file);
        }
    }

    private void upFile(File file) {
        // Files larger than 2 MiB (2,097,152 bytes) are refused.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            EGRequestParams para = new EGRequestParams();
            // The file goes up as the fileName part with isCompress false, so the 2 MiB check
            // above applies to the file as sent.
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String data) {
                    // The response body is taken as the stored path. It is wrapped as {"path":
                    // data} to match the rows built by getDetailData.
                    switch (position) {
                        case 1:
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("path", data);
                            picList.add(jsonObject);
                            unprofit_fsclRecyclerView.setDataSource(picList);
                            unprofit_fsclRecyclerView.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void complete(String data) {

                }
            });
        }
    }

    private void getDanWeiData() {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(this, UrlConfig.CIVIL_DANWEI_XINXI, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // Unit record lookup by enterpriseRefId. The same response fills the old-value
                // fields that commitMessage sends and the read-only labels.
                JSONObject jsonObject = JSON.parseObject(data);
                old_name = jsonObject.getString("name");
                old_address = jsonObject.getString("address");
                if (!StringUtils.isEmpty(old_address)) {
                    // The address is a JSON string. A null parse leaves the previous sArea,
                    // areaId, street and detailAddress in place.
                    AddressModel am = JSON.parseObject(old_address, AddressModel.class);
                    if (am != null) {
                        sArea = am.getAddressName();
                        areaId = am.getAddressCode();
                        // Street is read only when the raw text mentions it; otherwise the street
                        // field keeps its previous value.
                        if (old_address.contains("street")) {
                            street = am.getStreet();
                        }
                        detailAddress = am.getAddressDetail();
                    }
                }
                old_faren_name = jsonObject.getString("legalPerson");
                old_fuze_personName = jsonObject.getString("bpzyJsryName");

                unprofit_danwei_name.setText(Helper.value(old_name, ""));

                baopo_url = jsonObject.getString("bpzyxkzPic");
                unprofit_baopo_dwxkz.setText(Helper.value(baopo_url, ""));
                // Tapping the permit text opens that single image in the browser.
                unprofit_baopo_dwxkz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView(baopo_url);
                    }
                });

                // Without this guard, returning from a picker would trigger onResume, and the
                // stored bureau and substation would overwrite the user's choice.
                if (!policePicked) {
                    policeValue = jsonObject.getString("gajId");
                    unprofit_police.setText(Helper.value(jsonObject.getString("gajName"), ""));
                    substationValue = jsonObject.getString("pcsId");
                    unprofit_police_station.setText(Helper.value(jsonObject.getString("pcsName"), ""));
                }

                unprofit_faren_name.setText(Helper.value(old_faren_name, ""));
                unprofit_faren_ID.setText(Helper.value(jsonObject.getString("legalPersonId"), ""));
                unprofit_faren_tel.setText(Helper.value(jsonObject.getString("legalPersonPhone"), ""));
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, which covers the first start and every return from a picker or
        // another activity. Each response overwrites the old_* values, the parsed old address and,
        // until the user has picked one, the police and substation selection with the unit's
        // stored record.
        getDanWeiData();
    }

    /**
     * 根据id获取详情数据
     *
     * @param id
     */
    private void getDetailData(String id) {
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.CIVIL_BG_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                // item is rebuilt from the record. An int added to a String appends its digit, so
                // a record with a new name and a new legal person yields "13".
                item = "";
                JSONObject detail = JSON.parseObject(data);

                JSONObject model = detail.getJSONObject("model");
                String new_company_name = model.getString("comNameN");
                String new_faren_name = model.getString("userNameN");
                String new_company_address = model.getString("comAddrN");
                String new_jsfzr_name = model.getString("projectNameN");

                old_name = model.getString("comName");
                old_address = model.getString("comAddr");
                old_faren_name = model.getString("userName");
                old_fuze_personName = model.getString("projectName");

                unprofit_danwei_name.setText(Helper.value(old_name, ""));

                baopo_url = model.getString("bpzyxkz");
                unprofit_baopo_dwxkz.setText(Helper.value(baopo_url, ""));
                unprofit_baopo_dwxkz.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView(baopo_url);
                    }
                });

                // Set without checking policePicked; a picker choice made before this response
                // arrives is replaced by the record's values.
                policeValue = model.getString("gaj");
                unprofit_police.setText(Helper.value(model.getString("gajName"), ""));
                substationValue = model.getString("pcs");
                unprofit_police_station.setText(Helper.value(model.getString("pcsName"), ""));

                unprofit_faren_name.setText(Helper.value(old_faren_name, ""));
                unprofit_faren_ID.setText(Helper.value(model.getString("idCard"), ""));
                unprofit_faren_tel.setText(Helper.value(model.getString("tel"), ""));

                if (!StringUtils.isEmpty(new_company_name)) {//单位名称
                    layout_danwei_name.setVisibility(View.VISIBLE);
                    item = item + 1;
                    unprofit_old_danwei_name.setText(Helper.value(old_name, ""));
                    unprofit_new_danwei_name.setText(Helper.value(new_company_name, ""));
                }

                if (!StringUtils.isEmpty(new_company_address)) {
                    layout_danwei_address.setVisibility(View.VISIBLE);
                    item = item + 2;
                    // The old address is parsed only when a new address exists. The street is not
                    // read here, and the label shows area plus detail only.
                    AddressModel am = JSON.parseObject(old_address, AddressModel.class);
                    if (am != null) {
                        sArea = am.getAddressName();
                        areaId = am.getAddressCode();
                        detailAddress = am.getAddressDetail();
                        unprofit_old_danwei_address.setText(Helper.value(ValueUtils.getValue(sArea + detailAddress), ""));
                    }
                    // Fills the new-address fields and inputs so a later submit sends the same
                    // address unless it is edited.
                    AddressModel newAm = JSON.parseObject(new_company_address, AddressModel.class);
                    if (newAm != null) {
                        sAreaN = newAm.getAddressName();
                        detailAddressN = newAm.getAddressDetail();
                        areaID = newAm.getAddressCode();
                        streetN = newAm.getStreet();

                        txt_new_address.setText(Helper.value(ValueUtils.getValue(sAreaN), ""));
                        unprofit_street.setText(Helper.value(ValueUtils.getValue(streetN), ""));
                        unprofit_new_danwei_address_detail.setText(Helper.value(ValueUtils.getValue(detailAddressN), ""));
                    }
                }

                if (!StringUtils.isEmpty(new_faren_name)) {
                    layout_faren_name.setVisibility(View.VISIBLE);
                    item = item + 3;
                    unprofit_old_faren_name.setText(Helper.value(old_faren_name, ""));
                    unprofit_new_faren_name.setText(Helper.value(new_faren_name, ""));
                }

                if (!StringUtils.isEmpty(new_jsfzr_name)) {
                    layout_jsfzr_name.setVisibility(View.VISIBLE);
                    item = item + 4;
                    unprofit_old_jsfzr_name.setText(Helper.value(old_fuze_personName, ""));
                    unprofit_new_jsfzr_name.setText(Helper.value(new_jsfzr_name, ""));
                }
                // materialList is read from the top-level response, not from model. picList is
                // cleared first so a reload does not add duplicates, and each entry keeps only its
                // path.
                String materialList = detail.getString("materialList");
                picList.clear();
                JSONArray jsonArray = JSON.parseArray(materialList);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jb = (JSONObject) jsonArray.get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("path", jb.getString("path"));
                        picList.add(jsonObject);
                    }

                    if (picList.size() > 0) {
                        unprofit_fsclRecyclerView.setDataSource(picList);
                        unprofit_fsclRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void complete(String data) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by the type extra, not by request code; cancelled results and
        // results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("police_type".equals(type)) {//公安局
                    policePicked = true;
                    policeValue = bundle.getString("PoliceValue");
                    String police_name = bundle.getString("name");
                    unprofit_police.setText(Helper.value(police_name, ""));

                    // policeName starts as "", so the first bureau pick with a non-empty name
                    // clears the substation label. After that, only a change of name clears it,
                    // which forces a new substation pick before submit.
                    if (!police_name.equals(policeName)) {
                        unprofit_police_station.setText("");
                        policeName = police_name;
                    }
                } else if ("substaion_type".equals(type)) {//派出所
                    policePicked = true;
                    substationValue = bundle.getString("SubstationValue");
                    unprofit_police_station.setText(Helper.value(bundle.getString("name"), ""));
                } else if ("area_select".equals(type)) {
                    // Only the area name and code come back; the street and detail are typed into
                    // their own fields.
                    areaID = bundle.getString("area_id");
                    sAreaN = bundle.getString("area");
                    txt_new_address.setText(sAreaN);
                }
            }
        }
    }

    private void showArrayView(int position, JSONArray ja) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        // Copies every material path so the browser can page through all of them, starting at
        // position.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jsonObject = (JSONObject) ja.get(i);
            list.add(jsonObject.getString("path"));
        }
        bundle.putSerializable("images", (Serializable) list);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * Joins the paths with commas and no trailing separator: one path gives "a", two give "a,b",
     * and a null or empty array gives "".
     */
    private String arrToString(JSONArray ja) {
        String s = "";
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jsonObject = (JSONObject) ja.get(i);
                if (i == 0) {
                    s = s + jsonObject.getString("path");
                } else {
                    s = s + "," + jsonObject.getString("path");
                }
            }
        }
        return s;
    }

    /**
     * Single-image view, used for the permit picture.
     */
    private void showView(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", path);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    /**
     * Row for one material: name shows the path and opr removes the row. Both listeners are
     * attached in onBindData, so this holder's own click handlers do nothing.
     */
    private class ViewHolder extends BaseViewHolder {
        ImageView opr;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            opr = (ImageView) itemView.findViewById(R.id.opr);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

}
