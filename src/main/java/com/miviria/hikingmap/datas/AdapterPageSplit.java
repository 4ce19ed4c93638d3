/*
 * Shows page-split choices as image-and-description rows with single selection. Each PageSplit
 * carries its own selection flag. selectSplit rewrites all flags so one is set and then rebinds,
 * and onBindViewHolder mirrors each flag onto the row frame's selected state. A tap does not
 * change the selection by itself: it only reports the row index to the optional
 * AdapterPageSplitListener, and the highlight moves only when selectSplit is called.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class AdapterPageSplit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterPageSplit.class.getSimpleName();
    private Context mContext;
    private ArrayList<PageSplit> mList;
    private AdapterPageSplitListener listener = null;

    public AdapterPageSplit(Context context, ArrayList<PageSplit> list) {
        mContext = context;
        mList = list;
    }

    public void setAdapterListener(AdapterPageSplitListener l) {
        listener = l;
    }

    /**
     * The chosen item is fetched before any flag is cleared, so an out-of-range position throws
     * with the old selection intact. With three splits and position 1, the flags end as false,
     * true, false.
     */
    public void selectSplit(int position) {
        PageSplit selectedSplit = mList.get(position);
        for (PageSplit split : mList) {
            split.setSelectStatus(false);
        }
        selectedSplit.setSelectStatus(true);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_split_page, null);
        ItemRowHolder itemRowHolder = new ItemRowHolder(view);
        return itemRowHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is captured at bind time. Since selectSplit rebinds every row, the captured
        // indexes are refreshed after each selection change.
        final int index = position;
        PageSplit pageSplit = mList.get(position);
        final ItemRowHolder itemHolder = (ItemRowHolder)holder;
        itemHolder.imageView.setImageResource(pageSplit.getResId());
        itemHolder.textViewDesc.setText(pageSplit.getDescription());
        itemHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectSplit(index);
                }
            }
        });
        // The frame's selected state is set on every bind, so a recycled row drops a highlight it
        // showed for another split.
        itemHolder.layoutFrame.setSelected(pageSplit.getSelectStatus());
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected ImageView imageView;
        protected TextView textViewDesc;

        public ItemRowHolder(View itemView) {
            super(itemView);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleSplitPage_frame);
            imageView = (ImageView) itemView.findViewById(R.id.itemRecycleSplitPage_image);
            textViewDesc = (TextView) itemView.findViewById(R.id.itemRecycleSplitPage_desc);
        }
    }

    public interface AdapterPageSplitListener {
        void onSelectSplit(int index);
    }

}
