/*
 * Lists recorded tracks in a RecyclerView, each row showing a 1-based serial number and the track
 * name. Tapping a row hands that RecordTrack to the main activity, which opens the web page
 * fragment.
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

import java.util.ArrayList;

public class AdapterRecordTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater = null;
    private ArrayList<RecordTrack> mList = null;

    public AdapterRecordTracks (Context context, ArrayList<RecordTrack> list){
        this.mContext=context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mList = list;
    }

    /**
     * If no list is held yet, the given list is taken by reference. Otherwise its entries are
     * appended, after clearing when clear is true. Every call redraws all rows.
     */
    public void add(ArrayList<RecordTrack> mList, boolean clear){
        if (this.mList == null){
            this.mList = mList;
        } else {
            if (clear)
                this.mList.clear();
            if (mList != null)
                this.mList.addAll(mList);
        }
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return (mList !=null?mList.size():0);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.view_record_track, parent, false);
        ListHolder holder = new ListHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder){
            RecordTrack track = mList.get(position);

            ListHolder vh = (ListHolder)holder;

            // Serial numbers follow list position; for example, the third entry shows "3".
            vh.textViewSN.setText(""+(position+1));
            vh.textViewName.setText(track.gettName());

            // track is effectively final, so each listener keeps the track bound at this time.
            // Rebinding a recycled holder sets a new listener.
            vh.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    seeDetail(track);
                }
            });

        }
    }

    class ListHolder extends RecyclerView.ViewHolder{

        protected TextView textViewSN;
        protected LinearLayout layoutFrame;
        protected TextView textViewName;

        public ListHolder(View view) {
            super(view);
            textViewSN = (TextView) view.findViewById(R.id.viewRecordTrack_sn);
            layoutFrame = (LinearLayout) view.findViewById(R.id.viewRecordTrack_frame);
            textViewName = (TextView) view.findViewById(R.id.viewRecordTrack_name);
        }

    }

    /**
     * mContext must be an MWMainActivity, or the cast throws. The whole RecordTrack is passed as
     * the fragment argument, unlike the ranking and popular track adapters, which pass an id.
     */
    private void seeDetail(RecordTrack p) {

        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.WEB, false,true, p);

    }

}
