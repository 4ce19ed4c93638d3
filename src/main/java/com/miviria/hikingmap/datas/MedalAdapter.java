/*
 * Feeds a list of Medal objects to an Android list view, building each row with MedalView. Callers
 * push data in through add, which either adopts the given list or appends to the one it already
 * holds.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.MedalView;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter{
    @SuppressWarnings("unused")
    private static final String TAG = "MedalAdapter";
    private Context mContext;
    private ArrayList<Medal> medalArrayList;
    private AdapterListener listener = null;
    public interface AdapterListener{
    	public void onClick(String userId);
    }
    
    public void setAdapterListener(AdapterListener listener){
    	this.listener = listener;
    }

    public MedalAdapter(Context context){
        mContext = context;
    }

    /**
     * The first call keeps the caller's list itself, so later add or clear calls change that same
     * list. A null list is kept as null on the first call; after that, clear=true empties the held
     * list before appending.
     */
    public void add(ArrayList<Medal> medals, boolean clear){
        if(medalArrayList == null)
        	medalArrayList = medals;
        else{
        	if(clear)
        		medalArrayList.clear();
        	if(medals != null)
        		medalArrayList.addAll(medals);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the view refreshes only on the next notify, such as
     * from add.
     */
    public void clear(){
        if(medalArrayList != null)
            medalArrayList.clear();
    }

    public int getCount() {
    	if( medalArrayList != null )
    		return medalArrayList.size();
        return 0;
    }

    /**
     * Out-of-range positions return null rather than throwing.
     */
    public Object getItem(int position) {
        Object object = null;
        if(position >= 0 && position < medalArrayList.size())
        {
        	object = medalArrayList.get(position);
        }
        return object;
    }

    public long getItemId(int positon) {
        return positon;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Medal medal = (Medal)getItem(position);
        // A new MedalView is created for every row, with convertView passed in for reuse.
        return new MedalView(mContext, convertView, medal, false, 0, 0).getView();
    }

}
