/*
 * Shows a list of summary entries for one user and opens a detail page when an entry is clicked.
 * Either newInstance copies the user into inputData. If no user was given, uid stays -1 and
 * preCheck, run from onCreateView, fills it from the stored profile read through mwPref, which
 * onAttach obtained. initViews then copies the uid into infoDetail, routes adapter clicks to the
 * SPORT_BEST_DETAIL page with infoDetail, and starts GetSummaryInfoByUidTask, whose non-null
 * result is added to the adapter. The fragment is registered with MWMainActivity only between
 * onResume and onPause.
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

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.SummaryInfo;
import com.miviria.hikingmap.datas.SummaryInfoAdapter;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetSummaryInfoByUidTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class SummaryInfoFragment extends MWFragment {

    /**
     * Handed to the detail page on click. queryId is the user's uid as a string and queryType
     * comes from the clicked adapter entry.
     */
    public class InfoDetail {
        String queryId;
        String queryType;
        public InfoDetail() {
            queryId = "";
            queryType = "";
        }
    }

    /**
     * A uid of -1 marks that no user was supplied, which tells preCheck to load the stored profile
     * instead.
     */
    public class Data {
        long uid;
        UserProfile userProfile;
        String userName;
        boolean isPersonal;
        public Data() {
            uid = -1;
            isPersonal = true;
        }
    }

    private static final String TAG = "SportSummaryFragment";

    private Context mContext;
    private ListView listView;
    private SummaryInfoAdapter summaryAdapter;

    InfoDetail infoDetail;
    Data inputData;

    private MwPref mwPref;

    /**
     * Both holders are created here so the static factories can fill inputData before the fragment
     * is attached.
     */
    public SummaryInfoFragment() {
        inputData = new Data();
        infoDetail = new InfoDetail();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SUMMARY_INFO;
    }

    public static SummaryInfoFragment newInstance(HomeFragment.Personal personal) {
        SummaryInfoFragment fg = new SummaryInfoFragment();

        // A null argument leaves the defaults in place, so preCheck later falls back to the stored
        // profile.
        if (personal != null) {
            fg.inputData.userProfile = personal._user_profile;
            fg.inputData.userName = personal._personal_name;
            fg.inputData.uid = personal._personal_id;
            fg.inputData.isPersonal = personal._is_personal;
        }

        return fg;
    }

    public static SummaryInfoFragment newInstance(RecordSummaryNewFragment.Data data) {
        SummaryInfoFragment fg = new SummaryInfoFragment();

        if (data != null) {
            fg.inputData.userProfile = data._user_profile;
            fg.inputData.userName = data._personal_name;
            fg.inputData.uid = data._personal_id;
            fg.inputData.isPersonal = data._is_personal;
        }

        return fg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // mwPref must be set here because preCheck reads it in onCreateView; the cast requires the
        // host to be MWMainActivity.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the views are set up so the uid is resolved by the time initViews copies it
        // into infoDetail.
        preCheck();
        return inflater.inflate(R.layout.frag_summary_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        // The activity holds this fragment only while it is resumed; onPause removes it again.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view) {
        listView = view.findViewById(R.id.fragSummaryInfo_list);
    }

    private void initViews() {

        // Set before the click listener is attached, so every detail request carries the resolved
        // uid.
        infoDetail.queryId = String.valueOf(inputData.uid);

        summaryAdapter = new SummaryInfoAdapter(mContext);
        listView.setAdapter(summaryAdapter);

        // open the detail page for the clicked query type
        summaryAdapter.setAdapterListener(new SummaryInfoAdapter.AdapterListener() {
            @Override
            public void onClick(String queryType) {
                infoDetail.queryType = queryType;
                prepareGetDetail();
            }
        });

        // get infos and update the adapter
        getSportSummary();
    }

    /**
     * The same infoDetail object is passed on each click, carrying the most recently clicked
     * queryType.
     */
    @SuppressWarnings("ConstantConditions")
    private void prepareGetDetail() {
        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, infoDetail);
    }

    private void getSportSummary() {
        GetSummaryInfoByUidTask task = new GetSummaryInfoByUidTask(mContext, String.valueOf(inputData.uid));
        task.setTaskCallback(new GetSummaryInfoByUidTask.TaskCallback() {
            @Override
            public void onFinish(SummaryInfo mSportSummary) {
                // A null result leaves the list unchanged.
                if (mSportSummary != null) {
                    refreshList(mSportSummary);
                }
            }
        });
        task.execute();
    }

    private void refreshList(SummaryInfo sportSummary) {
        summaryAdapter.add(sportSummary, true);
    }

    private void preCheck() {
        // Only a uid of -1 triggers the fallback. For example, a stored uid of "42" becomes 42,
        // and isPersonal is then set to false. Long.parseLong throws on a uid string that is not
        // numeric.
        if (inputData.uid == -1) {
            UserProfile up = mwPref.getUserProfile();
            inputData.uid = Long.parseLong(up.uid);
            inputData.userName = up.name;
            inputData.isPersonal = false;
            inputData.userProfile = up;
        }
    }
}
