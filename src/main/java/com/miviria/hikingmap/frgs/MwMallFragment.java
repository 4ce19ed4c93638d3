/*
 * Builds the store's top screen: a tab strip over a ViewPager whose pages come from the categories
 * fetched by GetStoreCategoriesTask, plus bottom buttons that switch to the wish list, the map,
 * the member page or the cart through MWMainActivity.replaceFragment. Setup runs from
 * onViewCreated through findViews and then initViews, which stops early when there is no network.
 * A cart item count from GetCartItemsCountTask is stored in the static MwPref.cartItemsCount,
 * shown as a badge on the cart button and broadcast. The host must be MWMainActivity, since
 * onAttach, the button handlers and the onResume/onPause calls all cast to it.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMall;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetCartItemsCountTask;
import com.miviria.hikingmap.frgs.utils.GetStoreCategoriesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.BadgeView;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mall page - Top Nav
 */

public class MwMallFragment extends MWFragment {
    private static final String TAG = "MwMallFragment";
    private static final Boolean DEBUG = Boolean.TRUE;
    /**
     * A constant true, so the cart button opens the in-app cart fragment; the web-view route in
     * toMallCart runs only when this is false.
     */
    private static final Boolean NATIVE = Boolean.TRUE;

    /** Core */
    private Context mContext;
    private MwPref mwPref;

    /** Adapter */
    private AdapterMall adapterMall;

    /** Tabs */
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /** Bottom Buttons */
    private RadioGroup radioGroup;
    private RadioButton buttonWishList, buttonBackMw, buttonHome, buttonMember, buttonCart;

    /** Cart Items Count */
    private BadgeView badgeViewCart;

    /** Views */
    private ProgressBar layoutLoading;

    public MwMallFragment() {
        // Required empty public constructor
    }

    public static MwMallFragment newInstance() {
        MwMallFragment fragment = new MwMallFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The preference object comes from the host activity, so attaching to any other activity
        // type fails with a ClassCastException.
        mwPref = ((MWMainActivity)activity).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.frag_mw_mall, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view){
        viewPager = view.findViewById(R.id.fragMwMall_viewPager);
        tabStrip = view.findViewById(R.id.fragMwMall_pagerTab);
        radioGroup = view.findViewById(R.id.fragMwMall_radioGroup);
        buttonBackMw = view.findViewById(R.id.fragMwMall_backMw);
        buttonHome = view.findViewById(R.id.fragMwMall_home);
        buttonMember = view.findViewById(R.id.fragMwMall_member);
        buttonCart = view.findViewById(R.id.fragMwMall_cart);
        layoutLoading = view.findViewById(R.id.fragMwMall_loading);
        buttonWishList = view.findViewById(R.id.fragMwMall_wishList);

        // The badge is anchored on the cart button and starts hidden; refreshBadgeViewCart shows
        // it only for a positive count.
        badgeViewCart = initBadgeView(buttonCart);
        badgeViewCart.hide();
    }

    private BadgeView initBadgeView(RadioButton radioButton){
        BadgeView badgeView = new BadgeView(mContext, radioButton);
        badgeView.setTextSize(14);
        badgeView.setBackgroundResource(R.drawable.ic_dot_red);
        badgeView.setBadgePosition(9);
        badgeView.setVisibility(View.VISIBLE);
        return badgeView;
    }

