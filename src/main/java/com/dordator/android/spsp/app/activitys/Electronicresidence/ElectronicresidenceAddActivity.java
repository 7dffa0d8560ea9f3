/*
 * Runs a multi-part application form: it prefills identity fields from the user's account for a
 * new record, or from a saved record when an "id" extra is given, gathers choices from bottom
 * sheets, selector screens and date pickers, uploads photos one at a time, and posts everything to
 * ELC_ADD as either a save or a submit. Six photo grids share one scheme: each list ends in a
 * placeholder ImageModel flagged isAdd, a tap records clickIndex and clickPosition, and the upload
 * callback in Upfile reads those two fields to decide where the returned path goes. Selector
 * screens report back through onActivityResult, told apart by a "type" string. UpDate reads the
 * shared fields that all these paths fill, validates them in a fixed order and builds the request.
 */
package com.dordator.android.spsp.app.activitys.Electronicresidence;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.dordator.android.material.app.BottomSheetDialog;
import com.dordator.android.material.drawable.ThemeDrawable;
import com.dordator.android.material.util.ViewUtil;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.BaseActivitys.BaseTackPhotoActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosives.AllPoliceSelectActivity;
import com.dordator.android.spsp.app.activitys.CivilExplosives.PcsSlelctActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectActivity;
import com.dordator.android.spsp.app.activitys.Comm.AreaSelectAllActivity;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.models.EleModel;
import com.dordator.android.spsp.app.models.ImageModel;
import com.dordator.android.spsp.app.utils.EmojiUtils;
import com.dordator.android.spsp.app.utils.IDCardUtils;
import com.dordator.android.spsp.app.utils.PhoneUtils;
import com.dordator.android.spsp.app.utils.TimerHelper;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.app.utils.WordBookFactory;
import com.dordator.android.spsp.app.widget.views.MyDatePickerDialog;
import com.dordator.android.spsp.base.utils.FileUtil;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.PreferencesUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.activity_dianzi_add)
public class ElectronicresidenceAddActivity extends BaseTackPhotoActivity {


    /**
     * Shows the household-registration area chosen on AreaSelectAllActivity; UpDate requires both
     * this text and residenceAddressCode to be non-empty, so setting only the text is not enough
     * to pass validation.
     */
    @ViewInject(R.id.add_dianzi_residence_select)
    private TextView add_dianzi_residence_select;

    /**
     * Tapping this row runs selectAddress, which opens the full area selector whose reply arrives
     * with type "area_selectall".
     */
    @ViewInject(R.id.add)
    private RelativeLayout add;
    /**
     * Shows the current living area held in area; it is filled from an "area_select" result or
     * from nowAddress in getEle.
     */
    @ViewInject(R.id.address)
    private TextView address;
    /**
     * Free-text detail of the current address; UpDate requires it and sends it as addressDetail
     * inside the nowAddress JSON, not as a top-level parameter.
     */
    @ViewInject(R.id.detail_address)
    private EditText addressDetail;

    /**
     * Detail of the household-registration address; UpDate rejects it when empty, longer than 80
     * characters or containing emoji, and sends it as residenceAddressDetail.
     */
    @ViewInject(R.id.add_dianzi_residence_detail_address)
    private EditText add_dianzi_residence_detail_address;
    /**
     * Name and code of the household-registration area, set only by an "area_selectall" result or
     * by getEle; the code is what UpDate checks and sends alongside the name.
     */
    private String residenceAddressName;
    private String residenceAddressCode;
    /**
     * Shows the hand-held ID photo; tapping it sets clickIndex to 7 and its uploaded path is kept
     * in strSfzImg.
     */
    @ViewInject(R.id.sfz_img)
    private ImageView sfz_img;
    @ViewInject(R.id.dianzi_name)
    private TextView dianzi_name;


    /**
     * Record id from the launching intent. When empty, init prefills from the account through
     * getAuth; otherwise getEle loads that record and UpDate sends the id back with the form.
     */
    private String id;

    /**
     * Shows the head photo; tapping it sets clickIndex to 8 and the uploaded path is kept in
     * headPath.
     */
    @ViewInject(R.id.sfz_head)
    private ImageView sfz_head;
    /**
     * ID number field, filled from the account or saved record and sent as idCard only when
     * non-empty.
     */
    @ViewInject(R.id.add_dianzi_sfz)
    private TextView add_dianzi_sfz;

    /**
     * img3 and img4 show the paths in image1 and image2, read from image entries named
     * "idCardPhoto_f" and "idCardPhoto_b"; no upload path in this class writes to them.
     */
    @ViewInject(R.id.img3)
    private ImageView img3;
    @ViewInject(R.id.img4)
    private ImageView img4;

    /**
     * Server-relative path of the head photo, prefixed with BASE_IMAGE_URL for display. getAuth
     * reads it from "headPhoto", getEle from "idCardImg", and an upload with clickIndex 8 replaces
     * it; UpDate refuses to continue while it is empty.
     */
    private String headPath;
    /**
     * image1 and image2 stay null unless the server lists those images; UpDate joins them as
     * "image1,image2" with "" given to Helper.value as the fallback for each.
     */
    String image1;
    String image2;
    /**
     * 手持身份证照片
     */
    private String strSfzImg;

    /**
     * 1 work contract, 2 student card, 3 accommodation proof, 4 rental contract, 5 purchase
     * contract, 6 other material, 7 hand-held ID photo, 8 head photo. It is read again when the
     * upload returns, so a tap on another tile before then redirects where the result is stored.
     */
    private int clickIndex;//点击的是证件照还是其他

    /**
     * Contact phone; UpDate accepts it when ValueUtils.gettel(phone) passes either the mobile or
     * the landline check.
     */
    @ViewInject(R.id.add_dianzi_phone)
    private EditText add_dianzi_phone;
    /**
     * Shows the chosen application type label; the numeric choice is kept in shenq.
     */
    @ViewInject(R.id.add_dianzi_sq_type)
    private TextView sq_type;
    /**
     * isyihun holds the "value" of the chosen marital item and is sent as marital; shenq is 0
     * until a type is picked, then 1 work, 2 study or 3 residence, and drives both validation and
     * which fields are sent.
     */
    private int isyihun;
    private int shenq;
    /**
     * pcs shows the chosen police station and police the chosen police bureau; their ids are kept
     * in pcsId and policeId.
     */
    @ViewInject(R.id.pcs)
    private TextView pcs;
    @ViewInject(R.id.police)
    private TextView police;
    /**
     * -1 means no choice yet; UpDate rejects any value below 0, and the sex sheet or getEle
     * replaces it with the item's numeric value.
     */
    private int sexType = -1;//性别标识

    /**
     * Starts as "" rather than null so the equals call in onActivityResult and the isEmpty checks
     * in onPcs and UpDate work before any bureau is chosen.
     */
    private String policeId = "";

    /**
     * Cleared to "" whenever a different bureau is picked, because a station chosen under the old
     * bureau no longer applies.
     */
    private String pcsId;

    /**
     * Shows the chosen nation name; the numeric value in nation must be above 0 for UpDate to
     * pass.
     */
    @ViewInject(R.id.nation)
    private TextView tv_nation;

    /**
     * 民族
     */
    private int nation;

    /**
     * Items for the marital sheet, each read for "name" and "value"; gethunyinData sets it to an
     * empty array first, so opening the sheet before the response arrives shows an empty list
     * instead of failing.
     */
    private JSONArray hunyinlist;

    /**
     * Starts the marital list request, then either prefills from the account or loads the saved
     * record, then builds the six photo lists and the co-resident list and attaches a delegate to
     * each grid. getEle's success handler clears and refills lists created further down in this
     * method.
     */
    @Override
    protected void init() {
        gethunyinData();
        // Extras may be absent when the screen is opened for a new application, so id stays null
        // and the empty check below routes to getAuth.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        if (StringUtils.isEmpty(id)) {
            getAuth();
        } else {
            getEle();
        }
        // Each list starts with exactly one placeholder; from here on the last element of every
        // list is the placeholder and all earlier ones hold uploaded paths.
        jobArray = new ArrayList<>();
        studentCardArray = new ArrayList<>();
        liveCardArray = new ArrayList<>();
        houseCardArray = new ArrayList<>();
        buyHouseCardArray = new ArrayList<>();
        otherArray = new ArrayList<>();

