/*
 * Lists the medals of one user in a ListView. newInstance copies the user from a
 * HomeFragment.Personal; with none, uid stays at the -1 sentinel, and preCheck, run from
 * onCreateView, fills in the profile stored in MwPref. onViewCreated then builds the MedalAdapter,
 * starts GetMedalsTask for that uid and adds the returned medals to the adapter. Tapping a medal
 * opens the RECORD page for its record id.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MedalAdapter;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetMedalsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class MedalFragment extends MWFragment {

    private static final String TAG = MedalFragment.class.getSimpleName();
    private Context mContext;

    MwPref mwPref;
    private ListView listView;
    private MedalAdapter medalAdapter;
    private UserProfile userProfile;
    /**
     * -1 marks a fragment created without a Personal; preCheck then replaces it with the stored
     * profile's uid.
     */
    private long uid = -1;
    private String userName;
    /**
     * Taken from the Personal when one is given; preCheck sets it to false when the stored profile
     * is used.
     */
    private boolean isPersonal = true;

    public static MedalFragment newInstance(HomeFragment.Personal personal) {
        MedalFragment medalFragment = new MedalFragment();
        if (personal != null) {
            medalFragment.userProfile = personal._user_profile;
            medalFragment.userName = personal._personal_name;
            medalFragment.uid = personal._personal_id;
            medalFragment.isPersonal = personal._is_personal;
        }
        return medalFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // mwPref has to be set here because preCheck reads it from onCreateView, which runs after
        // onAttach.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MEDAL;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so uid is settled by the time initViews starts the medal task.
        preCheck();
        return inflater.inflate(R.layout.frag_medal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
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

    private void findViews(View view) {
        listView = view.findViewById(R.id.fragMedal_list);
    }

    private void initViews() {
        medalAdapter = new MedalAdapter(mContext);
        listView.setAdapter(medalAdapter);

        medalAdapter.setAdapterListener(new MedalAdapter.AdapterListener() {
            @Override
            public void onClick(String recordId) {
                // Integer.valueOf throws NumberFormatException for a record id that is not a
                // decimal number.
                Integer record_id = Integer.valueOf(recordId);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, record_id);

            }
        });

        // The uid is passed as a decimal string; a -1 sentinel has already been replaced by
        // preCheck.
        GetMedalsTask getMedalsTask = new GetMedalsTask(mContext, String.valueOf(uid));
        getMedalsTask.setTaskCallback(new GetMedalsTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Medal> medals) {
                refreshList(medals);
            }
        });

        getMedalsTask.execute();
    }

    private void refreshList(ArrayList<Medal> medalList) {
        medalAdapter.add(medalList, true);
    }

    /**
     * Acts only on the -1 sentinel; Long.parseLong requires the stored uid to be a decimal number.
     */
    private void preCheck() {
        if (uid == -1) {
            UserProfile userProfile = mwPref.getUserProfile();
            uid = Long.parseLong(userProfile.uid);
            userName = userProfile.name;
            isPersonal = false;
            this.userProfile =userProfile;
        }
    }
}