    private void initViews(){
        buttonHome.setVisibility(View.GONE);
        // With no connection a toast is shown and setup stops here: the spinner is hidden, but no
        // click listeners, tab styling, categories or cart count are set up.
        if(!GdInternet.isConnect(mContext)){
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            layoutLoading.setVisibility(View.GONE);
            return;
        }
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabStrip.setTextColor(Color.BLACK);
        buttonWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_WISH_LIST, false, true, null);
            }
        });
        buttonBackMw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MAP, false, true, null);
            }
        });
        buttonCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NATIVE){
                    toMallCartNew();
                }else{
                    toMallCart();
                }
            }
        });
        buttonMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMemberInfo();
            }
        });

        // The two requests run independently; refreshBadgeViewCart first shows the count already
        // stored in MwPref, and getCartItemsCount replaces it when a fresh count arrives.
        getStoreCategories();
        getCartItemsCount();
        refreshBadgeViewCart();
    }

    private void prepareSearch(){
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_SEARCH_PRODUCT, false, true, null);
    }

    private void getCartItemsCount(){
        //Fetch cart items count
        GetCartItemsCountTask task = new GetCartItemsCountTask(mContext);
        task.setTaskCallback(new GetCartItemsCountTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, int cartItemsCount) {
                if(isSuccess){
                    //Check Items Count
                    refreshItemsCount(cartItemsCount);
                }
                // The spinner is hidden whether or not the count request succeeded; the categories
                // request never touches it.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshItemsCount(int count){
        //Refresh Main Item Count
        MwPref.cartItemsCount = count;
        refreshBadgeViewCart();

        //Broadcast the new count
        Intent intent = new Intent();
        // The action and the extra key are both PREF_CART_ITEMS_COUNT; a receiver must register
        // for that action to get the count as an int extra.
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    public void refreshBadgeViewCart(){
        int tmpCount = MwPref.cartItemsCount;
        // Hidden first, then shown only for a positive count: e.g. 3 shows "3", while 0 or a
        // negative value leaves the badge hidden.
        badgeViewCart.hide();
        if(tmpCount > 0){
            badgeViewCart.setText(String.valueOf(tmpCount));
            badgeViewCart.show();
        }
    }

    private void toMemberInfo(){
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MW_MALL_MEMBER, false, true, null);
    }

    private void toMallCartNew(){
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MALL_CART, false, true, null);
    }

    private void toMallCart(){
        try {
            JSONObject tmpObj = new JSONObject();
            // The command is a JSON object with cmd, auth and url, and its text is sent to
            // UtilsMgr.sendMwAppCmd after an "mwapp:" prefix; a JSONException is only printed.
            tmpObj.put("cmd", "webview");
            tmpObj.put("auth", "1");
            tmpObj.put("url", "https://www.shop.example/hiking/cart-app");
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + tmpObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getStoreCategories(){
        GetStoreCategoriesTask task = new GetStoreCategoriesTask(mContext);
        task.setTaskCallback(new GetStoreCategoriesTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MallCategory> data) {
                // A failed request leaves the pager and tabs as they were.
                if(isSuccess){
                    refreshCategories(data);
                }
            }
        });
        task.execute();
    }

    private void refreshCategories(ArrayList<MallCategory> temp){
        // isAdded guards against the asynchronous result arriving after the fragment has left its
        // activity, where getChildFragmentManager cannot be used; a null or empty list changes
        // nothing.
        if(isAdded() && temp != null && temp.size() > 0){
            ArrayList<Fragment> frags = new ArrayList<>();
            /** Add Fragments For Viewer Pager */
            int tmpSize = temp.size();
            for(int i = 0; i < tmpSize; i++){
                MallCategory tmpMallCategory = temp.get(i);
                if(tmpMallCategory != null){
                    // The category with id 1 becomes the store home page; every other category
                    // gets its own product grid, and null entries get no page.
                    if(tmpMallCategory.getId() == 1){
                        frags.add(MwMallHomeFragment.newInstance());
                    }else{
                        frags.add(MwMallContentFragment.newInstance(tmpMallCategory));
                    }
                }
            }
            // The adapter is built once and later results go to addNew; the pager gets the adapter
            // before tabStrip.setViewPager so the strip can read the tabs from it.
            if(adapterMall == null){
                adapterMall = new AdapterMall(getChildFragmentManager(), temp, frags);
            }else{
                adapterMall.addNew(temp, frags);
            }
            viewPager.setAdapter(adapterMall);

            tabStrip.setViewPager(viewPager);
        }
    }

    public void resetBottomStatus(){
        // Requests a garbage collection, then unchecks the member and cart buttons; the other
        // bottom buttons keep their state.
        System.gc();
        buttonMember.setChecked(false);
        buttonCart.setChecked(false);
    }

    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what){
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL;
    }
}
