/*
 * Presents an onboarding pager of five pages with a row of dot indicators that follows it. Pages 0
 * to 3 each show one drawable from mResources with a title and tip, while the last page shows a
 * login button instead. Swipes and dot taps both go through refreshDots, which sets the pager item
 * and marks exactly one dot as selected. Pressing the login button sets a flag in MwPref and, half
 * a second later, pops the fragment back stack.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.utils.DotImageView;

public class PresentAppFragment extends MWFragment {
    private static final String TAG = "PresentAppFragment";

    private DotImageView dotImageView;
    private DotImageView[] dots;
    private Context mContext;
    private ViewPager viewPager;
    private LinearLayout layoutDots;

    private MwPref mwPref;

    /**
     * The array length sets both the page count and the dot count. The last entry is never drawn,
     * because its page shows the login layout instead.
     */
    private int[] mResources = {R.drawable.ic_present_1, R.drawable.ic_present_2,
            R.drawable.ic_present_3, R.drawable.ic_present_4, R.drawable.ic_present_5};

    public static PresentAppFragment newInstance() {
        PresentAppFragment fragment = new PresentAppFragment();
        return fragment;
    }

    /**
     * The fragment is registered with the host activity only while resumed, and onPause removes
     * it, so the two calls must stay paired.
     */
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The activity must be an MWMainActivity, or the cast throws ClassCastException.
        mwPref = ((MWMainActivity) activity).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_present_app, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        findViews(v);
        initViews();
    }

    private void findViews(View v){
        viewPager = v.findViewById(R.id.fragPresentApp_viewPager);
        layoutDots = v.findViewById(R.id.fragPresentApp_dots);
    }

    private void initViews(){

        // mContext was set in onAttach, which runs before onViewCreated, so the adapter gets a
        // non-null context.
        PresentImageAdapter adapter = new PresentImageAdapter(mContext);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refreshDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One dot is made per page, and each is built with its index so its click listener can
        // report which page to show.
        int count = mResources.length;
        dots = new DotImageView[count];
        for(int i=0; i < count; i++){
            dotImageView = new DotImageView(mContext, null, i);
            dotImageView.setOnClickListener(new DotImageView.DotClickListener() {
                @Override
                public void onClick(int index) {
                    refreshDots(index);
                }
            });

            layoutDots.addView(dotImageView);
            dots[i] = dotImageView;
        }

        // This makes the first dot start out selected and places the pager on page 0.
        refreshDots(0);
    }

    /**
     * Drives both the pager and the dots, so it serves swipes and dot taps alike; index 2, for
     * example, selects dot 2 and clears the other four. The dots array must be built before the
     * first call, and only an index within 0 to dots.length-1 selects a dot.
     */
    private void refreshDots(int index){
        viewPager.setCurrentItem(index);

        for(int i=0; i < dots.length; i++){
            DotImageView dot = dots[i];
            if(i == index){
                dot.setSelectStatus(true);
            }else {
                dot.setSelectStatus(false);
            }
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_GROUP_SETUP;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    /**
     * Each page is inflated fresh in instantiateItem. The view fields are overwritten on every
     * call, so they refer only to the most recently built page and cannot be used to reach other
     * pages.
     */
    class PresentImageAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        RelativeLayout layoutLogin;
        RelativeLayout layoutNormal;
        ImageView imageViewNormal;
        ImageView imageViewLogin;
        TextView textViewNormalTitle;
        TextView textViewNormalTip;
        Button buttonLogin;

        public PresentImageAdapter(Context mContext){
            this.mContext = mContext;
            this.mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of item_present_image_new to be a RelativeLayout;
            // destroyItem relies on the same cast.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.item_present_image_new, container, false);

            layoutNormal = itemView.findViewById(R.id.itemPresentImageNew_normal);
            layoutLogin = itemView.findViewById(R.id.itemPresentImageNew_login);
            imageViewNormal = itemView.findViewById(R.id.itemPresentImageNew_normalImage);
            imageViewLogin = itemView.findViewById(R.id.itemPresentImageNew_loginImage);
            textViewNormalTitle = itemView.findViewById(R.id.itemPresentImageNew_normalTitle);
            textViewNormalTip = itemView.findViewById(R.id.itemPresentImageNew_normalTip);
            buttonLogin = itemView.findViewById(R.id.itemPresentImageNew_loginButton);

            // Both layouts are hidden first and exactly one is shown below, so a page never shows
            // the feature content and the login panel together.
            layoutNormal.setVisibility(View.GONE);
            layoutLogin.setVisibility(View.GONE);

            // The last page shows the login button instead of a feature image.
            if(position == mResources.length-1) {
                layoutLogin.setVisibility(View.VISIBLE);
                buttonLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareLogin();
                    }
                });
            }else {
                layoutNormal.setVisibility(View.VISIBLE);

                int titleStringId;
                int tipStringId;

                // Positions 0 to 2 have their own strings. Any other non-last position uses the
                // watch strings, and with five pages that is only position 3.
                if(position == 0){
                    titleStringId = R.string.item_present_share_title;
                    tipStringId = R.string.item_present_share_tip;
                }else if(position == 1){
                    titleStringId = R.string.item_present_record_title;
                    tipStringId = R.string.item_present_record_tip;
                }else if(position == 2){
                    titleStringId = R.string.item_present_medal_title;
                    tipStringId = R.string.item_present_medal_tip;
                }else {
                    titleStringId = R.string.item_present_watch_title;
                    tipStringId = R.string.item_present_watch_tip;
                }

                imageViewNormal.setImageResource(mResources[position]);
                textViewNormalTitle.setText(mContext.getString(titleStringId));
                textViewNormalTip.setText(mContext.getString(tipStringId));
            }

            container.addView(itemView);
            return itemView;
        }

        /**
         * The flag is set before the delayed pop is scheduled. new Handler() binds to the calling
         * thread's looper, which here is the thread that handles the button click. mContext must
         * be a FragmentActivity, or the cast in run throws ClassCastException.
         */
        private void prepareLogin(){
            mwPref.setPrefPresentApp();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((FragmentActivity) mContext).getSupportFragmentManager().popBackStack();
                }
            }, 500);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same RelativeLayout cast as isViewFromObject applies here.
            container.removeView((RelativeLayout) object);
        }
    }
}
