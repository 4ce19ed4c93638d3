/*
 * Backs a list view of RecordSummaryNew rows drawn by RecordSummaryItemView and forwards each
 * row's click to one adapter-level listener.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.miviria.hikingmap.views.RecordSummaryItemView;

import java.util.ArrayList;

public class RecordSummaryNewAdapter extends BaseAdapter {
	
	public interface AdapterListener{
		public void onClick(RecordSummaryNew summary);
	}
	
	ArrayList<RecordSummaryNew> summaryNews;
	private Context mContext;
	private AdapterListener listener = null;
	
	public RecordSummaryNewAdapter(Context context){
		mContext = context;
	}
	
	public void setAdapterListener(AdapterListener listener){
		this.listener = listener;
	}
	
	/**
	 * The first non-null batch becomes the backing list by reference, so clear also empties the
	 * caller's list; isRefresh has an effect only once a list is held. Observers are notified on
	 * every call, even when nothing changed.
	 */
	public void add(ArrayList<RecordSummaryNew> summaryNews, boolean isRefresh){
		if(this.summaryNews == null){
			this.summaryNews = summaryNews;
		}else{
			if(isRefresh) clear();
            if(summaryNews!=null) this.summaryNews.addAll(summaryNews);
		}
		notifyDataSetChanged();
	}
	
	public void clear(){
		if(summaryNews != null) summaryNews.clear();
	}
	
	@Override
	public int getCount() {
		if(summaryNews!=null)
			return summaryNews.size();
		else
			return 0;
	}

	@Override
	public RecordSummaryNew getItem(int position) {
		if (position >= 0 && position < summaryNews.size()) {
            return summaryNews.get(position);
        }
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordSummaryNew summaryNew = getItem(position);
		RecordSummaryItemView itemView = new RecordSummaryItemView(mContext, convertView, summaryNew);
		itemView.setRecordSummaryItemListener(new RecordSummaryItemView.RecordSummaryItemListener() {
			
			@Override
			public void onClick(RecordSummaryNew summaryNew) {
				// The listener field is read at click time, so a listener set after the rows are
				// built still receives clicks; if none is set, clicks are ignored.
				if(listener != null) listener.onClick(summaryNew);
			}
		});
		return itemView.getView(); 
	}

}
