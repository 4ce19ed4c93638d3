/*
 * Turns user-account, statistics, track and map requests into calls to a remote script backend and
 * returns each answer as a RetVal. Each public method builds either a list of name/value pairs or
 * a multipart body and hands it to runCommand, inherited from MwBase. Most requests carry the auth
 * value, a token made from the signature and password, and the uid, all read from the shared
 * MwPref. The country, language, city, gender, user-info, statistics and medal lookups check
 * _cache_utils first, keyed by an ID constant plus the string form of the request pairs, and store
 * only OK answers. Profile and track writes clear cached data after a successful reply, and many
 * methods return FAIL without sending anything when the signature, uid or password is missing.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import android.location.Location;
import android.util.Log;

import com.miviria.hikingmap.contents.MWApi;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Everything network-related comes from MwBase: _mw_pref for stored credentials, _cache_utils for
 * the response cache, getAuth and getToken for request credentials, AuthPairs for a starting pair
 * list, and runCommand to post to a named script.
 */
public class MwUser extends MwBase {

	/**
	 * Log tag for the Log.e calls in this class.
	 */
	private static final String TAG = "MwUser";
	private static final Boolean DEBUG = false;
	
	/**
	 * Cache keys for queryApi, updateApi and clearApi. A cached answer is stored under one of
	 * these IDs together with a query string, so two methods must never share an ID unless they
	 * are meant to share cached answers.
	 */
	public static final int GET_USER_INFO_ID = 15728902;
	public static final int GET_USER_STAT_INFO_ID = 262407;
	public static final int GET_USER_GOAL_ID = 15728904;
	public static final int GET_USER_SUMMARY_ID = 15728912;
	public static final int GET_USER_MEDAL_ID = 262409;
	public static final int GET_SUPPORT_LANGUAGE_LIST_ID = 110100738;
	public static final int GET_COUNTRY_LIST_ID = 110100737;
	public static final int GET_CITY_LIST_ID = 110100739;
	public static final int GET_GENDER_LIST_ID = 110100740;
	public static final int GET_WORKOUT_TYPE_ID = 110100741;

	/**
	 * Holds no state of its own; the preferences object is passed up so that every request can
	 * read the current credentials and uid from it.
	 */
	public MwUser(MwPref pref) {
		super(pref);
	}
	
