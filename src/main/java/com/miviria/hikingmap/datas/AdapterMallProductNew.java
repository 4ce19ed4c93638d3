/*
 * Shows MallProduct entries as category tiles, each with a name and an image, all inflated from
 * one layout. Images load through Glide with the memory cache skipped and ic_loading_product as
 * placeholder. Tapping a tile passes the product to the hosting MWMainActivity, which opens a
 * detail or group-list fragment by the product's type. add appends to or replaces the list and
 * then redraws every row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallProductNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallProductNew";
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProduct> mList;

    public AdapterMallProductNew(Context context, ArrayList<MallProduct> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = mInflater.inflate(R.layout.item_recycle_category, parent, false);
        vh = new CategoryViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CategoryViewHolder)
        {
            final MallProduct product = mList.get(position);
            // A null entry binds nothing, so the holder keeps whatever it showed before.
            if(product != null){
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
                categoryViewHolder.textView.setText(product.getName());

                String image = product.getImagePath();
                // Set first so that a recycled tile whose product has an empty image path does not
                // keep the previous product's picture.
                categoryViewHolder.imageView.setImageResource(R.drawable.ic_loading_product);
                if(!TextUtils.isEmpty(image)){
                    Glide.with(mContext)
                            .load(image)
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.ic_loading_product)
                            .into(categoryViewHolder.imageView);
                }


                categoryViewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toProduct(product);
                    }
                });
            }
        }
    }

    /**
     * Type "product" leads to MW_MALL_DETAIL and anything else, including null, to
     * MW_MALL_GROUP_LIST. mContext must be an MWMainActivity, or the cast throws
     * ClassCastException.
     */
    private void toProduct(MallProduct product){
        FragUtils.FragID fragId = FragUtils.FragID.MW_MALL_GROUP_LIST;
        String linkType = product.getType();
        if(linkType != null && linkType.equals("product")){
            fragId = FragUtils.FragID.MW_MALL_DETAIL;
        }

        ((MWMainActivity)mContext).replaceFragment(fragId,
                false, true, product);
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
     * Creates the list if absent, clears it when newList is true, then appends. products must be
     * non-null because addAll throws on null; the full notifyDataSetChanged redraws every tile.
     */
    public void add(ArrayList<MallProduct> products, boolean newList)
    {
        if (mList == null){
            mList = new ArrayList<MallProduct>();
        }

        if(newList){
            mList.clear();
        }

        mList.addAll(products);

        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder{
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout)itemView.findViewById(R.id.itemRecycleCategory_frame);
            imageView = (BezelImageView)itemView.findViewById(R.id.itemRecycleCategory_icon);
            textView = (TextView)itemView.findViewById(R.id.itemRecycleCategory_name);
        }
    }
}
