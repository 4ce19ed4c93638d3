/*
 * Pairs page string tags with integer page IDs and converts between them. getString turns an ID
 * into its tag, and getId turns a tag back into an ID, falling back to the home page ID. Only the
 * pages that declare a PAGE_STR tag take part in either lookup, and both methods cover the same
 * pairs, so converting such an ID to its tag and back returns the same ID. Every other ID here
 * exists only as an int and has no tag form. The class keeps no state, so the static methods can
 * be called in any order.
 */
package com.miviria.hikingmap.utils.consts;

public class PageConsts {
	
	/**
	 * Not read by getString or getId, and it is not one of the tags those methods match.
	 */
	public static final String PAGE_TAG = "page_tag";
	public static final String PAGE_STR_BACK = "page_back";
	public static final String PAGE_STR_HOME = "page_home";
	/**
	 * Also the value getId returns for null or any unrecognised tag, so a bad tag lands on this ID
	 * rather than failing.
	 */
	public static final int PAGE_ID_HOME = 0x10100;

	/**
	 * Zero is a real page ID here, paired with "page_back" in both lookups: getString(0) returns
	 * "page_back" and getId("page_back") returns 0.
	 */
	public static final int PAGE_ID_BACK = 0x0;//return last page;
	
	/**
	 * These four IDs and the login middle-ware ID below have no string tag, so getString returns
	 * null for them.
	 */
	public static final int PAGE_ID_LEAVE_TRAININGRECORD = 0x1;
	public static final int PAGE_ID_MENU = 0x2;
	public static final int PAGE_ID_SPORT_PRE = 0x101;
	public static final int PAGE_ID_SPORT = 0x102;
	
	public static final int PAGE_ID_LOGIN_MW = 0x100;/* middle ware of login */
	
	public static final String PAGE_STR_LOGIN = "page_login";
	public static final int PAGE_ID_LOGIN = 0x10200;
	
	public static final String PAGE_STR_SIGNUP = "page_signup";
	public static final int PAGE_ID_SIGNUP = 0x10300;
	
	public static final String PAGE_STR_USER = "page_user";
	public static final int PAGE_ID_USER = 0x10400;
	
	public static final String PAGE_STR_NOTIFICATION = "page_notification";
	public static final int PAGE_ID_NOTIFICATION = 0x10500;
	
	public static final String PAGE_STR_NEWEST = "page_newest";
	public static final int PAGE_ID_NEWEST = 0x10600;
	
	public static final String PAGE_STR_DIARY = "page_diary";
	public static final int PAGE_ID_DIARY = 0x10700;
	
	public static final String PAGE_STR_RACELIST = "page_racelist";
	public static final int PAGE_ID_RACELIST = 0x10800;
	
	public static final String PAGE_STR_WORKOUT = "page_workout";
	public static final int PAGE_ID_WORKOUT = 0x10900;
	
	/**
	 * No tag is declared for this ID, so getString(0x10A00) returns null. Passing that null to
	 * getId yields PAGE_ID_HOME, not this ID.
	 */
	public static final int PAGE_ID_WORKOUT_SETUP = 0x10A00;
	
	public static final String PAGE_STR_TRAININGRECORD = "page_training_record";
	public static final int PAGE_ID_TRAININGRECORD = 0x20B00;
	
	/**
	 * Tagless like the setup ID above; only PAGE_ID_TRAININGRECORD maps to "page_training_record".
	 */
	public static final int PAGE_ID_TRAININGRECORDEDIT = 0x20C00;
	
	public static final String PAGE_STR_RECORDDETAIL = "page_recorddetail";
	public static final int PAGE_ID_RECORDDETAIL = 0x20D00;
	
	public static final String PAGE_STR_RACEDETAIL = "page_racedetail";
	public static final int PAGE_ID_RACEDETAIL = 0x20E00;
	
	public static final String PAGE_STR_RACERECORD= "page_racerecord";
	public static final int PAGE_ID_RACERECORD = 0x20F00;
	
