/*
 * Lists a user's personal bests for the uid passed to newInstance, and opens a best's detail page
 * on tap. newInstance stores uid and userName both in fields and in the arguments bundle, and
 * onAttach reads them back from the bundle. onViewCreated puts the uid into the shared
 * GetBestDetail, attaches an empty BestAdapter and starts GetPersonalBestTask, whose callback
 * builds the rows with parseBests. A tap sets queryType on that same GetBestDetail and replaces
 * this page with SPORT_BEST_DETAIL. isDistanceType, getTitleRes and formatValue are also used by
 * SportBestDetailFragment.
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
import android.widget.ListView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.utils.StringUtils;
import com.miviria.hikingmap.datas.SportBest;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetPersonalBestTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.SummaryItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The best-records page of the best documentary: a user's personal bests grouped by sport. A
 * tapped best opens its detail page.
 */
public class SportBestFragment extends MWFragment {

    private static final String TAG = "SportBestFragment";
    /**
     * Bundle keys. onAttach restores uid and userName from them, so the values survive without
     * relying on the fields set in newInstance.
     */
    private static final String ARG_UID = "uid";
    private static final String ARG_USER_NAME = "userName";

    /**
     * Sent to the detail page. queryId is the user id as text, and queryType is the type code of
     * the tapped best.
     */
    public static class GetBestDetail {
        String queryId;
        String queryType;

        public GetBestDetail() {
            // Empty strings rather than null. An unset queryType reaches getTitleRes as "" and
            // takes its default title.
            queryId = "";
            queryType = "";
        }
    }

    private Context mContext;
    private ListView listView;
    private BestAdapter bestAdapter;

    long uid;
    String userName;

    /**
     * One instance is shared by every tap. queryId is set once in onViewCreated, and queryType is
     * overwritten on each tap before the object is passed on.
     */
    GetBestDetail bestDetail = new GetBestDetail();

    /**
     * The host has already resolved the user, so uid is never the -1 placeholder here.
     */
    public static SportBestFragment newInstance(BestDocumentaryFragment.Data data) {
        SportBestFragment fragment = new SportBestFragment();
        fragment.uid = data.uid;
        fragment.userName = data.userName;
        Bundle args = new Bundle();
        args.putLong(ARG_UID, data.uid);
        args.putString(ARG_USER_NAME, data.userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SPORT_BEST;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Without arguments, the fields keep what newInstance set.
        if (getArguments() != null) {
            uid = getArguments().getLong(ARG_UID);
            userName = getArguments().getString(ARG_USER_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sport_best, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.fragSportBest_list);

        // The uid goes in as text, so a uid of 42 becomes queryId "42".
        bestDetail.queryId = String.valueOf(uid);
        bestAdapter = new BestAdapter();
        listView.setAdapter(bestAdapter);

        loadBests();
    }

    private void loadBests() {
        GetPersonalBestTask task = new GetPersonalBestTask(mContext, String.valueOf(uid));
        // The result is ignored once the fragment is no longer added. This page has no loading
        // layout to hide.
        task.setTaskCallback(new GetPersonalBestTask.TaskCallback() {
            @Override
            public void onFinish(SportBest best) {
                // A failed load leaves the list empty.
                if (best != null && isAdded()) {
                    bestAdapter.setRows(parseBests(best));
                }
            }
        });
        task.execute();
    }

    /**
     * Running bests (types 1, 4 and 7 to 10) come first, then cycling (2, 5) and swimming (3, 6),
     * each under its header. A sport without bests gets no header.
     */
    private ArrayList<HashMap<String, String>> parseBests(SportBest best) {
        // groups and headers are parallel by index: group g is shown under headers[g].
        String[][] groups = {
                {"1", "4", "7", "8", "9", "10"},
                {"2", "5"},
                {"3", "6"}};
        int[] headers = {R.string.user_goal_running, R.string.user_goal_cycling, R.string.user_goal_swimming};

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int g = 0; g < groups.length; g++) {
            boolean headerAdded = false;
            // Row order follows these arrays, not the order of the server's list. Example: bests
            // of type 2 (50) and type 4 (3600) give a running header, the type 4 row, a cycling
            // header, and then the type 2 row with km.
            for (String type : groups[g]) {
                for (SportBest.Best b : best.getBests()) {
                    // A best whose type is in no group, or whose value is zero or less, gets no
                    // row. Two bests of the same type each get one.
                    if (!type.equals(b.getType()) || b.getValue() <= 0) {
                        continue;
                    }
                    // The header is added just before the group's first kept row, which is why a
                    // sport with no kept best gets none.
                    if (!headerAdded) {
                        HashMap<String, String> header = new HashMap<>();
                        header.put("HEADER", mContext.getString(headers[g]));
                        rows.add(header);
                        headerAdded = true;
                    }
                    HashMap<String, String> row = new HashMap<>();
                    row.put("TITLE", mContext.getString(getTitleRes(type)));
                    row.put("VALUE", formatValue(type, b.getValue()));
                    if (isDistanceType(type)) {
                        row.put("UNIT", "km");
                    }
                    row.put("TYPE", type);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * queryType is set on the shared object before the replace, so the detail page receives the
     * tapped type.
     */
    private void prepareGetDetail(String queryType) {
        bestDetail.queryType = queryType;
        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, bestDetail);
    }

    /**
     * Types "1" to "3" are distances in km; every other type is a time in seconds.
     */
    static boolean isDistanceType(String type) {
        return "1".equals(type) || "2".equals(type) || "3".equals(type);
    }

    /**
     * Any code outside "1" to "9", including "10" and "", takes the marathon title. A null type
     * makes the string switch throw NullPointerException.
     */
    static int getTitleRes(String type) {
        switch (type) {
            case "1":
                return R.string.sport_best_longest_run_distance;
            case "2":
                return R.string.sport_best_longest_ride_distance;
            case "3":
                return R.string.sport_best_longest_swim_distance;
            case "4":
                return R.string.sport_best_longest_run_time;
            case "5":
                return R.string.sport_best_longest_ride_time;
            case "6":
                return R.string.sport_best_longest_swim_time;
            case "7":
                return R.string.sport_best_fastest_5k;
            case "8":
                return R.string.sport_best_fastest_10k;
            case "9":
                return R.string.sport_best_fastest_half_marathon;
            default:
                return R.string.sport_best_fastest_marathon;
        }
    }

    /**
     * A distance shows like 21.1, a time in seconds as h:mm:ss, e.g. 3725 gives "1:02:05".
     */
    static String formatValue(String type, double value) {
        if (isDistanceType(type)) {
            return Consts.formatDouble(value);
        }
        // The cast applies before the multiplication, so fractions of a second are dropped: 3725.9
        // becomes 3725 and then 3725000 milliseconds.
        return StringUtils.formatTime((long) value * 1000);
    }

    /**
     * One SummaryItemView per row. A tapped row hands its type to prepareGetDetail.
     */
    private class BestAdapter extends BaseAdapter {
        /**
         * Empty until loadBests finishes, so the list starts blank.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        void setRows(ArrayList<HashMap<String, String>> rows) {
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
            // No detail is passed, since this list has no chart row.
            SummaryItemView itemView = new SummaryItemView(mContext, convertView, rows.get(position), null);
            itemView.setSummaryItemListener(new SummaryItemView.SummaryItemListener() {
                @Override
                public void onClick(String itemType) {
                    prepareGetDetail(itemType);
                }
            });
            return itemView.getView();
        }
    }
}