		// The same ImageModel variable is reassigned for each list, so each list gets its own
		// placeholder object rather than sharing one.
		ImageModel model = new ImageModel();
		model.setIsAdd(true);
		jobArray.add(model);
		
		model = new ImageModel();
		model.setIsAdd(true);
                studentCardArray.add(model);
		
		model = new ImageModel();
		model.setIsAdd(true);
		liveCardArray.add(model);
		
		model = new ImageModel();
		model.setIsAdd(true);
		houseCardArray.add(model);
		
		model = new ImageModel();
		model.setIsAdd(true);
                buyHouseCardArray.add(model);

		model = new ImageModel();
		model.setIsAdd(true);
		otherArray.add(model);

		// Two tiles per row; the same delegate shape is repeated for all six grids, differing only
		// in the backing list and the clickIndex value set on tap.
		jobRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        jobRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) baseViewHolder;
                final ImageModel model;
                model = jobArray.get(i);
                // A placeholder shows the add icon with its delete button hidden, which is why the
                // placeholder can never be removed and stays last in the list.
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records which grid and which tile were tapped before opening the picker;
                        // Upfile's success handler uses both values once the upload returns.
                        clickIndex = 1;
                        clickPosition = i;
                        // Passes the tile's current url to the picker, which is null for a
                        // placeholder tile.
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when the tile was bound, then rebinds
                        // the whole list so every tile captures its new position. The refill step
                        // only matters if the list ever empties, since the placeholder itself has
                        // no visible delete button.
                        jobArray.remove(i);
                        if (jobArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            jobArray.add(im);
                        }
                        jobRecycleView.setDataSource(jobArray);
                    }
                });

            }
        });
        jobRecycleView.setDataSource(jobArray);

        // Student-card grid: taps set clickIndex 2; UpDate requires at least one uploaded image
        // here when the type is study.
        studentCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        studentCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) baseViewHolder;
                final ImageModel model;
                model = studentCardArray.get(i);
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIndex = 2;
                        clickPosition = i;
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        studentCardArray.remove(i);
                        if (studentCardArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            studentCardArray.add(im);
                        }
                        studentCardRecycleView.setDataSource(studentCardArray);
                    }
                });

            }
        });
        studentCardRecycleView.setDataSource(studentCardArray);

        // Accommodation-proof grid: taps set clickIndex 3; also required for the study type
        // alongside the student card.
        liveCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        liveCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) baseViewHolder;
                final ImageModel model;
                model = liveCardArray.get(i);
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIndex = 3;
                        clickPosition = i;
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        liveCardArray.remove(i);
                        if (liveCardArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            liveCardArray.add(im);
                        }
                        liveCardRecycleView.setDataSource(liveCardArray);
                    }
                });

            }
        });
        liveCardRecycleView.setDataSource(liveCardArray);


        // Rental-contract grid for residence type 1 (tenancy): taps set clickIndex 4.
        houseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        houseCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) baseViewHolder;
                final ImageModel model;
                model = houseCardArray.get(i);
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIndex = 4;
                        clickPosition = i;
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        houseCardArray.remove(i);
                        if (houseCardArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            houseCardArray.add(im);
                        }
                        houseCardRecycleView.setDataSource(houseCardArray);
                    }
                });

            }
        });
        houseCardRecycleView.setDataSource(houseCardArray);

        // Purchase-contract grid shared by residence types 2 and 3: taps set clickIndex 5.
        buyHouseCardRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        buyHouseCardRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) baseViewHolder;
                final ImageModel model;
                model = buyHouseCardArray.get(i);
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIndex = 5;
                        clickPosition = i;
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyHouseCardArray.remove(i);
                        if (buyHouseCardArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            buyHouseCardArray.add(im);
                        }
                        buyHouseCardRecycleView.setDataSource(buyHouseCardArray);
                    }
                });

            }
        });
        buyHouseCardRecycleView.setDataSource(buyHouseCardArray);

        // Grid for other supporting material, used by residence type 4: taps set clickIndex 6, and
        // takeSuccess applies no count limit to this index.
        otherRecycleView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 2));
        otherRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_picture, null, false);
                return new MyViewHolder2(view);
            }

            @Override
            public void onBindData(BaseViewHolder holder, final int position) {
                MyViewHolder2 myViewHolder2 = (MyViewHolder2) holder;
                final ImageModel model;
                model = otherArray.get(position);
                if (model.isAdd()) {
                    myViewHolder2.addico.setImageResource(R.drawable.addpic);
                    myViewHolder2.delete.setVisibility(View.GONE);
                } else {
                    ImageUtil.ShowIamge(myViewHolder2.addico, UrlConfig.BASE_IMAGE_URL + model.getUrl());
                    myViewHolder2.delete.setVisibility(View.VISIBLE);
                }
                myViewHolder2.addico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIndex = 6;
                        clickPosition = position;
                        addPic(model.getUrl());
                    }
                });
                myViewHolder2.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherArray.remove(position);
                        if (otherArray.size() <= 0) {
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            otherArray.add(im);
                        }
                        otherRecycleView.setDataSource(otherArray);
                    }
                });

            }
        });
        otherRecycleView.setDataSource(otherArray);

        // Co-resident rows, each an EleModel edited in place; iv_add caps the list at three rows
        // and UpDate sends it only for the residence type.
        jarray = new ArrayList<>();
        parentlistview.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.dianzi_adpteritem, viewGroup, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, final int i) {
                MyViewHolder myViewHolder = (MyViewHolder) baseViewHolder;
                // The model captured here is the one the three watchers below write into, so each
                // text change updates jarray directly without a save step.
                final EleModel model = jarray.get(i);
                String name = model.getRelativeName();
                // Routed through bindText so a recycled row drops the watcher from the row it
                // showed before; otherwise typing here would also overwrite the previous row's
                // model.
                bindText(myViewHolder.et_name, name, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Stores the trimmed text, so "  Li  " is kept as "Li" and an all-space
                        // name counts as empty in checkList.
                        model.setRelativeName(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                String ID = model.getIdCard();
                bindText(myViewHolder.et_sfz, ID, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        model.setIdCard(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                bindText(myViewHolder.relationShip, model.getRelationship(), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        model.setRelationship(s.toString().trim());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Removes the row at its bound position; when the last row goes the list is hidden
                // rather than rebound, and iv_add makes it visible again.
                myViewHolder.delete_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jarray.remove(i);
                        if (jarray.size() > 0) {
                            parentlistview.setDataSource(jarray);
                        } else {  //当数量为0的时候隐藏
                            parentlistview.setVisibility(View.GONE);
                        }

                    }
                });


            }
        });
        // One row per line, unlike the two-column photo grids.
        parentlistview.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        parentlistview.setDataSource(jarray);
    }


    /**
     * Removes the watcher remembered in the view's tag before setting text, then attaches and
     * remembers the new one. Setting the text first means loading a model's value does not trigger
     * the new watcher.
     */
    private void bindText(EditText et, String text, TextWatcher watcher) {
        if (et.getTag() instanceof TextWatcher) {
            et.removeTextChangedListener((TextWatcher) et.getTag());
        }
        et.setText(text);
        et.addTextChangedListener(watcher);
        et.setTag(watcher);
    }

    /**
     * Sets clickIndex 7 and passes the current hand-held photo path to the picker; the upload
     * result replaces strSfzImg.
     */
    @Event(R.id.sfz_img)
    private void onSfzImg(View view) {
        clickIndex = 7;
        addPic(strSfzImg);
    }

    /**
     * Sets clickIndex 8 and passes the current head photo path; the upload result replaces
     * headPath.
     */
    @Event(R.id.sfz_head)
    private void onHead(View view) {
        clickIndex = 8;
        addPic(headPath);
    }

    private List<ImageModel> jobArray;

    /**
     * job, school and live are the sections for application types 1, 2 and 3; showshenqtype and
     * getEle keep only the matching one visible.
     */
    @ViewInject(R.id.job)
    private LinearLayout job;

    @ViewInject(R.id.jobRecycleView)
    private RecyclerView jobRecycleView;

    @ViewInject(R.id.school)
    private LinearLayout school;


    @ViewInject(R.id.live)
    private LinearLayout live;

    private List<ImageModel> studentCardArray;
    @ViewInject(R.id.studentCardRecycleView)
    private RecyclerView studentCardRecycleView;

    private List<ImageModel> liveCardArray;
    @ViewInject(R.id.liveCardRecycleView)
    private RecyclerView liveCardRecycleView;

    private List<ImageModel> houseCardArray;
    @ViewInject(R.id.houseCardRecycleView)
    private RecyclerView houseCardRecycleView;

    private List<ImageModel> buyHouseCardArray;
    @ViewInject(R.id.buyHouseCardRecycleView)
    private RecyclerView buyHouseCardRecycleView;


    /**
     * Opens the full area selector for the household-registration address; its reply is handled
     * under type "area_selectall".
     */
    @Event(R.id.add)
    private void selectAddress(View view) {
        startActivityForResult(AreaSelectAllActivity.class, "地区选择", null);
    }

    /**
     * Holder exposing the addico and delete image views of a picture item; its click hooks do
     * nothing.
     */
    private class Myholder extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public Myholder(View view) {
            super(view);
            addico = (ImageView) view.findViewById(R.id.addico);
            delete = (ImageView) view.findViewById(R.id.delete);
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
     * Hands the current image url to FileUtil's selection dialog with this activity as host; the
     * picked image is handled in takeSuccess.
     */
    private void addPic(String url) {
        FileUtil.showSelectDialog(this, url);
    }

    /**
     * Prefills a new application from the account. Name, ID number and phone come from the nested
     * "data" object, while headPhoto and imageList are read from the top level of the response.
     */
    private void getAuth() {
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(ElectronicresidenceAddActivity.this, UrlConfig.GET_USER_INFO_ID_CARD, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject result = JSON.parseObject(data);
                JSONObject temp = result.getJSONObject("data");
                dianzi_name.setText(temp.getString("realName"));
                add_dianzi_sfz.setText(temp.getString("idCard"));
                add_dianzi_phone.setText(temp.getString("phone"));
                headPath = result.getString("headPhoto");
                // The head image is loaded only when a path exists, so an account without one
                // keeps the layout's default image.
                if (!StringUtils.isEmpty(headPath)) {
                    ImageUtil.ShowIamge(sfz_head, UrlConfig.BASE_IMAGE_URL + headPath);
                }


                JSONArray imageArray = result.getJSONArray("imageList");
                if (imageArray != null && imageArray.size() > 0) {
                    for (int i = 0; i < imageArray.size(); i++) {
                        JSONObject oImage = (JSONObject) imageArray.get(i);
                        // Entries are matched by originalName; only the two idCardPhoto names are
                        // used and every other entry is ignored.
                        String type = oImage.getString("originalName");
                        switch (type) {
                            case "idCardPhoto_f":
                                image1 = oImage.getString("path");
                                if (!StringUtils.isEmpty(image1)) {
                                    ImageUtil.ShowIamge(img3, UrlConfig.BASE_IMAGE_URL + image1);
                                }
                                break;
                            case "idCardPhoto_b":
                                image2 = oImage.getString("path");
                                if (!StringUtils.isEmpty(image2)) {
                                    ImageUtil.ShowIamge(img4, UrlConfig.BASE_IMAGE_URL + image2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Opens the police bureau selector; its reply arrives with type "police".
     */
    @Event(R.id.police)
    private void onPolice(View view) {
        startActivityForResult(AllPoliceSelectActivity.class, "公安局", null);
    }

    /**
     * A station can only be chosen within a bureau, so the bureau id is required first and passed
     * to the station selector as "id".
     */
    @Event(R.id.pcs)
    private void onPcs(View view) {

        if (StringUtils.isEmpty(policeId)) {
            showCustomToast("请先选择公安局");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("id", policeId);
            startActivityForResult(PcsSlelctActivity.class, "派出所", bundle);
        }
    }

    /**
     * Opens the nation selector; its reply arrives with type "nation_type" carrying an int value
     * and a name.
     */
    @Event(R.id.nation)
    private void onNation(View view) {
        startActivityForResult(ElctronicresidenceNationtype.class, "民族选择", null);
    }

    /**
     * Fills the same fields as getAuth from the PERSON_QUERY endpoint, but loads the two ID images
     * without checking for an empty path.
     */
    private void getData() {
        EGRequestParams params = new EGRequestParams();
        HttpUtil.post(ElectronicresidenceAddActivity.this, UrlConfig.PERSON_QUERY, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject result = JSON.parseObject(data);
                JSONObject temp = result.getJSONObject("data");
                dianzi_name.setText(temp.getString("realName"));
                add_dianzi_sfz.setText(temp.getString("idCard"));
                add_dianzi_phone.setText(temp.getString("phone"));
                headPath = result.getString("headPhoto");
                if (!StringUtils.isEmpty(headPath)) {
                    ImageUtil.ShowIamge(sfz_head, UrlConfig.BASE_IMAGE_URL + headPath);
                }

                JSONArray imageArray = result.getJSONArray("imageList");
                if (imageArray != null && imageArray.size() > 0) {
                    for (int i = 0; i < imageArray.size(); i++) {
                        JSONObject oImage = (JSONObject) imageArray.get(i);
                        String type = oImage.getString("originalName");
                        switch (type) {
                            case "idCardPhoto_f":
                                image1 = oImage.getString("path");
                                ImageUtil.ShowIamge(img3, UrlConfig.BASE_IMAGE_URL + image1);
                                break;
                            case "idCardPhoto_b":
                                image2 = oImage.getString("path");
                                ImageUtil.ShowIamge(img4, UrlConfig.BASE_IMAGE_URL + image2);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }

            @Override
            public void complete(String data) {

            }
        });
    }

    @ViewInject(R.id.add_dianzi_sex)
    private TextView add_dianzi_sex;

    @Event(R.id.add_dianzi_sex)
    private void setIssex(View view) {
        showsex();
    }

    private BottomSheetDialog sexmBottomSheetDialog;

    /**
     * A new sheet is built on each open, listing the sex word book; tapping an item shows its
     * name, stores its int "value" in sexType and closes the sheet.
     */
    private void showsex() {
        sexmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.sex_type, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        final JSONArray arr = WordBookFactory.SexBookInstanse().getBookArray();
        recyclerView.setDataSource(arr);
        recyclerView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new SexViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                SexViewHolder cc = (SexViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) arr.get(i);
                cc.txtTitle.setText(object.getString("name"));
                cc.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_dianzi_sex.setText(object.getString("name"));
                        sexType = object.getIntValue("value");
                        sexmBottomSheetDialog.dismiss();
                    }
                });

            }
        });
        sexmBottomSheetDialog.contentView(v).show();
    }

    /**
     * Holder for one text row of a selection sheet; the layout id it looks up is spelled txtTilte.
     */
    private class SexViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public SexViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @ViewInject(R.id.spinnerCounty)
    private TextView spinnerCounty;

    /**
     * Offers two household kinds in a sheet; picking one sets the label and stores 1 or 2 in
     * iscity before closing.
     */
    private void showspinnerCounty() {
        spinnermBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_spinnercounty, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView spinner_city = (TextView) v.findViewById(R.id.spinner_city);
        TextView spinner_nocity = (TextView) v.findViewById(R.id.spinner_nocity);
        spinner_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCounty.setText("城镇户口");
                iscity = 1;
                spinnermBottomSheetDialog.dismiss();
            }
        });
        spinner_nocity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCounty.setText("农村户口");
                iscity = 2;
                spinnermBottomSheetDialog.dismiss();

            }
        });
        spinnermBottomSheetDialog.contentView(v).show();
    }

    @ViewInject(R.id.add_dianzi_hystate)
    private TextView add_dianzi_hystate;

    @Event(R.id.add_dianzi_hystate)
    private void add_dianzi_hystate(View view) {
        showhunyin();
    }

    private int iscity;
    private BottomSheetDialog hnyinmBottomSheetDialog;

    /**
     * Builds the marital sheet from whatever hunyinlist holds at the moment of opening; a pick
     * shows the item name and stores its int value in isyihun.
     */
    private void showhunyin() {
        hnyinmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_hunyinstate, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        hunyinRecycleView = (RecyclerView) v.findViewById(R.id.hunyinRecycleView);
        hunyinRecycleView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(ElectronicresidenceAddActivity.this).inflate(R.layout.list_item_area, null, false);
                return new MyhunyinViewHolder(view);

            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int i) {
                MyhunyinViewHolder myhunyinViewHolder = (MyhunyinViewHolder) baseViewHolder;
                final JSONObject object = (JSONObject) hunyinlist.get(i);
                myhunyinViewHolder.txtTitle.setText(object.getString("name"));
                myhunyinViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_dianzi_hystate.setText(object.getString("name"));
                        isyihun = object.getIntValue("value");
                        hnyinmBottomSheetDialog.dismiss();
                    }
                });

            }
        });
        hunyinRecycleView.setDataSource(hunyinlist);
        hnyinmBottomSheetDialog.contentView(v).show();

    }

    private RecyclerView hunyinRecycleView;
    private BottomSheetDialog spinnermBottomSheetDialog;

    private class MyhunyinViewHolder extends BaseViewHolder {
        private TextView txtTitle;

        public MyhunyinViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTilte);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @Event(R.id.ll_sqtype)
    private void ll_sqtype(View view) {
        showshenqtype();
    }

    /**
     * Reuses the hnyinmBottomSheetDialog field for this sheet. Work and study hide the co-resident
     * list; residence leaves its visibility unchanged, so it appears only after the add button is
     * tapped or stays as it was.
     */
    private void showshenqtype() {
        hnyinmBottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_shenqtype, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView shenq_work = (TextView) v.findViewById(R.id.shenq_work);
        TextView shenq_study = (TextView) v.findViewById(R.id.shenq_study);
        TextView shenq_live = (TextView) v.findViewById(R.id.shenq_live);
        shenq_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sq_type.setText("就业");
                shenq = 1;
                hnyinmBottomSheetDialog.dismiss();
                job.setVisibility(View.VISIBLE);
                school.setVisibility(View.GONE);
                live.setVisibility(View.GONE);
                parentlistview.setVisibility(View.GONE);
            }
        });
        shenq_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sq_type.setText("就学");
                shenq = 2;
                hnyinmBottomSheetDialog.dismiss();
                job.setVisibility(View.GONE);
                school.setVisibility(View.VISIBLE);
                live.setVisibility(View.GONE);
                parentlistview.setVisibility(View.GONE);
            }
        });
        shenq_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sq_type.setText("就居");
                shenq = 3;
                hnyinmBottomSheetDialog.dismiss();
                job.setVisibility(View.GONE);
                school.setVisibility(View.GONE);
                live.setVisibility(View.VISIBLE);
            }
        });
        hnyinmBottomSheetDialog.contentView(v).show();

    }

    private int liveType;

    /**
     * Residence kinds: 1 shows the rental section, 2 and 3 both show the purchase section, 4 shows
     * the other-material section. UpDate follows the same grouping when validating and sending.
     */
    @Event(R.id.txtLiveType)
    private void onLiveType(View view) {
        liveTypeDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.list_item_livetype, null);
        ViewUtil.setBackground(v, new ThemeDrawable(R.array.bg_window));
        TextView book_live = (TextView) v.findViewById(R.id.book_live);
        TextView buy_live = (TextView) v.findViewById(R.id.buy_live);
        TextView inquilinous_live = (TextView) v.findViewById(R.id.inquilinous_live);
        TextView other_live = (TextView) v.findViewById(R.id.other_live);
        book_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveType = 1;
                book.setVisibility(View.VISIBLE);
                buy.setVisibility(View.GONE);
                other_ll.setVisibility(View.GONE);
                txtLiveType.setText("租居");
                liveTypeDialog.dismiss();
            }
        });
        buy_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveType = 2;
                book.setVisibility(View.GONE);
                buy.setVisibility(View.VISIBLE);
                other_ll.setVisibility(View.GONE);
                txtLiveType.setText("自购");
                liveTypeDialog.dismiss();
            }
        });
        inquilinous_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveType = 3;
                book.setVisibility(View.GONE);
                buy.setVisibility(View.VISIBLE);
                other_ll.setVisibility(View.GONE);
                txtLiveType.setText("寄居");
                liveTypeDialog.dismiss();
            }
        });
        other_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveType = 4;
                book.setVisibility(View.GONE);
                buy.setVisibility(View.GONE);
                other_ll.setVisibility(View.VISIBLE);
                txtLiveType.setText("其他");
                liveTypeDialog.dismiss();
            }
        });
        liveTypeDialog.contentView(v).show();
    }

    private BottomSheetDialog liveTypeDialog;

    @ViewInject(R.id.book)
    private LinearLayout book;
    @ViewInject(R.id.buy)
    private LinearLayout buy;

    @ViewInject(R.id.other_ll)
    private LinearLayout other_ll;

    @ViewInject(R.id.txtLiveType)
    private TextView txtLiveType;

    @ViewInject(R.id.leaseRecyclerView)
    private RecyclerView parentlistview;

    /**
     * Always shows the co-resident list but appends only while fewer than three rows exist; with
     * three rows a tap just makes the list visible.
     */
    @Event(R.id.add_dianzi_add)
    private void iv_add(View view) {
        parentlistview.setVisibility(View.VISIBLE);
        if (jarray.size() < 3) {
            EleModel em = new EleModel();
            jarray.add(em);
            parentlistview.setDataSource(jarray);
        }
    }

    @ViewInject(R.id.add_dianzi_add)
    private ImageView iv_add;

    /**
     * Save button: runs the same validation and request as commit, with isSubmit false.
     */
    @Event(R.id.btn_baocun)
    private void baocun(View view) {

        UpDate(false);
    }

    @ViewInject(R.id.btn_baocun)
    private Button btn_baocun;

    /**
     * Commit button: runs UpDate with isSubmit true, which only changes the sent flag and the
     * success message.
     */
    @Event(value = R.id.btn_commit)
    private void btn_commit(View view) {
        UpDate(true);
    }

    /**
     * isSubmit is true for the commit button and false for the save button, and it is sent as
     * isSubmit. Checks run in a fixed order; the first one that fails shows a toast and returns,
     * so nothing is posted until every required field passes.
     */
    private void UpDate(final boolean isSubmit) {
        // The stored user supplies userRefId; it is read before validation but only used once
        // every check passes.
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser(this);
        EGRequestParams params = new EGRequestParams();
        String name = dianzi_name.getText().toString().trim();
        String ID = add_dianzi_sfz.getText().toString().trim();

        // The text alone is not enough; the code is only set by the area selector or a loaded
        // record.
        if (StringUtils.isEmpty(add_dianzi_residence_select.getText().toString().trim()) || StringUtils.isEmpty(residenceAddressCode)) {
            showCustomToast("请选择户籍地址");
            return;
        }
        String residenceAddressDetail = add_dianzi_residence_detail_address.getText().toString().trim();
        if (StringUtils.isEmpty(residenceAddressDetail)) {
            showCustomToast("请输入户籍地详细地址");
            return;
        }
        // For example a detail of 81 characters stops here, while exactly 80 passes on to the
        // emoji check.
        if (residenceAddressDetail.length() > 80) {
            showCustomToast("请输入80字以内的户籍地详细地址");
            return;
        }
        if (EmojiUtils.containsEmoji(residenceAddressDetail)) {
            showCustomToast("户籍地详细地址不能输入表情符号");
            return;
        }

        // Head and hand-held photos are required for every application type, before the type
        // itself is checked.
        if (StringUtils.isEmpty(headPath)) {
            showCustomToast("请上传本人头像");
            return;
        }

        if (StringUtils.isEmpty(strSfzImg)) {
            showCustomToast("请上传手持身份证照片");
            return;
        }

        if (shenq < 1) {
            showCustomToast("请选择申请类型");
            return;
        }
        // All type-specific values are read up front, but only those of the chosen type are
        // validated and sent; date fields are not trimmed.
        String company = companyName.getText().toString().trim();
        String rs_time = rsTime.getText().toString();

        String school = schoolName.getText().toString().trim();
        String rx_time = rxTime.getText().toString();


        String zn_time = znTime.getText().toString();
        String buy_time = buyTime.getText().toString();


        if (shenq == 1) {
            if (StringUtils.isEmpty(company)) {
                showCustomToast("请输入单位全称");
                return;
            }
            if (StringUtils.isEmpty(rs_time)) {
                showCustomToast("请选择入司时间");
                return;
            }

            // The list always ends in a placeholder, so size 1 means nothing uploaded; [image,
            // placeholder] has size 2 and passes.
            if (jobArray.size() < 2) {
                showCustomToast("您至少要上传一张劳动合同照片");
                return;
            }
        } else if (shenq == 2) {
            if (StringUtils.isEmpty(school)) {
                showCustomToast("请输入学校名称");
                return;
            }
            if (StringUtils.isEmpty(rx_time)) {
                showCustomToast("请选择入学时间");
                return;
            }
            if (studentCardArray.size() < 2) {
                showCustomToast("您至少要上传一张学生证照片");
                return;
            }
            if (liveCardArray.size() < 2) {
                showCustomToast("您至少要上传一张住宿证明照片");
                return;
            }
        } else if (shenq == 3) {
            // liveType 0 means no residence kind chosen and falls to the final branch, which asks
            // the user to pick one.
            if (liveType == 1) {
                if (StringUtils.isEmpty(zn_time)) {
                    showCustomToast("请选择租赁时间");
                    return;
                }
                if (houseCardArray.size() < 2) {
                    showCustomToast("您至少要上传一张租房合同照片");
                    return;
                }
            } else if (liveType == 2 || liveType == 3) {
                if (StringUtils.isEmpty(buy_time)) {
                    showCustomToast("请选择购房时间");
                    return;
                }
                if (buyHouseCardArray.size() < 2) {
                    showCustomToast("您至少要上传一张购房合同照片");
                    return;
                }
            } else if (liveType == 4) {
                if (otherArray.size() < 2) {
                    showCustomToast("请至少上传一张相关材料的照片");
                    return;
                }
            } else {
                showCustomToast("请选择就居类型");
                return;
            }

            // Co-resident rows are checked only for the residence type; checkList shows its own
            // message, so this branch just stops.
            if (!checkList(jarray)) {
                return;
            }
        }

        if (sexType < 0) {
            showCustomToast("请选择性别");
            return;
        }

        String phone = add_dianzi_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showCustomToast("请输入联系电话");
            return;
        }

        // Either check may pass: a number that fails the mobile test is still accepted if it
        // passes the landline test.
        if (!PhoneUtils.isMobileNO(ValueUtils.gettel(phone)) && !PhoneUtils.isPhone(ValueUtils.gettel(phone))) {
            showCustomToast("联系电话格式不正确");
            return;
        }
        if (StringUtils.isEmpty(area)) {
            showCustomToast("请选择现居住地址");
            return;
        }

        String detailAdd = addressDetail.getText().toString().trim();
        if (StringUtils.isEmpty(detailAdd)) {
            showCustomToast("请输入详细地址");
            return;
        }

        // Bureau and station are checked separately because changing the bureau clears the station
        // id.
        if (StringUtils.isEmpty(policeId)) {
            showCustomToast("请选择公安局");
            return;
        }

        if (StringUtils.isEmpty(pcsId)) {
            showCustomToast("请选择派出所");
            return;
        }

        // Nation values are compared with 0 because 0 is the unset value of the int field.
        if (nation <= 0) {
            showCustomToast("请选择民族");
            return;
        }

        // Sent as the string "true" or "false".
        params.addBodyParameter("isSubmit", isSubmit + "");
        if (!StringUtils.isEmpty(id)) {
            params.addBodyParameter("id", id);
        }
        params.addBodyParameter("userRefId", user.getString("id"));
        // Name and ID number come from the prefilled fields and are sent only when non-empty.
        if (!StringUtils.isEmpty(name)) {
            params.addBodyParameter("name", name);
        }
        if (!StringUtils.isEmpty(ID)) {
            params.addBodyParameter("idCard", ID);
        }

        params.addBodyParameter("residenceAddressCode", residenceAddressCode);
        params.addBodyParameter("residenceAddressName", residenceAddressName);
        params.addBodyParameter("residenceAddressDetail", residenceAddressDetail);

        params.addBodyParameter("idCardImg", Helper.value(image1, "") + "," + Helper.value(image2, ""));
        params.addBodyParameter("idCardPhoto", strSfzImg);
        params.addBodyParameter("headPhoto", headPath);
        params.addBodyParameter("sex", sexType + "");
        params.addBodyParameter("linkPhone", phone);

        // The current address travels as one JSON string holding name, code and detail, with the
        // name passed through ValueUtils.getValue.
        JSONObject nowAddress = new JSONObject();
        nowAddress.put("addressName", ValueUtils.getValue(area));
        nowAddress.put("addressCode", areaId);
        nowAddress.put("addressDetail", detailAdd);
        params.addBodyParameter("nowAddress", JSON.toJSONString(nowAddress));
        params.addBodyParameter("marital", isyihun + "");
        params.addBodyParameter("applyType", "1");
        // shenq goes out as jzzType; only the block below for that type adds its fields, so fields
        // typed for another type are not sent.
        params.addBodyParameter("jzzType", shenq + "");

        if (shenq == 1) {
            params.addBodyParameter("dwmc", company);
            params.addBodyParameter("rssjStr", rs_time);
            // imageToString drops the trailing placeholder and joins the uploaded paths with
            // commas.
            params.addBodyParameter("ldht", imageToString(jobArray));
        } else if (shenq == 2) {
            params.addBodyParameter("xxmc", school);
            params.addBodyParameter("rxsjStr", rx_time);
            params.addBodyParameter("xsz", imageToString(studentCardArray));
            params.addBodyParameter("zszm", imageToString(liveCardArray));
        } else if (shenq == 3) {
            params.addBodyParameter("jjlx", liveType + "");
            if (liveType == 1) {
                params.addBodyParameter("zlsjStr", zn_time);
                params.addBodyParameter("zfht", imageToString(houseCardArray));
            } else if (liveType == 2 || liveType == 3) {
                params.addBodyParameter("gfsjStr", buy_time);
                params.addBodyParameter("gfht", imageToString(buyHouseCardArray));
            } else if (liveType == 4) {
                params.addBodyParameter("qt", imageToString(otherArray));
            }
            // Rows are serialised as the EleModel list itself, and the parameter is left out when
            // no row exists.
            if (jarray.size() > 0) {
                params.addBodyParameter("relationships", JSON.toJSONString(jarray));
            }
        }
        //公安局
        params.addBodyParameter("xj", policeId);
        //派出所
        params.addBodyParameter("pcs", pcsId);
        //民族类型
        params.addBodyParameter("nation", nation + "");

        // On success the message depends on isSubmit, then the list screen is opened and this
        // screen finished.
        HttpUtil.post(ElectronicresidenceAddActivity.this, UrlConfig.ELC_ADD, params, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                if (isSubmit) {
                    showSuccess("提交成功");
                } else {
                    showSuccess("保存成功");
                }
                startActivity(ElectronicresidenceListActivity.class, "电子居住证列表");
                finish();
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Walks rows in order and stops at the first failing check, so only one message is shown. Per
     * row the order is name (empty, emoji, over 30 characters), then ID number (empty, format),
     * then relationship. An empty list returns true.
     */
    private boolean checkList(List<EleModel> jarray) {
        boolean isSuccess = true;
        for (int j = 0; j < jarray.size(); j++) {
            EleModel sa = jarray.get(j);
            if (StringUtils.isEmpty(sa.getRelativeName())) {
                showCustomToast("请输入同住人员姓名！");
                isSuccess = false;
                break;
            } else if (EmojiUtils.containsEmoji(sa.getRelativeName())) {
                showCustomToast("同住人员姓名不可以输入emoji表情！");
                isSuccess = false;
                break;
            } else if (sa.getRelativeName().length() > 30) {
                showCustomToast("同住人员姓名最多输入30字符！");
                isSuccess = false;
                break;
            }
            if (StringUtils.isEmpty(sa.getIdCard())) {
                showCustomToast("请输入同住人员身份证号码！");
                isSuccess = false;
                break;
            } else {
                // An exception from the format check is treated the same as an invalid number
                // instead of leaving the screen.
                try {
                    if (!IDCardUtils.isIDCard(sa.getIdCard())) {
                        showCustomToast("您输入的人员身份证号码格式不正确！");
                        isSuccess = false;
                        break;
                    }
                } catch (Exception e) {
                    showCustomToast("您输入的人员身份证号码格式不正确！");
                    isSuccess = false;
                    break;
                }
            }
            if (StringUtils.isEmpty(sa.getRelationship())) {
                showCustomToast("请输入人员关系");
                isSuccess = false;
                break;
            }

        }
        return isSuccess;
    }

    @ViewInject(R.id.company_name)
    private EditText companyName;
    @ViewInject(R.id.rs_time)
    private TextView rsTime;
    @ViewInject(R.id.school_name)
    private EditText schoolName;
    @ViewInject(R.id.rx_time)
    private TextView rxTime;
    @ViewInject(R.id.zn_time)
    private TextView znTime;
    @ViewInject(R.id.buy_time)
    private TextView buyTime;

    /**
     * Called with the chosen image's local path. For grids 1 to 5 it stops when the list already
     * holds four entries, which is three images plus the placeholder; since the check ignores
     * clickPosition it also applies when replacing an existing image.
     */
    @Override
    public void takeSuccess(String imagePath) {
        super.takeSuccess(imagePath);

        if (clickIndex == 1) {
            if (jobArray.size() > 3) {
                showCustomToast("您最多可以上传三张劳动合同照片");
                return;
            }
        } else if (clickIndex == 2) {
            if (studentCardArray.size() > 3) {
                showCustomToast("您最多可以上传三张学生证照片");
                return;
            }
        } else if (clickIndex == 3) {
            if (liveCardArray.size() > 3) {
                showCustomToast("您最多可以上传三张住宿证明照片");
                return;
            }
        } else if (clickIndex == 4) {
            if (houseCardArray.size() > 3) {
                showCustomToast("您最多可以上传三张租房合同照片");
                return;
            }
        } else if (clickIndex == 5) {
            if (buyHouseCardArray.size() > 3) {
                showCustomToast("您最多可以上传三张购房合同照片");
                return;
            }
        }
        // Indexes 6, 7 and 8 reach the upload with no count check.
        File file = new File(imagePath);
        Upfile(file);
    }

    private int clickPosition;

    /**
     * Uploads one file with isCompress false; the response body is taken as the stored server path
     * and placed according to clickIndex and clickPosition.
     */
    private void Upfile(File file) {
        long size = file.length() / 1024;
        // file.length() is in bytes and the division is an integer division, so size is whole
        // KiB rounded down. Files of 2048 KiB (2 MiB) or more are stopped here.
        if (size >= 2 * 1024) {
            showCustomToast("\"请上传小于2M的图片\"");
            return;
        }
        EGRequestParams param = new EGRequestParams();
        param.addBodyParameter("fileName", file);
        param.addBodyParameter("isCompress", "false");
        HttpUtil.post(this, UrlConfig.UP_LOAD_FILE, param, new HttpUtil.Ok() {
            @Override
            public void success(String data) {

                // A tap on the last tile (the placeholder) turns it into an image and appends a
                // new placeholder; a tap on any other tile only swaps that tile's path. For [a, b,
                // placeholder] with clickPosition 2 the result is [a, b, new, placeholder].
                if (clickIndex == 1) {
                    if (clickPosition == jobArray.size() - 1) {
                        jobArray.get(jobArray.size() - 1).setUrl(data);
                        jobArray.get(jobArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        jobArray.add(model);
                    } else {
                        jobArray.get(clickPosition).setUrl(data);
                    }
                    jobRecycleView.setDataSource(jobArray);
                } else if (clickIndex == 2) {
                    if (clickPosition == studentCardArray.size() - 1) {
                        studentCardArray.get(studentCardArray.size() - 1).setUrl(data);
                        studentCardArray.get(studentCardArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        studentCardArray.add(model);
                    } else {
                        studentCardArray.get(clickPosition).setUrl(data);
                    }
                    studentCardRecycleView.setDataSource(studentCardArray);
                } else if (clickIndex == 3) {
                    if (clickPosition == liveCardArray.size() - 1) {
                        liveCardArray.get(liveCardArray.size() - 1).setUrl(data);
                        liveCardArray.get(liveCardArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        liveCardArray.add(model);
                    } else {
                        liveCardArray.get(clickPosition).setUrl(data);
                    }
                    liveCardRecycleView.setDataSource(liveCardArray);
                } else if (clickIndex == 4) {
                    if (clickPosition == houseCardArray.size() - 1) {
                        houseCardArray.get(houseCardArray.size() - 1).setUrl(data);
                        houseCardArray.get(houseCardArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        houseCardArray.add(model);
                    } else {
                        houseCardArray.get(clickPosition).setUrl(data);
                    }
                    houseCardRecycleView.setDataSource(houseCardArray);
                } else if (clickIndex == 5) {
                    if (clickPosition == buyHouseCardArray.size() - 1) {
                        buyHouseCardArray.get(buyHouseCardArray.size() - 1).setUrl(data);
                        buyHouseCardArray.get(buyHouseCardArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        buyHouseCardArray.add(model);
                    } else {
                        buyHouseCardArray.get(clickPosition).setUrl(data);
                    }
                    buyHouseCardRecycleView.setDataSource(buyHouseCardArray);

                } else if (clickIndex == 6) {
                    if (clickPosition == otherArray.size() - 1) {
                        otherArray.get(otherArray.size() - 1).setUrl(data);
                        otherArray.get(otherArray.size() - 1).setIsAdd(false);
                        ImageModel model = new ImageModel();
                        model.setIsAdd(true);
                        otherArray.add(model);
                    } else {
                        otherArray.get(clickPosition).setUrl(data);
                    }
                    otherRecycleView.setDataSource(otherArray);

                } else if (clickIndex == 7) {
                    // The single photos have no list: the view is reloaded and the path field
                    // replaced.
                    ImageUtil.ShowIamge(sfz_img, UrlConfig.BASE_IMAGE_URL + data);
                    strSfzImg = data;
                } else if (clickIndex == 8) {
                    ImageUtil.ShowIamge(sfz_head, UrlConfig.BASE_IMAGE_URL + data);
                    headPath = data;
                }
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Holder for a picture tile: addico shows the image or the add icon, delete removes the image.
     */
    private class MyViewHolder2 extends BaseViewHolder {
        private ImageView addico;
        private ImageView delete;

        public MyViewHolder2(View itemView) {
            super(itemView);
            addico = (ImageView) itemView.findViewById(R.id.addico);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    @ViewInject(R.id.otherRecycleView)
    private RecyclerView otherRecycleView;

    private List<ImageModel> otherArray;


    /**
     * Only replies with request code 1 and non-null data are read; the selector that answered is
     * identified by the bundle's "type" string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                if ("area_select".equals(type)) {
                    // area passes through ValueUtils.getValue before being stored and shown, and
                    // areaId is sent later as addressCode.
                    area = ValueUtils.getValue(bundle.getString("area"));
                    areaId = bundle.getString("area_id");
                    address.setText(area);
                } else if ("police".equals(type)) {
                    // Fields change only when a different bureau id comes back, so reselecting the
                    // same bureau keeps the chosen station.
                    if (!policeId.equals(bundle.getString("id"))) {
                        policeId = bundle.getString("id");
                        police.setText(bundle.getString("name"));
                        pcs.setText("");
                        pcsId = "";
                    }

                } else if ("pcs".equals(type)) {
                    pcs.setText(bundle.getString("name"));
                    pcsId = bundle.getString("id");
                } else if ("nation_type".equals(type)) {
                    nation = bundle.getInt("value");
                    tv_nation.setText(bundle.getString("name"));

                } else if ("area_selectall".equals(type)) {
                    // Name and code are stored even when the name is empty, but the label is
                    // updated only for a non-empty name.
                    residenceAddressName = bundle.getString("area");
                    residenceAddressCode = bundle.getString("area_id");
                    if (!StringUtils.isEmpty(residenceAddressName)) {
                        add_dianzi_residence_select.setText(residenceAddressName);
                    }
                }
            }
        }

    }

    /**
     * Holder for one co-resident row: three text fields and a delete button.
     */
    public class MyViewHolder extends BaseViewHolder {
        private EditText et_name;
        private EditText et_sfz;

        private ImageView delete_image;

        private EditText relationShip;


        public MyViewHolder(View itemView) {
            super(itemView);
            et_name = (EditText) itemView.findViewById(R.id.et_name);
            et_sfz = (EditText) itemView.findViewById(R.id.et_sfz);

            delete_image = (ImageView) itemView.findViewById(R.id.delete);
            relationShip = (EditText) itemView.findViewById(R.id.relationShip);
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
     * Co-resident rows backing parentlistview, capped at three by iv_add.
     */
    private List<EleModel> jarray;

    /**
     * If the field is empty the picker starts at today; otherwise it starts at the last date
     * picked in this session, kept in y1, m1 and d1.
     */
    @Event(R.id.rs_time)
    private void onRsTime(View view) {
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = rsTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y1 = mCalendar.get(Calendar.YEAR);
            // Calendar months count from 0, so January is 0 and the +1 makes it 1 to match the
            // picker's numbering.
            m1 = mCalendar.get(Calendar.MONTH) + 1;
            d1 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y1, m1, d1);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // The picker returns strings; they are parsed back into ints so the next open
                // starts at this date, and the label is written as year-month-day.
                y1 = Integer.parseInt(year);
                m1 = Integer.parseInt(month);
                d1 = Integer.parseInt(day);
                rsTime.setText(year + "-" + month + "-" + day);
            }
        });
    }

    /**
     * Each date field keeps its own last-picked year, month and day: set 1 for the work start
     * date, set 2 for the study start date.
     */
    private int y1, m1, d1;
    private int y2, m2, d2;

    /**
     * Same flow as onRsTime for the study start date, using y2, m2 and d2.
     */
    @Event(R.id.rx_time)
    private void onRxTime(View view) {
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = rxTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y2 = mCalendar.get(Calendar.YEAR);
            m2 = mCalendar.get(Calendar.MONTH) + 1;
            d2 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y2, m2, d2);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                y2 = Integer.parseInt(year);
                m2 = Integer.parseInt(month);
                d2 = Integer.parseInt(day);
                rxTime.setText(year + "-" + month + "-" + day);
            }
        });
    }

    /**
     * Set 3 for the rental date, set 4 for the purchase date.
     */
    private int y3, m3, d3;
    private int y4, m4, d4;

    /**
     * Same flow for the rental date, using y3, m3 and d3.
     */
    @Event(R.id.zn_time)
    private void onZnTime(View view) {
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = znTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y3 = mCalendar.get(Calendar.YEAR);
            m3 = mCalendar.get(Calendar.MONTH) + 1;
            d3 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y3, m3, d3);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                y3 = Integer.parseInt(year);
                m3 = Integer.parseInt(month);
                d3 = Integer.parseInt(day);
                znTime.setText(year + "-" + month + "-" + day);
            }
        });
    }

    /**
     * Same flow for the purchase date, using y4, m4 and d4.
     */
    @Event(R.id.buy_time)
    private void onBuyTime(View view) {
        MyDatePickerDialog mDialog = new MyDatePickerDialog(this, true);
        String sTime = buyTime.getText().toString();
        if (StringUtils.isEmpty(sTime)) {
            Calendar mCalendar = Calendar.getInstance();
            y4 = mCalendar.get(Calendar.YEAR);
            m4 = mCalendar.get(Calendar.MONTH) + 1;
            d4 = mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        mDialog.setDate(y4, m4, d4);
        mDialog.show();
        mDialog.setBirthdayListener(new MyDatePickerDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                y4 = Integer.parseInt(year);
                m4 = Integer.parseInt(month);
                d4 = Integer.parseInt(day);
                buyTime.setText(year + "-" + month + "-" + day);
            }
        });
    }

    /**
     * Name and code of the current living area; UpDate requires area and sends areaId as
     * addressCode.
     */
    private String area;
    private String areaId;

    /**
     * Opens the single-area selector for the current address; its reply arrives with type
     * "area_select".
     */
    @Event(R.id.address)
    private void onAddress(View view) {
        startActivityForResult(AreaSelectActivity.class, "地区选择", null);
    }

    /**
     * Joins the paths of non-placeholder items with commas, with no leading comma. For [a, b,
     * placeholder] the result is "a,b"; a list holding only the placeholder gives "".
     */
    private String imageToString(List<ImageModel> list) {
        String result = "";

        for (int i = 0; i < list.size(); i++) {
            ImageModel imageModel = list.get(i);
            if (!imageModel.isAdd()) {
                if (StringUtils.isEmpty(result)) {
                    result = result + imageModel.getUrl();
                } else {
                    result = result + "," + imageModel.getUrl();
                }
            }
        }
        return result;
    }

    /**
     * Loads a saved record into the form. Sections, type labels and photo lists are restored from
     * the stored jzzType and jjlx, and the shared fields UpDate reads are set so a later save
     * sends the same values.
     */
    private void getEle() {
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("id", id);
        HttpUtil.post(this, UrlConfig.ELC_DETAIL, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                JSONObject result = JSON.parseObject(data);
                dianzi_name.setText(result.getString("name"));
                add_dianzi_sfz.setText(result.getString("idCard"));
                residenceAddressName = result.getString("residenceAddressName");
                residenceAddressCode = result.getString("residenceAddressCode");
                add_dianzi_residence_select.setText(Helper.value(residenceAddressName, ""));
                add_dianzi_residence_detail_address.setText(Helper.value(result.getString("residenceAddressDetail"), ""));
                JSONObject idCardPhotolist = result.getJSONObject("idCardPhotolist");
                // Without an idCardPhotolist object a default picture is shown and strSfzImg stays
                // null, so UpDate will still ask for that photo.
                if (idCardPhotolist != null) {
                    strSfzImg = idCardPhotolist.getString("path");
                    ImageUtil.ShowIamge(sfz_img, UrlConfig.BASE_IMAGE_URL + strSfzImg);
                } else {
                    sfz_img.setImageResource(R.drawable.ic_chat_def_pic);
                }
                // The head photo path is read from the "idCardImg" field of the record.
                headPath = result.getString("idCardImg");
                ImageUtil.ShowIamge(sfz_head, UrlConfig.BASE_IMAGE_URL + headPath);
                JSONArray userImageList = result.getJSONArray("idCardImgList");
                if (userImageList != null && userImageList.size() > 0) {
                    for (int i = 0; i < userImageList.size(); i++) {
                        JSONObject oImage = (JSONObject) userImageList.get(i);
                        String type = oImage.getString("originalName");
                        switch (type) {
                            case "idCardPhoto_f":
                                image1 = oImage.getString("path");
                                ImageUtil.ShowIamge(img3, UrlConfig.BASE_IMAGE_URL + image1);
                                break;
                            case "idCardPhoto_b":
                                image2 = oImage.getString("path");
                                ImageUtil.ShowIamge(img4, UrlConfig.BASE_IMAGE_URL + image2);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // getIntValue yields 0 when the field is missing, which matches no case and leaves
                // every section as it was.
                shenq = result.getIntValue("jzzType");
                switch (shenq) {
                    case 1:
                        sq_type.setText("就业");
                        job.setVisibility(View.VISIBLE);
                        school.setVisibility(View.GONE);
                        live.setVisibility(View.GONE);
                        JSONArray ldhtlist = result.getJSONArray("ldhtlist");
                        if (ldhtlist != null && ldhtlist.size() > 0) {
                            // The list is rebuilt only when the server has entries; it then ends
                            // with a fresh placeholder, keeping the rule that the placeholder is
                            // last.
                            jobArray.clear();
                            for (int i = 0; i < ldhtlist.size(); i++) {
                                JSONObject jb = (JSONObject) ldhtlist.get(i);
                                ImageModel im = new ImageModel();
                                im.setIsAdd(false);
                                im.setUrl(jb.getString("path"));
                                jobArray.add(im);
                            }
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            jobArray.add(im);
                            jobRecycleView.setDataSource(jobArray);
                        }
                        companyName.setText(result.getString("dwmc"));
                        // A missing or zero value leaves the date field empty; a positive value is
                        // formatted as yyyy-MM-dd by TimerHelper.
                        long rssj = result.getLongValue("rssj");
                        if (rssj > 0) {
                            rsTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", rssj));
                        }
                        break;
                    case 2:
                        sq_type.setText("就学");
                        job.setVisibility(View.GONE);
                        school.setVisibility(View.VISIBLE);
                        liveCardRecycleView.setVisibility(View.VISIBLE);
                        live.setVisibility(View.GONE);
                        JSONArray xszlist = result.getJSONArray("xszlist");
                        if (xszlist != null && xszlist.size() > 0) {
                            studentCardArray.clear();
                            for (int i = 0; i < xszlist.size(); i++) {
                                JSONObject jb = (JSONObject) xszlist.get(i);
                                ImageModel im = new ImageModel();
                                im.setIsAdd(false);
                                im.setUrl(jb.getString("path"));
                                studentCardArray.add(im);
                            }
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            studentCardArray.add(im);
                            studentCardRecycleView.setDataSource(studentCardArray);
                        }
                        JSONArray zszmlist = result.getJSONArray("zszmlist");
                        if (zszmlist != null && zszmlist.size() > 0) {
                            liveCardArray.clear();
                            for (int i = 0; i < zszmlist.size(); i++) {
                                JSONObject jb = (JSONObject) zszmlist.get(i);
                                ImageModel im = new ImageModel();
                                im.setIsAdd(false);
                                im.setUrl(jb.getString("path"));
                                liveCardArray.add(im);
                            }
                            ImageModel im = new ImageModel();
                            im.setIsAdd(true);
                            liveCardArray.add(im);
                            liveCardRecycleView.setDataSource(liveCardArray);
                        }
                        schoolName.setText(result.getString("xxmc"));
                        long rxsj = result.getLongValue("rxsj");
                        if (rxsj > 0) {
                            rxTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", rxsj));
                        }
                        break;
                    case 3:
                        sq_type.setText("就居");
                        job.setVisibility(View.GONE);
                        school.setVisibility(View.GONE);
                        live.setVisibility(View.VISIBLE);
                        // Only the section for the stored kind is made visible; the others keep
                        // the visibility they already had.
                        liveType = result.getIntValue("jjlx");
                        if (liveType == 1) {
                            live.setVisibility(View.VISIBLE);
                            txtLiveType.setText("租居");
                            book.setVisibility(View.VISIBLE);
                            long zlsj = result.getLongValue("zlsj");
                            if (zlsj > 0) {
                                znTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", zlsj));
                            }
                            JSONArray zfhtlist = result.getJSONArray("zfhtlist");
                            if (zfhtlist != null && zfhtlist.size() > 0) {
                                houseCardArray.clear();
                                for (int i = 0; i < zfhtlist.size(); i++) {
                                    JSONObject jb = (JSONObject) zfhtlist.get(i);
                                    ImageModel im = new ImageModel();
                                    im.setIsAdd(false);
                                    im.setUrl(jb.getString("path"));
                                    houseCardArray.add(im);
                                }
                                ImageModel im = new ImageModel();
                                im.setIsAdd(true);
                                houseCardArray.add(im);
                                houseCardRecycleView.setDataSource(houseCardArray);
                            }
                        } else if (liveType == 2 || liveType == 3) {
                            buy.setVisibility(View.VISIBLE);
                            if (liveType == 2) {
                                txtLiveType.setText("自购");
                            } else {
                                txtLiveType.setText("寄居");
                            }
                            long gfsj = result.getLongValue("gfsj");
                            if (gfsj > 0) {
                                buyTime.setText(TimerHelper.getFromatDate("yyyy-MM-dd", gfsj));
                            }
                            JSONArray gfhtlist = result.getJSONArray("gfhtlist");
                            if (gfhtlist != null && gfhtlist.size() > 0) {
                                buyHouseCardArray.clear();
                                for (int i = 0; i < gfhtlist.size(); i++) {
                                    JSONObject jb = (JSONObject) gfhtlist.get(i);
                                    ImageModel im = new ImageModel();
                                    im.setIsAdd(false);
                                    im.setUrl(jb.getString("path"));
                                    buyHouseCardArray.add(im);
                                }
                                ImageModel im = new ImageModel();
                                im.setIsAdd(true);
                                buyHouseCardArray.add(im);
                                buyHouseCardRecycleView.setDataSource(buyHouseCardArray);
                            }
                        } else if (liveType == 4) {
                            other_ll.setVisibility(View.VISIBLE);
                            txtLiveType.setText("其他");
                            JSONArray qt = result.getJSONArray("qtlist");
                            if (qt != null && qt.size() > 0) {
                                otherArray.clear();
                                for (int i = 0; i < qt.size(); i++) {
                                    JSONObject jb = (JSONObject) qt.get(i);
                                    ImageModel im = new ImageModel();
                                    im.setIsAdd(false);
                                    im.setUrl(jb.getString("path"));
                                    otherArray.add(im);
                                }
                                ImageModel im = new ImageModel();
                                im.setIsAdd(true);
                                otherArray.add(im);
                                otherRecycleView.setDataSource(otherArray);
                            }
                        }
                        break;
                }
                // The displayed text comes from the sex word book lookup of the stored value, not
                // from the response.
                sexType = result.getIntValue("sex");
                add_dianzi_sex.setText(WordBookFactory.SexBookInstanse().getBookValue(sexType));
                add_dianzi_phone.setText(result.getString("linkPhone"));
                add_dianzi_sfz.setText(result.getString("idCard"));
                // nowAddress is stored as a JSON string and parsed into an AddressModel to restore
                // area, areaId and the detail field.
                AddressModel addressModel = JSON.parseObject(result.getString("nowAddress"), AddressModel.class);
                area = addressModel.getAddressName();
                areaId = addressModel.getAddressCode();
                address.setText(area);
                addressDetail.setText(addressModel.getAddressDetail());
                // isyihun takes the stored value while the label shows the "mary" text sent with
                // the record.
                isyihun = result.getIntValue("marital");
                String hunyin = result.getString("mary");
                add_dianzi_hystate.setText(hunyin);

                // Bureau and station ids are restored directly, so editing the station is possible
                // without picking the bureau again.
                police.setText(result.getString("xjName"));
                policeId = result.getString("xj");
                pcs.setText(result.getString("pcsName"));
                pcsId = result.getString("pcs");
                nation = result.getIntValue("nation");
                tv_nation.setText(result.getString("nationStr"));
            }

            @Override
            public void complete(String data) {

            }
        });
    }

    /**
     * Sets an empty list first so the marital sheet always has a list to show, then replaces it
     * with the parsed response once it arrives.
     */
    private void gethunyinData() {
        hunyinlist = new JSONArray();
        EGRequestParams para = new EGRequestParams();
        HttpUtil.post(this, UrlConfig.ELC_HUNYIN, para, new HttpUtil.Ok() {
            @Override
            public void success(String data) {
                hunyinlist = JSON.parseArray(data);
            }

            @Override
            public void complete(String data) {

            }
        });
    }

}
