/*
 * Supplies product sizes to an AdapterView, one text row per size. A size with a quantity of zero
 * or below is disabled and drawn in light gray. From the second row on, such a size also gets a
 * sold-out suffix; the first row is grayed but never suffixed.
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

public class AdapterProductSize extends BaseAdapter {
    private static final String TAG = "AdapterProductSize";

    private Context mContext;
    private LayoutInflater mInflater = null;
    private ArrayList<MallProductSize> mallProductSizes = null;


    public AdapterProductSize(Context context, ArrayList<MallProductSize> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mallProductSizes = list;
    }

    @Override
    public int getCount() {
        return (mallProductSizes != null ? mallProductSizes.size() : 0);
    }

    @Override
    public MallProductSize getItem(int position) {
        return (mallProductSizes != null ? mallProductSizes.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is selectable only while its quantity is above zero.
        boolean isEnable = (mallProductSizes != null && mallProductSizes.get(position).getQuantity() > 0) ? true : false;
        super.isEnabled(position);

        return isEnable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are recycled. A fresh view stores a ViewHolder in its tag, and a reused view reads
        // it back instead of searching the layout again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.text_right_white, null);

            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setEnabled(isEnabled(position));
        MallProductSize productSize = getItem(position);

        String name = productSize.getName();
        int quantity = productSize.getQuantity();

        // White is set on every bind so that a recycled row, grayed earlier for a sold-out size,
        // does not stay gray.
        viewHolder.textView.setTextColor(Color.WHITE);
        if (quantity <= 0) {
            // For example, name "L" with quantity 0 at position 2 becomes "L(" plus the sold-out
            // string plus ")". At position 0 the name is left as it is.
            if (position > 0) {
                name = name + String.format("(%s)", mContext.getString(R.string.item_sold_out));
            }
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.light_gray));
        }
        viewHolder.textView.setText(name);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
