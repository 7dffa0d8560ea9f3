/*
 * Tests the custom RecyclerView wrapper and UITableView from outside, with rows from a delegate
 * that makes fixed-height TextViews bound from the same list the view holds. Views are measured
 * and laid out by hand at a fixed width, so row counts, heights and scroll limits follow from row
 * height times item count. The first test covers the empty message, an in-place data change and
 * the height reported by FullyGridLayoutManager. The second covers the refresh on initLoad and
 * when PullCallback receives onLoadMore.
 */
package com.dordator.android.weight.listViews;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dordator.android.weight.listViews.manager.FullyGridLayoutManager;
import com.dordator.android.weight.listViews.pullloadview.PullCallback;
import com.dordator.android.weight.listViews.pullloadview.UITableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表控件：空提示、经 delegate 绑定行、内容高度回调、下拉刷新与上拉加载。
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** 每行是一个固定高度的 TextView，显示对应的数据 */
    private static UITableViewDelegate rows(final List<?> data, final int rowHeight) {
        // The delegate keeps a reference to data, not a copy, so items added to that list later
        // are bound without a new delegate.
        return new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                // BaseViewHolder requires click and long-click handlers; these do nothing.
                return new BaseViewHolder(view) {
                    @Override
                    public void onClick(View v) {
                    }

                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                };
            }

            @Override
            public void onBindData(BaseViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(data.get(position)));
            }
        };
    }

    private static void layout(View view, int width, int heightSpec) {
        // Width is exact; the height spec is passed through, so a test can ask for unconstrained
        // content height or a fixed viewport.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static TextView emptyView(ViewGroup list) {
        // Only direct children are searched, so the row TextViews inside the inner RecyclerView
        // are never mistaken for the empty message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) return (TextView) list.getChildAt(i);
        }
        // Fails the test when the wrapper has no TextView child at all.
        throw new AssertionError("no empty view");
    }

    @Test
    public void showsMessageWhenEmptyAndBindsEveryItem() {
        RecyclerView list = new RecyclerView(context, null);
        final int[] reported = {-1};
        // One column. getH receives the content height in pixels; the holder starts at -1, so a
        // callback that never fired shows up.
        list.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(context, 1, "t", new FullyGridLayoutManager.getH() {
            @Override
            public void getH(int heightPx) {
                reported[0] = heightPx;
            }
        }));
        List<String> data = new ArrayList<>();
        list.setDataSource(data);
        list.setDelegate(rows(data, 50));
        list.setTextViewMessage("暂无记录");
        // UNSPECIFIED height lets the list take its full content height.
        layout(list, 480, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(View.VISIBLE, emptyView(list).getVisibility());
        assertEquals("暂无记录", emptyView(list).getText().toString());

        // 原地修改后再次设置，内容高度按全部行量出（可放进 ScrollView）
        data.addAll(Arrays.asList("a", "b", "c"));
        // The same list instance now holds three items; setDataSource is called again so the
        // wrapper picks up the change.
        list.setDataSource(data);
        layout(list, 480, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        android.support.v7.widget.RecyclerView inner = list.getRecyclerView();
        assertEquals(View.GONE, emptyView(list).getVisibility());
        assertEquals(3, inner.getAdapter().getItemCount());
        // All three rows become children because the height is unconstrained.
        assertEquals(3, inner.getChildCount());
        assertEquals("c", ((TextView) inner.getChildAt(2)).getText().toString());
        // Three rows of 50 px: 3 x 50 = 150, both reported through getH and taken as the wrapper's
        // measured height.
        assertEquals(150, reported[0]);
        assertEquals(150, list.getMeasuredHeight());
    }

    @Test
    public void refreshesOnInitLoadAndLoadsMoreOnlyWhenIdle() {
        UITableView table = new UITableView(context, null);
        JSONArray data = new JSONArray();
        // Thirty rows of 100 px give 3000 px of content in a 1000 px viewport, so the list can
        // scroll.
        for (int i = 0; i < 30; i++) data.add("row" + i);
        table.setDataSource(data);
        table.setDelegate(rows(data, 100));
        table.isLoadMoreEnabled(true);
        final boolean[] loading = {true};
        // Index 0 counts onLoadMore and index 1 counts onRefresh; loading feeds isLoading and
        // starts true.
        final int[] calls = new int[2];
        table.setPullCallback(new PullCallback() {
            @Override
            public void onLoadMore() {
                calls[0]++;
            }

            @Override
            public void onRefresh() {
                calls[1]++;
            }

            @Override
            public boolean isLoading() {
                return loading[0];
            }

            @Override
            public boolean hasLoadedAllItems() {
                return false;
            }
        });
        layout(table, 480, View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));

        table.initLoad();
        // initLoad fires onRefresh once.
        assertEquals(1, calls[1]);

        // 滑到底，但调用方正在加载：不触发
        table.getRecyclerView().scrollBy(0, 5000);
        // 5000 px is past the end, so the list stops at the bottom.
        assertEquals(0, calls[0]);

        // 空闲时再次滑到底：触发一次
        loading[0] = false;
        // Moving up 300 px leaves the bottom, so nothing fires even though loading is now false.
        table.getRecyclerView().scrollBy(0, -300);
        assertEquals(0, calls[0]);
        table.getRecyclerView().scrollBy(0, 300);
        // Returning to the bottom while idle fires onLoadMore exactly once.
        assertEquals(1, calls[0]);
    }
}
