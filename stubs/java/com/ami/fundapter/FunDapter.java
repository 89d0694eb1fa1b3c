// Stand-in for FunDapter (com.ami.fundapter, not served): a small working list adapter that
// inflates a row layout and fills it as its BindDictionary says.
package com.ami.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of items shown with one layout, bound by a {@link BindDictionary}.
 */
public class FunDapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutResource;
    private final BindDictionary<T> mDictionary;
    private List<T> mItems;

    public FunDapter(Context context, List<T> items, int layoutResource, BindDictionary<T> dictionary) {
        mContext = context;
        mItems = items;
        mLayoutResource = layoutResource;
        mDictionary = dictionary;
    }

    /** Shows items instead of the current list. */
    public void updateData(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mLayoutResource, parent, false);
        mDictionary.bind(row, getItem(position), position);
        return row;
    }
}