	/**
	 * Cache-first lookup: a stored answer is returned without any network traffic, and only a
	 * server miss costs a request. Nothing here ever expires the entry.
	 */
	public RetVal getCountryList() {
		RetVal ret;
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_COUNTRY_LIST_ID, "");
		if (api == null) {
			//Query from server
			ret = this.runCommand("getCountryList.php", (List<NameValuePair>) null);
			//Update to cache
			if (ret.isOK()) {
				// Reached only for an OK reply. Errors are never cached, so after a failure the
				// next call goes to the server again.
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_COUNTRY_LIST_ID);
				new_api.setQStr("");
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			// The server's RetVal goes back unchanged, error type included.
			return ret;
		} else {
			// Cache hit: a fresh RetVal is built that reports OK and carries only the stored
			// response text. No other field of RetVal is set on this path.
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Same cache-first flow as the country list, under its own ID and with the empty string as the
	 * query key.
	 */
	public RetVal getSupportLanguageList() {
		RetVal ret;
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_SUPPORT_LANGUAGE_LIST_ID, "");
		if (api == null) {
			//Query from server
			ret = this.runCommand("getSupportLanguageList.php", (List<NameValuePair>) null);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_SUPPORT_LANGUAGE_LIST_ID);
				new_api.setQStr("");
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Cache-first lookup whose key depends on the country, so each country's city list is stored
	 * separately.
	 */
	public RetVal getCityList(String countryId) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("country_id", countryId));
		// The key is the list's toString. For countryId "5" the single BasicNameValuePair prints
		// as country_id=5, so qStr is "[country_id=5]" and the entry is stored under
		// GET_CITY_LIST_ID plus that text.
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_CITY_LIST_ID, qStr);
		if (api == null) {
			//Query from server
			ret = this.runCommand("getCityList.php", params);
			//Update to cache
			if (ret.isOK()) {
				// The key string is saved with the answer so that a later call with the same
				// countryId builds the same qStr and finds this entry.
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_CITY_LIST_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Same pattern keyed by language, e.g. languageId "2" gives the query key "[language_id=2]",
	 * so each language keeps its own cached gender list.
	 */
	public RetVal getGenderList(String languageId) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("language_id", languageId));
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_GENDER_LIST_ID, qStr);
		if (api == null) {
			//Query from server
			ret = this.runCommand("getGenderList.php", params);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_GENDER_LIST_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Sends the whole profile as a multipart form. Unlike most calls here, the uid comes from the
	 * profile object rather than from MwPref. Numeric fields are sent as their String.valueOf
	 * text.
	 */
	public RetVal updateUserInfo(UserProfile up, String profilePhoto) {
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// Every StringBody constructor can throw UnsupportedEncodingException, so the whole
			// body is built inside the try and any such failure becomes a FAIL RetVal.
			mpEntity.addPart("auth", new StringBody(this.getAuth()));
			mpEntity.addPart("token", new StringBody(this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
			mpEntity.addPart("uid", new StringBody(up.uid));
			// The name is the only field given an explicit UTF-8 charset, so non-ASCII names are
			// encoded as UTF-8 in the form; the numeric parts use the StringBody default.
			mpEntity.addPart("name", new StringBody(up.name, "text/plain", Charset.forName("UTF-8")));
			mpEntity.addPart("birth_year", new StringBody(String.valueOf(up.b_year)));
			mpEntity.addPart("birth_month", new StringBody(String.valueOf(up.b_month)));
			mpEntity.addPart("birth_day", new StringBody(String.valueOf(up.b_day)));
			mpEntity.addPart("height", new StringBody(String.valueOf(up.height)));
			mpEntity.addPart("weight", new StringBody(String.valueOf(up.weight)));
			mpEntity.addPart("max_heart_rate", new StringBody(String.valueOf(up.maxHeartRate)));
			mpEntity.addPart("gender_id", new StringBody(String.valueOf(up.gender)));
			mpEntity.addPart("country_id", new StringBody(String.valueOf(up.country_id)));
			mpEntity.addPart("unit", new StringBody(String.valueOf(up.unit)));
			mpEntity.addPart("city_id", new StringBody(String.valueOf(up.city_id)));
			mpEntity.addPart("language_id", new StringBody(String.valueOf(up.language_id)));
			// The photo part is optional. A null path, or a path that is not an existing regular
			// file, sends the update without a file part instead of failing.
			if (profilePhoto != null) {
				File file = new File(profilePhoto);
				if (file.isFile()) {
					mpEntity.addPart("file", new FileBody(file));
				}
			}
			// runCommand is given the multipart entity here instead of a pair list, so a different
			// overload posts the form.
			RetVal ret = this.runCommand("updateUserInfo.php", mpEntity);
			if (ret.isOK()) {
				// After a successful update the cached user info is dropped, so the next
				// getUserInfo misses the cache and fetches the new profile. Other cached entries,
				// such as statistics, are left as they are.
				this._cache_utils.clearApi(GET_USER_INFO_ID);
			}
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}
	
	/**
	 * Cache-first read of the logged-in user's profile. Since the key is the full pair list,
	 * including auth, token and uid, a different user or a changed token produces a different key
	 * and a cache miss.
	 */
	public RetVal getUserInfo() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		// Built after all three pairs are added so the key matches exactly what would be sent to
		// the server.
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_USER_INFO_ID, qStr);
		if (api == null) {
			//Query from server
			ret = this.runCommand("getUserInfo.php", params);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_USER_INFO_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Same flow as getUserInfo for the statistics script, stored under GET_USER_STAT_INFO_ID.
	 */
	public RetVal getUserStat() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_USER_STAT_INFO_ID, qStr);
		if (api == null) {
			//Query from server
			ret = this.runCommand("getUserStatistics.php", params);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_USER_STAT_INFO_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Goal request for one month of the given user, or of the logged-in user when qUid is null.
	 * Year and month are sent as plain decimal text.
	 */
	public RetVal getUserGoal(int year, int month, String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		// A null qUid falls back to the logged-in uid, so query_uid is always present.
		if (qUid != null) {
			params.add(new BasicNameValuePair("query_uid", qUid));
		} else {
			params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
		}
		params.add(new BasicNameValuePair("query_year", String.valueOf(year)));
		params.add(new BasicNameValuePair("query_month", String.valueOf(month)));
		// Key for the update below; it includes the year and month, so each month is stored
		// separately.
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_USER_GOAL_ID, qStr);
			//Query from server
			ret = this.runCommand("getPersonalGoal.php", params);
			//Update to cache
			if (ret.isOK()) {
				// The request above is sent on every call; a successful answer is still written to
				// the cache under GET_USER_GOAL_ID and this key.
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_USER_GOAL_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
	}
	
	/**
	 * Summary for qUid, defaulting to the logged-in uid. As with the goal request, the server is
	 * asked on every call and an OK answer is then stored under GET_USER_SUMMARY_ID.
	 */
	public RetVal getUserSummary(String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (qUid != null) {
			params.add(new BasicNameValuePair("query_uid", qUid));
		} else {
			params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
		}
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_USER_SUMMARY_ID, qStr);
			//Query from server
			ret = this.runCommand("getPersonalSummary.php", params);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_USER_SUMMARY_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
	}
	
	/**
	 * Uncached request; query_uid defaults to the logged-in uid when qUid is null.
	 */
	public RetVal getUserConsecutiveSport(String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (qUid != null) {
			params.add(new BasicNameValuePair("query_uid", qUid));
		} else {
			params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
		}
		//Query from server
		ret = this.runCommand("getConsecutiveSport.php", params);
		return ret;
	}
	
	/**
	 * Asks whether a user is followed. The other user's id goes in fid, and a null argument puts
	 * the caller's own uid there.
	 */
	public RetVal getUserFollowd(String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (qUid != null) {
			params.add(new BasicNameValuePair("fid", qUid));
		} else {
			params.add(new BasicNameValuePair("fid", this._mw_pref.getUid()));
		}
		ret = this.runCommand("isFollowedFriend.php", params);
		return ret;
	}
	
	/**
	 * Saves one month's distance goals taken from the profile's goal field. If up.goal is null
	 * this throws NullPointerException before any request is made.
	 */
	public RetVal setUserGoal(UserProfile up) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("year", String.valueOf(up.goal.year)));
		params.add(new BasicNameValuePair("month", String.valueOf(up.goal.month)));
		params.add(new BasicNameValuePair("goal_run_dist", String.valueOf(up.goal.run_goal)));
		params.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(up.goal.bike_goal)));
		params.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(up.goal.swimming_goal)));
		//Update to server
		ret = this.runCommand("setPersonalGoal.php", params);
		// Cached statistics-related data is cleared only after the server accepts the goal; a
		// failed save leaves the cache alone.
		if (ret.isOK()) {
			this.cleanUserStatic();
		}
		return ret;
	}
	
	/**
	 * Overload taking the goal object directly; it sends the same pairs in the same order to the
	 * same script.
	 */
	public RetVal setUserGoal(UserProfile.Goal goal) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("year", String.valueOf(goal.year)));
		params.add(new BasicNameValuePair("month", String.valueOf(goal.month)));
		params.add(new BasicNameValuePair("goal_run_dist", String.valueOf(goal.run_goal)));
		params.add(new BasicNameValuePair("goal_bike_dist", String.valueOf(goal.bike_goal)));
		params.add(new BasicNameValuePair("goal_swim_dist", String.valueOf(goal.swimming_goal)));
		//Update to server
		ret = this.runCommand("setPersonalGoal.php", params);
		if (ret.isOK()) {
			this.cleanUserStatic();
		}
		return ret;
	}
	
	/**
	 * Medal list for qUid, or for the logged-in user when it is null, with fixed sort_type,
	 * version and app_from values.
	 */
	public RetVal getUserMedal(String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (qUid != null) {
			params.add(new BasicNameValuePair("query_uid", qUid));
		} else {
			params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
		}
		// The fixed pairs are added before qStr is built, so they are part of the cache key too.
		params.add(new BasicNameValuePair("sort_type", "1"));
		params.add(new BasicNameValuePair("version", "3"));
		params.add(new BasicNameValuePair("app_from", "hikingmap"));
		String qStr = params.toString();
		//Check cache status
		MWApi api = this._cache_utils.queryApi(GET_USER_MEDAL_ID, qStr);
		if (api == null) {
			//Query from server
			ret = this.runCommand("getPersonalMedals.php", params);
			//Update to cache
			if (ret.isOK()) {
				MWApi new_api = new MWApi();
				new_api.setMWApiId(GET_USER_MEDAL_ID);
				new_api.setQStr(qStr);
				new_api.setRStr(ret.ret_str);
				this._cache_utils.updateApi(new_api);
			}
			return ret;
		} else {
			ret = new RetVal();
			ret.err_type = ErrorType.OK;
			ret.ret_str = api.getRStr();
			return ret;
		}
	}
	
	/**
	 * Uncached request with only the credential pairs.
	 */
	public RetVal getUserGoalMsg() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		ret = this.runCommand("getUserGoalMsg.php", params);
		return ret;
	}
	
	/**
	 * Reports a login to the server with a fixed device code of "3".
	 */
	public RetVal setLoginTime() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("device", "3"));
		// Update to server
		ret = this.runCommand("setLoginTime.php", params);
		return ret;
	}
	
	/**
	 * Registers a push registration id with the server, together with the app version from MwPref
	 * and fixed app_system and company codes.
	 */
	public RetVal syncRegistrationId(String registrationId) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_system", "1"));
		params.add(new BasicNameValuePair("app_version", this._mw_pref.getVersionCode()));
		params.add(new BasicNameValuePair("registration_id", registrationId));
		params.add(new BasicNameValuePair("company", "3"));
		// Update to server
		ret = this.runCommand("UpdateGCMRegistrationIdNew.php", params);
		return ret;
	}

	/**
	 * Uncached count request with query_uid defaulting to the logged-in uid and a fixed ver of
	 * "2".
	 */
	public RetVal getRacesShoesFriendsCount(String qUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (qUid != null) {
			params.add(new BasicNameValuePair("query_uid", qUid));
		} else {
			params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
		}
		params.add(new BasicNameValuePair("ver", "2"));
		// Query from server
		ret = this.runCommand("getRacesShoesFriendsCount.php", params);
		return ret;
	}

	/**
	 * From here on, many methods share one guard: if the signature, uid or password in MwPref is
	 * null, a FAIL RetVal is returned and nothing is sent.
	 */
	public RetVal getBestRaces(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			// AuthPairs supplies the starting credential list, and further pairs are appended to
			// it, so it must return a list that accepts add.
			List<NameValuePair> params = this.AuthPairs();
			if (qUid != null) {
				params.add(new BasicNameValuePair("query_uid", qUid));
			} else {
				params.add(new BasicNameValuePair("query_uid", this._mw_pref.getUid()));
			}
			RetVal ret = new RetVal();
			ret = this.runCommand("getBestRaces.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Unlike the methods above, qUid is sent as fid unchanged, with no fallback to the logged-in
	 * uid.
	 */
	public RetVal isFriendBlock(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("fid", qUid));
			RetVal ret = new RetVal();
			ret = this.runCommand("isFriendBlock.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Reads the privacy setting using only the pairs from AuthPairs.
	 */
	public RetVal getPrivacySetting() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getPrivacySetting.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Reads the sport mode with only the credential pairs; setUserSportMode below writes it.
	 */
	public RetVal getUserSportMode() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getUserSportMode.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * The mode is sent as decimal text, e.g. 2 becomes "2"; no range check is made here.
	 */
	public RetVal setUserSportMode(int mode) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("mode", String.valueOf(mode)));
			RetVal ret = new RetVal();
			ret = this.runCommand("setUserSportMode.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * The int goes out under the name privacy, not mode, e.g. 1 becomes privacy=1.
	 */
	public RetVal setPrivacySetting(int mode) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("privacy", String.valueOf(mode)));
			RetVal ret = new RetVal();
			ret = this.runCommand("setPrivacySetting.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * qUid is passed through as-is; there is no fallback to the logged-in uid in this group of
	 * summary calls.
	 */
	public RetVal getSportSummary(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			RetVal ret = new RetVal();
			ret = this.runCommand("getSportSummary.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Same guard and pass-through query_uid as the sport summary.
	 */
	public RetVal getPersonalBest(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			RetVal ret = new RetVal();
			ret = this.runCommand("getPersonalBest.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Adds a type string next to query_uid; both are sent exactly as given.
	 */
	public RetVal getPersonalBestDetail(String qUid, String type) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			params.add(new BasicNameValuePair("type", type));
			RetVal ret = new RetVal();
			ret = this.runCommand("getPersonalBestDetail.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * The year is taken as a string and sent unchanged.
	 */
	public RetVal getYearSummary(String qUid, String year) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			params.add(new BasicNameValuePair("year", year));
			RetVal ret = new RetVal();
			ret = this.runCommand("getYearSummary.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Guarded variant of the consecutive-sport request. Here query_uid is qUid as given, without
	 * the null fallback that getUserConsecutiveSport applies.
	 */
	public RetVal getConsecutiveSportNew(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			RetVal ret = new RetVal();
			ret = this.runCommand("getConsecutiveSportNew.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request.
	 */
	public RetVal experimentFeedback() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("ExperimentFeedback.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Summary by uid, sent to the getSummaryInfoByUid script.
	 */
	public RetVal getSummaryInfo(String qUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("query_uid", qUid));
			RetVal ret = new RetVal();
			ret = this.runCommand("getSummaryInfoByUid.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only check request.
	 */
	public RetVal checkEpsonTraining() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("checkEpsonTraining.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Weight entries in a time range; both bounds are sent as decimal text from Long.toString, in
	 * whatever unit the caller uses.
	 */
	public RetVal getUserWeight(long date_start, long date_end) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			//Query by time range
			params.add(new BasicNameValuePair("date_start", Long.toString(date_start)));
			params.add(new BasicNameValuePair("date_end", Long.toString(date_end)));
			RetVal ret = new RetVal();
			ret = this.runCommand("getUserWeight.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * The weight goes out as the caller's string and the time stamp as decimal text.
	 */
	public RetVal addUserWeight(String weight, long time_stamp) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("weight", weight));
			params.add(new BasicNameValuePair("time_stamp", Long.toString(time_stamp)));
			RetVal ret = new RetVal();
			ret = this.runCommand("setUserWeight.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Sends the display size from MwPref with Float.toString, e.g. a width of 1080 becomes
	 * "1080.0".
	 */
	public RetVal showAdsBoard(String show_page) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("show_page", show_page));
			params.add(new BasicNameValuePair("device_width", Float.toString(this._mw_pref.getDisplayWidth())));
			params.add(new BasicNameValuePair("device_height", Float.toString(this._mw_pref.getDisplayHeight())));
			RetVal ret = new RetVal();
			ret = this.runCommand("showAdsBoard.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only status request.
	 */
	public RetVal getEpsonSyncStatus() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getEpsonSyncStatus.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request to the getUserActivityMaterial script.
	 */
	public RetVal getActivityMaterial() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getUserActivityMaterial.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * The type pair is optional: a null or empty workout_type sends the request with credentials
	 * alone.
	 */
	public RetVal initGomoreWorkout(String workout_type) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			if (workout_type != null && !workout_type.isEmpty()) {
				params.add(new BasicNameValuePair("type", workout_type));
			}
			RetVal ret = new RetVal();
			ret = this.runCommand("initGomoreWorkout.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * The mac_address pair is left out when the argument is null.
	 */
	public RetVal initGomoreLicense(String mac_address) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			if (mac_address != null && mac_address != "") {
				params.add(new BasicNameValuePair("mac_address", mac_address));
			}
			RetVal ret = new RetVal();
			ret = this.runCommand("initGomoreLicense.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Both values are sent as given, after the same credential guard.
	 */
	public RetVal logGomoreLicense(String device_id, String secret_key) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("device_id", device_id));
			params.add(new BasicNameValuePair("secret_key", secret_key));
			RetVal ret = new RetVal();
			ret = this.runCommand("logGomoreLicense.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Adds a fixed version of "3" to the credential pairs.
	 */
	public RetVal getIndexTopBanner() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("version", "3"));
			RetVal ret = new RetVal();
			ret = this.runCommand("getIndexTopBanner.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Adds a fixed app_from tag to the credential pairs.
	 */
	public RetVal getSliderBanners() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("app_from", "hikingmap"));
			RetVal ret = new RetVal();
			ret = this.runCommand("getSliderBanners.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Paging values are strings and are sent unchanged; no numeric check happens here.
	 */
	public RetVal getActivityFeeds(String offset, String limit) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("offset", offset));
			params.add(new BasicNameValuePair("limit", limit));
			RetVal ret = new RetVal();
			ret = this.runCommand("getActivityFeeds.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request.
	 */
	public RetVal getSyncPartners() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getSyncPartners.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request.
	 */
	public RetVal getGomoreSummary() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getGomoreSummary.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request.
	 */
	public RetVal getGomoreTrainingLoad() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getGomoreTrainingLoad.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request to the status script.
	 */
	public RetVal getGomoreStatus() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getGomoreStatus.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * Same script as the method above, with a workout_type pair added; a null workout_type is
	 * still added as a pair.
	 */
	public RetVal getGomoreStatusNew(String workout_type) {
		Log.e(TAG, "getGomoreStatusNew workout_type: " + workout_type);
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("workout_type", workout_type));
			RetVal ret = new RetVal();
			ret = this.runCommand("getGomoreStatus.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Fetches data for one record id, sent as given.
	 */
	public RetVal getGomoreData(String rid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("rid", rid));
			RetVal ret = new RetVal();
			ret = this.runCommand("getGomoreData.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Credential-only request.
	 */
	public RetVal getDownloadFwVersion() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getDownloadFwVersion.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Same as the method above but calls the script for a second firmware line.
	 */
	public RetVal getDownloadFwVersionMW3() {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			RetVal ret = new RetVal();
			ret = this.runCommand("getDownloadFwVersionMW3.php", this.AuthPairs());
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * Sends one heart-rate value as decimal text after the credential guard.
	 */
	public RetVal logUserHeartRate(int heartRate) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			Log.e(TAG, "logRestHr_2: " + heartRate);
			params.add(new BasicNameValuePair("heart_rate", String.valueOf(heartRate)));
			RetVal ret = new RetVal();
			ret = this.runCommand("logUserHeartRate.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
	
	/**
	 * No credential guard: the three pairs are built even if a preference value is null, and the
	 * server decides.
	 */
	public RetVal getMwCoins() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		ret = this.runCommand("getMwCoins.php", params);
		return ret;
	}
	
	/**
	 * Both ints are sent as decimal text.
	 */
	public RetVal getRecordTracks(int s_type, int area) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("s_type", String.valueOf(s_type)));
		params.add(new BasicNameValuePair("area", String.valueOf(area)));
		ret = this.runCommand("getRecordTracks.php", params);
		return ret;
	}
	
	/**
	 * The long id is sent as decimal text, e.g. 1234567890123 becomes "1234567890123", with no
	 * loss of precision.
	 */
	public RetVal getRaceway(long link_id) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));
		ret = this.runCommand("getRaceway.php", params);
		return ret;
	}
	
	/**
	 * Raceway id and ranking type are both sent as decimal text.
	 */
	public RetVal getRacewayRanking(long raceway_id, int ranking_type) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("raceway_id", String.valueOf(raceway_id)));
		params.add(new BasicNameValuePair("ranking_type", String.valueOf(ranking_type)));
		ret = this.runCommand("getRacewayRanking.php", params);
		return ret;
	}
	
	/**
	 * Fixed sport_type and app_from values are sent with the record id.
	 */
	public RetVal getMwTracks(long rid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("sport_type", "12"));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		params.add(new BasicNameValuePair("app_from", "hikingmap"));
		ret = this.runCommand("getMyTracks.php", params);
		return ret;
	}
	
	/**
	 * last_id is sent as decimal text alongside the osm_type.
	 */
	public RetVal getOsmWays(long last_id, int osm_type) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("last_id", String.valueOf(last_id)));
		params.add(new BasicNameValuePair("osm_type", String.valueOf(osm_type)));
		ret = this.runCommand("getOsmWays.php", params);
		return ret;
	}

	/**
	 * Track-status request with a fixed device code of "2".
	 */
	public RetVal getMwTrackStatus() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("device", "2"));
		ret = this.runCommand("getMyTracksStatus.php", params);
		return ret;
	}
	
	/**
	 * Requests a file for the given ver number, sent as decimal text.
	 */
	public RetVal getOsmFile(int ver) {
		Log.e(TAG, "getOsmFile: " + ver);
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("ver", String.valueOf(ver)));
		ret = this.runCommand("getOsmFile.php", params);
		return ret;
	}
	
	/**
	 * Summary for a link with medal type, query id and a peak flag.
	 */
	public RetVal getOsmSummary(long link_id, int medal_type, String query_id, boolean isPeak) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));
		params.add(new BasicNameValuePair("medal_type", String.valueOf(medal_type)));
		params.add(new BasicNameValuePair("query_id", query_id));
		Log.e(TAG, "getOsmSummary linkId: " + link_id + ", medalType: " + medal_type + ", query_id: " + query_id + ", isPeak: " + isPeak);
		// The boolean becomes "1" or "0", so peak is present on every request.
		if (isPeak) {
			params.add(new BasicNameValuePair("peak", "1"));
		} else {
			params.add(new BasicNameValuePair("peak", "0"));
		}
		ret = this.runCommand("getOsmSummary.php", params);
		return ret;
	}
	
	/**
	 * Rank list for one link id.
	 */
	public RetVal getOsmPeakRankList(long link_id) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));
		ret = this.runCommand("getOsmPeakRankList.php", params);
		return ret;
	}
	
	/**
	 * Sends the track ids as one JSON array string. A null list throws NullPointerException at
	 * size().
	 */
	public RetVal getUploadTracks(ArrayList<String> track_ids) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		// Ids are put as strings in list order, e.g. ids a and b become ["a","b"]; an empty list
		// gives "[]".
		org.json.JSONArray jsonArr = new org.json.JSONArray();
		if (track_ids.size() > 0) {
			for (int i = 0; i < track_ids.size(); i++) {
				jsonArr.put(track_ids.get(i));
			}
		}
		// The array travels as a single form value, not as repeated pairs.
		params.add(new BasicNameValuePair("track_ids", jsonArr.toString()));
		ret = this.runCommand("getUploadTracks.php", params);
		return ret;
	}
	
	/**
	 * Uploads a track file with a name, via a multipart form.
	 */
	public RetVal putHikingTrack(String filePath, String trackName) {
		
		// The credential check runs first, so a missing login fails before the file is even looked
		// at.
		if (this._mw_pref.getSignature() == null || this._mw_pref.getUid() == null || this._mw_pref.getPassword() == null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		File file = new File(filePath);
		// A path that is not an existing regular file fails with FAIL and nothing is sent.
		if (!file.isFile()) {
			Log.e(TAG, "putHikingTrack error! " + filePath);
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			mpEntity.addPart("auth", new StringBody(this.getAuth()));
			mpEntity.addPart("token", new StringBody(this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
			mpEntity.addPart("uid", new StringBody(this._mw_pref.getUid()));
			mpEntity.addPart("track_name", new StringBody(trackName, "text/plain", Charset.forName("UTF-8")));
			// The file is attached last; the track name before it uses UTF-8 so that non-ASCII
			// names survive.
			mpEntity.addPart("file", new FileBody(file));
			RetVal ret = this.runCommand("putHikingTrack.php", mpEntity);
			// Only after the server accepts the track is cleanUserStatic called.
			if (ret.isOK()) {
				this.cleanUserStatic();
			}
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}
	
	/**
	 * Same checks and form fields as putHikingTrack, posted to the uploadHikingTrack script; a
	 * missing file fails here without logging.
	 */
	public RetVal uploadHikingTrack(String filePath, String trackName) {
		
		if (this._mw_pref.getSignature() == null || this._mw_pref.getUid() == null || this._mw_pref.getPassword() == null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		File file = new File(filePath);
		if (!file.isFile()) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}

		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			mpEntity.addPart("auth", new StringBody(this.getAuth()));
			mpEntity.addPart("token", new StringBody(this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
			mpEntity.addPart("uid", new StringBody(this._mw_pref.getUid()));
			mpEntity.addPart("track_name", new StringBody(trackName, "text/plain", Charset.forName("UTF-8")));
			mpEntity.addPart("file", new FileBody(file));
			RetVal ret = this.runCommand("uploadHikingTrack.php", mpEntity);
			if (ret.isOK()) {
				this.cleanUserStatic();
			}
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}

	/**
	 * Deletes a track by id, via a multipart form with no file part.
	 */
	public RetVal deleteHikingTrack(String track_id) {
		
		if (this._mw_pref.getSignature() == null || this._mw_pref.getUid() == null || this._mw_pref.getPassword() == null) {
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
		
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			mpEntity.addPart("auth", new StringBody(this.getAuth()));
			mpEntity.addPart("token", new StringBody(this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
			mpEntity.addPart("uid", new StringBody(this._mw_pref.getUid()));
			// The id uses the default StringBody encoding, and the UnsupportedEncodingException
			// catch below covers it.
			mpEntity.addPart("track_id", new StringBody(track_id));
			RetVal ret = this.runCommand("deleteHikingTrack.php", mpEntity);
			if (ret.isOK()) {
				this.cleanUserStatic();
			}
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			RetVal retVal = new RetVal();
			retVal.err_type = ErrorType.FAIL;
			return retVal;
		}
	}

	/**
	 * Uncached request with app_from fixed to "2".
	 */
	public RetVal getPopularTracks() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_from", "2"));
		ret = this.runCommand("getPopularTracks.php", params);
		return ret;
	}

	/**
	 * Peak records for one link id, with app_from "2" and the use_define_id flag.
	 */
	public RetVal getPeakRecords(long link_id, boolean useDefineId) {
		RetVal ret;
		Log.e(TAG, "getPeakRecords >> " + link_id + ", useDefineId: " + useDefineId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_from", "2"));
		params.add(new BasicNameValuePair("link_id", String.valueOf(link_id)));
		params.add(new BasicNameValuePair("use_define_id", "0"));
		if (useDefineId) {
			params.add(new BasicNameValuePair("use_define_id", "1"));
		}
		ret = this.runCommand("getPeakRecords.php", params);
		return ret;
	}
	
	/**
	 * Asks the server to copy record rid into a track, with app_from "2".
	 */
	public RetVal copyRecordToTrack(String rid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_from", "2"));
		params.add(new BasicNameValuePair("rid", rid));
		ret = this.runCommand("copyRecordToTrack.php", params);
		return ret;
	}
	
	/**
	 * The long show_type is sent as decimal text.
	 */
	public RetVal getOsm100Ranks(long show_type) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_from", "2"));
		params.add(new BasicNameValuePair("show_type", String.valueOf(show_type)));
		ret = this.runCommand("getOsm100Ranks.php", params);
		return ret;
	}
	
	/**
	 * The query uid is the argument, while uid stays the logged-in user; last_query is sent as
	 * decimal text.
	 */
	public RetVal getHikingSummary(String uid, long last_query) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("query_uid", uid));
		params.add(new BasicNameValuePair("last_query", String.valueOf(last_query)));
		ret = this.runCommand("getHikingSummary.php", params);
		return ret;
	}
	
	/**
	 * show_all is only sent when true; false leaves the pair out rather than sending 0.
	 */
	public RetVal getClimbPhotos(boolean showAll) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		if (showAll) {
			params.add(new BasicNameValuePair("show_all", "1"));
		}
		ret = this.runCommand("getClimbPhotos.php", params);
		return ret;
	}
	
	/**
	 * Takes the photo id, owner uid and record id from the ClimbPhoto; a null cp throws
	 * NullPointerException before any request.
	 */
	public RetVal getClimbPhotoInfo(ClimbPhoto cp, boolean showAll) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("photo_id", cp.getId()));
		params.add(new BasicNameValuePair("photo_uid", String.valueOf(cp.getUserId())));
		params.add(new BasicNameValuePair("rid", String.valueOf(cp.getRaceRecordId())));
		// This flag is named showAll here, while getClimbPhotos uses show_all.
		if (showAll) {
			params.add(new BasicNameValuePair("showAll", "1"));
		}
		ret = this.runCommand("getClimbPhotoInfo.php", params);
		return ret;
	}

	/**
	 * Routes near a location. A null location is not an error: both coordinates stay 0 and go out
	 * as "0.0".
	 */
	public RetVal getHotRoutes(Location location) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		double latitude = 0;
		double longitude = 0;
		// The coordinates are read only when a location is given; otherwise the zero defaults set
		// above are used.
		if (null != location)
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		params.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
		params.add(new BasicNameValuePair("lon", String.valueOf(longitude)));
		ret = this.runCommand("getHotRoutes.php", params);
		return ret;
	}
	
	/**
	 * Route detail by id, sent as given.
	 */
	public RetVal getRouteDetail(String routeId) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("route_id", routeId));
		ret = this.runCommand("getRouteDetail.php", params);
		return ret;
	}
	
	/**
	 * Mission info by id, sent as given.
	 */
	public RetVal getMissionInfo(String missionId) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("mission_id", missionId));
		ret = this.runCommand("getMissionInfo.php", params);
		return ret;
	}
	
	/**
	 * Rank list for a link, with the peak flag as "1" or "0", as in getOsmSummary.
	 */
	public RetVal getOsmRankList(long linkId, boolean isPeak) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("link_id", String.valueOf(linkId)));
		if (isPeak) {
			params.add(new BasicNameValuePair("peak", "1"));
		} else {
			params.add(new BasicNameValuePair("peak", "0"));
		}
		ret = this.runCommand("getOsmRankList.php", params);
		return ret;
	}
	
	/**
	 * Sends only auth and the e-mail, with no token or uid, so it can run before a login exists.
	 */
	public RetVal verifyMail(String mail) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("email", mail));
		ret = this.runCommand("verifyMail.php", params);
		return ret;
	}
	
	/**
	 * Checks a mailed code, with two tokens made by the one-argument getToken.
	 */
	public RetVal verifyCode(String mail, String code) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("email", mail));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("ver", "1"));
		// token_code is made from the plain string joining mail and code, e.g. mail x and code 123
		// give getToken("x123"); token_pwd comes from the code alone.
		params.add(new BasicNameValuePair("token_code", this.getToken(mail+code)));
		params.add(new BasicNameValuePair("token_pwd", this.getToken(code)));
		ret = this.runCommand("verifyCode.php", params);
		return ret;
	}
	
	/**
	 * Sends neither auth nor token, only fixed app_system and company codes.
	 */
	public RetVal getIsFbEnable() {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_system", "1"));
		params.add(new BasicNameValuePair("company", "11"));
		ret = this.runCommand("getIsFbEnable.php", params);
		return ret;
	}
	
	/**
	 * Picks the account to log in as. The uid comes from the argument, and the mail and code are
	 * repeated together with the same token_code as verifyCode.
	 */
	public RetVal selectLoginUser(String uid, String mail, String code) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("email", mail));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("token_code", this.getToken(mail+code)));
		params.add(new BasicNameValuePair("uid", uid));
		ret = this.runCommand("selectLoginUser.php", params);
		return ret;
	}
	
	/**
	 * City summary for queryUid, with app_from fixed to "2".
	 */
	public RetVal getOsmCitySummary(String queryUid) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		params.add(new BasicNameValuePair("app_from", "2"));
		params.add(new BasicNameValuePair("query_uid", queryUid));
		ret = this.runCommand("getOsmCitySummary.php", params);
		return ret;
	}
	
	/**
	 * Upgrade notice for the app version from MwPref and the given type.
	 */
	public RetVal getAppUpgradeNotice(String upgradeType) {
		RetVal ret;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth", this.getAuth()));
		params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
		params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
		Log.e(TAG, "app_version>> " + this._mw_pref.getVersionCode());
		params.add(new BasicNameValuePair("app_version", this._mw_pref.getVersionCode()));
		params.add(new BasicNameValuePair("app_system", "1"));
		params.add(new BasicNameValuePair("company", "11"));
		params.add(new BasicNameValuePair("type", upgradeType));
		// runCommandNew takes an explicit base address, so this request goes to a different
		// endpoint root than the runCommand calls.
		ret = this.runCommandNew("https://www.service.example/api/store_hiking/", "getAppUpgradeNotice.php", params);
		return ret;
	}

	/**
	 * Builds the credential pairs by hand after the usual guard, then adds fixed sport_type and
	 * company codes.
	 */
	public RetVal getFitnessTss(String viewUid) {
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", this.getAuth()));
			params.add(new BasicNameValuePair("token", this.getToken(this._mw_pref.getSignature(), this._mw_pref.getPassword())));
			params.add(new BasicNameValuePair("uid", this._mw_pref.getUid()));
			params.add(new BasicNameValuePair("sport_type", "0"));
			params.add(new BasicNameValuePair("company", "3"));
			// view_uid is sent only for a non-null, non-empty value; otherwise the server receives
			// no view_uid pair.
			if (viewUid != null && !viewUid.isEmpty())
				params.add(new BasicNameValuePair("view_uid", viewUid));
			RetVal ret = this.runCommand("getFitnessTss.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}

	/**
	 * The weather at a place: the backend answers the city, humidity, temperature in degrees
	 * Celsius and PM2.5, each as text. Coordinates go out through String.valueOf.
	 */
	public RetVal getWeather(double lat, double lon) {
		// Same credential guard: with any of the three values missing it returns FAIL without a
		// request; otherwise latitude and longitude are added to the AuthPairs list.
		if (this._mw_pref.getSignature() != null && this._mw_pref.getUid() != null && this._mw_pref.getPassword() != null) {
			List<NameValuePair> params = this.AuthPairs();
			params.add(new BasicNameValuePair("lat", String.valueOf(lat)));
			params.add(new BasicNameValuePair("lon", String.valueOf(lon)));
			RetVal ret = this.runCommand("getWeather.php", params);
			return ret;
		} else {
			RetVal ret = new RetVal();
			ret.err_type = ErrorType.FAIL;
			return ret;
		}
	}
}
