package com.miviria.hikingmap.datas;

import java.util.ArrayList;

/**
 * The settings read from the watch, one frame per setting in the order they arrived. A frame is
 * the raw bytes: [1] the group id, [2] the item id, value bytes from [3] on.
 */
public class WatchSettingConfig {

    /**
     * The fields a watch page can show. The watch sends a field as its ordinal, and each name is
     * also the name of the string resource that labels it.
     */
    public enum DisplayItem {
        DISP_ALTIMETER,
        DISP_ASCENT,
        DISP_CAD,
        DISP_CAD_AVG,
        DISP_CAD_LAP,
        DISP_CAD_LAST_LAP,
        DISP_CALORIES,
        DISP_COMPASS,
        DISP_DIST,
        DISP_DIST_LAP,
        DISP_DIST_LAST_LAP,
        DISP_DSCENT,
        DISP_ELEV,
        DISP_ELEV_MAX,
        DISP_ELEV_MIN,
        DISP_FORECAT_TIME,
        DISP_HEADING,
        DISP_HE_PERCENT,
        DISP_HR,
        DISP_HR_AVG,
        DISP_HR_LAP,
        DISP_HR_ZONE,
        DISP_LAPS,
        DISP_PACE,
        DISP_PACE_AVG,
        DISP_PACE_LAP,
        DISP_PACE_LAST_LAP,
        DISP_PATH_MAP,
        DISP_SLOPE,
        DISP_SPEED,
        DISP_SPEED_AVG,
        DISP_SPEED_LAP,
        DISP_SPEED_LAST_LAP,
        DISP_SPEED_MAX,
        DISP_SPEED_VERTICAL,
        DISP_STAMINA,
        DISP_STEPS,
        DISP_STEPS_PMIN,
        DISP_STEPS_PMIN_AVG,
        DISP_STEPS_PMIN_LAP,
        DISP_STEPS_PMIN_LAST_LAP,
        DISP_STRIDE_AVG,
        DISP_STROKE_AVG,
        DISP_STROKE_LAST_LAP,
        DISP_SUNRISE,
        DISP_SUNSET,
        DISP_SWOLF_AVG,
        DISP_SWOLF_LAST_LAP,
        DISP_TEMPERATURE,
        DISP_TIME,
        DISP_TIME_AVGLAP,
        DISP_TIME_DAY,
        DISP_TIME_LAP,
        DISP_TIME_LAST_LAP
    }

    private ArrayList<byte[]> configs = new ArrayList<>();

    public ArrayList<byte[]> getConfigs() {
        return configs;
    }

    /**
     * Keeps a copy of one setting frame. A frame for a setting already held (same group and item
     * id) replaces the old one, so reading the settings twice does not list them twice. The frame
     * must have at least three bytes.
     */
    public void append(byte[] data) {
        byte[] frame = data.clone();
        for (int i = 0; i < configs.size(); i++) {
            byte[] old = configs.get(i);
            if (old[1] == frame[1] && old[2] == frame[2]) {
                configs.set(i, frame);
                return;
            }
        }
        configs.add(frame);
    }
}
