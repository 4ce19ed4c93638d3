/*
 * Drives the club tab. onViewCreated looks up the views, wires the create and search controls,
 * registers a local broadcast receiver, then starts the ads request and the club request.
 * GetMyClubTask delivers the user's clubs to GroupListAdapter, which marks where the invited clubs
 * begin, and the empty layout and the list swap visibility on the result. The receiver reruns the
 * same club request on PREF_REFRESH_CLUBINFO, which GroupMembersFragment sends after removing a
 * member. onDestroyView unregisters it, so each created view holds one registration.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetMyClubTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowAdsBoardTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.GroupItemView;
import com.miviria.hikingmap.views.PlatformWebView;

import java.util.ArrayList;

/**
 * The "group" tab: the user's clubs followed by the clubs that invited the user, an ads board, a
 * search by club id and the ways to create a club. The list reloads whenever a club view reports a
 * change (PREF_REFRESH_CLUBINFO).
 */
public class GroupListFragment extends MWFragment {
    private static final String TAG = "GroupListFragment";

    private Context mContext;

    private EditText editTextSearch;
    private ImageView imageViewAdd;
    /**
     * Hidden in initViews; it only gets content when the ads request returns a board.
     */
    private PlatformWebView adsBoard;
    private ListView listView;
    private ProgressBar loadBar;
    private LinearLayout layoutEmpty;
    private LinearLayout layoutEmptyFriend, layoutEmptyRunGroup, layoutEmptyFamily, layoutEmptyColleague;

    private GroupListAdapter adapter;
    /**
     * Non-null between onViewCreated and onDestroyView, and cleared there so it is not
     * unregistered twice.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since initViews and both request callbacks use the fields it
        // sets.
        findViews(view);
        initViews();
        registerRefreshReceiver();
        showAdsBoard();
        getMyClubs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerRefreshReceiver in onViewCreated. Without it, each new view would add
        // another registration, and each broadcast would start one club request per registration.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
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
        return PageConsts.PAGE_ID_GROUP_LIST;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void findViews(View view) {
        editTextSearch = view.findViewById(R.id.fragMwGroupList_search);
        imageViewAdd = view.findViewById(R.id.fragMwGroup_add);
        adsBoard = view.findViewById(R.id.fragMwGroupList_adsBoard);
        listView = view.findViewById(R.id.fragMwGroupList_listView);
        loadBar = view.findViewById(R.id.fragMwGroupList_loadBar);
        layoutEmpty = view.findViewById(R.id.fragMwGroupList_empty);
        layoutEmptyFriend = view.findViewById(R.id.fragMwGroupList_emptyFriend);
        layoutEmptyRunGroup = view.findViewById(R.id.fragMwGroupList_emptyRunGroup);
        layoutEmptyFamily = view.findViewById(R.id.fragMwGroupList_emptyFamily);
        layoutEmptyColleague = view.findViewById(R.id.fragMwGroupList_emptyColleague);
    }

    private void initViews() {
        adapter = new GroupListAdapter();
        listView.setAdapter(adapter);
        adsBoard.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.GONE);

        // One listener serves the add icon and all four empty-state shortcuts, so each of them
        // opens the club creation screen with no argument.
        View.OnClickListener createListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) mContext).replaceFragment(FragID.GROUP_CREATE, false, true, null);
            }
        };
        imageViewAdd.setOnClickListener(createListener);
        layoutEmptyFriend.setOnClickListener(createListener);
        layoutEmptyRunGroup.setOnClickListener(createListener);
        layoutEmptyFamily.setOnClickListener(createListener);
        layoutEmptyColleague.setOnClickListener(createListener);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on the keyboard's search or done action, or on an Enter key
                // event. Anything else returns false so the edit text handles it normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchClub(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens the club whose id was typed; the detail screen reports a club that does not exist. Text
     * that is not a number cannot be a club id.
     */
    private void searchClub(String clubId) {
        if (TextUtils.isEmpty(clubId)) {
            return;
        }
        // The keyboard is hidden before the digit check, so it also closes when the search is
        // refused. An empty query returns earlier and leaves it open.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
        if (!TextUtils.isDigitsOnly(clubId)) {
            ((MWMainActivity) mContext).showMsg(R.string.toast_msg_search_failed);
            return;
        }
        ((MWMainActivity) mContext).replaceFragment(FragID.GROUP_DETAIL_NEW, false, true, clubId);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs the full club request again, replacing the whole list rather than updating
                // one club.
                getMyClubs();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver, new IntentFilter(MwPref.PREF_REFRESH_CLUBINFO));
    }

    private void showAdsBoard() {
        ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_club");
        task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOk, AdsBoard board) {
                // Nothing is drawn if the request failed, returned no board, or finished after the
                // view was destroyed.
                if (isOk && board != null && getView() != null) {
                    adsBoard.refreshWebView(board);
                }
            }
        });
        task.execute();
    }

    private void getMyClubs() {
        GetMyClubTask task = new GetMyClubTask(mContext);
        task.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<Group> infos) {
                if (getView() == null) {
                    // The screen was left before the answer came.
                    return;
                }
                // The bar is hidden on both outcomes. On failure the list keeps what it showed
                // before and only the toast appears.
                loadBar.setVisibility(View.GONE);
                if (!isSuccess) {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    return;
                }
                // The adapter gets the list even when it is null or empty; it then clears itself,
                // and the empty layout with its create shortcuts replaces the list.
                adapter.setGroups(infos);
                boolean empty = infos == null || infos.isEmpty();
                layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        });
        task.execute();
    }

    /**
     * My clubs first, then the inviting clubs; the first inviting club carries the section header.
     */
    public class GroupListAdapter extends BaseAdapter {
        /**
         * Kept in the order received and never sorted here, so the header logic below depends on
         * the order the task returns.
         */
        private final ArrayList<Group> groups = new ArrayList<>();

        public void setGroups(ArrayList<Group> list) {
            groups.clear();
            if (list != null) {
                groups.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Group group = groups.get(position);
            GroupItemView itemView = new GroupItemView(mContext, convertView, group);
            // Only the first row of each run of invited clubs gets a header. With levels
            // supervisor, member, invited, invited, position 2 gets it and position 3 does not.
            itemView.sectionHeader(isFirstInvited(position));
            return itemView.getView();
        }

        private boolean isFirstInvited(int position) {
            // A club without the invited level never carries the header, and an invited club at
            // position 0 always does.
            if (groups.get(position).getLevel_in_club() != Group.CLUB_HAVE_INVITED) {
                return false;
            }
            // If invited clubs were interleaved with other clubs, each run of them would start
            // with its own header.
            return position == 0 || groups.get(position - 1).getLevel_in_club() != Group.CLUB_HAVE_INVITED;
        }
    }
}
