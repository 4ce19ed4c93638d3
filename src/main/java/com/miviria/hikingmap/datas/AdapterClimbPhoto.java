/*
 * Shows climb photo thumbnails, loaded with Glide, in a RecyclerView. A tap hands the whole list
 * and the tapped index to AdapterListener. With no listener set, a tap instead opens the photo
 * detail fragment through the hosting MWMainActivity. add replaces or extends the shown list.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterClimbPhoto extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterClimbPhoto.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null, in which case getItemCount reports 0 until add creates a list.
     */
    private ArrayList<ClimbPhoto> mList;
    private AdapterListener adapterListener = null;

    public interface AdapterListener{
        void toList(ArrayList<ClimbPhoto> list, int gotoPos);
    }

    public void setupAdapterListener(AdapterListener listener){
        this.adapterListener = listener;
    }

    public AdapterClimbPhoto(Context mContext,
                              ArrayList<ClimbPhoto> mList){
        this.mContext = mContext;
        this.mList = mList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_climb_photo, parent, false);
        return new ViewHolderClimbPhoto(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int idx) {

        if(holder instanceof ViewHolderClimbPhoto){

            final ClimbPhoto photo = mList.get(idx);
            String url = photo.getThumbnailLink();
            if(!TextUtils.isEmpty(url)){

                // Skipping the memory cache makes every bind reload the thumbnail, and the
                // placeholder shows until it arrives.
                DrawableRequestBuilder<String> stringDrawableRequestBuilder = Glide.with(mContext)
                        .load(url)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.ic_loading_product);

                ViewHolderClimbPhoto vHolder = (ViewHolderClimbPhoto) holder;
                stringDrawableRequestBuilder.into(vHolder.imageView);
                vHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, "onClick>> " + idx);
                        // idx is the position at bind time. Without a listener, mContext must be
                        // an MWMainActivity, because it is cast to one to open the detail fragment
                        // for this photo.
                        if(adapterListener != null)
                            adapterListener.toList(mList, idx);
                        else
                            ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.TOP_SHOT_DETAIL, false, true, photo);
                    }
                });
            } else {
                ViewHolderClimbPhoto vHolder = (ViewHolderClimbPhoto) holder;
                // A recycled holder may still have a pending load or the previous photo's image.
                // So for rows without a thumbnail link, the request is cleared, the image emptied
                // and taps disabled.
                Glide.clear(vHolder.imageView);
                vHolder.imageView.setImageDrawable(null);
                vHolder.layoutFrame.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public class ViewHolderClimbPhoto extends RecyclerView.ViewHolder{

        protected RelativeLayout layoutFrame;
        protected BezelImageView imageView;
        public ViewHolderClimbPhoto(View view) {
            super(view);
            layoutFrame = (RelativeLayout) view.findViewById(R.id.itemClimbPhoto_frame);
            imageView = (BezelImageView) view.findViewById(R.id.itemClimbPhoto_img);
        }
    }

    /**
     * Replaces the photos when isFirst is true and appends them otherwise. The list argument must
     * not be null because addAll is called on it directly. A null current list is first replaced
     * by an empty one.
     */
    public void add(ArrayList<ClimbPhoto> list, boolean isFirst){

        if(mList == null)
            mList = new ArrayList<>();

        if(isFirst)
            mList.clear();

        mList.addAll(list);
        notifyDataSetChanged();
    }
}
