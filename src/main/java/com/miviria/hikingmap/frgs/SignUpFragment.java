/*
 * Checks a sign-up form on the UI thread, then does the network work on the activity's background
 * handler and reports the outcome as a Message tagged with this page's id. A valid tap shows the
 * loading layout and posts run_sign_up. run_sign_up signs up, stores the login in MwPref, fetches
 * the user info and sends MSG_LOG_SUCCESS or MSG_SIGNUP_FAIL. msgDispatch acts only on a failure
 * for this page: it keeps the text in errorMsg and posts runSignUpFailed, which hides the loading
 * layout and shows the text. The page is in the activity's fragment list only between onResume and
 * onPause.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwLogin;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbLogin;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account with an e-mail and a password typed twice. The new account is signed in at
 * once: it is kept in MwPref and MSG_LOG_SUCCESS takes the activity to the home screen. A refused
 * sign-up comes back here as MSG_SIGNUP_FAIL with the server's error text.
 */
public class SignUpFragment extends MWFragment {
    private static final String TAG = "SignUpFragment";
    private Context mContext;

    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private CheckBox showPasswordCheck;
    private Button signUpButton;
    private LinearLayout loadLayout;
    /**
     * Written by msgDispatch just before runSignUpFailed is posted, and read by it. Null means the
     * server gave no error text, which selects the generic signup_msg.
     */
    private String errorMsg;

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SIGNUP;
    }

    @Override
    public void msgDispatch(Message message) {
        // arg2 carries the target page id, and run_sign_up sets it to msgId(), so messages for
        // other pages are dropped here.
        if(message.arg2 != msgId()) {
            return;
        }
        // The view changes are posted to the UI handler rather than done here. If the activity has
        // no UI handler, the failure is not shown.
        Handler h = ((MWMainActivity)(getActivity())).getUIHandler();
        // Any arg1 other than MSG_SIGNUP_FAIL is ignored by this page.
        if(message.arg1 == MsgConsts.MSG_SIGNUP_FAIL) {
            errorMsg = (String)(message.obj);
            if(h != null) {
                h.post(runSignUpFailed);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEdit = view.findViewById(R.id.signUpFrag_email);
        passwordEdit = view.findViewById(R.id.signUpFrag_password);
        repeatPasswordEdit = view.findViewById(R.id.signUpFrag_repeatPassword);
        showPasswordCheck = view.findViewById(R.id.signUpFrag_showPassword);
        signUpButton = view.findViewById(R.id.signUpFrag_signUp);
        loadLayout = view.findViewById(R.id.signUpFrag_loadLayout);

        // Both password fields switch together: HideReturnsTransformationMethod shows the plain
        // text, and PasswordTransformationMethod masks it again.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    repeatPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    repeatPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Only the e-mail is trimmed. The password is used exactly as typed, spaces
                // included, here and in run_sign_up.
                String email = emailEdit.getText().toString().trim();
                // An empty repeat field is not caught here; with a non-empty password it fails the
                // match check below instead.
                if(TextUtils.isEmpty(email) || TextUtils.isEmpty(passwordEdit.getText())) {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.error_message_shall_not_empty);
                    return;
                }
                if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.invalid_email);
                    return;
                }
                // TextUtils.equals compares the characters of the two Editables, so identical text
                // matches even though they are different objects.
                if(!TextUtils.equals(passwordEdit.getText(), repeatPasswordEdit.getText())) {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.dlg_msg_password_not_match);
                    return;
                }
                // The loading layout is shown before the post and is hidden again only in
                // runSignUpFailed.
                loadLayout.setVisibility(View.VISIBLE);
                Handler bh = ((MWMainActivity)(getActivity())).getBGHandler();
                if(bh != null) {
                    bh.post(run_sign_up);
                }
            }
        });
    }

    /**
     * Registers this page with the activity while it is resumed; onPause removes it, so the two
     * calls have to stay paired.
     */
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
     * Runs on the UI handler. getActivity is checked because the post can run after the fragment
     * has been detached.
     */
    private Runnable runSignUpFailed = new Runnable() {
        @Override
        public void run() {
            loadLayout.setVisibility(View.GONE);
            if(getActivity() != null) {
                if(errorMsg != null) {
                    ((MWMainActivity)(getActivity())).showMsg(errorMsg);
                }
                else {
                    ((MWMainActivity)(getActivity())).showMsg(R.string.signup_msg);
                }
            }
        }
    };

    /**
     * Posted to the background handler by the sign-up tap. The message starts as a failure and
     * becomes MSG_LOG_SUCCESS only when both the sign-up and the user-info call succeed.
     */
    private Runnable run_sign_up = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = msgId();
            // Failure is the default, so a null pref, a refused sign-up or a failed user-info call
            // all send MSG_SIGNUP_FAIL.
            msg.arg1 = MsgConsts.MSG_SIGNUP_FAIL;
            FragmentActivity activity = getActivity();
            // If the fragment is already detached, nothing is sent and the page gets no result at
            // all.
            if(activity == null) {
                return;
            }
            MwPref pref = ((MWMainActivity) activity).getPref();
            if(pref != null) {
                // The fields are read again here rather than passed in from the click handler.
                String email = emailEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                MwBase.RetVal ret = new MwLogin(pref).signUp(email, password);
                if(ret.isOK()) {
                    // The uid and signature from the sign-up reply are stored with the typed
                    // password before MwUser is built on the same pref.
                    MdbLogin login_bean = MdbLogin.getInstance(ret.ret_str);
                    pref.setLogin(login_bean.getUid(), password, login_bean.getSignature(), false);
                    ret = new MwUser(pref).getUserInfo();
                    if(ret.isOK()) {
                        pref.setOwnerInfoStr(ret.ret_str);
                        msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;
                    }
                    else {
                        // Without user info the stored login is undone. The message stays a
                        // failure with no obj, so runSignUpFailed shows the generic signup_msg.
                        pref.setLogout();
                    }
                }
                else {
                    // obj is the server's error_string, or null when the reply has none.
                    msg.obj = getErrorString(ret.ret_str);
                }
            }

            // getActivity is read again because the fragment may have been detached during the
            // network calls.
            activity = getActivity();
            if(activity != null) {
                Handler bh = ((MWMainActivity) (activity)).getBGHandler();
                if (bh != null) {
                    // The result message goes out through the background handler, not the UI one.
                    bh.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Pulls error_string out of a JSON reply. Example: {"error_string":"taken"} gives "taken". A
     * null reply, an absent or JSON-null key, or text that is not JSON gives null.
     */
    private String getErrorString(String ret_str) {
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

    /**
     * When nothing has focus, a new View is used so that there is still an object to ask for a
     * window token. The hide request then uses that view's token.
     */
    private void hideSoftKeyboard() {
        InputMethodManager inputMananger = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        if(currentFocusView == null) {
            currentFocusView = new View(getActivity());
        }
        inputMananger.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
    }
}
