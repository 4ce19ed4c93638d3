/*
 * Fills the settings screen from the preferences and makes each row a link to another page.
 * onAttach takes the preferences from the host activity, so they are ready when onViewCreated
 * shows the user's name and the app version. The back row passes the press to the activity. The
 * open helper gives each of five rows a click listener that asks MWMainActivity to replace the
 * current page with the row's FragID.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * The account's settings page: the signed-in name, and the ways to its profile, monthly goal,
 * shoes, bikes and the general setup, with the app's version.
 */
public class SettingFragment extends MWFragment {
    private static final String TAG = "SettingFragment";

    private MwPref mwPref;

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SETTING;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast ties the fragment to MWMainActivity; mwPref is read later, in onViewCreated.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView textViewName = view.findViewById(R.id.settingFrag_name);
        TextView textViewVersion = view.findViewById(R.id.settingFrag_version);
        LinearLayout layoutBack = view.findViewById(R.id.settingFrag_back);

        UserProfile profile = mwPref.getUserProfile();
        // Without a saved profile, the name keeps the layout's own text.
        if (profile != null) {
            textViewName.setText(profile.name);
        }
        textViewVersion.setText(mwPref.getAppVersion());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled exactly like the system back key.
                getActivity().onBackPressed();
            }
        });
        // Each of the five rows maps to the page it opens.
        open(view, R.id.settingFrag_personal, FragUtils.FragID.PERSONAL_EDIT);
        open(view, R.id.settingFrag_goal, FragUtils.FragID.GOAL_EDIT);
        open(view, R.id.settingFrag_shoes, FragUtils.FragID.SHOES_EDIT);
        open(view, R.id.settingFrag_bikes, FragUtils.FragID.MY_BIKES);
        open(view, R.id.settingFrag_normalSetup, FragUtils.FragID.NORMAL_SETUP);
    }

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
     * Wires one row in this layout: a click replaces the current page with id and passes no data
     * bundle.
     */
    private void open(View root, int rowId, final FragUtils.FragID id) {
        root.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(id, false, true, null);
            }
        });
    }
}
