package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.GomoreStatus;

import java.util.Locale;

/**
 * The home screen's Gomore status: VO2max, stamina level and training load, each as a number
 * with the server's description below it. The labels come from the layout.
 */
public class GomoreStatusView extends LinearLayout {

    private GomoreStatus mStatus;

    private TextView textViewVo2maxValue;
    private TextView textViewVo2maxText;
    private TextView textViewStaminaValue;
    private TextView textViewStaminaText;
    private TextView textViewLoadValue;
    private TextView textViewLoadText;

    public GomoreStatusView(Context context, AttributeSet attrs, GomoreStatus status) {
        super(context, attrs);
        inflate(context, R.layout.view_gomore_status, this);

        mStatus = status;

        findViews();
        initViews();
    }

    private void findViews() {
        textViewVo2maxValue = (TextView) findViewById(R.id.viewGomoreStatus_vo2maxValue);
        textViewVo2maxText = (TextView) findViewById(R.id.viewGomoreStatus_vo2maxText);
        textViewStaminaValue = (TextView) findViewById(R.id.viewGomoreStatus_staminaValue);
        textViewStaminaText = (TextView) findViewById(R.id.viewGomoreStatus_staminaText);
        textViewLoadValue = (TextView) findViewById(R.id.viewGomoreStatus_loadValue);
        textViewLoadText = (TextView) findViewById(R.id.viewGomoreStatus_loadText);
    }

    /**
     * Numbers get one decimal, e.g. 45.26 shows as "45.3". A description the server did not send
     * stays empty.
     */
    private void initViews() {
        textViewVo2maxValue.setText(String.format(Locale.US, "%.1f", mStatus.getVo2max()));
        textViewVo2maxText.setText(mStatus.getVo2maxStr());

        textViewStaminaValue.setText(String.format(Locale.US, "%.1f", mStatus.getStaminaLevel()));
        textViewStaminaText.setText(mStatus.getStaminaLevelStr());

        textViewLoadValue.setText(String.format(Locale.US, "%.1f", mStatus.getTrainingLoadStamina()));
        textViewLoadText.setText(mStatus.getTrainingLoadStaminaStr());
    }
}
