package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

/**
 * Legend text under a record's charts, one line per band, as the caller writes it.
 */
public class ChartDescriptionView extends LinearLayout {

    private TextView textViewDescription;

    public ChartDescriptionView(Context context, AttributeSet attrs, String description) {
        super(context, attrs);
        inflate(context, R.layout.view_chart_description, this);

        textViewDescription = (TextView) findViewById(R.id.viewChartDescription_text);
        textViewDescription.setText(description);
    }
}
