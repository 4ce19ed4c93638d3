/*
 * Shows the age-group ranking carried by a PopupEvent that newInstance puts in the arguments
 * bundle. onViewCreated reads the event and turns its category code into a gender and age-band
 * label. It picks a running or a general icon by the completion type and fills the two rank lines
 * from format strings. While resumed, the fragment registers itself with MWMainActivity; its
 * message handler does nothing.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.frgs.utils.MWFragment;

/**
 * Popup that follows a record event whose PopupEvent carries an age category: the user's age
 * group, the rank within it and the overall rank.
 */
public class CategoryRankFragment extends MWFragment {

    private static final String TAG = "CategoryRankFragment";

    /**
     * Age bands in the order of the category codes: 1 to 6 for men, 7 to 12 the same bands for
     * women.
     */
    private static final int[] AGE_BANDS = {R.string.age_under_20, R.string.age_20_to_29, R.string.age_30_to_39,
            R.string.age_40_to_49, R.string.age_50_to_59, R.string.age_over_60};

    private Context context;
    private ImageView imageViewIcon;
    private TextView textViewCategory, textViewRank, textViewTotalRank;

    private PopupEvent popupEvent;

    /**
     * Use this factory so that the event reaches onViewCreated through the arguments bundle.
     */
    public static CategoryRankFragment newInstance(PopupEvent popupEvent) {
        CategoryRankFragment frag = new CategoryRankFragment();
        Bundle b = new Bundle();
        b.putParcelable("popup_event", popupEvent);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the string lookups in onViewCreated.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_category_rank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageViewIcon = (ImageView) view.findViewById(R.id.fragCategoryRank_icon);
        textViewCategory = (TextView) view.findViewById(R.id.fragCategoryRank_category);
        textViewRank = (TextView) view.findViewById(R.id.fragCategoryRank_rank);
        textViewTotalRank = (TextView) view.findViewById(R.id.fragCategoryRank_totalRank);

        // The event is read from the arguments rather than a field, so it is still there after the
        // system recreates the fragment.
        popupEvent = getArguments().getParcelable("popup_event");
        if (popupEvent != null) {
            int category = popupEvent.getAgeCategory();
            // Codes outside 1 to 12 leave the age group blank.
            if (category >= PopupEvent.AGE_CATEGORY_MALE_UNDER_20 && category <= PopupEvent.AGE_CATEGORY_FEMALE_OVER_60) {
                // Codes up to the male over-60 constant are male; the rest of the valid range is
                // female.
                boolean male = category <= PopupEvent.AGE_CATEGORY_MALE_OVER_60;
                String gender = context.getString(male ? R.string.gender_male : R.string.gender_female);
                // Because of the modulo, both genders index the same six bands. For example, code
                // 9 gives (9 - 1) % 6 = 2, which is the 30 to 39 band, with the female label
                // because 9 is past the male range.
                textViewCategory.setText(gender + " " + context.getString(AGE_BANDS[(category - 1) % 6]));
            }
            // A goal run gets the running icon; every other completion type gets the general one.
            imageViewIcon.setImageResource(popupEvent.getCompleteType() == PopupEvent.COMPLETE_GOAL_RUN
                    ? R.drawable._ic_category_rank_run : R.drawable._ic_category_rank);
            // Both rank lines are filled even when the category code is out of range, so the ranks
            // still show without an age group.
            textViewRank.setText(String.format(context.getString(R.string.rank_in_category), popupEvent.getMyCategoryRank()));
            textViewTotalRank.setText(String.format(context.getString(R.string.total_rank), popupEvent.getCategoryRank()));
        }
    }

    @Override
    public void onResume() {
        // Registration with the activity lasts only from onResume to onPause.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }
}
