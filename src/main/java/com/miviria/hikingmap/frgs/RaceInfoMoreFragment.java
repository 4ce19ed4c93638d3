/*
 * Shows one race handed over as a Parcelable argument: newInstance stores it, onCreate reads it
 * back, and onViewCreated finds the views and then fills them in initViews. Each fact becomes a
 * title and value row that addRow inflates into the frame, so rows appear in the order initViews
 * asks for them. The fragment registers itself with MWMainActivity in onResume and unregisters in
 * onPause.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceItem;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;

/**
 * Everything known about one race: a row for each of its date, place, organizer, sign-up period
 * and items, and the organizer's description below.
 */
public class RaceInfoMoreFragment extends MWFragment {

    private static final String TAG = RaceInfoMoreFragment.class.getSimpleName();
    private static final String ARG_RACE = "ARG_RACE";

    private Context mContext;
    private Race mRace;

    private TextView textViewRaceName;
    private LinearLayout layoutFrame;
    private TextView textViewDescription;

    public RaceInfoMoreFragment() {

    }

    /**
     * The race travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static RaceInfoMoreFragment newInstance(Race race) {
        RaceInfoMoreFragment fragment = new RaceInfoMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set by newInstance, so the fragment must be created through it or
        // this line has no bundle to read.
        mRace = getArguments().getParcelable(ARG_RACE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_info_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewRaceName = (TextView) view.findViewById(R.id.fragRaceInfoMore_raceName);
        layoutFrame = (LinearLayout) view.findViewById(R.id.fragRaceInfoMore_frame);
        textViewDescription = (TextView) view.findViewById(R.id.fragRaceInfoMore_description);
    }

    private void initViews() {
        textViewRaceName.setText(mRace.getName());

        // The frame is emptied first so that each fill shows every row exactly once.
        layoutFrame.removeAllViews();
        addRow(R.string.date, mRace.getDate());
        addRow(R.string.place, mRace.getPlace());
        addRow(R.string.race_info_host, mRace.getRace_host());

        // Both ends are parsed with DATEFORMAT_YMD_HMS, and a result of 0 or less counts as
        // missing. Example: a start that parses and an end that does not give "start ~ " with an
        // empty right side; if both are missing, no sign-up row is added.
        long start = Consts.getDateToLongNew(mRace.getSignupDate(), Consts.DATEFORMAT_YMD_HMS);
        long end = Consts.getDateToLongNew(mRace.getSignupEnd(), Consts.DATEFORMAT_YMD_HMS);
        if (start > 0 || end > 0) {
            addRow(R.string.race_info_sign_up, String.format("%s ~ %s",
                    start > 0 ? Consts.getDateFormatWithType(start, Consts.DATEFORMAT_YMD_HM) : "",
                    end > 0 ? Consts.getDateFormatWithType(end, Consts.DATEFORMAT_YMD_HM) : ""));
        }

        // A null item list adds no rows; otherwise each item gets its own row, its text looked up
        // by the item's id.
        if (mRace.getRaceItems() != null) {
            for (RaceItem item : mRace.getRaceItems()) {
                addRow(R.string.race_item, mRace.getRaceItemString(item.getId()));
            }
        }

        String description = mRace.getDescription();
        // GONE rather than INVISIBLE, so an empty description takes no space under the rows.
        if (!TextUtils.isEmpty(description)) {
            textViewDescription.setText(description);
            textViewDescription.setVisibility(View.VISIBLE);
        } else {
            textViewDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Facts the race lacks get no row.
     */
    private void addRow(int titleRes, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The row is inflated against layoutFrame so it gets the frame's layout params, but it is
        // not attached until addView below.
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_race_info, layoutFrame, false);
        ((TextView) row.findViewById(R.id.itemRaceInfo_title)).setText(titleRes);
        ((TextView) row.findViewById(R.id.itemRaceInfo_value)).setText(value);
        layoutFrame.addView(row);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACE_INFO_MORE;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
