/*
 * Collects an enterprise's application to buy civil explosives and sends it to the server, either
 * as a new form or as an edit of an existing record. init picks one of two remote lookups to fill
 * the form. The police bureau and station pickers report back through onActivityResult. Each photo
 * taken is uploaded, and its returned path is appended to the shared JSON array arr, which also
 * feeds the recycler list. commitMessage checks the station, images and quantities before posting.
 * Mode 1 closes with a toast; mode 2 shows the returned declaration number first.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosives;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.ImageBrowserActivity;
import com.dordator.android.spsp.base.utils.FileUtil;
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
 * Fields marked with ViewInject are bound to the named layout views, and methods marked with Event
 * handle clicks on the named ids, so none of them is assigned or registered by hand here.
 */
@ContentView(R.layout.activity_civil_explosives_add)
public class CivilExplosivesAddActivity extends BaseTackPhotoActivity implements UITableViewDelegate {
    @ViewInject(R.id.company_name)
    private TextView company_name;
    @ViewInject(R.id.apply_name)
    private TextView apply_name;
    @ViewInject(R.id.apply_sfz)
    private TextView apply_sfz;
    @ViewInject(R.id.apply_tel)
    private TextView apply_tel;
    @ViewInject(R.id.police)
    private TextView police;
    @ViewInject(R.id.pcs)
    private TextView pcs;
    @ViewInject(R.id.xy_pic)
    private TextView xy_pic;
    @ViewInject(R.id.lg_buy)
    private EditText lg_buy;
    @ViewInject(R.id.zy_buy)
    private EditText zy_buy;
    @ViewInject(R.id.sl_buy)
    private EditText sl_buy;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    /**
     * A non-empty id means the screen edits an existing application; it is then sent back as "id"
     * on submit.
     */
    private String id;
    private String enterpriseRefId;
    private String enterpriseType;
    /**
     * policeId starts as "" so onPcs refuses to open the station picker until a bureau exists,
     * while pcsId stays null until a lookup or picker sets it, and commitMessage refuses to submit
     * while it is empty.
     */
    private String policeId = "", pcsId, xyPic;
    /**
     * Each element is a JSONObject holding only a "path" key; the same array backs the list, the
     * viewer and the submitted "images" value.
     */
    private JSONArray arr;

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            enterpriseRefId = bundle.getString("enterpriseRefId");
            enterpriseType = bundle.getString("enterpriseType");

        }
        // With an id the stored application is loaded; otherwise the form is filled from the
        // enterprise record named by enterpriseRefId.
        if (!StringUtils.isEmpty(id)) {
            getData();
        } else {
            getMsg();
        }
        // getData's success handler appends to arr, so arr must exist by the time that handler
        // runs.
        arr = new JSONArray();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(arr);
    }

    /**
     * 获取企业信息
     */

    private void getMsg() {
        // A new form takes bureau and station ids straight from the enterprise record, so the user
        // can submit without opening either picker; the quantity fields stay empty.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("enterpriseRefId", enterpriseRefId);
        HttpUtil.post(CivilExplosivesAddActivity.this, UrlConfig.ENTERPRISE_INFO, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                company_name.setText(object.getString("name"));
                apply_name.setText(object.getString("legalPerson"));
                apply_sfz.setText(object.getString("legalPersonId"));
                apply_tel.setText(object.getString("legalPersonPhone"));
                police.setText(object.getString("gajName"));
                policeId = object.getString("gajId");
                pcs.setText(object.getString("pcsName"));
                pcsId = object.getString("pcsId");
                // The licence picture value is kept in xyPic for submission as "imagesXY" and also
                // shown as the text of xy_pic.
                xyPic = object.getString("bpzyxkzPic");
                xy_pic.setText(xyPic);
            }

            @Override
            public void complete(String response) {

            }
        });
    }


    /**
     * 查询修改的函数
     */

    private void getData() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(CivilExplosivesAddActivity.this, UrlConfig.CIVIL_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject object = JSON.parseObject(response);
                company_name.setText(object.getString("comname"));
                apply_name.setText(object.getString("username"));
                apply_sfz.setText(object.getString("idcard"));
                apply_tel.setText(object.getString("tel"));
                policeId = object.getString("gaj");
                pcsId = object.getString("pcs");
                police.setText(object.getString("gajName"));
                pcs.setText(object.getString("pcsName"));
                // The form list comes back as a string and is parsed again; each entry is reduced
                // to a path-only object so it looks the same as the entries that upFile adds.
                JSONArray jsonArray = JSON.parseArray(object.getString("applicationFormList"));
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jb = (JSONObject) jsonArray.get(i);
                        JSONObject object1 = new JSONObject();
                        object1.put("path", jb.getString("path"));
                        arr.add(object1);
                    }
                    // The list is made visible only when the loaded application has at least one
                    // image.
                    if (arr.size() > 0) {
                        recyclerView.setDataSource(arr);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                xyPic = object.getString("authPicList");
                xy_pic.setText(xyPic);
                lg_buy.setText(object.getString("capnum"));
                zy_buy.setText(object.getString("expnum"));
                sl_buy.setText(object.getString("slyynum"));
            }

            @Override
            public void complete(String response) {
            }
        });
    }


    @Event(R.id.xy_pic)
    private void onXyPic(View vv) {
        // Opens the licence picture held in xyPic, the value loaded by getMsg or getData.
        showView(xyPic);

    }



    private void addPic(String url) {
        FileUtil.showSelectDialog(CivilExplosivesAddActivity.this, url);
    }


    @Event(R.id.next)
    private void onSave(View v) {
        // Mode 1 is a save; commitMessage closes with a toast instead of showing the declaration
        // dialog.
        commitMessage(1);
    }


    @Event(R.id.commit)
    private void onCommit(View v) {
        // Mode 2 is a submit; on success the server's "SBH" value is shown before closing.
        commitMessage(2);
    }


    @Event(R.id.police)
    private void onPolice(View v) {
        startActivityForResult(AllPoliceSelectActivity.class, "公安局", null);
    }


    @Event(R.id.pcs)
    private void onPcs(View v) {
        // The station list depends on the chosen bureau, whose id is passed as "id" to the picker.
        if (StringUtils.isEmpty(policeId)) {
            showCustomToast("请先选择公安局");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", policeId);
            startActivityForResult(PcsSlelctActivity.class, "派出所", bundle);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are handled; the "type" extra tells a bureau result from
        // a station result.
        if (requestCode == 1) {

            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String type = bundle.getString("type");
                    if ("police".equals(type)) {
                        // A different bureau clears the station, because the old station belongs
                        // to the old bureau. Example: with bureau "A" and a station chosen,
                        // picking "A" again keeps the station, while picking "B" blanks it and
                        // sets pcsId to "", so commitMessage asks for a station again.
                        if (policeId == null || !policeId.equals(bundle.getString("id"))) {
                            policeId = bundle.getString("id");
                            police.setText(bundle.getString("name"));
                            pcs.setText("");
                            pcsId = "";
                        }
                    } else if ("pcs".equals(type)) {
                        pcs.setText(bundle.getString("name"));
                        pcsId = bundle.getString("id");
                    }
                }

            }

        }

    }


    @Event(R.id.addBtn)
    private void onAdd(View v) {
        addPic("");
    }


    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);
        // The photo is uploaded at once, and the list changes only when the upload succeeds.
        File f = new File(imagePath);
        upFile(f);
    }

    private void upFile(File file) {
        // The limit is checked on the exact byte count, so files larger than 2,097,152 bytes are
        // rejected.
        if (file.length() > 2L * 1024 * 1024) {
            showCustomToast("请上传2M以内的图片！");
        } else {
            final EGRequestParams para = new EGRequestParams();
            // The file goes up under the "fileName" part with compression turned off.
            para.addBodyParameter("fileName", file);
            para.addBodyParameter("isCompress", "false");
            HttpUtil.post(CivilExplosivesAddActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                @Override
                public void success(String response) {
                    // The whole response body is taken as the stored path and wrapped the same way
                    // as loaded entries.
                    JSONObject object = new JSONObject();
                    object.put("path", response);
                    arr.add(object);
                    recyclerView.setDataSource(arr);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void complete(String response) {

                }
            });
        }
    }

    //st 1为保存,2为提交
    private void commitMessage(final int st) {
        // The applicant fields are read as displayed, since they are filled by the lookups rather
        // than typed here.
        final String comname = company_name.getText().toString().trim();
        final String username = apply_name.getText().toString().trim();
        final String idcard = apply_sfz.getText().toString().trim();
        final String tel = apply_tel.getText().toString().trim();
        // Checks run in order: station, then at least one image, then each quantity's format, then
        // that some quantity was entered.
        if (StringUtils.isEmpty(pcsId)) {
            showCustomToast("请选择派出所");
        } else if (arr.size() == 0) {
            showCustomToast("请添加购买(运输)爆炸物品申请表照片");
        } else {
            final String lgBuy = lg_buy.getText().toString().trim();
            // An empty field leaves the count at 0 and is left out of the request. "12" gives 12,
            // while "1.5" or "3000000000" (beyond int range) throws and stops with a format
            // message.
            int capnum = 0;
            try {
                if (!StringUtils.isEmpty(lgBuy)) {
                    capnum = Integer.parseInt(lgBuy);
                }
            } catch (Exception e) {
                showCustomToast("您输入的雷管拟申请数量格式不正确");
                return;
            }

            final String zyBuy = zy_buy.getText().toString().trim();
            int expnum = 0;
            try {
                if (!StringUtils.isEmpty(zyBuy)) {
                    expnum = Integer.parseInt(zyBuy);
                }
            } catch (Exception e) {
                showCustomToast("您输入的炸药拟申请数量格式不正确");
                return;
            }
            final String slBuy = sl_buy.getText().toString().trim();
            int slyynum = 0;
            try {
                if (!StringUtils.isEmpty(slBuy)) {
                    slyynum = Integer.parseInt(slBuy);
                }
            } catch (Exception e) {
                showCustomToast("您输入的索类火工品拟申请购买数量格式不正确");
                return;
            }
            // Only emptiness is checked here, so a field holding "0" counts as filled.
            if (StringUtils.isEmpty(lgBuy) && StringUtils.isEmpty(zyBuy) && StringUtils.isEmpty(slBuy)) {
                showCustomToast("请至少填写一种申请数量!");
            } else {

                EGRequestParams para = new EGRequestParams();
                // A new application omits "id"; an edit sends the id it was opened with.
                if (!StringUtils.isEmpty(id)) {
                    para.addBodyParameter("id", id);
                }
                para.addBodyParameter("comname", comname);
                para.addBodyParameter("username", username);
                para.addBodyParameter("idcard", idcard);
                para.addBodyParameter("tel", tel);
                para.addBodyParameter("gaj", policeId);
                para.addBodyParameter("pcs", pcsId);
                // The image paths are joined with commas, for example two entries "a" and "b"
                // become "a,b".
                para.addBodyParameter("images", arrToString(arr));
                para.addBodyParameter("imagesXY", xyPic);
                if (!StringUtils.isEmpty(lgBuy)) {
                    para.addBodyParameter("capnum", capnum + "");
                }
                if (!StringUtils.isEmpty(zyBuy)) {
                    para.addBodyParameter("expnum", expnum + "");
                }
                if (!StringUtils.isEmpty(slBuy)) {
                    para.addBodyParameter("slyynum", slyynum + "");
                }
                para.addBodyParameter("enterpriseRefId", enterpriseRefId);
                HttpUtil.post(CivilExplosivesAddActivity.this, UrlConfig.CIVIL_ADD, para, new HttpUtil.Ok() {
                    @Override
                    public void success(String response) {
                        // The response is parsed on both paths, but "SBH" is read only for a
                        // submit.
                        JSONObject json = JSON.parseObject(response);
                        if (st == 2) {
                            new AlertDialog.Builder(CivilExplosivesAddActivity.this)
                                    .setMessage("尊敬的用户您好，您的申报已成功，申报号" + json.getString("SBH"))
                                    .setPositiveButton("确认",
                                            new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    finish();
                                                }

                                            }).show();
                        } else {
                            showCustomToast("添加成功！");
                            finish();
                        }
                    }

                    @Override
                    public void complete(String response) {
                    }
                });
            }
        }

    }

    /**
     * Joins the pieces left by splitting on hyphens, so "0571-8888-1234" becomes "057188881234"; a
     * string without hyphens comes back unchanged.
     */
    private String getTel(String tel) {
        String str = "";
        String[] arr = tel.split("-");
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                str += arr[i].toString();
            }
        }
        return str;
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // 创建我们自定义的ViewHolder
        View view = LayoutInflater.from(this).inflate(R.layout.item_apply, null, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindData(BaseViewHolder hoderView, final int position) {
        final ViewHolder holder = (ViewHolder) hoderView;
        // The row shows the stored path as text rather than loading the image.
        JSONObject object = (JSONObject) arr.get(position);
        holder.name.setText(object.getString("path"));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping a row opens the viewer on every image, starting at that row's position.
                showArrayView(position, arr);

            }
        });
        holder.opr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed by the position captured when the row was bound, and then
                // the data source is set again so the list shows the shorter array.
                arr.remove(position);
                // The list is hidden once the last image is removed, matching how it starts hidden
                // until something is added.
                if (arr.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                }
                recyclerView.setDataSource(arr);
            }
        });

    }


    /**
     * Opens the viewer in single-photo mode with xyPic as the path.
     */
    private void showView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_photo");
        bundle.putString("path", xyPic);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
    }

    private void showArrayView(int position, JSONArray ja) {
        Bundle bundle = new Bundle();
        bundle.putString("image_type", "image_album");
        // All paths are copied into an ArrayList, which is Serializable, so the viewer can page
        // through every image; "position" picks the first one shown.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ja.size(); i++) {
            list.add(((JSONObject) ja.get(i)).getString("path"));
        }
        bundle.putSerializable("images", (Serializable) list);
        bundle.putInt("position", position);
        startActivity(ImageBrowserActivity.class, "图片浏览", bundle);

    }


    /**
     * Holds the delete icon and the path label of one row; its own click handlers do nothing,
     * since onBindData attaches listeners to the two child views.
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

    /**
     * Builds the comma-separated path list without a leading or trailing comma; a null or empty
     * array gives "".
     */
    private String arrToString(JSONArray ja) {
        String str = "";
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject object = (JSONObject) ja.get(i);
                if (i == 0) {
                    str += object.getString("path");
                } else {
                    str += "," + object.getString("path");
                }

            }
        }

        return str;
    }
}
