/*
 * Lets the user type the code sent to a mail address and signs in with it. A tap on confirm runs
 * VerifyCodeNewTask, and parseResponse reads the JSON reply: it stores a login, hands the reply to
 * the SELECT_LOGIN_USER screen, or sends a failure message. Outgoing messages carry msgId() in
 * arg2 so that msgDispatch can pick out its own, and failure text passes from msgDispatch to
 * runLoginFailed through errorMsg. The loading view is shown at the tap and hidden again by
 * sendMessage, runLoginFailed, the empty-input case or the SELECT_LOGIN_USER branch.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbLogin;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetUserInfoTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.VerifyCodeNewTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Screen for the code mailed to the user. On success it stores the login, fetches user info, then
 * posts MSG_LOG_SUCCESS to the activity's background handler. A failure message comes back through
 * msgDispatch and is shown here.
 */
public class VerifyCodeNewFragment extends MWFragment {
    private static final String TAG = "VerifyCodeNewFragment";
    private static final String ARG_MAIL = "mail";
    private View currentView;
    private MwPref mwPref;
    private Context mContext;
    private Button buttonConfirm;
    private EditText editTextCode;
    private InputMethodManager inputMethodManager;
    private TextView textView;
    /**
     * mail comes from the arguments. code holds the text read at the last confirm, and
     * parseResponse combines the two into the stored credential.
     */
    private String mail, code;
    private LinearLayout loading;
    /**
     * Written by msgDispatch and read by runLoginFailed on the UI handler. Each failure message
     * overwrites it, so a message without text sets it back to null and the generic text is shown
     * instead of stale text.
     */
    private String errorMsg;

