/*
 * Shows one kind of wall record in a list with pull-to-refresh, and loads only after its view
 * exists and its tab is visible. prepareRecordView starts a banner fetch and builds a new
 * RecordView over the list. When the fetch ends, banners and, for EVENT_SHARE, an action bar are
 * added as list headers. Photo requests from list items record the item view and the record, then
 * go to the WallRecordEvent set by the parent. prepareLeaveComment later sends the comment back to
 * the recorded view.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.SlideBanner;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetSliderBannersTask;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.EventRecordItemView;
import com.miviria.hikingmap.views.RecordItemView;
import com.miviria.hikingmap.views.RecordView;
import com.miviria.hikingmap.views.SlideBannerView;
import com.miviria.hikingmap.views.WallActionView;

import java.io.File;
import java.util.ArrayList;

public class WallRecordFragment extends Fragment {
    private static final String TAG = "WallRecordFragment";
    private ListView list;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context mContext;
    /**
     * Set to this fragment on attach and passed to WallRecordEvent from the anonymous listeners.
     */
    private WallRecordFragment wallRecordFragment;
    private RecordView.RecordType recordType;
    /**
     * Loading waits for both flags: isPrepared is set once the view exists, and isVisible follows
     * setUserVisibleHint.
     */
    private boolean isVisible = false, isPrepared = false;
    private RecordView recordView;
    /**
     * At most one of recordItemView and eventRecordItemView is non-null. Each photo request sets
     * its own kind and clears the other.
     */
    private RecordItemView recordItemView;
    private EventRecordItemView eventRecordItemView;
    private MwPref mwPref;
    /**
     * Set by the parent through setupWallRecordEvent. While it is null, photo requests go nowhere.
     */
    private WallRecordEvent wallRecordEvent = null;
    private TrainingRecord _tr;
    /**
     * Kept so that an earlier banner can be removed before a new one is added.
     */
    private SlideBannerView slideBannerView = null;
    private WallActionView wallActionView = null;

    public void setupWallRecordEvent(WallRecordEvent event) {
        wallRecordEvent = event;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) activity).getPref();
        wallRecordFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_wall_record, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        list = view.findViewById(R.id.wallRecordFrag_list);
        swipeRefreshLayout = view.findViewById(R.id.wallRecordFrag_swipeRefresh);
        // The type is read from the arguments and not from the field, because the field set by
        // newInstance does not survive the fragment being recreated.
        recordType = (RecordView.RecordType) getArguments().getSerializable("type");
        // A tab that became visible before its view existed loads here. For example,
        // setUserVisibleHint(true) arrives while isPrepared is false and is skipped, and then this
        // call finds both flags true.
        isPrepared = true;
        prepareRecordView();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh fetches banners again and builds a fresh RecordView, but only while
                // the tab is visible.
                prepareRecordView();
            }
        });
    }

    public static WallRecordFragment newInstance(RecordView.RecordType type) {
        WallRecordFragment frag = new WallRecordFragment();
        Bundle bun = new Bundle();
        bun.putSerializable("type", type);
        frag.setArguments(bun);
        frag.recordType = type;
        return frag;
    }

    /**
     * Called by the pager as tabs change. Becoming visible reloads the tab each time, and becoming
     * hidden only clears the flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            prepareRecordView();
        } else {
            isVisible = false;
        }
    }

    private void prepareRecordView() {
        if (isPrepared && isVisible) {
            showSlideBanner();
            // A new RecordView is built on every call and reuses the same ListView.
            recordView = new RecordView(((MWMainActivity) mContext).getPref(), list, (RecordView.RecordType) getArguments().getSerializable("type"), -1L, new RecordView.Event() {
                @Override
                public void choosePhoto(TrainingRecord tr, RecordItemView view) {
                    recordItemView = view;
                    eventRecordItemView = null;
                    _tr = tr;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord tr, RecordItemView view) {
                    recordItemView = view;
                    eventRecordItemView = null;
                    _tr = tr;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }

                @Override
                public void doFBShare(Training train) {

                }

                @Override
                public void doAction(RecordView.EventType type) {
                }
            });
            // The refresh indicator is turned off as soon as the new RecordView has been
            // constructed.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            recordView.setupViewListener(new RecordView.RecordViewListener() { // 回復評論 - 選擇照片或拍照
                @Override
                public void choosePhoto(TrainingRecord record, EventRecordItemView view) {
                    eventRecordItemView = view;
                    recordItemView = null;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.choosePhoto(wallRecordFragment);
                    }
                }

                @Override
                public void takePicture(TrainingRecord record, EventRecordItemView view) {
                    eventRecordItemView = view;
                    recordItemView = null;
                    _tr = record;
                    if (wallRecordEvent != null) {
                        wallRecordEvent.takePicture(wallRecordFragment);
                    }
                }
            });
        }
    }

    /**
     * Only EVENT_SHARE tabs get the action bar. The view is created once and reused on later
     * loads.
     */
    private void addNewTopBar() {
        if (recordType == RecordView.RecordType.EVENT_SHARE) {
            if (wallActionView == null) {
                wallActionView = new WallActionView(mContext, null);
                wallActionView.setActionListener(new WallActionView.WallActionListener() {
                    @Override
                    public void onClickAction(WallActionView.WallAction wallAction) {
                        switch (wallAction) {
                            // Only ACTION_NEW_SHARE is acted on; any other action is ignored.
                            case ACTION_NEW_SHARE:
                                prepareShare();
                                break;
                        }
                    }
                });
            }

            // Only the first headerViewsCount visible children are checked. If one of them is a
            // WallActionView, the bar counts as shown and nothing changes.
            int headerViewsCount = list.getHeaderViewsCount();
            if (headerViewsCount > 0) {
                boolean r = false;
                for (int i = 0; i < headerViewsCount; i++) {
                    View childView = list.getChildAt(i);
                    if (childView instanceof WallActionView) {
                        r = true;
                        break;
                    }
                }

                if (r) {
                    return;
                }
            }

            // Removing before adding keeps the same view from being added as a header twice.
            list.removeHeaderView(wallActionView);
            list.addHeaderView(wallActionView);
        }
    }

    /**
     * Opens the NEW_SHARE screen with no extra argument.
     */
    private void prepareShare() {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.NEW_SHARE, false, true, null);
    }

    /**
     * addNewTopBar runs whether or not the fetch succeeded, so the EVENT_SHARE bar is added even
     * without banners.
     */
    private void showSlideBanner() {
        GetSliderBannersTask task = new GetSliderBannersTask(mContext);
        task.setTaskCallback(new GetSliderBannersTask.TaskCallback() {
            @Override
            public void onFinish(boolean v, ArrayList<SlideBanner> arrayList) {
                if (v) {
                    displayBanners(arrayList);
                }

                addNewTopBar();
            }
        });
        task.execute();
    }

    private void displayBanners(ArrayList<SlideBanner> arrayList) {
        // A null or empty banner list leaves the headers unchanged.
        if (arrayList != null && arrayList.size() > 0) {
            int headerViewsCount = list.getHeaderViewsCount();
            if (headerViewsCount > 0) {
                boolean r = false;
                for (int i = 0; i < headerViewsCount; i++) {
                    View childView = list.getChildAt(i);
                    if (childView instanceof SlideBannerView) {
                        r = true;
                        break;
                    }
                }

                if (r) {
                    return;
                }
            }

            // An earlier banner is removed, and a new view built from the fresh list takes its
            // place.
            if (slideBannerView != null) {
                list.removeHeaderView(slideBannerView);
            }
            slideBannerView = new SlideBannerView(mContext, null, arrayList);
            list.addHeaderView(slideBannerView);
        }
    }

    /**
     * Only the item view of the latest request is set, and it receives the comment.
     */
    public void prepareLeaveComment(String content, File file) {
        if (recordItemView != null) {
            recordItemView.prepareLeaveComment(content, file);
        }

        if (eventRecordItemView != null) {
            eventRecordItemView.prepareLeaveComment(content, file);
        }
    }

    /**
     * The fragment passed in is the one whose prepareLeaveComment should later receive the
     * comment.
     */
    public interface WallRecordEvent {

        public void choosePhoto(WallRecordFragment fragment);

        public void takePicture(WallRecordFragment fragment);
    }
}
