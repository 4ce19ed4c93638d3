/*
 * Shows a list of Bike items as cards built from item_view_bike. A card can show a section header,
 * chosen by the bike's header type, above its content in the same row. Each card shows the name,
 * the distance ridden with the number enlarged and dark green, and the time since purchase
 * computed by getUseTime. Tapping a card passes the bike to the registered AdapterListener. add
 * replaces or appends the backing list and rebinds every row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdapterBikeNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterBleDevice";

    private Context mContext;
    /**
     * Holds the caller's list by reference. It may be null, in which case the count is 0 until add
     * creates a new list.
     */
    private ArrayList<Bike> mList;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener = null;

    public interface AdapterListener {
        void onSelect(Bike bike);
    }

    public AdapterBikeNew(Context context, ArrayList<Bike> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setupAdapterListener(AdapterListener listener) {
        adapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_view_bike, parent, false);
        return new ViewHolderBike(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderBike) {
            final Bike bike = mList.get(position);

            final int buyStatus = bike.getHeaderType();

            ((ViewHolderBike) holder).layoutHeader.setVisibility(View.GONE);
            ((ViewHolderBike) holder).imageDefault.setVisibility(View.GONE);
            ((ViewHolderBike) holder).layoutContent.setVisibility(View.VISIBLE);
            ((ViewHolderBike) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterListener != null) {
                        adapterListener.onSelect(bike);
                    }
                }
            });
            ((ViewHolderBike) holder).layoutDetail.setVisibility(View.VISIBLE);
            // Header type: -1 no header, 1 active, 2 retired, anything else default
            if (buyStatus != -1) {
                ((ViewHolderBike) holder).layoutHeader.setVisibility(View.VISIBLE);
                switch (buyStatus) {
                    case 1:
                        ((ViewHolderBike) holder).headerText.setText(mContext.getString(R.string.tab_shoes_active));
                        break;
                    case 2:
                        ((ViewHolderBike) holder).headerText.setText(mContext.getString(R.string.tab_shoes_retired));
                        break;
                    // A header type other than -1, 1 or 2 shows the default image and hides the
                    // distance and time row, though both are still filled in below.
                    default:
                        ((ViewHolderBike) holder).imageDefault.setVisibility(View.VISIBLE);
                        ((ViewHolderBike) holder).layoutDetail.setVisibility(View.GONE);
                        ((ViewHolderBike) holder).headerText.setText(mContext.getString(R.string.tab_shoes_default));
                        break;
                }
            }

            ((ViewHolderBike) holder).textViewName.setText(bike.getName());
            // %.0f rounds the distance, so 12.6 becomes "<ride label> 13 <km label>".
            String hikingRideString = String.format("%s %.0f %s", mContext.getString(R.string.item_bike_ride), bike.getDistance(), mContext.getString(R.string.km));
            // The same rounding gives exactly the digits inside the full string, so the spans
            // below cover only the number.
            String subString = String.format("%.0f", bike.getDistance());
            SpannableString spannableString = new SpannableString(hikingRideString);
            if (subString != null) {
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
                // The span runs from the first occurrence of the digits up to, but not including,
                // start plus length; with "13" found at index 6, that is 6 to 8.
                spannableString.setSpan(relativeSizeSpan, hikingRideString.indexOf(subString), hikingRideString.indexOf(subString)+subString.length(), 0);

                ForegroundColorSpan fcsDarkGreen = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.dark_green));
                spannableString.setSpan(fcsDarkGreen, hikingRideString.indexOf(subString), hikingRideString.indexOf(subString)+subString.length(), 0);
            }
            ((ViewHolderBike) holder).textViewDesc.setText(spannableString);

            String useTime = getUseTime(bike);
            ((ViewHolderBike) holder).textViewUseTime.setText(useTime);
        }
    }

    private String getUseTime(Bike bike) {
        Calendar start = new GregorianCalendar();
        // The buy date is read as epoch seconds, and the L suffix makes the product a long in
        // milliseconds.
        start.setTime(new Date(bike.getBuyDate() * 1000L));

        Calendar end = new GregorianCalendar();
        end.setTime(new Date());

        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        // When the end month is earlier in the year than the start month, one year is borrowed as
        // 12 months.
        if (months < 0) {
            months += 12;
            years -= 1;
        }
        int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            // A negative day count borrows the length of the start month. Example: start is month
            // 2, day 20 (a 31-day month), and end is month 0, day 5 of the next year. Years start
            // at 1 and months at -2, which becomes 10 months and 0 years. Days are -15, which
            // becomes 16 days and 9 months.
            days += start.getActualMaximum(Calendar.DAY_OF_MONTH);
            months -= 1;
            if (months < 0) {
                months += 12;
                years -= 1;
            }
        }

        String useTime = "";
        // From one year up, only years and then months are shown, with days dropped. Under a year,
        // months and then days are shown. Numbers and unit strings are joined with no separator.
        if (years >= 1) {
            useTime = String.valueOf(years) + mContext.getString(R.string.year);
            if (months >= 1) {
                useTime += String.valueOf(months) + mContext.getString(R.string.months);
            }
        } else {
            if (months >= 1) {
                useTime = String.valueOf(months) + mContext.getString(R.string.months);
            }
            if (days >= 1) {
                useTime += String.valueOf(days) + mContext.getString(R.string.day);
            }
        }
        // When nothing was appended, for example a bike bought today giving 0 months and 0 days,
        // the text falls back to one day.
        if (useTime == "") {
            useTime = "1" + mContext.getResources().getString(R.string.day);
        }

        return useTime;
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    public class ViewHolderBike extends RecyclerView.ViewHolder {

        protected LinearLayout layoutHeader;
        protected TextView headerText;
        protected LinearLayout layoutContent;
        protected ImageView imageDefault;
        protected TextView textViewName;
        protected LinearLayout layoutDetail;
        protected TextView textViewDesc;
        protected TextView textViewUseTime;

        public ViewHolderBike(View view) {
            super(view);

            layoutHeader = (LinearLayout) view.findViewById(R.id.itemViewBike_header);
            headerText = (TextView) view.findViewById(R.id.itemViewBike_headerText);

            layoutContent = (LinearLayout) view.findViewById(R.id.itemViewBike_content);
            imageDefault = (ImageView) view.findViewById(R.id.itemViewBike_image);
            textViewName = (TextView) view.findViewById(R.id.itemViewBike_name);
            layoutDetail = (LinearLayout) view.findViewById(R.id.itemViewBike_detail);
            textViewDesc = (TextView) view.findViewById(R.id.itemViewBike_desc);
            textViewUseTime = (TextView) view.findViewById(R.id.itemViewBike_useTime);
        }
    }

    /**
     * renew true replaces the rows and false appends them. list must not be null, because addAll
     * reads it.
     */
    public void add(ArrayList<Bike> list, boolean renew) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (renew) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }
}
