/*
 * Holds app-wide constants and static helpers: numeric codes, permission lists, broadcast and
 * intent-extra keys, and service addresses, plus helpers for formatting, date parsing, byte
 * packing, bitmaps, files and zips. Many public static fields are mutable, such as the queued OSM
 * data, a Bluetooth device, the last Location, upload and firmware flags and the held TrackData,
 * so they act as process-wide shared state seen by every caller. The byte helpers pair up:
 * byteDataInt and byteToLSB write little-endian bytes, and byte2Int, byte2Long and bytesToLongLSB
 * read them back. genFileName pads a name to 8 bytes, and realFileName strips that zero padding.
 * saveToFileAndZip writes a .bin and then a .zip into the download folder and returns the zip
 * name, which isFileExists can check in the same folder.
 */
package com.miviria.hikingmap.utils.consts;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MwBinInfo;
import com.miviria.hikingmap.datas.OsmBinData;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.RouteInfo;
import com.miviria.hikingmap.datas.TrackData;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Consts {
    /**
     * Most log lines written by the helpers below use this tag; printDeviceInfo uses its own tag
     * instead.
     */
    private static final String TAG = Consts.class.getSimpleName();

    public final static int SPORT_MODE_RUN = 0;
    public final static int SPORT_MODE_RIDE = 1;
    public final static int SPORT_MODE_SWIM = 2;
    /**
     * SPORT_MODE_NONE is -1, so it cannot clash with the zero-based mode codes above it.
     */
    public final static int SPORT_MODE_NONE = -1;

    /**
     * Two zero-padded integer fields joined by a colon, so minutes 5 and seconds 30 give "05:30".
     * The pace branches of the speed formatters fill it after capping minutes at 59.
     */
    final static String RUN_SPEED_FORMAT = "%1$02d:%2$02d";
    public final static double KM_TO_M = 1000;
    public final static long RUN_TIME_PERIOD = 1000;    //  1 second
    /**
     * 60 × 1000 = 60000 milliseconds per minute.
     */
    public final static long MIN_TO_MSEC = 1000 * 60;
    /**
     * KM_TO_MI and MI_TO_KM are reciprocals (0.621371192 × 1.609344 ≈ 1). strDistance and strSpeed
     * multiply kilometres by KM_TO_MI to get miles, while speedStringBySpeedMS uses MI_TO_KM to
     * size a mile in metres.
     */
    public final static double KM_TO_MI = 0.621371192;
    public final static double MI_TO_KM = 1.609344;
    public final static Boolean DEBUG_LV1 = true;
    public final static Boolean NEW_SHARE_FB = true;    //  Facebook share with new API
    public final static Boolean TURN_ON_MALL = false;

    public final static float SPEED_PAUSE_MINUS_VALUE = -10000;

    /**
     * INVALID_DATA and ATTRIBUTE_NONE share the value -1, so the two cannot be told apart by value
     * alone.
     */
    public final static int INVALID_DATA = -1;
    public final static int ATTRIBUTE_NONE = -1;

    public final static int RETRY_LIMIT = 3;

    public final static int DEBUG_MODE_CHECK_TRAINING = 1;

    /**
     * These codes are distinct ints from 1 to 12, and TEST_WRITE, NEXT_FIRMWARE_UPGRADE_NEW and
     * DOWNLOAD_TRACK continue at 13, 14 and 15. A switch over them therefore never has two
     * constants on one value.
     */
    public final static int NEXT_UPLOAD_RECORD = 1;
    public final static int NEXT_MODIFY_SETTING = 2;
    public final static int NEXT_FIRMWARE_UPGRADE = 3;
    public final static int NEXT_GOMORE_INIT_WORKOUT = 4;
    public final static int NEXT_GOMORE_INIT_LICENSE = 5;
    public final static int NEXT_READ_FIRMWARE_VERSION = 6;
    public final static int NEXT_FIRMWARE_UPGRADE_FINISH = 7;
    public final static int NEXT_READ_GOMORE_DEVICE_ID_AND_SECRET_KEY = 8;
    public final static int NEXT_UPLOAD_RECORD_NEW = 9;
    public final static int NEXT_CHECK_FIRMWARE_VERSION = 10;
    public final static int NEXT_READ_REST_HR = 11;
    public final static int NEXT_UPLOAD_RECORD_FINISH = 12;
    public final static int TEST_WRITE = 13;
    public final static int NEXT_FIRMWARE_UPGRADE_NEW = 14;
    public final static int DOWNLOAD_TRACK = 15;

    /**
     * These are indexes 0 to 3, not second counts; only the names carry the 30/60/120/180 meaning.
     */
    public final static int SPEED_MONITOR_30SEC = 0;
    public final static int SPEED_MONITOR_60SEC = 1;
    public final static int SPEED_MONITOR_120SEC = 2;
    public final static int SPEED_MONITOR_180SEC = 3;

    public final static int VOICE_PROMPT_RUN_TRACK_EVERY_LAP = 1;
    public final static int GPS_STRONG = 1;
    public final static int GPS_NORMAL = 2;
    public final static int GPS_WEAK = 3;

    /**
     * The declaration order fixes each constant's ordinal(), so inserting or reordering entries
     * changes any ordinal that is stored or compared.
     */
    public enum WorkoutState {
        SETTING_WAIT_GPS_STATE,
        SETTING_GPS_READY_STATE,
        IN_WORKOUT_STATE,
        IN_PAUSE_STATE,
    }

    public enum DataType {
        USER_INFO,
        COMMENT_FIELD
    }

    public final static String ACTION_REFRESH_MEDALS = "ACTION_REFRESH_MEDALS";
    public final static String ACTION_REFRESH_ORDER_LIST = "ACTION_REFRESH_ORDER_LIST";

    /**
     * A float, so the ratio divisions in scaleBitmap stay in floating point rather than integer
     * division.
     */
    public final static float MAX_IMAGE_SIZE = 1024;
    /**
     * Integer degrees of rotation.
     */
    public final static int ROTATE90 = 90;

    public final static String ADS_ON_GROUP = "ads_on_group";
    public final static String ADS_ON_HOME = "ads_on_home";
    public final static String ADS_ON_MORE = "ads_on_more";
    public final static String ADS_ON_RACE = "ads_on_race";
    public final static String ADS_ON_WALL = "ads_on_wall";
    public final static String ADS_ON_WORKOUT = "ads_on_workout";

    /**
     * Not final, so any code can flip this flag at run time and every reader sees the change.
     */
    public static boolean SDK34 = true;
    /**
     * getPermissionAllArray uses this pair on API 31 and above, and PERMISSIONS_BLE below that.
     */
    public final static String[] PERMISSIONS_BLE_NEW = {
            android.Manifest.permission.BLUETOOTH_SCAN,
            android.Manifest.permission.BLUETOOTH_CONNECT,
    };

    public final static String[] PERMISSIONS_BLE = {
            android.Manifest.permission.BLUETOOTH,
            android.Manifest.permission.BLUETOOTH_ADMIN,
    };

    public final static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * getPermissionAllArray adds these on every API level.
     */
    public final static String[] PERMISSIONS_OTHERS = {
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.WAKE_LOCK,
    };

    /**
     * getPermissionAllArray picks one storage list by API level: this one below 30,
     * PERMISSIONS_STORAGE_11 for 30 to 32, and PERMISSIONS_STORAGE_NEW from 33.
     */
    public final static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final static String[] PERMISSIONS_STORAGE_NEW = {
            android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO
    };

    public final static String[] PERMISSIONS_STORAGE_11 = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public final static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA
    };

    /**
     * This list adds ACCESS_BACKGROUND_LOCATION, which Android introduced with API 29.
     */
    public final static String[] PERMISSIONS_LOCATION_29 = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    public final static String[] PERMISSION_BACKGROUND_LOCATION = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Lap trigger kinds 0 to 2. The LAP_COND_ values that follow are separate indexes 0 to 8 and
     * are not offsets into these.
     */
    public final static int LAP_BY_DIST = 0;
    public final static int LAP_BY_TIME = 1;
    public final static int LAP_BY_LOCATION = 2;

    public final static int LAP_COND_400M = 0;
    public final static int LAP_COND_HALF_KM = 1;
    public final static int LAP_COND_1_KM = 2;
    public final static int LAP_COND_HALF_MI = 3;
    public final static int LAP_COND_1_MI = 4;
    public final static int LAP_COND_5_MIN = 5;
    public final static int LAP_COND_10_MIN = 6;
    public final static int LAP_COND_15_MIN = 7;
    public final static int LAP_COND_GPS = 8;

    /**
     * The workout condition types start at 1, not 0.
     */
    public final static int WO_COND_TYPE_BASIC_RUN = 1;
    public final static int WO_COND_TYPE_TIME_RUN = 2;
    public final static int WO_COND_TYPE_DIST_RUN = 3;
    public final static int WO_COND_TYPE_CALORIE_RUN = 4;

    /**
     * Each default lies inside its own bounds: 10 ≤ 50 ≤ 999 for distance and 100 ≤ 500 ≤ 3000 for
     * calories. The time run has a default but no bounds here.
     */
    public final static int WO_TIME_RUN_DEF_VAL = 30;
    public final static int WO_DIST_RUN_DEF_VAL = 50;
    public final static int WO_DIST_RUN_MAX_VAL = 999;
    public final static int WO_DIST_RUN_MIN_VAL = 10;
    public final static int WO_CALORIE_RUN_DEF_VAL = 500;
    public final static int WO_CALORIE_RUN_MAX_VAL = 3000;
    public final static int WO_CALORIE_RUN_MIN_VAL = 100;

    /**
     * When used as a query projection, this order fixes the cursor column indexes: _id is 0,
     * totaldistance 4, runtrackmode 13, lapcount 14, and the two beacon lat/lon pairs 15 to 18,
     * for 19 columns in all.
     */
    public final static String[] PROJECTION_COLUMNS = {
            "_id",
            "starttime",
            "totaltime",
            "movingtime",
            "totaldistance",
            "avgspeed",
            "avgmovingspeed",
            "maxspeed",
            "minelevation",
            "maxelevation",
            "elevationgain",
            "mingrade",
            "maxgrade",
            "runtrackmode",
            "lapcount",
            "beacon1Lat",
            "beacon1Lon",
            "beacon2Lat",
            "beacon2Lon"
    };

    /**
     * The activity request codes are distinct values 20001 to 20008, so a result handler can tell
     * which request returned. They do not overlap the 10001 to 10010 menu ids or the permission
     * request codes.
     */
    public final static int REQ_CODE_PICK_IMAGE = 20001;
    public final static int REQ_CODE_PICK_RECORD_PHOTO = 20002;
    public final static int REQ_CODE_PICK_RACE_CERT = 20003;
    public final static int REQ_CODE_PICK_RACE_PHOTO = 20004;
    public final static int REQ_CODE_PICK_USER_SHOES_PHOTO = 20005;
    public final static int REQ_CODE_FEEDBACK_CHOOSE_PHOTO = 20006;
    public final static int REQ_CODE_FEEDBACK_TAKE_PICTURE = 20007;
    public final static int REQUEST_CAPTURE_PHOTO = 20008;

    /**
     * Menu item ids 10001 to 10010, each unique.
     */
    public static final int MENU_USER_EDIT_ID = 10001;
    public final static int MENU_CREATE_TRAINING_RECORD_ID = 10002;
    public final static int MENU_CREATE_RACE_RECORD_ID = 10003;
    public final static int MENU_SHARE_ID = 10004;
    public final static int MENU_MUSIC_ID = 10005;
    public final static int MENU_WORKOUT_SETTING_ID = 10006;
    public final static int MENU_FEEDBACK_ID = 10007;
    public final static int MENU_RACE_ATTEND = 10008;
    public final static int MENU_RACE_ATTEND_REMOVE = 10009;
    public final static int MENU_SETTING_ID = 10010;

    public final static int SHARE_TO_FB_PHOTO = 1;
    public final static int SHARE_TO_FB_TEXT = 2;

    public final static String BACKGROUND_HANDLE = "background_hander";
    public final static String SYNC_EPSON = "Epson";

    /**
     * WebView type indexes 0 to 3.
     */
    public final static int WEBVIEW_TYPE_DIARY = 0;
    public final static int WEBVIEW_TYPE_WALL = 1;
    public final static int WEBVIEW_TYPE_RACE = 2;
    public final static int WEBVIEW_TYPE_PROFILE = 3;

    /* App commands */
    public final static String CMD_CATEGORY = "category";
    /**
     * Command names. CMD_WEBVIEW is the value displayEntryContent puts in its "cmd" field.
     */
    public final static String CMD_CHALLENGE = "challenge";
    public final static String CMD_CLOSE = "close";
    public final static String CMD_CLUBVIEW = "clubview";
    public final static String CMD_GET_APP_LOG = "getAppLog";
    public final static String CMD_GROUP_ANNOUNCE = "groupAnnounce";
    public final static String CMD_GROUP_CHALLENGES = "clubChallenges";
    public final static String CMD_MESSAGE = "message";
    public final static String CMD_PEAK_VIEW = "peakview";
    public final static String CMD_PRODUCT = "product";
    public final static String CMD_RACE_DETAIL = "racedetail";
    public final static String CMD_RACE_LIST = "racelist";
    public final static String CMD_RACE_RATING = "racerating";
    public final static String CMD_RECORD_MONTH_SUMMARY = "recordMonthSummary";
    public final static String CMD_STORE = "store";
    public final static String CMD_TRAIN_DETAIL = "traindetail";
    public final static String CMD_VERSION_CHECK = "versionCheck";
    public final static String CMD_WEBVIEW = "webview";

    /* Events */
    public final static int EVENT_TYPE_PERSONAL_BEST = 1;
    /**
     * The event type codes run from 1 to 28, but none here takes the value 2 or 10.
     */
    public final static int EVENT_TYPE_RACE_PLAN = 3;
    public final static int EVENT_TYPE_RACE_RATING = 4;
    public final static int EVENT_TYPE_SHOES_RATING = 5;
    public final static int EVENT_TYPE_FIRST_MARATHON = 6;
    public final static int EVENT_TYPE_FIRST_HALF = 7;
    public final static int EVENT_TYPE_NUMBER_OF_MARATHON = 8;
    public final static int EVENT_TYPE_NUMBER_OF_HALF = 9;
    public final static int EVENT_TYPE_RUN_DIST_500 = 11;
    public final static int EVENT_TYPE_BIKE_DIST_1000 = 12;
    public final static int EVENT_TYPE_SWIM_DIST_100 = 13;
    public final static int EVENT_TYPE_LIKE_500 = 14;
    public final static int EVENT_TYPE_NEW_SHOES = 15;
    public final static int EVENT_TYPE_CHANGE_COVER = 16;
    public final static int EVENT_TYPE_FINISH_GOAL = 17;
    public final static int EVENT_TYPE_LIKE_100 = 18;
    public final static int EVENT_TYPE_COMMENT_50 = 19;
    public final static int EVENT_TYPE_WEEK_REPORT = 20;

    public final static int EVENT_TYPE_FASTEST_5K = 21;
    public final static int EVENT_TYPE_FASTEST_10K = 22;
    public final static int EVENT_TYPE_FASTEST_21K = 23;
    public final static int EVENT_TYPE_FASTEST_42K = 24;
    public final static int EVENT_TYPE_LONGEST_DISTANCE = 25;
    public final static int EVENT_TYPE_LONGEST_TIME = 26;

    public final static int EVENT_TYPE_FIRST_RECORD = 27;
    public final static int EVENT_TYPE_RUN_DIST_50 = 28;

    /* Events external */
    public final static int EVENT_TYPE_GENERIC_BROWSER = 29;
    /**
     * The generic event codes 29 to 31 continue straight on from EVENT_TYPE_RUN_DIST_50 (28), so
     * they do not collide with the personal event codes.
     */
    public final static int EVENT_TYPE_GENERIC_IMAGE = 30;
    public final static int EVENT_TYPE_GENERIC_TEXT = 31;

    /* extra tag */
    //Profile
    public final static String EXTRA_VIEW_USER_JSON  = "view_user_json";
    /**
     * Intent extra keys. The sender and receiver must read the same constant, because only the
     * string value travels with the Intent.
     */
    public final static String EXTRA_VIEW_USER_NAME  = "view_user_name";
    public final static String EXTRA_VIEW_USER_UID  = "view_user_uid";
    public final static String EXTRA_VIEW_RID       = "view_rid";

    //Training Detail tag
    public final static String EXTRA_VIEW_TRAINING_RECORD_JSON  = "view_training_record_json";
    public final static String EXTRA_VIEW_TRAINING_RECORD_TYPE  = "view_training_record_type";
    public final static String EXTRA_VIEW_TRAINING_RECORD_WORKOUT_TYPE  = "view_training_record_workout_type";


    //Race detail tag
    public final static String EXTRA_VIEW_RACE_DETAIL_JSON      = "view_race_detail_json";
    public final static String EXTRA_VIEW_RACE_ID   = "view_race_id";

    public final static String EXTRA_VIEW_RACE_ITEM_JSONARRAY   = "view_race_item_jsonarray";

    //Training Record tag
    public final static String EXTRA_VIEW_TRAINING_RECORD_TRACKID   = "view_trining_record_trackid";
    public final static String EXTRA_VIEW_TRAINING_RECORD_TRAININGID = "view_trining_record_trainingid";

    //Photo tag
    public final static String EXTRA_VIEW_PHOTOS_STR    = "view_photos_str";
    public final static String EXTRA_VIEW_PHOTO_IDX     = "view_photo_idx";

    //Race addRecord tag
    public static final String EXTRA_RACE_ADD_RECORD_RACE_ID = "EXTRA_RACE_ADD_RECORD_RACE_ID";
    public static final String EXTRA_RACE_ADD_RECORD_RACE_DATE = "EXTRA_RACE_ADD_RECORD_RACE_DATE";
    public static final String EXTRA_RACE_ADD_RECORD_COUNTRY_ID = "EXTRA_RACE_ADD_RECORD_COUNTRY_ID";

    public static final String BC_ACTION_PERMISSION = "BC_ACTION_PERMISSION";
    /**
     * Broadcast action names. BC_GRANT_RESULT, BC_REQUEST_CODE and BC_REQUEST_RESULT are written
     * like the others but are named as result fields.
     */
    public static final String BC_ACTION_DO_CMD = "do_cmd";

    public static final String BC_ACTION_SEARCH_FRIEND_FINISH = "search_friend_finish";
    public static final String BC_ACTION_NOTIFICATION_VIEWED_FINISH = "notification_viewed_finish";
    public static final String BC_ACTION_ADD_SHOES_FINISH = "add_shoes_finish";
    public static final String BC_ACTION_UPDATE_SHOES_FINISH = "update_shoes_finish";
    public static final String BC_ACTION_DEL_SHOES_FINISH = "del_shoes_finish";
    public static final String BC_ACTION_DEL_RECORD_FINISH = "del_record_finish";
    public static final String BC_ACTION_DO_POP_UP_EVENT = "do_pop_up_event";

    public final static String BC_ACTION_BLE_DEBUG = "ble_debug";
    public final static String BC_ACTION_MYWATCH_CONNECT_FINISH = "mywatch_connect_finish";
    public final static String BC_ACTION_UPLOAD_START = "upload_start";
    public final static String BC_ACTION_UPLOAD_FINISH = "upload_finish";
    public final static String BC_ACTION_UPDATE_DATA_FINISH = "update_data_finish";
    public final static String BC_ACTION_UPDATE_GOAL_FINISH = "update_goal_finish";
    public static final String BC_GRANT_RESULT = "grantResult";
    public final static String BC_REQUEST_CODE = "requestCode";
    public static final String BC_REQUEST_RESULT = "requestResult";
    public static final String BC_ACTION_SHARE_FINISH = "BC_ACTION_SHARE_FINISH";
    public final static String BC_ACTION_WATCH_FW_UPDATE_START = "watch_fw_update_start";

    public final static String UPLOAD_TRACK_STATUS = "UPLOAD_TRACK_STATUS";
    public final static String UPLOAD_RECORD_STATUS = "UPLOAD_RECORD_STATUS";
    public final static String DEBUG_BLE_STATUS = "DEBUG_BLE_STATUS";

    public static final String MW_RACE_SING_UP_URL = "http://www.app-service.example/product/event/race_sign_up/introduction.php";
    public static final String DISPLAY_APP_CONTENT = "https://www.app-service.example/artapp/displayAppContent.php";
    /**
     * Unlike the full addresses around it, this is a path fragment that has to be joined onto a
     * host.
     */
    public static final String DOWNLOAD_FW_H = "/download/firmware/";
    public static final String RECORD_TRACK_APP = "https://www.app-service.example/artapp/route_detail_app.php";
    public static final String WATCH_MANUAL = "https://www.app-service.example/artapp/watchManual.php";
    public static final String WATCH_MANUAL_3 = "https://www.app-service.example/artapp/watchManualMW3.php";
    public static final String MARKET_URL = "market://details?id=com.miviria.hikingmap";

    /**
     * File names used in the app's folders. TRACK_GPX_PRE_NAME and TRACK_GPX_SUF_NAME bracket a
     * variable middle part, as in "mtrack_" + part + ".gpx".
     */
    public static final String LOG_ZIP_FILE_NAME = "logs.zip";
    public static final String OSM_FNAME = "osm.json";
    public static final String TEMP_MAP_FILE_NAME = "tmp_map.png";
    public static final String TRACK_GPX_MAME = "mtrack.gpx";
    public static final String TRACK_GPX_PRE_NAME = "mtrack_";
    public static final String TRACK_GPX_SUF_NAME = ".gpx";
    public static final String USER_IMAGE_FILE_NAME = "user.png";
    public static final String USER_NEW_IMAGE_FILE_NAME = "new_user.png";

    /**
     * Mutable statics that live only as long as the process; nothing in this class saves them
     * anywhere.
     */
    public static String tempPwd = "";
    public static boolean choosePhoto = false;

    public final static String MW_MALL_STORE_URL = "https://www.app-service.example/hiking/";
    public final static String MW_MALL_CART_URL = "https://www.app-service.example/hiking/cart-app";
    public final static String MW_MALL_CHECKOUT_URL = "https://www.app-service.example/hiking/checkout";
    public final static String MW_MALL_ORDER_CONTENT = "https://www.app-service.example/store/checkout/order-received";
    public final static String MW_MALL_VIEW_ORDER = "https://www.app-service.example/hiking/my-account?view-order=";
    public final static String MW_MALL_CHOOSE_CVS_STORE = "https://www.app-service.example/api/store_hiking/chooseCVSStore.php";
    public final static String MW_MALL_CHOOSE_CVS_STORE_RETURN = "https://www.app-service.example/api/store_hiking/chooseCVSStoreReturn.php";
    public final static String RETURN_INSTRUCTIONS = "https://www.app-service.example/store/refund-app";
    public final static String SHOPPING_NOTES = "https://www.app-service.example/store/shippment_app";
    public final static String MW_MALL_LINE_PAY_CONFIRM = "https://www.app-service.example/api/store_hiking/linePayConfirm.php";

    public static final String TARGET_ADDRESS = "00:00:5E:00:53:01";
    /**
     * Starts as null and holds whatever value was assigned last, for every reader in the process.
     */
    public static BluetoothDevice targetDevice = null;
    public static String targetFileName;

    /**
     * Used as a FIFO queue: addOsmBinData appends at the end and get1OsmBinData removes from index
     * 0.
     */
    public static ArrayList<OsmBinData> binDataArrayList = new ArrayList<>();
    public static OsmBinData osmBinData = null;
    public static String osmZipName = null;
    public static final int OSM_POLYLINES_LIMIT = 300;

    /**
     * Process-wide holders for a map position, a Location and a map object. Each starts as null
     * (nearMap is null by default) until code elsewhere assigns it.
     */
    public static LatLng tempLatlng = null;
    public static Location lastLocation = null;
    public static TrainingRecord.Map nearMap;

    public final static String LINE_SEPARATOR = "\r\n";

    /**
     * Mutable map zoom levels. ZOOM_OSM is 10, the ZOOMF_ levels climb from 12 to 15, and
     * ZOOM_LOCATION is 16.
     */
    public static float ZOOM_OSM = 10f;
    public static float ZOOM_LOCATION = 16f;
    public static float ZOOMF_SHOW = 12f;
    public static float ZOOMF_PEAK = 13f;
    public static float ZOOMF_WAY = 14f;
    public static float ZOOMF_POI = 15f;

    public static Boolean showDrag = false;

    public static Boolean isAttached = false;

    public static boolean isUploading = false;

    public static int watchType = 0;

    public static String watchFwVersion = "";

    public static boolean needLocationPermission = false;
    public static boolean autoConnect = false;

    /**
     * Metronome bounds: running uses 140 to 190 and cycling uses 50 to 110.
     */
    public static final int METRONOME_RUNING_MAX_STEP = 190;
    public static final int METRONOME_RUNING_MIN_STEP = 140;
    public static final int METRONOME_CYCLING_MAX_STEP = 110;
    public static final int METRONOME_CYCLING_MIN_STEP = 50;

    public static final Boolean NEW_SPORT = false;

    /**
     * 365 × 86400 = 31,536,000 seconds, a fixed 365-day year with no leap day.
     */
    public final static long SECOND_OF_YEAR = 31536000;

    /**
     * Only the language code is compared, so any Chinese locale counts as Chinese whatever its
     * region.
     */
    public static boolean isLanguageChinese() {
        Locale systemLocale = Locale.getDefault();
        String strLanguage = systemLocale.getLanguage();
        return "zh".equals(strLanguage);
    }

    /**
     * These type codes select patterns in both getDateFormatWithType and getDateToLongNew. Each of
     * those methods handles its own subset, and any code without a case falls to "yyyy/MM/dd".
     */
    public static final int DATEFORMAT_YMD = 0;
    public static final int DATEFORMAT_YMD_HMS = 1;
    public static final int DATEFORMAT_MD = 2;
    public static final int DATEFORMAT_HM = 3;
    public static final int DATEFORMAT_MDE = 4;
    public static final int DATEFORMAT_YMDE = 5;
    public static final int DATEFORMAT_YM = 6;
    public static final int DATEFORMAT_YMD_HM = 7;
    public static final int DATEFORMAT_YMD_2 = 8;
    public static final int DATEFORMAT_HMS = 9;
    public static final int DATEFORMAT_HMA = 10;

    /**
     * Formats a Unix time in seconds with the pattern for the given type, in the device's default
     * time zone. Types that have no case here, such as DATEFORMAT_YMD_2, use "yyyy/MM/dd".
     */
    public static String getDateFormatWithType(long timestamp, int type) {
        String dateFormat;
        switch (type) {
            case DATEFORMAT_YMD_HMS:
                dateFormat = "yyyy-MM-dd HH:mm:ss";
                break;

            case DATEFORMAT_MD:
                dateFormat = "MM/dd";
                break;

            case DATEFORMAT_HM:
                dateFormat = "HH:mm";
                break;
            case DATEFORMAT_HMS:
                dateFormat = "HH:mm:ss";
                break;

            case DATEFORMAT_MDE:
                dateFormat = "MMMM dd (EEEE)";
                break;

            case DATEFORMAT_YMDE:
                // Only ASCII letters are pattern letters in SimpleDateFormat, so the Chinese
                // characters in this pattern are copied through as literal text.
                dateFormat = isLanguageChinese() ? "yyyy年 MMMM dd日 (EEEE)" : "MMMM dd yyyy (EEEE)";
                break;

            case DATEFORMAT_YM:
                dateFormat = "yyyy/MM";
                break;

            case DATEFORMAT_YMD_HM:
                dateFormat = "yyyy-MM-dd HH:mm";
                break;

            case DATEFORMAT_HMA:
                dateFormat = "hh:mm a";
                break;

            case DATEFORMAT_YMD:
            default:
                dateFormat = "yyyy/MM/dd";
                break;
        }

        // The 1000L long multiply keeps large second values from overflowing int arithmetic.
        // Locale.ENGLISH fixes the month and weekday names to English even inside the Chinese
        // pattern.
        return new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(timestamp * 1000L);
    }


    /**
     * Keeps only the text before the first space, parses it as yyyy-MM-dd at local midnight, and
     * returns milliseconds, not seconds. An unparseable date returns 0.
     */
    public static long getDateToLong(String startTime) {
        String[] strTime = startTime.split(" ");
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            date = sdf.parse(strTime[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    public static final int REQUEST_PERMISSIONS_RECOGNITION = 108;

    /**
     * A fixed numeric user id.
     */
    public static final long MW_HELPER_UID = 307204;

    public static final String GARMIN_SYNCHRONIZE = "https://www.app-service.example/api/v1/GarminConnectSynchronize.php?";
    public static final String FW_CHECK_GOMORE = "3.0.07";
    public static final String FW_CHECK_REST_HR = "3.0.19";
    public static final String FW_CHECK_AUTO_LAP_NEW = "3.0.21";
    public static final String FW_CHECK_UPGRADE_NEW = "3.0.60";
    /**
     * Mutable firmware feature flags that start false until set elsewhere.
     */
    public static boolean fwRestHr = false;
    public static boolean autoLapNewFormat = false;

    /**
     * Not final, unlike most string constants here, so these values can be reassigned at run time.
     */
    public static String WORKOUT_TYPE_RUN = "run";
    public static String WORKOUT_TYPE_CYCLE = "cycle";

    public static boolean initGomoreRunProfile = false;
    public static boolean initGomoreCycleProfile = false;

    /**
     * Starts at 0. None of the NEXT_ codes above uses 0, so 0 is distinct from all of them.
     */
    public static int nextAction = 0;

    /**
     * Permission request codes 1, 2, 101 to 105 and 109, together with
     * REQUEST_PERMISSIONS_RECOGNITION (108), are all distinct, so a result handler can branch on
     * them.
     */
    public static final int REQUEST_PERMISSION_ALL = 1;
    public static final int REQUEST_PERMISSION_ALL_2 = 2;

    public static final int REQUEST_PERMISSION_BLE = 101;
    public static final int REQUEST_PERMISSION_LOCATION = 102;
    public static final int REQUEST_PERMISSION_STORAGE = 103;
    public static final int REQUEST_PERMISSION_CAMERA = 104;
    public static final int REQUEST_PERMISSION_LOCATION_SIMPLIFY = 105;
    public static final int REQUEST_PERMISSION_BACKGROUND_LOCATION = 109;

    public static final Boolean NEW_SUMMARY_INFO = true;
    /**
     * Byte arrays that stay null until code elsewhere fills them.
     */
    public static byte[] initWorkoutData = null;
    public static byte[] gomoreLicense = null;

    public static final String ACTION_COPY_DONE = "ACTION_COPY_DONE";
    public static final String BC_TOP_SHOT = "BC_TOP_SHOT";

    public static RouteInfo selectRouteInfo;

    public static final int FILE_CHOOSER_RESULT_CODE = 300;

    /**
     * Mutable file-type codes 0 to 2.
     */
    public static int UPLOAD_FILE_TYPE_FW = 0;
    public static int UPLOAD_FILE_TYPE_ROUTE = 1;
    public static int UPLOAD_FILE_TYPE_ZIP = 2;

    public static boolean delayApi = false;

    /**
     * Builds a path in the download folder without checking whether the file exists. The context
     * must be an MWMainActivity, or the cast throws ClassCastException.
     */
    public static File getFile(Context context, String fname) {
        String src = ((MWMainActivity) context).getPref().getDownloadFolder() + File.separator + fname;
        File srcFile = new File(src);
        return srcFile;
    }

    /**
     * Reads the first row of the DATA column. Returns null when the query returns no cursor or no rows.
     * A missing column throws from getColumnIndexOrThrow.
     */
    public static String getPath(Context context, Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null)
            return null;
        try {
            // Images.Media.DATA and MediaColumns.DATA name the same column, so this index matches
            // the one-column projection above.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                filePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        Log.e(TAG, "getPath " + uri + " >> " + filePath);
        return filePath;
    }

    /**
     * Builds the combined runtime permission list by API level: Bluetooth first, then network and
     * wake lock, storage, camera and, on API 33 and above, notifications. The contains checks keep
     * each permission to one entry. On API 31, for example, the result is the two new Bluetooth
     * permissions, the three others, READ_EXTERNAL_STORAGE and CAMERA.
     */
    public static String[] getPermissionAllArray(int type) {
        List<String> permissions = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            for (String permission : PERMISSIONS_BLE_NEW) {
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
        } else {
            for (String permission : PERMISSIONS_BLE) {
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
        }

        for (String permission : PERMISSIONS_OTHERS) {
            if (!permissions.contains(permission))
                permissions.add(permission);
        }

        if (Build.VERSION.SDK_INT >= 33) {
            for (String permission : PERMISSIONS_STORAGE_NEW) {
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
        } else if (Build.VERSION.SDK_INT >= 30) {
            for (String permission : PERMISSIONS_STORAGE_11) {
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
        } else {
            for (String permission : PERMISSIONS_STORAGE) {
                if (!permissions.contains(permission))
                    permissions.add(permission);
            }
        }

        for (String permission : PERMISSIONS_CAMERA) {
            if (!permissions.contains(permission))
                permissions.add(permission);
        }

        // Added without a contains check because no earlier list includes POST_NOTIFICATIONS.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Returns date2 minus date1 in the requested unit; TimeUnit.convert truncates toward zero. A
     * gap of 36 hours in DAYS gives 1, and a date2 earlier than date1 gives a negative result.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillis = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Maps weather condition keywords to a white or black icon, and returns 0 for an unknown
     * keyword. A null type throws NullPointerException from the string switch.
     */
    public static int getWeatherResource(String type, boolean isWhite) {
        int resource = 0;
        switch (type) {
            case "rain":
            case "chancerain":
                resource = (isWhite) ? R.drawable._ic_weather_rain_white : R.drawable._ic_weather_rain_black;
                break;
            case "snow":
            case "flurries":
            case "sleet":
            case "chancesleet":
            case "chancesnow":
                resource = (isWhite) ? R.drawable._ic_weather_snow_white : R.drawable._ic_weather_snow_black;
                break;
            case "tstorms":
            case "chancetstorms":
                resource = (isWhite) ? R.drawable._ic_weather_thunder_white : R.drawable._ic_weather_thunder_black;
                break;
            case "cloudy":
            case "fog":
            case "hazy":
            case "partlycloudy":
            case "mostlycloudy":
                resource = (isWhite) ? R.drawable._ic_weather_cloudy_white : R.drawable._ic_weather_cloudy_black;
                break;
            case "sunny":
            case "clear":
            case "mostlysunny":
                resource = (isWhite) ? R.drawable._ic_weather_sun_white : R.drawable._ic_weather_sun_black;
                break;
        }

        return resource;
    }

    /**
     * Uses the same keyword groups as getWeatherResource but returns a string resource, or 0 when
     * no keyword matches.
     */
    public static int getWeatherString(String type) {
        int resource = 0;
        switch (type) {
            case "rain":
            case "chancerain":
                resource = R.string.rainy;
                break;
            case "snow":
            case "flurries":
            case "sleet":
            case "chancesleet":
            case "chancesnow":
                resource = R.string.snow;
                break;
            case "tstorms":
            case "chancetstorms":
                resource = R.string.thunder_rainy;
                break;
            case "cloudy":
            case "fog":
            case "hazy":
            case "partlycloudy":
            case "mostlycloudy":
                resource = R.string.cloudy;
                break;
            case "sunny":
            case "clear":
            case "mostlysunny":
                resource = R.string.sunny;
                break;
        }

        return resource;
    }

    /**
     * Formats the time elapsed since time (in epoch milliseconds) as minutes and leftover seconds
     * without zero padding. An elapsed 125000 ms gives min 2 and sec 125 − 120 = 5, so "2:5".
     */
    public static String processTime(long time) {
        long timeInMilliseconds = System.currentTimeMillis() - time;
        long min = TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds);
        long sec = TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds));
        return String.format("%d:%d", min, sec);
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536, log10(1536)/log10(1024) ≈ 1.06, which
     * truncates to 1, and 1536/1024 = 1.5 gives "1.5 KiB". Sizes under 1024 stay in bytes, and
     * zero or negative sizes return "0".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";

        final String[] units = new String[]{"B", "KiB", "MiB", "GiB", "TiB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Get current time diff to GMT, in minutes
     */
    public static int getCurrentTimeDiff() {
        // The offset is taken at the current instant, so daylight saving is included. UTC+8 gives
        // 28,800,000 ms / 60000 = 480.
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
    }

    /**
     * Sums every byte as an unsigned value 0 to 255, so {0xFF, 0x01} gives 256. A null buffer
     * returns -1, and an empty buffer returns 0.
     */
    public static long calculateCheckSum(byte[] buffer) {
        if (buffer == null)
            return -1;
        long sum = 0;        // important: long, not int, because max. value =  0xFF * 2^31-1 could be > any int value

        for (int i = 0; i < buffer.length; i++)
            sum += unsignedToBytes(buffer[i]);

        return sum;
    }

    public static long calculateCheckSumXor(byte[] buffer) {
        if (buffer == null)
            return -1;
        byte checksum = 0;
        for (int i = 0; i < buffer.length; i++) {
            // Setting checksum to the byte while it is 0 gives the same result as XOR, since 0 ^ b
            // == b, so the loop computes a plain XOR of every byte.
            if (checksum == 0) {
                checksum = buffer[i];
            } else {
                checksum = (byte) (checksum ^ buffer[i]);
            }
        }

        // The byte result is sign-extended when widened to long, so an XOR of 0x80 returns -128
        // rather than 128.
        return checksum;
    }

    /**
     * Compares the checksum of the first binFile.getFileSize() bytes of rawData
     * with the checksum of binFile.
     */
    public static boolean isPartOfDataEqual(byte[] rawData, MwBinInfo binFile) {
        // Returns true only when rawData is non-empty, binFile reports a positive size that is
        // strictly smaller than rawData.length, and the unsigned byte sum of that prefix equals
        // binFile's checksum. Equal lengths, null inputs and a zero size all return false.
        if (rawData != null && rawData.length > 0) {
            long checksum = 0;
            if (binFile != null && binFile.getFileSize() > 0) {
                //  Get original data file size
                int realFileSize = (int) binFile.getFileSize();
                if (realFileSize < rawData.length) {
                    for (int i = 0; i < realFileSize; i++)
                        checksum += unsignedToBytes(rawData[i]);

                    Log.e(TAG, "isPartOfDataEqual rawData.length: " + rawData.length + ", getFileSize: " + realFileSize + ", rawDataCheckSum: " + checksum + ", binFileCheckSum: " + binFile.getCheckSum());

                    if (checksum == binFile.getCheckSum())
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Masks off the sign extension, so (byte) -1 becomes 255.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Returns the lowest size bytes of regValue, least significant byte first.
     */
    public static byte[] byteDataInt(int regValue, int size) {
        // putInt writes big-endian and byteToLSB reverses the last size bytes. So 0x12345678 with
        // size 2 gives {0x78, 0x56}, and size 4 gives all four bytes low byte first.
        return byteToLSB(ByteBuffer.allocate(4).putInt(regValue).array(), size);
    }

    /**
     * Little-endian IEEE 754 bytes of the float, taken from the big-endian ByteBuffer and then
     * reversed.
     */
    public static byte[] byteDataFloat(float regValue) {
        return byteToLSB(ByteBuffer.allocate(4).putFloat(regValue).array(), 4);
    }

    /**
     * Decodes the slice with the platform default charset, so multi-byte sequences can produce
     * fewer chars than size.
     */
    public static char[] byte2Char(byte[] rawData, int startIndex, int size) {
        byte[] tempBytes = Arrays.copyOfRange(rawData, startIndex, startIndex + size);
        return new String(tempBytes).toCharArray();
    }

    /**
     * Reads size bytes least significant first. Every byte except the last is masked to unsigned,
     * and the last keeps its sign, so the result is a signed value of that width. {0x34, 0x12}
     * gives 0x1234, while {0x00, 0x80} gives -128 << 8 = -32768.
     */
    public static int byte2Int(byte[] rawData, int startIndex, int size) {
        int value = 0;
        for (int j = 0; j < size; j++) {
            if (j < size - 1)
                value += (rawData[startIndex + j] & 0x0FF) << (j * 8);
            else
                value += rawData[startIndex + j] << (j * 8);
        }

        return value;
    }

    /**
     * Reads every byte as unsigned, least significant first, with each step multiplying the weight
     * by 256. {0x34, 0x12} gives 52 + 18 × 256 = 4660 (0x1234).
     */
    public static long byte2Long(byte[] rawData, int startIndex, int size) {
        long value = 0;
        long mutiple = 1;

        for (int j = 0; j < size; j++) {
            value += (rawData[startIndex + j] & 0x0FF) * mutiple;
            mutiple *= 0x00100;
        }

        return value;
    }

    /**
     * Copies the last desireSize bytes of rawData in reverse order. desireSize must not exceed
     * rawData.length, or the index goes negative and the copy throws.
     */
    public static byte[] byteToLSB(byte[] rawData, int desireSize) {
        byte[] temp = new byte[desireSize];
        int size = rawData.length;
        //Modify length to MSB -> LSB
        for (int k = 0; k < desireSize; k++)
            temp[k] = rawData[size - k - 1];

        return temp;
    }

    /**
     * Reads the first four bytes as an unsigned little-endian 32-bit value. {0x78, 0x56, 0x34,
     * 0x12} gives 0x12345678, and four 0xFF bytes give 4294967295 instead of -1. Any bytes past
     * index 3 are ignored.
     */
    public static long bytesToLongLSB(byte[] b) {
        if (b == null)
            return -1;
        return ((b[3] & 0xFFL) << 24) + ((b[2] & 0xFFL) << 16) + ((b[1] & 0xFFL) << 8) + (b[0] & 0xFFL);
    }

    /**
     * Two lowercase hex digits per byte, with values under 16 padded with a leading zero, so
     * {0x0A, 0xFF} gives "0aff".
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            int value = b[i] & 0xFF;
            if (value < 16)
                sb.append("0");

            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Counts the non-zero bytes and keeps that many from the start, which matches names padded
     * with trailing zeros as genFileName writes them. A three-byte name followed by five zero
     * bytes gives back the three-byte name.
     */
    public static String realFileName(byte[] rawData) {
        int length = 0;
        for (int i = 0; i < rawData.length; i++) {
            if (rawData[i] != 0)
                length++;
        }

        byte[] real = Arrays.copyOfRange(rawData, 0, length);

        try {
            return new String(real, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Hex-encodes the MD5 of the string's bytes in the platform default charset as 32 lowercase
     * characters, with each byte padded to two digits. It returns an empty string only if the MD5
     * algorithm is unavailable.
     */
    public static final String md5(final String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String bb = Integer.toHexString(digest[i] & 0xFF);
                while (bb.length() < 2)
                    bb = "0" + bb;

                result.append(bb);
            }

            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Negative values are clamped to 0. With type 6, speed is treated as milliseconds and shown as
     * minutes:seconds, so 330000 rounds to t = 330 and gives "05:30". Otherwise it is inverted
     * into a per-hour rate with two decimals, so 360000 gives 360 / 3600.0 = 0.1 and then "10.00".
     * A non-null unit is appended.
     */
    public static String speedStringByTMS(int index, int type, long speed, String unit) {
        String showSpeed;
        if (speed < 0)
            speed = 0;

        if (type == 6) {
            int t = Math.round(speed / 1000f);
            // Minutes are capped at 59 so the two-digit pace field never shows 60 or more.
            showSpeed = String.format(Consts.RUN_SPEED_FORMAT, (t / 60) >= 59 ? 59 : (t / 60), t % 60);
        } else {
            double sVal = 1 / (speed / 1000 / 3600.0);
            showSpeed = new DecimalFormat("0.00").format(sVal);
        }

        if (unit != null)
            showSpeed += unit;

        return showSpeed;
    }

    /**
     * speed is in metres per second, and index 1 selects kilometres while anything else selects
     * miles. With type 6 and 3.0 m/s, 1/3 s per metre × 1000 rounds to 333 s, which gives "05:33".
     * Otherwise 3.0 × 3600 / 1000 gives "10.80".
     */
    public static String speedStringBySpeedMS(int index, int type, double speed, String unit) {
        String showSpeed;
        if (speed <= 0)
            speed = 0;

        if (type == 6) {    //  speed to time
            // A zero speed cannot be inverted into a pace, so it falls back to the rate formula,
            // which yields "0.00".
            if (speed == 0) {
                DecimalFormat formatter = new DecimalFormat("0.00");
                double sVal = speed * 3600 / ((index == 1 ? 1 : MI_TO_KM) * KM_TO_M);
                showSpeed = formatter.format(sVal);
            } else {
                double tempSpeed = 1 / speed; //  seconds per meter
                int t = Math.round((float) (tempSpeed * KM_TO_M * (index == 1 ? 1 : MI_TO_KM)));
                showSpeed = String.format(Consts.RUN_SPEED_FORMAT, (t / 60) >= 59 ? 59 : (t / 60), t % 60);
            }
        } else {
            DecimalFormat formatter = new DecimalFormat("0.00");
            double sVal = speed * 3600 / ((index == 1 ? 1 : MI_TO_KM) * KM_TO_M);
            showSpeed = formatter.format(sVal);
        }

        if (unit != null)
            showSpeed += unit;

        return showSpeed;
    }

    /**
     * totalTime is divided by the distance in kilometres (type 1) or in miles (distance ×
     * KM_TO_MI) to get time per unit. 1,800,000 over 5 km gives 360000. In sportMode 6 that rounds
     * to 360 s, shown as "06:00/km"; otherwise it becomes 1 / (360 / 3600.0) = "10.00km/h".
     */
    public static String strSpeed(long totalTime, double totalDistance, int type, int sportMode) {
        totalTime = (long) (totalTime / (((type == 1) ? totalDistance : totalDistance * KM_TO_MI)));
        String strSpeed = "";
        if (sportMode == 6) {
            int t = Math.round(totalTime / 1000f);
            strSpeed = String.format(RUN_SPEED_FORMAT, (t / 60) >= 59 ? 59 : (t / 60), t % 60);
            strSpeed += ((type == 1) ? "/km" : "/mi");
        } else {
            DecimalFormat formatter = new DecimalFormat("0.00");
            double tempSpeed = 1 / (totalTime / 1000 / 3600.0);
            strSpeed = formatter.format(tempSpeed);
            strSpeed += ((type == 1) ? "km/h" : "mi/h");
        }

        return strSpeed;
    }

    /**
     * Converts kilometres to miles unless type is 1, rounds to two decimals with DecimalFormat's
     * half-even rule, and appends a non-null unit.
     */
    public static String strDistance(double totalDistance, int type, String unit) {
        totalDistance = ((type == 1) ? totalDistance : totalDistance * KM_TO_MI);
        String strDistance = "";
        DecimalFormat df = new DecimalFormat("0.00");
        strDistance = df.format(totalDistance);

        if (unit != null)
            strDistance += unit;

        return strDistance;
    }

    /**
     * totalTime is in seconds. 3725 gives "01:02:05", and the hour field is dropped when it is
     * zero, so 125 gives "02:05".
     */
    public static String strTime(long totalTime) {
        int sec = (int) (totalTime % 60);
        int min = (int) (totalTime / 60 % 60);
        int hour = (int) (totalTime / 3600);
        String strTime = String.format("%1$02d:%2$02d:%3$02d", hour, min, sec);
        if (hour == 0)
            strTime = String.format("%1$02d:%2$02d", min, sec);

        return strTime;
    }

    /**
     * Shows hours and minutes with Chinese unit characters and drops the seconds, so 3725 gives 01
     * hours and 02 minutes.
     */
    public static String strTimeCh(long totalTime) {
        int min = (int) (totalTime / 60 % 60);
        int hour = (int) (totalTime / 3600);
        return String.format("%1$02d小時%2$02d分", hour, min);
    }

    /**
     * Maps a known order status keyword to its localized string. Any other value, including one
     * with different case, is returned unchanged.
     */
    public static String processOrderStatus(Context context, String orderStatus) {
        String status;
        switch (orderStatus) {
            case "pending":
                status = context.getString(R.string.order_status_pending);
                break;
            case "processing":
                status = context.getString(R.string.order_status_processing);
                break;
            case "completed":
                status = context.getString(R.string.order_status_completed);
                break;
            case "on-hold":
                status = context.getString(R.string.order_status_on_hold);
                break;
            case "cancelled":
                status = context.getString(R.string.order_status_cancelled);
                break;
            case "refunded":
                status = context.getString(R.string.order_status_refunded);
                break;
            case "failed":
                status = context.getString(R.string.order_status_failed);
                break;
            default:
                status = orderStatus;
                break;
        }

        return status;
    }

    /**
     * Reduces an ISO-style "yyyy-MM-dd'T'HH:mm:ss" string to its date part. If the input does not
     * parse, it is returned unchanged.
     */
    public static String parseDateWithoutT(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd");
        String value = null;
        try {
            Date newDate = format.parse(date);
            value = stringFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
            value = date;
        }

        return value;
    }

    /**
     * The same as parseDateWithoutT, but it expects a space between the date and the time.
     */
    public static String parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat stringFormat = new SimpleDateFormat("yyyy-MM-dd");
        String value = null;
        try {
            Date newDate = format.parse(date);
            value = stringFormat.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
            value = date;
        }

        return value;
    }

    /**
     * Parses a string with the pattern for the type and returns Unix seconds, not milliseconds, or
     * 0 when parsing fails. DATEFORMAT_HMS and DATEFORMAT_HMA have no case here and fall to
     * "yyyy/MM/dd". Patterns without a year parse into 1970.
     */
    public static long getDateToLongNew(String s, int type) {
        String dateFormat;
        switch (type) {
            case DATEFORMAT_YMD_HMS:
                dateFormat = "yyyy-MM-dd HH:mm:ss";
                break;
            case DATEFORMAT_MD:
                dateFormat = "MM/dd";
                break;
            case DATEFORMAT_HM:
                dateFormat = "HH:mm";
                break;
            case DATEFORMAT_MDE:
                dateFormat = "MMMM dd (EEEE)";
                break;
            case DATEFORMAT_YMDE:
                dateFormat = isLanguageChinese() ? "yyyy年 MMMM dd日 (EEEE)" : "MMMM dd yyyy (EEEE)";
                break;
            case DATEFORMAT_YM:
                dateFormat = "yyyy/MM";
                break;
            case DATEFORMAT_YMD_HM:
                dateFormat = "yyyy-MM-dd HH:mm";
                break;
            case DATEFORMAT_YMD_2:
                dateFormat = "yyyy-MM-dd";
                break;
            case DATEFORMAT_YMD:
            default:
                dateFormat = "yyyy/MM/dd";
                break;
        }

        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            date = sdf.parse(s);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Logs manufacturer, brand, model and release as one debug line. The manufacturer part is
     * skipped when it is null.
     */
    public static void printDeviceInfo() {
        String str2 = "";
        if (Build.MANUFACTURER != null) {
            str2 += "MANUFACTURER: " + Build.MANUFACTURER;
        }
        str2 += "/nBRAND: " + Build.BRAND;
        str2 += "/MODEL: " + Build.MODEL;
        str2 += "/RELEASE: " + Build.VERSION.RELEASE;
        Log.d("DeviceInfo", str2);

    }

    /**
     * Sets January 1 at 00:00:01 local time. The millisecond field is not cleared, but the
     * division by 1000 discards it, so the result is the exact second.
     */
    public static long getYearStartTime(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Takes and returns Unix seconds. Calendar.add carries across month and year ends, so adding 1
     * to the last day of a year lands on January 1 of the next year.
     */
    public static long getNextDay(long day, int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(day * 1000));
        calendar.add(Calendar.DAY_OF_YEAR, addDay);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Takes milliseconds but returns seconds. Calendar.add clamps to the end of a shorter month,
     * so the 31st plus one month can land on the 28th, 29th or 30th.
     */
    public static long getNextMonth(long month, int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(month));
        calendar.add(Calendar.MONTH, addDay);

        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Has the same body as getNextMonth, so a caller moves backwards by passing a negative count.
     * It also takes milliseconds and returns seconds.
     */
    public static long getPreviousMonth(long month, int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(month));
        calendar.add(Calendar.MONTH, addDay);

        return calendar.getTimeInMillis() / 1000;
    }


    /**
     * Takes Unix seconds and returns the local day of year, from 1 to 365 or 366.
     */
    public static int getDayOfYear(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000);
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);

        return dayOfYear;
    }


    /**
     * Takes Unix seconds and returns Calendar's day of week, where 1 is Sunday and 7 is Saturday.
     */
    public static int getDayOfWeek(long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000);

        return c.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Whole numbers print without decimals, so 3.0 gives "3". Other values print one decimal,
     * rounded half up, so 2.46 gives "2.5". Both formats use the default locale's decimal
     * separator.
     */
    public static String formatDouble(double d) {
        String s;
        long i = (long) d;
        if (d == i) {
            s = String.format("%d", i);
        } else {
            s = String.format("%.1f", d);
        }

        return s;
    }

    /**
     * Takes Unix seconds. The OR of the two values is negative if either one is, and in that case
     * the method returns 0.
     */
    public static int dayOfYearDiff(long day1, long day2) {
        if ((day1 | day2) < 0)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day1 * 1000);
        int year1 = c.get(Calendar.YEAR);
        int dayOfYear1 = c.get(Calendar.DAY_OF_YEAR);


        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(day2 * 1000);
        int year2 = c2.get(Calendar.YEAR);
        int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);

        if (Math.abs(year1 - year2) == 0) {
            // Within one year the count is inclusive, so day 10 and day 12 give 3.
            int diff = Math.abs(dayOfYear1 - dayOfYear2) + 1;
            return diff;
        }
        int diffDay = 0;
        if (year1 > year2) {
            // Across years each year counts as 365 days and the result is not inclusive. Day 2 of
            // the later year against day 364 of the earlier year gives 365 + 2 − 364 = 3.
            diffDay = (year1 - year2) * 365 + dayOfYear1 - dayOfYear2;
        } else {
            diffDay = (year2 - year1) * 365 + dayOfYear2 - dayOfYear1;
        }
        return diffDay;
    }


    /**
     * Unlike dayOfYearDiff, this method takes milliseconds. Negative inputs return false.
     */
    public static boolean isOverYear(long day1, long day2) {
        if ((day1 | day2) < 0)
            return false;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day1);
        int year1 = c.get(Calendar.YEAR);
        int dayOfYear1 = c.get(Calendar.DAY_OF_YEAR);


        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(day2);
        int year2 = c2.get(Calendar.YEAR);
        int dayOfYear2 = c2.get(Calendar.DAY_OF_YEAR);

        // Years more than one apart always count as over a year.
        if (Math.abs(year1 - year2) > 1) {
            return true;
        }
        int diffDay = 0;

        // The day count is computed only when day1 falls in the later year. Otherwise diffDay
        // stays 0 and the result is false. Day 50 of year Y+1 against day 10 of year Y gives 365 +
        // 40 = 405, which is over 365, so true. Day 10 against day 50 gives 325, so false.
        if (year1 > year2) {
            diffDay = (year1 - year2) * 365 + dayOfYear1 - dayOfYear2;
        }


        return diffDay > 365;
    }

    /**
     * inSampleSize 2 decodes at half the width and height, a quarter of the pixels. Wrapping the
     * result in a BitmapDrawable and reading it back returns the same decoded bitmap.
     */
    public static Bitmap getSampleSize(String fName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap a = BitmapFactory.decodeFile(fName, options);
        BitmapDrawable bd = new BitmapDrawable(Resources.getSystem(), a);
        Bitmap bb = bd.getBitmap();
        return bb;
    }

    /**
     * Returns a drawable of the bitmap PhotoItem.getBitmap loads for an 80 by 80 rectangle, or
     * null when that bitmap is null.
     */
    public static BitmapDrawable getBitmapDrawable(String fName) {
        Bitmap a = PhotoItem.getBitmap(fName, new Rect(0, 0, 80, 80));
        if (a != null) {
            BitmapDrawable bd = new BitmapDrawable(Resources.getSystem(), a);
            return bd;
        } else {
            return null;
        }
    }

    /**
     * Shrinks only when a side exceeds maxImageSize, keeping the aspect ratio. 3000×1500 with a
     * limit of 1024 gives ratio min(0.341, 0.683) = 0.341 and a size of 1024×512. Smaller images
     * are returned as they are.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        if (width > maxImageSize || height > maxImageSize) {
            float ratio = Math.min(
                    maxImageSize / realImage.getWidth(),
                    maxImageSize / realImage.getHeight());
            int width2 = Math.round(ratio * realImage.getWidth());
            int height2 = Math.round(ratio * realImage.getHeight());

            Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width2,
                    height2, filter);
            // The source is recycled once it has been scaled, so the caller must use only the
            // returned bitmap after this.
            realImage.recycle();
            return newBitmap;
        } else {
            return realImage;
        }
    }


    /**
     * Unlike scaleDown, this always scales so the longer side becomes MAX_IMAGE_SIZE, enlarging
     * small images too: 4000×3000 becomes 1024×768 and 512×256 becomes 1024×512. It then applies
     * the EXIF rotation and an optional vertical flip. The source is not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap realImage, int orientation, int flipv) {
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        float ratio = Math.min(
                MAX_IMAGE_SIZE / realImage.getWidth(),
                Consts.MAX_IMAGE_SIZE / realImage.getHeight());
        int width2 = Math.round(ratio * realImage.getWidth());
        int height2 = Math.round(ratio * realImage.getHeight());

        Bitmap tempBitmap = Bitmap.createScaledBitmap(realImage, width2, height2, true);

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        Matrix matrix = new Matrix();
        // With flipv set, preScale mirrors vertically first and the rotation is then applied in
        // the opposite direction, so the flip and the rotation together give the upright image.
        if (flipv != 0) {
            // 若手機的照相顛倒的狀態
            // 鏡像垂直翻轉
            matrix.preScale(1.0f, -1.0f);
            matrix.postRotate(-rotate);
        } else {
            matrix.postRotate(rotate);
        }
        Bitmap resizedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, false);

        return resizedBitmap;

    }

    /**
     * Scales to a caller-chosen size, then applies the same EXIF rotation and flip as scaleBitmap.
     * The source is not recycled.
     */
    public static Bitmap scaleBitmapNew(Bitmap realImage, int orientation, int flipv, int newW, int newH) {
        int originalW = realImage.getWidth();
        int originalH = realImage.getHeight();

        Log.e(TAG, "originalW>> " + originalW + ", originalH>> " + originalH);
        Log.e(TAG, "newW>> " + newW + ", newH>> " + newH);

        // The scaled bitmap takes newH as its width and newW as its height, before any rotation is
        // applied.
        Bitmap tempBitmap = Bitmap.createScaledBitmap(realImage, newH, newW, true);

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        Matrix matrix = new Matrix();
        if (flipv != 0) {
            // 若手機的照相顛倒的狀態
            // 鏡像垂直翻轉
            matrix.preScale(1.0f, -1.0f);
            matrix.postRotate(-rotate);
        } else {
            matrix.postRotate(rotate);
        }
        Bitmap resizedBitmap = Bitmap.createBitmap(tempBitmap, 0, 0,
                tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, false);

        return resizedBitmap;

    }

    /**
     * Single process-wide slot. tempTrackData replaces it, and getTrackData returns whatever was
     * stored last, or null.
     */
    private static TrackData trackData;

    public static void tempTrackData(TrackData trackData) {
        Consts.trackData = trackData;
    }

    public static TrackData getTrackData() {
        return trackData;
    }

    /**
     * Moves back day days from now, keeping the current time of day, and returns Unix seconds.
     */
    public static long getLongDateBefore(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -day);
        long previousDay = calendar.getTimeInMillis() / 1000;

        return previousDay;
    }

    /**
     * Rounds to one decimal with DecimalFormat's default half-even mode, so 65.37 gives "65.4" and
     * then 65.4f. Locale.US fixes the decimal point as '.', so parseFloat never sees a comma.
     */
    public static float getWeight(double weight) {
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        float weightFormat = Float.parseFloat(df.format(weight));

        return weightFormat;
    }

    /**
     * If the path names an existing file, the method inserts "(1)" before the last extension, so a
     * name like track.gpx becomes track(1).gpx in the same folder. If no file exists there, the
     * path is returned unchanged.
     */
    public static String getNewFilePath(String filepath) {
        File f = new File(filepath);
        if (f.isFile()) {
            String fname = f.getName();
            int iPos = fname.lastIndexOf('.');
            String ext = fname.substring(iPos + 1);
            String newName = fname.substring(0, iPos) + "(1)." + ext;
            filepath = f.getParent() + "/" + newName;
        }
        return filepath;
    }

    /**
     * Prefixes a file name with the server's award image folder.
     */
    public static String addServerHeader(String str) {
        return "https://www.app-service.example/artapp/images/images-award/" + str;
    }


    /**
     * Appends colored text to the end of the TextView.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();

        // TextView.append switches the TextView to an editable buffer, which is Spannable, so this
        // cast works after the append above.
        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    /**
     * Inserts colored text at the start of the TextView.
     */
    public static void insertColoredText(TextView tv, String text, int color) {
        // Rebuilds the text as the new text followed by the old text, then colors only the range
        // [0, text.length) that holds the new part.
        int start = 0;
        String text2 = tv.getText().toString();
        tv.setText(text);

        tv.append(text2);

        int end = text.length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);
    }

    /**
     * Maps a BLE GATT status to a label and always appends the numeric code, so 133 gives "GATT
     * ERROR(133)". Codes 34 and 8 use localized strings, and any unlisted code gives "UNKNOWN(n)".
     */
    public static String parseGattStatus(Context context, int gattStatus) {
        String status;
        switch (gattStatus) {
            case 62:
                status = "GATT CONN FAIL ESTABLISH";
                break;
            case 34:
                status = context.getString(R.string.item_gatt_error_22);
                break;
            case 22:
                status = "GATT CONN TERMINATE LOCAL HOST";
                break;
            case 19:
                status = "GATT CONN TERMINATE PEER USER";
                break;
            case 8:
                status = context.getString(R.string.item_gatt_error_8);
                break;
            case 1:
                status = "GATT CONN L2C FAILURE";
                break;
            case 0:
                status = "SUCCESS";
                break;
            case 133:
                status = "GATT ERROR";
                break;
            default:
                status = "UNKNOWN";
                break;
        }

        status += "(" + gattStatus + ")";
        return status;
    }

    /**
     * Minutes are not capped at 59, so 3,725,000 ms gives "62:05". Zero or negative input gives
     * "--:--".
     */
    public static String formatMS(long ms) {
        String m = "--:--";
        if (ms > 0) {
            m = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(ms),
                    TimeUnit.MILLISECONDS.toSeconds(ms) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
        }

        return m;
    }

    /**
     * Parses yyyy-MM-dd in the default time zone and returns null when parsing fails.
     */
    public static Date timeToDate(String birthday) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = format.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Calendar counts Sunday as 1, so subtracting 1 indexes the array with Sunday at 0.
     */
    public static String getDayOfWeek(Date date) {
        String[] dayOfWeek = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek[(day < 0) ? 0 : day];
    }

    /**
     * Casts each byte straight to a char. Bytes 0 to 127 map to the matching ASCII characters, but
     * negative bytes sign-extend to chars in the U+FF80 to U+FFFF range.
     */
    public static String asciiBytesToString(byte[] rawData) {
        if (rawData == null || rawData.length == 0)
            return "";

        char[] tempChar = new char[rawData.length];
        for (int i = 0; i < rawData.length; i++)
            tempChar[i] = (char) rawData[i];

        return new String(tempChar);
    }

    /**
     * Starts from the difference in years and subtracts one when this year's birthday has not been
     * reached. A birthday more than three days later in the year subtracts in the first branch. A
     * birthday two days later in the same month skips that branch, but the day-of-month check
     * still subtracts. A birthday date after now throws IllegalArgumentException.
     */
    public static int getAge(Date birthday) {
        Calendar today = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(birthday);
        if (dob.after(today))
            throw new IllegalArgumentException("You don't exist yet");

        int todayYear = today.get(Calendar.YEAR);
        int dobYear = dob.get(Calendar.YEAR);
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int dobDayOfYear = dob.get(Calendar.DAY_OF_YEAR);

        int todayMonth = today.get(Calendar.MONTH);
        int dobMonth = dob.get(Calendar.MONTH);
        int todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        int dobDayOfMonth = dob.get(Calendar.DAY_OF_MONTH);

        int age = todayYear - dobYear;
        if (dobDayOfYear - todayDayOfYear > 3) //it means you haven't even had your birthday yet, so subtract one
            age--;
        else if (dobMonth <= todayMonth) {
            if (dobMonth == todayMonth && dobDayOfMonth > todayDayOfMonth)
                age--;
        } else
            age--;

        return age;
    }

    /**
     * Requires both the step counter and the step detector sensors; a device with only one of them
     * reports false.
     */
    public static boolean isSupportStepCountSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        boolean isSupport = (stepCounter != null && stepDetector != null);
        Log.e(TAG, "isSupportStepCountSensor: " + isSupport);
        return isSupport;
    }

    /**
     * Builds a webview command carrying an auth flag of "1" and the given address, serializes it
     * with the "mwapp:" prefix, and hands it to UtilsMgr.sendMwAppCmd.
     */
    public static void displayEntryContent(Context context, String url) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("cmd", CMD_WEBVIEW);
            entry.put("auth", "1");
            entry.put("url", url);
            UtilsMgr.sendMwAppCmd(context, "mwapp:" + entry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Speed is the distance in metres over the difference of whole seconds. 100 m in 10 s is 10
     * m/s, which is under the 12 m/s limit, so true. If both fixes fall in the same second, the
     * float division gives Infinity (counted as abnormal) for any movement, or NaN (counted as
     * normal) for none.
     */
    public static boolean isNormalSpeed(Location locannew, Location locaold, int mSportMode) {
        float spdMSec = locannew.distanceTo(locaold) /
                ((locannew.getTime() / 1000) - (locaold.getTime() / 1000));

        double spdLimit = 12;
        // Sport modes 7 and 11 raise the limit to 30 m/s.
        if (mSportMode == 7 || mSportMode == 11)
            spdLimit = 30;

        return !(spdMSec >= spdLimit);
    }

    /**
     * Encodes a coordinate as a 4-byte LSB-first int in units of 1e-6 degree.
     */
    public static byte[] latlngToByteArray(double longlat) throws IOException {
        // Degrees are multiplied by 1e6 and cast to int, which truncates toward zero, so 121.5
        // becomes 121500000. byteDataInt then writes that value low byte first.
        return byteDataInt((int) (longlat * 1000000), 4);
    }

    /**
     * Extracts every entry as a flat file next to the zip file. It returns false on any
     * IOException and true otherwise, including for an empty archive.
     */
    public static boolean unpackZip(File zipFile) {
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int count;

                String filename = ze.getName();

                String savePath = zipFile.getParent() + File.separator + filename;
                Log.e(TAG, "unpackZip savePath: " + savePath);

                String basePath = new File(zipFile.getParent() + File.separator).getCanonicalPath() + File.separator;
                // Both paths are resolved to canonical form. An entry whose name would resolve
                // outside the zip's own folder, for example through ".." segments, is skipped and
                // its data is not read.
                if (!new File(savePath).getCanonicalPath().startsWith(basePath)) {
                    Log.e(TAG, "unpackZip skip entry: " + filename);
                    zis.closeEntry();
                    continue;
                }

                fout = new FileOutputStream(savePath);

                // reading and writing
                while ((count = zis.read(buffer)) != -1) {
                    // Each chunk is copied through baos, written out, and cleared with reset, so
                    // memory use stays at one 2048-byte chunk per pass.
                    baos.write(buffer, 0, count);
                    byte[] bytes = baos.toByteArray();
                    fout.write(bytes);
                    baos.reset();
                }

                fout.close();
                zis.closeEntry();
            }

            Log.e(TAG, "unpackZip done.");

            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // These calls cover the exception path. closeQuietly ignores null, and closing a
            // stream that is already closed has no effect.
            closeQuietly(fout);
            closeQuietly(zis);
        }

        return true;
    }

    /**
     * Decodes percent escapes as UTF-8, and '+' becomes a space. A malformed escape throws
     * IllegalArgumentException, which the catch here does not handle.
     */
    public static String decodeString(String rawStr) {
        String str = "";
        try {
            str = URLDecoder.decode(rawStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Checks the download folder and needs an MWMainActivity context, as getFile does.
     */
    public static boolean isDownloadFileExists(Context context, String fileName) {
        String fname = ((MWMainActivity) context).getPref().getDownloadFolder() + File.separator + fileName;
        File binFile = new File(fname);
        return binFile.exists();
    }

    /**
     * Deletes from getM1Folder, a different folder from the download folder used by the other file
     * helpers. It returns File.delete's result, which is false when nothing was deleted.
     */
    public static boolean deleteFile(MwPref pref, String fname) {
        String path = pref.getM1Folder() + File.separator + fname;
        File file = new File(path);
        return file.delete();
    }

    /**
     * Looks in the same download folder that saveToFileAndZip writes to, so it can check whether a
     * returned zip name exists.
     */
    public static boolean isFileExists(MwPref pref, String filename) {
        Log.e(TAG, "checkFileExists: " + filename);
        boolean ret = false;
        String fname = pref.getDownloadFolder() + File.separator + filename;

        Log.d(TAG, "saveToFileAndZip isFileExists>> " + fname);

        File binFile = new File(fname);
        ret = binFile.exists();

        return ret;
    }


    /**
     * Writes the raw bytes to name.bin and then zips that file into name.zip. The zip name is
     * returned on every path past the null check, so the name alone does not show that the zip was
     * written. Null data or null raw bytes return an empty string.
     */
    public static String saveToFileAndZip(Context context, OsmBinData data) {
        if (data == null || data.getRawData() == null)
            return "";

        // Casting the current milliseconds to int keeps the low 32 bits, and decToHex turns them
        // into an 8-character uppercase hex name.
        String filename = decToHex((int) System.currentTimeMillis());

        String fname = ((MWMainActivity) context).getPref().getDownloadFolder() + File.separator + filename;

        File binFile = writeToFile(data.getRawData(), fname + ".bin");
        if (binFile.exists()) {
            Log.e(TAG, "writeToFile ok");
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            FileInputStream fis = null;
            try {
                File zipFile = new File(fname + ".zip");
                fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(fos);
                String filePath = binFile.getAbsolutePath();
                Log.e(TAG, "filePath: " + filePath);
                File fToZip = new File(filePath);
                fis = new FileInputStream(fToZip);
                // The entry is named with the .bin file's absolute path, so the archive stores the
                // full folder path, not just the file name.
                ZipEntry zipEntry = new ZipEntry(filePath);
                zos.putNextEntry(zipEntry);

                byte[] bytes = new byte[1024];
                int length;
                while ((length = fis.read(bytes)) >= 0) {
                    zos.write(bytes, 0, length);
                }

                zos.closeEntry();
                fis.close();
                zos.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fis);
                closeQuietly(zos);
                closeQuietly(fos);
            }

        } else {
            Log.e(TAG, "writeToFile failed");
        }

        return filename + ".zip";
    }


    /**
     * Convert a decimal value to a hexadecimal string
     *
     * @param decimal the decimal value to be converted
     * @return the result string in hexadecimal
     */
    public static String decToHex(int decimal) {
        // Fills the buffer from the right, four bits at a time, so the result is always 8
        // uppercase digits with leading zeros: 255 gives "000000FF", and -1 gives "FFFFFFFF" from
        // its two's-complement bits.
        int next = decimal;
        int i = 0;
        // 8 hexadecimal nybbles = 4 bytes = normal 32-bit integer
        StringBuilder hex = new StringBuilder(sizeOfIntInHalfBytes);

        hex.setLength(sizeOfIntInHalfBytes);
        while (i++ < sizeOfIntInHalfBytes) {
            hex.setCharAt(sizeOfIntInHalfBytes - i, hexDigits[next & halfByte]);
            next = next >> numberOfBitsInAHalfByte;
        }

        return hex.toString();
    }


    /**
     * Returns the File in every case. On failure the partial file is deleted, so the caller learns
     * the outcome only through exists().
     */
    private static File writeToFile(byte[] b, String filename) {
        File data = new File(filename);
        OutputStream output = null;
        try {
            output = new FileOutputStream(data);

            output.write(b);
            output.close();
        } catch (Exception e) {
            System.out.println("Exception: " + e);
            closeQuietly(output);
            data.delete();
        }
        return data;
    }

    /**
     * Does nothing for null, and prints an IOException from close instead of throwing it.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup table and bit sizes used by decToHex: 8 half-bytes of 4 bits each make up one 32-bit
     * int.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final int numberOfBitsInAHalfByte = 4;
    private static final int halfByte = 0x0F;
    private static final int sizeOfIntInHalfBytes = 8;


    /**
     * The radius is in degrees and applies equally to latitude and longitude. Around (25, 121)
     * with radius 0.01, the corners are (24.99, 120.99) and (25.01, 121.01).
     */
    public static LatLngBounds generateBounds(LatLng latLng, double radius) {
        LatLng southwest = new LatLng(
                latLng.latitude - radius, latLng.longitude - radius);
        LatLng northeast = new LatLng(
                latLng.latitude + radius, latLng.longitude + radius);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Produces exactly 8 bytes: the UTF-8 name followed by zero padding, which realFileName later
     * strips. A name longer than 8 UTF-8 bytes makes put throw BufferOverflowException.
     */
    public static byte[] genFileName(String fName) {
        Log.e(TAG, "genFileName: " + fName);
        ByteBuffer buffer = ByteBuffer.allocate(8);
        byte[] bytes = null;

        try {
            bytes = fName.getBytes("UTF-8");
            buffer.put(bytes);
            if (bytes.length < 8) {
                int append = 8 - bytes.length;
                for (int i = 0; i < append; i++)
                    buffer.put((byte) 0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return buffer.array();
    }

    /**
     * Appends to the shared queue that get1OsmBinData drains from the front.
     */
    public static void addOsmBinData(OsmBinData data) {
        binDataArrayList.add(data);
        Log.e(TAG, "addOsmBinData: " + binDataArrayList.size());
    }

    /**
     * Removes and returns the oldest queued item, or null when the queue is empty.
     */
    public static OsmBinData get1OsmBinData() {
        OsmBinData data = null;
        if (binDataArrayList.size() > 0) {
            data = binDataArrayList.get(0);
            binDataArrayList.remove(0);
        }
        return data;
    }

    /**
     * Returns the app-specific external files folder. Context.getExternalFilesDir can return null
     * when shared storage is unavailable, and getAbsolutePath would then throw.
     */
    public static String getExternalFilesDir(Context context) {
        File file = context.getExternalFilesDir(null);
        return file.getAbsolutePath();
    }

    /**
     * Reads the TITLE column of the first row. A null or empty cursor gives an empty string, and
     * the finally block closes any cursor that was opened.
     */
    public static String getUriFileName(Context context, Uri uri) {
        String result = "";
        String[] projection = {MediaStore.Images.Media.TITLE};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                cursor.moveToFirst();
                result = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Compares a Unix-seconds timestamp with now using dayOfYearDiff's rules, so a time earlier
     * today gives 1.
     */
    public static int dayDiff(long timestamp) {
        long current = System.currentTimeMillis() / 1000;
        int day = dayOfYearDiff(timestamp, current);
        Log.d(TAG, "dayDiff: " + day);
        return day;
    }

    /**
     * Copies the image at cameraResultUri into MediaStore under Pictures/HikingMap, keeping its
     * display name, and returns the new Uri. It returns null when the query has no row or an
     * IOException occurs. RELATIVE_PATH and IS_PENDING exist only from API 29.
     */
    public static Uri getImageUri(Context context, Uri cameraResultUri) {
        String fileName = "";
        Uri uri = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(cameraResultUri
                , new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
        int columnIndexID = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
        int columnIndexName = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(columnIndexID);
                Log.e(TAG, "id>> " + id);

                fileName = cursor.getString(columnIndexName);

                Log.e(TAG, "fileName>> " + fileName);

                InputStream inputStream = contentResolver.openInputStream(cameraResultUri);
                // The whole image is read into memory before the new entry is created.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] chunk = new byte[2048];
                int read;
                while ((read = inputStream.read(chunk)) != -1)
                    baos.write(chunk, 0, read);
                byte[] byteArray = baos.toByteArray();
                inputStream.close();

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "HikingMap");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // IS_PENDING hides the new entry from other apps while its bytes are still being
                // written.
                values.put(MediaStore.MediaColumns.IS_PENDING, true);

                Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream outputStream = contentResolver.openOutputStream(insertUri);
                if (outputStream != null) {
                    try {
                        outputStream.write(byteArray);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                }

                // Clearing IS_PENDING after the stream is closed publishes the finished file.
                values.put(MediaStore.MediaColumns.IS_PENDING, false);
                contentResolver.update(insertUri, values, null, null);
                uri = insertUri;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "getImageUri>> " + uri);
        return uri;
    }

    /**
     * Scales by the larger factor so the image covers the whole target, then centers it and crops
     * the overflow. A 400×200 source into 100×100 gives scale max(0.25, 0.5) = 0.5, which is
     * 200×100 with left = -50, so 50 pixels are cut from each side.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = null;
        try {
            // createBitmap can throw OutOfMemoryError, and then dest stays null. If the error
            // comes from drawing instead, dest may be a blank bitmap.
            dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, targetRect, null);
        } catch (OutOfMemoryError e) {
            // Out of memory: return whatever was created so far, possibly null
        }


        return dest;
    }

    /**
     * Shows a short toast. The call must run on a thread with a Looper, usually the main thread.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Skips null bitmaps and bitmaps that are already recycled, so calling it twice has no effect.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves packageInfo null and returns false.
     */
    public static Boolean isExistApp(Context context, String pName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(pName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the text after "order-received/" up to "?key", so a link ending in
     * order-received/1234?key=abc gives "1234". If "?key" does not follow, indexOf returns -1 and
     * substring throws.
     */
    public static String getOrderId(String link) {
        String order = "order-received/";
        int idx = link.indexOf(order) + order.length();
        String preStr = link.substring(idx);
        return preStr.substring(0, preStr.indexOf("?key"));
    }

    /**
     * Replaces the primary clip with plain text labelled "Copied Text".
     */
    public static void setClipboard(Context context, String text) {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("Copied Text", text);

        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    /**
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent for the same requestCode and replaces
     * its extras. FLAG_IMMUTABLE declares mutability, which API 31 and above require.
     */
    public static PendingIntent genPendingIntent(Context context, int requestCode, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Maps status 1 to 6 to its icon, and returns 0 for any other value.
     */
    public static int getTrainingStatus(int mSportStatus) {
        int resId = 0;
        switch (mSportStatus) {
            case 1:
                resId = R.drawable._ic_edit_sport_status_1_on;
                break;
            case 2:
                resId = R.drawable._ic_edit_sport_status_2_on;
                break;
            case 3:
                resId = R.drawable._ic_edit_sport_status_3_on;
                break;
            case 4:
                resId = R.drawable._ic_edit_sport_status_4_on;
                break;
            case 5:
                resId = R.drawable._ic_edit_sport_status_5_on;
                break;
            case 6:
                resId = R.drawable._ic_edit_sport_status_6_on;
                break;
        }

        return resId;
    }

    /**
     * Uses the same 1 to 6 scale as getTrainingStatus, from excellent to injured, and returns 0
     * for any other value.
     */
    public static int getTrainingStatusString(int mSportStatus) {
        int resId = 0;
        switch (mSportStatus) {
            case 1:
                resId = R.string.item_sport_status_excellent;
                break;
            case 2:
                resId = R.string.item_sport_status_good;
                break;
            case 3:
                resId = R.string.item_sport_status_ok;
                break;
            case 4:
                resId = R.string.item_sport_status_a_little_tired;
                break;
            case 5:
                resId = R.string.item_sport_status_very_tired;
                break;
            case 6:
                resId = R.string.item_sport_status_injured;
                break;
            default:
                break;
        }

        return resId;
    }
}
