/*
 * Shows sync partners as logo-and-name rows, with a ring around the logo of partners whose status
 * is 1, and passes taps to an optional AdapterPartnersListener. Rows come from the constructor
 * list or from add, which clears on a new search, appends and then rebinds all rows.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterPartners extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<SyncPartner> mList;
    private AdapterPartnersListener listener = null;

    public AdapterPartners(Context context, ArrayList<SyncPartner> list) {
        mContext = context;
        mList = list;
    }

    public void setAdapterListener(AdapterPartnersListener l) {
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_partner, null);
        ItemRowHolder itemRowHolder = new ItemRowHolder(view);
        return itemRowHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SyncPartner partner = mList.get(position);
        final ItemRowHolder itemHolder = (ItemRowHolder)holder;
        // The ring is hidden at the start of every bind and shown again only for status 1, so a
        // recycled holder cannot keep the ring from an earlier partner.
        itemHolder.imageViewBorder.setVisibility(View.INVISIBLE);
        int resourceId = partner.getResourceId();
        // The logo source is chosen in order: a positive bundled resource id, else a non-empty
        // logo URL loaded through the shared image loader, else the default watch icon.
        if (resourceId > 0) {
            itemHolder.imageView.setImageResource(resourceId);
        } else {
            String logoUrl = partner.getLogo();
            if (logoUrl != null && !TextUtils.isEmpty(logoUrl)) {
                UtilsMgr.getImageLoader(mContext).displayImage(logoUrl, itemHolder.imageView, UtilsMgr.getDisplayOptions(), null);
            } else {
                itemHolder.imageView.setImageResource(R.drawable.ic_watch_new);
            }
        }
        itemHolder.textViewName.setText(partner.getName());

        //get status
        int status = partner.getStatus();
        if(status == 1) {
            itemHolder.imageViewBorder.setImageResource(R.drawable.circle_border);
            itemHolder.imageViewBorder.setVisibility(View.VISIBLE);
        }

        // The listener is looked up on each tap, so one set after binding still works, and it
        // receives the partner captured when the row was bound.
        itemHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectPartner(partner);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewName;
        protected LinearLayout layoutFrame ;
        private ImageView imageViewBorder;


        public ItemRowHolder(View itemView) {
            super(itemView);
            imageView = (BezelImageView) itemView.findViewById(R.id.itemRecyclePartner_image);
            textViewName = (TextView) itemView.findViewById(R.id.itemRecyclePartner_name);
            layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecyclePartner_frame);
            imageViewBorder = (ImageView)itemView.findViewById(R.id.itemRecyclePartner_border) ;
        }
    }

    /**
     * A missing backing list is replaced by a new empty one, so the caller's list is never held
     * itself. The list must not be null, since it goes straight to addAll. Holding 4 partners,
     * add(2, false) shows 6 rows and add(2, true) shows 2.
     */
    public void add(ArrayList<SyncPartner> list, boolean isNewSearch) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (isNewSearch) {
            mList.clear();
        }
        mList.addAll(list);
        this.notifyDataSetChanged();
    }

    public interface AdapterPartnersListener {
        void onSelectPartner(SyncPartner partner);
    }


}
