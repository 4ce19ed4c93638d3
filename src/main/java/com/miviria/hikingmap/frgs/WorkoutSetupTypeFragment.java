/*
 * Shows one workout type as an image with a caption. newInstance stores both resource ids in the
 * arguments under "typeImageResId" and "typeTextResId", and onViewCreated reads them back, so the
 * fragment must be created through newInstance. setText(int) treats the caption value as a string
 * resource id. msgDispatch ignores all messages and msgId returns 0.
 */
package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;

public class WorkoutSetupTypeFragment extends MWFragment {
    private ImageView typeImage;
    private TextView typeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_workout_setup_type, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeImage = (ImageView) view.findViewById(R.id.workoutSetupTypeFrag_typeImage);
        typeText = (TextView) view.findViewById(R.id.workoutSetupTypeFrag_typeText);

        typeImage.setImageResource(getArguments().getInt("typeImageResId"));
        typeText.setText(getArguments().getInt("typeTextResId"));
    }

    public static Fragment newInstance(int typeImageResId, int typeTextResId) {
        WorkoutSetupTypeFragment fragment = new WorkoutSetupTypeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("typeImageResId", typeImageResId);
        bundle.putInt("typeTextResId", typeTextResId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }
}
