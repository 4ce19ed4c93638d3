/*
 * Turns a JSON string of cities for one country into two parallel arrays, city names and numeric
 * city ids, so that a list position, a city id and a city name can be mapped to each other. The
 * constructor parses the JSON through MdbCity.getInstances and fills the arrays through parse()
 * only when at least one city comes back. Otherwise the arrays stay null and getCityNum reports 0.
 */
package com.miviria.hikingmap.datas.mgrs;

import com.miviria.hikingmap.connects.mwapiv1.data.MdbCity;

import java.util.ArrayList;

public class CityMgr {
	/**
	 * Set only when the parsed list is non-empty. Together with the null check on the arrays, it
	 * guards every array read below.
	 */
	boolean _has_city = false;
	int _country_id;
	ArrayList<MdbCity> _city_list;
	/**
	 * Index i of the name array and of the id array describe the same city, in the order the JSON
	 * listed them.
	 */
	String[] _city_name_array = null;
	int[] _city_id_array = null;
	
	public CityMgr( int countryId, String json_str ) {
		_country_id = countryId;
		_city_list = MdbCity.getInstances( json_str );
		if( _city_list != null && _city_list.size() > 0 ) {
    		_has_city = true;
    		parse();
    	}
	}
	
	public int getCountryId() { return _country_id; }
	
	public int getCityNum() {
		if( _has_city && _city_name_array != null ) {
			return _city_name_array.length;
		}
		else return 0;
	}
	
	public String[] getCityNameArray() {//get the city name array
		return _city_name_array;
	}
	
	public String getCityById( int id ) {
		if( getCityNum() == 0 )
			return null;
		
		for( int i = 0; i < _city_name_array.length; i++ ) {
			if( _city_id_array[i] == id )
				return _city_name_array[i];
		}
		return null;
	}
	
	/**
	 * An unknown id, or an empty manager, also yields 0, the same result as a match on the first
	 * city.
	 */
	public int id2pos( int id ) {
		if( getCityNum() == 0 )
			return 0;
		
		for( int i = 0; i < _city_name_array.length; i++ ) {
			if( _city_id_array[i] == id )
				return i;
		}
		return 0;
	}
	
	/**
	 * Out-of-range or empty lookups give -1. For example, with 3 cities, pos 3 returns -1 and pos
	 * 2 returns the third id.
	 */
	public int pos2Id( int pos ) {
		if( _has_city && _city_name_array != null && pos >= 0 && _city_name_array.length > pos ) {
			return _city_id_array[pos];
		}
		return -1;
	}
	
	/**
	 * Relies on _city_list being non-null, so it is only called from the constructor after the
	 * size check.
	 */
	void parse() {
		_city_name_array = new String[ _city_list.size() ];
		_city_id_array = new int[ _city_list.size() ];
		for( int i = 0; i < _city_list.size(); i++ ) {
			MdbCity city = _city_list.get( i );
			_city_name_array[i] = city.getName();
			_city_id_array[i] = Integer.valueOf( city.getId() );
		}
	}
}
