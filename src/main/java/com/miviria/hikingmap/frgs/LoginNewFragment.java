/*
 * Runs two sign-in paths off the UI thread and reports their results through the activity's
 * message routing. A tap posts run_login or run_verify_mail to the activity's background handler.
 * Each runnable builds a Message with arg2 set to this page's msgId and arg1 set to the outcome,
 * then sends it to that same handler. msgDispatch accepts only messages addressed to this page,
 * stores any error text in errorMsg and posts runLoginFailed or runCodeSent to the UI handler. The
 * e-mail for the code path is kept in mail from the tap through the request to the move to
 * VERIFY_CODE_NEW.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwLogin;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbLogin;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with an account: the e-mail and its password, or the e-mail alone, to which the server
 * mails a code that VerifyCodeNewFragment then takes. A signed-in account is kept in MwPref and
 * MSG_LOG_SUCCESS tells the activity; a failure comes back here as MSG_LOG_FAILED with the
 * server's error text.
 */
public class LoginNewFragment extends MWFragment {
    private static final String TAG = "LoginNewFragment";
    private Context mContext;

    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button sendCodeButton;
    private TextView textViewSignUp;
    private LinearLayout loadLayout;
    /**
     * Error text handed from msgDispatch to runLoginFailed; when it is null, the generic
     * login_failed string is shown instead.
     */
    private String errorMsg;
    /**
     * E-mail accepted by the send-code tap. run_verify_mail reads it on the background thread, and
     * runCodeSent passes it on to the verify page.
     */
    private String mail;

    public static LoginNewFragment newInstance() {
        LoginNewFragment fragment = new LoginNewFragment();
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_NEW_LOGIN;
    }

