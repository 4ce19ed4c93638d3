/*
 * Loads one personal-best detail for the queryId and queryType given to newInstance and lists it.
 * onViewCreated sets the title, attaches an empty DetailAdapter and starts
 * GetPersonalBestDetailTask. The task's callback turns the detail into string-map rows with
 * parseDetail and hands both the detail and the rows to the adapter. Titles, value formats and the
 * km unit come from SportBestFragment's static helpers, so both pages show a best type the same
 * way.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.SportBestDetail;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetPersonalBestDetailTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One personal best of a user: its month by month chart and the best records of that kind. A
 * tapped record opens the record page.
 */
public class SportBestDetailFragment extends MWFragment {

    private static final String TAG = "SportBestDetailFragment";

    private Context mContext;
    private TextView textViewTitle;
    private ListView listView;
    private LinearLayout layoutLoading;
    private DetailAdapter detailAdapter;

    /**
     * Filled only by the two newInstance methods.
     */
    String queryId;
    String queryType;

    /**
     * Both factories copy the same two fields, one from a summary-page item and one from a tap on
     * the best list.
     */
    public static SportBestDetailFragment newInstance(SummaryInfoFragment.InfoDetail infoDetail) {
        SportBestDetailFragment fragment = new SportBestDetailFragment();
        fragment.queryId = infoDetail.queryId;
        fragment.queryType = infoDetail.queryType;
        return fragment;
    }

    public static SportBestDetailFragment newInstance(SportBestFragment.GetBestDetail bestDetail) {
        SportBestDetailFragment fragment = new SportBestDetailFragment();
        fragment.queryId = bestDetail.queryId;
        fragment.queryType = bestDetail.queryType;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SPORT_BEST_DETAIL;
    }

    /**
     * This page acts on no messages.
     */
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
        return inflater.inflate(R.layout.frag_sport_best_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = (TextView) view.findViewById(R.id.fragSportBestDetail_title);
        listView = (ListView) view.findViewById(R.id.fragSportBestDetail_list);
        layoutLoading = (LinearLayout) view.findViewById(R.id.fragSportBestDetail_loading);

        // getTitleRes falls back to the marathon title for any type it does not know.
        textViewTitle.setText(SportBestFragment.getTitleRes(queryType));
        detailAdapter = new DetailAdapter();
        listView.setAdapter(detailAdapter);

        loadDetail();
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

    private void loadDetail() {
        layoutLoading.setVisibility(View.VISIBLE);
        GetPersonalBestDetailTask task = new GetPersonalBestDetailTask(mContext, queryId, queryType);
        task.setTaskCallback(new GetPersonalBestDetailTask.TaskCallback() {
            @Override
            public void onFinish(SportBestDetail detail) {
                // The task can finish after the fragment has left its activity, and then the views
                // are not touched.
                if (!isAdded()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                // A failed load leaves the list empty.
                if (detail != null) {
                    detailAdapter.setDetail(detail, parseDetail(detail));
                }
            }
        });
        task.execute();
    }

    /**
     * The chart row comes first when there are monthly values, then one row per best record: its
     * date, its value and the record id that a tap opens.
     */
    private ArrayList<HashMap<String, String>> parseDetail(SportBestDetail detail) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Example: a detail with monthly values and two records gives three rows, chart first.
        // With no monthly values it gives only the two record rows.
        if (detail.getMonthlies().size() > 0) {
            HashMap<String, String> chart = new HashMap<>();
            chart.put("CHART", queryType);
            rows.add(chart);
        }
        for (SportBestDetail.Record record : detail.getRecords()) {
            HashMap<String, String> row = new HashMap<>();
            // Rows are string maps, so the date is formatted and the record id is turned into text
            // here.
            row.put("TITLE", Consts.getDateFormatWithType(record.getDate(), Consts.DATEFORMAT_YMD));
            row.put("VALUE", SportBestFragment.formatValue(queryType, record.getValue()));
            if (SportBestFragment.isDistanceType(queryType)) {
                // Only distance types get a unit; time values carry none.
                row.put("UNIT", "km");
            }
            row.put("RECORD_ID", String.valueOf(record.getRecordId()));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Turns the row's id text back into an int for the record page. Text that is not an int makes
     * parseInt throw NumberFormatException.
     */
    private void openRecord(String recordId) {
        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.RECORD, false, true, Integer.parseInt(recordId));
    }

    /**
     * One SummaryItemView per row; the chart row reads its months from the loaded detail.
     */
    private class DetailAdapter extends BaseAdapter {
        private SportBestDetail detail;
        /**
         * Starts empty, so the list shows nothing until setDetail runs.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        /**
         * The detail and the rows are swapped together, so a chart row is always drawn from the
         * detail its rows came from.
         */
        void setDetail(SportBestDetail detail, ArrayList<HashMap<String, String>> rows) {
            this.detail = detail;
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new SummaryItemView is built on every call and given any recycled convertView
            // along with the loaded detail.
            SummaryItemView itemView = new SummaryItemView(mContext, convertView, rows.get(position), detail);
            itemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
                @Override
                public void onClick(String recordId) {
                    openRecord(recordId);
                }
            });
            return itemView.getView();
        }
    }
}
