/*
 * Loads one record by id from the detail endpoint into a form, lets the user change its text
 * fields, two images and two selection labels, then checks the form and posts it back. init reads
 * the id from the intent extras and starts the load. Tapping an image view sets position before
 * the picker dialog opens, so takeSuccess knows whether the returned photo goes to file1 or file2.
 * The two selection labels are filled through onActivityResult, which also keeps policeValue and
 * substationValue, the values that are actually sent. Save and submit run the same checks and post
 * the same fields to the same URL; only their success message differs.
 */
package com.dordator.android.spsp.app.activitys.CivilExplosivesProfit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;

import java.io.File;

@ContentView(R.layout.activity_profit_modify)
public class ProfitModifyActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.profit_modify_danwei_name) private EditText profit_modify_danwei_name;  //单位名称
    @ViewInject(R.id.profit_modify_faren_name) private EditText profit_modify_faren_name; //单位法人
    @ViewInject(R.id.profit_modify_faren_ID) private EditText profit_modify_faren_ID;//身份证号码
    @ViewInject(R.id.profit_modify_faren_phone) private EditText profit_modify_faren_phone; //手机号码
    /**
     * Tapping this view sets position to 1, so the next photo taken or picked is kept as file1.
     */
    @ViewInject(R.id.profit_modify_blank) private ImageView profit_modify_blank;//图片获取
    /**
     * Tapping this view sets position to 2, so the next photo is kept as file2.
     */
    @ViewInject(R.id.profit_modify_daima) private ImageView profit_modify_daima;
    @ViewInject(R.id.profit_modify_item_name) private EditText profit_modify_item_name; //项目名称
    @ViewInject(R.id.profit_modify_item_address) private EditText profit_modify_item_address;//项目地址
    @ViewInject(R.id.profit_modify_police1) private TextView profit_modify_police1;//公安局只能选择 不能输入
    @ViewInject(R.id.profit_modify_police3) private TextView profit_modify_police3;//派出所 根据公安局才能选择
    @ViewInject(R.id.profit_modify_item_danwei) private EditText profit_modify_item_danwei;//施工单位
    @ViewInject(R.id.profit_modify_pinggu_danwei) private EditText profit_modify_pinggu_danwei; //评估单位
    @ViewInject(R.id.profit_modify_jianli_danwei) private EditText profit_modify_jianli_danwei; //监理单位

    //图片上传使用的参数

    private int position;
    /**
     * Record id from the intent extras. It stays null when there are no extras or no "id" key;
     * getData then omits it, and both save requests pass it as it is under "id".
     */
    private String mID;
    @Override
    protected void init() {

        // getExtras returns null when the intent carries no extras, so the id is read only inside
        // the null check.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            mID = bundle.getString("id");//传过来的 id
        }

        // 0 means no image slot is chosen yet. takeSuccess has no case 0, so a photo that arrives
        // in this state is only logged and not kept.
        position = 0;

        // Starts the load as soon as the id is known. The form fields are filled later, in the
        // success callback.
        getData(mID);
    }

    /**
     * 单独请求需要进行修改的 字段数据
     * @param id
     */
    private void getData(String id){
        EGRequestParams params = new EGRequestParams();

        // An empty or null id is not sent at all, so the detail request then goes out with no
        // parameters.
        if (!StringUtils.isEmpty(id)){
            params.addBodyParameter("id",id);
        }

        // Only success fills the form. complete does nothing, so a failed load leaves every field
        // empty for the user to fill in.
        HttpUtil.post(ProfitModifyActivity.this, UrlConfig.PROFIT_DETAIL, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject object = JSON.parseObject(data);
                // The text fields are read from the nested "data" object; each value passes
                // through Helper.value with "" before it is shown.
                JSONObject content = object.getJSONObject("data");
                //里面包含了 单位名称 单位法人 身份证号码 手机号码 两个图片 项目名称 项目地址 公安局 所 施工 评估 监理等单位
                //单位名称
                String danwei = Helper.value(content.getString("comName"), "");
                profit_modify_danwei_name.setText(danwei);
                //单位法人 法人姓名
                String names = Helper.value(content.getString("username"), "");
                profit_modify_faren_name.setText(names);
                //身份证号码
                String ID = Helper.value(content.getString("idcard"), "");
                profit_modify_faren_ID.setText(ID);
                //手机号码
                String tel = Helper.value(content.getString("tel"), "");
                profit_modify_faren_phone.setText(tel);

                //爆破许可申请表 图片  bpzyApplicationForm
                String image_blank = Helper.value(object.getString("bpzyApplicationForm"), "");
                if (!StringUtils.isEmpty(image_blank)){
                    ImageUtil.ShowIamge(profit_modify_blank, UrlConfig.BASE_IMAGE_URL + image_blank);
                }

                //bpzyCreditCode
                String image_daima = Helper.value(object.getString("bpzyCreditCode"), "");
                if (!StringUtils.isEmpty(image_daima)){
                    ImageUtil.ShowIamge(profit_modify_daima,UrlConfig.BASE_IMAGE_URL + image_daima);
                }

                //项目 名称
                String item_name = Helper.value(content.getString("proName"), "");
                profit_modify_item_name.setText(item_name);
                //项目地址
                String item_address = Helper.value(content.getString("proUrl"), "");
                profit_modify_item_address.setText(item_address);

                //公安局 gajName
                String police = Helper.value(content.getString("gajName"), "");
                // Only the display names are filled here. policeValue and substationValue stay
                // null until a selection screen returns, although the labels are no longer empty
                // and so pass the checks on save.
                profit_modify_police1.setText(police);
                //派出所 pcsName
                String police1 = Helper.value(content.getString("pcsName"), "");
                profit_modify_police3.setText(police1);
                //施工单位 sgCompany
                String sg_danwei = Helper.value(content.getString("sgCompany"), "");
                profit_modify_item_danwei.setText(sg_danwei);
                //评估单位 pgCompany
                String pgdanwei = Helper.value(content.getString("pgCompany"), "");
                profit_modify_pinggu_danwei.setText(pgdanwei);
                //监理单位 jlCompany
                String jdanwei = Helper.value(content.getString("jlCompany"), "");
                profit_modify_jianli_danwei.setText(jdanwei);

            }

            @Override
            public void complete(String data) {

            }
        });

    }

    @Event(R.id.profit_modify_blank)
    private void blank(View view){
        // The slot is chosen before the dialog opens, because takeSuccess reads position only when
        // the photo comes back.
        position =1;
        addPic("");
    }
    @Event(R.id.profit_modify_daima)
    private void image(View view){
        position = 2;
        addPic("");
    }

    @Event(R.id.profit_modify_police1)
    private void police1(View view){
        // The chosen bureau comes back in onActivityResult with type "police_type", carrying its
        // name and its value.
        startActivityForResult(SelectPoliceActivity.class,"公安局",null);
    }
    private String substationValue;

    private String policeValue;
    /**
     * Passes the current policeValue as "policeID", which is null if no bureau has been picked on
     * this screen. The answer comes back with type "substaion_type".
     */
    @Event(R.id.profit_modify_police2)
    private void police2(View view){
        Bundle bundle=new Bundle();
        bundle.putString("policeID", policeValue);
        startActivityForResult(SelectPoliceSubstationActivity.class,"派出所",bundle);
    }

    /**
     * Both stay null until takeSuccess stores a photo for slot 1 or 2. The saves reject a null
     * file or one of length 0.
     */
    private File file1, file2;
    /**
     * The url argument goes straight to FileUtil.showSelectDialog; both callers pass "".
     */
    private void addPic(String url) {
        FileUtil.showSelectDialog(ProfitModifyActivity.this, url);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and a non-null intent are read. The "type" extra tells
        // which selection screen answered, and any other type is ignored.
        if(requestCode == 1 && data!=null){
            Bundle bundle = data.getExtras();
            if(bundle != null ){
                String type = bundle.getString("type");
                if("police_type".equals(type)){
                    // Keeps the value that is sent as "gaj", and shows the name from the same
                    // bundle.
                    policeValue =bundle.getString("PoliceValue");
                    profit_modify_police1.setText(bundle.getString("name"));
                }else if ("substaion_type".equals(type)){
                    // Keeps the value that is sent as "pcs". The type string is compared exactly
                    // as spelled, so the sending screen must use the same spelling.
                    substationValue = bundle.getString("SubstationValue");
                    profit_modify_police3.setText(bundle.getString("name"));
                }
            }

        }
    }

    @Override
    public void takeSuccess(String path) {
        // The base class handles the photo first. The path is then wrapped as a File for upload
        // and decoded for preview.
        super.takeSuccess(path);
        LogUtil.d("Crop Uri in path: " + path);
        File file = new File(path);
        // decodeFile returns null when the path cannot be decoded. setImageBitmap(null) then
        // clears the view, while the File is still kept for upload.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // position picks the slot: 1 goes to file1 and the application-form view, 2 goes to file2
        // and the code view. Any other value keeps nothing.
        switch (position) {
            case 1:
                file1 = file;
                profit_modify_blank.setImageBitmap(bmp);
                break;
            case 2:
                file2 = file;
                profit_modify_daima.setImageBitmap(bmp);
                break;
        }
    }

    /**
     * The fields are checked in form order, and each value is added to params as soon as it
     * passes. The first failure shows a toast and returns, so no request is sent and the params
     * built so far are dropped.
     */
    @Event(R.id.profit_modify_baocun)
    private void baocun(View view){

        EGRequestParams params = new EGRequestParams();
        //单位名称 comName
        String danweiName  = profit_modify_danwei_name.getText().toString().trim();
        if(StringUtils.isEmpty(danweiName)){
            showCustomToast("请输入单位名称");
            return;
        }
        // Lengths are counted in Java chars after trim, so a 51-char name is rejected and 50 chars
        // are accepted.
        if (danweiName.length() > 50){
            showCustomToast("请输入50个字符以内的单位名称");
            return;
        }
        if (EmojiUtils.containsEmoji(danweiName)){
            showCustomToast("单位名称不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("comName",danweiName);

        //法人 username
        String faren  = profit_modify_faren_name.getText().toString().trim();
        if(StringUtils.isEmpty(faren)){
            showCustomToast("请输入单位法人");
            return;
        }
        if (faren.length() > 30){
            showCustomToast("请输入30字符以内的法人姓名");
            return;
        }
        if (EmojiUtils.containsEmoji(faren)){
            showCustomToast("单位名称不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("username",faren);


        //身份证号 idcard
        String Id = profit_modify_faren_ID.getText().toString().trim();
        // If any check in this block throws, the exception is only printed, and the id is still
        // added to params after the block.
        try {
            if (StringUtils.isEmpty(Id)){
                showCustomToast("请输入单位法人的身份证号");
                return;
            }
            if (!IDCardUtils.isIDCard(Id)){
                showCustomToast("请输入正确的身份证号");
                return;
            }
            if (EmojiUtils.containsEmoji(Id)){
                showCustomToast("单位名称不能输入表情，请重新输入");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.addBodyParameter("idcard",Id);

        //手机号码 tel
        String phone = profit_modify_faren_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)){
            showCustomToast("请输入法人手机号码");
            return;
        }
        // The number is checked by PhoneUtils.isMobileNO, and only a number that passes is added
        // as "tel".
        boolean mobileNO = PhoneUtils.isMobileNO(phone);
        if (!mobileNO){
            showCustomToast("请输入正确的手机号");
            return;
        }
        params.addBodyParameter("tel",phone);

        //项目名称 proName
        String item_name = profit_modify_item_name.getText().toString().trim();
        if (StringUtils.isEmpty(item_name)){
            showCustomToast("请输入项目名称");
            return;
        }
        if (item_name.length() > 100){
            showCustomToast("请输入100字符以内的项目名称");
            return;
        }
        params.addBodyParameter("proName",item_name);

        //项目地址 proUrl
        String address = profit_modify_item_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)){
            showCustomToast("请输入项目地址");
            return;
        }
        if (address.length() > 100){
            showCustomToast("请输入100字符以内的项目地址");
            return;
        }
        params.addBodyParameter("proUrl",address);

        //公安局 gaj
        String police  = profit_modify_police1.getText().toString().trim();
        // The check is on the shown name. The value sent is policeValue, which only
        // onActivityResult sets.
        if (StringUtils.isEmpty(police)){
            showCustomToast("请选择公安局");
            return;
        }
        params.addBodyParameter("gaj",policeValue);
        //派出所 pcs
        String pcs = profit_modify_police3.getText().toString().trim();
        if (StringUtils.isEmpty(pcs)){
            showCustomToast("请选择派出所");
            return;
        }
        // Sends substationValue, which only onActivityResult sets; the check above only looks at
        // the shown name.
        params.addBodyParameter("pcs",substationValue);
        //施工单位 sgCompany
        String danwei = profit_modify_item_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(danwei)){
            showCustomToast("请输入设计施工单位");
            return;
        }
        if (danwei.length() > 50){
            showCustomToast("请输入50字符以内的设计施工单位");
            return;
        }
        params.addBodyParameter("sgCompany",danwei);
        //评估单位 pgCompany
        String pinggu_danwei = profit_modify_pinggu_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(pinggu_danwei)){
            showCustomToast("请输入评估单位");
            return;
        }
        if (pinggu_danwei.length() > 50){
            showCustomToast("请输入50字符以内的评估单位");
            return;
        }
        params.addBodyParameter("pgCompany",pinggu_danwei);
        //监理单位 jlCompany
        String jianli_danwei = profit_modify_jianli_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(jianli_danwei)){
            showCustomToast("请输入监理单位");
            return;
        }
        if (jianli_danwei.length() > 50){
            showCustomToast("请输入50字符以内的监理单位");
            return;
        }
        params.addBodyParameter("jlCompany",jianli_danwei);

        //图片上传 爆破作业许可申请表 和  统一社会信用代码  images  file1 file2
            if (file1 == null || file1.length() == 0L) {
            showCustomToast("请至少上传一张爆破作业项目许可申请表图片");
            return;
            }

        if (file2 == null || file2.length() == 0L) {
            showCustomToast("请至少上传一张统一社会信用代码图片");
            return;
        }
        // Both photos are sent as files under "images", the application form first.
        params.addBodyParameter("images",file1);
        params.addBodyParameter("images",file2);
        // Added last, after all checks pass, so this request goes out only for a fully checked
        // form.
        params.addBodyParameter("id", mID);



        //网络请求
        HttpUtil.post(ProfitModifyActivity.this, UrlConfig.PROFIT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                showSuccess("数据保存成功");
                finish();
            }
            @Override
            public void complete(String data) {

            }
        });

    }
    /**
     * Runs the same checks in the same order as baocun and builds the same params, with the same
     * early returns on the first failed check.
     */
    @Event(R.id.profit_modify_commit)
    private void commitMessage(View view){
        EGRequestParams params = new EGRequestParams();
        //单位名称 comName

        String danweiName  = profit_modify_danwei_name.getText().toString().trim();
        if(StringUtils.isEmpty(danweiName)){
            showCustomToast("请输入单位名称");
            return;
        }
        if (danweiName.length() > 50){
            showCustomToast("请输入50个字符以内的单位名称");
            return;
        }
        if (EmojiUtils.containsEmoji(danweiName)){
            showCustomToast("单位名称不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("comName",danweiName);

        //法人 username
        String faren  = profit_modify_faren_name.getText().toString().trim();
        if(StringUtils.isEmpty(faren)){
            showCustomToast("请输入单位法人");
            return;
        }
        if (faren.length() > 30){
            showCustomToast("请输入30字符以内的法人姓名");
            return;
        }
        if (EmojiUtils.containsEmoji(faren)){
            showCustomToast("单位名称不能输入表情，请重新输入");
            return;
        }
        params.addBodyParameter("username",faren);


        //身份证号 idcard
        String Id = profit_modify_faren_ID.getText().toString().trim();
        try {
            if (StringUtils.isEmpty(Id)){
                showCustomToast("请输入单位法人的身份证号");
                return;
            }
            if (!IDCardUtils.isIDCard(Id)){
                showCustomToast("请输入正确的身份证号");
                return;
            }
            if (EmojiUtils.containsEmoji(Id)){
                showCustomToast("单位名称不能输入表情，请重新输入");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.addBodyParameter("idcard",Id);

        //手机号码 tel
        String phone = profit_modify_faren_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)){
            showCustomToast("请输入法人手机号码");
            return;
        }
        boolean mobileNO = PhoneUtils.isMobileNO(phone);
        if (!mobileNO){
            showCustomToast("请输入正确的手机号");
            return;
        }
        params.addBodyParameter("tel",phone);

        //项目名称 proName
        String item_name = profit_modify_item_name.getText().toString().trim();
        if (StringUtils.isEmpty(item_name)){
            showCustomToast("请输入项目名称");
            return;
        }
        if (item_name.length() > 100){
            showCustomToast("请输入100字符以内的项目名称");
            return;
        }
        params.addBodyParameter("proName",item_name);

        //项目地址 proUrl
        String address = profit_modify_item_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)){
            showCustomToast("请输入项目地址");
            return;
        }
        if (address.length() > 100){
            showCustomToast("请输入100字符以内的项目地址");
            return;
        }
        params.addBodyParameter("proUrl",address);

        //公安局 gaj
        String police  = profit_modify_police1.getText().toString().trim();
        if (StringUtils.isEmpty(police)){
            showCustomToast("请选择公安局");
            return;
        }
        // As in baocun, the text check covers only the shown name, while the value sent comes from
        // policeValue.
        params.addBodyParameter("gaj",policeValue);
        //派出所 pcs
        String pcs = profit_modify_police3.getText().toString().trim();
        if (StringUtils.isEmpty(pcs)){
            showCustomToast("请选择派出所");
            return;
        }
        params.addBodyParameter("pcs",substationValue);
        //施工单位 sgCompany


        String danwei = profit_modify_item_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(danwei)){
            showCustomToast("请输入设计施工单位");
            return;
        }
        if (danwei.length() > 50){
            showCustomToast("请输入50字符以内的设计施工单位");
            return;
        }
        params.addBodyParameter("sgCompany",danwei);
        //评估单位 pgCompany
        String pinggu_danwei = profit_modify_pinggu_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(pinggu_danwei)){
            showCustomToast("请输入评估单位");
            return;
        }
        if (pinggu_danwei.length() > 50){
            showCustomToast("请输入50字符以内的评估单位");
            return;
        }
        params.addBodyParameter("pgCompany",pinggu_danwei);
        //监理单位 jlCompany
        String jianli_danwei = profit_modify_jianli_danwei.getText().toString().trim();
        if (StringUtils.isEmpty(jianli_danwei)){
            showCustomToast("请输入监理单位");
            return;
        }
        if (jianli_danwei.length() > 50){
            showCustomToast("请输入50字符以内的监理单位");
            return;
        }
        params.addBodyParameter("jlCompany",jianli_danwei);

        //图片上传 爆破作业许可申请表 和  统一社会信用代码  images  file1 file2
        if (file1 == null || file1.length() == 0L) {
            showCustomToast("请至少上传一张爆破作业项目许可申请表图片");
            return;
        }

        if (file2 == null || file2.length() == 0L) {
            showCustomToast("请至少上传一张统一社会信用代码图片");
            return;
        }
        // Sent as two files, the same as in baocun.
        params.addBodyParameter("images",file1);
        params.addBodyParameter("images",file2);
        params.addBodyParameter("id", mID);



        //网络请求
        HttpUtil.post(ProfitModifyActivity.this, UrlConfig.PROFIT_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                showSuccess("数据提交成功");
                finish();
            }
            @Override
            public void complete(String data) {

            }
        });


    }
}
