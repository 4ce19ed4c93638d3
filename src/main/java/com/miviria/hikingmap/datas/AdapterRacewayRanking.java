/*
 * Lists race ranking entries in a RecyclerView, one row per RankingItem in list order, showing its
 * rank, user name, avatar and total time. Rows with a positive record id open that record's page
 * when tapped; other rows do nothing on tap. add appends or replaces entries and then redraws the
 * whole list.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterRacewayRanking extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater = null;
    private ArrayList<RankingItem> mList = null;

    public AdapterRacewayRanking (Context context, ArrayList<RankingItem> list){
        this.mContext=context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mList = list;
    }

    /**
     * If no list is held yet, the passed list itself is adopted. Otherwise its entries are
     * appended, after clearing when clear is set. Passing null with clear set empties the list.
     */
    public void add(ArrayList<RankingItem> mList, boolean clear){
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

    class ViewHolderRaceway extends RecyclerView.ViewHolder{

        protected LinearLayout layoutFrame;
        protected TextView textViewIdx;
        protected RelativeLayout layoutPersonal;
        protected BezelImageView imageViewPersonal;
        protected TextView textViewName;
        protected TextView textViewTotalTime;

        public ViewHolderRaceway(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRacewayRanking_frame);

            textViewIdx = (TextView) view.findViewById(R.id.itemRacewayRanking_id);

            layoutPersonal = (RelativeLayout) view.findViewById(R.id.itemRacewayRanking_personal);
            imageViewPersonal = (BezelImageView) view.findViewById(R.id.itemRacewayRanking_personalImage);
            textViewName = (TextView) view.findViewById(R.id.itemRacewayRanking_personalName);

            textViewTotalTime = (TextView) view.findViewById(R.id.itemRacewayRanking_totalTime);

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_view_raceway_ranking, parent, false);
        ViewHolderRaceway holder = new ViewHolderRaceway(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderRaceway){
            RankingItem item = mList.get(position);
            // Declared final so the click listener can still use it after this bind returns.
            final int rid = item.getRecordId();

            // The rank text below is position plus one; for example, the first entry shows "1".
            // The order of mList is therefore the ranking order shown.
            ViewHolderRaceway vh = (ViewHolderRaceway) holder;

            // UI
            vh.textViewIdx.setText("" + (position + 1));

            vh.textViewName.setText(item.getUser_name());

            vh.textViewTotalTime.setText(item.getTotalTime());

            String personImg = item.getUser_icon();
            // Both branches use the same loader and display options. A null or empty icon is
            // passed to the loader as null; TextUtils.isEmpty already covers the null case.
            if(personImg != null && !TextUtils.isEmpty(personImg)) {
                UtilsMgr.getImageLoader(mContext).displayImage(personImg, vh.imageViewPersonal, UtilsMgr.getDisplayOptions(), null);
            } else {
                UtilsMgr.getImageLoader(mContext).displayImage(null, vh.imageViewPersonal, UtilsMgr.getDisplayOptions(), null);
            }

            // click represent relative record
            if (rid > 0) {
                vh.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toRecord(rid);
                    }
                });
            } else {
                // The listener is cleared for rows without a record. Otherwise a recycled holder
                // would keep the previous row's listener and open that row's record.
                vh.layoutFrame.setOnClickListener(null);
            }
        }
    }

    private void toRecord(int rid) {
        // The fragment change is posted to the main thread's queue, so it runs after the current
        // click handling returns, not inside it. mContext must be an MWMainActivity, or the cast
        // throws when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RECORD, false, true, rid);
            }
        });
    }
}
