/*
 * Sends the user's shoe and bike requests to the backend as form posts. Each public method checks
 * the stored signature, uid and password, starts from MwBase.AuthPairs (auth, token, uid), appends
 * its own fields and hands the list to runCommand. runCommand posts to the endpoint file under
 * API_PATH and maps the answer's error_type into the returned RetVal. The calls block on the
 * network, so they must run off the UI thread. None of these calls drops a cache after a change,
 * unlike the calls that use cleanUserStatic.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for the user's equipment: shoes and bikes. Requests need the signed-in credentials;
 * without them they return FAIL and send nothing.
 */
public class MwEquipment extends MwBase {
    public MwEquipment(MwPref pref) {
        // The base constructor builds the cache helper from pref.getContext(), so pref must be
        // non-null.
        super(pref);
    }

    /**
     * Endpoint file names only; runCommand prefixes each with getServer() and API_PATH, e.g.
     * "<server>/api/mwapiv1/getOwnerShoes.php".
     */
    private static final String GET_OWNER_SHOES = "getOwnerShoes.php";
    private static final String SET_DEFAULT_SHOES_NEW = "setDefaultShoesNew.php";
    private static final String GET_OWNER_BIKES = "getOwnerBikes.php";
    private static final String ADD_OWNER_BIKES = "addOwnerBikes.php";
    private static final String SET_DEFAULT_BIKE = "setDefaultBike.php";

    /**
     * query_uid picks whose shoes are listed. A null qUid falls back to the signed-in uid, so the
     * field is always sent.
     */
    public RetVal getOwnerShoes(String qUid) {
        // All three values are needed because AuthPairs sends the uid and builds the token as the
        // MD5 of signature followed by password.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_OWNER_SHOES, nameValuePairs);
        } else {
            // A new RetVal is already FAIL with a null ret_str, so callers that read ret_str after
            // a failure must handle null here.
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Makes the shoes the default pair; "-1" leaves the user without default shoes.
     */
    public RetVal setDefaultShoesNew(String shoesId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("shoes_id", shoesId));
            return runCommand(SET_DEFAULT_SHOES_NEW, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Mirrors getOwnerShoes: query_uid is qUid, or the signed-in uid when qUid is null.
     */
    public RetVal getOwnerBikes(String qUid) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (qUid != null) {
                nameValuePairs.add(new BasicNameValuePair("query_uid", qUid));
            } else {
                nameValuePairs.add(new BasicNameValuePair("query_uid", _mw_pref.getUid()));
            }
            return runCommand(GET_OWNER_BIKES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Adds the bike, or with isUpdate saves the bike of the same id. bike_id is sent only for an
     * update; a new bike's id comes back in the answer.
     */
    public RetVal addOwnerBikes(Bike bike, boolean isUpdate) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (isUpdate) {
                // String.valueOf turns the id into text whatever its type. Without isUpdate no
                // bike_id field is added at all.
                nameValuePairs.add(new BasicNameValuePair("bike_id", String.valueOf(bike.getId())));
            }
            nameValuePairs.add(new BasicNameValuePair("name", bike.getName()));
            // buy_date, distance and duty go out as the String.valueOf text of the Bike getters,
            // with no conversion here.
            nameValuePairs.add(new BasicNameValuePair("buy_date", String.valueOf(bike.getBuyDate())));
            nameValuePairs.add(new BasicNameValuePair("distance", String.valueOf(bike.getDistance())));
            nameValuePairs.add(new BasicNameValuePair("duty", String.valueOf(bike.getDutyTag())));
            return runCommand(ADD_OWNER_BIKES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Makes the bike the default one; "-1" leaves the user without a default bike.
     */
    public RetVal setDefaultBike(String bikeId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // bikeId is passed through as text, so the "-1" value reaches the server unchanged.
            nameValuePairs.add(new BasicNameValuePair("bike_id", bikeId));
            return runCommand(SET_DEFAULT_BIKE, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * These two endpoint names are used by runCommand in the same way as the ones above.
     */
    private static final String ADD_OWNER_SHOES = "addOwnerShoes.php";
    private static final String DELETE_OWNER_SHOES = "deleteOwnerShoes.php";

    /**
     * Adds the shoes, or with isUpdate saves the shoes of the same id. shoes_id is sent only for
     * an update; new shoes get their id in the answer. is_duty and default_shoes go out as "1" or
     * "0", own_date in epoch seconds, init_dist in km.
     */
    public RetVal addOwnerShoes(Shoes shoes, boolean isUpdate) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            if (isUpdate) {
                // Unlike the bike id, the shoes id is sent as the getter returns it, with no
                // String.valueOf.
                nameValuePairs.add(new BasicNameValuePair("shoes_id", shoes.getId()));
            }
            // brand and model both come from shoes.getModel(), so the Shoes object must carry a
            // model or this call throws before any request is sent.
            nameValuePairs.add(new BasicNameValuePair("brand", shoes.getModel().getBrandName()));
            nameValuePairs.add(new BasicNameValuePair("model", shoes.getModel().getName()));
            // own_date and init_dist are taken as ready text from Shoes; their units are set by
            // whoever fills the object.
            nameValuePairs.add(new BasicNameValuePair("own_date", shoes.getOwnDate()));
            nameValuePairs.add(new BasicNameValuePair("init_dist", shoes.getInitDist()));
            nameValuePairs.add(new BasicNameValuePair("is_duty", shoes.isDuty() ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("default_shoes", shoes.isDefault() ? "1" : "0"));
            nameValuePairs.add(new BasicNameValuePair("description", shoes.getDescription()));
            return runCommand(ADD_OWNER_SHOES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Removes the shoes of the signed-in user.
     */
    public RetVal deleteOwnerShoes(String shoesId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            // Only shoes_id is added. The uid from AuthPairs is what ties the request to the
            // signed-in user.
            nameValuePairs.add(new BasicNameValuePair("shoes_id", shoesId));
            return runCommand(DELETE_OWNER_SHOES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
