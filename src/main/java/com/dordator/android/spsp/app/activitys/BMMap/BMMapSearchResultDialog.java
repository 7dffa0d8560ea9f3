/*
 * Lists nearby search results passed in as JSON text and reopens the map on the one the user taps.
 * init parses the "list" and "cate" extras, shows the result count and hands the array to the list
 * widget with this activity as delegate. onBindData fills each row with a name, a distance in
 * metres or kilometres and an address whose format depends on the category. It also sets a click
 * action that starts the map screen with that item's lat, lng and name, then finishes this screen.
 */
package com.dordator.android.spsp.app.activitys.BMMap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.core.utils.StringUtils;
import com.dordator.android.spsp.BaseAppActivity;
import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.models.AddressModel;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;
import com.dordator.android.weight.listViews.decoration.DividerItemDecoration;

import java.text.DecimalFormat;

@ContentView(R.layout.dialog_bm_map_serarch_result)
public class BMMapSearchResultDialog extends BaseAppActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyListView)
    private RecyclerView recyListView;

    @ViewInject(R.id.txtResultCount)
    private TextView txtResultCount;

    /**
     * Backing data for the list; every bound position indexes into this array.
     */
    private JSONArray array;
    /**
     * Overwritten on every bind, so it only holds the name of the row bound most recently.
     */
    private String authname;
    private String areaId;
    /**
     * "1" or "2" as sent by the map screen; it chooses how each row's address is built.
     */
    private String cate;
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String list=bundle.getString("list");
            array= JSON.parseArray(list);
            cate=bundle.getString("cate");
            // For example, three results show as "共找到3个相关结果".
            txtResultCount.setText("共找到"+array.size()+"个相关结果");
        }

        recyListView.getRecyclerView().addItemDecoration(new DividerItemDecoration(this, 1, false));
        recyListView.setDataSource(array);
        recyListView.setDelegate(this);
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the list widget adds the row itself while
        // the layout params still apply.
        View view = LayoutInflater.from(this).inflate(R.layout.list_item_bm_serach_result, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        MyViewHolder vh = (MyViewHolder) holder;

        final JSONObject object = array.getJSONObject(position);

        if(object!=null){
           authname=object.getString("authName");
           vh.txtName.setText(authname);
           long distance=object.getLong("distance");
            // Values below 1000 show as whole metres, e.g. 850 gives "距离850M"; larger ones are
            // divided by 1000 and formatted to one decimal, e.g. 2360 gives 2.36 and then
            // "距离2.4KM".
            if(distance<1000) {
                int dt = (int)distance;
                try {
                    vh.txtDistances.setText("距离" + dt + "M");
                }catch (Exception e){}
            }
            else
            {
                double dt=distance;
                try {
                    DecimalFormat df = new DecimalFormat(".0");
                    vh.txtDistances.setText("距离" + df.format((dt / 1000)) + "KM");
                }catch (Exception e){}
            }
            String authaddress= object.getString("authAddress");
            // Cleared first because row views are reused; a category other than "1" or "2" leaves
            // the address blank.
            vh.txtAddress.setText("");
            if(cate.equals("1")) {
                if (!StringUtils.isEmpty(authaddress)) {
                    // For category 1, authAddress holds a JSON object string that is parsed into
                    // AddressModel; the row shows its address name followed by its detail.
                    AddressModel am = JSON.parseObject(object.getString("authAddress"), AddressModel.class);

                    if (am != null) {
                        String address = Helper.value(am.getAddressName(), "");
                        vh.txtAddress.setText(ValueUtils.getValue(address) + Helper.value(ValueUtils.getValue(am.getAddressDetail()), ""));
                    }
                }
            }else if(cate.equals("2"))
            {
                // For category 2, authAddress is plain text and is shown as it is.
                vh.txtAddress.setText(Helper.value(authaddress, ""));
            }

        }
        // Set on every bind, replacing the listener left by the row this reused view showed
        // before; it captures this position's object.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Double lat=object.getDouble("lat");
                Double lng=object.getDouble("lng");
                Bundle bundle=new Bundle();
                bundle.putDouble("lat",lat);
                bundle.putDouble("lng",lng);
                bundle.putString("name",object.getString("authName"));
                //弹出地图定位相关内容
                startActivity(BMIndexActivity.class,"便民地图",bundle);
                // Finishing drops the list from the back stack; the map screen gets a nonzero lat
                // and takes its marker branch.
                BMMapSearchResultDialog.this.finish();
            }
        });

    }


    /**
     * Looks up the name, distance and address views once per row view; its own click handlers do
     * nothing, since taps go through the listener set in onBindData.
     */
    private class MyViewHolder extends BaseViewHolder {

        private TextView txtName;

        private TextView txtDistances;

        private TextView txtAddress;

        private TextView txtDiTel;

        private TextView txtTel;
        public MyViewHolder(View itemView) {
            super(itemView);
            txtName=(TextView) itemView.findViewById(R.id.txtName);
            txtDistances=(TextView) itemView.findViewById(R.id.txtDistances);
            txtAddress=(TextView) itemView.findViewById(R.id.txtAddress);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
