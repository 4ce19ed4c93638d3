/*
 * Shows the user's wish list in a vertical list. initViews sets the back row to pop the back stack
 * and shows the loading layout. It then gives the RecyclerView an empty AdapterWishlist and starts
 * GetWishlistTask. The task's callback hands the items to the adapter when the request succeeds
 * and hides the loading layout in every case.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterWishlist;
import com.miviria.hikingmap.datas.WishItem;
import com.miviria.hikingmap.frgs.utils.GetWishlistTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The products the user tracks in the mall. Rows open the product and can be removed (see
 * AdapterWishlist).
 */
public class MwMallWishListFragment extends MWFragment {
    private static final String TAG = "MwMallWishListFragment";

    private Context mContext;

    /**
     * Back row; a click pops the activity's fragment back stack.
     */
    private LinearLayout layoutBack;
    private LinearLayout layoutLoading;
    private RecyclerView recyclerView;
    private AdapterWishlist adapterWishlist;

    public static MwMallWishListFragment newInstance() {
        return new MwMallWishListFragment();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_WISH_LIST;
    }

    @Override
    public void msgDispatch(Message msg) {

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
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mw_mall_wish_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        layoutBack = (LinearLayout) v.findViewById(R.id.fragMallWishList_back);
        layoutLoading = (LinearLayout) v.findViewById(R.id.fragMallWishList_loadingLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.fragMallWishList_recyclerView);
    }

    private void initViews() {
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Visible from here until the task's callback runs.
        layoutLoading.setVisibility(View.VISIBLE);
        // Starts empty; items arrive only through add in the callback.
        adapterWishlist = new AdapterWishlist(mContext, new ArrayList<WishItem>());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterWishlist);

        // Runs once per view creation, so each visit reloads the whole list.
        getWishlist();
    }

    private void getWishlist() {
        GetWishlistTask task = new GetWishlistTask(mContext);
        task.setTaskCallback(new GetWishlistTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<WishItem> wishItems) {
                if (isSuccess) {
                    // The items go to the adapter with the flag set to true; an empty list just
                    // shows no rows, because this page has no empty text.
                    adapterWishlist.add(wishItems, true);
                }
                // Hidden on failure too, which leaves an empty list and no error text.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }
}
