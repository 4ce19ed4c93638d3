/*
 * Supplies donation units to a list-style widget as single text rows showing each unit's name.
 * Rows reuse convertView and keep their TextView in a holder stored as the view's tag. add
 * replaces or extends the list and then notifies observers.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class AdapterDonateUnit extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<DonateUnit> mList;

    public AdapterDonateUnit(Context context, ArrayList<DonateUnit> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mList = list;
    }

    /**
     * Adopts the given list when none is held. Otherwise it clears on isReset and appends a
     * non-null list.
     */
    public void add(ArrayList<DonateUnit> list, boolean isReset) {
        if (mList == null) {
            mList = list;
        } else {
            if (isReset) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /* implement methods */
    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public DonateUnit getItem(int position) {
        // Returns null when no list is held. Otherwise the position must be in range.
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (convertView == null) {
            // A new row is inflated only when no view is offered for reuse, and its holder is
            // stored as the tag for later calls.
            convertView = mInflater.inflate(R.layout.text_right_white, null);

            viewHolder = new ViewHolder();

            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DonateUnit unit = getItem(index);

        // Size, text and colour are set on every call, because a reused view may come from any
        // row.
        viewHolder.textView.setTextSize(14f);
        viewHolder.textView.setText(unit.getName());
        viewHolder.textView.setTextColor(Color.BLACK);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
