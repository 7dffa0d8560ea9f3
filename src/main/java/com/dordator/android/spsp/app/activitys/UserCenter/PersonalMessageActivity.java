/*
 * Loads the signed-in user's profile from the PERSON_QUERY endpoint into an editable form, and
 * posts the edited form back to UPDATE_USER_MESSAGE when the save menu item is chosen. Sex is
 * picked from a bottom sheet, and the area is picked in a separate activity whose result returns
 * through onActivityResult. A new avatar is uploaded in two chained requests: the file goes to
 * UP_LOAD_FILE, and the returned path is then sent to UPDATE_HEAD. The fields path, sArea, areaId,
 * sexid and authState are filled by the load and the pickers, and are read later by save, the
 * avatar dialog and the QR gate.
 */
package com.dordator.android.spsp.app.activitys.UserCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity2;
import com.dordator.android.spsp.app.activitys.PersonAuth.PersonAuthActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.net.URLDecoder;

@ContentView(R.layout.activity_personal_message)
public class PersonalMessageActivity extends BaseTackPhotoActivity {

    @ViewInject(R.id.head)
    private ImageView head;//头像

    @ViewInject(R.id.nickName)
    private EditText nickName;//昵称

    @ViewInject(R.id.realnameName)
    private TextView realnameName;//真是姓名

    @ViewInject(R.id.sex)
    private TextView sex;//性别

    @ViewInject(R.id.phone)
    private EditText phone;//固定电话

    @ViewInject(R.id.tel)
    private TextView tel;//手机号码

    @ViewInject(R.id.email)
    private EditText email;//email

    @ViewInject(R.id.youzheng)
    private TextView youzheng;//邮政编码

    @ViewInject(R.id.area)
    private TextView area;//现住地址

    @ViewInject(R.id.detailAddress)
    private EditText detailAddress;//详细地址



    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Server-relative photo path, without BASE_IMAGE_URL. It is set from the loaded profile and
     * replaced by the UPDATE_HEAD response after an avatar change.
     */
    private String path;//头像路径
    /**
     * Area name in the comma-separated form it arrives in, whereas the area view shows the commas
     * removed; save sends this raw form, not the displayed text.
     */
    private String sArea;
    /**
     * Area code kept alongside sArea; both are always set together, by the load or by the area
     * picker result.
     */
    private String areaId;
    private String id;

    /**
     * Dictionary value code for sex, not its display name. Save sends this value, so the sex
     * view's text is only for display.
     */
    private String sexid;

    /**
     * Real-name authentication state from the profile query. It stays 0 until that query returns
     * data, so the QR screen is refused before the load finishes.
     */
    private int authState;
    @Override
    protected void init() {
        PreferencesUtil.getInstatnce(this).getUser(this);
        // Despite its name, this request fills the whole form as well as authState.
        getAuthState();
    }

