/*
 * Feeds a list view with Friend rows and narrows them by a name search. add fills the master list
 * mList, hides the loading bar and points the displayed list mDataFiltered at it. The Filter
 * builds a new displayed list on a worker thread, and publishResults swaps that list in and
 * refreshes the view. mLock guards mList while it is changed or copied for filtering, and getView
 * builds each row through FriendItemViewNew.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.miviria.hikingmap.views.FriendItemViewNew;

import java.util.ArrayList;
import java.util.List;

public class NewFriendListAdapter extends BaseAdapter implements Filterable {
	private static final String TAG = "NewFriendListAdapter";
	private Context mContext;
	private ProgressBar mLoadBar;
	private ArrayList<Friend> mList = new ArrayList<Friend>();
	private ArrayList<Friend> mDataFiltered = new ArrayList<Friend>();
	private final Object mLock = new Object();
	
	public NewFriendListAdapter(Context context, ProgressBar bar) {
        mContext = context;
        mLoadBar = bar;
    }

	/**
	 * With isRefresh, the old friends are dropped before the new ones are appended; otherwise the
	 * new ones go after the existing ones. A null friends list still empties the list on refresh.
	 */
	public void add(ArrayList<Friend> friends,boolean isRefresh){
		synchronized (mLock) {
			if (mList == null) {
				mList = friends;
			} else {
				if(isRefresh){
					mList.clear();
				}
				if (friends != null) {
					mList.addAll(friends);
				}
			}
		}
		if (mLoadBar != null) {
			mLoadBar.setVisibility(View.GONE);
		}
		
		// After this line mDataFiltered is the same object as mList, so clear() also empties the
		// master list until a filter result replaces mDataFiltered.
		mDataFiltered = mList;
	}
	
	public void clear() {
		synchronized (mLock) {
			if(mDataFiltered!=null){
				mDataFiltered.clear();
			}
		}
	}

	@Override
	public int getCount() {
		return mDataFiltered != null ? mDataFiltered.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, and getView passes that null on to FriendItemViewNew.
		if (position < 0 || position >= mDataFiltered.size()) {
			return null;
		}
		return mDataFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Friend f = (Friend)getItem(position);
		return new FriendItemViewNew(mContext,v,f).getView();
	}
	
	
	/**
	 * Searches the full list, not the filtered one, so friends who were selected and are then
	 * hidden by a search are still returned.
	 */
	public List<Friend> getSelectFriends(){
		List<Friend> myFriends = new ArrayList<Friend>();
		for(Friend f:mList){
			if(f.getSelectStatus())
				myFriends.add(f);
		}
		return myFriends;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults oReturn = new FilterResults();
				// Matching is a case-insensitive substring test on the name, so "ann" matches
				// "Joanna". The master list is copied under mLock so that add can run while the
				// loop iterates.
				if (constraint != null && constraint.length() != 0) {
					List<Friend> results = new ArrayList<Friend>();
					String orig_str = constraint.toString().toUpperCase();
					List<Friend> snapshot;
					synchronized (mLock) {
						snapshot = new ArrayList<Friend>(mList);
					}
					for (Friend f : snapshot) {
						String c = f.getName().toUpperCase();
						if (c.contains(orig_str)) {
							results.add(f);
						}
					}
					oReturn.count = results.size();
					oReturn.values = results;
				} else {
					oReturn.count = mList.size();
					oReturn.values = mList;
				}

				return oReturn;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
				mDataFiltered = (ArrayList<Friend>) arg1.values;
				notifyDataSetChanged();
			}
		};
	}
}
