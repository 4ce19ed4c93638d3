/*
 * Shows a list of PeakRecord entries in a RecyclerView, one row per record with its name, distance
 * and formatted date. The adapter keeps a reference to the caller's list, and add can append to it
 * or clear and refill it before every row is redrawn. Tapping a row asks the hosting
 * MWMainActivity to switch to the peak-record detail fragment with that record's id, so the
 * Context given to the constructor must be that activity.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;

public class AdapterDownloadRecord extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AdapterBleDevice";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PeakRecord> mList;

    private AdapterListener adapterListener = null;

    /* Adapter listener */
    public interface AdapterListener {
        void onSelect(String user_id);
    }

    public AdapterDownloadRecord(Context c, ArrayList<PeakRecord> list) {
        mContext = c;
        mList = list;

        mInflater = LayoutInflater.from(mContext);
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_download_record, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // The record is captured as final so the click listener below can use it after binding
            // returns.
            final PeakRecord record = mList.get(position);

            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.textViewName.setText(record.name);
            // The distance is not rounded or formatted here; its plain string form is shown,
            // followed by " km".
            viewHolder.textViewDist.setText(record.distance + " km");
            // date_time must be a whole-number string, because Long.parseLong throws
            // NumberFormatException on anything else, including an empty value, and that would
            // abort binding.
            viewHolder.textViewDate.setText(Consts.getDateFormatWithType(Long.parseLong(record.date_time), 0));

            // A new listener is set on every bind, so a recycled row always opens the record it
            // currently shows rather than the one it showed before.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toRecordDetail(record.id);
                }
            });
        }
    }

    /**
     * Casts mContext to MWMainActivity, which throws ClassCastException if the adapter was built
     * with any other Context.
     */
    private void toRecordDetail(String record_id) {
        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_RECORDS_DETAIL, false, true, record_id);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is drawn.
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewName;
        protected TextView textViewDate;
        protected TextView textViewDist;

        public ViewHolder(View itemView) {
            super(itemView);

            layoutFrame = itemView.findViewById(R.id.itemDownloadRecord_frame);
            textViewName = itemView.findViewById(R.id.itemDownloadRecord_name);
            textViewDist = itemView.findViewById(R.id.itemDownloadRecord_dist);
            textViewDate = itemView.findViewById(R.id.itemDownloadRecord_date);
        }
    }

    /**
     * Creates the backing list if there is none, so add still works after a null list was passed
     * in. Because mList is the same object the constructor received, clearing it also empties the
     * caller's list. dayList must not be null, or addAll throws.
     */
    public void add(ArrayList<PeakRecord> dayList, boolean clear) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (clear) {
            mList.clear();
        }

        mList.addAll(dayList);

        // Redraws every row, since the changed positions are not tracked.
        notifyDataSetChanged();
    }
}
