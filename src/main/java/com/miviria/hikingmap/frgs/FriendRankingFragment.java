/*
 * Ranks friends by their weekly distance in a single list. GetFriendRankingTask is handed the
 * adapter, and the adapter's addFriendRankings replaces the rows and hides the fragment's loading
 * bar. The rank number comes from the row's position, so the order received is the order shown.
 * Each bar is scaled against the first row's distance. The user's row is found by comparing the
 * owner id with the uid stored in the preferences. A tap opens the DASHBOARD page with the owner's
 * id, name and photo packed into a Like.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.FriendRanking;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetFriendRankingTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The friends ranked by this week's distance, each with a bar against the leader's distance; the
 * user's own row is marked and a row opens that friend's home.
 */
public class FriendRankingFragment extends MWFragment {
    private static final String TAG = "FriendRankingFragment";

    private Context mContext;
    private ListView listView;
    private ProgressBar loadBar;
    private FriendRankingAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.friendRankingFrag_list);
        loadBar = view.findViewById(R.id.friendRankingFrag_loadBar);
        adapter = new FriendRankingAdapter();
        listView.setAdapter(adapter);
        // The task receives the adapter to fill; the loading bar stays visible until the adapter's
        // rows are set.
        new GetFriendRankingTask(mContext, adapter, null).execute();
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
        // Returns 0 rather than a PageConsts id.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    public class FriendRankingAdapter extends BaseAdapter {
        private final ArrayList<FriendRanking> rankings = new ArrayList<>();

        /**
         * Replaces the rows; the loading bar goes away.
         */
        public void addFriendRankings(ArrayList<FriendRanking> list) {
            rankings.clear();
            // A null list leaves the ranking empty but still hides the loading bar.
            if (list != null) {
                rankings.addAll(list);
            }
            notifyDataSetChanged();
            // The loading bar belongs to the fragment's view, so it is only touched while that
            // view exists.
            if (FriendRankingFragment.this.getView() != null) {
                loadBar.setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return rankings.size();
        }

        @Override
        public Object getItem(int position) {
            return rankings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_friend_ranking, parent, false);
            }
            final FriendRanking ranking = rankings.get(position);
            final FriendRanking.Owner owner = ranking.getOwner();
            RelativeLayout item = v.findViewById(R.id.friendRankingItem);
            TextView textViewRanking = v.findViewById(R.id.friendRankingItem_ranking);
            BezelImageView image = v.findViewById(R.id.friendRankingItem_profileImage);
            ImageView border = v.findViewById(R.id.friendRankingItem_profileImageBorder);
            TextView name = v.findViewById(R.id.friendRankingItem_profileName);
            ProgressBar distanceBar = v.findViewById(R.id.friendRankingItem_distanceBar);
            TextView distance = v.findViewById(R.id.friendRankingItem_distance);
            TextView distanceUnit = v.findViewById(R.id.friendRankingItem_distanceUnit);

            // Rank is list order plus one, so the rows must already be in ranking order.
            textViewRanking.setText(String.valueOf(position + 1));
            String selfUid = ((MWMainActivity) mContext).getPref().getUid();
            // The owner id is turned into a string before it is compared with the stored uid. A
            // row with no owner, or someone else's row, uses INVISIBLE, which keeps the border's
            // space in the layout.
            border.setVisibility(owner != null && String.valueOf(owner.id).equals(selfUid) ? View.VISIBLE : View.INVISIBLE);
            name.setText(owner != null ? owner.name : "");
            // A null owner passes a null image address to the loader.
            UtilsMgr.getImageLoader(mContext).displayImage(owner != null ? owner.photo_img : null, image, UtilsMgr.getDisplayOptions(), null);

            // The leader's distance fills the bar.
            double max = rankings.get(0).getWeekDistance();
            distanceBar.setMax(100);
            // Example: a leader at 12.5 km and this row at 5 km give 5 × 100 / 12.5 = 40, a 40%
            // bar. The max > 0 check keeps a leader with 0 km from dividing by zero, and shows 0
            // instead.
            distanceBar.setProgress(max > 0 ? (int) (ranking.getWeekDistance() * 100 / max) : 0);
            // "0.##" keeps at most two decimals and drops trailing zeros: 3.456 shows as "3.46"
            // and 5.0 as "5".
            distance.setText(new DecimalFormat("0.##").format(ranking.getWeekDistance()));
            distanceUnit.setText(R.string.km);

            // The listener is set on every bind, so a recycled row opens the owner it now shows.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows without an owner are drawn but do nothing when tapped.
                    if (owner == null) {
                        return;
                    }
                    // The Like carries only the owner's id, name and photo for the dashboard page.
                    Like like = new Like();
                    like.setId(String.valueOf(owner.id));
                    like.setName(owner.name);
                    like.setImgUrl(owner.photo_img);
                    ((MWMainActivity) mContext).replaceFragment(FragID.DASHBOARD, false, true, like);
                }
            });
            return v;
        }
    }
}
