/*
 * List adapter over a list the caller owns. It keeps that reference rather than a copy, so rows
 * the caller adds to the same list appear after notifyDataSetChanged without a new adapter.
 */
package com.pellatro.moa.millionsofallies.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellatro.moa.millionsofallies.R;
import com.pellatro.moa.millionsofallies.entity.RebateSearchData;

import java.util.List;

/**
 * 返利搜索结果：每行显示商品标题和价格
 */
public class RebateSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<RebateSearchData.DataBean> mData;

    public RebateSearchAdapter(Context context, List<RebateSearchData.DataBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id does not follow its row across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; a recycled row gets both
        // texts rebound below, so no stale title or price is left.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_rebate_search, null);
        }
        // The price string is shown as received with a yuan sign in front, so "9.90" displays as
        // "￥9.90".
        RebateSearchData.DataBean bean = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_goods_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("￥" + bean.getPrice());
        return convertView;
    }
}
