/*
 * Inflates view_dot into itself, keeps the dot's ImageView, and turns taps into calls carrying the
 * index fixed at construction; setSelectStatus only swaps the image.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;

/**
 * One page dot of a pager. It knows its own index and reports it when tapped; it starts
 * unselected.
 */
public class DotImageView extends LinearLayout {

    public interface DotClickListener {
        void onClick(int index);
    }

    private final int index;
    private ImageView imageDot;

    public DotImageView(Context context, AttributeSet attrs, int index) {
        super(context, attrs);
        this.index = index;
        inflate(context, R.layout.view_dot, this);
        imageDot = (ImageView) findViewById(R.id.viewDot_image);
        // Runs after imageDot is found, so every new dot starts with the unselected image.
        setSelectStatus(false);
    }

    /**
     * This is an overload taking a DotClickListener, not an override: the tapped View is dropped
     * and the stored index is passed on, and the listener is called without a null check.
     */
    public void setOnClickListener(final DotClickListener listener) {
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(index);
            }
        });
    }

    public void setSelectStatus(boolean selected) {
        imageDot.setImageResource(selected ? R.drawable.ic_dot_blue : R.drawable._ic_dot_gray);
    }
}
