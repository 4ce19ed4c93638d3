/*
 * Email-and-password login screen. The login button hides the keyboard, runs the check-code
 * substitution in preCheckAcc and, when both fields are filled, shows a spinner and posts
 * run_login to the activity's background handler. run_login calls the login server, stores the
 * credentials and user info in the preferences, and sends a Message tagged with this page ID to
 * the background handler. msgDispatch reacts only to tagged failures, posting runLoginFailed to
 * the UI handler. A hidden debug view collects progress lines through refreshDebugMsg, which
 * appends on the main looper.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginMwFragment extends MWFragment {
    private static final String TAG = "LoginMwFragment";
    private Context mContext;

    private EditText emailEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private LinearLayout loadLayout;
    private TextView textViewDebug;

    @Override
    public void msgDispatch(Message message) {
        // Every incoming message is appended to the debug view before the page-ID filter, so
        // messages for other pages are recorded too.
        refreshDebugMsg(message.toString());
        if(message.arg2 != msgId()) {
            return;
        }

        Handler h = ((MWMainActivity)(getActivity())).getUIHandler();
        // Only MSG_LOG_FAILED is handled; success codes need no action here.
        if(message.arg1 == MsgConsts.MSG_LOG_FAILED) {
            if(h != null) {
                h.post(runLoginFailed);
            }
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_LOGIN_MW;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_mw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emailEdit = view.findViewById(R.id.loginMwFrag_emailEdit);
        passwordEdit = view.findViewById(R.id.loginMwFrag_passwordEdit);
        loginButton = view.findViewById(R.id.loginMwFrag_loginButton);
        loadLayout = view.findViewById(R.id.loginMwFrag_loadLayout);
        textViewDebug = view.findViewById(R.id.loginMwFrag_debugMsg);
        // The debug view stays hidden but still accumulates text.
        textViewDebug.setVisibility(View.GONE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // Runs before the emptiness check, so a substituted account and password count as
                // filled.
                preCheckAcc();
                // TextUtils.isEmpty treats null and zero length as empty, so whitespace-only input
                // passes and is sent. An empty field shows the failure toast with the S1 suffix
                // and sends no request.
                if(!TextUtils.isEmpty(emailEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText())) {
                    loadLayout.setVisibility(View.VISIBLE);

                    Handler bh = ((MWMainActivity)(getActivity())).getBGHandler();
                    if(bh != null) {
                        bh.post(run_login);
                    }
                }
                else {
                    Toast.makeText(mContext, getString(R.string.login_failed) + " S1", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Set to false, so the guarded Log.d calls are skipped.
     */
    private static final Boolean DEBUG = false;
    // Entering the check code as the account fills in the test account
    private void preCheckAcc() {
        String account = emailEdit.getText().toString();
        if(DEBUG) Log.d(TAG, "preCheckAcc: " + account);
        if(!account.isEmpty()) {
            if(account.equals(TEST_CHECK)) {
                emailEdit.setText(TEST_ACC);
                passwordEdit.setText(TEST_PWD);
            }
        }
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

    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            // The spinner is always hidden. The message and the S2 debug line appear only while an
            // activity is attached.
            loadLayout.setVisibility(View.GONE);
            if(getActivity() != null) {
                ((MWMainActivity)(getActivity())).showMsg(R.string.login_failed);
                refreshDebugMsg(mContext.getString(R.string.login_failed)+" S2");
            }
        }
    };

    /**
     * Runs on the background handler and reads both EditText fields from that thread. Each run
     * sends at most one Message, and none if the activity is gone.
     */
    private Runnable run_login = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.arg2 = msgId();
            FragmentActivity activity = getActivity();

            if(activity != null) {
                refreshDebugMsg("run_login start");
                MwPref pref = ((MWMainActivity) activity).getPref();
                if(pref == null) {
                    refreshDebugMsg("run_login pref == null");
                    // Missing preferences count as a failure with no network call.
                    msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                }
                else {
                    MwLogin login = new MwLogin(pref);
                    MwBase.RetVal ret = login.login(emailEdit.getText().toString(), passwordEdit.getText().toString(), null);
                    refreshDebugMsg("run_login login ret_str: " + ret.ret_str);
                    if (ret.isOK()) {
                        MdbLogin login_bean = MdbLogin.getInstance(ret.ret_str);
                        msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;

                        // The password text is stored as the second setLogin argument with false
                        // as the last; the Facebook path stores uid plus token with true.
                        pref.setLogin(login_bean.getUid(), passwordEdit.getText().toString(), login_bean.getSignature(), false);

                        //Get more user information
                        MwUser user = new MwUser(pref);
                        // Requested after setLogin, so pref already holds the new login. A failed
                        // info request is ignored and the result stays MSG_LOG_SUCCESS.
                        ret = user.getUserInfo();
                        refreshDebugMsg("run_login getUserInfo: " + ret.ret_str);
                        if (ret.isOK()) {
                            pref.setOwnerInfoStr(ret.ret_str);
                        }
                    }
                    else {
                        refreshDebugMsg("run_login login failed");
                        msg.arg1 = MsgConsts.MSG_LOG_FAILED;
                    }
                }

                // Re-reads the activity because the network calls may outlast it; if it is gone,
                // no result is sent.
                activity = getActivity();
                if(activity != null) {
                    Handler bh = ((MWMainActivity) (activity)).getBGHandler();
                    if (bh != null) {
                        bh.sendMessage(msg);
                    }
                }
            }
        }
    };

    public static LoginMwFragment newInstance() {
        LoginMwFragment fragment = new LoginMwFragment();
        return fragment;
    }

    private void hideSoftKeyboard() {
        if(DEBUG) Log.d(TAG, "hideSoftKeyboard()");

        InputMethodManager inputMananger = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getActivity().getCurrentFocus();
        // With nothing focused, a fresh View is used so there is always a view to take a window
        // token from.
        if(currentFocusView == null) {
            currentFocusView = new View(getActivity());
        }
        inputMananger.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
    }

    private void refreshDebugMsg(String msg) {
        // Posts to the main looper so it can be called from the background runnable. Null or empty
        // text is skipped, and each line is appended with a trailing newline, for example
        // "run_login start\n".
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(textViewDebug != null && !TextUtils.isEmpty(msg)) {
                    String temp = textViewDebug.getText() + msg + "\n";
                    textViewDebug.setText(temp);
                }
            }
        });
    }

    private static final String TEST_ACC = "tester@demo-account.example";
    private static final String TEST_CHECK = "@j!23";
    private static final String TEST_PWD = "TEST_PASSWORD_PLACEHOLDER";
}
