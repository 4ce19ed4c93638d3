/*
 * Backs a sticky-header list of messages kept in one MyMessage list. Each row is built by
 * MessageViewNew, and its member and image clicks are forwarded to the listener set through
 * onMessageClickListener. Headers group adjacent rows by the day value Consts.getDayOfYear gives
 * for each message's creation time. Each header shows that time formatted by
 * Consts.getDateFormatWithType with type 4. add, append and insert change the list and then call
 * notifyDataSetChanged so the view redraws.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.MessageViewNew;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MessageAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = "MessageAdapter";
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<MyMessage> mList;


    public MessageAdapter(Context context){
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public interface MessageAdapterListener{
        void onMemberClick(MyMessage myMessage);
        void onImageClick(MyMessage myMessage);
    }

    /**
     * Stays null until onMessageClickListener is called, and row clicks are ignored while it is
     * null.
     */
    private MessageAdapterListener listener = null;
    public void onMessageClickListener(MessageAdapterListener listener){
        this.listener = listener;
    }

    private void initMessageList(){
        if(mList == null){
            mList = new ArrayList<>();
        }
    }

    /**
     * On the first call the passed list itself becomes the backing list. Later, result true
     * replaces the contents and false appends to them. A null list on the first call leaves the
     * adapter empty (count 0).
     */
    public void add(ArrayList<MyMessage> arrayList,  boolean result){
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

    /**
     * Null entries are skipped, but the argument itself must not be null because the for-each
     * would throw.
     */
    public void append(ArrayList<MyMessage> messageArrayList){
        initMessageList();
        for(MyMessage myMessage: messageArrayList){
            if(myMessage != null ){
                mList.add(myMessage);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the new messages in front: the current messages are appended to the passed list, and
     * that list becomes the backing list. E.g. current [C, D] plus insert [A, B] gives [A, B, C,
     * D].
     */
    public void insert(ArrayList<MyMessage> myMessages){
        initMessageList();
        if(myMessages!=null){
            myMessages.addAll(mList);
            mList = myMessages;
        }
        notifyDataSetChanged();
    }

    public void clear(){
        if(mList!=null) {
            mList.clear();
        }
    }

    class HeaderViewHolder{
        LinearLayout layout;
        TextView textView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_message_header, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.viewMyMessageHeader_item);
            holder.textView = (TextView) convertView.findViewById(R.id.viewMyMessageHeader_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text comes from the first message of its group as the library asks for it by
        // position.
        MyMessage myMessage = getItem(position);
        holder.textView.setText(Consts.getDateFormatWithType(myMessage.getCreateTime(), 4));
        return convertView;
    }

    /**
     * Messages with the same day value share one header id, so consecutive messages from one day
     * sit under one header. A position without an item gives 0.
     */
    @Override
    public long getHeaderId(int i) {
        long rid = 0;
        MyMessage myMessage = getItem(i);
        if(myMessage!=null) {
            rid = Consts.getDayOfYear(myMessage.getCreateTime());
        }
        return rid;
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
    public MyMessage getItem(int position) {
        MyMessage myMessage = null;
        // Positions outside the list give null.
        if(position >=0 && position < mList.size()){
            myMessage = mList.get(position);
        }
        return myMessage;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyMessage myMessage = getItem(position);
        // A new MessageViewNew is made for every row and is handed convertView to reuse. The view
        // it returns is the one the list shows.
        MessageViewNew messageViewNew = new MessageViewNew(mContext, convertView, myMessage);
        messageViewNew.onImageClickListener(new MessageViewNew.ImageClickListener() {
            @Override
            public void onClickMember(MyMessage myMessage) {
                if(listener != null){
                    listener.onMemberClick(myMessage);
                }
            }

            @Override
            public void onImageClick(MyMessage myMessage) {
                if(listener != null){
                    listener.onImageClick(myMessage);
                }
            }
        });
        return messageViewNew.getView();
    }


}
