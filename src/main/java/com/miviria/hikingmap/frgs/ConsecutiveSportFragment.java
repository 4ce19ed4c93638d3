/*
 * Shows a user's name, a count of consecutive sport days, and the start and end dates of that run,
 * loaded by GetConsecutiveSportTask. The user comes either from a HomeFragment.Personal passed to
 * newInstance or from the profile stored in MwPref. preCheck chooses between them before the view
 * is inflated. initViews then sets the name and starts the task with the loading layout visible,
 * and refreshUI fills the fields and hides it. The uid is the only input the task receives.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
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
import com.miviria.hikingmap.datas.ConsecutiveSport;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.GetConsecutiveSportTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class ConsecutiveSportFragment extends MWFragment {

    private static final String TAG = "MedalFragment";

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_CONSECUTIVE_SPORT;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private Context mContext;

    MwPref mwPref;

    UserProfile userProfile;

    /**
     * -1 means no user was supplied; preCheck then falls back to the stored profile.
     */
    long uid = -1;

    String userName;

    /**
     * Ends up true only when a Personal with a uid other than -1 and _is_personal true was passed.
     * Every other path leads through preCheck, which sets it to false.
     */
    boolean isPersonal = true;
    TextView textViewUserName, textViewDays;
    MwTextView textViewStart, textViewEnd;

    LinearLayout layoutLoading;

    public static ConsecutiveSportFragment newInstance() {
        return new ConsecutiveSportFragment();
    }

    public static ConsecutiveSportFragment newInstance(
            HomeFragment.Personal pPersonal) {
        ConsecutiveSportFragment f = new ConsecutiveSportFragment();
        // A null pPersonal leaves every field at its default, so the result behaves like
        // newInstance().
        if (pPersonal != null) {
            f.userProfile = pPersonal._user_profile;
            f.userName = pPersonal._personal_name;
            f.uid = pPersonal._personal_id;
            f.isPersonal = pPersonal._is_personal;
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // preCheck runs before inflation and needs mwPref from onAttach, which the lifecycle calls
        // first.
        preCheck();
        View v = inflater.inflate(R.layout.frag_consecutive_sport, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findViews(v);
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

    private void findViews(View v) {
        textViewUserName = v.findViewById(R.id.fragConsecutiveSport_userName);
        textViewDays = v.findViewById(R.id.fragConsecutiveSport_days);
        textViewStart = v.findViewById(R.id.fragConsecutiveSport_start);
        textViewEnd = v.findViewById(R.id.fragConsecutiveSport_end);
        layoutLoading = v.findViewById(R.id.fragConsecutiveSport_loading);
    }

    private void initViews() {
        textViewUserName.setText(userName);
        loadConsecutiveSport();

    }

    private void loadConsecutiveSport() {
        // Only refreshUI hides the loading layout, so it stays visible until the task's callback
        // fires.
        layoutLoading.setVisibility(View.VISIBLE);
        GetConsecutiveSportTask task = new GetConsecutiveSportTask(mContext, String.valueOf(uid));
        task.setTaskCallback(new GetConsecutiveSportTask.TaskCallback() {
            @Override
            public void onFinish(ConsecutiveSport result) {
                refreshUI(result);
            }
        });
        task.execute();

    }

    private void refreshUI(ConsecutiveSport result) {
        // consecutive_days is a format string that receives the day count; both dates use format
        // type 2 of Consts.getDateFormatWithType.
        textViewDays.setText(String.format(mContext.getString(R.string.consecutive_days), result.getDuration_days()));
        textViewStart.setText(Consts.getDateFormatWithType(result.getConsecutive_start(), 2));
        textViewEnd.setText(Consts.getDateFormatWithType(result.getConsecutive_end(), 2));
        layoutLoading.setVisibility(View.GONE);
    }

    private void preCheck() {

        // Example: newInstance() leaves uid at -1, so the stored user's uid, name and profile are
        // used and isPersonal becomes false. Long.parseLong throws NumberFormatException if the
        // stored uid is not a number.
        if (uid == -1) {
            UserProfile userProfile = mwPref.getUserProfile();
            uid = Long.parseLong(userProfile.uid);
            userName = userProfile.name;
            isPersonal = false;
            this.userProfile = userProfile;
        }
    }
}
