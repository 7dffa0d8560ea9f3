/*
 * Binds a list of SortPersonModel rows to a list view and reuses row views through a ViewHolder
 * kept in each view's tag. Each row decides whether to show its letter header by calling this
 * adapter's own SectionIndexer methods: getSectionForPosition gives the row's first sort letter,
 * and getPositionForSection finds the first row with that letter. The header therefore appears
 * only on that first row. The list is kept as passed and is not sorted here, so rows sharing a
 * letter must already be adjacent for each group to get exactly one header. Subclasses set the
 * protected showMobile flag to choose between the full and the masked number.
 */
package com.dordator.android.spsp.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dordator.android.spsp.R;
import com.dordator.android.spsp.app.models.SortPersonModel;
import com.dordator.android.spsp.app.utils.ValueUtils;
import com.dordator.android.spsp.base.utils.Helper;

import java.util.List;

/**
 * 通讯录（单位从业人员 MyUnitListSortModel、组织人员 OrgListSortModel 共用）：按首字母分组（每组第一行显示字母），每行姓名、手机、身份
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    /**
     * Held by reference, so the caller's later changes appear after notifyDataSetChanged; a null
     * list gives a count of zero.
     */
    private final List<? extends SortPersonModel> list;
    /** 是否显示完整手机号，否则中间四位打星 */
    protected boolean showMobile = true;

    public SortAdapter(Context context, List<? extends SortPersonModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate only when there is no recycled view; the holder stored as the tag lets recycled
        // rows skip the four findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_person, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.role = (TextView) convertView.findViewById(R.id.role);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortPersonModel model = list.get(position);
        //每组第一行显示字母
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(Helper.value(model.getRealName(), ""));
        String tel = Helper.value(model.getMobile(), "");
        holder.mobile.setText(showMobile ? tel : ValueUtils.addHideStr(tel, "*", 3, 4));
        // Only "1" and "3" get their own labels; "2", null or any other code falls to the
        // ordinary-employee label.
        if ("1".equals(model.ownerCode())) {
            holder.role.setText("法人");
        } else if ("3".equals(model.ownerCode())) {
            holder.role.setText("管理员");
        } else {
            holder.role.setText("普通员工");
        }
        return convertView;
    }

    /** 该位置所在分组的首字母（字符值），越界时为空格 */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount() || list.get(position).getSortLetters() == null
                || list.get(position).getSortLetters().isEmpty()) {
            // A row with a null or empty letter also lands here. getPositionForSection skips such
            // rows, so for them it returns -1 unless some row's letters begin with a space, and
            // the header stays hidden.
            return ' ';
        }
        return list.get(position).getSortLetters().charAt(0);
    }

    /** 首字母为 section 的第一行，没有为 -1 */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            if (letters != null && !letters.isEmpty() && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Caches the four text views of one inflated row.
     */
    private static class ViewHolder {
        TextView catalog;
        TextView name;
        TextView mobile;
        TextView role;
    }
}
