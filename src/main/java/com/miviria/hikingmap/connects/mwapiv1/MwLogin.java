package com.miviria.hikingmap.connects.mwapiv1;

import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for signing in and out. The sign-in calls need no signed-in user; their answer (read with
 * MdbLogin or MdbFbLogin) carries the uid and the signature that later requests are signed with.
 */
public class MwLogin extends MwBase {
    public MwLogin(MwPref pref) {
        super(pref);
    }

    private static final String LOGIN = "login.php";
    private static final String FB_LOGIN = "fbLogin.php";
    private static final String LOGOUT = "logout.php";

    /**
     * Signs in with e-mail and password. The push registration id is sent only when non-null.
     */
    public RetVal login(String email, String password, String regId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        if (regId != null) {
            nameValuePairs.add(new BasicNameValuePair("registration_id", regId));
        }
        return runCommand(LOGIN, nameValuePairs);
    }

    /**
     * Signs in with the Facebook account; the token expiry goes out as epoch milliseconds. The
     * push registration id is sent only when non-null.
     */
    public RetVal fbLogin(String email, String fbUid, String accessToken, long tokenExpireDate, String regId) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("fb_uid", fbUid));
        nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
        nameValuePairs.add(new BasicNameValuePair("token_expire_date", String.valueOf(tokenExpireDate)));
        if (regId != null) {
            nameValuePairs.add(new BasicNameValuePair("registration_id", regId));
        }
        return runCommand(FB_LOGIN, nameValuePairs);
    }

    /**
     * Ends the signed-in session on the server; fb_login tells whether it was a Facebook sign-in.
     * Without stored credentials it returns FAIL and sends nothing.
     */
    public RetVal fbLogout(boolean isFbLogin) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("fb_login", isFbLogin ? "1" : "0"));
            return runCommand(LOGOUT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    private static final String SIGN_UP = "signUp.php";

    /**
     * Creates an account with e-mail and password. Like login, it needs no signed-in user and
     * answers with the new account's uid and signature (read with MdbLogin).
     */
    public RetVal signUp(String email, String password) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("auth", getAuth()));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        return runCommand(SIGN_UP, nameValuePairs);
    }
}
