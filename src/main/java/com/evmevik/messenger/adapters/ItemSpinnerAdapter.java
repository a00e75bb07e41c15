/*
 * Spinner adapter over NamedId items that shows each item's name, with separate layouts for the
 * closed spinner and its drop-down list. Each view is tagged "DROPDOWN" or "NON_DROPDOWN", so a
 * recycled view of the other kind is inflated again instead of reused. setSelectedPosition decides
 * which drop-down row is drawn in grey rather than the lighter spinner grey.
 */
package com.evmevik.messenger.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.ApplicationContext;
import com.evmevik.messenger.model.NamedId;

import java.util.ArrayList;
import java.util.List;

public class ItemSpinnerAdapter extends BaseAdapter {

    private List<NamedId> items = new ArrayList<>();
    LayoutInflater mInflater;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    int selectedPosition;



    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Appends without notifying observers; a spinner already attached redraws only after
     * notifyDataSetChanged.
     */
    public void addAll(List<NamedId> namedIds) {
        items.addAll(namedIds);
    }

    public int getCount() {
        return items.size();
    }

    public NamedId getItemAt(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The tag check keeps a view inflated by getView from being reused as a drop-down row.
        if (view == null || !view.getTag().toString().equals("DROPDOWN")){
            mInflater = LayoutInflater.from(ApplicationContext.getContext());
            view = mInflater.inflate(R.layout.spinner_item_dropdown, parent, false);
            view.setTag("DROPDOWN");
        }

        TextView textView = (TextView) view.findViewById(R.id.item_text);
        if (position == selectedPosition){
            textView.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.grey));
        }else{
            textView.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.grey_spinner));
        }
        textView.setText(getNameAt(position));

        return view;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {
            mInflater = LayoutInflater.from(ApplicationContext.getContext());
            view = mInflater.inflate(R.layout.spinner_item, parent, false);
            view.setTag("NON_DROPDOWN");
        }
        TextView textView = (TextView) view.findViewById(R.id.item_text);
        textView.setText(getNameAt(position));
        textView.setTextColor(ApplicationContext.getContext().getResources().getColor(R.color.dark_grey));
        return view;
    }
    private String getNameAt(int position) {
        // Out-of-range positions, including -1, show an empty name instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position).name : "";
    }

}
