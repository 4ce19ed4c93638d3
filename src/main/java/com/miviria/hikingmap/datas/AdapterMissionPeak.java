/*
 * Lists mission peaks, each showing its name and either its formatted reach date or a
 * not-completed text. A reached peak's row opens the RECORD fragment for its rid. An unreached one
 * opens the PEAK_PAGE fragment for its peak id when one exists, through the MWMainActivity
 * context. add appends or replaces entries and triggers a full refresh.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;

public class AdapterMissionPeak extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterMissionPeak.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MissionSummary> mList;

    public AdapterMissionPeak(Context context, ArrayList<MissionSummary> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.view_mission_peak, parent, false);

        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder is cast without a type check. This holds because onCreateViewHolder only ever
        // builds this ViewHolder.
        MissionSummary missionSummary = mList.get(position);
        ((ViewHolder)holder).peakName.setText(missionSummary.getPeakName());
        ((ViewHolder)holder).reachDate.setText(mContext.getString(R.string.item_not_completed));

        // The not-completed text set just above is only a default. A reach time other than 0
        // counts as reached, and the text is replaced by the date formatted with type 0.
        if(missionSummary.getReachTime() != 0L) {
            // rid is copied into a final local so the listener keeps this bind's value even after
            // the holder is recycled.
            final int rid = missionSummary.getRid();
            ((ViewHolder)holder).reachDate.setText(Consts.getDateFormatWithType(missionSummary.getReachTime(), 0));
            ((ViewHolder)holder).infoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RECORD, true, true, rid);
                }
            });
        } else {
            // Without a peak id, this bind clears any earlier click listener.
            final String peakId = missionSummary.getPeakId();
            // With a peak id, an unreached row still leads somewhere: its peak page rather than a
            // record.
            if(peakId != null) {
                ((ViewHolder)holder).infoItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_PAGE, false, true, peakId);
                    }
                });
            } else {
                ((ViewHolder)holder).infoItem.setOnClickListener(null);
            }
        }
    }



    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }


    /**
     * A missing backing list becomes a new empty one, and isReset clears it before the append. The
     * passed list must be non-null. A full refresh follows.
     */
    public void add(ArrayList<MissionSummary> list, boolean isReset) {
        if(mList == null) {
            mList = new ArrayList<>();
        }
        if(isReset) {
            mList.clear();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflated layout for reuse across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        protected LinearLayout infoItem;
        protected MwTextView peakName;
        protected TextView reachDate;

        public ViewHolder(View itemView) {
            super(itemView);
            infoItem = (LinearLayout)itemView.findViewById(R.id.viewMissionPeak_item);
            peakName = (MwTextView) itemView.findViewById(R.id.viewMissionPeak_name);
            reachDate = (TextView) itemView.findViewById(R.id.viewMissionPeak_reachDate);
        }
    }

}
