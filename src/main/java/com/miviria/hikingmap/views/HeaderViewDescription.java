/*
 * Header view that inflates view_header_description into itself and shows, in its text view, a
 * description string passed at construction.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

public class HeaderViewDescription extends RelativeLayout {
    private Context mContext;

    private String description;

    private TextView textViewDescription;

    /**
     * The extra descriptionStr parameter means the view is built in code; XML inflation by the
     * framework calls a two-argument constructor, which this class does not declare.
     */
    public HeaderViewDescription(Context context, AttributeSet attrs, String descriptionStr) {
        super(context, attrs);

        inflate(context, R.layout.view_header_description, this);

        mContext = context;
        description = descriptionStr;

        findViews();
        initViews();
    }

    ///////////////////////////////////////////////////////////////

    private void findViews() {
        textViewDescription = (TextView)findViewById(R.id.viewHeaderDescription_content);
    }

    private void initViews() {
        textViewDescription.setText(description);
    }
}
