/*
 * An ArrayAdapter over Bike items that shows each bike's name in the TextView made from the given
 * resource. Its dropdown rows are also at least 50dp tall, right-aligned, and coloured by duty
 * tag.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

public class AdapterBike extends ArrayAdapter<Bike> {
    private ArrayList<Bike> list;
    private Context mContext;

    public AdapterBike(Context context, int resource, ArrayList<Bike> list) {
        super(context, resource, list);
        this.list = list;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The resource's root must be a TextView, or this cast fails.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Bike bike = getItem(position);
        view.setText(bike.getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // UtilsMgr converts the 50dp minimum to pixels for this context.
        view.setMinHeight(UtilsMgr.dpToPixel(mContext, 50));
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        Bike bike = getItem(position);
        view.setText(bike.getName());

        // Only a duty tag of exactly 1 gives white text; every other value gives gray.
        if (bike.getDutyTag() == 1) {
            view.setTextColor(Color.WHITE);
        } else {
            view.setTextColor(Color.GRAY);
        }

        return view;
    }
}
