/*
 * Shows a message given at creation, with two buttons that swap the screen through the hosting
 * MWMainActivity: cancel goes back to LOGIN and the other button opens LOGIN_NEW. newInstance
 * stores the message, and onAttach caches the activity and its preferences. onViewCreated binds
 * the views and fills the text, so the context is already set before any button can be tapped. The
 * fragment registers with the activity while resumed and unregisters on pause, and msgDispatch
 * ignores every message.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class LoginFbFragment extends MWFragment {
    private static final String TAG = "LoginFbFragment";
    private Context mContext;
    private String msg;
    private TextView textView;
    private Button buttonLogin;
    private Button buttonCancel;
    MwPref mwPref;

    /**
     * A null msg leaves the field null, and setText then shows an empty view.
     */
    public static LoginFbFragment newInstance(String msg) {
        LoginFbFragment fragment = new LoginFbFragment();
        if(msg != null) {
            fragment.msg = msg;
        }
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_NEW_LOGIN;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast means the host must be an MWMainActivity; any other host throws
        // ClassCastException here.
        mwPref = ((MWMainActivity)(context)).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_fb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        // Paired with removeFrag in onPause, so the activity holds this fragment exactly while it
        // is resumed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    private void findViews(View view) {
        textView = view.findViewById(R.id.loginFBNewFrag_msg);
        buttonLogin = view.findViewById(R.id.loginFBNewFrag_newLogin);
        buttonCancel = view.findViewById(R.id.loginFBNewFrag_cancel);
    }

    private void initViews() {
        textView.setText(msg);

        // Both listeners pass false, true and null to replaceFragment and differ only in the
        // target ID.
        buttonCancel.setOnClickListener(v -> {
            ((MWMainActivity)(mContext)).replaceFragment(FragUtils.FragID.LOGIN, false,true, null);
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)(mContext)).replaceFragment(FragUtils.FragID.LOGIN_NEW, false,true, null);
            }
        });
    }
}
