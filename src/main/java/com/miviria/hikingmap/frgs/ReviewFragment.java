/*
 * Hosts the review tab: it inflates a tab layout and passes its container and child fragment
 * manager to ReviewView. While resumed, it registers itself with the main activity and removes
 * itself again on pause, so it is registered only while in the foreground.
 */
package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.views.ReviewView;

public class ReviewFragment extends MWFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout linearLayout = view.findViewById(R.id.tabFrag);
        ReviewView reviewView = new ReviewView(linearLayout, this.getChildFragmentManager());
    }

    /**
     * The cast requires the host activity to be MWMainActivity; onPause undoes this registration.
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

    public static ReviewFragment newInstance(){
        ReviewFragment frag = new ReviewFragment();
        return frag;
    }
    /**
     * Message id is 0 and msgDispatch ignores every message, so this fragment reacts to no
     * dispatched messages.
     */
    @Override
    public int msgId(){
        return 0;
    }
    @Override
    public void msgDispatch(Message message){

    }

}
