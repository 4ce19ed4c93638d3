/*
 * Searches friends by name and shows the results page by page in a ListView. A tap on the search
 * icon resets the adapter and runs the first request. Scrolling to the last row asks for the next
 * page, passing previousTotal to the task. Footer views show the loading state and a tap-to-retry
 * state. searchFriend and refreshList share isTaskRun and currentTask, so new calls are dropped
 * while a request runs and results from a superseded request are thrown away.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SearchFriendSimpleTask;
import com.miviria.hikingmap.views.FriendItemView;

import java.util.ArrayList;

public class FriendSearchFragment extends MWFragment{
    private View currentView;
    private Context mContext;

    private LinearLayout searchLayout;
    private ImageView searchImage;
    private EditText searchText;
    private ListView list;
    private ProgressBar loadBar;
    View mLoadingView, mNoNetworkView, mNoDataView;
    private InputMethodManager inputMethodManager;

    /**
     * Row counts from onScroll include any footer that is shown, so this value can count a footer
     * row. It is also passed to each new SearchFriendSimpleTask, and it is 0 for a fresh search.
     */
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Starting true means no page load is asked for before the first results have arrived.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private FriendSearchAdapter adapter;
    /**
     * Set by a fresh search so that the first result scrolls the list back to the top.
     */
    private boolean isReSearch = false;
    /**
     * Guard for searchFriend. refreshList clears it when a result arrives, and
     * resetAdapterAndListView clears it for a new search.
     */
    private boolean isTaskRun = false;
    /**
     * The most recently started task. Callbacks from any older task compare unequal and are
     * ignored.
     */
    private SearchFriendSimpleTask currentTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_friend_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard so it does not stay open after the fragment leaves the screen.
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }

    public static FriendSearchFragment newInstance(){
        FriendSearchFragment f = new FriendSearchFragment();
        return f;
    }

    private void findViews(View view){
        loadBar = view.findViewById(R.id.friendSearchFrag_loadBar);
        searchLayout = view.findViewById(R.id.friendSearchFrag_searchLayout);
        searchImage = view.findViewById(R.id.friendSearchFrag_searchImage);
        searchText = view.findViewById(R.id.friendSearchFrag_searchText);
        list = view.findViewById(R.id.friendSearchFrag_list);
        // The footers are inflated with no parent; the ListView takes them over when they are
        // added as footers.
        LayoutInflater inflater = (LayoutInflater) list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.item_loading, null);
        mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
        mNoDataView = inflater.inflate(R.layout.item_no_data, null);
    }

    private void initViews(){
        adapter = new FriendSearchAdapter();

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchName = searchText.getText().toString();
                // An empty query does nothing: the keyboard stays open and no request is sent.
                if(!TextUtils.isEmpty(searchName)){
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    // Resetting first clears the old rows and sets previousTotal to 0, so the new
                    // query starts from the first page.
                    resetAdapterAndListView();
                    loadBar.setVisibility(View.VISIBLE);
                    // The search bar is hidden while the spinner shows. refreshList restores both
                    // whatever the result.
                    searchLayout.setVisibility(View.GONE);
                    searchFriend(searchName);
                }
            }
        });
        // The footers are added before setAdapter so that ListView wraps the adapter in a
        // footer-aware adapter. On older platform versions, adding footers after setAdapter fails
        // without that wrapper. They are removed again at once so the list starts with no footer.
        list.addFooterView(mLoadingView);
        list.addFooterView(mNoNetworkView);
        list.addFooterView(mNoDataView);
        list.setAdapter(adapter);
        list.removeFooterView(mLoadingView);
        list.removeFooterView(mNoNetworkView);
        list.removeFooterView(mNoDataView);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: the first page returns 20 rows, so the total is 20 > 0+1 and
                // previousTotal becomes 20. The next load adds the loading footer, giving 21,
                // which is not > 21, so loading stays true. When 20 more rows arrive and the
                // footer is removed, the total is 40 > 21. The +1 leaves room for one footer row.
                if(loading){
                    if(totalItemCount > (previousTotal + 1)){
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // True when the last visible row is the last row, meaning the user has scrolled to
                // the bottom.
                if(!loading && (firstVisibleItem + visibleItemCount) == totalItemCount){
                    // load next page
                    String searchName = searchText.getText().toString();
                    if(!TextUtils.isEmpty(searchName)) {
                        list.addFooterView(mLoadingView);
                        searchFriend(searchName);
                        loading = true;
                    }
                }
            }
        });

        // Both footers retry the same query at the current previousTotal by swapping themselves
        // for the loading footer.
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchName = searchText.getText().toString();
                if(!TextUtils.isEmpty(searchName)){
                    list.removeFooterView(mNoNetworkView);
                    list.removeFooterView(mNoDataView);
                    list.addFooterView(mLoadingView);
                    searchFriend(searchName);
                }
            }
        });
        mNoDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchName = searchText.getText().toString();
                if(!TextUtils.isEmpty(searchName)){
                    list.removeFooterView(mNoNetworkView);
                    list.removeFooterView(mNoDataView);
                    list.addFooterView(mLoadingView);
                    searchFriend(searchName);
                }
            }
        });

    }

    private void resetAdapterAndListView(){
        loading = true;
        isReSearch = true;
        // Empties the adapter's existing list in place rather than replacing it.
        adapter.clear();
        adapter.notifyDataSetChanged();
        previousTotal = 0;
        // Clearing this lets a new search start even while an earlier request is still running.
        // currentTask then makes that earlier result be ignored.
        isTaskRun = false;
    }

    private void searchFriend(String searchName){
        // Only one request runs at a time; later calls are dropped, not queued, except that a new
        // search supersedes the running request.
        if(isTaskRun) return;
        isTaskRun = true;
        final SearchFriendSimpleTask task = new SearchFriendSimpleTask(mContext, searchName, previousTotal);
        currentTask = task;
        task.setupTaskCallback(new SearchFriendSimpleTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Friend> friendArrayList) {
                // A result from a superseded task is dropped, so it cannot mix old rows into a new
                // search.
                if(task != currentTask) return;
                refreshList(friendArrayList);
            }
        });
        task.execute();
    }

    /**
     * A null result shows the no-data footer, which acts as a retry button. The spinner is hidden
     * and the search bar shown in either case.
     */
    private void refreshList(ArrayList<Friend> list){
        // Cleared first so that the next scroll or retry can start a request.
        isTaskRun = false;
        this.list.removeFooterView(mLoadingView);
        loadBar.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        if(list == null) {
            this.list.addFooterView(mNoDataView);
            return;
        }

        // After the first page, rows are appended. Otherwise they replace the adapter contents.
        if(previousTotal > 0) {
            adapter.add(list, false);
        }else{
            adapter.add(list, true);
        }
        adapter.notifyDataSetChanged();
        // Only the first result of a new search jumps to the top. Later pages keep the scroll
        // position.
        if(isReSearch) {
            isReSearch = false;
            this.list.setSelection(0);
        }
    }

    /**
     * Backs the list with a single ArrayList of Friend. A null list counts as zero rows.
     */
    public class FriendSearchAdapter extends BaseAdapter{
        private ArrayList<Friend> _friend_list;

        public void add(ArrayList<Friend> friendArrayList, boolean isClearOrg){
            // The first call adopts the caller's list object as its backing list. Later calls copy
            // the items in. A null argument never clears existing rows, even when isClearOrg is
            // true.
            if(_friend_list == null) { _friend_list = friendArrayList; return; }
            if(isClearOrg && friendArrayList != null) _friend_list.clear();
            if(friendArrayList != null){
                _friend_list.addAll(friendArrayList);
            }
        }

        public void clear(){
            if(_friend_list != null) _friend_list.clear();
        }

        @Override
        public int getCount() {
            if(_friend_list != null) return _friend_list.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list returns null instead of throwing.
            if(position >= 0 && position < _friend_list.size())
                return _friend_list.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change when rows are cleared or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Friend f = (Friend) getItem(position);
            FriendItemView v = new FriendItemView(mContext, convertView, f);
            return v.getView();
        }
    }

    /**
     * Returns 0 as its message id, and msgDispatch ignores every message it receives.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
