package com.miviria.hikingmap.connects.mwapiv1.data;

import org.json.JSONObject;

/**
 * The answer of a Facebook sign-in (fbLogin.php): the account's uid, the signature the server
 * issued for it and whether the account was created by this sign-in.
 */
public class MdbFbLogin extends MdbObj {
    String _uid;
    String _signature;
    boolean _is_new = false;

    public String getUid() {
        return _uid;
    }

    public String getSignature() {
        return _signature;
    }

    public boolean isNew() {
        return _is_new;
    }

    /**
     * Reads "uid", "signature" and "is_new" (a number above 0 means new). Missing keys stay null
     * or false.
     */
    public static MdbFbLogin getInstance(String json_str) {
        MdbFbLogin login = new MdbFbLogin();
        JSONObject json = getJSONObj(json_str);
        if (json != null) {
            if (!json.isNull("uid"))
                login._uid = json.optString("uid");
            if (!json.isNull("signature"))
                login._signature = json.optString("signature");
            login._is_new = json.optInt("is_new", 0) > 0;
        }
        return login;
    }
}
