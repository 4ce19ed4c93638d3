package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

/**
 * A chip naming one race item (a distance or group). The item the user signed up for is shown
 * in the sign-up colours.
 */
public class RaceGroupView extends LinearLayout {

    private TextView textViewGroup;

    public RaceGroupView(Context context, AttributeSet attrs, String text, boolean isSign) {
        super(context, attrs);
        inflate(context, R.layout.item_race_group_view, this);
        textViewGroup = (TextView) findViewById(R.id.itemRaceGroupView_text);
        textViewGroup.setText(text);
        if (isSign) {
            textViewGroup.setBackgroundResource(R.color.red_sign_up);
            textViewGroup.setTextColor(getResources().getColor(android.R.color.white));
        }
    }
}
