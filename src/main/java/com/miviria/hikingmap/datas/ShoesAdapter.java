/*
 * Supplies shoe rows to an AdapterView, building each row through ShoesItemViewNew and relaying
 * row clicks to a single ShoesAdapterListener. Data comes in through add, which either adopts the
 * given list or appends to the held one, optionally clearing it first.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.ShoesItemViewNew;

import java.util.ArrayList;

public class ShoesAdapter extends BaseAdapter{
    private static final String TAG = "ShoesAdapter";

    private Context mContext;
    private ArrayList<Shoes> shoesArrayList;
    private ShoesAdapterListener listener = null;

    public ShoesAdapter(Context context){
        mContext = context;

    }

    public void setAdapterListener(ShoesAdapterListener listener){
        this.listener = listener;
    }

    /**
     * The first call keeps the caller's list object itself, so a later clear or add changes that
     * list too, and a null first argument leaves the adapter empty. After that, isRemove true
     * replaces the contents instead of appending.
     */
    public void add(ArrayList<Shoes> data, boolean isRemove){
        if(shoesArrayList == null){
            shoesArrayList = data;
        }else{
            if(isRemove)
                shoesArrayList.clear();

            if(data != null)
                shoesArrayList.addAll(data);
        }

        notifyDataSetChanged();
    }

    /**
     * Observers are not notified, so the list on screen changes only at the next
     * notifyDataSetChanged, such as the one add makes.
     */
    public void clear(){
        if(shoesArrayList != null){
            shoesArrayList.clear();
        }
    }

    @Override
    public int getCount() {
        if(shoesArrayList != null)
            return shoesArrayList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null, which getView passes on to ShoesItemViewNew.
        if(position >= 0 && position < shoesArrayList.size())
            return shoesArrayList.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Shoes shoes = (Shoes)getItem(position);
        // A new ShoesItemViewNew is built on every call and given convertView along with the shoe.
        ShoesItemViewNew sivn = new ShoesItemViewNew(mContext, convertView, shoes);
        sivn.setShoesItemListener(new ShoesItemViewNew.ShoesItemListener() {
            @Override
            public void onClick(Shoes shoes) {
                // Clicks are dropped while no listener is set; the field is read at click time, so
                // a listener set later still takes effect.
                if(listener != null)
                    listener.onClick(shoes);
            }
        });

        return sivn.getView();
    }

    public interface ShoesAdapterListener{
        public void onClick(Shoes shoes);
    }

}
