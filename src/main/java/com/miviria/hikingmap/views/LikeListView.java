/*
 * Drives a ListView of Like rows for the given rid. The constructor reads the distance unit and
 * string manager from MwPref, attaches a LikeAdapter, and starts getLikeListRecordTask with the
 * list's context, the adapter, rid and like_type. addFriends and clearFriends change the adapter's
 * list and then call notifyDataSetChanged so the ListView redraws.
 */
package com.miviria.hikingmap.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.frgs.utils.getLikeListRecordTask;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class LikeListView {
	MwPref					_pref;
	int						_user_unit;
	MWStringMgr				_str_mgr;
	String					_rid;
	ListView				_like_list;
	LikeAdapter				_like_adapter;
	boolean					_search_mode	= false;
	String					_search_str		= null;
	Event					_evt			= null;

	public LikeListView(MwPref pref, ListView like_list, Event evt, String rid, int like_type) {
		_pref = pref;
		_user_unit = _pref.getUserDistanceUnit();
		_like_list = like_list;
		_like_adapter = new LikeAdapter();
		_rid = rid;
		_str_mgr = _pref.getStrMgr();

		_like_list.setAdapter(_like_adapter);
		_evt = evt;
		_search_mode = false;

		new getLikeListRecordTask(_like_list.getContext(), _like_adapter, _rid, like_type).execute();
	}

	public void addFriends(ArrayList<Like> likes, boolean clear) {
		if (_like_adapter != null) {
			_like_adapter.add(likes, clear);
			_like_adapter.notifyDataSetChanged();
		}
	}

	public void clearFriends() {
		if (_like_adapter != null) {
			_like_adapter.clear();
			_like_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rows are built by LikeItemView on every getView call, using the unit and string manager of
	 * the enclosing view.
	 */
	public class LikeAdapter extends BaseAdapter {
		private ArrayList<Like> _like_list;

		/**
		 * The first call with a non-null list keeps that list object itself, so later calls change
		 * the caller's list. After that, clear empties it first and the new items are appended.
		 * Example: add([a,b], false) then add([c], true) leaves [c].
		 */
		public void add(ArrayList<Like> likes, boolean clear) {
			if (_like_list == null) {
				_like_list = likes;
			} else {
				if (clear) {
					_like_list.clear();
				}
				if (likes != null) {
					_like_list.addAll(likes);
				}
			}
		}

		public void clear() {
			if (_like_list != null) {
				_like_list.clear();
			}
		}

		@Override
		public int getCount() {
			// Reports 0 until a non-null list has been added.
			if (_like_list != null) {
				return _like_list.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Always null; rows are read through getFriend instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		Like getFriend(int position) {
			// Returns null for an out-of-range position instead of throwing.
			if (position >= 0 && position < _like_list.size()) {
				return _like_list.get(position);
			} else {
				return null;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// For a recycled row the new LikeItemView is not kept, because its constructor has
			// already rebound convertView, which is returned as it is.
			if (convertView == null) {
				Like like = getFriend(position);
				return new LikeItemView(parent, null, _user_unit, like, _str_mgr).getView();
			} else {
				Like like = getFriend(position);
				new LikeItemView(parent, convertView, _user_unit, like, _str_mgr);
				return convertView;
			}
		}
	}

	public enum EventType {
		NONE, SCROLL_UP, SCROLL_DOWN,
	}

	public interface Event {
		void doAction(EventType evt);
	}

	public void setSearchMode(boolean mode, String str) {

	}
}
