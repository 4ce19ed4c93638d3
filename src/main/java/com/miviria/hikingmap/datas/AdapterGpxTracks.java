/*
 * Lists GPX tracks, held as TrainingRecord.Map items, in a RecyclerView, each row showing a name,
 * a checkbox and a delete icon. Check state is kept in checkedIds by record id rather than in the
 * views, so it survives row recycling and is restored on each bind. Checkbox changes and delete
 * taps go to the optional AdapterListener, and the adapter itself never removes rows. The
 * constructor reads MwPref from the hosting MWMainActivity, so the Context must be that activity.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.TrainingRecord.Map;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapterGpxTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterUploadRecord";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Map> mList;

    private AdapterListener adapterListener = null;
    /**
     * Holds the record ids of checked rows and is the only record of checkbox state. add never
     * touches this set, so ids stay in it after the list is cleared or replaced.
     */
    private final HashSet<Long> checkedIds = new HashSet<>();
    private MwPref mwPref;

    /* Adapter listener */
    public interface AdapterListener {
        void onSelect(TrainingRecord.Map map);

        void prepareDelete(long record_id);
    }

    public AdapterGpxTracks(Context c, ArrayList<Map> list) {
        mContext = c;

        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    /**
     * With no list yet, the given list object itself is adopted, and it may be null, which leaves
     * zero rows. Otherwise the items are copied into the existing list, which is the one the
     * constructor received.
     */
    public void add(ArrayList<Map> list, boolean clear) {
        if (mList == null) {
            mList = list;
        } else {
            if (clear) {
                mList.clear();
            }

            if (list != null) {
                mList.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_view_gpx_track, parent, false);
        return new ListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder) {
            final Map map = mList.get(position);
            final long trackId = map.getRecord_id();

            final ListHolder listHolder = (ListHolder) holder;
            listHolder.textViewName.setText(map.getOsmName());
            listHolder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete taps do nothing until setupAdapterListener has supplied a listener.
                    if (adapterListener != null) {
                        adapterListener.prepareDelete(trackId);
                    }
                }
            });

            // The old listener is removed before setChecked. Otherwise restoring a recycled row's
            // state would fire the previous row's listener, change the wrong id and send a
            // spurious onSelect.
            listHolder.checkBox.setOnCheckedChangeListener(null);
            listHolder.checkBox.setChecked(checkedIds.contains(trackId));
            listHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedIds.add(trackId);
                    } else {
                        checkedIds.remove(trackId);
                    }
                    // onSelect is called with the same map for both checking and unchecking, so
                    // its arguments alone cannot tell the two apart.
                    if (adapterListener != null) {
                        adapterListener.onSelect(map);
                    }
                }
            });
        }
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected CheckBox checkBox;
        protected TextView textViewName;
        protected ImageView imageViewDelete;

        public ListHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.itemViewGpxTrack_check);
            textViewName = itemView.findViewById(R.id.itemViewGpxTrack_name);
            imageViewDelete = itemView.findViewById(R.id.itemViewGpxTrack_delete);
        }
    }
}
