/*
 * Builds the country picker data from one JSON response: parallel arrays of country names and
 * numeric ids, plus an optional preselected country id. The constructor first parses the string
 * into a JSONObject. It reads the "Preselect_Country" value from it, then hands the same object to
 * MdbCountry.getInstances. The arrays are filled by parse() only when that list is non-empty. The
 * lookups convert between list position, id and name in the same way as the city manager.
 */
package com.miviria.hikingmap.datas.mgrs;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbCountry;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbObj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryMgr {
	boolean _has_country = false;
	ArrayList<MdbCountry> _country_list;
	String[] _country_name_array = null;
	int[] _country_id_array = null;
	/**
	 * Stays 0 when the key is absent, null, not numeric, or the JSON fails to parse.
	 */
	int _preselect_id = 0;
	
	public CountryMgr( String json_str ) {
		
		// A null result means unparsable input. Every field then keeps its default, so
		// getCountryNum returns 0 and getPreselectId returns 0.
		JSONObject json_obj = MdbObj.getJSONObj( json_str );
		if( json_obj != null ) {
			try {
				// isNull is true both for a missing key and for an explicit JSON null. A
				// non-numeric string only logs the NumberFormatException and leaves _preselect_id
				// unchanged.
				if( !json_obj.isNull( "Preselect_Country" ) ) {
					try {
						_preselect_id = Integer.parseInt(json_obj.getString( "Preselect_Country" ));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The country list is read even when reading the preselect value failed, since both
			// exceptions are caught above.
			_country_list = MdbCountry.getInstances(json_obj);
    		if( _country_list != null && _country_list.size() > 0 ) {
        		_has_country = true;
        		parse();
        	}
		}
	}
	
	public int getPreselectId() {
		return _preselect_id;
	}
	
	public int getCountryNum() {
		if( _has_country && _country_name_array != null ) {
			return _country_name_array.length;
		}
		else return 0;
	}
	
	public String[] getCountryNameArray() {//get the country name array
		return _country_name_array;
	}
	
	public String getCountryById( int id ) {
		if( getCountryNum() == 0 )
			return null;
		
		for( int i = 0; i < _country_name_array.length; i++ ) {
			if( _country_id_array[i] == id )
				return _country_name_array[i];
		}
		return null;
	}
	
	/**
	 * Returns 0 for an unknown id or when there are no countries, the same as the first position.
	 */
	public int id2pos( int id ) {
		if( getCountryNum() == 0 )
			return 0;
		
		for( int i = 0; i < _country_name_array.length; i++ ) {
			if( _country_id_array[i] == id )
				return i;
		}
		return 0;
	}
	
	/**
	 * For example, with 5 countries, pos 4 gives the last id, while pos 5 or -1 give -1.
	 */
	public int pos2Id( int pos ) {
		if( _has_country && _country_name_array != null
    			&& pos >= 0 && _country_name_array.length > pos ) {
			return _country_id_array[pos];
		}
		return -1;
	}
	
	void parse() {
		_country_name_array = new String[ _country_list.size() ];
		_country_id_array = new int[ _country_list.size() ];
		for( int i = 0; i < _country_list.size(); i++ ) {
			MdbCountry country = _country_list.get( i );
			_country_name_array[i] = country.getName();
			_country_id_array[i] = Integer.valueOf( country.getId() );
		}
	}
}
