/*
 * Backs a spinner whose items are colour ints. addAll appends colours and notifies the spinner,
 * and getView inflates or reuses a spinner_color view and paints its whole background with the
 * item's colour.
 */
package com.callerix.now.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.callerix.now.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The caption colour spinner's adapter: each item is a colour (an Integer), shown as a swatch of
 * the spinner_color layout.
 */
public class SpinnerColorAdapter extends BaseAdapter {

    /**
     * Appended to and never cleared, so duplicates stay and a second addAll adds to the list
     * rather than replacing it.
     */
    private final List<Integer> mColors = new ArrayList<>();

    public void addAll(ArrayList<Integer> colors) {
        mColors.addAll(colors);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mColors.size();
    }

    @Override
    public Integer getItem(int position) {
        return mColors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; the list only grows at its end, so an item's id never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_color, parent, false);
        }
        // This runs on every call, including reused views, so a recycled swatch never shows the
        // colour it had before.
        view.setBackgroundColor(getItem(position));
        return view;
    }
}
