/*
 * Keeps the app's settings, login state and cached server data in one SharedPreferences file, and
 * builds the paths of its working folders under the app's external files directory. Most getters
 * and setters map one key to one value and fall back to a default when the key is absent, while
 * lists and objects are turned into JSON text with Gson and the user profile is rebuilt from
 * several cached strings. Sub-folder getters such as getUserSubFolder start from the base folder,
 * cache the full sub-folder path in the same preferences and create the directory when it is
 * missing. The constructor must run first: on a store without the update_required flag it wipes
 * every key, then runs a one-time migration of uid and password. The static counters are shared by
 * every instance and summed into the badge number.
 */
package com.miviria.hikingmap.utils.prefs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.datas.ActivityMaterial;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.datas.DragIcon;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.OnlineMarathonStatus;
import com.miviria.hikingmap.datas.RaceCondition;
import com.miviria.hikingmap.datas.RaceModelSection;
import com.miviria.hikingmap.datas.SlideBanner;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.images.GdPicture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MwPref {
    public static final Boolean NEW_NOTIFY = true;

    /**
     * Tag for the Log calls in this class; several of them log at error level even for routine
     * events such as folder creation or key lookups.
     */
    private static final String TAG = MwPref.class.getSimpleName();
    /**
     * Supplies resources, the package manager, the external files directory, assets and the audio
     * service for the methods below; getContext hands the same object back unchanged.
     */
    private Context _ctx;
    /**
     * Stays null until getStrMgr is first called, which creates the manager and keeps it here for
     * later calls.
     */
    private MWStringMgr _str_mgr;
    /**
     * Assigned once in the constructor from getSharedPreferences. Many accessors test it for null
     * before use, while others, such as getWallPagePosition and the Gson-backed getters, read it
     * directly.
     */
    private SharedPreferences _s_pref;

    /**
     * All reads and writes in this class go to this one file, so a key text chosen by a caller, as
     * in tempAdsBoard, updateNotificationIdWithMessage or the device-id setter, shares the
     * namespace with the fixed keys declared here.
     */
    private static final String PREF_NAME = "com.miviria.hikingmap_pref";
    /**
     * setLogin raises one of these two flags depending on its fblogin argument; isLogin accepts
     * either one, and setLogout lowers both.
     */
    public static final String PREF_LOGIN = "login";
    public static final String PREF_ISFBLOGIN = "is_fblogin";
    public static final String PREF_UID = "uid";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_SIGNATURE = "app_signature";
    public static final String PREF_OWNER_INFO_STR = "owner_info_str";
    public static final String PREF_OWNER_SUMMARY_STR = "personal_owner_str";
    public static final String PREF_USER_PROFILE = "user_profile";
    /**
     * isApiEqualCurVersion compares the stored PREF_API_VERSION text with this value and
     * setApi2CurVersion writes it, so changing this constant makes the check report false until
     * setApi2CurVersion runs again.
     */
    public static final String CUR_API_VERSION = "1.0";
    public static final String PREF_API_VERSION = "pref_api_version";
    public static final String PREF_FB_UP = "pref_fb_up";
    public static final String PREF_OWNER_SHOES_STR = "shoes_list_str";
    public static final String PREF_OWNER_BIKE_STR = "PREF_OWNER_BIKE_STR";
    public static final String PREF_OWNER_PHTO_URL_STR = "owner_photo_url_str";

    public static final String PREF_NONE_SUPPORT   = "PREF_NONE_SUPPORT";
    public static final String PREF_WORKOUT_ATTRIBUTE = "PREF_WORKOUT_ATTRIBUTE";
    public static final String PREF_ENTER_FOREGROUND = "PREF_ENTER_FOREGROUND";
    public static final String PREF_WATCH_SERVICE_DESTROY = "PREF_WATCH_SERVICE_DESTROY";
    public static final String PREF_WATCH_SETTING_REFRESH = "PREF_WATCH_SETTING_REFRESH";

    /**
     * Each sub-folder constant is used twice: as the directory name appended to the base folder
     * and as the key under which the full sub-folder path is cached.
     */
    public static final String PREF_TRACK_SFOLDER  = "track";
    public static final String PREF_USER_SFOLDER = "user";
    public static final String PREF_SCREENSHOT_SFOLDER = "screenshot";
    public static final String PREF_WORKOUT_SFOLDER = "workout";

    public static final String PREF_USER_SPORT_MODE = "PREF_USER_SPORT_MODE";
    public static final String PREF_DRAW_OVERLAYS = "PREF_DRAW_OVERLAYS";
    public static final String PREF_RACE_CONDITION = "PREF_RACE_CONDITION";
    public static final String PREF_RACE_MODELS  = "PREF_RACE_MODELS";
    public static final String PREF_DRAG_ICON = "PREF_DRAG_ICON";
    public static final String PREF_SLIDE_BANNER = "PREF_SLIDE_BANNER";
    public static final String PREF_ONLINE_RACE_STATUE = "PREF_ONLINE_RACE_STATUE";
    public static final String PREF_MEDALS = "PREF_MEDALS";

    public static final String PREF_FIX_IMAGE = "PREF_FIX_IMAGE";


    /**
     * The total distance and sport times are written with apply and read back as ints, giving 0
     * before the first write.
     */
    public static final String PREF_WALL_PAGE_POSITION = "wall_page_position";
    public static final String PREF_TOTAL_RUN_DISTANCE = "total_run_distance";
    public static final String PREF_TOTAL_SPORT_TIMES  = "total_sport_times";

    /**
     * Same double use as the track constant: folder name under the base folder and key holding
     * that folder's cached path.
     */
    public static final String PREF_BIN_SFOLDER = "bins";

    public static final String PREF_IS_INDOOR_RUN = "PREF_IS_INDOOR_RUN";

    public static final String PREF_UNKNOWN_ERROR_STATUS = "PREF_UNKNOWN_ERROR_STATUS";
    public static final String PREF_ADD_TO_WISHLIST = "PREF_ADD_TO_WISHLIST";
    public static final String PREF_REMOVE_FROM_WISHLIST = "PREF_REMOVE_FROM_WISHLIST";
    public static final String PREF_ADD_COMMENT = "PREF_ADD_COMMENT";

    /**
     * Read by isDBInit with a false default, so a freshly wiped store reports the database as not
     * initialized.
     */
    public static final String PREF_INIT_DB = "init_db";

    public static final String PREF_UNREAD_MESSAGE = "PREF_UNREAD_MESSAGE";
    public static final String PREF_UNREAD_NOTIFICATION = "PREF_UNREAD_NOTIFICATION";
    public static final String PREF_CART_ITEMS_COUNT = "PREF_CART_ITEMS_COUNT";
    public static final String PREF_LOG_SFOLDER   = "log";

    /**
     * Holds a long written with apply; getLastUploadTrainingId reads 0 while it is absent.
     */
    public static final String PREF_LAST_UPLOAD_TRAINING_ID = "last_upload_training_id";

    public static final String PREF_NEW_HOME_USER_INFO = "PREF_NEW_HOME_USER_INFO";
    public static final String PREF_NEW_HOME_USER_BEST_RACES = "PREF_NEW_HOME_USER_BEST_RACES";

    // Store GCM Data
    public static final String GCM_SENT_TOKEN_TO_SERVER = "sentTokenToServerNew";
    public static final String GCM_REGISTRATION_ID = "registrationId";
    public static final String GCM_REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PREF_GCM_MESSAGE = "PREF_GCM_MESSAGE";

    public static final int RANKING_THIS_MONTH = 1;
    public static final int RANKING_LAST_MONTH = 2;
    public static final int RANKING_THIS_WEEK = 3;
    public static final int RANKING_LAST_WEEK = 4;

    public static final String PREF_PRIVACY = "PREF_PRIVACY";

    public static final String PREF_PRESENT_APP = "PREF_PRESENT_APP";

    public static final String PREF_RACE_COUNT = "PREF_RACE_COUNT";
    public static final String PREF_IS_CONNECT_NETWORK = "PREF_IS_CONNECT_NETWORK";
    public static final String PREF_FRAG_REMOVE = "PREF_FRAG_REMOVE";
    public static final String PREF_FROM_FRAG_NAME = "PREF_FROM_FRAG_NAME";

    /**
     * The two display keys hold floats in density-independent pixels, written together by
     * refreshDisplayMetrics.
     */
    public static final String PREF_DISPLAY_WIDTH = "PREF_DISPLAY_WIDTH";
    public static final String PREF_DISPLAY_HEIGHT = "PREF_DISPLAY_HEIGHT";

    public static final String PREF_UPDATE_GOMORE = "PREF_UPDATE_GOMORE";

    public static final String PREF_ACTIVITY_MATERIAL = "PREF_ACTIVITY_MATERIAL";

    public static final String PREF_RECORDING_START = "PREF_RECORDING_START";
    public static final String PREF_RECORDING_STOP = "PREF_RECORDING_STOP";

    public static final String PREF_RACE_CONDITION_UPDATE = "PREF_RACE_CONDITION_UPDATE";

    public static final String PREF_OWNER_STATICS_STR = "owner_statics_str";
    public static final String PREF_OWNER_GOAL_STR = "owner_goal_str";
    public static final String PREF_OWNER_CONSECUTIVE_SPORT_STR = "owner_consecutive_sport_str";

    public static final String PREF_SHOW_GPS_WARNING = "PREF_SHOW_GPS_WARNING";

    public static final String PREF_AC_GPS_WATCH_TYPE = "ac_gps_watch_type";
    public static final String PREF_AC_GPS_WATCH_ADDRESS = "ac_gps_watch_address";

    public static final String PREF_CVS_RETURN = "PREF_CVS_RETURN";

    /**
     * Marker for the one-time uid and password migration in checkDefault; once it reads true the
     * constructor skips that step.
     */
    public static final String PREF_DEFAULT_CHECKED = "pref_default_checked_240";
    public static final String PREF_DEVICE_INFO = "DEVICE_INFO";

    public static final String PREF_START_SCAN = "PREF_START_SCAN";

    public static final String PREF_BONDED_DEVICE = "PREF_BONDED_DEVICE";

    public static final String PREF_COMMAND_EXPIRED = "PREF_COMMAND_EXPIRED";

    public static final String PREF_DISPLAY_HOME_SPORT_INFO = "PREF_DISPLAY_HOME_SPORT_INFO";

    public static final String PREF_DOWNLOAD_FW_FILE_NAME = "PREF_DOWNLOAD_FW_FILE_NAME";

    public static final String PREF_GOMORE_DEVICE_ID = "PREF_GOMORE_DEVICE_ID";

    public static final String PREF_SEND_CHAT_IMAGE= "PREF_SEND_CHAT_IMAGE";

    public static List<String> messageGCM = new ArrayList<>();
    /**
     * These counters are static, so they are shared by every MwPref and live only in memory; they
     * start at 0 when the process starts and are never saved to the preferences file here.
     * getBadgeNumber adds four of them, leaving out notificationUid.
     */
    public static int unreadMessageCount = 0;
    public static int unreadNotificationCount = 0;
    public static int cartItemsCount = 0;
    public static int notificationUid = 0;
    public static int numFeedbackComment = 0;


    /**
     * Used as a prefix: the training id is appended after an underscore, so each training gets its
     * own key.
     */
    public static final String PREF_TRAINING_MAP = "PREF_TRAINING_MAP";

    /**
     * getAverageStride reads 1.05 for this key while nothing has been stored.
     */
    public static final String PREF_AVERAGE_STRIDE = "PREF_AVERAGE_STRIDE";

    public static final String PREF_UPDATE_MAP =  "PREF_UPDATE_MAP";

    public static final String PREF_MAP_TYPE = "PREF_MAP_TYPE";

    public static final String PREF_SEARCH_OSM = "PREF_SEARCH_OSM";
    /**
     * Holds search keywords in the text form produced by ArrayList.toString, which
     * getSearchHistory splits back into a list.
     */
    public static final String PREF_SEARCH_HISTORY = "PREF_SEARCH_HISTORY";

    public static final String PREF_CONNECT_ADDRESS = "PREF_CONNECT_ADDRESS";
    public static final String PREF_OSM_CONNECT_ADDRESS = "PREF_OSM_CONNECT_ADDRESS";

    public static final String PREF_OSM_VER        = "PREF_OSM_VER";

    public static final String PREF_FOLDER_DOWNLOADS = "downloads";

    public static final String PREF_HIKING_SUMMARY    = "PREF_HIKING_SUMMARY";
    public static final String PREF_HIKING_CITY_SUMMARY    = "PREF_HIKING_CITY_SUMMARY";
    public static final String PREF_HIKING_SUMMARY_UPDATE_TIME    = "PREF_HIKING_SUMMARY_UPDATE_TIME";

    public static final String PREF_CHOOSE_PHOTO = "PREF_CHOOSE_PHOTO";

    public static final String PREF_UPLOAD_GPX_DONE = "PREF_UPLOAD_GPX_DONE";
    public static final String PREF_UPLOAD_GPX_FAILED = "PREF_UPLOAD_GPX_FAILED";
    public static final String PREF_UPLOAD_GPX_PERCENT = "PREF_UPLOAD_GPX_PERCENT";

    public static final String PREF_SEND_REGISTER_ID_TIME = "PREF_SEND_REGISTER_ID_TIME";

    public static final String PREF_CHECK_APP_VER_TIME = "PREF_CHECK_APP_VER_TIME";

    public static final String PREF_WAKE_UP_APP = "PREF_WAKE_UP_APP";

    public static final String PREF_OWNER_WORKOUT_TYPE_STR = "workout_type_str";
    public static final String PREF_OWNER_WORKOUT_STATUS_STR = "workout_status_str";
    public static final String PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW = "workout_new_voice_prompt_flow";
    public static final String PREF_REFRESH_SHOES = "PREF_REFRESH_SHOES";
    public static final String PREF_REFRESH_BIKES = "PREF_REFRESH_BIKES";
    public static final String PREF_REFRESH_CLUBINFO = "PREF_REFRESH_CLUBINFO";

    public static final String PREF_REFRESH_SPORT_MODE = "PREF_REFRESH_SPORT_MODE";

    public static final String PREF_WO_METRONOME_ONOFF = "wo_metronome_onoff";
    public static final String PREF_WO_METRONOME_RUNNING_STEP = "wo_metronome_running_step";

    /**
     * Both the directory name created under the external files directory and the key where
     * getM1FolderNew records that directory's full path in the call that creates it.
     */
    public static final String PREF_M1_FOLDER = "HikingMap";
    /**
     * getGPSWorkoutTypeSelected raises anything stored here below 6 to 6 before returning it.
     */
    public static final String PREF_GPS_WORKOUT_TYPE_SELECTED = "gps_workout_type_selected";
    public static final String PREF_WO_ENABLE_AUTO_PAUSE_MODE = "pref_wo_enable_auto_pause_mode";

    // Workout Setting
    public static final String PREF_WO_COND_TYPE = "wo_cond_type";
    public static final String PREF_WO_COUNTDOWN_START = "wo_countdown_start";
    public static final String PREF_WO_IS_LAP_MODE = "wo_is_lap_mode";
    public static final String PREF_WO_LAP_TYPE_SELECTED = "wo_lap_type_selected";
    public static final String PREF_WO_LAP_CONDITION_SELECTED = "wo_lap_condition_selected";
    public static final String PREF_WO_IS_VOICE_PROMPT = "wo_is_voice_prompt";
    public static final String PREF_WO_VOICE_VOLUME = "wo_voice_volume";
    public static final String PREF_WO_IS_SPEED_MONITOR = "wo_is_speed_monitor";
    public static final String PREF_WO_SPEED_MONITOR_SELECTED = "wo_speed_monitor_type_selected";

    // Custom values
    public static final String PREF_WO_DIST_RUN_VAL = "wo_dist_run_val";
    public static final String PREF_WO_TIME_RUN_VAL = "wo_time_run_val";
    public static final String PREF_WO_CALORIE_RUN_VAL = "wo_calorie_run_val";

    /**
     * Opens the shared file in private mode with MODE_MULTI_PROCESS, which asks the platform to
     * reload it when another process has written to it.
     */
    public MwPref(Context ctx) {
        _ctx = ctx;
        _s_pref = _ctx.getSharedPreferences(PREF_NAME, 
                Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        // A missing update_required key reads as true, so the first construction on a store
        // without that key wipes every stored key. For example, a store holding uid and password
        // but no update_required loses both here.
        boolean update = _s_pref.getBoolean("update_required", true);
        Log.e(TAG, "update_required>> " + update);
        if (update) {
            Log.e(TAG, "clear getSharedPreferences");
            // The clear is committed before the flag is written; in the opposite order the clear
            // would also remove update_required and the wipe would repeat on each construction.
            _s_pref.edit().clear().commit();
            _s_pref.edit().putBoolean("update_required", false).commit();
        }

        // Runs after the possible wipe, so right after a wipe no password or profile text remains
        // and checkDefault copies nothing, yet the marker is still set and the migration is not
        // attempted again.
        if (!isDefaultChecked()) {
            checkDefault();
            setDefaultChecked();
        }
    }
    
    public Context getContext() {
        return _ctx;
    }
    
    /**
     * Copies uid and password out of the JSON text stored under PREF_USER_PROFILE, and only while
     * no password is stored yet. For example {"uid":"7","password":"p"} stores uid 7 and password
     * p; keys that are missing or JSON null are skipped one by one.
     */
    private void checkDefault() {
        String password = getPassword();
        if (password == null) {
            String profile = getUserProfileString();
            if (profile != null) {
                try {
                    JSONObject obj = new JSONObject(profile);
                    if (!obj.isNull("uid"))
                        setUid(obj.getString("uid"));
                    if (!obj.isNull("email"))
                        obj.getString("email");
                    if (!obj.isNull("password"))
                        setPassword(obj.getString("password"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isDefaultChecked() {
        if (_s_pref != null) {
            boolean checked = _s_pref.getBoolean(PREF_DEFAULT_CHECKED, false);
            return checked;
        }
        return false;
    }

    private void setDefaultChecked() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_DEFAULT_CHECKED, true).commit();
        }
    }

    /**
     * True only when PREF_API_VERSION holds exactly CUR_API_VERSION; a missing key or a null
     * preferences object gives false.
     */
    public boolean isApiEqualCurVersion() {
        String str = null;
        if (_s_pref != null)
            str = _s_pref.getString(PREF_API_VERSION, null);
        if (str != null && TextUtils.equals(str, CUR_API_VERSION))
            return true;
        return false;
    }
    
    public void setApi2CurVersion() {
        if (_s_pref != null)
            _s_pref.edit().putString(PREF_API_VERSION, CUR_API_VERSION)
                .commit();
    }
    
    /**
     * Joins the app_name string resource, " v" and this package's versionName. When the package
     * lookup throws, the exception is swallowed before " v" is appended, so the bare name comes
     * back.
     */
    public String getAppName() {
        String app_name = _ctx.getResources().getString(R.string.app_name);
        // Append the application version name
        try{
            PackageInfo pInfo = 
                    _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
            app_name += " v";
            app_name += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e){
        }
        return app_name;
    }

    /**
     * Returns this package's versionName, or "0" when the lookup fails; checkDeviceInfo places
     * this value at the end of the device info text.
     */
    public String getAppVersion() {
        String version = "0";
        try {
            PackageInfo pInfo = _ctx.getPackageManager().
                            getPackageInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    /**
     * Turns the integer versionCode into text; a failed lookup prints the stack trace and yields
     * the empty string.
     */
    public String getVersionCode() {
        try {
            PackageInfo pInfo = _ctx.getPackageManager().
                    getPackageInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Defaults to false, so a fresh store, including one just wiped by the constructor, reports
     * the database as not initialized until setDBInit(true) is committed.
     */
    public boolean isDBInit() {
        if (_s_pref != null)
            return _s_pref.getBoolean(PREF_INIT_DB, false);
        return false;
    }
    
    public void setDBInit(boolean init) {
        if (_s_pref != null)
            _s_pref.edit().putBoolean(PREF_INIT_DB, init).commit();
    }

    public boolean isIndoorRun() {
        boolean indoor_run = false;
        if (_s_pref != null) {
            indoor_run = _s_pref.getBoolean(PREF_IS_INDOOR_RUN, false);
        }
        return indoor_run;
    }

    public void setIndoorRun(boolean setIndoor) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_IS_INDOOR_RUN, setIndoor).commit();
        }
    }

    /**
     * Creates the string manager on first call and caches it in _str_mgr for later calls; returns
     * null while no Context is held.
     */
    public MWStringMgr getStrMgr() {
        if (_str_mgr == null && _ctx != null)
            _str_mgr = new MWStringMgr(_ctx);
        return _str_mgr;
    }
    
    /**
     * Raises only the flag chosen by fblogin and leaves the other flag as it was, then stores
     * signature, password and uid, each with its own synchronous commit. generateUrl and
     * genUrlOauth later read these three values to build their auth parameters.
     */
    public void setLogin(String uid, String pass, String signature, boolean fblogin) {
        if (_s_pref != null) {
            if (fblogin)    {
                _s_pref.edit().putBoolean(PREF_ISFBLOGIN, true).commit();
            }
            else    {
                _s_pref.edit().putBoolean(PREF_LOGIN, true).commit();
            }
            setSignature(signature);
            setPassword(pass);
            setUid(uid);
        }        
    }
    
    /**
     * Lowers both login flags but keeps uid, password and signature, so the URL builders still
     * find them after logout.
     */
    public void setLogout() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_LOGIN, false).commit();
            _s_pref.edit().putBoolean(PREF_ISFBLOGIN, false).commit();
        }
    }
    
    /**
     * Logged in means either flag is set and a profile can be rebuilt from PREF_OWNER_INFO_STR.
     * When a flag is set but getUserProfile returns null, this check itself calls setLogout, so a
     * plain query can change stored state.
     */
    public boolean isLogin() {
        boolean login = isUserLogin();
        if (login == false)
            login = isFBLogin();
        
        if (login) {
            UserProfile profile = getUserProfile();
            if (profile == null) {
                setLogout();
                login = false;
            }
        }
        
        return login;
    }
    
    /**
     * Package-private, unlike isFBLogin; reports only the plain login flag, which isLogin combines
     * with the other one.
     */
    boolean isUserLogin() {
        if (_s_pref != null)
            return _s_pref.getBoolean(PREF_LOGIN, false);
        return false;
    }
    
    public boolean isFBLogin() {
        if (_s_pref != null)
            return _s_pref.getBoolean(PREF_ISFBLOGIN, false);
        return false;
    }
    
    /**
     * The uid, password, signature and owner string getters below return null when their key is
     * absent or no preferences object exists.
     */
    public String getUid() {
        if (_s_pref != null) {
            String uid = _s_pref.getString(PREF_UID, null);
            return uid;
        }
        return null;
    }

    /**
     * Passing null to putString removes the key, so setUid(null) clears the stored uid; the same
     * holds for the password, signature and owner string setters that lack a null guard.
     */
    public void setUid(String uid) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_UID, uid).commit();
         }
    }

    public String getPassword() {
        if ( _s_pref != null) {
            String password = _s_pref.getString(PREF_PASSWORD, null);
            return password;
        }
        return null;
    }
    
    public void setPassword(String password) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_PASSWORD, password).commit();
         }
    }

    public String getSignature() {
        if ( _s_pref != null) {
            String signature = _s_pref.getString(PREF_SIGNATURE, null);
            return signature;
        }
        return null;
    }

    public void setSignature(String signature) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_SIGNATURE, signature).commit();
         }
    }

    public String getOwnerInfoStr() {
        if ( _s_pref != null) {
            String str = _s_pref.getString(PREF_OWNER_INFO_STR, null);
            return str;
        }
        return null;
    }
    
    /**
     * Unlike setOwnerShoes and the other JSON setters further down, this accepts null, which
     * removes the key; getUserProfile then returns null and the next isLogin call logs the user
     * out.
     */
    public void setOwnerInfoStr(String str) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_OWNER_INFO_STR, str).commit();
         }
    }

    public String getOwnerStaticsStr() {
        if ( _s_pref != null) {
            String str = _s_pref.getString(PREF_OWNER_STATICS_STR, null);
            return str;
        }
        return null;
    }

    /**
     * Statistics, goal, summary and consecutive sport strings are stored as given; getUserProfile
     * applies each of them to the profile when present.
     */
    public void setOwnerStaticsStr(String str) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_OWNER_STATICS_STR, str).commit();
        }
    }

    public String getOwnerGoalStr() {
        if ( _s_pref != null) {
            String str = _s_pref.getString(PREF_OWNER_GOAL_STR, null);
            return str;
        }
        return null;
    }

    public void setOwnerGoalStr(String str) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_OWNER_GOAL_STR, str).commit();
        }
    }

    public String getOwnerSummaryStr() {
        if ( _s_pref != null) {
            String str = _s_pref.getString(PREF_OWNER_SUMMARY_STR, null);
            return str;
        }
        return null;
    }
    
    public void setOwnerSummaryStr(String str) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_OWNER_SUMMARY_STR, str).commit();
        }
    }

    public String getOwnerConsecutiveSportStr() {
        if ( _s_pref != null) {
            String str = _s_pref.getString(PREF_OWNER_CONSECUTIVE_SPORT_STR, null);
            return str;
        }
        return null;
    }

    public void setOwnerConsecutiveSportStr(String str) {
        if ( _s_pref != null) {
            _s_pref.edit().putString(PREF_OWNER_CONSECUTIVE_SPORT_STR, str).commit();
        }
    }

    /**
     * Null is ignored here, so the cached shoes JSON cannot be cleared through this setter; the
     * bike, photo URL, workout type and workout status setters carry the same guard.
     */
    public void setOwnerShoes(String json_str) {
        if ( _s_pref != null && json_str != null) {
            _s_pref.edit().putString(PREF_OWNER_SHOES_STR, json_str).commit();
        }
    }

    public String getOwnerShoes() {
        if ( _s_pref != null) {
            String json_str = _s_pref.getString(PREF_OWNER_SHOES_STR, null);
            return json_str;
        }
        return null;
    }

    public void setPrefOwnerBikeStr(String json_str) {
        if ( _s_pref != null && json_str != null) {
            _s_pref.edit().putString(PREF_OWNER_BIKE_STR, json_str).commit();
        }
    }

    public String getPrefOwnerBikeStr() {
        if ( _s_pref != null) {
            String json_str = _s_pref.getString(PREF_OWNER_BIKE_STR, null);
            return json_str;
        }
        return null;
    }

    public void setOwnerPhotoUrlStr(String url) {
        if ( _s_pref != null && url != null) {
            _s_pref.edit().putString(PREF_OWNER_PHTO_URL_STR, url).commit();
        }
    }

    public String getOwnerPhotoUrlStr() {
        if ( _s_pref != null) {
            String url = _s_pref.getString(PREF_OWNER_PHTO_URL_STR, null);
            return url;
        }
        return null;
    }

    /**
     * A null or empty candidate counts as the same, so no change is reported for it; otherwise a
     * missing or empty stored URL counts as different. Example: stored "a.png" with compare
     * "a.png" gives true and with "b.png" false, while nothing stored and compare "a.png" gives
     * false.
     */
    public boolean isSameOwnerPhotoUrlStr(String compare) {
        if (compare == null || TextUtils.isEmpty(compare)) return true;
        String url_str = getOwnerPhotoUrlStr();
        if (url_str != null && !TextUtils.isEmpty(url_str))
            return TextUtils.equals(compare, url_str);
        return false;
    }

    public void setWorkoutTypeStr(String json_str) {
        if ( _s_pref != null && json_str != null) {
            _s_pref.edit().putString(PREF_OWNER_WORKOUT_TYPE_STR, json_str).commit();
        }
    }

    public String getWorkoutTypeStr() {
        if ( _s_pref != null) {
            String json_str = _s_pref.getString(PREF_OWNER_WORKOUT_TYPE_STR, null);
            return json_str;
        }
        return null;
    }

    public void setWorkoutStatusStr(String json_str) {
        if ( _s_pref != null && json_str != null) {
            _s_pref.edit().putString(PREF_OWNER_WORKOUT_STATUS_STR, json_str).commit();
        }
    }

    public String getWorkoutStatusStr() {
        if ( _s_pref != null) {
            String json_str = _s_pref.getString(PREF_OWNER_WORKOUT_STATUS_STR, null);
            return json_str;
        }
        return null;
    }

    /**
     * Written with apply, so the value is visible to readers at once and reaches disk in the
     * background, unlike the synchronous commit used by many other setters.
     */
    public void setWorkoutNewVoicePromptFlow(boolean flow) {
        if ( _s_pref != null) {
            _s_pref.edit().putBoolean(PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, flow).apply();
        }
    }

    /**
     * Defaults to true both for an absent key and when no preferences object exists.
     */
    public boolean getWorkoutNewVoicePromptFlow() {
        if ( _s_pref != null) {
            boolean flow = _s_pref.getBoolean(PREF_OWNER_WORKOUT_NEW_VOICE_PROMPT_FLOW, true);
            return flow;
        }
        return true;
    }
    
    /**
     * Parses PREF_OWNER_INFO_STR into a profile, then layers onto it the statistics, goal,
     * summary, consecutive sport, home info and best races strings, skipping each one that is
     * absent. Returns null when the owner info is missing or UserProfile.getInstance gives null;
     * the other strings on their own never produce a profile.
     */
    public UserProfile getUserProfile() {
        String str = getOwnerInfoStr();
        if (str != null) {
            UserProfile profile = UserProfile.getInstance(str, true);
            if (profile != null)
            {
                str = getOwnerStaticsStr();
                if (str != null)
                    profile.setUserStat(str);
                
                str = getOwnerGoalStr();
                if (str != null)
                    profile.goal.set(str);
                
                str = getOwnerSummaryStr();
                if (str != null)
                    profile.setUserSummary(str);

                str = getOwnerConsecutiveSportStr();
                if (str != null)
                    profile.setUserConsecutiveSport(str);

                str = getNewHomeUserInfo();
                if (str != null)
                    profile.setNewHomeUserInfo(str);

                str = getUserBestRaces();
                if (str != null)
                    profile.setUserBestRaces(str);
            }
            return profile;
        }
        
        return null;
    }

    /**
     * Builds the whole profile just to read its unit field, and falls back to unit 1 when no
     * profile can be built.
     */
    public int getUserDistanceUnit() {
        UserProfile profile = getUserProfile();
        if (profile == null)
            return 1;
        return profile.unit;
    }

    public String getUserProfileString()    {
        if (_s_pref != null)
            return _s_pref.getString(PREF_USER_PROFILE, null);
        return null;
    }

    public void setServiceWorkoutVoiceEncouragement(boolean encouragement) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean("preference_voice_encouragement", encouragement).commit();
        }
    }

    /**
     * A missing key reads as true; false comes back only when false was stored or no preferences
     * object exists. The metronome-continue pair below uses the same defaults.
     */
    public boolean getServiceWorkoutVoiceEncouragement() {
        boolean encouragement = false;
        if (_s_pref != null) {
            encouragement = _s_pref.getBoolean("preference_voice_encouragement", true);
        }
        return encouragement;
    }

    public void setServiceWorkoutMetronomeContinue(boolean metronome_continue) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean("preference_metronome_continue", metronome_continue).commit();
        }
    }

    public boolean getServiceWorkoutMetronomeContinue() {
        boolean metronome_continue = false;
        if (_s_pref != null) {
            metronome_continue = _s_pref.getBoolean("preference_metronome_continue", true);
        }
        return metronome_continue;
    }

    /**
     * Stores the screen size in density-independent pixels by dividing by the current density; for
     * example 1080 by 1920 pixels at density 3.0 are stored as 360 by 640. Null metrics leave the
     * stored sizes unchanged.
     */
    public void refreshDisplayMetrics(DisplayMetrics displayMetrics) {
        if (_s_pref != null && displayMetrics != null) {
            float displayWidthInDP = convertPixelToDp(displayMetrics.widthPixels);
            float displayHeightInDP = convertPixelToDp(displayMetrics.heightPixels);
            _s_pref.edit().putFloat(PREF_DISPLAY_WIDTH, displayWidthInDP).commit();
            _s_pref.edit().putFloat(PREF_DISPLAY_HEIGHT, displayHeightInDP).commit();
        }
    }

    /**
     * Both display getters return 0 until refreshDisplayMetrics has stored a size.
     */
    public float getDisplayWidth() {
        if (_s_pref != null) {
            float displayWidth = _s_pref.getFloat(PREF_DISPLAY_WIDTH, 0);
            return displayWidth;
        }
        return 0;
    }

    public float getDisplayHeight() {
        if (_s_pref != null) {
            float displayHeight = _s_pref.getFloat(PREF_DISPLAY_HEIGHT, 0);
            return displayHeight;
        }
        return 0;
    }

    /**
     * Multiplies by the density of the Context's current resources; at density 2.0, 16 dp become
     * 32 pixels, and convertPixelToDp below divides to go back.
     */
    public float convertDpToPixel(float dp) {
        return dp * getDensity();
    }

    public float convertPixelToDp(float px) {
        return px / getDensity();
    }

    public float getDensity() {
        Resources resources = _ctx.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.density;
    }

    //打开M1目录
    public String getM1FolderNew() {
        // Builds the base path from getExternalFilesDir(null), the separator and PREF_M1_FOLDER on
        // every call instead of reading it from the preferences. mkdir creates this one level, and
        // the path is written under PREF_M1_FOLDER only in the call that creates the directory.
        String m1_folder = _ctx.getExternalFilesDir(null)
                + File.separator + PREF_M1_FOLDER;
        File dir =  new File(m1_folder);
        if (!dir.isDirectory()) {
            debugMkdir("getM1FolderNew", m1_folder);
            dir.mkdir();
            _s_pref.edit().putString(PREF_M1_FOLDER, m1_folder).commit();
        }
        return m1_folder;
    }

    /**
     * The sub-folder and file path getters below start from this alias.
     */
    public String getM1Folder() {
        return getM1FolderNew();
    }
    
    /**
     * Reads the cached path first and builds it from the base folder only when none is stored, so
     * once cached the path stays fixed even if the external files directory later changes. A
     * missing directory is created with a single mkdir. Example: base /x/HikingMap gives
     * /x/HikingMap/user.
     */
    public String getUserSubFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_USER_SFOLDER, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_USER_SFOLDER;
                _s_pref.edit().putString(PREF_USER_SFOLDER, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getUserSubFolder", sfolder);
                dir.mkdir();
            }
        }
        else {
            Log.e(TAG, "getUserSubFolder folder null!");
        }
        return sfolder;
    }

    // Scrrenshot tempory directory
    public String getScrrenshotSubFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_SCREENSHOT_SFOLDER, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_SCREENSHOT_SFOLDER;
                _s_pref.edit().putString(PREF_SCREENSHOT_SFOLDER, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getScrrenshotSubFolder", sfolder);
                dir.mkdir();
            }
        }
        return sfolder;
    }

    /**
     * Returns a new rotated bitmap that the caller owns. A 90 or 270 degree turn swaps the sides,
     * so an 800 by 600 image comes back 600 by 800, after the size reduction done first.
     */
    public Bitmap rotateBitmap(String path, Bitmap src, int degree, boolean saveNewImagePath) {
        // Make Bitmap can be load if image size is too large.
        Bitmap tempImage = Consts.scaleDown(src, 1024.0f, true);

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The false filter argument turns off bilinear filtering while the matrix is applied.
        Bitmap rotatedImg = Bitmap.createBitmap(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(), matrix, false);

        // When saveNewImagePath is set, the rotated image is written as PNG to path, replacing any
        // file there; PNG is lossless, so the quality value 100 has no effect. Write errors are
        // printed and the rotated bitmap is still returned.
        if(saveNewImagePath){
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                rotatedImg.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Frees the scaled intermediate once the rotated copy exists; System.gc only requests a
        // collection.
        if (!tempImage.isRecycled()) {
            tempImage.recycle();
            System.gc();
        }
        return rotatedImg;
    }

    /**
     * Joins the base folder, a Temp sub-folder and filename. Unlike the other sub-folders, Temp's
     * path is not cached in the preferences, and only the directory is created, not the file.
     */
    public String getTempImagePath(String filename) {
        String m1_folder = getM1Folder();
        if (m1_folder != null) {
            String temp_folder = m1_folder + File.separator + "Temp";
            File dir =  new File(temp_folder);
            if (!dir.isDirectory()) {
                debugMkdir("getTempImagePath", temp_folder);
                dir.mkdir();
            }
            return temp_folder + File.separator + filename;
        }
        return null;
    }

    /**
     * Logs at error level each time one of the folder getters is about to create a directory, with
     * the caller's name as prefix.
     */
    private void debugMkdir(String tag, String path) {
        Log.e(TAG, tag + " mkdir folder>> " + path);
    }

    /**
     * Fixed file name inside the user sub-folder; replaceNewImage moves new_user.png onto this
     * path.
     */
    public String getUserImagePath() {
        return getUserSubFolder() + File.separator
                + "user.png";
    }

    public String getUserNewImagePath() {
        return getUserSubFolder() + File.separator
                + "new_user.png";
    }
    
    /**
     * Promotes new_user.png to user.png: an existing user.png is deleted first so the rename does
     * not meet an existing target. With no new image present nothing changes.
     */
    public void replaceNewImage(String user_img_path) {
        File new_img_file = new File(getUserNewImagePath());
        if (new_img_file.isFile())
        {
            File user_img_file = new File(getUserImagePath());
            if (user_img_file.isFile())
                user_img_file.delete();
            new_img_file.renameTo(new File(getUserImagePath()));
        }
    }

    /**
     * 創造新的圖片
     * @param path 完整路徑
     * @return 新圖片路徑
     */
    public String createNewImage(String path) {
        Bitmap bitmap = null;
        // Any earlier new_user.png is removed first, so a failed attempt leaves no stale image
        // behind.
        File new_img_file = new File(getUserNewImagePath());
        if (new_img_file.isFile())
            new_img_file.delete();
        File img_file = new File(path);
        if (img_file.isFile())
        {
            // GdPicture.getBitmap receives the source path with 320 and 320; a null result skips
            // writing, and the method falls through to return null.
            bitmap = GdPicture.getBitmap(path, 320, 320);
            if (bitmap != null)
            {
                File file_out = new File(getUserNewImagePath());
                try {
                    FileOutputStream fos = new FileOutputStream(file_out);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Success returns the new_user.png path, while a missing source file or an IO
                    // failure returns null. The bitmap is recycled in the finally block on both
                    // outcomes, after compress has finished.
                    return getUserNewImagePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Consts.recycleBitmap(bitmap);
                }
            }
        }
        return null;
    }

    /**
     * Hands out tmp_map.png in the user sub-folder after deleting any earlier file at that path,
     * so the caller starts without a leftover map.
     */
    public String getTempMapPath() {
        String path = getUserSubFolder() + File.separator + "tmp_map.png";
        File mapFile = new File(path);
        if (mapFile.isFile())
            mapFile.delete();
        return path;
    }
    
    /**
     * Only builds the name: rowIndex 12 gives the user sub-folder path followed by mtrack_12.gpx.
     */
    public String getTrackGPXPath(long rowIndex) {
        return getUserSubFolder() + File.separator
                + "mtrack_" + String.valueOf(rowIndex) + ".gpx";
    }
    
    /**
     * Same path as getTrackGPXPath, with any existing file deleted first so a new track is written
     * from scratch.
     */
    public String newTrackGPXPath(long rowIndex) {
        String path = getTrackGPXPath(rowIndex);
        File file = new File(path);
        if (file.isFile())
            file.delete();
        return path;
    }
    
    /**
     * Same cache-then-create steps as getUserSubFolder, with the log constant as both key and
     * folder name.
     */
    public String getLogSubFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_LOG_SFOLDER, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_LOG_SFOLDER;
                _s_pref.edit().putString(PREF_LOG_SFOLDER, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getLogSubFolder", sfolder);
                dir.mkdir();
            }
        }
        return sfolder;
    }
    
    /**
     * Returns the absolute paths of the log folder's entries, or null when it is empty or cannot
     * be listed. listFiles gives no particular order, and sub-directories are included as entries.
     */
    public String[] getLogFiles() {
        String folder = getLogSubFolder();
        File dir =  new File(folder);
        File[] log_files = dir.listFiles();
        int size = log_files != null ? log_files.length : 0;
        if (size == 0)
            return null;
        
        String[] log_files_str = new String[size];
        int idx = 0;
        
        for (File file : log_files) {
            log_files_str[idx++] = file.getAbsolutePath();
        }
        return log_files_str;
    }

    /**
     * Same cache-then-create steps as getUserSubFolder, with the track constant as key and folder
     * name.
     */
    public String getTrackSubFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_TRACK_SFOLDER, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_TRACK_SFOLDER;
                _s_pref.edit().putString(PREF_TRACK_SFOLDER, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getTrackSubFolder", sfolder);
                dir.mkdir();
            }
        }
        return sfolder;
    }

    /**
     * Same cache-then-create steps as getUserSubFolder, with the bins constant as key and folder
     * name.
     */
    public String getBinSubFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_BIN_SFOLDER, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_BIN_SFOLDER;
                _s_pref.edit().putString(PREF_BIN_SFOLDER, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getBinSubFolder", sfolder);
                dir.mkdir();
            }
        }
        return sfolder;
    }

    public void setGPSWorkoutTypeSelected(int type) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_GPS_WORKOUT_TYPE_SELECTED, type).commit();
        }    	
    }
    
    /**
     * Values below 6, whether stored or defaulted, are raised to 6: stored 3 gives 6 and stored 8
     * gives 8.
     */
    public int getGPSWorkoutTypeSelected() {
        int selected = 6;
        if (_s_pref != null) {
            selected = _s_pref.getInt(PREF_GPS_WORKOUT_TYPE_SELECTED, 6);
            if (selected < 6)
                selected = 6;
        }
        return selected;
    }

    public void setWorkoutAutoPauseMode(boolean enable_auto_pause_mode) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_ENABLE_AUTO_PAUSE_MODE,
                    enable_auto_pause_mode).commit();
        }
    }

    /**
     * Auto-pause reads false until setWorkoutAutoPauseMode(true) is stored.
     */
    public boolean getWorkoutAutoPauseMode() {
        boolean enable = false;
        if (_s_pref != null) {
            enable = _s_pref.getBoolean(PREF_WO_ENABLE_AUTO_PAUSE_MODE, false);
        }
        return enable;
    }

    public void setWorkoutIsLapMode(boolean is_lap_mode) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_IS_LAP_MODE,
                    is_lap_mode).commit();
        }
    }

    /**
     * The absent-key default is true; false comes back when false was stored or when no
     * preferences object exists.
     */
    public boolean getWorkoutIsLapMode() {
        boolean is_lap_mode = false;
        if (_s_pref != null) {
            is_lap_mode = _s_pref.getBoolean(PREF_WO_IS_LAP_MODE, true);
        }
        return is_lap_mode;
    }

    public void setWorkoutCountdownStart(boolean countdown) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_COUNTDOWN_START,
                    countdown).commit();
        }
    }

    public boolean getWorkoutCountdownStart() {
        boolean countdown = false;
        if (_s_pref != null) {
            countdown = _s_pref.getBoolean(PREF_WO_COUNTDOWN_START, false);
        }
        return countdown;
    }

    public void setWorkoutLapTypeSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_LAP_TYPE_SELECTED, selected).commit();
        }
    }

    public int getWorkoutLapTypeSelected() {
        int selected = 0;
        if (_s_pref != null) {
            selected = _s_pref.getInt(PREF_WO_LAP_TYPE_SELECTED, 0);
        }
        return selected;
    }

    public void setWorkoutLapConditionSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_LAP_CONDITION_SELECTED, selected).commit();
        }
    }

    /**
     * Defaults to 2 both for an absent key and when no preferences object exists; the lap type
     * above defaults to 0.
     */
    public int getWorkoutLapConditionSelected() {
        int selected = 2;
        if (_s_pref != null) {
            selected = _s_pref.getInt(PREF_WO_LAP_CONDITION_SELECTED, 2);
        }
        return selected;
    }

    public void setWorkoutIsVoicePrompt(boolean is_voice_prompt) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_IS_VOICE_PROMPT, is_voice_prompt).commit();
        }
    }

    /**
     * Voice prompts read true until false is stored.
     */
    public boolean getWorkoutIsVoicePrompt() {
        boolean is_voice_prompt = true;
        if (_s_pref != null) {
            is_voice_prompt = _s_pref.getBoolean(PREF_WO_IS_VOICE_PROMPT, true);
        }
        return is_voice_prompt;
    }

    /**
     * Clamps to the 0 to 100 range before storing, so -5 is stored as 0 and 130 as 100. Because of
     * the clamp this setter never stores the -1 that getWorkoutVoiceVolume treats as unset.
     */
    public void setWorkoutVoiceVolume(int volume) {

        if (volume < 0)
            volume = 0;
        if (volume > 100)
            volume = 100;

        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_VOICE_VOLUME, volume).commit();
        }
    }

    /**
     * -1 marks an unset volume; only then is the current music stream volume turned into a
     * percentage with integer division, e.g. 7 of 15 gives 700 / 15 = 46. That computed value is
     * returned without being stored.
     */
    public int getWorkoutVoiceVolume() {
        int volume = -1;
        if (_s_pref != null) {
            volume = _s_pref.getInt(PREF_WO_VOICE_VOLUME, -1);
        }
        if (volume == -1) {
            AudioManager audioManager =
                    (AudioManager)_ctx.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = (100 * curVolume) / maxVolume;
        }
        return volume;
    }

    public void setWorkoutIsSpeedMonitor(boolean is_speed_monitor) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_IS_SPEED_MONITOR, is_speed_monitor).commit();
        }
    }

    public boolean getWorkoutIsSpeedMonitor() {
        boolean is_speed_monitor = false;
        if (_s_pref != null) {
            is_speed_monitor = _s_pref.getBoolean(PREF_WO_IS_SPEED_MONITOR, false);
        }
        return is_speed_monitor;
    }

    public void setWorkoutSpeedMonitorTypeSelected(int selected) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_SPEED_MONITOR_SELECTED, selected).commit();
        }
    }

    /**
     * Speed monitor type defaults to 0, and the speed monitor switch above to false.
     */
    public int getWorkoutSpeedMonitorTypeSelected() {
        int selected = 0;
        if (_s_pref != null) {
            selected = _s_pref.getInt(PREF_WO_SPEED_MONITOR_SELECTED, 0);
        }
        return selected;
    }

    public void setWorkoutMetronomeOnoff(boolean onoff) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WO_METRONOME_ONOFF, onoff).commit();
        }
    }

    public boolean getWorkoutMetronomeOnoff() {
        boolean onoff = false;
        if (_s_pref != null) {
            onoff = _s_pref.getBoolean(PREF_WO_METRONOME_ONOFF, false);
        }
        return onoff;
    }

    public void setWorkoutMetronomeRunningStep(int step) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_METRONOME_RUNNING_STEP, step).commit();
        }
    }

    /**
     * Defaults to 140 both for an absent key and without a preferences object.
     */
    public int getWorkoutMetronomeRunningStep() {
        int step = 140;
        if (_s_pref != null) {
            step = _s_pref.getInt(PREF_WO_METRONOME_RUNNING_STEP, 140);
        }
        return step;
    }

    public void setWorkoutCondType(int cond_type) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_COND_TYPE, cond_type).commit();
        }
    }

    /**
     * Defaults to condition type 1; the distance, time and calorie values below default to 50, 30
     * and 500, and each default applies both for an absent key and without a preferences object.
     */
    public int getWorkoutCondType() {
        int cond_type = 1;
        if (_s_pref != null) {
            cond_type = _s_pref.getInt(PREF_WO_COND_TYPE, 1);
        }
        return cond_type;
    }

    public void setWorkoutDistRunVal(int dist) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_DIST_RUN_VAL, dist).commit();
        }
    }

    public int getWorkoutDistRunVal() {
        int dist   = 50;
        if (_s_pref != null) {
            dist   = _s_pref.getInt(PREF_WO_DIST_RUN_VAL, 50);
        }
        return dist;
    }

    public void setWorkoutTimeRunVal(int time) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_TIME_RUN_VAL, time).commit();
        }
    }

    public int getWorkoutTimeRunVal() {
        int time   = 30;
        if (_s_pref != null) {
            time   = _s_pref.getInt(PREF_WO_TIME_RUN_VAL, 30);
        }
        return time;
    }

    public void setWorkoutCalorieRunVal(int cal) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WO_CALORIE_RUN_VAL, cal).commit();
        }
    }

    public int getWorkoutCalorieRunVal() {
        int cal   = 500;
        if (_s_pref != null) {
            cal   = _s_pref.getInt(PREF_WO_CALORIE_RUN_VAL, 500);
        }
        return cal;
    }

    public void setGPSWatchType(int type) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_AC_GPS_WATCH_TYPE, type).commit();
        }
    }

    /**
     * Reads 0 until setGPSWatchType stores a type; the address getter below reads null until
     * setGPSWatchAddress stores one, and setGPSWatchAddress(null) removes it.
     */
    public int getGPSWatchType() {
        int type = 0;
        if (_s_pref != null) {
            type = _s_pref.getInt(PREF_AC_GPS_WATCH_TYPE, 0);
        }
        return type;
    }

    public void setGPSWatchAddress(String address) {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_AC_GPS_WATCH_ADDRESS, address).commit();
        }
    }

    public String getGPSWatchAddress() {
        String address = null;
        if (_s_pref != null) {
            address = _s_pref.getString(PREF_AC_GPS_WATCH_ADDRESS, null);
        }
        return address;
    }

    public AssetManager getAssets() {
        return _ctx.getAssets();
    }

    public void setFBUp(boolean fb) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_FB_UP, fb).commit();
        }        
    }
    
    /**
     * Reads false until setFBUp(true) is committed.
     */
    public boolean getFBUp() {
        boolean fb_up = false;
        
        if (_s_pref != null) {
            fb_up = _s_pref.getBoolean(PREF_FB_UP, false);
        }
        return fb_up;
    }

    public void setWallPagePosition(int position) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_WALL_PAGE_POSITION, position).apply();
        }
    }

    /**
     * Reads without a null check, unlike setWallPagePosition; because the setter uses apply, a new
     * value is visible here at once, before it reaches disk.
     */
    public int getWallPagePosition() {
        return _s_pref.getInt(PREF_WALL_PAGE_POSITION, 0);
    }

    public void setTotalRunDistance(int distance) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_TOTAL_RUN_DISTANCE, distance).apply();
        }
    }

    /**
     * Reads 0 before the first setTotalRunDistance; the sport times getter below behaves the same
     * way.
     */
    public int getTotalRunDistance() {
        return _s_pref.getInt(PREF_TOTAL_RUN_DISTANCE, 0);
    }

    public void setTotalSportTimes(int times) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_TOTAL_SPORT_TIMES, times).apply();
        }
    }

    public int getTotalSportTimes() {
        return _s_pref.getInt(PREF_TOTAL_SPORT_TIMES, 0);
    }

    /**
     * Stores the state under PREF_UNKNOWN_ERROR_STATUS; resetOnClientConnectionState writes 0, the
     * same value the getter returns for an absent key, so a reset and a never-set state read
     * alike.
     */
    public void setOnClientConnectionState(int state) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_UNKNOWN_ERROR_STATUS, state).commit();
        }
    }

    public void resetOnClientConnectionState() {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_UNKNOWN_ERROR_STATUS, 0).commit();
        }
    }

    public int getOnClientConnectionState() {
        return _s_pref.getInt(PREF_UNKNOWN_ERROR_STATUS, 0);
    }

    /**
     * Keeps, per message title, the set of distinct bodies seen, with the title text itself as the
     * key, and returns the set size. Example: with body x stored under title A, adding y returns
     * 2, and adding x again still returns 2 because the set drops duplicates.
     */
    public int updateNotificationIdWithMessage(String mes_title, String mes_body) {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> title_set = new HashSet<String>(_s_pref.getStringSet(mes_title, new HashSet<String>()));
        Log.d(TAG, "set: " + title_set);
        title_set.add(mes_body);
        // The copy is written back with a synchronous commit, so the size returned matches what is
        // now stored.
        _s_pref.edit().putStringSet(mes_title, title_set).commit();
        return title_set.size();
    }

    /**
     * Writes an empty set rather than removing the key, so getNotificationMessages then returns an
     * empty set instead of null.
     */
    public void resetNotificationId(String mes_title) {
        if  (_s_pref != null) {
            Log.d(TAG, "resetNotificationId: " + mes_title);
            _s_pref.edit().putStringSet(mes_title, new HashSet<String>()).commit();
        }
    }

    /**
     * Returns null for a title never stored and an empty set after resetNotificationId.
     */
    public Set<String> getNotificationMessages(String mes_title) {
        return _s_pref.getStringSet(mes_title, null);
    }

    /**
     * The default argument is evaluated before getString runs, so checkDeviceInfo rebuilds and
     * commits the text on each call and the lookup then returns that fresh value; text stored by
     * an earlier app version is overwritten here.
     */
    public String getDeviceInfo() {
        return _s_pref.getString(PREF_DEVICE_INFO, checkDeviceInfo());
    }

    /**
     * Joins manufacturer, model, OS release and getAppVersion with ", " between them. A null
     * manufacturer is left out but its separator stays, so the text then starts with ", ".
     */
    private String checkDeviceInfo() {
        String device_info = "";
        if (Build.MANUFACTURER != null)
            device_info += Build.MANUFACTURER;
        device_info += ", ";
        device_info += Build.MODEL;
        device_info += ", ";
        device_info += Build.VERSION.RELEASE;
        device_info += ", ";
        device_info += getAppVersion();
        if (_s_pref != null)
            _s_pref.edit().putString(PREF_DEVICE_INFO, device_info).commit();
        return device_info;
    }

    public void setLastUploadTrainingId(long training_id) {
        if  (_s_pref != null) {
            _s_pref.edit().putLong(PREF_LAST_UPLOAD_TRAINING_ID, training_id).apply();
        }
    }

    /**
     * Returns 0 until setLastUploadTrainingId has stored an id; the setter uses apply, so the
     * value is readable here at once.
     */
    public long getLastUploadTrainingId() {
        return _s_pref.getLong(PREF_LAST_UPLOAD_TRAINING_ID, 0);
    }

    public void setNewHomeUserInfo(String new_home_user_info) {
        if  (_s_pref != null) {
            _s_pref.edit().putString(PREF_NEW_HOME_USER_INFO, new_home_user_info).commit();
        }
    }

    public String getNewHomeUserInfo() {
        if  (_s_pref != null) {
            String str = _s_pref.getString(PREF_NEW_HOME_USER_INFO, null);
            return str;
        }
        return null;
    }

    public void setUserBestRaces(String user_best_races) {
        if  (_s_pref != null) {
            _s_pref.edit().putString(PREF_NEW_HOME_USER_BEST_RACES, user_best_races).commit();
        }
    }

    public String getUserBestRaces() {
        if  (_s_pref != null) {
            String str = _s_pref.getString(PREF_NEW_HOME_USER_BEST_RACES, null);
            return str;
        }
        return null;
    }

    /**
     * Privacy reads 0 both for an absent key and without a preferences object.
     */
    public int getUserPrivacy() {
        int result = 0;
        if (_s_pref != null) {
            result = _s_pref.getInt(PREF_PRIVACY, 0);
        }

        return result;
    }

    public void setUserPrivacy(int privacy) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_PRIVACY, privacy).commit();
        }
    }

    /**
     * setPrefPresentApp and resetPrefPresentApp write true and false; isPresentAppYet reads false
     * when neither has run.
     */
    public void setPrefPresentApp() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_PRESENT_APP, true).commit();
        }
    }

    public void resetPrefPresentApp() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_PRESENT_APP, false).commit();
        }
    }

    public boolean isPresentAppYet() {
        boolean result = false;
        if (_s_pref != null) {
            result = _s_pref.getBoolean(PREF_PRESENT_APP, false);
        }
        return result;
    }

    /**
     * Caches the race count text as given; getTempRaceCountInfo returns null until it is written,
     * and a null argument removes it.
     */
    public void tempRaceCountInfo(String count) {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_RACE_COUNT, count).commit();
        }
    }

    public String getTempRaceCountInfo() {
        String result = null;

        if (_s_pref != null) {
            result = _s_pref.getString(PREF_RACE_COUNT, null);
        }

        return result;
    }
    /**
     * Sums the four static counters, e.g. 2 unread messages, 3 notifications, 0 feedback comments
     * and 1 cart item give 6. No preferences are read, so only this process's counters count.
     */
    public static int getBadgeNumber() {
        return unreadMessageCount + unreadNotificationCount + numFeedbackComment + cartItemsCount;
    }

    public static int getBadgeNumberCart() {
        return cartItemsCount;
    }

    /**
     * Writes the PREF_IS_CONNECT_NETWORK key, which getRecordFinishStatus reads back with a false
     * default.
     */
    public void setRecordFinishStatus(boolean status) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_IS_CONNECT_NETWORK, status).commit();
        }
    }

    public boolean getRecordFinishStatus() {
        boolean status = false;
        if(_s_pref != null) {
            status = _s_pref.getBoolean(PREF_IS_CONNECT_NETWORK, false);
        }
        return status;
    }

    /**
     * URL-decodes the input first, so escapes such as %20 become literal characters; a decoding
     * error leaves the URL as given. With withAuthParams, auth, token and uid are form-encoded
     * with UTF-8 and appended after a question mark, e.g. /a%20b becomes /a
     * b?auth=…&token=…&uid=….
     */
    public String generateUrl(String url, boolean withAuthParams)
    {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (withAuthParams) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", MwBase.getAuth()));
            // The token comes from MwBase.getToken applied to the stored signature and password,
            // the values setLogin writes.
            params.add(new BasicNameValuePair("token", MwBase.getToken(getSignature(), getPassword())));
            params.add(new BasicNameValuePair("uid", getUid()));
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            url += "?" + paramString;
        }

        return url;
     }

    /**
     * Writes without a null check; getConnectAddress returns null until an address is stored, and
     * a null address removes it.
     */
    public void tempConnectAddress(String address) {
        _s_pref.edit().putString(PREF_CONNECT_ADDRESS, address).commit();
    }

    public String getConnectAddress() {
        String address = null;
        address = _s_pref.getString(PREF_CONNECT_ADDRESS, null);
        return address;
    }

    /**
     * Same cache-then-create steps as getUserSubFolder, with the downloads constant as key and
     * folder name.
     */
    public String getDownloadFolder() {
        String path = getM1Folder();
        String sfolder = null;
        if (_s_pref != null) {
            sfolder = _s_pref.getString(PREF_FOLDER_DOWNLOADS, null);
            if (sfolder == null && path != null) {
                sfolder = path + File.separator + PREF_FOLDER_DOWNLOADS;
                _s_pref.edit().putString(PREF_FOLDER_DOWNLOADS, sfolder)
                        .commit();
            }
        }

        if (sfolder != null) {
            File dir =  new File(sfolder);
            if (!dir.isDirectory()) {
                debugMkdir("getDownloadFolder", sfolder);
                dir.mkdir();
            }
        }
        return sfolder;
    }

    /**
     * Both summary texts are stored as given and read back as null until written.
     */
    public void tempHikingSummary(String string) {
        _s_pref.edit().putString(PREF_HIKING_SUMMARY, string).commit();
    }

    public String getHikingSummary() {
        String result = _s_pref.getString(PREF_HIKING_SUMMARY, null);
        return result;
    }

    public void tempHikingCitySummary(String string) {
        _s_pref.edit().putString(PREF_HIKING_CITY_SUMMARY, string).commit();
    }

    public String getHikingCitySummary() {
        String result = _s_pref.getString(PREF_HIKING_CITY_SUMMARY, null);
        return result;
    }

    /**
     * Stores the time exactly as the caller passes it, in whatever unit the caller uses;
     * getHikingSummaryUpdateTime returns 0 until then.
     */
    public void updateHikingSummary(long time) {
        _s_pref.edit().putLong(PREF_HIKING_SUMMARY_UPDATE_TIME, time).commit();
    }

    public long getHikingSummaryUpdateTime() {
        return _s_pref.getLong(PREF_HIKING_SUMMARY_UPDATE_TIME, 0);
    }

    /**
     * Defaults to true when never set; unlike updateFixImageStatus, this read has no null check.
     */
    public boolean getFixImageStatus() {
        boolean status = _s_pref.getBoolean(PREF_FIX_IMAGE, true);
        return  status;
    }

    public void updateFixImageStatus(boolean status) {
        if (_s_pref !=  null) {
            _s_pref.edit().putBoolean(PREF_FIX_IMAGE, status).commit();
        }
    }

    /**
     * Serializes the map with Gson under a per-training key, so trainingId 42 uses
     * PREF_TRAINING_MAP_42, and each training keeps its own entry until overwritten.
     */
    public void tempMap(long trainingId, TrainingRecord.Map map) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        final String key = PREF_TRAINING_MAP + "_" + trainingId;
        Log.e(TAG, "tempMap>> " + key);
        _s_pref.edit().putString(key, jsonString).commit();
    }

    /**
     * A missing key hands Gson the empty string, for which it returns null, so callers get null
     * for a training without a stored map.
     */
    public TrainingRecord.Map getTrainingMap(long trainingId) {
        Gson gson = new Gson();
        final String key = PREF_TRAINING_MAP + "_" + trainingId;
        Log.e(TAG, "getTrainingMap>> " + key);
        TrainingRecord.Map map =  gson.fromJson(_s_pref.getString(key, ""),
                new TypeToken<TrainingRecord.Map>(){}.getType());
        return map;
    }

    /**
     * Returns 0 until setRegisterTime stores a time, in whatever unit the caller uses.
     */
    public long getRegisterTime() {
        if (_s_pref != null) {
            return _s_pref.getLong(PREF_SEND_REGISTER_ID_TIME, 0);
        }

        return 0;
    }

    public void setRegisterTime(long time) {
        Log.d(TAG, "setRegisterTime: " + time);
        if (_s_pref != null) {
            _s_pref.edit().putLong(PREF_SEND_REGISTER_ID_TIME, time).commit();
        }
    }

    /**
     * wakeupAppStatus, further down, writes the flag read here; it reads false when unset.
     */
    public boolean getWakeupAppStatus() {
        if (_s_pref != null) {
            return _s_pref.getBoolean(PREF_WAKE_UP_APP, false);
        }
        return false;
    }

    /**
     * The device is stored as the JSON that Gson produces by reflection over the object's fields;
     * getBondedDevice parses it back, or returns null when nothing has been stored.
     */
    public void tempBondedDevice(BluetoothDevice device) {
        Gson gson = new Gson();
        _s_pref.edit().putString(PREF_BONDED_DEVICE, gson.toJson(device)).commit();
    }

    public BluetoothDevice getBondedDevice() {
        Gson gson = new Gson();
        return gson.fromJson(_s_pref.getString(PREF_BONDED_DEVICE, ""), BluetoothDevice.class);
    }

    public void tempActivityMaterial(ArrayList<ActivityMaterial> materials) {
        Gson gson = new Gson();
        _s_pref.edit().putString(PREF_ACTIVITY_MATERIAL, gson.toJson(materials)).commit();
    }

    /**
     * Returns null for a missing entry, empty text or an empty JSON list; otherwise it returns a
     * new ArrayList with the parsed elements in stored order.
     */
    public ArrayList<ActivityMaterial> getActivityMaterial() {
        Gson gson = new Gson();
        String json = _s_pref.getString(PREF_ACTIVITY_MATERIAL, "");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<ActivityMaterial> list = gson.fromJson(json,
                    new TypeToken<ArrayList<ActivityMaterial>>(){}.getType());
            if (list != null && list.size() > 0) {
                ArrayList<ActivityMaterial> materials = new ArrayList<>();
                for (ActivityMaterial material : list) {
                    materials.add(material);
                }
                return materials;
            }
        }
        return null;
    }

    /**
     * Reads true until setGpsWarningShow(false) is stored; false also comes back when no
     * preferences object exists.
     */
    public boolean gpsWarningShow() {
        boolean show = false;
        if (_s_pref != null) {
            show = _s_pref.getBoolean(PREF_SHOW_GPS_WARNING, true);
        }
        return show;
    }

    public void setGpsWarningShow(boolean show) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_SHOW_GPS_WARNING, show).commit();
        }
    }

    public boolean hasTurnOnGomoreUpdate() {
        boolean turnOn = false;
        if (_s_pref != null) {
            turnOn = _s_pref.getBoolean(PREF_UPDATE_GOMORE, false);
        }
        return turnOn;
    }

    public void turnOnGomoreUpdate() {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_UPDATE_GOMORE, true).commit();
        }
    }

    /**
     * Reads 1 for an absent key; -1 comes back only when no preferences object exists.
     */
    public int getUserSportMode() {
        int mode = -1;
        if (_s_pref != null) {
            mode = _s_pref.getInt(PREF_USER_SPORT_MODE, 1);
        }
        return mode;
    }

    public void setupUserSportMode(int mode) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_USER_SPORT_MODE, mode).commit();
        }
    }

    /**
     * -1 means nothing has been stored yet; setupDrawOverlays writes the value read here.
     */
    public int drawOverlays() {
        int result = -1;
        if (_s_pref != null) {
            result = _s_pref.getInt(PREF_DRAW_OVERLAYS, -1);
        }
        return result;
    }

    public void setupDrawOverlays(int result) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_DRAW_OVERLAYS, result).commit();
        }
    }

    public void tempRaceCondition(RaceCondition condition) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(condition);
        _s_pref.edit().putString(PREF_RACE_CONDITION, jsonString).commit();
    }

    /**
     * Returns null when nothing is stored, since Gson yields null for empty text.
     */
    public RaceCondition getRaceCondition() {
        Gson gson = new Gson();
        return gson.fromJson(_s_pref.getString(PREF_RACE_CONDITION, ""), RaceCondition.class);
    }

    public void tempRaceModelSection(ArrayList<RaceModelSection> sections) {
        Gson gson = new Gson();
        _s_pref.edit().putString(PREF_RACE_MODELS, gson.toJson(sections)).commit();
    }

    /**
     * Follows the same rules as getActivityMaterial: null for missing text or an empty list,
     * otherwise a fresh copy in stored order.
     */
    public ArrayList<RaceModelSection> getRaceModelSection() {
        Gson gson = new Gson();
        String json = _s_pref.getString(PREF_RACE_MODELS, "");
        if (!TextUtils.isEmpty(json)) {
            ArrayList<RaceModelSection> list = gson.fromJson(json,
                    new TypeToken<ArrayList<RaceModelSection>>(){}.getType());
            if (list != null && list.size() > 0) {
                ArrayList<RaceModelSection> sections = new ArrayList<>();
                for (RaceModelSection section : list) {
                    sections.add(section);
                }
                return sections;
            }
        }
        return null;
    }

    /**
     * The caller chooses the key, so several boards can be cached side by side; getAdsBoard
     * returns null for a key never written.
     */
    public void tempAdsBoard(String key, AdsBoard board) {
        Gson gson = new Gson();
        _s_pref.edit().putString(key, gson.toJson(board)).commit();
    }

    public AdsBoard getAdsBoard(String key) {
        Gson gson = new Gson();
        return gson.fromJson(_s_pref.getString(key, ""), AdsBoard.class);
    }

    public void sportInfoStatus(boolean display) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_DISPLAY_HOME_SPORT_INFO, display).commit();
        }
    }

    /**
     * Reads false until sportInfoStatus(true) is committed.
     */
    public boolean getSportInfoStatus() {
        boolean display = false;
        if (_s_pref != null) {
            display = _s_pref.getBoolean(PREF_DISPLAY_HOME_SPORT_INFO, false);
        }
        return display;
    }

    public void tempDragIcons(ArrayList<DragIcon> icons) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(icons);
        _s_pref.edit().putString(PREF_DRAG_ICON, jsonString).commit();
    }

    /**
     * Parses with a List type token, for which Gson builds an ArrayList, matching the declared
     * return type. Unlike getActivityMaterial, an empty JSON list comes back as an empty list and
     * only missing text gives null.
     */
    public ArrayList<DragIcon> getDragIcons() {
        Gson gson = new Gson();
        ArrayList<DragIcon> icons = gson.fromJson(_s_pref.getString(PREF_DRAG_ICON, ""),
                new TypeToken<List<DragIcon>>(){}.getType());
        return icons;
    }

    public void tempSlideBanners(ArrayList<SlideBanner> banners) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(banners);
        _s_pref.edit().putString(PREF_SLIDE_BANNER, jsonString).commit();
    }

    /**
     * Same parsing as getDragIcons, under the slide banner key.
     */
    public ArrayList<SlideBanner> getSlideBanners() {
        Gson gson = new Gson();
        ArrayList<SlideBanner> banners = gson.fromJson(_s_pref.getString(PREF_SLIDE_BANNER, ""),
                new TypeToken<List<SlideBanner>>(){}.getType());
        return banners;
    }

    public void tempOnlineRaceStatus(ArrayList<OnlineMarathonStatus> statuses) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(statuses);
        _s_pref.edit().putString(PREF_ONLINE_RACE_STATUE, jsonString).commit();
    }

    /**
     * Same parsing as getDragIcons, under the online race status key.
     */
    public ArrayList<OnlineMarathonStatus> getOnlineRaceStatus() {
        Gson gson = new Gson();
        ArrayList<OnlineMarathonStatus> statuses = gson.fromJson(_s_pref.getString(PREF_ONLINE_RACE_STATUE, ""),
                new TypeToken<List<OnlineMarathonStatus>>(){}.getType());
        return statuses;
    }

    public void tempPersonalMedals(ArrayList<Medal> medals) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(medals);
        _s_pref.edit().putString(PREF_MEDALS, jsonString).commit();
    }

    /**
     * Same parsing as getDragIcons, under the medals key.
     */
    public ArrayList<Medal> getPersonalMedals() {
        Gson gson = new Gson();
        ArrayList<Medal> medals = gson.fromJson(_s_pref.getString(PREF_MEDALS, ""),
                new TypeToken<List<Medal>>(){}.getType());
        return medals;
    }

    /**
     * Like generateUrl with withAuthParams set, but without the decode step and with version=2 as
     * a fourth parameter: url /x gives /x?auth=…&token=…&uid=…&version=2.
     */
    public String genUrlOauth(String url) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("auth",           MwBase.getAuth()));
        params.add(new BasicNameValuePair("token",          MwBase.getToken(getSignature(), getPassword())));
        params.add(new BasicNameValuePair("uid",            getUid()));
        params.add(new BasicNameValuePair("version",        "2"));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        url += "?" + paramString;
        return url;
    }
    public void wakeupAppStatus(boolean status) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean(PREF_WAKE_UP_APP, status).commit();
        }
    }

    /**
     * Returns the empty string, not null, when unset or without a preferences object; the setter
     * below writes with apply.
     */
    public String getDownloadFwFileName() {
        if (_s_pref != null) {
            String result = _s_pref.getString(PREF_DOWNLOAD_FW_FILE_NAME, "");
            return result;
        } else {
            return "";
        }
    }

    public void setDownloadFwFileName(String name) {
        if (_s_pref != null) {
            _s_pref.edit().putString(PREF_DOWNLOAD_FW_FILE_NAME, name).apply();
        }
    }

    /**
     * The given address text itself is the key, so each address keeps its own id; an unknown
     * address gives the empty string.
     */
    public String getGomoreDeviceId(String address) {
        String device_id = "";

        if (_s_pref != null) {
            device_id = _s_pref.getString(address, "");
        }

        return device_id;
    }

    public void setGomoreDeviceId(String address, String device_id) {
        if (_s_pref != null) {
            _s_pref.edit().putString(address, device_id).apply();
        }
    }

    public void updateAverageStride(float stride) {
        if (_s_pref != null) {
            _s_pref.edit().putFloat(PREF_AVERAGE_STRIDE, stride).commit();
        }
    }

    /**
     * Defaults to 1.05 when unset; 0.0 comes back only when no preferences object exists.
     */
    public float getAverageStride() {
        if (_s_pref != null) {
            float stride = _s_pref.getFloat(PREF_AVERAGE_STRIDE, 1.05f);
            return stride;
        }

        return 0.0f;
    }

    /**
     * One boolean per training under training_ followed by the id, e.g. training_42; trainings
     * never stored read false.
     */
    public void setTrainingIndoorStatus(long trainingId, boolean indoor) {
        if (_s_pref != null) {
            _s_pref.edit().putBoolean("training_" + trainingId, indoor).commit();
        }
    }

    public boolean getTrainingIndoorStatus(long trainingId) {
        boolean status = false;

        if (_s_pref != null) {
            status = _s_pref.getBoolean("training_" + trainingId, false);
        }

        return status;
    }

    public long getCheckAppVerTime() {
        return _s_pref.getLong(PREF_CHECK_APP_VER_TIME, 0);
    }

    /**
     * Stores the current time in whole seconds, dividing milliseconds by 1000 with truncation, so
     * getCheckAppVerTime returns seconds, or 0 when nothing was logged.
     */
    public void logCheckAppVerTime() {
        if (_s_pref != null) {
            long time = System.currentTimeMillis() / 1000;
            _s_pref.edit().putLong(PREF_CHECK_APP_VER_TIME, time).commit();
        }
    }

    /**
     * An absent key reads 3; 0 comes back only when no preferences object exists.
     */
    public int getMapType() {
        int type = 0;
        if (_s_pref != null) {
            type = _s_pref.getInt(PREF_MAP_TYPE, 3);
        }
        return type;
    }

    public void setMapType(int type) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_MAP_TYPE, type).commit();
        }
    }

    /**
     * Null stores empty text, which getSearchOsm turns back into null through Gson; otherwise the
     * list is stored as Gson JSON.
     */
    public void tempSearchOsm(ArrayList<TrainingRecord.Map> maps) {
        if (maps == null) {
            _s_pref.edit().putString(PREF_SEARCH_OSM, "").commit();
            return;
        }

        Gson gson = new Gson();
        String mJson = gson.toJson(maps);
        _s_pref.edit().putString(PREF_SEARCH_OSM, mJson).commit();
    }

    public ArrayList<TrainingRecord.Map> getSearchOsm() {
        Gson gson = new Gson();
        ArrayList<TrainingRecord.Map> mList = gson.fromJson(_s_pref.getString(PREF_SEARCH_OSM, ""),
                new TypeToken<List<TrainingRecord.Map>>(){}.getType());

        return mList;
    }

    public void tempSearchHistory(String keyword) {
        // The empty keyword clears the whole history. Any other keyword goes to the front and an
        // earlier copy is dropped, so history [a, b, c] with keyword b becomes [b, a, c], and
        // keyword d gives [d, a, b, c].
        if ("".equals(keyword)) {
            _s_pref.edit().putString(PREF_SEARCH_HISTORY, "").commit();
            return;
        }

        ArrayList<String> searchHistory = getSearchHistory();
        if (searchHistory != null) {
            if (searchHistory.contains(keyword)) {
                // Move the existing keyword to the front
                int index = searchHistory.indexOf(keyword);
                searchHistory.add(0, keyword);
                // After add(0, …) every earlier entry has moved up by one, so the old copy now
                // sits at index + 1; in the [a, b, c] example b moves from 1 to 2 and is removed
                // there.
                searchHistory.remove(index + 1);
            }
            else {
                searchHistory.add(0, keyword);
            }
        }
        // getSearchHistory returns a list in every case, so the write here always has a list to
        // store; it is saved in toString form, e.g. [b, a, c].
        _s_pref.edit().putString(PREF_SEARCH_HISTORY, searchHistory.toString()).commit();
    }

    public ArrayList<String> getSearchHistory() {
        String searchHistory = _s_pref.getString(PREF_SEARCH_HISTORY, "");
        Log.e(TAG, "searchHistory: "+ searchHistory);
        if (!"".equals(searchHistory)) {
            // The outer brackets are dropped and entries split on ", ", the separator that
            // List.toString() writes, so "new york" reads back unchanged; only a keyword that itself
            // contains ", " is split. A missing entry gives an empty list, never null.
            searchHistory = searchHistory.substring(1, searchHistory.length() - 1);
            ArrayList<String> sHistory = new ArrayList<String>(Arrays.asList(searchHistory.split(", ")));
            return sHistory;
        }
        ArrayList<String> emptySearch = new ArrayList<>();
        return emptySearch;
    }

    /**
     * Reads 0 both for an absent key and without a preferences object; setOsmVer stores the value
     * given.
     */
    public int getOsmVer() {
        int ver = 0;
        if (_s_pref != null) {
            ver = _s_pref.getInt(PREF_OSM_VER, 0);
        }
        return ver;
    }

    public void setOsmVer(int ver) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_OSM_VER, ver).commit();
        }
    }

    /**
     * Reads 1 for an absent key and 0 when no preferences object exists; updateMapStatus stores
     * the value given.
     */
    public int needUpdateMap() {
        int needUpdate = 0;
        if (_s_pref != null) {
            needUpdate = _s_pref.getInt(PREF_UPDATE_MAP, 1);
        }
        return needUpdate;
    }

    public void updateMapStatus(int status) {
        if (_s_pref != null) {
            _s_pref.edit().putInt(PREF_UPDATE_MAP, status).commit();
        }
    }

}
