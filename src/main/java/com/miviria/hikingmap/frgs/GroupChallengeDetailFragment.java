/*
 * Shows one challenge and its participants. newInstance(ChallengeInfo) lets onViewCreated show the
 * challenge at once; newInstance(String) first fetches it with GetChallengeInfoTask. showChallenge
 * requires mChallenge: it sets the title, adds a ChallengeGotView header, attaches
 * ChallengerAdapter and requests the participants with GetFinishChallengersTask. The progress bar
 * hides when either request ends in failure or the participants arrive. ChallengerAdapter compares
 * each user's value with the challenge goal to split the rows, and a tap opens that user's
 * dashboard.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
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
import com.miviria.hikingmap.datas.ChallengeUser;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetChallengeInfoTask;
import com.miviria.hikingmap.frgs.utils.GetFinishChallengersTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.ChallengeGotView;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One challenge: its goal and progress on top, then the club members' standing in it, those who
 * reached the goal first. Opened with the challenge, or with its id, which is looked up first.
 */
public class GroupChallengeDetailFragment extends MWFragment {
    private static final String TAG = "GroupChallengeDetailFragment";

    private Context mContext;
    /**
     * Null until the lookup succeeds when the screen is opened by id. showChallenge and the
     * adapter read it.
     */
    private ChallengeInfo mChallenge;
    private String challengeId;

    private TextView textViewName;
    private ListView listView;
    private ProgressBar progressBar;
    private ChallengerAdapter adapter;

    public static GroupChallengeDetailFragment newInstance(ChallengeInfo challengeInfo) {
        GroupChallengeDetailFragment frag = new GroupChallengeDetailFragment();
        frag.mChallenge = challengeInfo;
        // Taken from the info, so both creation paths request participants with the same id.
        frag.challengeId = challengeInfo.getChallengeId();
        return frag;
    }

    public static GroupChallengeDetailFragment newInstance(String challengeId) {
        GroupChallengeDetailFragment frag = new GroupChallengeDetailFragment();
        frag.challengeId = challengeId;
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_challenge_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewName = view.findViewById(R.id.fragChallengeDetail_name);
        listView = view.findViewById(R.id.fragChallengeDetail_list);
        progressBar = view.findViewById(R.id.fragChallengeDetail_progressBar);

        if (mChallenge != null) {
            showChallenge();
        } else {
            GetChallengeInfoTask task = new GetChallengeInfoTask(mContext, challengeId);
            task.setTaskCallback(new GetChallengeInfoTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, ChallengeInfo challengeInfo) {
                    // Once the view has been destroyed, the result is dropped.
                    if (getView() == null) {
                        return;
                    }
                    if (success && challengeInfo != null) {
                        mChallenge = challengeInfo;
                        showChallenge();
                    } else {
                        // On failure the list stays empty and only the message is shown.
                        progressBar.setVisibility(View.GONE);
                        ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    }
                }
            });
            task.execute();
        }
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
        return PageConsts.PAGE_ID_GROUP_GHALLENGE_DETAIL;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void showChallenge() {
        textViewName.setText(mChallenge.getChallengeName());
        // Added before setAdapter, as older ListView versions require. Each call adds another
        // header, so this runs once per view.
        listView.addHeaderView(new ChallengeGotView(mContext, null, mChallenge));
        adapter = new ChallengerAdapter();
        listView.setAdapter(adapter);

        GetFinishChallengersTask task = new GetFinishChallengersTask(mContext, challengeId);
        task.setTaskCallback(new GetFinishChallengersTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeUser> users) {
                if (getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Null means the request failed; an empty list simply shows no rows.
                if (users == null) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    return;
                }
                adapter.setUsers(users);
            }
        });
        task.execute();
    }

    /**
     * Members in the server's order; a header marks where the finished and the unfinished ones
     * begin. The user's own row is marked.
     */
    private class ChallengerAdapter extends BaseAdapter {
        private final ArrayList<ChallengeUser> users = new ArrayList<>();
        /**
         * Read once when the adapter is built. The stored uid must be a decimal number, because
         * parseLong throws otherwise.
         */
        private final long selfUid = Long.parseLong(((MWMainActivity) mContext).getPref().getUid());

        void setUsers(ArrayList<ChallengeUser> list) {
            users.clear();
            // Copies the elements into the adapter's own list, so later changes to the passed list
            // do not alter the rows.
            users.addAll(list);
            notifyDataSetChanged();
        }

        private boolean isFinished(ChallengeUser user) {
            // Reaching the goal counts: with a goal of 100, a value of 100 is finished.
            return user.getValue() >= mChallenge.getGoalValue();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_challenger, parent, false);
            }
            final ChallengeUser user = users.get(position);
            LinearLayout header = v.findViewById(R.id.itemChallenger_header);
            TextView headerText = v.findViewById(R.id.itemChallenger_headerText);
            LinearLayout content = v.findViewById(R.id.itemChallenger_content);
            TextView rank = v.findViewById(R.id.itemChallenger_rank);
            BezelImageView image = v.findViewById(R.id.itemChallenger_personalImage);
            ImageView border = v.findViewById(R.id.itemChallenger_border);
            TextView name = v.findViewById(R.id.itemChallenger_personalName);
            TextView value = v.findViewById(R.id.itemChallenger_value);
            TextView unit = v.findViewById(R.id.itemChallenger_unit);
            TextView less = v.findViewById(R.id.itemChallenger_less);

            boolean finished = isFinished(user);
            // A header appears on the first row and wherever the finished state differs from the
            // row above. With a goal of 100 and values 120, 100, 80, 40, headers appear on rows 0
            // and 2.
            boolean newSection = position == 0 || isFinished(users.get(position - 1)) != finished;
            header.setVisibility(newSection ? View.VISIBLE : View.GONE);
            // Set even when hidden, because recycled rows must not keep another row's text.
            headerText.setText(finished ? R.string.challenge_finished : R.string.challenge_not_finish);

            // At most one decimal and no trailing zero: 12.0 shows as "12" and 12.34 as "12.3".
            DecimalFormat format = new DecimalFormat("0.#");
            rank.setText(String.valueOf(user.getRank()));
            UtilsMgr.getImageLoader(mContext).displayImage(user.getUserIcon(), image, UtilsMgr.getDisplayOptions(), null);
            // INVISIBLE rather than GONE keeps the border's space, so all rows stay aligned.
            border.setVisibility(user.getUserId() == selfUid ? View.VISIBLE : View.INVISIBLE);
            name.setText(user.getUserName());
            value.setText(format.format(user.getValue()));
            unit.setText(mChallenge.getGoalUnit());
            if (finished) {
                less.setVisibility(View.GONE);
            } else {
                less.setVisibility(View.VISIBLE);
                // With a goal of 100 and a value of 62.5, this shows the remainder "37.5".
                less.setText(mContext.getString(R.string.challenge_less) + " "
                        + format.format(mChallenge.getGoalValue() - user.getValue()));
            }

            // Set on every bind because rows are recycled. The final user captured here is the one
            // passed to the dashboard.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity) mContext).replaceFragment(FragID.DASHBOARD, false, true, user);
                }
            });
            return v;
        }
    }
}
