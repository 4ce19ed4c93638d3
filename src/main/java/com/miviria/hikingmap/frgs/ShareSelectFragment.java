package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.frgs.utils.MWFragment;

/**
 * The first share screen of a finished workout. Its layout names no views, so it only shows the
 * share art for the training it was given; ShareSelectFragmentNew is the working share card.
 */
public class ShareSelectFragment extends MWFragment {
    private static final String TAG = "ShareSelectFragment";

    private Training training;

    public static ShareSelectFragment newInstance(Training training) {
        ShareSelectFragment f = new ShareSelectFragment();
        f.training = training;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_select, container, false);
    }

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
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
