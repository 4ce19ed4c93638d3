package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.contents.MWApi;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the workout type and workout status lists, named in the user's language. Requests
 * need the signed-in credentials; without them they return FAIL and send nothing.
 */
public class MwWorkout extends MwBase {
    public MwWorkout(MwPref pref) {
        super(pref);
    }

    private static final String GET_WORKOUT_TYPE_LIST = "getWorkoutTypeList.php";
    private static final String GET_WORKOUT_STATUS_LIST = "getWorkoutStatusList.php";

    /**
     * isRace 1 asks for the race types, 0 for the training types. The answer is cached under
     * MwUser.GET_WORKOUT_TYPE_ID with the sent fields as the key, like MwUser's list calls, so a
     * hit sends nothing.
     */
    public RetVal getWorkoutTypeList(int languageId, int isRace) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("language_id", String.valueOf(languageId)));
            nameValuePairs.add(new BasicNameValuePair("is_race", String.valueOf(isRace)));
            String qStr = nameValuePairs.toString();
            MWApi api = _cache_utils.queryApi(MwUser.GET_WORKOUT_TYPE_ID, qStr);
            RetVal ret;
            if (api == null) {
                ret = runCommand(GET_WORKOUT_TYPE_LIST, nameValuePairs);
                if (ret.isOK()) {
                    MWApi new_api = new MWApi();
                    new_api.setMWApiId(MwUser.GET_WORKOUT_TYPE_ID);
                    new_api.setQStr(qStr);
                    new_api.setRStr(ret.ret_str);
                    _cache_utils.updateApi(new_api);
                }
            } else {
                ret = new RetVal();
                ret.err_type = ErrorType.OK;
                ret.ret_str = api.getRStr();
            }
            return ret;
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal getWorkoutStatusList(int languageId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("language_id", String.valueOf(languageId)));
            return runCommand(GET_WORKOUT_STATUS_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
