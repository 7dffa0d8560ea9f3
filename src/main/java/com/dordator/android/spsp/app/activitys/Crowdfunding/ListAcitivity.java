/*
 * Lists crowdfunding entries of one category, fetched page by page from the server, and lets the
 * user search, refresh, open a detail screen or report a clue. init turns the launching FROM_TYPE
 * into a category number and wires the pull callbacks, which call getData. getData posts the
 * keyword, category and page and fills the shared list, and the table view binds rows from that
 * list through onBindData. A search result arriving in onActivityResult and a "jubao" message from
 * RefreshSender both reset to page 1 and reload. The isLoading flag, pageIndex and key are shared
 * between these paths.
 */
package com.dordator.android.spsp.app.activitys.Crowdfunding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.activitys.CluesReport.CluesReportAddActivity;
import com.dordator.android.spsp.app.activitys.Comm.CommSearchActivity;
import com.dordator.android.spsp.app.xmpp.RefreshSender;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.spsp.base.utils.HttpUtil;
import com.dordator.android.spsp.base.utils.ImageUtil;
import com.dordator.android.spsp.base.utils.UrlConfig;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import java.util.Observable;
import java.util.Observer;

@ContentView(R.layout.activity_crow_list)
public class ListAcitivity extends BaseAppActivity implements UITableViewDelegate, Observer {

    public static  String FROM_TYPE = "from_type";

    /**
     * These three codes only select a case in the switches of init and the row click; init maps
     * them to categories 1, 2 and 3.
     */
    public static final int FROM_TYPE_ZT = 1;

    public static final int FROM_TYPE_JZ = 17;

    public static final int FROM_TYPE_XR = 273;

    private int fromType;
    /**
     * This is the category number sent with every request. It keeps 1 if no extras arrive or
     * fromType matches no case.
     */
    private int cate = 1;//分类
    private String cateName = "我要追逃";

    /**
     * These suffix lists are compared in order by onBindData to choose between loading the image
     * and showing the video icon.
     */
    String[] imgtype = new String[]{"png","jpg","bmp","jpeg","gif"};
    String[] videotype = new String[]{"mp4","3gp","avi","rm","rmvb"};

    @ViewInject(R.id.listView)
    private UITableView listView;

    private int lbsize = 0;
    @ViewInject(R.id.edtKey)
    private EditText edtKey;