    /**
     * Used both as arg2 of every message built here and as the filter in msgDispatch, so the two
     * always match.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_VERIFY_CODE;
    }

    @Override
    public void msgDispatch(Message msg) {
        if (msg.arg2 == msgId()) {
            Handler handler = ((MWMainActivity) getActivity()).getUIHandler();
            // Only MSG_LOG_FAILED, the failure code set in parseResponse, is handled. The text is
            // stored and then shown through the UI handler, because runLoginFailed touches views.
            // If that handler is null, nothing is shown.
            switch (msg.arg1) {
                case MsgConsts.MSG_LOG_FAILED:
                    errorMsg = (String) msg.obj;
                    if (handler != null) {
                        handler.post(runLoginFailed);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the UI handler. The loading view is hidden before the activity check, so it goes
     * away even when no text can be shown.
     */
    private Runnable runLoginFailed = new Runnable() {
        @Override
        public void run() {
            loading.setVisibility(View.GONE);
            if (getActivity() != null) {
                if (errorMsg != null) {
                    ((MWMainActivity)getActivity()).showMsg(errorMsg);
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.login_failed);
                }
            }
        }
    };

    /**
     * The mail goes into both the field and the arguments. onCreate reads it back from the
     * arguments, so it survives the fragment being recreated from its Bundle. A null mail leaves
     * the field null, and String.format then writes "null" into the tip.
     */
    public static VerifyCodeNewFragment newInstance(String _mail) {
        VerifyCodeNewFragment frag = new VerifyCodeNewFragment();
        if (_mail != null) {
            frag.mail = _mail;
        }
        Bundle args = new Bundle();
        args.putString(ARG_MAIL, _mail);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Paired with removeFrag in onPause, so each add is matched by a remove.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * The context must be an MWMainActivity, because it is cast to reach the preferences; mContext
     * is later used to build tasks and to reach the activity's handlers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mail = getArguments().getString(ARG_MAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_verify_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textView = (TextView) view.findViewById(R.id.verifyCodeNewFrag_tip);
        editTextCode = (EditText) view.findViewById(R.id.verifyCodeNewFrag_code);
        buttonConfirm = (Button) view.findViewById(R.id.verifyCodeNewFrag_confirm);
        loading = (LinearLayout) view.findViewById(R.id.verifyCodeNewFrag_loadLayout);
    }

    private void initViews() {
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        // %s is filled with mail. The tip also says that a previously set password may be typed
        // instead, which matches the non-code branch in parseResponse.
        String txt = String.format("已寄發驗證碼至%s信箱，請填寫我們寄到信箱中的驗證碼。" +
                "(若之前有留密碼，也可填入密碼)", mail);
        textView.setText(txt);
    }

    /**
     * Shows the loading view and hides the keyboard before reading the field, so the user sees
     * progress while the task runs.
     */
    private void verifyCode() {
        loading.setVisibility(View.VISIBLE);
        hideSoftKeyboard();
        code = editTextCode.getText().toString();
        // An empty field sends nothing and hides the loading view that was shown just above.
        if (!TextUtils.isEmpty(code)) {
            VerifyCodeNewTask verifyCodeNewTask = new VerifyCodeNewTask(mContext, mail, code);
            verifyCodeNewTask.setTaskCallback(new VerifyCodeNewTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String response) {
                    // The success flag is ignored, so every outcome goes through parseResponse.
                    // Only the response length is logged, with 0 for a null response.
                    Log.e(TAG, "res>> " + (response == null ? 0 : response.length()));
                    parseResponse(response);
                }
            });
            verifyCodeNewTask.execute();
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    private void parseResponse(String response) {
        // The message starts out as MSG_LOG_FAILED and becomes MSG_LOG_SUCCESS only on success.
        // Without error_type no message is sent. When the response is not JSON, a failure is sent.
        Message msg = new Message();
        msg.arg2 = msgId();
        msg.arg1 = MsgConsts.MSG_LOG_FAILED;
        try {
            JSONObject res = new JSONObject(response);
            if (!res.isNull("error_type")) {
                int errorType = res.getInt("error_type");
                Log.e(TAG, "errorType>> " + errorType);
                if (errorType == 0) {
                    if (res.isNull("user_arr")) {
                        MdbLogin bean = MdbLogin.getInstance(response);
                        // Login method "code" stores mail followed by code as the credential; for
                        // example, mail "m" and code "1234" give "m1234". Any other method stores
                        // the typed text alone.
                        if (bean.getLoginMethod().equals("code")) {
                            mwPref.setLogin(bean.getUid(), mail + code, bean.getSignature(), false);
                        } else {
                            mwPref.setLogin(bean.getUid(), code, bean.getSignature(), false);
                        }

                        // Set before the user-info fetch. The message is sent only if that fetch
                        // reports success; otherwise no message is sent.
                        msg.arg1 = MsgConsts.MSG_LOG_SUCCESS;
                        Log.e(TAG, "GetUserInfoTask");
                        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(mContext);
                        getUserInfoTask.setupTaskCallback(new GetUserInfoTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    sendMessage(msg);
                                }
                            }
                        });
                        getUserInfoTask.execute();
                    } else {
                        // A non-null user_arr skips storing a login. The raw response goes to
                        // SELECT_LOGIN_USER, and mail plus code, the same combination as the code
                        // branch, is kept in Consts.tempPwd.
                        loading.setVisibility(View.GONE);
                        Consts.tempPwd = mail + code; // 暫存信箱與驗證碼組合
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SELECT_LOGIN_USER, true, true, response);
                    }
                } else {
                    Log.e(TAG, "error_string");
                    if (!res.isNull("error_string")) {
                        // This becomes msg.obj, which msgDispatch shows when the message returns
                        // as MSG_LOG_FAILED.
                        msg.obj = res.getString("error_string");
                    }

                    // arg1 is still MSG_LOG_FAILED here, so msgDispatch will show the text or the
                    // generic message.
                    sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A new Message is built instead of reusing msg, because msg may already have arg1 set
            // to MSG_LOG_SUCCESS if the failure comes after that point.
            Message failMsg = new Message();
            failMsg.arg2 = msgId();
            failMsg.arg1 = MsgConsts.MSG_LOG_FAILED;
            sendMessage(failMsg);
        }
    }

    /**
     * Hides the loading view for every outcome that reaches here, then passes the message to the
     * activity's background handler. If that handler is null, the message is dropped.
     */
    public void sendMessage(Message msg) {
        loading.setVisibility(View.GONE);
        Handler handler = ((MWMainActivity) mContext).getBGHandler();
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager)getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = getActivity().getCurrentFocus();
        // When nothing has focus, a new View is used; it is not attached to a window, so its
        // window token is null.
        if (currentFocusedView == null) {
            currentFocusedView = new View(getActivity());
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocusedView.getWindowToken(), 0);
    }
}
