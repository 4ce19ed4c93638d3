/*
 * Lists the accounts returned by a login response and signs in as the one the user picks. The
 * response JSON arrives through newInstance and is kept in ret_str. initAdapter reads the user
 * list from it, and a tap starts a pre-login task with the temporary password from Consts.tempPwd,
 * then fetches user info once that succeeds. A login-success message is also sent to the
 * activity's background handler.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbLogin;
import com.miviria.hikingmap.datas.AdapterUsers;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.frgs.utils.GetUserInfoTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SelectLoginUserTask;
import com.miviria.hikingmap.utils.LinearLayoutManagerOM;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONObject;

public class SelectLoginUserFragment extends MWFragment {
    private static final String TAG = SelectLoginUserFragment.class.getSimpleName();

    private Context mContext;
    // UI
    private RecyclerView recyclerView;
    // adapter
    private AdapterUsers adapterUsers;
    // util
    private MwPref mwPref;

    // data
    private ArrayList<UserBasicInfo> userBasicInfos;
    /**
     * Raw JSON of the login response; it holds the error code, the user list and the login method
     * and signature.
     */
    private String ret_str;

    /**
     * With a null response no arguments are set, and the list built later is empty.
     */
    public static SelectLoginUserFragment newInstance(String ret_str) {
        SelectLoginUserFragment fragment = new SelectLoginUserFragment();

        if(ret_str != null) {
            fragment.ret_str = ret_str;
            Bundle args = new Bundle();
            args.putString("ret_str", ret_str);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Signing in needs Consts.tempPwd, which does not outlive the process.
        if (getArguments() != null && !Consts.tempPwd.isEmpty())
            ret_str = getArguments().getString("ret_str");

        mwPref = ((MWMainActivity)context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_select_login_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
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

    private void findViews(View v) {
        recyclerView = (RecyclerView)v.findViewById(R.id.fragSelectLoginUser_list);
     }

    private void initViews() {
        initAdapter();
    }

    /**
     * Any JSON error, a missing field or a non-zero error_type leaves userBasicInfos null, and the
     * check after the try turns it into an empty list, so the adapter is always built.
     */
    private void initAdapter() {
        int errorType;

        try {
            JSONObject chkJS = new JSONObject(ret_str);
            if (!chkJS.isNull("error_type")) {
                errorType = chkJS.getInt("error_type");
                Log.e(TAG, "errorType>> " + errorType);
                switch (errorType) {
                    // Users are read only when error_type is 0 and user_arr is present.
                    case 0: // no error
                    {
                        if (!chkJS.isNull("user_arr")) {
                            userBasicInfos = UserBasicInfo.getInstance(chkJS.getJSONArray("user_arr"));
                        }
                    }
                    break;
                    default: // FAIL
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(userBasicInfos == null)
            userBasicInfos = new ArrayList<>();
        adapterUsers = new AdapterUsers(mContext, userBasicInfos);
        recyclerView.setLayoutManager(new LinearLayoutManagerOM(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterUsers);

        adapterUsers.setAdapterListener(new AdapterUsers.AdapterUsersListener() {
            @Override
            public void onSelectUser(UserBasicInfo userBasicInfos) {
                loginUser(userBasicInfos);
            }
        });
    }

    /**
     * The message is tagged with this page's id in arg2 and a login-success code in arg1.
     */
    private void loginUser(UserBasicInfo userBasicInfo) {
        Message m = new Message();
        m.arg2 = this.msgId();
        m.arg1 = MsgConsts.MSG_LOG_SUCCESS;

        MdbLogin mdbLogin = MdbLogin.getInstance(ret_str);
        // Only the "code" login method signs in here; for any other method only the message below
        // is sent.
        if(mdbLogin.getLoginMethod().equals("code")) {
            String uid = String.valueOf(userBasicInfo.getUid());
            Log.e(TAG, "loginUser>> " + uid);
            // the last 6 characters of the temporary password are sent separately
            int tPoint =  Consts.tempPwd.length() - 6;
            String tPwd = Consts.tempPwd.substring(tPoint);
            preLogin(uid, Consts.tempPwd.substring(0, tPoint), tPwd);
            // The login is saved right away with the full temporary password, without waiting for
            // the pre-login task to finish.
            mwPref.setLogin(uid, Consts.tempPwd, mdbLogin.getSignature(), false);
        }

        // The message is sent whether or not the pre-login succeeds, and is dropped if the
        // activity has no background handler.
        Handler mHandler = ((MWMainActivity)mContext).getBGHandler();
        if(mHandler != null) {
            mHandler.sendMessage(m);
        }
    }

    private void preLogin(String login, String tPwd, String tPwd2) {
        Log.e(TAG, "preLogin>> " + login);
        SelectLoginUserTask selectLoginUserTask = new SelectLoginUserTask(mContext, login, tPwd, tPwd2);
        selectLoginUserTask.setTaskCallback(new SelectLoginUserTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // User info is fetched only after a successful pre-login; a failure ends the flow
                // silently.
                if(success) { // pre-login
                    getUserInfo();
                }
            }
        });
        selectLoginUserTask.execute();
    }

    private void getUserInfo() {
        Log.e(TAG, "GetUserInfoTask");
        // The task's result is not read here.
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(mContext);
        getUserInfoTask.execute();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SELECT_LOGIN_USER;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
