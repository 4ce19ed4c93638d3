/*
 * Shows a race's ratings as a paged list below a header with the race's score, using two
 * background tasks. The factories store the race, its id or both in the arguments, and onCreate
 * reads them back. onViewCreated wires the views: the header goes into the list, the adapter's
 * modify callback opens the rating page, and a scroll listener requests the next page at the
 * current adapter count. The race comes from the arguments or from GetRaceByIdTask. The first page
 * is fetched from offset 0 unless there is no network, and hasMore stops paging once a page comes
 * back empty.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceRating;
import com.miviria.hikingmap.datas.RaceRatingAdapter;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRaceByIdTask;
import com.miviria.hikingmap.frgs.utils.GetRatingListTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;

import java.util.ArrayList;

/**
 * The ratings of one race, a page at a time, under the race's average score. Each rating can be
 * liked and commented on; the user's own can be changed on the rating page. Opened with only the
 * race id, the race is loaded for its name and score.
 */
public class RaceRatingFragmentNew extends MWFragment {

    private static final String TAG = RaceRatingFragmentNew.class.getSimpleName();
    /**
     * Argument keys. Only the Race factory sets ARG_RACE, so mRace can be null when only an id was
     * given.
     */
    private static final String ARG_RACE = "ARG_RACE";
    private static final String ARG_RACE_ID = "ARG_RACE_ID";

    private Context mContext;
    /**
     * Null when the fragment was opened from an id alone, until GetRaceByIdTask delivers the race.
     */
    private Race mRace;
    /**
     * Both factories set this, and it keys the race lookup and every ratings page.
     */
    private String raceId;

    private TextView textViewRaceName;
    private ListView listView;
    private ProgressBar loadBar;
    /**
     * loadBar covers the first page and reloadBar each later page; both are hidden whenever any
     * page returns.
     */
    private ProgressBar reloadBar;

    /**
     * Inflated apart from the layout and added as a header that can't be selected; it stays hidden
     * until showRace fills it.
     */
    private View headerView;
    private RatingBar ratingBarScore;
    private TextView textViewScore;
    private TextView textViewCount;

    private RaceRatingAdapter adapter;
    /**
     * Once a page comes back empty this is cleared for good, and the scroll listener stops asking
     * for more.
     */
    private boolean hasMore = true;

    public RaceRatingFragmentNew() {

    }

