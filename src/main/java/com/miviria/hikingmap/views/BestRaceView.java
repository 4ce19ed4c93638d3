package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.BestRaceItem;
import com.miviria.hikingmap.utils.UtilsMgr;

/**
 * One row of the home screen's best records: icon, what the record is and its value. The home
 * screen makes the whole section clickable, so the row itself takes no clicks.
 */
public class BestRaceView extends LinearLayout {

    private Context mContext;
    private BestRaceItem mItem;

    private ImageView imageViewIcon;
    private TextView textViewDescription;
    private TextView textViewValue;

    public BestRaceView(Context context, AttributeSet attrs, BestRaceItem item) {
        super(context, attrs);
        inflate(context, R.layout.item_best_record, this);

        mContext = context;
        mItem = item;

        findViews();
        initViews();
    }

    private void findViews() {
        imageViewIcon = (ImageView) findViewById(R.id.itemBestRecord_icon);
        textViewDescription = (TextView) findViewById(R.id.itemBestRecord_description);
        textViewValue = (TextView) findViewById(R.id.itemBestRecord_value);
    }

    private void initViews() {
        // Without an icon url the layout's default icon stays.
        String icon = mItem.getIcon();
        if (icon != null && !TextUtils.isEmpty(icon)) {
            UtilsMgr.getImageLoader(mContext).displayImage(icon, imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }

        textViewDescription.setText(getDescription(mItem.getType()));
        textViewValue.setTypeface(UtilsMgr.getDinTf(mContext));
        textViewValue.setText(mItem.getValue());
    }

    /**
     * Known record types get their own label; any other type is shown as sent.
     */
    private String getDescription(String type) {
        if (type == null) {
            return mContext.getString(R.string.home_best_record);
        }
        switch (type) {
            case "fastest_5k":
                return mContext.getString(R.string.home_best_record_fastest_5k);
            case "fastest_10k":
                return mContext.getString(R.string.home_best_record_fastest_10k);
            case "pb_half_marathon":
                return mContext.getString(R.string.home_best_record_pb_half_marathon);
            case "pb_marathon":
                return mContext.getString(R.string.home_best_record_pb_marathon);
            case "max_distance":
                return mContext.getString(R.string.home_best_record_max_distance);
            case "longest_time":
                return mContext.getString(R.string.home_best_record_longest_time);
            default:
                return type;
        }
    }
}
