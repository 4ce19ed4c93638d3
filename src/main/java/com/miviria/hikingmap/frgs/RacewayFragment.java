/*
 * Shows one raceway: its name, description, a map and entry points to its rankings. racewayId
 * comes from the newInstance arguments. onViewCreated finds the views, and initViews then attaches
 * a child SupportMapFragment wrapped in GMapFragment, shows the loading layout and starts
 * GetRacewayTask. On a successful callback the raceway is stored in mRaceway and the text, map and
 * ranking rows are filled in. The loading layout is hidden on the main thread whether or not the
 * task succeeds. The five ranking rows and the placeholder map image pass mRaceway to the host
 * activity's replaceFragment, and do nothing until the raceway has loaded.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MwMap;
import com.miviria.hikingmap.datas.Raceway;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetRacewayTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * RacewayFragment 賽事路線
 * Use the {@link RacewayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RacewayFragment extends MWFragment
{

    private static final String TAG = "RacewayFragment";

    /**
     * Set in onAttach. It is used as the context for GetRacewayTask and as the MWMainActivity for
     * the map tap.
     */
    private Context mContext;

    /**
     * Null until GetRacewayTask reports success. Each click handler checks it before acting.
     */
    private Raceway mRaceway;
    /**
     * Defaults to 0 when neither newInstance nor the arguments supply an id.
     */
    private long racewayId = 0;

    private TextView textViewName;
    private TextView textViewDesc;
    private TextView textViewGroup;
    private TextView textViewGender;
    private ImageView fakeMap;
    private LinearLayout loadingLayout;

    private LinearLayout layoutRankSelf;
    private LinearLayout layoutRankAll;
    private LinearLayout layoutRankGender;
    private LinearLayout layoutRankGroup;
    private LinearLayout layoutRankYear;

    private SupportMapFragment supportMapFragment;
    private GMapFragment gMapFragment;
    MwPref _pref;
    private static final String ARG_RACEWAY_ID = "racewayId";
    /**
     * The id is kept in the arguments as well as in the field, so a fragment recreated by the
     * system reads it back in onCreate.
     */
    public static RacewayFragment newInstance(long id)
    {
        RacewayFragment fragment = new RacewayFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RACEWAY_ID, id);
        fragment.setArguments(args);

        fragment.racewayId = id;
        return fragment;
    }

    public RacewayFragment()
    {
        // Required empty public constructor
    }

    /**
     * Registers with the host while resumed, and onPause removes it again. The two calls stay
     * paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // racewayId is passed as the default, so the field keeps its current value when the
            // key is absent.
            racewayId = getArguments().getLong(ARG_RACEWAY_ID, racewayId);
        }
        _pref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_race_way, container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACE_WAY;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private void findViews(View view)
    {
        textViewName = (TextView)view.findViewById(R.id.fragRaceway_name);
        textViewDesc = (TextView)view.findViewById(R.id.fragRaceway_desc);
        loadingLayout = (LinearLayout)view.findViewById(R.id.fragRaceway_loading);

        layoutRankSelf = (LinearLayout)view.findViewById(R.id.fragRaceway_rankSelf);
        layoutRankAll = (LinearLayout)view.findViewById(R.id.fragRaceway_rankAll);
        layoutRankGender = (LinearLayout)view.findViewById(R.id.fragRaceway_rankGender);
        layoutRankGroup = (LinearLayout)view.findViewById(R.id.fragRaceway_rankGroup);
        layoutRankYear = (LinearLayout)view.findViewById(R.id.fragRaceway_rankYear);
        fakeMap = (ImageView)view.findViewById(R.id.fragRaceway_fakeMap);

        textViewGroup = (TextView)view.findViewById(R.id.fragRaceway_rankGroupText);
        textViewGender = (TextView)view.findViewById(R.id.fragRaceway_rankGenderText);
    }

    private void initViews()
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        // An existing child map fragment is reused, for example after the fragment is recreated. A
        // new one is committed only when none is found, so the container never gets a second map.
        supportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragRaceway_mapFrag);
        if (supportMapFragment == null) {
            supportMapFragment = new SupportMapFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragRaceway_mapFrag, supportMapFragment).commit();
        }
        gMapFragment = new GMapFragment(getActivity(), supportMapFragment);

        gMapFragment.createEndMarker(true);
        gMapFragment.setFrom(1);

        // Shown before the request starts. dismissLoading hides it after the callback, on success
        // or failure.
        loadingLayout.setVisibility(View.VISIBLE);
        getRaceway(racewayId);

        // ranking types: 1 self, 2 all, 3 gender, 4 group, 5 year
        layoutRankSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showRacewayRanking(1);
            }
        });
        layoutRankAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRacewayRanking(2);
            }
        });
        layoutRankGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRacewayRanking(3);
            }
        });
        layoutRankGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRacewayRanking(4);
            }
        });
        layoutRankYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRacewayRanking(5);
            }
        });

        fakeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the raceway loads are ignored.
                if (mRaceway != null) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MAP, false, true, mRaceway.getMwMap());
                }
            }
        });
    }
    private void showRacewayRanking(int rankingType)
    {
        if (mRaceway != null) {
            // The ranking type is written onto the shared mRaceway object before it is handed on,
            // so it carries the type of the most recent tap.
            mRaceway.setRankingType(rankingType);
            ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.RACE_WAY_RANKING, false, true, mRaceway);
        }
    }

    private void getRaceway(long id)
    {
        GetRacewayTask getRacewayTask = new GetRacewayTask(mContext, id);
        getRacewayTask.setTaskCallback(new GetRacewayTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Raceway data)
            {
                // On failure, mRaceway and the views keep whatever they held before.
                if (success) {
                    mRaceway = data;
                    refreshFragment(data);
                }
                dismissLoading();
            }
        });
        getRacewayTask.execute();
    }

    private void refreshFragment(Raceway raceway)
    {
        if (raceway != null) {
            textViewName.setText(raceway.getRacewayName());
            if(raceway.getRacewayDesc() != null) {
                // The regex matches a literal backslash followed by n, not a real newline. For
                // example, a description Start\nFinish splits into Start and Finish, and the text
                // becomes Start, a real line break, then Finish. Each piece is appended to the
                // text already in the view. A description without that sequence replaces the
                // view's text instead.
                String[] descs = raceway.getRacewayDesc().split("\\\\n");
                if (descs.length > 1) {
                    for (int i=0; i<descs.length; i++) {
                        String desc = descs[i];
                        if (i > 0) {
                            desc = "\n" + desc;
                        }
                        textViewDesc.setText(textViewDesc.getText() + desc);
                    }
                } else {
                    textViewDesc.setText(raceway.getRacewayDesc());
                }
            }
            showGMap(raceway.getMwMap());

            showRanking(raceway);
        }

    }

    private void showRanking(Raceway raceway)
    {
        // The self-ranking row is hidden unless the raceway has a ranking count above 0.
        layoutRankSelf.setVisibility(View.GONE);
        if (raceway.getRankingCount() > 0) {
            layoutRankSelf.setVisibility(View.VISIBLE);
        }

        // The group type is appended in parentheses to the label's existing text. For example, a
        // label Group with type A becomes Group(A), and each later call appends again. The gender
        // label works the same way.
        String group = "(" + raceway.getGroupType() + ")";
        textViewGroup.setText(textViewGroup.getText() + group);

        String gender = "(" + raceway.getGenderType() + ")";
        textViewGender.setText(textViewGender.getText() + gender);

    }
    private void showGMap(MwMap map)
    {
        // Skipped when the raceway has no map or the GMapFragment has no view yet.
        if (map != null && gMapFragment != null) {
            View rootView = gMapFragment.getView();
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
                gMapFragment.showMwMap(map, true);
            }
        }
    }

    /**
     * The callback's thread is not fixed here. Posting to the main looper makes the visibility
     * change on the UI thread either way.
     */
    private void dismissLoading()
    {
        // dispatch to run on ui thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

}