	public static final String PAGE_STR_LIKELIST = "page_likelist";
	public static final int PAGE_ID_LIKELIST = 0x31100;
	
	public static final String PAGE_STR_PHOTOLIST = "page_photolist";
	public static final int PAGE_ID_PHOTOLIST = 0x31000;
	
	public static final String PAGE_STR_FRIENDS = "page_friends";
	public static final int PAGE_ID_FRIENDS = 0x41200;
	
	public static final String PAGE_STR_SETTING = "page_setting";
	public static final int PAGE_ID_SETTING = 0x51300;
	
	/**
	 * Unlike the tags above, this tag and the next three do not start with "page_". getId matches
	 * the full string only, so callers must pass them exactly as written here.
	 */
	public static final String PAGE_STR_SHOESEDIT = "shoes_edit";
	public static final int PAGE_ID_SHOESEDIT = 0x61400;
	
	public static final String PAGE_STR_GOALEDIT = "goal_edit";
	public static final int PAGE_ID_GOALEDIT = 0x71500;
	
	public static final String PAGE_STR_PERSONALSUMMARY = "personal_summary";
	public static final int PAGE_ID_PERSONALSUMMARY = 0x81600;
	
	public static final String PAGE_STR_USERSUMMARY = "user_summary";
	public static final int PAGE_ID_USERSUMMARY = 0xA1800;
	
	/**
	 * From here on, IDs have no tag and are handled by neither getString nor getId. A page that
	 * needs string lookup must get a PAGE_STR constant, a case in getString and a branch in getId.
	 */
	public static final int PAGE_ID_WEIGHT_MANAGE =0x92020;
	public static final int PAGE_ID_NEW_SHARE = 0x92021;
	public static final int PAGE_ID_FRIEND_RANKING_NEW = 0x91001;
	public static final int PAGE_ID_SUMMARY_INFO = 0x92017;

	public static final int PAGE_ID_MORE_OPTION_NEW = 0x92016;
	/*feedback*/
    public static final int PAGE_EXE_LOGOUT = 0x40001;
    /**
     * Nothing stops two IDs from sharing a value. Only the IDs used as case labels in getString
     * are kept apart by the compiler, so check this whole list before choosing a new value.
     */
    public static final int PAGE_EXE_FEEDBACK = 0x40002;
    public static final int PAGE_EXE_MW_FB_PAGE = 0x40003;
    public static final int PAGE_ID_FEEDBACK_ADD = 0x40011;
    public static final int PAGE_ID_FEEDBACK_HISTORY = 0x40012;
    public static final int PAGE_ID_FEEDBACK_WALL = 0x40010;
    
    /*group*/
    public static final int PAGE_ID_GROUP_LIST = 0x90001;
    public static final int PAGE_ID_GROUP_CREATE = 0x90002;
    public static final int PAGE_ID_GROUP_DETAIL = 0x90003;
    public static final int PAGE_ID_GROUP_CREATE_PRIVACY = 0x90004;
    public static final int PAGE_ID_GROUP_RANKING = 0x90005;
    public static final int PAGE_ID_GROUP_RECORDS = 0x90006;
    public static final int PAGE_ID_GROUP_MESSAGES = 0x90007;
    public static final int PAGE_ID_GROUP_DETAIL_NEW = 0x90008;
    public static final int PAGE_ID_GROUP_APPLICANT = 0x90009;
    public static final int PAGE_ID_GROUP_INVITE = 0x90010;
    public static final int PAGE_ID_GROUP_MEMBERS = 0x90011;
    public static final int PAGE_ID_GROUP_NOTIFICATION = 0x90012;
    public static final int PAGE_ID_GROUP_SETUP = 0x90013;
    public static final int PAGE_ID_GROUP_GHALLENGE_LIST = 0x90014;
    public static final int PAGE_ID_GROUP_GHALLENGE_DETAIL = 0x90015;
    public static final int PAGE_ID_GROUP_GHALLENGE_CREATE = 0x90016;
    public static final int PAGE_ID_GROUP_ANNOUNCE = 0x90018;
    
