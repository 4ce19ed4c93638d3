/*
 * Shows hot routes in a RecyclerView, each row giving the route's id, name and count. Tapping a
 * row asks the hosting MWMainActivity to open the route detail fragment, passing the whole
 * HotRoute object rather than an id. add can replace the list or extend it, then redraws all rows.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;

import java.util.ArrayList;

public class AdapterHotRoutes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterHotRoutes";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<HotRoute> mList;

    public AdapterHotRoutes(Context c, ArrayList<HotRoute> list) {
        mContext = c;

        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * If no list exists, the given list object is adopted as is, and it may be null. Otherwise its
     * items are copied into the existing list, which is the same object the caller passed to the
     * constructor, so clear also empties the caller's list.
     */
    public void add(ArrayList<HotRoute> list, boolean clear) {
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
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_view_routes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final HotRoute route = mList.get(position);

            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.textViewIdx.setText(route.id);
            viewHolder.textViewName.setText(route.name);

            // Appending "" turns the count into text. Passing a bare int to setText would instead
            // make it look up a string resource with that id.
            viewHolder.textViewCnt.setText(route.cnt + "");
            // A fresh listener on each bind keeps a recycled row tied to the route it now shows.
            viewHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetail(route);
                }
            });
        }
    }

    /**
     * Casts mContext to MWMainActivity, which throws ClassCastException for any other Context.
     */
    private void showDetail(HotRoute route) {
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.ROUTES_DETAIL, false, true, route);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewIdx, textViewName, textViewCnt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutFrame = itemView.findViewById(R.id.itemViewHotRoute_frame);
            textViewIdx = itemView.findViewById(R.id.itemViewHotRoute_id);
            textViewName = itemView.findViewById(R.id.itemViewHotRoute_name);
            textViewCnt = itemView.findViewById(R.id.itemViewHotRoute_cnt);
        }
    }
}
