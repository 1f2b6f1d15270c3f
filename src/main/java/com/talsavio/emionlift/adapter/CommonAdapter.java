/*
 * Base ListView adapter: each row comes from ViewHolder.get, so rows are inflated from
 * mItemLayoutId once and then reused, and the subclass's convert fills the row for the item at
 * that position.
 */
package com.talsavio.emionlift.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items: each row is inflated from one layout and filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convert runs for every shown row, new or recycled, so it must set each view it uses; a
        // reused row still holds the previous item's values.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);
}
