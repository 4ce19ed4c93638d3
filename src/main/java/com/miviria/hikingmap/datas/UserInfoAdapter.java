/*
 * Supplies MwUserInfo items to an Android list view, drawing each row with a CircleUserView and
 * passing row clicks on to an optional UserInfoAdapterListener. add appends to or replaces the
 * backing list and then refreshes the view, and getView fetches each row's item through getItem.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.CircleUserView;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MwUserInfo> mList = new ArrayList<MwUserInfo>();
    private BezelImageView userIcon;
    /**
     * Stays null until setupUserInfoAdapterListener is called, so clicks made before then are
     * ignored.
     */
    private UserInfoAdapterListener listener = null;

    public interface UserInfoAdapterListener {
        public void onClick(MwUserInfo item);
    }

    public UserInfoAdapter(Context context) {
        mContext = context;
    }

    public void setupUserInfoAdapterListener(UserInfoAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * With reset true, the current items are cleared before list is appended, so add(list, true)
     * replaces the contents. A null list with reset true leaves the adapter empty.
     */
    public void add(ArrayList<MwUserInfo> list, boolean reset) {
        if (mList == null) {
            mList = list;
        } else {
            if (reset)
                mList.clear();
            if (list != null)
                mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (mList != null)
            mList.clear();
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public MwUserInfo getItem(int position) {
        // A position outside 0 to size-1 returns null instead of throwing.
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MwUserInfo item = getItem(position);
        // Each call builds a new CircleUserView from the recycled convertView and the item, and
        // the row returned is v.getView().
        CircleUserView v = new CircleUserView(mContext, convertView, item);
        v.setupViewClickListener(new CircleUserView.ViewClickListener() {
            @Override
            public void onClick(MwUserInfo item) {
                // The listener field is read at click time, so a listener set after the rows are
                // drawn still receives their clicks.
                if (listener != null)
                    listener.onClick(item);
            }
        });
        return v.getView();
    }
}
