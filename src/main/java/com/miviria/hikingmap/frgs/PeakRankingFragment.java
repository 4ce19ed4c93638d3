/*
 * Shows who holds a peak medal, either as a grid of owners or as one box per year. One of three
 * factory methods sets a single field (`medal`, `medalOwners` or `jsonObjectAll`), and that field
 * decides the layout. `onAttach` caches the context and prefs, and `onViewCreated` finds the
 * views, sizes the medal cells and builds the grid adapter before `updateMedalList` fills the
 * screen. While `GET_ALL` is false, the list comes only from the data handed in at creation, and
 * `refreshRankList` is not reached.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMedalView;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetOsmPeakRankTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.MedalBoxView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PeakRankingFragment extends MWFragment {
    private static final String TAG = PeakRankingFragment.class.getSimpleName();
    private Context mContext;

    // UI
    private LinearLayout layoutBack;
    private TextView textViewPeakName;
    private TextView textViewPeakRank;
    private RecyclerView recyclerViewMedals;
    private LinearLayout layoutLoading;
    private LinearLayout layoutList;

    MwPref mwPref;

    /**
     * Number of grid columns, and the divisor that turns the display width into the width of one
     * medal cell.
     */
    private static final int SPLIT_MEDAL = 5;
    /**
     * Ratio of cell height to cell width.
     */
    private static final double SPLIT_MEDAL_H = 1.2;

    /**
     * Chooses the path in `updateMedalList`. True fetches the ranking through
     * `GetOsmPeakRankTask`; false uses the owners already held in memory.
     */
    private static final Boolean GET_ALL = false;

    /**
     * Keys are year strings, and each value is a string that `MedalOwner.getInstances` parses. It
     * is read only when neither `medal` nor `medalOwners` yields any owners.
     */
    private JSONObject jsonObjectAll;

    /**
     * Computed in `initViews` before `initAdapter`, which passes both sizes to the adapter. Moving
     * the sizing after `initAdapter` would hand the adapter zeros.
     */
    int medalHeight;
    int medalWidth;

    // List Data
    private ArrayList<MedalOwner> medalOwners;
    /**
     * When set, this takes precedence over `medalOwners` in `updateMedalList`.
     */
    private Medal medal;

    private AdapterMedalView adapterMedalView;

    public PeakRankingFragment() {
    }

    /**
     * Grid of owners taken from one medal, whose content also supplies the first peak name shown.
     */
    public static PeakRankingFragment newInstance(Medal medal) {
        Log.e(TAG, "newInstance");
        PeakRankingFragment pr = new PeakRankingFragment();
        pr.medal = medal;
        return pr;
    }

    /**
     * Grid built from a ready list of owners. The title comes from the first owner.
     */
    public static PeakRankingFragment newInstanceArr(ArrayList<MedalOwner> mos) {
        Log.e(TAG, "newInstanceArr");
        PeakRankingFragment pr = new PeakRankingFragment();
        pr.medalOwners = mos;
        return pr;
    }

    /**
     * Per-year view, built from a JSON object keyed by year.
     */
    public static PeakRankingFragment newInstanceObj(JSONObject obj) {
        Log.e(TAG, "newInstanceObj");
        PeakRankingFragment pr = new PeakRankingFragment();
        pr.jsonObjectAll = obj;
        return pr;
    }

    /**
     * The host must be a `MWMainActivity`. The cast throws `ClassCastException` for any other
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_peak_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    /**
     * Registers this fragment with the activity only while it is resumed. `onPause` removes it, so
     * the two calls must stay paired.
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

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragPeakRanking_back);
        textViewPeakName = view.findViewById(R.id.fragPeakRanking_peakName);
        textViewPeakRank = view.findViewById(R.id.fragPeakRanking_peakRank);
        recyclerViewMedals = view.findViewById(R.id.fragPeakRanking_list);
        layoutLoading = view.findViewById(R.id.fragPeakRanking_loadingLayout);
        layoutList = view.findViewById(R.id.fragPeakRanking_listAll);
    }

    /**
     * Both the grid and the year list start hidden, with the loader showing, until
     * `updateMedalList` picks which one to reveal.
     */
    private void initViews() {
        recyclerViewMedals.setVisibility(View.GONE);
        layoutList.setVisibility(View.GONE);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        layoutLoading.setVisibility(View.VISIBLE);

        // With a display width of 360, each cell gets 360/5 = 72 dp. If `convertDpToPixel` returns
        // 144 for that, the height is (int)(144*1.2) = 172.
        float w = mwPref.getDisplayWidth();
        medalWidth = (int) mwPref.convertDpToPixel((w / (float) SPLIT_MEDAL));
        medalHeight = (int) (medalWidth * SPLIT_MEDAL_H);

        initAdapter();

        // This name is overwritten by the first owner's title when owners exist.
        if (medal != null) {
            if (medal.getContent() != null) {
                textViewPeakName.setText(medal.getContent().getMedalName());
            }
        }

        updateMedalList();
    }

    private void updateMedalList() {
        // This branch needs `medal` to be set, because it reads the link id from it. The result
        // arrives through the callback, and only a successful result reaches `refreshRankList`.
        if (GET_ALL) {
            long linkId = medal.getLinkId();
            GetOsmPeakRankTask task = new GetOsmPeakRankTask(mContext, linkId);
            task.setTaskCallback(new GetOsmPeakRankTask.TaskCallback() {
                @Override
                public void onFinish(boolean result, String info) {
                    if (result) {
                        refreshRankList(info);
                    }
                }
            });
            task.execute();
            return;
        }
        // Starts as an empty list so the size check below works when neither `medal` nor
        // `medalOwners` is set.
        ArrayList<MedalOwner> mos = new ArrayList<>();
        if (medal != null) {
            mos = medal.getMedalOwners();
            medal.setMedalOwners(mos);
        } else {
            if (medalOwners != null) {
                mos = medalOwners;
            }
        }

        // With owners, the header shows the first owner's title and the count. For example, 12
        // owners give "12人".
        if (mos.size() > 0) {
            MedalOwner mo = mos.get(0);
            textViewPeakName.setText(mo.getTitle());
            recyclerViewMedals.setVisibility(View.VISIBLE);
            textViewPeakRank.setText(mos.size() + "人");
            if (mos.size() > 0) {
                if (adapterMedalView != null) {
                    adapterMedalView.add(mos, true);
                }
            }
        } else {
            // Without owners, the header gets a fixed all-years label and the count is hidden. The
            // year boxes are then built from `jsonObjectAll`, if present.
            textViewPeakName.setText("所有年份排名");
            textViewPeakRank.setVisibility(View.GONE);
            layoutList.setVisibility(View.VISIBLE);
            if (jsonObjectAll != null) {
                try {
                    // Clears earlier boxes so that a repeated call does not stack duplicate years.
                    if (layoutList.getChildCount() > 0) {
                        layoutList.removeAllViews();
                    }
                    // Each key produces one `MedalBoxView`, added in the order `keys()` returns
                    // them.
                    for (Iterator<String> it = jsonObjectAll.keys(); it.hasNext(); ) {
                        String y = it.next();
                        Log.e(TAG, "y>> " + y);
                        String title = String.format("%s", y);
                        // This local list shadows the `medalOwners` field and holds only this
                        // year's owners.
                        ArrayList<MedalOwner> medalOwners = MedalOwner.getInstances(jsonObjectAll.getString(String.valueOf(y)));
                        Log.e(TAG, "year arr: " + medalOwners.size());
                        for (MedalOwner mo : medalOwners) {
                            mo.setTitle(title);
                            // The key is parsed as a year. Owners under "2022" get vip 0, while
                            // those under "2023" keep their value.
                            int year = Integer.parseInt(title);
                            if (year < 2023) {
                                mo.setVip(0);
                            }
                        }
                        MedalBoxView itemView = new MedalBoxView(mContext, null, title, medalOwners);
                        layoutList.addView(itemView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The loader is hidden on both paths, including after a `JSONException`.
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Parses the server reply. The user count is appended to the existing rank text, so "12人" with
     * a `user_cnt` of 30 becomes "12人(30人)". A non-empty `user_list` replaces the medal's owners
     * and the grid contents. The loader is hidden even when parsing fails.
     */
    private void refreshRankList(String info) {
        try {
            JSONObject object = new JSONObject(info);
            if (!object.isNull("user_list")) {
                if (!object.isNull("user_cnt")) {
                    int userCnt = object.getInt("user_cnt");
                    textViewPeakRank.setText(textViewPeakRank.getText() + "(" + userCnt + "人)");
                }
                String strArr = object.getString("user_list");
                ArrayList<MedalOwner> medalOwners = MedalOwner.getInstances(strArr);
                if (medalOwners.size() > 0) {
                    medal.setMedalOwners(medalOwners);
                    if (adapterMedalView != null) {
                        adapterMedalView.add(medalOwners, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Sets up a grid of `SPLIT_MEDAL` columns with an initially empty adapter. The adapter's
     * listener opens another ranking page for the same medal.
     */
    private void initAdapter() {
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, SPLIT_MEDAL);
        recyclerViewMedals.setLayoutManager(layoutManager);
        recyclerViewMedals.setHasFixedSize(true);
        adapterMedalView = new AdapterMedalView(mContext, new ArrayList<>(), medalWidth, medalHeight);
        recyclerViewMedals.setAdapter(adapterMedalView);
        adapterMedalView.setupAdapterListener(() -> {
            // See more ranking
            MWMainActivity mwMainActivity = (MWMainActivity) mContext;
            mwMainActivity.replaceFragment(FragUtils.FragID.PEAK_RANKING, false, true, medal);
        });
    }

    /**
     * Page id that identifies this screen to the activity.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_PEAK_RANKING;
    }

    /**
     * No message ids are handled, so every message is ignored.
     */
    @Override
    public void msgDispatch(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }
}
