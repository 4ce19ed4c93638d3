/*
 * Loads a club's challenges with GetChallengeListTask and shows them through ChallengeAdapter. The
 * adapter uses three row layouts chosen by challenge status. The order and the section headers
 * come from the loaded list itself: in the coming and ended layouts, an entry with a non-null
 * getChallengeHeader is drawn as a header only. The club id travels in the arguments Bundle, is
 * read back in onAttach and is handed to the create screen. The list loads each time the view is
 * created. A tap on a row hands its ChallengeInfo to the detail screen.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetChallengeListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A club's challenges: the running ones, then the coming and the ended ones under their headers.
 * A challenge opens its detail; the create button starts a new one.
 */
public class GroupChallengeListFragment extends MWFragment {
    private static final String TAG = "GroupChallengeListFragment";
    /**
     * Bundle key under which newInstance stores the club id and onAttach reads it back.
     */
    private static final String ARG_CLUB_ID = "clubId";

    private Context mContext;
    private String clubId;

    private TextView textViewCreate;
    private ListView listView;
    private ProgressBar loadBar;
    private ChallengeAdapter adapter;

    public static GroupChallengeListFragment newInstance(String clubId) {
        GroupChallengeListFragment frag = new GroupChallengeListFragment();
        // Set directly and also in the arguments, so onAttach can restore it on an instance built
        // without newInstance.
        frag.clubId = clubId;
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        if (getArguments() != null) {
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_challenge_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewCreate = view.findViewById(R.id.fragGroupChallenge_create);
        listView = view.findViewById(R.id.fragGroupChallenge_list);
        loadBar = view.findViewById(R.id.fragGroupChallenge_loadBar);

        adapter = new ChallengeAdapter();
        listView.setAdapter(adapter);

        textViewCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragID.CHALLENGE_CREATE, false, true, clubId);
            }
        });

        // Runs on every view creation, so each new view starts with a fresh load.
        getChallenges();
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

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_GROUP_GHALLENGE_LIST;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void getChallenges() {
        loadBar.setVisibility(View.VISIBLE);
        GetChallengeListTask task = new GetChallengeListTask(mContext, clubId);
        task.setTaskCallback(new GetChallengeListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeInfo> challengeInfos) {
                if (getView() == null) {
                    return;
                }
                loadBar.setVisibility(View.GONE);
                // Null means the request failed; the adapter keeps whatever rows it had.
                if (challengeInfos == null) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    return;
                }
                adapter.setChallenges(challengeInfos);
            }
        });
        task.execute();
    }

    private void openChallenge(ChallengeInfo info) {
        ((MWMainActivity) mContext).replaceFragment(FragID.CHALLENGE_DETAIL, false, true, info);
    }

    /**
     * Rows by status: running, coming, ended. A section header is drawn with its section's row,
     * showing the header part only.
     */
    private class ChallengeAdapter extends BaseAdapter {
        private final ArrayList<ChallengeInfo> challenges = new ArrayList<>();

        void setChallenges(ArrayList<ChallengeInfo> list) {
            challenges.clear();
            challenges.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return challenges.size();
        }

        @Override
        public Object getItem(int position) {
            return challenges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType returns (0 to 2). ListView hands
            // each getXxxView only recycled rows of its own layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Any status other than future or past, including unknown ones, uses the running
            // layout.
            switch (challenges.get(position).getChallengeStatus()) {
                case ChallengeInfo.STATUS_FUTURE:
                    return 1;
                case ChallengeInfo.STATUS_PAST:
                    return 2;
                default:
                    return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChallengeInfo info = challenges.get(position);
            switch (getItemViewType(position)) {
                case 1:
                    return getFutureView(info, convertView, parent);
                case 2:
                    return getPastView(info, convertView, parent);
                default:
                    return getNowView(info, convertView, parent);
            }
        }

        /**
         * Running rows have no header handling, so every running entry is drawn as a full row.
         */
        private View getNowView(final ChallengeInfo info, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_now, parent, false);
            }
            LinearLayout content = v.findViewById(R.id.itemChallengeNow_content);
            ImageView award = v.findViewById(R.id.itemChallengeNow_award);
            TextView name = v.findViewById(R.id.itemChallengeNow_challengeName);
            TextView description = v.findViewById(R.id.itemChallengeNow_description);
            TextView less = v.findViewById(R.id.itemChallengeNow_less);
            TextView lessValue = v.findViewById(R.id.itemChallengeNow_lessValue);
            TextView lessUnit = v.findViewById(R.id.itemChallengeNow_lessTimesUnit);
            TextView participate = v.findViewById(R.id.itemChallengeNow_participate);

            UtilsMgr.getImageLoader(mContext).displayImage(info.getAward(), award, UtilsMgr.getDisplayOptions(), null);
            name.setText(info.getChallengeName());
            setDescription(description, info);
            participate.setVisibility(info.isParticipate() ? View.VISIBLE : View.GONE);

            // What is left of the goal, or that it has been reached.
            double left = info.getGoalValue() - info.getCurrentValue();
            if (left > 0) {
                less.setText(R.string.challenge_less);
                lessValue.setText(new DecimalFormat("0.#").format(left));
                lessUnit.setText(info.getGoalUnit());
                // Made visible again explicitly, since a recycled row may have hidden them.
                lessValue.setVisibility(View.VISIBLE);
                lessUnit.setVisibility(View.VISIBLE);
            } else {
                less.setText(R.string.challenge_finished);
                lessValue.setVisibility(View.GONE);
                lessUnit.setVisibility(View.GONE);
            }
            setOpen(content, info);
            return v;
        }

        private View getFutureView(ChallengeInfo info, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_future, parent, false);
            }
            LinearLayout header = v.findViewById(R.id.itemChallengeFuture_header);
            TextView headerText = v.findViewById(R.id.itemChallengeFuture_headerText);
            LinearLayout content = v.findViewById(R.id.itemChallengeFuture_content);
            TextView name = v.findViewById(R.id.itemChallengeFuture_name);
            TextView date = v.findViewById(R.id.itemChallengeFuture_date);
            TextView value = v.findViewById(R.id.itemChallengeFuture_value);
            TextView unit = v.findViewById(R.id.itemChallengeFuture_unit);

            // A header entry only shows the header and returns early. Content is hidden and gets
            // no click listener of its own.
            if (info.getChallengeHeader() != null) {
                header.setVisibility(View.VISIBLE);
                headerText.setText(R.string.challenge_future);
                content.setVisibility(View.GONE);
                return v;
            }
            header.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            name.setText(info.getChallengeName());
            // Shows both dates as "start - end" in the same format.
            date.setText(Consts.getDateFormatWithType(info.getStartDate(), Consts.DATEFORMAT_YMD)
                    + " - " + Consts.getDateFormatWithType(info.getEndDate(), Consts.DATEFORMAT_YMD));
            value.setText(new DecimalFormat("0.#").format(info.getGoalValue()));
            unit.setText(info.getGoalUnit());
            setOpen(content, info);
            return v;
        }

        private View getPastView(ChallengeInfo info, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_challenge_past, parent, false);
            }
            LinearLayout header = v.findViewById(R.id.itemChallengePast_header);
            TextView headerText = v.findViewById(R.id.itemChallengePast_headerText);
            LinearLayout content = v.findViewById(R.id.itemChallengePast_content);
            ImageView award = v.findViewById(R.id.itemChallengePast_award);
            TextView name = v.findViewById(R.id.itemChallengePast_challengeName);
            TextView description = v.findViewById(R.id.itemChallengePast_description);

            if (info.getChallengeHeader() != null) {
                header.setVisibility(View.VISIBLE);
                headerText.setText(R.string.challenge_past);
                content.setVisibility(View.GONE);
                return v;
            }
            header.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            UtilsMgr.getImageLoader(mContext).displayImage(info.getAward(), award, UtilsMgr.getDisplayOptions(), null);
            name.setText(info.getChallengeName());
            setDescription(description, info);
            setOpen(content, info);
            return v;
        }

        private void setDescription(TextView description, ChallengeInfo info) {
            String text = info.getDescription();
            description.setText(text);
            // A null or empty description hides the line, leaving no blank gap.
            description.setVisibility(text != null && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        }

        private void setOpen(View content, final ChallengeInfo info) {
            // A new listener on every bind, since rows are recycled; it captures this row's info.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChallenge(info);
                }
            });
        }
    }
}
