package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.hikingmap.R;

import java.util.Locale;

/**
 * One training-effect column of a record: a bar whose height is the effect value on the 0 to 6
 * scale, the value above it, and below it the effect's name and what the value means. The type
 * is the key of the effect ("training_effect_stamina", "training_effect_aerobic" or
 * "training_effect_anaerobic").
 */
public class MyHighChart extends LinearLayout {

    /**
     * Top of the scale; the bands of the record screen's legend end at 5.9.
     */
    private static final float MAX_VALUE = 6f;

    private Context mContext;

    private TextView textViewValue;
    private View viewBar;
    private View viewSpace;
    private TextView textViewTitle;
    private TextView textViewLevel;

    public MyHighChart(Context context, AttributeSet attrs, String type, float value) {
        super(context, attrs);
        inflate(context, R.layout.view_my_high_chart, this);
        mContext = context;

        textViewValue = (TextView) findViewById(R.id.viewMyHighChart_value);
        viewBar = findViewById(R.id.viewMyHighChart_bar);
        viewSpace = findViewById(R.id.viewMyHighChart_space);
        textViewTitle = (TextView) findViewById(R.id.viewMyHighChart_title);
        textViewLevel = (TextView) findViewById(R.id.viewMyHighChart_level);

        textViewTitle.setText(getTitle(type));
        textViewValue.setText(String.format(Locale.US, "%.1f", value));
        textViewLevel.setText(getLevelText(value));

        // The bar and the empty space above it share the column by weight, so a value of 3 fills
        // half of it. Values outside 0..6 are clamped.
        float v = Math.max(0f, Math.min(value, MAX_VALUE));
        ((LinearLayout.LayoutParams) viewBar.getLayoutParams()).weight = v;
        ((LinearLayout.LayoutParams) viewSpace.getLayoutParams()).weight = MAX_VALUE - v;
        viewBar.setBackgroundColor(ContextCompat.getColor(context, getLevelColor(value)));
    }

    private String getTitle(String type) {
        switch (type) {
            case "training_effect_stamina":
                return mContext.getString(R.string.training_effect_stamina);
            case "training_effect_aerobic":
                return mContext.getString(R.string.training_effect_aerobic);
            case "training_effect_anaerobic":
                return mContext.getString(R.string.training_effect_anaerobic);
            default:
                return type;
        }
    }

    /**
     * The same bands as the legend: below 2 no effect, then maintaining, improving, greatly
     * improving, and from 5 on overreaching.
     */
    private String getLevelText(float value) {
        if (value < 2f) {
            return mContext.getString(R.string.training_no_effect);
        } else if (value < 3f) {
            return mContext.getString(R.string.training_maintenance);
        } else if (value < 4f) {
            return mContext.getString(R.string.training_improve);
        } else if (value < 5f) {
            return mContext.getString(R.string.training_greatly);
        } else {
            return mContext.getString(R.string.training_excessive);
        }
    }

    private int getLevelColor(float value) {
        if (value < 2f) {
            return R.color.training_effect_none;
        } else if (value < 3f) {
            return R.color.training_effect_maintain;
        } else if (value < 4f) {
            return R.color.training_effect_improve;
        } else if (value < 5f) {
            return R.color.training_effect_greatly;
        } else {
            return R.color.training_effect_excessive;
        }
    }
}
