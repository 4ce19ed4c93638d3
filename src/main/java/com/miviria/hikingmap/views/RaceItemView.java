/*
 * Builds or recycles one row of a race list, which shows either a section header naming a race
 * category or a clickable race entry with number, icon, name, date and result. When no view is
 * passed in, the constructor inflates item_race, looks up the child views once into a ViewHolder
 * and stores it as the view's tag. A recycled view brings that holder back instead. initViews then
 * fills the row from the RaceItemNew, and getView hands the root back to the caller.
 */
package com.miviria.hikingmap.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RaceItemNew;
import com.miviria.hikingmap.frgs.utils.FragUtils;

import java.util.concurrent.TimeUnit;

public class RaceItemView {

    private static final String TAG = "RaceItemView";
    private static final Boolean DEBUG = true;

    /**
     * Used for string lookups and, on row click, cast to Activity, so clicks only work when this
     * is an Activity.
     */
    private Context mContext;
    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    private RaceItemNew raceItem;

    public RaceItemView(Context context, View convertView, RaceItemNew item) {
        mContext = context;
        raceItem = item;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_race, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout) convertView;
            findViews();
            // The tag lets the else branch recover the holder later, so a passed-in convertView
            // must be one this class built or getTag yields no usable holder.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    private void findViews() {
        viewHolder.layoutHeader = parentLayout.findViewById(R.id.itemRace_header);
        viewHolder.raceHeader = parentLayout.findViewById(R.id.itemRace_headerText);
        viewHolder.layoutContent = parentLayout.findViewById(R.id.itemRace_content);
        viewHolder.raceNumber = parentLayout.findViewById(R.id.itemRace_number);
        viewHolder.raceIcon = parentLayout.findViewById(R.id.itemRace_image);
        viewHolder.raceName = parentLayout.findViewById(R.id.itemRace_name);
        viewHolder.raceResult = parentLayout.findViewById(R.id.itemRace_result);
    }

    private void initViews() {
        // A recycled row may have either section hidden from an earlier bind, so both are made
        // visible before one is hidden again below.
        viewHolder.layoutHeader.setVisibility(View.VISIBLE);
        viewHolder.layoutContent.setVisibility(View.VISIBLE);

        // A header type of -1 marks a regular race row; anything else is a section header.
        int type = raceItem.getRaceHeaderType();
        if (type != -1) {
            viewHolder.layoutContent.setVisibility(View.GONE);

            String s;
            // Codes 1, 2, 8, 11 and 30 get their own header string; any other code, for example 5,
            // falls to the generic run-and-other header.
            switch (type) {
                case 1:
                    s = mContext.getString(R.string.marathon);
                    break;
                case 2:
                    s = mContext.getString(R.string.half_marathon);
                    break;
                case 8:
                    s = mContext.getString(R.string.race_header_swimming);
                    break;
                case 11:
                    s = mContext.getString(R.string.race_header_cycling);
                    break;
                case 30:
                    s = mContext.getString(R.string.race_header_challenge);
                    break;
                default:
                    s = mContext.getString(R.string.race_header_run_other);
                    break;
            }

            viewHolder.raceHeader.setText(s);
        }
        else {
            viewHolder.layoutHeader.setVisibility(View.GONE);
            // The default case below hides the icon, and a recycled row may still carry that
            // state, so it is shown again before the type is checked.
            viewHolder.raceIcon.setVisibility(View.VISIBLE);

            // The listener is replaced on each bind so it captures this item's race id. Header
            // rows hide this layout, so a stale listener left on them cannot fire.
            viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) mContext;
                    if (activity != null) {
                        if (activity instanceof MWMainActivity) {
                            MWMainActivity mwMainActivity = (MWMainActivity) activity;
                            // Opens the RECORD fragment for this race's id; other activity types
                            // ignore the click.
                            mwMainActivity.replaceFragment(FragUtils.FragID.RECORD, false, true, raceItem.getRaceId());
                        }
                    }
                }
            });

            int type1 = raceItem.getRaceType();
            int number = raceItem.getRaceNumber();
            String text;

            switch (type1) {
                case 1:
                    // The row label is the formatted number followed by the category name, e.g.
                    // type 1 with number 3 gives race_item_number filled with 3, then the marathon
                    // string.
                    text = String.format(mContext.getString(R.string.race_item_number), number) + mContext.getString(R.string.marathon);
                    viewHolder.raceIcon.setImageResource(R.drawable.awardicon_m);
                    break;
                case 2:
                    text = String.format(mContext.getString(R.string.race_item_number), number) + mContext.getString(R.string.half_marathon);
                    viewHolder.raceIcon.setImageResource(R.drawable.awardicon_hm);
                    break;
                default:
                    // Other types append a fixed literal and use INVISIBLE rather than GONE, so
                    // the icon still takes its space in the layout.
                    text = String.format(mContext.getString(R.string.race_item_number), number) + "場";
                    viewHolder.raceIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            viewHolder.raceNumber.setText(text);
            viewHolder.raceName.setText(raceItem.getRaceName());
            // Date and result are shown as stored, joined by one space.
            String result = raceItem.getRaceDate() + " " + raceItem.getRaceResult();
            viewHolder.raceResult.setText(result);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds by subtracting the whole larger units,
     * e.g. 3,723,000 ms gives 1 h, 62-60=2 min and 3723-3720=3 s, so "01:02:03". Hours do not
     * wrap, so 90,000,000 ms gives "25:00:00".
     */
    private String getTotalTime(long raceResult) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(raceResult),
                TimeUnit.MILLISECONDS.toMinutes(raceResult) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(raceResult)),
                TimeUnit.MILLISECONDS.toSeconds(raceResult) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(raceResult))
        );
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Caches the child lookups so a recycled row skips findViewById.
     */
    class ViewHolder {
        LinearLayout layoutHeader;
        TextView raceHeader;
        LinearLayout layoutContent;
        TextView raceNumber;
        ImageView raceIcon;
        TextView raceName;
        TextView raceResult;
    }
}
