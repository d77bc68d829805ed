/*
 * Feeds a popup's single-choice list from a SparseArray of sort states, drawing each one as the
 * platform's single-choice row with its text and checked flag. replaceData swaps in a whole new
 * array and asks the list to redraw. getView reuses a recycled row when it gets one, which works
 * because every row uses the same layout.
 */
package com.pelsavio.directpass.fragment.passcard;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelsavio.directpass.model.PopupSortState;

/**
 * The rows of the list screens' sort popup: one checkable row per order, the chosen one checked.
 * Position n shows the state under key n.
 */
public class PopupSortListAdapter extends BaseAdapter {
    private SparseArray<PopupSortState> mStates;

    public PopupSortListAdapter(SparseArray<PopupSortState> states) {
        mStates = states;
    }

    public void replaceData(SparseArray<PopupSortState> states) {
        mStates = states;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStates.size();
    }

    @Override
    public PopupSortState getItem(int position) {
        // Looks the position up as a key, not as an index, while getCount is the number of
        // entries, so the keys must run from 0 to size-1 for every position to find its state.
        return mStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView can only be a row this adapter inflated with the one layout, so
        // the cast holds; attachToRoot is false because the list attaches the row itself.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        PopupSortState state = getItem(position);
        row.setText(state.text);
        row.setChecked(state.selected);
        return row;
    }
}
