/*
 * Maps Bluetooth device names to a watch type code and an icon drawable, and stores the chosen
 * watch's type and address through MwPref. getGPSType turns a device name into MYWATCH_TYPE or
 * UNKNOWN_TYPE, setGPSWatch saves that type with the address, and getGPSWatchType and
 * getGPSWatchAddress read them back. Every preference access first checks that the MwPref given to
 * the constructor is non-null.
 */
package com.miviria.hikingmap.utils;

import android.text.TextUtils;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class GPSWatchMgr {
/**
 * Device names are compared exactly and case-sensitively, so "mywatch" does not match.
 */
public static final String MYWATCH_STR = "MyWatch";

    public static final String MYWATCH_V2 = "MW Watch";
    public static final String MYWATCH_V3 = "MWS Watch";
    public static final String MYWATCH_NEW = "MW2 Watch";
    public static final String MYWATCH_NEW3 = "MW3 Watch";
    public static final String CR5           = "CREST-CR5";
    /**
     * Type codes stored in preferences; UNKNOWN_TYPE doubles as the fallback when no MwPref is
     * available.
     */
    public static final int UNKNOWN_TYPE = 0;
    public static final int MYWATCH_TYPE = 1;


    /**
     * May be null, in which case setters do nothing and getters return the fallbacks.
     */
    MwPref _pref;

    public GPSWatchMgr (MwPref p) {
        _pref = p;
    }
    /**
     * TextUtils.equals is null-tolerant, so a null name simply falls through to UNKNOWN_TYPE.
     */
    public int getGPSType(String deviceName) {
        if (TextUtils.equals(deviceName, MYWATCH_STR)
            || TextUtils.equals(deviceName, MYWATCH_V2)
            || TextUtils.equals(deviceName, MYWATCH_V3)
            || TextUtils.equals(deviceName, MYWATCH_NEW)
            || TextUtils.equals(deviceName, MYWATCH_NEW3)
            || TextUtils.equals(deviceName, CR5)
            ) {
            return MYWATCH_TYPE;
        }
        return UNKNOWN_TYPE;
    }
    /**
     * Only MYWATCH_TYPE has a label; any other code, including UNKNOWN_TYPE, yields "unknown
     * device".
     */
    public String getGPSTypeString(int gpsType) {
        String gpsTypeStr = "unknown device";
        if(gpsType == MYWATCH_TYPE) {
            gpsTypeStr = MYWATCH_STR;
        }
        return gpsTypeStr;
    }

    public int getWatchResId(String deviceName) {
        if (TextUtils.equals(deviceName, MYWATCH_V2)) {
            return R.drawable.ic_mw;
        } else if (TextUtils.equals(deviceName, MYWATCH_V3)) {
            return R.drawable.ic_mws;
        } else if (TextUtils.equals(deviceName, MYWATCH_NEW)) {
            return R.drawable.ic_mw2;
        }

        // Zero means no icon, which is also the result for "MyWatch", "MW3 Watch", "CREST-CR5" and
        // unknown names.
        return 0;
    }

    public void setGPSWatch(int gpsType, String gpsAddress) {
        if(_pref != null) {
            _pref.setGPSWatchType(gpsType);
            // For UNKNOWN_TYPE the stored address is left as it was, so an earlier address
            // survives.
            if(gpsType != UNKNOWN_TYPE)
                _pref.setGPSWatchAddress(gpsAddress);
        }
    }

    public int getGPSWatchType() {
        if(_pref != null) {
            return _pref.getGPSWatchType();
        }
        return UNKNOWN_TYPE;
    }

    public String getGPSWatchAddress() {
        if(_pref != null) {
            return _pref.getGPSWatchAddress();
        }
        return null;
    }
    /**
     * True for "MW2 Watch", "MW3 Watch" and "CREST-CR5"; "MW Watch", "MWS Watch" and "MyWatch"
     * give false.
     */
    public boolean isMwWatch2Or3(String deviceName) {
        if (TextUtils.equals(deviceName, MYWATCH_NEW)
                || TextUtils.equals(deviceName, MYWATCH_NEW3)
                || TextUtils.equals(deviceName, MYWATCH_NEW3)
                || TextUtils.equals(deviceName, CR5))
            return true;
        return false;
    }
}
