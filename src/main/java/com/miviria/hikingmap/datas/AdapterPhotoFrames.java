/*
 * Shows a list of image resources as frames in a RecyclerView and keeps one of them selected by
 * index. A row click stores its position as the selection, redraws every row so that only that row
 * is marked selected, and then reports the position to the optional listener. updateSelect sets
 * the selection from outside the adapter without calling the listener.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class AdapterPhotoFrames extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "AdapterPhotoFrames";


    private Context mContext;
    private ArrayList<Integer> mList = null;
    private AdapterPhotoFramesListener listener = null;
    /**
     * Index of the selected row. It starts at 0, so the first frame is shown selected before any
     * click. An index outside the list leaves no row selected, since no position equals it.
     */
    private int selectIdx = 0;

    public AdapterPhotoFrames(Context context, ArrayList<Integer> mList) {
        mContext = context;
        this.mList = mList;
    }

    public interface AdapterPhotoFramesListener {
        void onSelect(int idx);
    }

    public void setAdapterListener(AdapterPhotoFramesListener l) {
        listener = l;
    }


    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected LinearLayout layoutFrame;
        protected ImageView imageView;

        public ItemRowHolder(View view) {
            super(view);

            this.layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecycleFrame_frame);
            this.imageView = (ImageView) view.findViewById(R.id.itemRecycleFrame_image);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_photo_frame, null);

        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Each entry is a drawable resource id, passed straight to setImageResource.
        Integer resRid = mList.get(position);
        ItemRowHolder itemHolder = (ItemRowHolder) holder;

        itemHolder.imageView.setImageResource(resRid.intValue());
        // The listener captures the position bound at this moment. Every selection calls
        // notifyDataSetChanged, which rebinds every row and replaces these listeners with ones
        // that hold current positions.
        itemHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick: " + position);
                refreshSelect(position);

                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });

        // update select
        boolean bSelect = position == selectIdx ? true : false;
        itemHolder.layoutFrame.setSelected(bSelect);

    }

    /**
     * Redraws all rows so that both the previously selected row and the new one pick up their
     * selected state.
     */
    private void refreshSelect(int newSelectIdx) {
        selectIdx = newSelectIdx;
        notifyDataSetChanged();
    }

    public void updateSelect(int newSelectIdx) {
        selectIdx = newSelectIdx;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null ? mList.size() : 0);
    }

}
