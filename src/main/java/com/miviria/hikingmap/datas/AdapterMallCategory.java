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
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

/**
 * Store categories as rows of names. Tapping one opens the product list of that category.
 */
public class AdapterMallCategory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallCategory> mList;

    public AdapterMallCategory(Context context, ArrayList<MallCategory> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * With no list yet the given list is adopted as is. Otherwise clear empties it first, and a
     * null list adds nothing.
     */
    public void add(ArrayList<MallCategory> list, boolean clear) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_recycle_category, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MallCategory category = mList.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.textView.setText(category.getName());
        // Categories carry no picture.
        categoryViewHolder.imageView.setVisibility(View.GONE);
        categoryViewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCategory(category);
            }
        });
    }

    /**
     * The product list is opened the way a category link of the store home opens it: as a
     * product entry with the category's id, name and type. mContext must be an MWMainActivity.
     */
    private void toCategory(MallCategory category) {
        MallProduct link = new MallProduct();
        link.setId(category.getId());
        link.setName(category.getName());
        link.setType(category.getType());
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL_GROUP_LIST,
                false, true, link);
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleCategory_frame);
            imageView = (BezelImageView) itemView.findViewById(R.id.itemRecycleCategory_icon);
            textView = (TextView) itemView.findViewById(R.id.itemRecycleCategory_name);
        }
    }
}
