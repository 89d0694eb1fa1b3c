// Stand-in for CommonsWare's MergeAdapter (cwac-merge, not served): a small working adapter that
// shows several adapters and single views as one list.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins its pieces end to end, in the order they were added; a change in a piece is a change
 * of the whole.
 */
public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mPieces = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** Appends the items of adapter. */
    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /** Appends view as one item that can't be clicked. */
    public void addView(View view) {
        addAdapter(new ViewPiece(view));
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    /** @return the index of the piece holding position; position minus the items before it in offset[0] */
    private int pieceAt(int position, int[] offset) {
        for (int i = 0; i < mPieces.size(); i++) {
            int count = mPieces.get(i).getCount();
            if (position < count) {
                offset[0] = position;
                return i;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        return mPieces.get(pieceAt(position, local)).getItem(local[0]);
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        return mPieces.get(pieceAt(position, local)).getItemId(local[0]);
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (ListAdapter piece : mPieces) {
            types += piece.getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    /** Types of each piece are numbered after those of the pieces before it. */
    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        int index = pieceAt(position, local);
        int type = mPieces.get(index).getItemViewType(local[0]);
        if (type < 0) {
            return type;
        }
        for (int i = 0; i < index; i++) {
            type += mPieces.get(i).getViewTypeCount();
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        return mPieces.get(pieceAt(position, local)).isEnabled(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        return mPieces.get(pieceAt(position, local)).getView(local[0], convertView, parent);
    }

    /** One fixed view as a piece. */
    private static final class ViewPiece extends BaseAdapter {
        private final View mView;

        ViewPiece(View view) {
            mView = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return mView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mView;
        }
    }
}
