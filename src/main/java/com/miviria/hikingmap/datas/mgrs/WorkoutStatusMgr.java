/*
 * Loads the workout status icons from the sport_status_icons array resource and assigns each
 * position a string id. Ids are one-based, so position i has id i+1. The lookups translate between
 * a stored status id and the icon position in a picker.
 */
package com.miviria.hikingmap.datas.mgrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.hikingmap.R;

public class WorkoutStatusMgr {
	int[] _w_res_id_array;
	String[] _w_id_array = null;
	
	public WorkoutStatusMgr( Context context ) {
		//get resource ids
		TypedArray ta = context.getResources().obtainTypedArray(R.array.sport_status_icons);
		_w_res_id_array = new int[ta.length()];
		_w_id_array = new String[ta.length()];
		for( int i = 0; i < ta.length(); i++ ) {
			// An entry that is not a resource reference yields -1 here.
			_w_res_id_array[i] = ta.getResourceId(i, -1);
			_w_id_array[i] = String.valueOf(i+1);
		}
		// The TypedArray is released after all ids have been copied out, so it must not be read
		// after this line.
		ta.recycle();
		parse();
	}

	public int[] getWorkoutStatusResArray() {
		return _w_res_id_array;
	}
	
	public String[] getWorkoutStatusIdArray() {
		return _w_id_array;
	}
	
	/**
	 * An id not in the list maps to position 0. For example, with 4 icons, "3" gives 2 and "9"
	 * gives 0.
	 */
	public int idStr2Pos( String id_str ) {
		int pos = 0;
		for( int i = 0; i < _w_id_array.length; i++ ) {
			if( TextUtils.equals(_w_id_array[i], id_str) ) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	public int id2Pos( int id ) {
		return idStr2Pos( String.valueOf(id));
	}
	
	/**
	 * Inverse of id2Pos for valid positions, e.g. pos 2 returns 3. A position outside the array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int pos2Id( int pos ) {
		return Integer.parseInt( _w_id_array[pos]);
	}
	
	void parse() {}
}
