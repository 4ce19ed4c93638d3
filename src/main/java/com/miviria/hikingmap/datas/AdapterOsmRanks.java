/*
 * Shows a medal ranking as a numbered RecyclerView list, highlights the signed-in user's own row
 * and lets the other rows open that user's medal page. The own user id is parsed once from
 * MWMainActivity preferences and compared with each row's uid during binding. isViewSelf sets the
 * colours, and an optional AdapterListener is told the position whenever the own row is bound.
 * Touches on other rows give pressed feedback and, on release, replace the current fragment with
 * the medal page for that row. The context must be an MWMainActivity, and uids must parse as
 * longs.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterOsmRanks extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterOsmRanks.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OsmRankData> mList;
    /**
     * The own user id as a number; -1 holds only until the constructor replaces it with the parsed
     * preference uid.
     */
    private long selfUid = -1;
    private AdapterListener adapterListener = null;

    public interface AdapterListener {
        public void findSelf(int position);
    }

    public AdapterOsmRanks(Context context, ArrayList<OsmRankData> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        selfUid = Long.parseLong(((MWMainActivity)mContext).getPref().getUid());
    }

    public void setupAdapterListener(AdapterListener l) {
        adapterListener = l;
    }

    /**
     * With no list held, the given list is adopted as is and isNewSearch is ignored. Otherwise a
     * new search clears the old rows first, and a null list adds nothing.
     */
    public void add(ArrayList<OsmRankData> list, boolean isNewSearch) {
        if (mList == null) {
            mList = list;
        } else {
            if (isNewSearch) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderOsmRank(mInflater.inflate(R.layout.item_view_osm_ranks, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderOsmRank) {
            final OsmRankData rankData = mList.get(position);
            final String focus_uid = rankData.uid;
            ViewHolderOsmRank viewHolder = (ViewHolderOsmRank) holder;
            // Colours are set for both the own row and other rows, so a recycled holder never
            // keeps the highlight from a different user.
            isViewSelf(viewHolder, rankData);
            // The rank label comes from the position, not the data: position 0 shows No.1 and
            // position 9 shows No.10.
            viewHolder.textViewIdx.setText("No."+(position+1));
            String username = rankData.user_name;
            // A row with no user name shows the uid in its place.
            if (TextUtils.isEmpty(username)) {
                username = focus_uid;
            }
            viewHolder.textViewName.setText(username);
            viewHolder.textViewCnt.setText(rankData.medal_cnt+"");

            String user_icon = rankData.user_icon;
            if (user_icon != null && !TextUtils.isEmpty(user_icon)) {
                UtilsMgr.getImageLoader(mContext).displayImage(user_icon, ((ViewHolderOsmRank) holder).imageViewPersonal, UtilsMgr.getDisplayOptions(), null);
            } else {
                // The loader is called with null rather than skipped, so this row's view is still
                // handed to it instead of being left as it was.
                UtilsMgr.getImageLoader(mContext).displayImage(null, ((ViewHolderOsmRank) holder).imageViewPersonal, UtilsMgr.getDisplayOptions(), null);
            }

            if (selfUid == Long.valueOf(focus_uid)) {
                if (adapterListener != null) {
                    // This fires on every bind of the own row, so scrolling it back into view or
                    // any notifyDataSetChanged reports the position again.
                    adapterListener.findSelf(position);
                }
            }

            // The old listener is removed first because a recycled holder may have shown another
            // user. The own row gets no listener, so touching it does nothing here.
            viewHolder.layoutFrame.setOnTouchListener(null);
            if (selfUid != Long.valueOf(focus_uid)) {
                viewHolder.layoutFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true for every action keeps the gesture on this view, so the
                        // UP and CANCEL events arrive. DOWN shades the row light gray. UP opens
                        // the medal page for rankData and restores white. CANCEL only restores
                        // white.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ViewHolderOsmRank) holder).layoutFrame.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                                break;
                            case MotionEvent.ACTION_UP:
                                final long targetUid = Long.valueOf(focus_uid);
                                Log.e(TAG, "targetUid: " + targetUid + ", selfUid: " + selfUid);
                                MWMainActivity main = (MWMainActivity) mContext;
                                main.replaceFragment(FragUtils.FragID.MEDAL_NEW, false, true, rankData);
                                ((ViewHolderOsmRank) holder).layoutFrame.setBackgroundColor(Color.WHITE);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                ((ViewHolderOsmRank) holder).layoutFrame.setBackgroundColor(Color.WHITE);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        }
    }

    private void isViewSelf(ViewHolderOsmRank viewHolder, OsmRankData data) {
        final long targetUid = Long.valueOf(data.uid);
        if (selfUid == targetUid) {
            viewHolder.layoutFrame.setBackgroundColor(mContext.getResources().getColor(R.color.press_green));
            viewHolder.textViewIdx.setTextColor(Color.WHITE);
            viewHolder.textViewName.setTextColor(Color.WHITE);
            viewHolder.textViewCnt.setTextColor(Color.WHITE);
        }else {
            viewHolder.layoutFrame.setBackgroundColor(Color.WHITE);
            viewHolder.textViewIdx.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.textViewName.setTextColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.textViewCnt.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Holds the row's frame, rank number, avatar, name and count views, found once for each
     * inflated row.
     */
    class ViewHolderOsmRank extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewIdx;
        protected RelativeLayout layoutPersonal;
        protected BezelImageView imageViewPersonal;
        protected TextView textViewName;
        protected TextView textViewCnt;


        public ViewHolderOsmRank(View v) {
            super(v);

            layoutFrame = (LinearLayout) v.findViewById(R.id.itemOsmRanks_frame);
            textViewIdx = (TextView) v.findViewById(R.id.itemOsmRanks_id);
            layoutPersonal = (RelativeLayout) v.findViewById(R.id.itemOsmRanks_personal);
            imageViewPersonal = (BezelImageView) v.findViewById(R.id.itemOsmRanks_personalImage);
            textViewName = (TextView) v.findViewById(R.id.itemOsmRanks_personalName);
            textViewCnt = (TextView) v.findViewById(R.id.itemOsmRanks_cnt);

        }
    }
}