    public static final int PAGE_ID_CHAT_TAKE_PICTURE = 0x90017;
    public static final int PAGE_ID_EVENT_SHARE = 0x90019;

    public static final int PAGE_ID_RACE_WAY = 0x92044;
    public static final int PAGE_ID_RACE_WAY_RANK = 0x92045;
    public static final int PAGE_ID_MY_SHOES_LIST = 0x92002;
    public static final int PAGE_ID_MEDAL = 0x92009;
    public static final int PAGE_ID_CONSECUTIVE_SPORT = 0x92011;
    public static final int PAGE_ID_GPS_WATCH_NEW= 0x92036;
    public static final int PAGE_ID_BEST_DOCUMENTARY = 0x92005;
    public static final int PAGE_ID_MY_BEST_RACES = 0x92003;
    public static final int PAGE_ID_SHOES = 0x92004;
    public static final int PAGE_ID_SPORT_SUMMARY = 0x92006;
    public static final int PAGE_ID_SPORT_BEST_DETAIL = 0x92008;
    public static final int PAGE_ID_SPORT_BEST = 0x92007;

    public static final int PAGE_ID_SUMMARY_YEAR = 0x92010;
    public static final int PAGE_ID_RACES = 0x92012;
    public static final int PAGE_ID_RACE_DETAIL = 0x92013;
    public static final int PAGE_ID_RACE_RATING = 0x92014;
    public static final int PAGE_ID_RACE_INFO_MORE = 0x92015;
    public static final int PAGE_ID_SHARE_SELECT_NEW = 0x92018;
    public static final int PAGE_ID_SHARE_TEXT_TO_FB = 0x92019;
    public static final int PAGE_GPX_TRACKS = 0x92052;
    public static final int PAGE_ID_DEBUG_INFO = 0x92039;
    public static final int PAGE_ID_PEAK  = 0x92047;
    public static final int PAGE_ID_PEAK_RANKING = 0x92048;
    public static final int PAGE_ID_RECORD_TRACK = 0x92043;
    public static final int PAGE_ID_MY_BIKES= 0x92041;
    public static final int PAGE_ID_UPLOAD_RECORDS= 0x92042;

    public static final int PAGE_ID_PEAK_RECORDS= 0x92051;
    public static final int PAGE_ID_POPULAR_TRACKS= 0x92050;
    public static final int PAGE_ID_PEAK_RECORDS_DETAIL= 0x92053;
    public static final int PAGE_ID_IG_WALL= 0x92055;
    public static final int PAGE_ID_HOT_ROUTE= 0x92057;
    public static final int PAGE_ID_LEADERBOARD= 0x92054;
    public static final int PAGE_ID_MSG= 0x92056;

    public static final int PAGE_ID_ROUTE_DETAIL= 0x92058;
    public static final int PAGE_ID_MALL_WISH_LIST = 0x93062;
    public static final int PAGE_ID_MEDAL_MISSION= 0x93063;
    public static final int PAGE_ID_ACTIVITY_FEED_SEGMENT= 0x93064;
    public static final int PAGE_ID_NEW_LOGIN= 0x93059;
    public static final int PAGE_ID_VERIFY_CODE= 0x93060;
    public static final int PAGE_ID_SHIP_DETAIL= 0x93058;
    public static final int PAGE_ID_ORDER_CONTENT= 0x93057;
    public static final int PAGE_ID_SELECT_LOGIN_USER= 0x93061;


    public static final int PAGE_ID_HIKING_HOME= 0x92049;
    public static final int PAGE_ID_MALL_CART= 0x92032;
    public static final int PAGE_ID_MY_COUPONS= 0x92028;
    public static final int PAGE_ID_MEDAL_NEW= 0x92046;
    public static final int PAGE_ID_ORDER_DETAIL= 0x92059;

