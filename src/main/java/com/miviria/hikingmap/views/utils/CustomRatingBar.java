/*
 * Rating row with a star number, a progress bar and a value text, all from item_custom_ratingbar.
 * It shows nothing meaningful until setupRatingInfo stores three ints and pushes them to the
 * views.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

public class CustomRatingBar extends RelativeLayout {

    private RelativeLayout layoutContent;
    private TextView textViewLeftStar;
    private ProgressBar progressBar;
    private TextView textViewValue;

    private int leftStarNumber = 0;
    private int progressMaxValue = 0;
    private int progressValue = 0;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_custom_ratingbar, this);
        findViews();
    }

    private void findViews() {
        textViewLeftStar = (TextView) findViewById(R.id.itemCustomRatingBar_starNumber);
        layoutContent = (RelativeLayout) findViewById(R.id.itemCustomRatingBar_content);
        progressBar = (ProgressBar) findViewById(R.id.itemCustomRatingBar_progress);
        textViewValue = (TextView) findViewById(R.id.itemCustomRatingBar_value);
    }

    /**
     * ProgressBar keeps progress within its max. With max 10 and value 15, the bar is full but the
     * text still reads "15".
     */
    private void initViews() {
        textViewLeftStar.setText(String.valueOf(leftStarNumber));
        progressBar.setMax(progressMaxValue);
        progressBar.setProgress(progressValue);
        textViewValue.setText(String.valueOf(progressValue));
    }

    /**
     * Call after construction, since the constructor only finds the views and never fills them.
     */
    public void setupRatingInfo(int leftStarNumber, int progressMaxValue, int progressValue) {
        this.leftStarNumber = leftStarNumber;
        this.progressMaxValue = progressMaxValue;
        this.progressValue = progressValue;
        initViews();
    }
}
