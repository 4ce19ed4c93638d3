/*
 * Shows medals as tiles with an icon, a name carrying an "x N" repeat count, and a date taken from
 * a timestamp in seconds. A width and height given at construction size the tile, with the icon at
 * 80% of that size; a value of 0 keeps the layout's own sizing. The icon source is chosen in
 * order: the medal link through Glide, then a user-defined medal path through the UtilsMgr image
 * loader, then a local resource for the medal type. sortBy reorders the shared list in place, and
 * tapping a tile opens PEAK_PAGE only for medals with a positive link id.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.DownloadFIleNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class AdapterMedalData extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMedalData";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Medal> mList;
    /**
     * Zero means no size was given, and the layout's own dimensions are kept.
     */
    private int mWidth = 0, mHeight = 0;

    public AdapterMedalData(Context context, ArrayList<Medal> medals, int width, int height){
        this.mContext = context;
        this.mList = medals;
        this.mWidth = width;
        this.mHeight = height;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        final View v = mInflater.inflate(R.layout.item_medal_view_wrap, parent, false);

        vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.textViewDetail.setVisibility(View.VISIBLE);
            // The width is applied to the tile only when both sizes are positive; the tile's
            // height stays WRAP_CONTENT.
            if(mWidth > 0 & mHeight > 0){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.layoutMedal.setLayoutParams(layoutParams);
            }

            final Medal medal = mList.get(position);

            // Cleared before the content check, so a recycled tile bound to a medal without
            // content keeps no click action from a previous medal.
            viewHolder.layoutMedal.setOnClickListener(null);
            Medal.Content content = medal.getContent();
            String userDefineMedal = null, medalLink = null;
            if(content != null){
                userDefineMedal = content.getUserDefineMedal();
                medalLink = content.getMedalLink();
                String name = content.getMedalName();
                int times = content.getPeakTimes();
                long date = content.getPeakOfTime();
                // A count of 3 on "Jade" gives "Jade x 3"; a count of 0 or 1 leaves the name as it
                // is.
                if (times > 1){
                    name += " x " + times;
                }
                viewHolder.textViewContent.setText(name);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                // The timestamp is in seconds and becomes milliseconds here, e.g. 1000000000
                // becomes 1000000000000, formatted in the device's default time zone.
                viewHolder.textViewDetail.setText(sdf.format(date * 1000));
                viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(medal.getLinkId() > 0){
                            ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_PAGE,
                                    false, true, medal);
                        }
                    }
                });
            }

            // Only the height is tested, and the icon takes 80% of both values, e.g. 200 by 250
            // gives a 160 by 200 icon.
            if(mHeight > 0){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int)(mWidth * 0.8), (int)(mHeight * 0.8));
                viewHolder.imageViewIcon.setLayoutParams(layoutParams);
            }

            // Without content both sources stay null, so the medal type's resource is shown.
            if(medalLink != null){
                Glide.with(mContext)
                        .load(medalLink)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_loading_product)
                        .into(viewHolder.imageViewIcon);
            } else if(userDefineMedal != null){
                UtilsMgr.getImageLoader(mContext).displayImage(Consts.addServerHeader(userDefineMedal), viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            } else {
                viewHolder.imageViewIcon.setImageResource(medal.getTypeRes());
            }
        }
    }

    @Override
    public int getItemCount() {
        if(mList != null){
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns early whenever the current count equals the incoming count, without comparing
     * contents and without consulting newList, so a same-size refresh with different medals is not
     * applied. medals must be non-null because size() is called on it.
     */
    public void add(ArrayList<Medal> medals, boolean newList)
    {
        if (mList == null){
            mList = new ArrayList<Medal>();
        }

        if(mList.size() == medals.size()){
            Log.e(TAG, "medal cnt same. >> " + mList.size());
            return;
        }

        if(newList){
            mList.clear();
        }

        mList.addAll(medals);

        Log.e(TAG, "notifyDataSetChanged 1");
        notifyDataSetChanged();
    }

    /**
     * Type 1 sorts by date, and every other value sorts by mountain type. An empty or absent list
     * causes no redraw.
     */
    public void sortBy(int sortType){
        if(mList != null && mList.size() > 0){
            // 1 sorts by date, anything else by mountain type
            if(sortType == 1)
                Collections.sort(mList, Medal.comparatorByDate());
            else
                Collections.sort(mList, Medal.comparatorByMountainType());
            Log.e(TAG, "sortBy>> " + sortType);
            Log.e(TAG, "notifyDataSetChanged 2");
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        protected RelativeLayout layoutFrame;
        protected LinearLayout layoutMedal;
        protected ImageView imageViewIcon;
        protected MwTextView textViewContent;
        protected MwTextView textViewDetail;

        public ViewHolder(final View itemView) {
            super(itemView);

            layoutFrame = itemView.findViewById(R.id.itemMedalView);
            layoutMedal = itemView.findViewById(R.id.itemMedalView_item);
            imageViewIcon = itemView.findViewById(R.id.itemMedalView_icon);
            textViewContent = (MwTextView)itemView.findViewById(R.id.itemMedalView_content);
            textViewDetail = (MwTextView)itemView.findViewById(R.id.itemMedalView_detail);
        }
    }

    /**
     * Derives a file name from the URL. If that file is not yet downloaded, it starts a
     * DownloadFIleNewTask and returns null at once, so the file is returned only by a later call
     * after the download finishes. It also returns null when the file helper reports the file
     * present but the File does not exist.
     */
    private File checkMedalIconNew(String iconUrl){
        final String selectTarget = iconUrl;
        String downloadFilename = URLUtil.guessFileName(selectTarget, null, null);

        if(!Consts.isDownloadFileExists(mContext, downloadFilename)){
            DownloadFIleNewTask downloadTask = new DownloadFIleNewTask(mContext, selectTarget);
            downloadTask.setTaskCallback(new DownloadFIleNewTask.TaskCallback() {
                @Override
                public void updateProgress(int progress) {
                    // Only logs completion once progress reaches 99 or more; nothing is rebound
                    // when the download ends.
                    if(progress >= 99){
                        Log.e(TAG, "Download ok! >> " + selectTarget);
                    }
                }
            });
            downloadTask.execute();
        } else {
            File temp = Consts.getFile(mContext, downloadFilename);
            if(temp.exists()){
                return temp;
            }
        }

        return null;
    }
}
