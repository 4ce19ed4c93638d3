/*
 * Lists product ratings, each showing the user's icon, name, date, comment and a star value, from
 * a single row layout. The constructor casts the context to MWMainActivity to read its
 * preferences, so it works only inside that activity. User icons load through the UtilsMgr image
 * loader. add either adopts the caller's list or appends to the current one, then redraws every
 * row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallProductRating extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private MwPref mwPref;
    private LayoutInflater mInflater;
    private ArrayList<MallProductRating> mList;

    public AdapterMallProductRating(Context context, ArrayList<MallProductRating> list) {
        this.mContext = context;
        // Throws ClassCastException if the context is not an MWMainActivity.
        this.mwPref = ((MWMainActivity)mContext).getPref();
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = mInflater.inflate(R.layout.item_recycle_product_rating, parent, false);
        vh = new RatingViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RatingViewHolder) {
            RatingViewHolder ratingViewHolder = (RatingViewHolder)holder;
            // Entries must be non-null, since their getters are called without a check.
            MallProductRating rating = mList.get(position);

            String userIcon = rating.getUserIcon();
            if(!TextUtils.isEmpty(userIcon)){
                UtilsMgr.getImageLoader(mContext).displayImage(userIcon,
                        ratingViewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            } else {
                // An empty uri cancels any pending load and shows the empty-uri image or none.
                UtilsMgr.getImageLoader(mContext).displayImage(null,
                        ratingViewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            }
            ratingViewHolder.textViewName.setText(rating.getName());
            ratingViewHolder.textViewDate.setText(rating.getDate());
            ratingViewHolder.textViewComment.setText(rating.getComment());
            float value = rating.getRatingValue();
            ratingViewHolder.ratingBar.setRating(value);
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
     * When no list exists yet, the caller's list object itself becomes the backing list, so later
     * changes to it by the caller show up here. Otherwise it clears on newList and appends
     * non-null input; with newList true and null products the result is an empty list.
     */
    public void add(ArrayList<MallProductRating> products, boolean newList)
    {
        if (mList == null){
            mList = products;
        } else {
            if(newList)
                mList.clear();

            if(products != null)
                mList.addAll(products);
        }

        notifyDataSetChanged();
    }

    public class RatingViewHolder extends RecyclerView.ViewHolder{
        protected BezelImageView imageViewIcon;
        protected TextView textViewName;
        protected TextView textViewDate;
        protected TextView textViewComment;
        protected RatingBar ratingBar;

        public RatingViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (BezelImageView)itemView.findViewById(R.id.itemProductRating_userIcon);
            textViewName = (TextView)itemView.findViewById(R.id.itemProductRating_userName);
            textViewDate = (TextView)itemView.findViewById(R.id.itemProductRating_date);
            textViewComment = (TextView)itemView.findViewById(R.id.itemProductRating_comment);
            ratingBar = (RatingBar)itemView.findViewById(R.id.itemProductRating_ratingBar);
        }
    }
}
