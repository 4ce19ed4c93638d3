/*
 * Backs a list view of RankingItem rows, drawing each one through GroupRankingItemView with the
 * ranking type fixed at construction, and hides the given progress bar once data arrives.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.miviria.hikingmap.views.GroupRankingItemView;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<RankingItem> rankingArrayList;
	private ProgressBar mLoadBar;
	private int rankingType;
	
	public RankingAdapter(Context mContext, ProgressBar mLoadBar, int rankingType){
		this.mContext = mContext;
		this.mLoadBar = mLoadBar;
		this.rankingType = rankingType;
	}
	
	/**
	 * The first non-null batch is adopted as the backing list itself, so later clear and addAll
	 * calls change the caller's list. isRefresh matters only once a list is held, and this method
	 * does not call notifyDataSetChanged.
	 */
	public void add(ArrayList<RankingItem> rankingArrayList, boolean isRefresh){
		if(this.rankingArrayList == null){
			this.rankingArrayList = rankingArrayList;
		}else{
			if(isRefresh) clear();
            if(rankingArrayList!=null) this.rankingArrayList.addAll(rankingArrayList);
		}
		if(mLoadBar!=null) mLoadBar.setVisibility(View.GONE);
	}
	
	public void clear(){
		if(rankingArrayList != null) rankingArrayList.clear();
	}
	
	@Override
	public int getCount() {
		if(rankingArrayList!=null)
			return rankingArrayList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < rankingArrayList.size()) {
            return rankingArrayList.get(position);
        }
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingItem rankingItem = (RankingItem) getItem(position);
		
		// A new GroupRankingItemView is built on every call and given convertView; rankingItem is
		// null for an out-of-range position.
		View v = new GroupRankingItemView(mContext, convertView, rankingType, rankingItem).getView();
		return v;
	}

}