    @Override
    public void msgDispatch(Message message) {
        // Only messages whose arg2 matches this page are handled; both runnables set arg2 to
        // msgId() so that their results find their way back here.
        if(message.arg2 != msgId()) {
            return;
        }

        // The follow-up touches views, so it must be posted to the UI handler; if that handler is
        // null, the result is dropped.
        Handler h = ((MWMainActivity)(getActivity())).getUIHandler();
        if(h == null) {
            return;
        }
        // MSG_LOG_SUCCESS is not acted on here; only a failure or a sent code changes this screen.
        if(message.arg1 == MsgConsts.MSG_LOG_FAILED) {
            // obj holds the server's error_string, or null when there is none, for example when
            // the pref was missing or the user-info call failed.
            errorMsg = (String)(message.obj);
            h.post(runLoginFailed);
        }
        else if(message.arg1 == MSG_CODE_SENT) {
            h.post(runCodeSent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEdit = view.findViewById(R.id.loginNewFrag_email);
        passwordEdit = view.findViewById(R.id.loginNewFrag_password);
        loginButton = view.findViewById(R.id.loginNewFrag_login);
        sendCodeButton = view.findViewById(R.id.loginNewFrag_sendCode);
        textViewSignUp = view.findViewById(R.id.loginNewFrag_signUp);
        loadLayout = view.findViewById(R.id.loginNewFrag_loadLayout);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Only emptiness is checked on this path; the e-mail format is checked only before
                // sending a code.
                if(TextUtils.isEmpty(emailEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())) {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.error_message_shall_not_empty);
                    return;
                }
                // The loading layer stays visible until runLoginFailed or runCodeSent hides it.
                loadLayout.setVisibility(View.VISIBLE);
                Handler bh = ((MWMainActivity)(getActivity())).getBGHandler();
                if(bh != null) {
                    bh.post(run_login);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String email = emailEdit.getText().toString().trim();
                // The trimmed text must match the platform's e-mail pattern, which requires a
                // dotted domain, so for example "a@b" is rejected before any request is made.
                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.invalid_email);
                    return;
                }
                // The address is stored before posting, so the background request and the later
                // page change both use it even if the field is edited in the meantime.
                mail = email;
                loadLayout.setVisibility(View.VISIBLE);
                Handler bh = ((MWMainActivity)(getActivity())).getBGHandler();
                if(bh != null) {
                    bh.post(run_verify_mail);
                }
            }
        });

        textViewSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)(getActivity())).replaceFragment(FragUtils.FragID.SIGNUP, false, true, null);
            }
        });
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

    /** Sent back to this screen when the server has mailed the code. */
    private static final int MSG_CODE_SENT = 20015;

    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            loadLayout.setVisibility(View.GONE);
            // The runnable can run after the fragment has been detached; the loading layer is
            // still hidden, but no message is shown without an activity.
            if(getActivity() != null) {
                if(errorMsg != null) {
                    ((MWMainActivity)(getActivity())).showMsg(errorMsg);
                }
                else {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.login_failed);
                }
            }
        }
    };

    private Runnable runCodeSent = new Runnable() {
        @Override
        public void run() {
            loadLayout.setVisibility(View.GONE);
            // mail is passed as the argument, so the verify page knows which address received the
            // code.
            if(getActivity() != null) {
                ((MWMainActivity)(getActivity())).replaceFragment(FragUtils.FragID.VERIFY_CODE_NEW, false, true, mail);
            }
        }
    };

    private Runnable run_login = new Runnable() {
        @Override
        public void run() {
            // The message is created before the activity check and is simply discarded if the
            // activity is gone.
            Message msg = new Message();
            msg.arg2 = msgId();
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return;
            }
            // Without the activity's pref no request can be made, so the result is a failure with
            // no error text.
            MwPref pref = ((MWMainActivity) activity).getPref();
            if(pref == null) {
                msg.arg1 = MsgConsts.MSG_LOG_FAILED;
            }
            else {
                // The views are read on the background thread; the e-mail is trimmed but the
                // password is used exactly as typed.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                MwLogin login = new MwLogin(pref);
                MwBase.RetVal ret = login.login(email, password, null);
                if(ret.isOK()) {
                    MdbLogin login_bean = MdbLogin.getInstance(ret.ret_str);
                    // The login is stored in pref before the user-info call, which uses a MwUser
                    // built from the same pref.
                    pref.setLogin(login_bean.getUid(), password, login_bean.getSignature(), false);
                    msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;

                    //Get more user information
                    MwUser user = new MwUser(pref);
                    ret = user.getUserInfo();
                    if(ret.isOK()) {
                        pref.setOwnerInfoStr(ret.ret_str);
                    }
                    else {
                        Log.e(TAG, "run_login getUserInfo failed");
                        // Sign-in counts only if both calls succeed: when the user-info fetch
                        // fails, the stored login is undone and failure is reported with no error
                        // text.
                        pref.setLogout();
                        msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                    }
                }
                else {
                    msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                    // The server's error text travels in obj so that msgDispatch can show the
                    // server's own wording.
                    msg.obj = getErrorString(ret.ret_str);
                }
            }

            // The activity is looked up again because the network calls can outlast it; if it is
            // gone by then, the result is dropped.
            activity = getActivity();
            if(activity != null) {
                Handler bh = ((MWMainActivity) (activity)).getBGHandler();
                if (bh != null) {
                    // The result is sent on the background handler, not run there; the UI update
                    // happens only when msgDispatch posts a runnable to the UI handler.
                    bh.sendMessage(msg);
                }
            }
        }
    };

    private Runnable run_verify_mail = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = msgId();
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return;
            }
            MwPref pref = ((MWMainActivity) activity).getPref();
            // Failure is the default, so a missing pref and a failed request both report
            // MSG_LOG_FAILED.
            msg.arg1 = MsgConsts.MSG_LOG_FAILED;
            if(pref != null) {
                MwBase.RetVal ret = new MwUser(pref).verifyMail(mail);
                if(ret.isOK()) {
                    msg.arg1 = MSG_CODE_SENT;
                }
                else {
                    msg.obj = getErrorString(ret.ret_str);
                }
            }

            activity = getActivity();
            if(activity != null) {
                Handler bh = ((MWMainActivity) (activity)).getBGHandler();
                if (bh != null) {
                    bh.sendMessage(msg);
                }
            }
        }
    };

    /** The server's error_string, or null when the answer has none. */
    private String getErrorString(String ret_str) {
        // A null answer, malformed JSON, a missing key and a JSON null all lead to null.
        try {
            if(ret_str != null) {
                JSONObject json = new JSONObject(ret_str);
                if(!json.isNull("error_string")) {
                    return json.getString("error_string");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMananger = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        if(currentFocusView == null) {
            // With no view in focus, a new view stands in so that the call still has a view to
            // take a window token from.
            currentFocusView = new View(getActivity());
        }
        inputMananger.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
    }
}