    public static final int PAGE_ID_WATCH_SETTING= 0x92037;
    public static final int PAGE_ID_MALL_PRODUCT_RATING= 0x92034;
    public static final int PAGE_ID_MALL_BILLING_INFO= 0x92033;
    public static final int PAGE_ID_WATCH_SETTING_DETAIL= 0x92038;
    public static final int PAGE_ID_WATCH_SETTING_AUTO_LAP= 0x92040;
    public static final int PAGE_ID_MY_RACES_LIST= 0x92001;
    public static final int PAGE_ID_SETUP_RACE_CONDITION= 0x92022;
    public static final int PAGE_ID_MALL_CONTENT= 0x92031;
    public static final int PAGE_ID_MALL_HOME= 0x92030;
    public static final int PAGE_ID_PRE_WORKOUT= 0x92029;
    public static final int PAGE_ID_ONLINE_RACE= 0x92027;
    public static final int PAGE_ID_MALL_SEARCH= 0x92035;

    /**
     * As in the groups above, values in this block are out of numeric order, so search by value
     * rather than by position when picking an unused one.
     */
    public static final int PAGE_ID_MALL= 0x92023;
    public static final int PAGE_ID_MALL_MEMBER= 0x92024;
    public static final int PAGE_ID_MALL_PRODUCT_DETAIL= 0x92025;
    public static final int PAGE_ID_MALL_PRODUCT_DETAIL_NEW= 0x92026;
	
	/**
	 * Returns the tag declared for pageID, or null when the ID has no tag, so callers must handle
	 * null. For example, PAGE_ID_MENU (0x2) gives null.
	 */
	public static String getString(int pageID){
		String page = null;
		// Each case label must stay a compile-time constant, so the ID fields must remain static
		// final with literal values. Two case constants with equal values would stop the class
		// compiling.
		switch(pageID) {
		// Case 0 yields "page_back"; 0 is a valid ID here, not a missing one.
		case PAGE_ID_BACK:
			page = PAGE_STR_BACK;
			break;
		case PAGE_ID_LOGIN:
			page = PAGE_STR_LOGIN;
			break;
		case PAGE_ID_SIGNUP:
			page = PAGE_STR_SIGNUP;
			break;
		case PAGE_ID_USER:
			page = PAGE_STR_USER;
			break;
		case PAGE_ID_NOTIFICATION:
			page = PAGE_STR_NOTIFICATION;
			break;
		case PAGE_ID_HOME:
			page = PAGE_STR_HOME;
			break;
		case PAGE_ID_NEWEST:
			page = PAGE_STR_NEWEST;
			break;
		case PAGE_ID_DIARY:
			page = PAGE_STR_DIARY;
			break;
		case PAGE_ID_RACELIST:
			page = PAGE_STR_RACELIST;
			break;
		case PAGE_ID_WORKOUT:
			page = PAGE_STR_WORKOUT;
			break;
		case PAGE_ID_TRAININGRECORD:
			page = PAGE_STR_TRAININGRECORD;
			break;
		case PAGE_ID_RECORDDETAIL:
			page = PAGE_STR_RECORDDETAIL;
			break;
		case PAGE_ID_RACEDETAIL:
			page = PAGE_STR_RACEDETAIL;
			break;
		case PAGE_ID_RACERECORD:
			page = PAGE_STR_RACERECORD;
			break;
			
		case PAGE_ID_FRIENDS:
			page = PAGE_STR_FRIENDS;
			break;
		case PAGE_ID_PHOTOLIST:
			page = PAGE_STR_PHOTOLIST;
			break;
		case PAGE_ID_LIKELIST:
			page = PAGE_STR_LIKELIST;
			break;
		case PAGE_ID_SETTING:
			page = PAGE_STR_SETTING;
			break;
		case PAGE_ID_SHOESEDIT:
			page = PAGE_STR_SHOESEDIT;
			break;
		case PAGE_ID_GOALEDIT:
			page = PAGE_STR_GOALEDIT;
			break;
		case PAGE_ID_PERSONALSUMMARY:
			page = PAGE_STR_PERSONALSUMMARY;
			break;
		case PAGE_ID_USERSUMMARY:
			page = PAGE_STR_USERSUMMARY;
			break;
		// An unlisted ID leaves page at its initial null.
		default:
			break;
		}
		return page;
	}
	
