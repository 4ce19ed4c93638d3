/*
 * Shows a list of friends for the user given by queryId, loaded by GetFriendListTask and drawn row
 * by row by FriendItemView. newInstance stores queryId both in the field and in the arguments, and
 * onViewCreated reads the arguments again, so a fragment recreated by the system still knows whose
 * friends to load. When the task finishes, the callback does nothing if the view is already gone.
 * A null list is reported as a network problem. Otherwise the adapter's rows are replaced, and an
 * empty list adds a single no-data footer.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.frgs.utils.GetFriendListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.FriendItemView;

import java.util.ArrayList;

/**
 * The friends of one user (of the signed-in user when the uid is null), each with a follow button;
 * a friend opens that user's home. A page of the friend screens, or a screen of its own for another
 * user's friends.
 */
public class FriendListFragment extends MWFragment {
    private static final String TAG = "FriendListFragment";

    private Context mContext;
    private String queryId = null;

    private ListView listView;
    private LinearLayout layoutLoading;
    private View noDataView;
    private FriendListAdapter adapter;

    public static FriendListFragment newInstance(String queryId) {
        FriendListFragment frag = new FriendListFragment();
        // Set directly as well as in the arguments; the arguments are what survives the fragment
        // being recreated.
        frag.queryId = queryId;
        Bundle args = new Bundle();
        args.putString("queryId", queryId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Another user's friends, opened from that user's home.
     */
    public static FriendListFragment newInstanceForFriends(String uid) {
        // Passes the uid on to newInstance unchanged, so it builds the same fragment.
        return newInstance(uid);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity doubles as the context for inflating, for the task and for the showMsg cast
        // in the callback.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.friendListFrag_list);
        layoutLoading = view.findViewById(R.id.friendListFrag_loadingLayout);
        // Inflated against the list for its layout parameters but not attached; it is added only
        // as a footer when the result is empty.
        noDataView = LayoutInflater.from(mContext).inflate(R.layout.item_no_data, listView, false);

        adapter = new FriendListAdapter();
        listView.setAdapter(adapter);
        // Arguments override the field, which is null after the system recreates the fragment.
        if (getArguments() != null) {
            queryId = getArguments().getString("queryId");
        }
        // Runs on every view creation, so returning to this fragment from the back stack loads the
        // list again.
        getFriends();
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
        return PageConsts.PAGE_ID_FRIENDS;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void getFriends() {
        layoutLoading.setVisibility(View.VISIBLE);
        GetFriendListTask task = new GetFriendListTask(mContext, queryId);
        task.setTaskCallback(new GetFriendListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Friend> friends) {
                // A null view means the fragment's view was destroyed before the task finished, so
                // its widgets must not be touched.
                if (getView() == null) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                // A null list is treated as a network failure, and the rows already shown are left
                // as they are.
                if (friends == null) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    return;
                }
                adapter.setFriends(friends);
                // The footer count check keeps a repeated empty result from adding a second
                // no-data footer.
                if (friends.isEmpty() && listView.getFooterViewsCount() == 0) {
                    // The footer is added as not selectable, so taps on the no-data view are
                    // ignored.
                    listView.addFooterView(noDataView, null, false);
                }
            }
        });
        task.execute();
    }

    private class FriendListAdapter extends BaseAdapter {
        private final ArrayList<Friend> friends = new ArrayList<>();

        /**
         * Replaces rather than appends: example, 4 rows then a result of 2 leaves 2 rows.
         */
        void setFriends(ArrayList<Friend> list) {
            friends.clear();
            friends.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row comes from a FriendItemView built with the recycled view and the friend at
            // this position.
            return new FriendItemView(mContext, convertView, friends.get(position)).getView();
        }
    }
}
