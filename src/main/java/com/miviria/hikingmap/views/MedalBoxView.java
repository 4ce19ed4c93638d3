/*
 * Builds a titled grid box of medal owners. The constructor sizes each cell from the display
 * width, inflates item_view_medal_box, and fills a five-column RecyclerView backed by
 * AdapterMedalView. The header adds the signed-in user's name and ranking when that user appears
 * in the list. The grid is given at most ten entries. The context must be an MWMainActivity,
 * because both the preference lookup and the ranking navigation cast to it.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMedalView;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class MedalBoxView extends LinearLayout {

    private static final String TAG = MedalBoxView.class.getSimpleName();

    /**
     * Cell height as a multiple of cell width.
     */
    private static final double SPLIT_MEDAL_H = 1.2;
    /**
     * Number of grid columns. Each cell's width is the display width divided by this count.
     */
    private static final int SPLIT_MEDAL = 5;

    private ArrayList<MedalOwner> mList;
    private Context mContext;

    private TextView textView;
    private RecyclerView recyclerView;

    int medalWidth;
    int medalHeight;

    private MwPref mwPref;
    private AdapterMedalView adapterMedalView;

    private String title;

    public MedalBoxView(Context context, AttributeSet attrs, String title, ArrayList<MedalOwner> mList) {
        super(context, attrs);

        inflate(getContext(), R.layout.item_view_medal_box, this);

        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
        this.mList = mList;
        this.title = title;

        // Example: a display width of 360 gives 360 / 5 = 72 before the dp-to-pixel conversion. A
        // resulting width of 100 makes the height 120. Both sizes must be set before initViews,
        // which hands them to the adapter.
        medalWidth = (int) mwPref.convertDpToPixel(mwPref.getDisplayWidth() / (float) SPLIT_MEDAL);
        medalHeight = (int) (medalWidth * SPLIT_MEDAL_H);

        findViews();
        initViews();
    }

    private void findViews() {
        textView = (TextView) findViewById(R.id.itemViewMedalBox_header);
        recyclerView = (RecyclerView) findViewById(R.id.itemViewMedalBox_list);
    }

    private void initViews() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, SPLIT_MEDAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter starts empty and is filled at the end of initViews.
        adapterMedalView = new AdapterMedalView(mContext, new ArrayList(), medalWidth, medalHeight);
        recyclerView.setAdapter(adapterMedalView);
        adapterMedalView.setupAdapterListener(new AdapterMedalView.AdapterListener() {
            @Override
            public void seeMoreRanking() {
                MWMainActivity mainActivity = (MWMainActivity) mContext;
                // The ranking page gets the full owner list, not the nine-entry slice shown in the
                // grid.
                mainActivity.replaceFragment(FragUtils.FragID.PEAK_RANKING, false, true, mList);
            }
        });

        Log.e(TAG, "mList>> " + mList.size());

        UserProfile userProfile = mwPref.getUserProfile();

        int myRanking = 0;

        // The profile uid string is parsed to an int for each owner. If several owners match, the
        // last one's ranking wins. A value of 0 means the user is not in the list, which selects
        // the title-only header.
        for (MedalOwner owner : mList) {
            if (owner.getUid() == Integer.parseInt(userProfile.uid)) {
                myRanking = owner.getRanking();
            }
        }

        if (myRanking > 0) {
            textView.setText(String.format("%s        %s: %d", title, userProfile.name, myRanking));
        }
        else{
            textView.setText(String.format("%s", title));
        }


        // Lists of nine or fewer owners go to the adapter unchanged. Longer lists are cut to nine,
        // and a null is appended as a tenth item.
        if(mList.size() > 9){
            // Show the first nine owners plus a "more" entry
            ArrayList subList = new ArrayList(mList.subList(0, 9));
            subList.add(null);

            if (adapterMedalView != null)
                adapterMedalView.add(subList, true);
        }else {
            if (adapterMedalView != null)
                adapterMedalView.add(mList, true);
        }
    }
}
