/*
 * Feeds a plain list view with MyMessageChannel items, and each row is built by
 * MessageChannelItemView from the channel at that position. The backing list is filled through
 * add, and getCount reports zero until then.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.MessageChannelItemView;

import java.util.ArrayList;

public class MessageChannelAdapter extends BaseAdapter {

    private static final String TAG = "MessageChannelAdapter";
    private Context mContext;
    private ArrayList<MyMessageChannel> mList;


    public MessageChannelAdapter(Context context){
        this.mContext = context;
    }

    /**
     * On the first call the passed list itself becomes the backing list. After that, result true
     * clears the old channels before appending and false just appends.
     */
    public void add(ArrayList<MyMessageChannel> arrayList,  boolean result){
        if(mList == null){
            mList = arrayList;
        }
        else{
            if(result){
                mList.clear();
            }
            if(arrayList!=null) {
                mList.addAll(arrayList);
            }
        }
        notifyDataSetChanged();
    }

    public void clear(){
        if(mList!=null) {
            mList.clear();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if(mList!=null){
            count = mList.size();
        }
        return count;
    }

    @Override
    public MyMessageChannel getItem(int position) {
        MyMessageChannel messageChannel = null;
        // A position outside the list gives null, which is then passed on to the item view.
        if(position >=0 && position < mList.size()){
            messageChannel = mList.get(position);
        }
        return messageChannel;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyMessageChannel myMessageChannel = getItem(position);
        // A new item view wrapper is made for every row and is given convertView so it can reuse
        // the old row.
        MessageChannelItemView messageChannelItemView =
                new MessageChannelItemView(mContext, convertView, myMessageChannel);

        return messageChannelItemView.getView();
    }
}
