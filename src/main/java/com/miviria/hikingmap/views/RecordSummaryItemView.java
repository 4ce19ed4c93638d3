package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RecordSummaryNew;

import java.util.Locale;

/**
 * One row of the records summary: the period (all time, a year or a month), the run, ride and swim
 * distances in km, the number of workouts and the names the server lists for it. A tap is passed
 * to the listener with the summary. A new instance is built on every getView call and reuses
 * convertView when one is given.
 */
public class RecordSummaryItemView {

    private Context mContext;
    private RecordSummaryNew mSummary;
    private LinearLayout parentLayout;

    private TextView textViewTitle;
    private TextView textViewRun;
    private TextView textViewBike;
    private TextView textViewSwim;
    private TextView textViewCount;
    private TextView textViewNames;

    private RecordSummaryItemListener listener = null;

    public interface RecordSummaryItemListener {
        void onClick(RecordSummaryNew summaryNew);
    }

    public RecordSummaryItemView(Context context, View convertView, RecordSummaryNew summary) {
        mContext = context;
        mSummary = summary;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_summary_new, null);
        }
        parentLayout = (LinearLayout) convertView;

        findViews();
        initViews();
    }

    public void setRecordSummaryItemListener(RecordSummaryItemListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return parentLayout;
    }

    private void findViews() {
        textViewTitle = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_title);
        textViewRun = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_run);
        textViewBike = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_bike);
        textViewSwim = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_swim);
        textViewCount = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_count);
        textViewNames = (TextView) parentLayout.findViewById(R.id.itemRecordSummaryNew_names);
    }

    private void initViews() {
        textViewTitle.setText(getTitle());

        // One decimal, e.g. 12.345 shows as "12.3".
        textViewRun.setText(String.format(Locale.US, "%.1f", mSummary.getRunDistance()));
        textViewBike.setText(String.format(Locale.US, "%.1f", mSummary.getBikeDistance()));
        textViewSwim.setText(String.format(Locale.US, "%.1f", mSummary.getSwimDistance()));
        textViewCount.setText(String.valueOf(mSummary.getSportCount()));

        String names = mSummary.getNames();
        if (names != null && !TextUtils.isEmpty(names)) {
            textViewNames.setText(names);
            textViewNames.setVisibility(View.VISIBLE);
        } else {
            textViewNames.setVisibility(View.GONE);
        }

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(mSummary);
                }
            }
        });
    }

    /**
     * Type 0 is the all-time total, 1 a year ("2019") and 2 a month of a year.
     */
    private String getTitle() {
        switch (mSummary.getSummaryType()) {
            case RecordSummaryNew.TYPE_ALL:
                return mContext.getString(R.string.item_all);
            case RecordSummaryNew.TYPE_YEAR:
                return String.valueOf(mSummary.getYear());
            default:
                return String.format(mContext.getString(R.string.year_and_month), mSummary.getYear(), mSummary.getMonth());
        }
    }
}