    /**
     * This is the next page to request, counted from 1. It is advanced only after a non-empty page
     * arrives.
     */
    private int pageIndex = 1;
    private int pagesize = 10;
    /**
     * This one array is the table's data source, and onBindData indexes it by position. It is
     * cleared and appended in place, then handed back to the view with setDataSource.
     */
    private JSONArray list;
    /**
     * This keyword is sent as the title parameter. Refresh resets it to "" and a search result
     * sets it.
     */
    private String key = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.initLoad();
        // Registering here lets update() receive refresh broadcasts; the matching deleteObserver
        // in onDestroy stops them after the screen is gone.
        RefreshSender.getInstances().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefreshSender.getInstances().deleteObserver(this);
    }

    @Override
    protected void init() {

        list=new JSONArray();
        edtKey.clearFocus();
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, fromType stays 0 while cate and cateName keep their defaults. A missing
        // key inside the bundle falls back to FROM_TYPE_ZT instead.
        if (bundle != null) {
            fromType = bundle.getInt(FROM_TYPE, FROM_TYPE_ZT);

            switch (fromType) {
                case FROM_TYPE_ZT:
                    cate = 1;
                    cateName = "我要追逃";
                    break;
                case FROM_TYPE_JZ:
                    cate = 2;
                    cateName = "我要举证";
                    break;
                case FROM_TYPE_XR:
                    cate = 3;
                    cateName = "我要寻人";
                    break;
            }


        }

        listView.setDelegate(this);
        listView.setDataSource(list);
        listView.isLoadMoreEnabled(true);

        listView.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                // This reads the activity's isLoading field, not the callback method below.
                // getData sets it and complete clears it, so a second load-more is skipped while a
                // request is running.
                if (!isLoading)
                    getData(true);
            }

            @Override
            public void onRefresh() {
                // A refresh drops the keyword and restarts at page 1. getData(false) then replaces
                // the list instead of appending to it.
                pageIndex = 1;

                key = "";
                edtKey.setText("");
                getData(false);
            }

            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.list_item_crow, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final JSONObject object = (JSONObject) list.get(position);

        String path=object.getString("attachmentPath");
        // The default picture is set first so a recycled row does not keep the previous row's
        // image when the suffix matches neither list.
        if (!StringUtils.isEmpty(path)) {
            myViewHolder.imgImage.setImageResource(R.drawable.ic_chat_def_pic);
            // The suffix is the text after the last dot, e.g. "u/a.jpg" gives "jpg". Matching is
            // case-sensitive, so "JPG" fits neither list and the default picture stays.
            int pos = path.lastIndexOf(".");
            if (pos > -1 && pos < path.length()) {
                String suffix = path.substring(pos + 1, path.length());
                if (suffix.equals(imgtype[0]) || suffix.equals(imgtype[1]) || suffix.equals(imgtype[2])
                        || suffix.equals(imgtype[3]) || suffix.equals(imgtype[4])) {
                    // The image URL is the configured base URL followed by the stored path, e.g.
                    // BASE_IMAGE_URL + "u/a.jpg".
                    ImageUtil.ShowIamge(myViewHolder.imgImage, UrlConfig.BASE_IMAGE_URL + path);
                } else if (suffix.equals(videotype[0]) || suffix.equals(videotype[1]) || suffix.equals(videotype[2])
                        || suffix.equals(videotype[3]) || suffix.equals(videotype[4])) {
                    myViewHolder.imgImage.setImageResource(R.drawable.videos);
                }
            }
        }else {
            myViewHolder.imgImage.setImageResource(R.drawable.ic_chat_def_pic);
        }

        myViewHolder.txtName.setText(Helper.value(object.getString("title"), "未知"));
        myViewHolder.txtLinkTel.setText(Helper.value(object.getString("policeTel"), "未知"));
        myViewHolder.txtLinkMan.setText(Helper.value(object.getString("policeName"), "未知"));
        myViewHolder.itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the row id; the title string is chosen from
                // fromType.
                bundle.putString("id", object.getString("id"));
                switch (fromType) {
                    case FROM_TYPE_ZT:

                        startActivity(DetailActivity.class, "我要追逃详情", bundle);
                        break;
                    case FROM_TYPE_JZ:
                        startActivity(DetailActivity.class, "我要举证详情", bundle);
                        break;
                    case FROM_TYPE_XR:
                        startActivity(DetailActivity.class, "我要寻人详情", bundle);
                        break;

                }

            }
        }));

        // A row with clueNum 2 shows the report button and one with 3 or more hides it. The else
        // branch matters because holders are reused across rows.
        if(object.getInteger("clueNum")<3){
            myViewHolder.txtJB.setVisibility(View.VISIBLE);
            myViewHolder.txtJB.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The clue form receives the entry's id under "zcId" together with its title.
                    bundle.putString("zcId", object.getString("id"));
                    bundle.putString("title", object.getString("title"));
                    startActivity(CluesReportAddActivity.class, "线索上报", bundle);
                }
            }));
        }else{
            myViewHolder.txtJB.setVisibility(View.GONE);
        }
    }



    /**
     * This holder caches the row's views once per inflation. Its own click handlers do nothing,
     * because row clicks are set on itemView in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView txtName, txtLinkMan, txtLinkTel, txtJB;

        private ImageView imgImage;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtLinkMan = (TextView) itemView.findViewById(R.id.txtLinkMan);
            txtLinkTel = (TextView) itemView.findViewById(R.id.txtLinkTel);
            imgImage = (ImageView) itemView.findViewById(R.id.imgImage);
            txtJB = (TextView) itemView.findViewById(R.id.txtJB);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    private boolean isLoading = false;

    /**
     * 搜索
     *
     * @param view
     */
    @Event(R.id.search)
    private void onSearchClick(View view) {
        Bundle bundle = new Bundle();
        // The search screen always receives FROM_TYPE_XR, whatever category this list shows. Its
        // answer comes back through onActivityResult.
        bundle.putInt("fromType", FROM_TYPE_XR);
        this.startActivityForResult(CommSearchActivity.class, "", bundle);
    }


    private int flag = 0;

    private void getData(final boolean loadMore) {
        isLoading = true;
        EGRequestParams params = new EGRequestParams();
        // The body carries the keyword, the category and the 1-based page with size 10, all sent
        // as strings.
        params.addBodyParameter("title", key);
        params.addBodyParameter("category", cate + "");
        params.addBodyParameter("page", pageIndex + "");
        params.addBodyParameter("size", pagesize + "");
        HttpUtil.postNoProcess(this, UrlConfig.CROW_LIST_CATEGORY, params, new HttpUtil.Ok() {
            @Override
            public void success(String result) {

                // A non-load-more call replaces the list, so refresh, search and broadcast reloads
                // start clean.
                if (!loadMore){
                    list.clear();
                }
                JSONArray array = JSON.parseArray(result);
                // Only a non-empty page advances pageIndex. Example: page 1 returns 10 rows, so
                // pageIndex becomes 2; if page 2 then returns nothing, pageIndex stays 2 and the
                // next load-more asks for page 2 again.
                if (array != null && array.size() > 0) {
                    pageIndex++;
                    list.addAll(array);
                }
                listView.setDataSource(list);

            }

            @Override
            public void complete(String data) {
                // Clearing the flag here re-enables load-more, and setComplete ends the view's
                // loading state.
                isLoading=false;
                listView.setComplete();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled the same way; only an OK result that carries extras starts a
        // new search.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                key = bundle.getString("value");
                edtKey.setText(key);
                pageIndex = 1;
                // The list is emptied and pushed to the view before fetching, so old rows
                // disappear while the keyword search runs.
                list.clear();
                listView.setDataSource(list);
                getData(false);
            }


        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The message is parsed from its string form, and only a "jubao" type reloads the list
        // from page 1; other types are ignored.
        JSONObject jsondata = JSON.parseObject(data.toString());
        if (jsondata != null) {
            if ("jubao".equals(jsondata.getString("type"))) {
                list.clear();
                listView.setDataSource(list);
                pageIndex = 1;
                getData(false);
            }
        }
    }
}
