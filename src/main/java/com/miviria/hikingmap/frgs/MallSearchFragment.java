/*
 * Shows store categories loaded by GetStoreCategoriesTask under a search field, and opens the
 * MW_MALL_GROUP_LIST fragment with any non-empty search term. A search starts from the field's
 * right drawable or from the Enter key; both go through getSearchName, which hides the keyboard,
 * switches screens and clears the field. A text watcher hides the category list on most edits and
 * shows it again when an edit inserts nothing at position 0, such as clearing the field, so the
 * list returns after each search. The preferences and input method manager come from the host
 * MWMainActivity in onAttach.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMallCategory;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetStoreCategoriesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.CustomEditText;

import java.util.ArrayList;

public class MallSearchFragment extends MWFragment {
    private static final String TAG = "MallSearchFragment";

    //for context
    private Context mContext;
    private MwPref mwPref;

    //init views
    private CustomEditText searchKey;
    private ProgressBar layoutLoading;
    private RecyclerView recyclerList;
    private AdapterMallCategory adapterMallCategory;
    private InputMethodManager inputMethodManager;
    /**
     * Saved in onViewCreated to supply the window token that hideSoftInputFromWindow needs.
     */
    private View currentView;

    public static MallSearchFragment newInstance() { return new MallSearchFragment(); }

    @Override
    public void onResume(){
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    /**
     * The preferences and the InputMethodManager are fetched here, before any view exists; the
     * cast requires the host to be an MWMainActivity.
     */
    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        this.mContext = context;
        //get pref from main activity
        this.mwPref = ((MWMainActivity)context).getPref();
        //init input method manager
        this.inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_search, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        currentView = view;

        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }


    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_SEARCH;
    }

    private void findViews(View view){
        recyclerList = view.findViewById(R.id.fragMallSearch_list);
        layoutLoading = view.findViewById(R.id.fragMallSearch_loading);
        searchKey = view.findViewById(R.id.fragMallSearch_key);
    }

    private void initViews(){
        recyclerList.setHasFixedSize(true);
        adapterMallCategory = new AdapterMallCategory(mContext, new ArrayList<>());
        recyclerList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerList.setAdapter(adapterMallCategory);

        // Categories start loading before the listeners below are attached; the loading bar is
        // hidden only from the task callback.
        getStoreCategories();

        //for search key
        searchKey.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
            @Override
            public void onClick(CustomEditText.DrawableClickListener.DrawablePosition target) {
                // Only the right drawable starts a search; taps on any other drawable position are
                // ignored.
                switch (target){
                    case RIGHT:
                        getSearchName();
                        break;
                    default:
                        break;
                }
            }
        });
        searchKey.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking ACTION_DOWN runs the search once per press, and returning true consumes
                // that event so the field's own Enter handling does not also run; the matching
                // ACTION_UP returns false.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    getSearchName();
                    return true;
                }
                return false;
            }
        });
        searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a first letter gives start 0, count 1 and hides the list; deleting the
                // only letter gives start 0, count 0 and shows it; setText("") on "abc" also gives
                // start 0, count 0; deleting a letter at position 3 gives start 3 and keeps the
                // list hidden.
                if(start == 0 && count == 0){
                    recyclerList.setVisibility(View.VISIBLE);
                }else{
                    recyclerList.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The text is read before the field is cleared; an empty term only hides the keyboard and
     * clears the field.
     */
    private void getSearchName(){
        String searchName = searchKey.getText().toString();
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

        if(!TextUtils.isEmpty(searchName)){
            ((MWMainActivity) mContext).replaceFragment(
                    FragUtils.FragID.MW_MALL_GROUP_LIST,
                    false,
                    true,
                    searchName);
        }
        // Runs whether or not a search happened, and through the text watcher it makes the
        // category list visible again.
        searchKey.setText("");
    }

    private void getStoreCategories(){
        GetStoreCategoriesTask task = new GetStoreCategoriesTask(mContext);
        task.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean task, ArrayList<MallCategory> mallCategories) {
                if(task){
                    refreshCategories(mallCategories);
                }
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }
    
    /**
     * Removes only the first category whose id equals 1 and passes the rest to the adapter, so ids
     * [1, 4, 1] become [4, 1]. The break right after remove is required, because continuing the
     * for-each over a list that was just changed would throw ConcurrentModificationException. A
     * null or empty result adds nothing.
     */
    private void refreshCategories(ArrayList<MallCategory> mallCategories){
        //delete category no.1
        if(mallCategories != null && mallCategories.size() > 0){
            for(MallCategory mallCategory : mallCategories) {
                if(mallCategory.getId() == 1){
                    mallCategories.remove(mallCategory);
                    break;
                }
            }
            adapterMallCategory.add(mallCategories, true);
        }


    }
}