    private void getAuthState() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.PERSON_QUERY, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                JSONObject obj = JSON.parseObject(response);
                JSONObject data = obj.getJSONObject("data");
                // When the response has no data object, every field stays blank and authState
                // keeps its previous value.
                if (data!=null) {
                    //获取头像
                    String strHead = data.getString("photo");
                    // An empty photo shows the oval placeholder; otherwise the full URL is the
                    // base image URL plus the relative path, and only the relative part is kept in
                    // path.
                    if (StringUtils.isEmpty(strHead)) {
                        head.setBackgroundResource(R.drawable.log_oval);
                    } else {
                        ImageUtil.ShowHeader(head, UrlConfig.BASE_IMAGE_URL + strHead);
                        path=strHead;
                    }
                    //获取用户名称
                    String name =data.getString("nickName");
                    nickName.setText(name);
                    //获取真实名称
                    String realName = data.getString("realName");
                    realnameName.setText(realName);
                    //性别
                    sexid = data.getString("sex");
                    // The dictionary maps the stored code to its display name; an empty code
                    // leaves the sex view as it was.
                    if(!StringUtils.isEmpty(sexid)) {
                        sex.setText(WordBookFactory.SexBookInstanse().getBookValue(sexid));
                    }
                    //固定电话
                    String gudinphoto = data.getString("tel");
                    phone.setText(gudinphoto);
                    //手机号码
                    String mobile = data.getString("mobile");
                    tel.setText(mobile);
                    //邮箱
                    String send = data.getString("email");
                    email.setText(send);
                    //邮政编号
                    String youbian = data.getString("zipcode");
                    youzheng.setText(youbian);

                    // nowAddress arrives as a JSON string nested inside data and is parsed
                    // separately into an AddressModel; save rebuilds it with the same three keys.
                    String nowAddress = data.getString("nowAddress");
                    if (!StringUtils.isEmpty(nowAddress)) {
                        AddressModel addressModel = JSON.parseObject(nowAddress,AddressModel.class);
                        if (addressModel!=null) {
                            sArea = addressModel.getAddressName();
                            area.setText(spl(addressModel.getAddressName()));
                            areaId = addressModel.getAddressCode();
                            detailAddress.setText(addressModel.getAddressDetail());
                        }
                    }

                    // getIntValue yields 0 when the key is absent, which the QR gate treats as not
                    // authenticated.
                    authState = data.getIntValue("authState");
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    private void getData() {
    }

    /**
     * Joins the comma-separated parts with nothing between them, e.g. "A,B,C" becomes "ABC"; a
     * null or empty input gives "".
     */
    private String spl(String area) {
        String sarea = "";
        if (!StringUtils.isEmpty(area)) {
            String[] s = area.split(",");
            for (int i=0;i<s.length;i++){
                sarea +=s[i];
            }
        }
        return sarea;
    }

    @Event(R.id.item_area)
    private void onArea(View view) {
        // The chosen area comes back in onActivityResult, which only accepts request code 1 with
        // type "area_select1".
        startActivityForResult(AreaSelectActivity2.class, "地区选择", null);
    }


    /**
     * 跳转二维码
     * @param view
     */
    @Event(R.id.item_twocode)
    private void onQRcode(View view) {
        // Only state 3 opens the QR screen; any other value shows a toast and sends the user to
        // real-name authentication instead.
        if (authState == 3) {
            startActivity(MyTwoCodeActivity.class, "我的二维码");
        }
        else{
            showCustomToast("请先进行实名认证才能进行相关操作");
            startActivity(PersonAuthActivity.class, "实名认证");
        }
    }

    /**
     * 性别选择
     * @param view
     */
    @Event(R.id.item_sex)
    private void onSex(View view) {
        sexType();
    }

    /**
     * 头像选择
     * @param view
     */
    @Event(R.id.iv_head)
    private void onHead(View view) {
        addPic(path);
    }


    /**
     * 添加图片
     * @param path 图片路径
     */
    private void addPic(String path){
        // Hands the current photo path to the shared picture selection dialog.
        FileUtil.showSelectDialog(this,path);
    }

    @Override
    public void takeSuccess(String takeSuccessfilePath) {
        super.takeSuccess(takeSuccessfilePath);
        // The picture is kept in the file field because updateHead's success callback decodes it
        // later for display; a second pick before the first upload finishes replaces it.
        file = new File(takeSuccessfilePath);
        update(file);
    }

    private void sexType() {
        // A new dialog is built on each tap and stored in the field so that the item click
        // listener can dismiss it.
        mBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(contentView, new ThemeDrawable(R.array.bg_window));
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // Each array element is a JSONObject with "name" for display and "value" for the code; the
        // array is final so the adapter callbacks can index into it.
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                // Reuses the area list row layout; the holder looks up its title view by the
                // txtTilte id.
                View view = LayoutInflater.from(PersonalMessageActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                SexViewHolder itemHolder = (SexViewHolder) holder;
                final JSONObject object = (JSONObject) arr.get(position);
                itemHolder.txtTitle.setText(object.getString("name"));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the picked name but stores the value code, which is what save
                        // sends as "sex".
                        sex.setText(object.getString("name"));
                        sexid = object.getString("value");
                        mBottomSheetDialog.dismiss();
                    }
                });
            }
        });
        mBottomSheetDialog.contentView(contentView).show();
    }

    /**
     * Row clicks are wired per item in onBindData, so the holder's own click handlers do nothing.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;
        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.mToolbarManager.createMenu(R.menu.menu_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Dispatches on the item's group id rather than its item id, so any item in tb_group_save
        // triggers a save.
        switch (menuItem.getGroupId()) {
            case R.id.tb_group_save:
                saveMessage();
                break;
            default:
                break;
        }
        // super still runs after a save, so the default handling, such as the home button, keeps
        // working.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 保存个人信息
     */
    private void saveMessage() {
        // Checks run in order and a failed check shows a toast; checks that return stop the save
        // before any request is sent.
        EGRequestParams para = new EGRequestParams();
        realnameName.getText().toString().trim();
        String sNickName = nickName.getText().toString().trim();
        if (StringUtils.isEmpty(sNickName)) {
            showCustomToast("请输入昵称!");
            return;
        } else if (EmojiUtils.containsEmoji(sNickName)) {
            showCustomToast("昵称不允许有表情，请重新输入!");
            return;
        }
        sex.getText().toString();
        String mobile = tel.getText().toString().trim();
        if (!StringUtils.isEmpty(mobile)) {
            if (!PhoneUtils.isMobileNO(mobile)) {
                showCustomToast("手机号码格式不正确!");
            }
        }
        String gudinphoto = phone.getText().toString().trim();
        if (!StringUtils.isEmpty(gudinphoto)) {
            if (!PhoneUtils.isPhone(ValueUtils.gettel(gudinphoto))) {
                showCustomToast("联系电话格式不正确!");
                return;
            }
        }

        // This mobile check runs whether or not the field is empty, and a failure stops the save.
        String mobiles = tel.getText().toString().trim();
        if (!PhoneUtils.isMobileNO(mobiles)) {
            showCustomToast("手机号码格式不正确!");
            return;
        }

        // The stored user supplies the userId for the request and the token and accountTypes kept
        // after success.
        JSONObject object = PreferencesUtil.getInstatnce(this).getUser(this);
        String mail = email.getText().toString();
        if (!StringUtils.isEmpty(mail)) {
            if(mail.length()>50){
                showCustomToast("请输入50个字符以内的E-mail!");
                return;
            }
            if (mail.indexOf("@")<0){
                showCustomToast("请输入正确格式的邮箱");
                return;
            }
            if (mail.indexOf(".",mail.indexOf("@"))<0){
                showCustomToast("请输入正确格式的邮箱");
                return;
            }
        }
        // Email is added to the parameters before the remaining checks; if a later check returns,
        // the whole parameter set is discarded.
        para.addBodyParameter("email",email.getText().toString().trim());
        String yzbm = youzheng.getText().toString().trim();
        if (!StringUtils.isEmpty(yzbm)){
            // Only the length is checked, and only when the field is non-empty: "12345" is
            // rejected and "123456" is accepted.
            if (yzbm.length() !=6) {
                showCustomToast("邮政编码必须是6位数!");
                return;
            }
        }

        String address = area.getText().toString().trim();
        String detailaddress = detailAddress.getText().toString().trim();
        // Area is required; the detail address is also required and limited to 80 characters.
        if (StringUtils.isEmpty(address)) {
            showCustomToast("请选择地区!");
            return;
        }
        if (StringUtils.isEmpty(detailaddress)) {
            showCustomToast("请输入详细地址!");
            return;
        }if (detailaddress.length()>80) {
            showCustomToast("请输入80字符以内的详细地址!");
            return;
        }

        para.addBodyParameter("nickName", sNickName);
        // A null sexid, when no sex was loaded or chosen, is sent as an empty value.
        para.addBodyParameter("sex",  sexid == null ? "" : sexid);
        para.addBodyParameter("tel", gudinphoto);
        para.addBodyParameter("mobile", mobiles);

        // The address is sent as a JSON string with the same keys the load parses, using the raw
        // comma form of sArea rather than the displayed text.
        JSONObject nowAddress = new JSONObject();
        nowAddress.put("addressName",sArea);
        nowAddress.put("addressCode",areaId);
        nowAddress.put("addressDetail",detailaddress);
        para.addBodyParameter("nowAddress", JSON.toJSONString(nowAddress));
        para.addBodyParameter("zipcode", yzbm);
        para.addBodyParameter("userId", object.getString("id"));

        HttpUtil.post(this, UrlConfig.UPDATE_USER_MESSAGE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showSuccess("修改成功!");
                // The response replaces the stored user, with token and accountTypes overwritten
                // from the previous stored copy so the saved user keeps them.
                JSONObject jb = JSONObject.parseObject(response);
                jb.put("token",object.getString("token"));
                jb.put("accountTypes",object.getJSONArray("accountTypes"));
                String userJson =jb.toString();
                PreferencesUtil.getInstatnce(PersonalMessageActivity.this).saveUser(PersonalMessageActivity.this, userJson);

            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * 上传图片
     */
    private void update(File file) {
        EGRequestParams para = new EGRequestParams();
        // The file is sent without compression; the response body is a URL-encoded path that is
        // decoded and then passed to updateHead as the second step.
        para.addBodyParameter("fileName", file);
        para.addBodyParameter("isCompress", "false");
        HttpUtil.post(PersonalMessageActivity.this, UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                //返回头像的路径
                String path = URLDecoder.decode(response);
                //上传头像
                updateHead(path);
            }

            @Override
            public void complete(String response) {

            }
        });
    }

    /**
     * 上传头像
     * @param photo 头像路径
     */
    private void updateHead(final String photo) {
        PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("photo", photo);

        HttpUtil.post(this, UrlConfig.UPDATE_HEAD, para, new HttpUtil.Ok() {
            @Override
            public void success(String response) {
                showCustomToast("头像上传成功！");
                // The new avatar is shown by decoding the local file kept by takeSuccess, not by
                // downloading it from the server.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                head.setImageBitmap(bitmap);

                // path and the stored user's photo take the UPDATE_HEAD response rather than the
                // photo parameter that was sent.
                path = response;
                JSONObject  object1 = PreferencesUtil.getInstatnce(PersonalMessageActivity.this).getUser(PersonalMessageActivity.this);
                object1.put("photo",response);
                String userJson =object1.toString();
                PreferencesUtil.getInstatnce(PersonalMessageActivity.this).saveUser(PersonalMessageActivity.this, userJson);
            }

            @Override
            public void complete(String response) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 如果返回为1，则是选择地址的方法的回调
         */

        if (requestCode==1 && data!=null){
            Bundle bundle=data.getExtras();
            if(null!=bundle){
                // Only type "area_select1" updates sArea, areaId and the displayed area; a
                // "police_select" result is accepted but changes nothing.
                if("area_select1".equals(bundle.getString("type"))){
                    sArea = bundle.getString("area");
                    area.setText(spl(sArea));
                    areaId=bundle.getString("area_id");
                     }
                else if ("police_select".equals(bundle.getString("type"))){
                }
            }
        }
    }


 }
