/*
 * Login screen offering account login, sign-up, Facebook login, a forgotten-password link and a
 * hidden tap gesture that resets preferences. On view creation it starts an asynchronous check of
 * whether Facebook login is enabled. When enabled, the Facebook button runs the SDK flow;
 * otherwise it opens the LOGIN_FB page with the message from that check. An SDK success fetches
 * the profile through the activity's FbApi, then run_fb_login calls the server on the background
 * handler and sends the result as a Message tagged with this page ID. msgDispatch picks up
 * failures with that tag and posts runLoginFailed to the UI handler, which hides the spinner and
 * shows the error.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwLogin;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbFbLogin;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetIsFbEnableTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends MWFragment {
    private Context mContext;
    private static final String TAG = "LoginFragment";
    private static final String DEBUG_TAG = "FBLogin";

    private ImageButton fbLoginButton;
    private ImageButton mwLoginButton;
    private Button signUpButton;
    private LinearLayout loadLayout;
    private LinearLayout layoutResetPresent;
    private TextView textViewAppVersion;
    private TextView textViewForgetPassword;
    private MwPref mwPref;
    /**
     * Keeps doFbLogin from starting a second SDK flow. It is cleared on cancel, on error, and when
     * a failure reaches runLoginFailed.
     */
    private boolean doingFbLogin = false;
    private boolean showPresentFrag = false;
    /**
     * Taps counted in the current three-second window, which the first tap opens.
     */
    private int resetCount = 0;

    @Override
    public void msgDispatch(Message message) {
        Log.e(TAG, "msgDispatch msg: " + message);

        // Only messages whose arg2 equals this page's ID are handled, and run_fb_login sets arg2
        // so that its own results match.
        if(message.arg2 != msgId()) {
            return;
        }

        Handler h = ((MWMainActivity)(getActivity())).getUIHandler();
        // Only failures are handled; success codes such as MSG_FBLOGIN_SUCCESS pass through
        // untouched. errorMsg is stored before posting so the UI runnable can read it on the main
        // thread.
        if(message.arg1 == MsgConsts.MSG_LOG_FAILED) {
            errorMsg = (String)(message.obj);
            if (h != null) {
                h.post(runLoginFailed);
            }
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_LOGIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fbLoginButton = view.findViewById(R.id.loginFrag_fbLoginButton);
        mwLoginButton = view.findViewById(R.id.loginFrag_mwLoginButton);
        signUpButton = view.findViewById(R.id.loginFrag_signUpButton);
        loadLayout = view.findViewById(R.id.loginFrag_loadLayout);
        layoutResetPresent = view.findViewById(R.id.loginFrag_resetPresent);
        textViewAppVersion = view.findViewById(R.id.loginFrag_appVersion);
        textViewForgetPassword = view.findViewById(R.id.loginFrag_forgetPassword);

        // The check is asynchronous, so fbEnable stays 0 and fbMsg empty until the task reports
        // success. A tap before then takes the disabled branch.
        checkFb();

        mwLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity frag = getActivity();
                if(frag instanceof MWMainActivity) {
                    ((MWMainActivity)(frag)).replaceFragment(FragUtils.FragID.LOGIN_NEW, false,true, null);
                }
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fbEnable must be exactly 1. Any other value from the check, including the
                // default 0, opens LOGIN_FB and passes fbMsg as the argument.
                if(fbEnable == 1) {
                    // Logs an app event through the Facebook SDK before starting the login flow.
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    logger.logEvent("Subscribe");
                    doFbLogin();
                }
                else {
                    ((MWMainActivity)(mContext)).replaceFragment(FragUtils.FragID.LOGIN_FB, false,true, fbMsg);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity frag = getActivity();
                if(frag instanceof MWMainActivity) {
                    ((MWMainActivity)(frag)).replaceFragment(FragUtils.FragID.SIGNUP, false,true, null);
                }
            }
        });
        layoutResetPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPresentHandle();
            }
        });
        textViewForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassword();
            }
        });

        // mwPref is set in onAttach, which runs before the view exists, so this only guards
        // against a host returning no preferences.
        if(mwPref != null) {
            textViewAppVersion.setText(mwPref.getAppVersion());
        }

        // Shows a long toast whenever the system accessibility manager reports that accessibility
        // is on.
        if(isAccessibilityEnabled(mContext)) {
            String msg = "目前啟用了無障礙功能，部分操作可能受影響。";
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isAccessibilityEnabled(Context context) {
        boolean isEnabled = false;

        // A null manager is treated the same as accessibility being disabled.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null && am.isEnabled()) {
            isEnabled = true;
        }
        return isEnabled;
    }

    private String fbMsg = "";
    private int fbEnable = 0;
    /**
     * If the task fails, the previous values stay, so the button keeps the disabled behaviour by
     * default.
     */
    private void checkFb() {
        GetIsFbEnableTask task = new GetIsFbEnableTask(mContext);
        task.setTaskCallback(new GetIsFbEnableTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, int result, String msg) {
                if(success == true) {
                    fbEnable = result;
                    fbMsg = msg;
                }
            }
        });
        task.execute();
    }

    private void forgetPassword() {
        Uri uri = Uri.parse("https://www.login-portal.example/artapp/forgetPasswd.php");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    // More than 5 taps within 3 seconds resets the present-app preferences
    private void resetPresentHandle() {
        Log.d(TAG, "resetPresentHandle " + resetCount);

        // The first tap arms a single 3000 ms timer that clears the count, and later taps in the
        // window only increment. Example: taps 1 to 5 leave resetCount at 5, tap 6 makes it 6 and
        // triggers the reset, and each further tap before the timer fires resets again.
        if(resetCount == 0) {
            // The Handler is created on the click's thread, which is the main thread, so the
            // counter is cleared there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetCount = 0;
                }
            }, 3000);
        }

        resetCount++;
        if(resetCount > 5) {
            if(mwPref != null) {
                mwPref.resetPrefPresentApp();
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // Caches the host and its preferences; the cast requires an MWMainActivity host.
        mwPref = ((MWMainActivity)(context)).getPref();
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * Runs on the UI handler. It clears the in-progress flag so a new attempt can start, hides the
     * spinner, and shows the server's error text, falling back to login_failed when errorMsg is
     * null.
     */
    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "runLoginFailed");
            doingFbLogin = false;
            loadLayout.setVisibility(View.GONE);
            if(getActivity() != null) {
                Log.e(TAG, "runLoginFailed errorMsg: " + errorMsg);
                if(errorMsg != null) {
                    ((MWMainActivity)(getActivity())).showMsg(errorMsg);
                }
                else {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.login_failed);
                }
            }
        }
    };

    /**
     * Posted to the background handler by user_event once the SDK returns a profile, so the
     * network calls run off the UI thread. Each run sends at most one Message, and none if the
     * activity is gone.
     */
    private Runnable run_fb_login = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = msgId();
            FragmentActivity activity = getActivity();
            if(activity != null) {
                MwPref pref = ((MWMainActivity) activity).getPref();
                if(_fb_user != null && pref != null) {
                    MwLogin login = new MwLogin(pref);
                    // Sends the profile's email, uid, access token and token expiry to the server.
                    MwBase.RetVal ret = login.fbLogin(_fb_user._email, _fb_user._uid, _fb_user._access_token, _fb_user._token_expire_date, null);
                    if(ret.isOK()) {
                        MdbFbLogin login_bean = MdbFbLogin.getInstance(ret.ret_str);
                        // Success is set first and then overridden with MSG_FBLOGIN_NEW when the
                        // server marks the account as new, so a new user yields only the NEW code.
                        msg.arg1 = MsgConsts.MSG_FBLOGIN_SUCCESS;

                        // The stored second value is the Facebook uid concatenated with the access
                        // token. The last argument is true here and false in the account-login
                        // path.
                        pref.setLogin(login_bean.getUid(), _fb_user._uid + _fb_user._access_token, login_bean.getSignature(), true);
                        //Get more user information
                        MwUser user = new MwUser(pref);
                        // Fetched after setLogin, so pref already holds the new login. A failed
                        // info request is ignored and leaves arg1 unchanged.
                        ret = user.getUserInfo();
                        if(ret.isOK()) {
                            pref.setOwnerInfoStr(ret.ret_str);
                        }

                        if(login_bean.isNew()) {
                            msg.arg1 = MsgConsts.MSG_FBLOGIN_NEW;
                        }
                    }
                    else {
                        Log.e(TAG, "FBLogin error! fbLogin");
                        msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                        // This default text is replaced by the server's error_string when the
                        // response body is JSON with a non-null value. A body that isn't JSON
                        // leaves the default.
                        msg.obj = "Error! fbLogin api failed.";
                        try {
                            if(ret.ret_str != null) {
                                JSONObject json = new JSONObject(ret.ret_str);
                                if (!json.isNull("error_string")) {
                                    msg.obj = json.getString("error_string");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Log.e(TAG, "FBLogin run_fb_login error! _fb_user: " + _fb_user + ", pref: " + pref);
                    msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                    // The text names which input was missing; with both missing it becomes "Error!
                    // _fb_user null. pref null.".
                    msg.obj = "Error! ";
                    if(_fb_user == null) {
                        msg.obj = msg.obj + "_fb_user null. ";
                    }
                    if(pref == null) {
                        msg.obj = msg.obj + "pref null.";
                    }
                }

                // Re-reads the activity because the network calls may outlast it; if it is gone,
                // the result is dropped.
                activity = getActivity();
                if(activity != null) {
                    Handler bh = ((MWMainActivity) (activity)).getBGHandler();
                    if (bh != null) {
                        // The result goes to the background handler with this page's ID in arg2,
                        // and msgDispatch acts on it only when arg1 is MSG_LOG_FAILED.
                        bh.sendMessage(msg);
                    }
                }
            }
        }
    };

    void doFbLogin()
    {
        // The spinner is shown before the guard, so while a flow is running a repeat tap just
        // leaves it visible.
        loadLayout.setVisibility(View.VISIBLE);

        if(doingFbLogin == true) {
            return;
        }

        // Logs out of the SDK and clears the app's stored login, so the new flow starts with no
        // leftover session.
        preLogout();
        ((MWMainActivity)(getActivity())).getPref().setLogout();

        doingFbLogin = true;
        // Null if the activity is missing or is not an MWMainActivity.
        _callbackManager = createCallbackManager();
        LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                Arrays.asList("public_profile", "email"));

        // The callback is registered after the login call is issued. onSuccess asks the activity's
        // FbApi for the profile, which continues in user_event.
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e(TAG, "FBLogin onSuccess: " + loginResult.toString());
                ((MWMainActivity) (getActivity())).getFBApi().getUser(user_event);
            }

            @Override
            public void onCancel() {
                doingFbLogin = false;
                loadLayout.setVisibility(View.GONE);
                Log.e(TAG, "FBLogin onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                doingFbLogin = false;
                loadLayout.setVisibility(View.GONE);
                Log.e(TAG, "FBLogin onError: " + e.toString());
            }
        });
    }

    private void preLogout() {
        LoginManager.getInstance().logOut();
    }

    CallbackManager _callbackManager;
    private FbApi.FbUser _fb_user = null;
    public CallbackManager createCallbackManager()
    {
        CallbackManager callback_mgr = null;
        FragmentActivity frag = getActivity();
        if(frag != null) {
            if(frag instanceof MWMainActivity) {
                callback_mgr = ((MWMainActivity) (frag)).createCallbackManager();
            }
        }

        return callback_mgr;
    }

    /**
     * Stores the profile in _fb_user before posting run_fb_login, because that runnable reads the
     * field on the background thread.
     */
    private FbApi.RequestUserEvent user_event = new FbApi.RequestUserEvent() {
        @Override
        public void userData(FbApi.FbUser user_data) {
            Log.e(TAG, "FBLogin userData");
            _fb_user = user_data;
            FragmentActivity frag = getActivity();
            if(frag != null) {
                Handler bh = ((MWMainActivity)(frag)).getBGHandler();
                if(bh != null) {
                    bh.post(run_fb_login);
                }
            }
        }
    };
    /**
     * Written by msgDispatch and read by runLoginFailed; null selects the generic failure string.
     */
    private String errorMsg;
}
