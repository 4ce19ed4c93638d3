package com.miviria.hikingmap.connects.mwapiv1.data;

import org.json.JSONObject;

/**
 * The answer of a sign-in (login.php, verifyCode.php, selectLoginUser.php): the account's uid, the
 * signature the server issued for it and how the user signed in ("password" or "code").
 */
public class MdbLogin extends MdbObj {
    String _uid;
    String _signature;
    String _login_method = "";

    public String getUid() {
        return _uid;
    }

    public String getSignature() {
        return _signature;
    }

    /**
     * Never null: "" when the answer names no login method.
     */
    public String getLoginMethod() {
        return _login_method;
    }

    /**
     * Reads "uid", "signature" and "login_method". Keys that are missing stay null ("" for the
     * login method); text that is not a JSON object gives an empty MdbLogin.
     */
    public static MdbLogin getInstance(String json_str) {
        MdbLogin login = new MdbLogin();
        JSONObject json = getJSONObj(json_str);
        if (json != null) {
            if (!json.isNull("uid"))
                login._uid = json.optString("uid");
            if (!json.isNull("signature"))
                login._signature = json.optString("signature");
            if (!json.isNull("login_method"))
                login._login_method = json.optString("login_method");
        }
        return login;
    }
}
