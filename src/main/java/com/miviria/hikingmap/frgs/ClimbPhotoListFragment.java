/*
 * Shows a list of ClimbPhoto items in a vertical RecyclerView backed by AdapterClimbPhotoNew, with
 * a back control that pops the activity's fragment back stack. newInstance stores the list both in
 * a field and in the arguments bundle. onAttach reads the list back from the arguments, and
 * initViews, called from onViewCreated, hands it to the adapter.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterClimbPhotoNew;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class ClimbPhotoListFragment extends MWFragment {
    private static final String TAG = "ClimbPhotoListFragment";
    private static final String ARG_CLIMB_PHOTOS = "climbPhotos";

    private LinearLayout layoutBack;
    private TextView textViewTitle;
    private RecyclerView recyclerView;
    private Context mContext;
    private AdapterClimbPhotoNew adapterClimbPhotoNew;

    MwPref mwPref;
    private ArrayList<ClimbPhoto> climbPhotos;

    /**
     * The list is kept in the arguments too, so a rebuilt screen shows it again. A null list leaves
     * the field null, and it is handed to the adapter as it is.
     */
    public static ClimbPhotoListFragment newInstance(ArrayList<ClimbPhoto> climbPhotos) {
        ClimbPhotoListFragment f = new ClimbPhotoListFragment();
        if (climbPhotos != null) {
            f.climbPhotos = climbPhotos;
        }
        Bundle args = new Bundle();
        // The whole ArrayList is stored as one Serializable value under ARG_CLIMB_PHOTOS.
        args.putSerializable(ARG_CLIMB_PHOTOS, f.climbPhotos);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity) getActivity()).getPref();
        if (getArguments() != null) {
            // The copy from the arguments overwrites the field. If the system rebuilds the
            // fragment with its empty constructor, the list still arrives before the views are
            // built. The cast is unchecked.
            climbPhotos = (ArrayList<ClimbPhoto>) getArguments().getSerializable(ARG_CLIMB_PHOTOS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_climb_photo_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_IG_WALL;
    }


    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragClimbPhotoList_back);
        textViewTitle = (TextView) view.findViewById(R.id.fragClimbPhotoList_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragClimbPhotoList_list);
    }

    private void initViews() {

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The adapter gets the same list reference, which is null when newInstance was given null.
        adapterClimbPhotoNew = new AdapterClimbPhotoNew(mContext, climbPhotos);
        // With setHasFixedSize(false), the RecyclerView's own size may change with its content, so
        // adapter updates can measure it again.
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterClimbPhotoNew);
    }
}
