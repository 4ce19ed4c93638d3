/*
 * Turns a JSON list of the user's shoes into picker data. It builds a label "brand model" for each
 * shoe, a parallel array of duty flags, and the index of the shoe flagged as default. Position i
 * in each array and in _shoes_list refers to the same shoe. id2Pos maps a stored shoe id back to a
 * position, falling back to the preselected index.
 */
package com.miviria.hikingmap.datas.mgrs;

import android.text.TextUtils;

import com.miviria.hikingmap.datas.Shoes;

import java.util.ArrayList;
import java.util.Arrays;

public class ShoesMgr {
	/**
	 * Starts as an empty list, so a null json_str leaves getShoesNum at 0 without touching the
	 * parser.
	 */
	ArrayList<Shoes> _shoes_list = new ArrayList<Shoes>();
	String[] _shoes_name_array = null;
	Boolean[] shoesDutyArray=null;
	int[] _shoes_id_array = null;
	/**
	 * -1 means no shoes. When shoes exist it becomes 0, or the index of a default shoe.
	 */
	int _preselect_idx = -1;
	
	public ShoesMgr( String json_str ) {
		if( json_str != null )
			_shoes_list = Shoes.getShoes(json_str);
		if( _shoes_list.size() > 0 ) {
			_shoes_name_array = new String[_shoes_list.size()];
			shoesDutyArray = new Boolean[_shoes_list.size()];
			_preselect_idx = 0;
			for( int i = 0; i < _shoes_list.size(); i++ ) {
				Shoes shoes = _shoes_list.get( i );
				_shoes_name_array[i] = shoes.getModel().getBrandName()+" "+shoes.getModel().getName();
				shoesDutyArray[i]=shoes.isDuty();
				// No break, so if several shoes are default, the last one wins.
				if( shoes.isDefault() )
					_preselect_idx = i;
			}
		}
	}
	
	public int getShoesNum() {
		return _shoes_list.size();
	}
	
	public String[] getShoesNameArray() {//get the shoes array
		return _shoes_name_array;
	}

	public Boolean[] getShoesDutyArray() {//get Duty Array
		return shoesDutyArray;
	}
    public ArrayList<String> getShoesNameArrayNew() {
        return new ArrayList<>(Arrays.asList(_shoes_name_array));
    }
    public ArrayList<Boolean> getShoesDutyArrayNew() {
        return new ArrayList<>(Arrays.asList(shoesDutyArray));
    }
	public int getPreselectIdx() {
		return _preselect_idx;
	}
	
	public String getShoesId( int idx ) {
		if( idx >= 0 && idx < _shoes_list.size() )
			return _shoes_list.get(idx).getId();
		else return null;
	}
	
	/**
	 * Unmatched ids fall back to the default shoe's index. For example, 3 shoes with the default
	 * at 2 and an unknown id return 2. With no shoes, -1 is turned into 0. TextUtils.equals treats
	 * two nulls as equal.
	 */
	public int id2Pos( String id_str ) {
		int idx = _preselect_idx;
		for( int i = 0; i < _shoes_list.size(); i++ ) {
			Shoes shoes = _shoes_list.get( i );
			if( TextUtils.equals(id_str, shoes.getId()) ) {
				idx = i;
				break;
			}
		}
		
		if( idx == -1 )
			idx = 0;
		
		return idx;
	}
}
