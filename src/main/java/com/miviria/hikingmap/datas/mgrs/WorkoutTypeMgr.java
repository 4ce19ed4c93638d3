/*
 * Holds the numeric workout type codes, covering race kinds, training sports and diary sports. It
 * loads the type ids shown in the manual-entry picker from the workout_type_ids string resource,
 * and their icons from sport_manual_type_icons. Each id string has the same digits as its int
 * constant, so idStr2Pos, id2Pos and pos2Id convert between a type code and a picker position. The
 * id array and the icon array are indexed by the same position.
 */
package com.miviria.hikingmap.datas.mgrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.hikingmap.R;

public class WorkoutTypeMgr {
	/**
	 * parse() runs parseRace when true and parseTraining otherwise.
	 */
	boolean _is_race = false;
	/**
	 * Race codes take 0 to 5 and 11. Training codes take 6 to 9, 12, 13, 20 and 21, and diary
	 * sports take 14 to 19, so the codes don't collide.
	 */
	public final static int RACE_OTHER_TITLE_ID = 0;
	public final static int RACE_MARATHON_ID = 1;
	public final static int RACE_HALF_MARATHON_ID = 2;
	public final static int RACE_ULTRA_MARATHON_ID = 3;
	public final static int RACE_TRIATHLON_ID = 4;
	public final static int RACE_DUATHLON_ID = 5;
	public final static int RACE_BIKE_ID = 11;
	
	boolean _has_loc = false;
	int[] _w_res_id_array = null;
	String[] _w_id_array;
	
	/**
	 * Each private _STR constant holds the same number as its int constant, in decimal text.
	 */
	public final static int TRAINING_RUNNING_ID = 6;
	private final static String TRAINING_RUNNING_ID_STR = "6";
	public final static int TRAINING_BICYCLE_ID = 7;
	private final static String TRAINING_BICYCLE_ID_STR = "7";
	public final static int TRAINING_SWIM_ID = 8;
	private final static String TRAINING_SWIM_ID_STR = "8";
	public final static int TRAINING_WORKOUT_ID = 9;
	private final static String TRAINING_WORKOUT_ID_STR = "9";
	public final static int TRAINING_HIKING_ID = 12;
	private final static String TRAINING_HIKING_ID_STR = "12";
	public final static int TRAINING_YOGA_ID = 13;
	private final static String TRAINING_YOGA_ID_STR = "13";
	public final static int TRAINING_OTHERS_ID = 20;
	private final static String TRAINING_OTHERS_ID_STR = "20";
	public final static int TRAINING_MULTISPORTS_ID = 21;
	
	//diary data type
	public final static int  TYPE_DIARY_TENNIS=14;
    private final static String TRAINING_TENNIS_ID_STR = "14";
    public final static int  TYPE_DIARY_GOLF=15;
    private final static String TRAINING_GOLF_ID_STR = "15";
    public final static int  TYPE_DIARY_BADMINTON=16;
    private final static String TRAINING_BADMINTON_ID_STR = "16";
    public final static int  TYPE_DIARY_VOLLEYBALL=17;
    private final static String TRAINING_VOLLEYBALL_ID_STR = "17";
    public final static int  TYPE_DIARY_BASKETBALL=18;
    private final static String TRAINING_BASKETBALL_ID_STR = "18";
    public final static int  TYPE_DIARY_BASEBALL=19;
    private final static String TRAINING_BASEBALL_ID_STR = "19";
    //end diary data type
	
	public WorkoutTypeMgr( Context context ) {
		_w_id_array = new String[]{TRAINING_RUNNING_ID_STR, TRAINING_BICYCLE_ID_STR, TRAINING_SWIM_ID_STR,
				TRAINING_WORKOUT_ID_STR, TRAINING_HIKING_ID_STR, TRAINING_YOGA_ID_STR,
								   TRAINING_TENNIS_ID_STR,TRAINING_GOLF_ID_STR,TRAINING_BADMINTON_ID_STR,
				                   TRAINING_VOLLEYBALL_ID_STR,TRAINING_BASKETBALL_ID_STR,TRAINING_BASEBALL_ID_STR,
				TRAINING_OTHERS_ID_STR};

		// This string resource replaces the list assigned above, so the picker ids and their order
		// come from the resource. Its entries must be decimal numbers for pos2Id to parse them.
		_w_id_array=context.getResources().getStringArray(R.array.workout_type_ids);
		TypedArray ta = context.getResources().obtainTypedArray(R.array.sport_manual_type_icons);
		_w_res_id_array = new int[ta.length()];
		// An entry that is not a resource reference yields -1.
		for( int i = 0; i < ta.length(); i++ ) {
			_w_res_id_array[i] = ta.getResourceId(i, -1);
		}
		ta.recycle();
	}

	public int[] getWorkoutTypeResArray() {
		return _w_res_id_array;
	}
	
	public String[] getWorkoutTypeIdArray() {
		return _w_id_array;
	}
	
	void parse() {
		if( _is_race )
			parseRace();
		else parseTraining();
	}
	
	void parseRace() {}
	
	void parseTraining() {}
	
	/**
	 * An id not in the list maps to position 0. For example, if the array starts "6","7","8", then
	 * "8" gives 2 and "99" gives 0.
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
	
	/**
	 * Converts with String.valueOf, so the id matches only if the resource entry has no leading
	 * zeros or spaces.
	 */
	public int id2Pos( int id ) {
		return idStr2Pos( String.valueOf(id));
	}
	
	/**
	 * Parses the string at that position. A non-numeric entry throws NumberFormatException, and a
	 * bad position throws ArrayIndexOutOfBoundsException.
	 */
	public int pos2Id( int pos ) {
		return Integer.parseInt( _w_id_array[pos]);
	}
	
	/**
	 * Plain decimal text, e.g. 12 gives "12". It is the same form id2Pos compares against.
	 */
	public String id2idStr( int id ) {
		return String.valueOf(id);
	}
	
}
