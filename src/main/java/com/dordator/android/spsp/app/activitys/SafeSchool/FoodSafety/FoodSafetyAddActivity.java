/*
 * Collects a school canteen food-purchase record from a long form and posts it to the server
 * together with a grid of uploaded attachments. The grid's list starts with a single add tile
 * (isAdd true), and each uploaded file is inserted just before that tile. Attachments come back
 * through takeSuccess from the photo base class or through onActivityResult, and each is sent to
 * the server at once by upFile. The shared index witch decides whether a finished upload adds a
 * new entry or overwrites an existing one. Tapping submit checks the fields in form order, stops
 * at the first problem, and then posts every value plus the attachment list.
 */
package com.dordator.android.spsp.app.activitys.SafeSchool.FoodSafety;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.Event;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.http.EGRequestParams;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.OpenFile.AttachmentUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(value = R.layout.activity_foodsafety_add)
public class FoodSafetyAddActivity extends BaseTackPhotoActivity {

    /**
     * The last dot-separated piece of an attachment URL is compared case-sensitively with these
     * words, so "a.jpg" shows a thumbnail while "a.JPG" matches nothing and falls through to the
     * document icon.
     */
    private String[] imgtype = {"png", "jpg", "bmp", "jpeg", "gif"};
    /**
     * Checked only when the extension is not an image type; a match shows the video placeholder
     * instead of loading the file.
     */
    private String[] videotype = {"mp4", "3gp"};
    /**
     * Backs the attachment grid and is shared by the adapter, upFile and setcommit; entries with
     * isAdd false carry the server path returned by the upload.
     */
    private List<ImageModel> list;
    /**
     * Read in setcommit and sent as "school" without any emptiness check, unlike every other
     * field.
     */
    @ViewInject(R.id.foodsafety_school)
    private TextView foodsafety_school;
    @ViewInject(R.id.foodsafety_shitang)
    private EditText foodsafety_shitang;//食堂
    @ViewInject(R.id.foodsafety_cgtime)
    private TextView foodsafety_cgtime;//采购日期
    @ViewInject(R.id.foodsafety_spname)
    private EditText foodsafety_spname;//食品名称
    @ViewInject(R.id.foodsafety_guige)
    private EditText foodsafety_guige;//规格
    @ViewInject(R.id.foodsafety_num)
    private EditText foodsafety_num;//数量
    @ViewInject(R.id.foodsafety_sctime)
    private TextView foodsafety_sctime;//生产日期
    @ViewInject(R.id.safedu_pihao)
    private EditText safedu_pihao;//批号
    @ViewInject(R.id.foodsafety_gqtime)
    private TextView foodsafety_gqtime;//到期日期
    @ViewInject(R.id.foodsafety_cgperson)
    private EditText foodsafety_cgperson;//采购人
    @ViewInject(R.id.foodsafety_cgpersonphone)
    private EditText foodsafety_cgpersonphone;//采购人手机号
    @ViewInject(R.id.foodsafety_ysperson)
    private EditText foodsafety_ysperson;//验收人
    @ViewInject(R.id.foodsafety_ghcompany)
    private EditText foodsafety_ghcompany;//供货者：名称
    @ViewInject(R.id.foodsafety_ghfaperson)
    private EditText foodsafety_ghfaperson;//供货者：法人名称
    @ViewInject(R.id.foodsafety_ghcompanyphone)
    private EditText foodsafety_ghcompanyphone;//供货者：单位电话
    @ViewInject(R.id.foodsafety_ghperson)
    private EditText foodsafety_ghperson;//供货者：姓名
    @ViewInject(R.id.foodsafety_ghpersonphone)
    private EditText foodsafety_ghpersonphone;//供货者：手机号
    @ViewInject(R.id.foodsafety_ghcompanyaddress)
    private EditText foodsafety_ghcompanyaddress;//供货者：单位地址
    @ViewInject(R.id.foodsafety_scfaperson)
    private EditText foodsafety_scfaperson;//生产者：法人名称
    @ViewInject(R.id.foodsafety_scfaphone)
    private EditText foodsafety_scfaphone;//生产者：法人电话
    @ViewInject(R.id.foodsafety_sccompany)
    private EditText foodsafety_sccompany;//生产者：单位名称
    @ViewInject(R.id.foodsafety_sccompanyphone)
    private EditText foodsafety_sccompanyphone;//生产者：单位电话
    @ViewInject(R.id.foodsafety_sccompanyaddress)
    private EditText foodsafety_sccompanyaddress;//生产者：单位地址

