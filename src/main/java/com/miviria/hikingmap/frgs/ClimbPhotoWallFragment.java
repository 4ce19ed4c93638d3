/*
 * Shows climb photos as a three-column staggered grid and opens a photo list when an item is
 * chosen. Once the view exists, findViews and initViews build an empty adapter, attach it to the
 * RecyclerView and start GetClimbPhotosTask. On success, refreshWall pushes the task's result into
 * the adapter. A choice in the adapter comes back through its listener to toPhotoList, which cuts
 * a slice of the photos and asks the host activity to replace this fragment with the top-shot
 * list. The host must be an MWMainActivity, because every host call casts to it.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterClimbPhoto;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetClimbPhotosTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClimbPhotoWallFragment extends MWFragment {

    private static final String TAG = ClimbPhotoWallFragment.class.getSimpleName();

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_IG_WALL;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    private Context mContext;

    MwPref mwPref;

    private RecyclerView recyclerView;

    private AdapterClimbPhoto adapterClimbPhoto;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Passed to GetClimbPhotosTask as its second argument; only newInstanceN sets it to true, and
     * newInstance leaves it false.
     */
    private boolean showWall = false;

    public static ClimbPhotoWallFragment newInstance() {
        return new ClimbPhotoWallFragment();
    }

    public static ClimbPhotoWallFragment newInstanceN() {
        ClimbPhotoWallFragment f = new ClimbPhotoWallFragment();
        f.showWall = true;
        return f;
    }

    /**
     * Paired with removeFrag in onPause, so this fragment is registered with the host only between
     * resume and pause.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // onAttach runs before onCreateView, so mContext and mwPref are set before any view code
        // uses them.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_climb_photo_wall, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findViews(v);
        initViews();
    }

    private void findViews(View v) {
        recyclerView = v.findViewById(R.id.fragClimbPhotoWall_list);
    }

    private void initViews() {
        adapterClimbPhoto = new AdapterClimbPhoto(mContext, new ArrayList<ClimbPhoto>());

        // Three columns laid out vertically; GAP_HANDLING_NONE stops the manager from moving items
        // between columns to close gaps after scrolling.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.invalidateSpanAssignments();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout on each insert.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapterClimbPhoto);

        adapterClimbPhoto.setupAdapterListener(new AdapterClimbPhoto.AdapterListener() {
            @Override
            public void toList(ArrayList<ClimbPhoto> photos, int listId) {
                ClimbPhotoWallFragment.this.toPhotoList(photos, listId);
            }
        });

        // Loading starts only after the adapter is attached to the list, so the task's result
        // lands in the adapter on screen.
        getClimbPhotos();
    }

    private void toPhotoList(ArrayList<ClimbPhoto> photos, int listId) {
        // Builds the list to open from position listId onward and takes at most 52 photos: idx
        // starts at 0, and the loop breaks right after adding the photo with idx 51. With 100
        // photos and listId 10, photos 10 to 61 go on with idx 0 to 51. With 20 photos and listId
        // 15, only photos 15 to 19 go on. If listId is at or past the end, the list is empty.
        // setIdx changes the ClimbPhoto objects themselves, so the source list sees the new
        // indices too.
        Log.e(TAG, "toPhotoList>> " + listId);
        ArrayList<ClimbPhoto> viewPhotos = new ArrayList<>();
        int idx = 0;
        for (int i = listId; i < photos.size(); i++) {
            ClimbPhoto sel = photos.get(i);
            sel.setIdx(idx);
            viewPhotos.add(sel);
            if (idx > 50)
                break;
            idx++;
        }
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_LIST, false, true, viewPhotos);
    }

    private void getClimbPhotos() {
        GetClimbPhotosTask task = new GetClimbPhotosTask(mContext, showWall);
        task.setupTaskCallback(new GetClimbPhotosTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<ClimbPhoto> results) {
                // On failure the results are dropped and the wall keeps what it already shows,
                // which is nothing on the first load.
                if (isSuccess) {
                    refreshWall(results);
                }
            }
        });
        task.execute();
    }

    private void refreshWall(ArrayList<ClimbPhoto> photos) {
        if (adapterClimbPhoto == null)
            adapterClimbPhoto = new AdapterClimbPhoto(mContext, new ArrayList<ClimbPhoto>());

        adapterClimbPhoto.add(photos, true);
    }
}
