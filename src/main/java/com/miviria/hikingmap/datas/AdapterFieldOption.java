/*
 * Supplies FieldOption values to an AdapterView as rows of white text, with position 0 treated as
 * a gray, disabled placeholder that the user cannot select. isEnabled and getView both single out
 * index 0, so the first entry in the list must be the prompt and not a real option.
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

public class AdapterFieldOption extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<FieldOption> arrayList;

    public AdapterFieldOption(Context c, ArrayList<FieldOption> list){
        mContext = c;

        mInflater = LayoutInflater.from(mContext);
        arrayList = list;
    }

    private class ViewHolder{
        TextView textView;
    }

    @Override
    public int getCount() {
        if (arrayList != null){
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public FieldOption getItem(int i) {
        if (arrayList != null){
            return arrayList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for position 0 is what stops the widget from letting the user pick the
        // placeholder.
        boolean enabled = position != 0;
        super.isEnabled(position);
        return enabled;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Each row is inflated only once; its holder is stored in the view's tag so that reused
        // views skip findViewById.
        if (view == null){
            view = mInflater.inflate(R.layout.text_right_white, null);
            holder = new ViewHolder();

            holder.textView = view.findViewById(R.id.textView);

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        FieldOption item = getItem(i);

        holder.textView.setText(item.getValue());
        // The color and enabled state are reset on every call because a reused view may have been
        // row 0 and would otherwise stay gray and disabled.
        holder.textView.setTextColor(Color.WHITE);

        view.setEnabled(true);

        if (i == 0){
            view.setEnabled(false);
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.gray_bg));
        }

        return view;
    }
}