    @ViewInject(R.id.fjrecyclerView)
    private RecyclerView fjrecyclerView;

    /**
     * Builds the attachment grid; the list, the data source and the delegate must be set here
     * before any upload can target an index in list.
     */
    @Override
    protected void init() {
        // Seed the list with one add tile so the grid shows a button even before anything is
        // uploaded; with only this entry, index 0 is also the last index.
        list = new ArrayList<>();
        ImageModel model = new ImageModel();
        model.setIsAdd(true);
        list.add(model);
        fjrecyclerView.setDataSource(list);
        // Three tiles per row.
        fjrecyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 3));
        fjrecyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup
                                                                     parent, int viewType) {
                // Inflated without a parent, so the row uses the holder view as returned by the
                // layout.
                View view = LayoutInflater.from(FoodSafetyAddActivity
                        .this).inflate(R.layout.list_item_picture, null, false);
                MyViewHolder viewHolder = new MyViewHolder(view);
                return viewHolder;
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int i) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // The model is captured as final so the click listeners below act on the entry
                // bound at this position.
                final ImageModel model = list.get(i);
                // The add tile shows the add icon, hides delete, and opens the file picker when
                // tapped.
                if (model.isAdd()) {
                    myViewHolder.
                            addico.setImageResource(R
                                    .drawable.addpic);
                    myViewHolder.delete.setVisibility(View.INVISIBLE);
                    myViewHolder.addico.setEnabled(true);
                    myViewHolder.addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // At bind time the add tile sits at list.size() - 1, so setting witch
                            // here makes the next finished upload append rather than overwrite.
                            witch = i;
                            // The empty type is passed straight to FileUtil.showSelectFiles; the
                            // chosen file comes back through takeSuccess or onActivityResult,
                            // which both end in upFile.
                            addFile("");
                        }
                    });
                } else {
                    // The split uses an escaped dot because split takes a regex; for a stored path
                    // "img/x.png" the last piece is "png". If the stored path has no dot, the last
                    // piece is taken from the joined string as a whole and usually matches neither
                    // type list.
                    String url1 = UrlConfig.BASE_IMAGE_URL + model.getUrl();
                    String[] urltype = url1.split("\\.");
                    if (urltype != null && urltype.length > 0 && urltype[urltype.length - 1] != null) {
                        if (urltype[urltype.length - 1].equals(imgtype[0]) || urltype[urltype.length
                                - 1].equals(imgtype[1])
                                || urltype[urltype.length - 1].equals(imgtype[2]) || urltype[urltype
                                .length - 1].equals(imgtype[3])
                                || urltype[urltype.length - 1].equals(imgtype[4]))

                        {
                            // Image extensions load the remote file into the tile from the full
                            // URL.
                            ImageUtil.ShowIamge
                                    (myViewHolder.
                                            addico, url1);
                        } else if (urltype[urltype.length - 1].equals(videotype[0]) || urltype[urltype
                                .length - 1].equals(videotype[1])) {
                            myViewHolder.addico.setImageResource(R
                                    .drawable
                                    .videopic);
                        } else {
                            // Anything that is neither an image nor a video extension gets the
                            // generic document icon.
                            myViewHolder.addico.setImageResource(R
                                    .drawable
                                    .wordpic);
                        }
                    }
                    // Only uploaded entries get a visible delete button; the add tile keeps it
                    // invisible.
                    myViewHolder.delete.setVisibility(View.VISIBLE);
                    myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removes by the position captured at bind time and then resets the
                            // data source so the grid redraws from the changed list.
                            list.remove(i);
                            fjrecyclerView.setDataSource(list);
                        }
                    });
                    // Copied into a final local so the click listener can read the extension.
                    final String[] finalUrltype = urltype;
                    myViewHolder.
                            addico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping an existing attachment also moves witch to it, so an upload
                            // started before the add tile is tapped again replaces this entry's URL.
                            witch = i;
                            // Opens the attachment from its full URL, passing the extension and a
                            // local file name built from the current time in milliseconds plus
                            // that extension, e.g. "<millis>.pdf".
                            AttachmentUtils.show(FoodSafetyAddActivity.this, FoodSafetyAddActivity.this
                                    , UrlConfig.BASE_IMAGE_URL + model.getUrl(), finalUrltype
                                            [finalUrltype.length - 1]
                                    , System.currentTimeMillis() + "." + finalUrltype[finalUrltype
                                    .length - 1]);
                        }
                    });
                }
            }
        });

    }

    /**
     * Index in list that the next finished upload targets: the last index means append before the
     * add tile, any other index means replace that entry's URL. It starts at 0, which is the last
     * index while only the add tile exists.
     */
    private int witch = 0;
    /**
     * Created once with the activity, so every date picker opens at that date, not at the value
     * already in the field.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Holds the most recently opened date dialog; each picker overwrites it.
     */
    private Dialog dialog1 = null;



    /**
     * Sent as "supplierHasCompany"; "1" is the default and the two supplier click handlers below
     * switch it between "1" and "2".
     */
    private String isghhava = "1";//供货者 单位是否有
    /**
     * Sent as "producerHasCompany" and set by the two producer click handlers, with the same
     * "1"/"2" values.
     */
    private String isschave = "1";//生产者 单位是否有


    /**
     * Each of these four handlers only stores a flag; nothing is sent until submit.
     */
    @Event(value = R.id.foodsafety_ghcompanyhave)
    private void sethava(View view) {
        isghhava = "1";
    }

    @Event(value = R.id.foodsafety_ghcompanyno)
    private void setnohava(View view) {
        isghhava = "2";
    }

    @Event(value = R.id.foodsafety_sccompanyhave)
    private void setschave(View view) {
        isschave = "1";
    }

    @Event(value = R.id.foodsafety_sccompanyno)
    private void setscnohave(View view) {
        isschave = "2";
    }

    /**
     * The success toast is shown once the server accepts the upload.
     */
    @Override
    public void takeSuccess(String s) {
        // The base class runs first, and then s is treated as a local file path and uploaded to
        // the slot chosen by witch.
        super.takeSuccess(s);
        File f = new File(s);
        upFile(f, "附件上传成功");
    }

    /**
     * Opens the shared picker; the result arrives asynchronously and is not handled here.
     */
    private void addFile(String type) {
        FileUtil.showSelectFiles(this, type);
    }

    /**
     * Uploads with no success toast; used for files picked through request code 345.
     */
    private void upFile(File f) {
        upFile(f, null);
    }

    private void upFile(File f, final String tip) {
        // append is fixed when the request is sent, while the replace branch reads witch again
        // when the response arrives.
        final boolean append = witch == list.size() - 1;
        // An empty file is refused before any network call, with a toast asking to record again.
        if (f.length() == 0) {
            showCustomToast("拍摄时间过短，请重新上传！");
        } else {
            // The limit is checked on the exact byte length, so anything over 20 MB is refused.
            if (f.length() > 20L * 1024 * 1024) {
                showCustomToast("请上传20M以内的附件！");
            } else {
                EGRequestParams para = new EGRequestParams();
                // The file goes up under "fileName" with compression turned off; the response body
                // is used directly as the stored path.
                para.addBodyParameter("fileName", f);
                para.addBodyParameter("isCompress", "false");
                HttpUtil.post(FoodSafetyAddActivity.this,
                        UrlConfig.UP_LOAD_FILE, para, new HttpUtil.Ok() {
                            @Override
                            public void success(String result) {
                                // A null tip means a silent upload; takeSuccess and the
                                // request-code 346 path pass their own messages.
                                if (tip != null) {
                                    showCustomToast(tip);
                                }
                                if (append) {
                                    ImageModel model = new ImageModel();
                                    model.setUrl(result);
                                    model.setIsAdd(false);
                                    // Inserting at size - 1 keeps the add tile last: [A, add] has
                                    // size 2, so the new entry B goes to index 1, giving [A, B,
                                    // add].
                                    list.add(list.size() - 1, model);
                                    fjrecyclerView.setDataSource(list);
                                } else {
                                    // Overwrites the URL of the entry at witch; the entry's isAdd
                                    // flag is left unchanged.
                                    ImageModel imageModel = list.get(witch);
                                    imageModel.setUrl(result);
                                    fjrecyclerView.setDataSource(list);
                                }
                            }

                            @Override
                            public void complete(String result) {

                            }
                        });

            }

        }
    }

    /**
     * Last date string formatted by any of the three pickers; only the target TextView's text is
     * read later.
     */
    private String time;

    @Event(value = R.id.foodsafety_cgtime_rl)
    private void setrl_cgtime(View view) {
        // Turns the picked date into a yyyy-MM-dd string in the purchase-date field.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int
                    dayOfMonth) {
                // DatePicker months are 0-based, so one is added, and month and day under 10 get a
                // leading zero: month index 2 and day 5 in year Y give "Y-03-05".
                if (month + 1 > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_cgtime.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_cgtime.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-0" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_cgtime.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_cgtime.setText(time);
                    }
                }
            }
        };
        // Opens at the date stored in calendar.
        dialog1 = new DatePickerDialog(FoodSafetyAddActivity.this
                , dateListener, calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(value = R.id.foodsafety_sctime_rl)
    private void setrl_sctime(View view) {
        // Same formatting as the purchase-date picker, written into the production-date field.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int
                    dayOfMonth) {
                if (month + 1 > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_sctime.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_sctime.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-0" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_sctime.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_sctime.setText(time);
                    }
                }
            }
        };
        dialog1 = new DatePickerDialog(FoodSafetyAddActivity.this
                , dateListener, calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    @Event(value = R.id.foodsafety_gqtime_rl)
    private void setrl_gqtime(View view) {
        // Same formatting again, written into the expiry-date field.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int
                    dayOfMonth) {
                if (month + 1 > 9) {
                    if (dayOfMonth > 9) {
                        time = year + "-" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_gqtime.setText(time);
                    } else {
                        time = year + "-" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_gqtime.setText(time);
                    }
                } else {
                    if (dayOfMonth > 9) {
                        time = year + "-0" + (month + 1) + "-" + dayOfMonth;
                        foodsafety_gqtime.setText(time);
                    } else {
                        time = year + "-0" + (month + 1) + "-0" + dayOfMonth;
                        foodsafety_gqtime.setText(time);
                    }
                }
            }
        };
        dialog1 = new DatePickerDialog(FoodSafetyAddActivity.this
                , dateListener, calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog1.show();
    }

    //添加
    @Event(value = R.id.foodsafety_adds)
    private void setcommit(View view) {
        // Reads every field trimmed, so input made only of spaces counts as empty.
        String school = foodsafety_school.getText().toString().trim();
        String stnum = foodsafety_shitang.getText().toString().trim();
        // Each check shows one toast and returns, so the user sees only the first failing field,
        // in form order, and nothing is posted.
        if (StringUtils.isEmpty(stnum)) {
            showCustomToast("请输入食堂");
            return;
        }
        String cgtime = foodsafety_cgtime.getText().toString().trim();
        if (StringUtils.isEmpty(cgtime)) {
            showCustomToast("请选择采购日期");
            return;
        }
        String spname = foodsafety_spname.getText().toString().trim();
        if (StringUtils.isEmpty(spname)) {
            showCustomToast("请输入食品名称");
            return;
        }
        String guige = foodsafety_guige.getText().toString().trim();
        if (StringUtils.isEmpty(guige)) {
            showCustomToast("请输入规格");
            return;
        }
        String num = foodsafety_num.getText().toString().trim();
        if (StringUtils.isEmpty(num)) {
            showCustomToast("请输入数量");
            return;
        }
        String sctime = foodsafety_sctime.getText().toString().trim();
        if (StringUtils.isEmpty(sctime)) {
            showCustomToast("请选择生产日期");
            return;
        }
        String pihao = safedu_pihao.getText().toString().trim();
        if (StringUtils.isEmpty(pihao)) {
            showCustomToast("请输入批号");
            return;
        }
        String gqtime = foodsafety_gqtime.getText().toString().trim();
        if (StringUtils.isEmpty(gqtime)) {
            showCustomToast("请选择过期日期");
            return;
        }
        String cgperson = foodsafety_cgperson.getText().toString().trim();
        if (StringUtils.isEmpty(cgperson)) {
            showCustomToast("请输入采购人");
            return;
        }
        String cgpersonphone = foodsafety_cgpersonphone.getText().toString().trim();
        if (StringUtils.isEmpty(cgpersonphone)) {
            showCustomToast("请输入采购人手机号");
            return;
        } else if (!PhoneUtils.isMobileNO(cgpersonphone)) {
            showCustomToast("采购人手机号格式不正确");
            return;
        }

        String ysperson = foodsafety_ysperson.getText().toString().trim();
        if (StringUtils.isEmpty(ysperson)) {
            showCustomToast("请输入验收人");
            return;
        }
        String ghcompany = foodsafety_ghcompany.getText().toString().trim();
        if (StringUtils.isEmpty(ghcompany)) {
            showCustomToast("请输入供货者单位名称");
            return;
        }
        String ghfaperson = foodsafety_ghfaperson.getText().toString().trim();
        if (StringUtils.isEmpty(ghfaperson)) {
            showCustomToast("请输入供货者法人名称");
            return;
        }
        String ghcompanyphone = foodsafety_ghcompanyphone.getText().toString().trim();
        if (StringUtils.isEmpty(ghcompanyphone)) {
            showCustomToast("请输入供货者单位电话");
            return;
        } else if (!PhoneUtils.isMobileNO(ghcompanyphone) && !PhoneUtils.isPhone(ghcompanyphone)) {
            showCustomToast("供货者单位电话格式不正确");
            return;
        }
        String ghperson = foodsafety_ghperson.getText().toString().trim();
        if (StringUtils.isEmpty(ghperson)) {
            showCustomToast("请输入供货人姓名");
            return;
        }
        String ghpersonphone = foodsafety_ghpersonphone.getText().toString().trim();
        if (StringUtils.isEmpty(ghpersonphone)) {
            showCustomToast("请输入供货人手机号");
            return;
        } else if (!PhoneUtils.isMobileNO(ghpersonphone)) {
            showCustomToast("供货人手机号格式不正确");
            return;
        }


        String ghcompanyaddress = foodsafety_ghcompanyaddress.getText().toString().trim();
        if (StringUtils.isEmpty(ghcompanyaddress)) {
            showCustomToast("请输入供货者单位地址");
            return;
        }
        String scfaperson = foodsafety_scfaperson.getText().toString().trim();
        if (StringUtils.isEmpty(scfaperson)) {
            showCustomToast("请输入生产者法人姓名");
            return;
        }
        String scfaphone = foodsafety_scfaphone.getText().toString().trim();
        if (StringUtils.isEmpty(scfaphone)) {
            showCustomToast("请输入生产者法人电话");
            return;
        } else if (!PhoneUtils.isMobileNO(scfaphone) && !PhoneUtils.isPhone(scfaphone)) {
            showCustomToast("生产者法人电话格式不正确");
            return;
        }
        String sccompany = foodsafety_sccompany.getText().toString().trim();
        if (StringUtils.isEmpty(sccompany)) {
            showCustomToast("请输入生产者单位名称");
            return;
        }
        String sccompanyphone = foodsafety_sccompanyphone.getText().toString().trim();
        if (StringUtils.isEmpty(sccompanyphone)) {
            showCustomToast("请输入生产者单位电话");
            return;
        } else if (!PhoneUtils.isMobileNO(sccompanyphone) && !PhoneUtils.isPhone(sccompanyphone)) {
            showCustomToast("生产者单位电话格式不正确");
            return;
        }
        String sccompanyaddress = foodsafety_sccompanyaddress.getText().toString().trim();
        if (StringUtils.isEmpty(sccompanyaddress)) {
            showCustomToast("请输入生产者单位地址");
            return;
        }
        // Only reached once every check has passed; the two flag fields go with their default "1"
        // unless a handler changed them.
        EGRequestParams requestParams = new EGRequestParams();
        requestParams.addBodyParameter("school", school);
        requestParams.addBodyParameter("canteen", stnum);
        requestParams.addBodyParameter("purchaseDate", cgtime);
        requestParams.addBodyParameter("foodName", spname);
        requestParams.addBodyParameter("spec", guige);
        requestParams.addBodyParameter("quantity", num);
        requestParams.addBodyParameter("productionDate", sctime);
        requestParams.addBodyParameter("batchNo", pihao);
        requestParams.addBodyParameter("expireDate", gqtime);
        requestParams.addBodyParameter("purchaser", cgperson);
        requestParams.addBodyParameter("purchaserPhone", cgpersonphone);
        requestParams.addBodyParameter("inspector", ysperson);
        requestParams.addBodyParameter("supplierName", ghcompany);
        requestParams.addBodyParameter("supplierLegalPerson", ghfaperson);
        requestParams.addBodyParameter("supplierPhone", ghcompanyphone);
        requestParams.addBodyParameter("supplierContact", ghperson);
        requestParams.addBodyParameter("supplierContactPhone", ghpersonphone);
        requestParams.addBodyParameter("supplierHasCompany", isghhava);
        requestParams.addBodyParameter("supplierAddress", ghcompanyaddress);
        requestParams.addBodyParameter("producerLegalPerson", scfaperson);
        requestParams.addBodyParameter("producerLegalPersonPhone", scfaphone);
        requestParams.addBodyParameter("producerName", sccompany);
        requestParams.addBodyParameter("producerPhone", sccompanyphone);
        requestParams.addBodyParameter("producerHasCompany", isschave);
        requestParams.addBodyParameter("producerAddress", sccompanyaddress);
        // The whole attachment list, add tile included, is handed to ImageUtil.getImages to build
        // the "images" value.
        requestParams.addBodyParameter("images", ImageUtil.getImages(list));
        HttpUtil.post(FoodSafetyAddActivity.this,
                UrlConfig.SCHOOL_FOOD_SAFETY_SAVE, requestParams, new HttpUtil.Ok() {
                    @Override
                    public void success(String result) {
                        // On success the screen closes, so the form state is not kept; the empty
                        // complete callback means a failed save leaves the user on the filled
                        // form.
                        showSuccess("提交成功");
                        finish();

                    }

                    @Override
                    public void complete(String result) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 346 reads a local path from the "fileUrl" extra and uploads it with a video
        // toast; unlike the 345 branch, resultCode is not checked.
        if (requestCode == 346) {
            if (data != null) {
                Bundle b = data.getExtras();
                if (b != null) {
                    String fileurl = b.getString("fileUrl");
                    if (!StringUtils.isEmpty(fileurl)) {
                        File f = new File(fileurl);
                        upFile(f, "视频上传成功");
                    }
                }
            }
        } else if (requestCode == 345) {
            // Request code 345 needs RESULT_OK and a content Uri; the SD card check comes first,
            // and then the Uri is resolved to a file path.
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (data.getData() != null) {
                    boolean isExist = FileUtil.isSdcardExist();
                    if (!isExist) {
                        showCustomToast("SD卡不可用,请检查");
                        return;
                    }
                    Uri uri = data.getData();
                    String pathresult = FileUtil.getPath(FoodSafetyAddActivity.this, uri);
                    File file = new File(pathresult);
                    // Uploaded silently into the slot chosen by witch.
                    upFile(file);
                }
            }
        }
    }


    /**
     * One grid tile: addico shows the add icon, a thumbnail or a placeholder, and delete removes
     * the entry.
     */
    private class MyViewHolder extends BaseViewHolder {

        private ImageView addico, delete;


        public MyViewHolder(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        /**
         * Left empty because onBindData attaches the click listeners directly to the tile's views.
         */
        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
