/*
 * Shows one club challenge row, built entirely in the constructor: the layout is inflated, the
 * context and challenge are stored, findViews fills the view fields and initViews then writes the
 * challenge into them, so that order must hold. The row is bound once, so later changes to the
 * ChallengeInfo are not shown unless a new view is built. The click handler is attached during
 * binding but reads the listener only when tapped.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.text.DecimalFormat;

/**
 * A club's shared challenge on the club page: its award, name and description, and how much the
 * members still have to accumulate to reach the target. A tap is passed to the listener.
 */
public class ChallengeGotView extends LinearLayout {

    private Context mContext;
    private ChallengeInfo mChallengeInfo;

    private LinearLayout layoutItem;
    private ImageView imageViewAward;
    private TextView textViewName;
    private LinearLayout layoutDescription;
    private TextView textViewDescription;
    private TextView textViewText;
    private TextView textViewValue;
    private TextView textViewUnit;

    /**
     * Stays null until setViewListener is called; a tap before then is ignored.
     */
    private ViewListener listener = null;

    public interface ViewListener {
        void onClick(ChallengeInfo challengeInfo);
    }

    public ChallengeGotView(Context context, AttributeSet attrs, ChallengeInfo challengeInfo) {
        super(context, attrs);
        inflate(context, R.layout.item_challenge_got, this);

        mContext = context;
        mChallengeInfo = challengeInfo;

        findViews();
        initViews();
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        layoutItem = (LinearLayout) findViewById(R.id.itemChallengeGot_item);
        imageViewAward = (ImageView) findViewById(R.id.itemChallengeGot_award);
        textViewName = (TextView) findViewById(R.id.itemChallengeGot_challengeName);
        layoutDescription = (LinearLayout) findViewById(R.id.itemChallengeGot_descriptionFrame);
        textViewDescription = (TextView) findViewById(R.id.itemChallengeGot_descriptionNew);
        textViewText = (TextView) findViewById(R.id.itemChallengeGot_text);
        textViewValue = (TextView) findViewById(R.id.itemChallengeGot_value);
        textViewUnit = (TextView) findViewById(R.id.itemChallengeGot_unit);
    }

    private void initViews() {
        UtilsMgr.getImageLoader(mContext).displayImage(mChallengeInfo.getAward(), imageViewAward, UtilsMgr.getDisplayOptions(), null);
        textViewName.setText(mChallengeInfo.getChallengeName());

        String description = mChallengeInfo.getDescription();
        // A null or empty description hides the whole description frame rather than leaving a
        // blank line.
        if (description != null && !TextUtils.isEmpty(description)) {
            layoutDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(description);
        } else {
            layoutDescription.setVisibility(View.GONE);
        }

        // What is left is the target less the accumulated amount, e.g. target 1000 with 712.5 done
        // shows "287.5". Once nothing is left the row says the challenge is finished.
        double less = mChallengeInfo.getGoalValue() - mChallengeInfo.getCurrentValue();
        // Zero or a negative remainder (the members went past the target, e.g. 1000 target with
        // 1200 done gives -200) counts as finished.
        if (less > 0) {
            textViewText.setText(mContext.getString(R.string.item_challenge_you_still_less));
            // The DIN typeface is applied only to the number, not to the text or unit around it.
            textViewValue.setTypeface(UtilsMgr.getDinTf(mContext));
            // The "0.#" pattern keeps at most one decimal and drops a trailing zero, so 287.46
            // shows "287.5" and 300.0 shows "300".
            textViewValue.setText(new DecimalFormat("0.#").format(less));
            textViewValue.setVisibility(View.VISIBLE);
            textViewUnit.setText(mChallengeInfo.getGoalUnit());
            textViewUnit.setVisibility(View.VISIBLE);
        } else {
            textViewText.setText(mContext.getString(R.string.challenge_finished));
            // The value and unit are hidden so the finished text stands alone.
            textViewValue.setVisibility(View.GONE);
            textViewUnit.setVisibility(View.GONE);
        }

        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still receives
                // the challenge.
                if (listener != null) {
                    listener.onClick(mChallengeInfo);
                }
            }
        });
    }
}
