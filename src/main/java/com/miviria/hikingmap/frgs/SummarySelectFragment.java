/*
 * Shows the title and summary row for one month, and sends the user on to that month's calendar or
 * chart page. Everything shown comes from the RecordSummaryData that newInstance stores in a
 * field. onViewCreated fills the title and row from it and wires the back, calendar and chart
 * clicks.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RecordSummaryData;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.views.RecordSummaryItemView;

/**
 * One month of a user's records: its summary row, and the choice between the month's calendar
 * (PERSONAL_SUMMARY) and its charts (SUMMARY_CHART). Both get the same RecordSummaryData.
 */
public class SummarySelectFragment extends MWFragment {

    private static final String TAG = "SummarySelectFragment";

    private Context mContext;
    private LinearLayout layoutBack, layoutSummary;
    private TextView textViewTitle;
    private Button buttonCalendar, buttonChart;

    RecordSummaryData data;

    /**
     * data lives only in this field, not in the arguments, and onViewCreated reads year, month and
     * recordSummary from it, so it must be set before the view is created.
     */
    public static SummarySelectFragment newInstance(RecordSummaryData data) {
        SummarySelectFragment fragment = new SummarySelectFragment();
        fragment.data = data;
        return fragment;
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
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutBack = (LinearLayout) view.findViewById(R.id.fragSummarySelect_back);
        textViewTitle = (TextView) view.findViewById(R.id.fragSummarySelect_title);
        layoutSummary = (LinearLayout) view.findViewById(R.id.fragSummarySelect_summary);
        buttonCalendar = (Button) view.findViewById(R.id.fragSummarySelect_calendar);
        buttonChart = (Button) view.findViewById(R.id.fragSummarySelect_chart);

        // year and month fill the two placeholders of the year_and_month string, in that order.
        textViewTitle.setText(String.format(mContext.getString(R.string.year_and_month), data.year, data.month));

        // The month row as the summary list showed it; without one the space stays empty.
        if (data.recordSummary != null) {
            // The item view builds the row from data.recordSummary, and its getView result is what
            // joins the summary container.
            RecordSummaryItemView itemView = new RecordSummaryItemView(mContext, null, data.recordSummary);
            layoutSummary.addView(itemView.getView());
        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Both buttons navigate with identical flags and the same data object, and differ only in
        // the target page id.
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.PERSONAL_SUMMARY, false, true, data);
            }
        });
        buttonChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SUMMARY_CHART, false, true, data);
            }
        });
    }

    /**
     * addFrag and removeFrag are paired with resume and pause, so the page is registered with
     * MWMainActivity only while it is resumed.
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
}
