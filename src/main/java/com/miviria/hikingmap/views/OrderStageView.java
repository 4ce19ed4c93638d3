package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miviria.hikingmap.R;

/**
 * One stage of an order's progress bar: a dot between two line halves, with the stage name below.
 * Placed in layouts, several in a row, and set through updateInfo.
 */
public class OrderStageView extends LinearLayout {

    /**
     * Position values the callers pass to updateInfo: 0 a middle stage not reached, 1 the first
     * stage, 2 a middle stage reached, 3 the last stage not reached, 4 the last stage reached. A
     * first stage has no left line and a last stage has no right line.
     */
    private static final int STAGE_FIRST = 1;
    private static final int STAGE_LAST = 3;
    private static final int STAGE_LAST_DONE = 4;

    private Context mContext;

    private View lineLeft;
    private View lineRight;
    private ImageView imageViewDot;
    private TextView textViewText;

    public OrderStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_order_stage, this);
        mContext = context;

        lineLeft = findViewById(R.id.viewOrderStage_lineLeft);
        lineRight = findViewById(R.id.viewOrderStage_lineRight);
        imageViewDot = (ImageView) findViewById(R.id.viewOrderStage_dot);
        textViewText = (TextView) findViewById(R.id.viewOrderStage_text);
    }

    /**
     * Marks the stage reached (active) or not and names it. position is one of the values listed
     * above; it only decides which line halves are drawn. Both halves and the dot take the stage's
     * colour, so the line up to a reached stage is coloured.
     */
    public void updateInfo(boolean active, String text, int position) {
        int color = ContextCompat.getColor(mContext, active ? R.color.order_stage_active : R.color.order_stage_inactive);

        textViewText.setText(text);
        textViewText.setTextColor(color);

        imageViewDot.setImageResource(active ? R.drawable._ic_dot_green : R.drawable._ic_dot_gray);

        lineLeft.setBackgroundColor(color);
        lineRight.setBackgroundColor(color);

        // INVISIBLE keeps the half's width, so every dot stays centred over its text.
        lineLeft.setVisibility(position == STAGE_FIRST ? View.INVISIBLE : View.VISIBLE);
        lineRight.setVisibility(position == STAGE_LAST || position == STAGE_LAST_DONE ? View.INVISIBLE : View.VISIBLE);
    }
}