    /**
     * Keeps the whole race as well as its id, so the header can be filled at once without a
     * lookup.
     */
    public static RaceRatingFragmentNew newInstance(Race race) {
        RaceRatingFragmentNew fragment = new RaceRatingFragmentNew();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        args.putString(ARG_RACE_ID, race.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps only the id, so initViews must fetch the race before the header can be shown.
     */
    public static RaceRatingFragmentNew newInstance(String raceId) {
        RaceRatingFragmentNew fragment = new RaceRatingFragmentNew();
        Bundle args = new Bundle();
        args.putString(ARG_RACE_ID, raceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // While resumed, the fragment is registered with the main activity; onPause undoes this
        // with removeFrag, so the two must stay paired.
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
        // Used for views, toasts and tasks, and cast to MWMainActivity in modifyRating, which
        // needs that activity as the host.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the id-only factory was used.
        mRace = getArguments().getParcelable(ARG_RACE);
        raceId = getArguments().getString(ARG_RACE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_rating_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first, because initViews uses every view it finds, the header
        // included.
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        textViewRaceName = (TextView) view.findViewById(R.id.fragRaceRatingNew_raceName);
        listView = (ListView) view.findViewById(R.id.fragRaceRatingNew_list);
        loadBar = (ProgressBar) view.findViewById(R.id.fragRaceRatingNew_loadBar);
        reloadBar = (ProgressBar) view.findViewById(R.id.fragRaceRatingNew_reloadBar);

        // Inflated with listView as parent for its layout params but not attached, because
        // initViews adds it as a list header.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_rating_header, listView, false);
        ratingBarScore = (RatingBar) headerView.findViewById(R.id.viewRatingHeader_score);
        textViewScore = (TextView) headerView.findViewById(R.id.viewRatingHeader_scoreText);
        textViewCount = (TextView) headerView.findViewById(R.id.viewRatingHeader_count);
    }

    private void initViews() {
        // The header is added before setAdapter, which older platform releases require. A false
        // isSelectable keeps it from being clicked.
        listView.addHeaderView(headerView, null, false);
        // Hidden so that empty score fields never show before showRace has a race.
        headerView.setVisibility(View.GONE);

        adapter = new RaceRatingAdapter(mContext);
        // A rating's modify action from a row goes to modifyRating, which opens the rating page.
        adapter.setupRatingAdapterListener(new RaceRatingAdapter.RatingAdapterListener() {
            @Override
            public void onRatingModify(RaceRating raceRating) {
                modifyRating(raceRating);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // This runs on every scroll step, and the guards allow one request at a time. An empty
            // list never pages, because the first page comes from initViews. hasMore ends paging
            // after an empty page, and isRunning blocks a second request while one is in flight.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last rating comes into view.
                if (adapter.getCount() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !GetRatingListTask.isRunning()) {
                    // The adapter count is the offset of the next page: with 20 ratings shown, the
                    // request starts at 20.
                    reloadBar.setVisibility(View.VISIBLE);
                    loadRatings(adapter.getCount());
                }
            }
        });

        // A race from the arguments fills the header at once; otherwise it is looked up by id.
        if (mRace != null) {
            showRace();
        } else {
            GetRaceByIdTask task = new GetRaceByIdTask(mContext, raceId);
            task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
                @Override
                public void onFinish(Race race) {
                    // The result is dropped if the lookup returned nothing or the fragment has
                    // left its activity, because showRace touches views and the context.
                    if (race != null && isAdded()) {
                        mRace = race;
                        showRace();
                    }
                }
            });
            // The race lookup runs whether or not there is a network; only the ratings load below
            // checks for one.
            task.execute();
        }

        // Offline, no ratings are requested, and the list stays empty, so the scroll listener
        // can't start paging either.
        if (!GdInternet.isConnect(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            loadBar.setVisibility(View.GONE);
            return;
        }

        loadBar.setVisibility(View.VISIBLE);
        // Offset 0 marks the first page; loadRatings then calls adapter.add with true.
        loadRatings(0);
    }

    private void showRace() {
        textViewRaceName.setText(mRace.getName());
        // The same average drives both the stars and the text. %.1f shows 4.36 as 4.4, and with no
        // Locale the decimal mark follows the device.
        ratingBarScore.setRating(mRace.getAverage_score());
        textViewScore.setText(String.format("%.1f", mRace.getAverage_score()));
        // The rating count fills the users_rating_count string as its format argument.
        textViewCount.setText(String.format(mContext.getString(R.string.users_rating_count), mRace.getRating_count()));
        // The header is shown only now, after all of its fields hold the race.
        headerView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty page is the last one.
     */
    private void loadRatings(final int start) {
        // start is the offset into the race's ratings; results come back only through the callback
        // below.
        GetRatingListTask task = new GetRatingListTask(mContext, raceId, start);
        task.setTaskCallback(new GetRatingListTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<RaceRating> ratings) {
                // A page can arrive after the fragment has been detached, and its views must not
                // be touched then.
                if (!isAdded()) {
                    return;
                }
                // Hiding both bars stops whichever one was shown, so first and later pages end the
                // same way.
                loadBar.setVisibility(View.GONE);
                reloadBar.setVisibility(View.GONE);
                // An empty reply leaves the rows already shown in place and only stops further
                // paging.
                if (ratings.size() == 0) {
                    hasMore = false;
                    return;
                }
                // start == 0 marks the first page for the adapter; later pages pass false and
                // follow on from adapter.getCount().
                adapter.add(ratings, start == 0);
            }
        });
        task.execute();
    }

    /**
     * The rating page edits the user's own rating: it gets the race and the rating's score and
     * comment, and returns here.
     */
    private void modifyRating(RaceRating raceRating) {
        // The rating page gets its data through this bundle, under these string keys, via
        // replaceFragment with FragID.RATING.
        Bundle data = new Bundle();
        // While the race is still loading, mRace is null and an empty name is sent.
        data.putString("race_name", mRace != null ? mRace.getName() : "");
        data.putString("race_id", raceId);
        data.putInt("race_rating_score", raceRating.getScore());
        data.putString("race_rating_comment", raceRating.getComment());
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RATING, false, true, data);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACE_RATING;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