	/**
	 * Reverses getString. For every tag that getString can return, it gives the paired ID, and for
	 * null or any other string it gives PAGE_ID_HOME, so it always returns a usable ID rather than
	 * an error value.
	 */
	public static int getId(String pageString) {
		// Starting at the home ID means a string that matches no branch, such as "page_unknown" or
		// "Page_Login", falls through with 0x10100.
		int pageid = PAGE_ID_HOME;
		// Guards the compareTo calls below, which are made on pageString itself and would throw if
		// it were null. A null tag therefore skips every branch and returns the home ID.
		if(pageString != null) {
			// compareTo returning 0 means an exact, case-sensitive match. Branches are tried in
			// order and stop at the first match, and since all tags differ, the order does not
			// change the result.
			if(pageString.compareTo(PAGE_STR_BACK) == 0) {
				pageid = PAGE_ID_BACK;
			} else if(pageString.compareTo(PAGE_STR_HOME) == 0) {
				pageid = PAGE_ID_HOME;
			} else if(pageString.compareTo(PAGE_STR_LOGIN) == 0) {
				pageid = PAGE_ID_LOGIN;
			} else if(pageString.compareTo(PAGE_STR_SIGNUP) == 0) {
				pageid = PAGE_ID_SIGNUP;
			} else if(pageString.compareTo(PAGE_STR_USER) == 0) {
				pageid = PAGE_ID_USER;
			} else if(pageString.compareTo(PAGE_STR_NOTIFICATION) == 0) {
				pageid = PAGE_ID_NOTIFICATION;
			} else if(pageString.compareTo(PAGE_STR_NEWEST) == 0) {
				pageid = PAGE_ID_NEWEST;
			} else if(pageString.compareTo(PAGE_STR_DIARY) == 0) {
				pageid = PAGE_ID_DIARY;
			} else if(pageString.compareTo(PAGE_STR_RACELIST) == 0) {
				pageid = PAGE_ID_RACELIST;
			} else if(pageString.compareTo(PAGE_STR_WORKOUT) == 0) {
				pageid = PAGE_ID_WORKOUT;
			} else if(pageString.compareTo(PAGE_STR_TRAININGRECORD) == 0) {
				pageid = PAGE_ID_TRAININGRECORD;
			} else if(pageString.compareTo(PAGE_STR_RECORDDETAIL) == 0) {
				pageid = PAGE_ID_RECORDDETAIL;
			} else if(pageString.compareTo(PAGE_STR_RACEDETAIL) == 0) {
				pageid = PAGE_ID_RACEDETAIL;
			} else if(pageString.compareTo(PAGE_STR_RACERECORD) == 0) {
				pageid = PAGE_ID_RACERECORD;
			} else if(pageString.compareTo(PAGE_STR_PHOTOLIST) == 0) {
				pageid = PAGE_ID_PHOTOLIST;
			} else if(pageString.compareTo(PAGE_STR_LIKELIST) == 0) {
				pageid = PAGE_ID_LIKELIST;
			} else if(pageString.compareTo(PAGE_STR_FRIENDS) == 0) {
				pageid = PAGE_ID_FRIENDS;
			} else if(pageString.compareTo(PAGE_STR_SETTING) == 0) {
				pageid = PAGE_ID_SETTING;
			} else if(pageString.compareTo(PAGE_STR_SHOESEDIT) == 0) {
				pageid = PAGE_ID_SHOESEDIT;
			} else if(pageString.compareTo(PAGE_STR_GOALEDIT) == 0) {
				pageid = PAGE_ID_GOALEDIT;
			} else if(pageString.compareTo(PAGE_STR_PERSONALSUMMARY) == 0) {
				pageid = PAGE_ID_PERSONALSUMMARY;
			} else if(pageString.compareTo(PAGE_STR_USERSUMMARY) == 0) {
				pageid = PAGE_ID_USERSUMMARY;
			} 
		}
		// For example, getId("goal_edit") returns 0x71500, and getId(getString(PAGE_ID_SHOESEDIT))
		// returns 0x61400.
		return pageid;
	}
}
