/*
 * Feeds a list of Shoes into a spinner, labelling each entry as its model's brand name and model
 * name joined by a space. Drop-down rows are given a 50dp minimum height, right alignment, and
 * white text for shoes on duty or gray text otherwise.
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

public class AdapterShoes extends ArrayAdapter<Shoes> {

    private Context mContext;
    private ArrayList<Shoes> list;

    public AdapterShoes(Context context, int resourceId, ArrayList<Shoes> list) {
        super(context, resourceId, list );
        this.list = list;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout passed to the constructor must produce a TextView, or this cast throws.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Shoes item = getItem(position);
        view.setText(getShoesName(item));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row is built from the same layout as the closed view and then restyled.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setMinHeight(UtilsMgr.dpToPixel(mContext, 50));
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        Shoes item = getItem(position);
        view.setText(getShoesName(item));

        if (item.isDuty()) {
            view.setTextColor(Color.WHITE);
        } else {
            view.setTextColor(Color.GRAY);
        }

        return view;
    }

    private String getShoesName(Shoes shoes) {
        return shoes.getModel().getBrandName() + " " + shoes.getModel().getName();
    }

}
