/*
 * Shows medal records in a RecyclerView, one row per MedalRecord with its date text. Tapping a row
 * turns that record's rid into a JSON command string and sends it as a broadcast with action
 * "do_cmd", so the row does no navigation itself. add feeds or replaces the backing list and
 * triggers a full refresh. The constructor needs a context that is an MWMainActivity.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMedalRecords extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = AdapterMedalRecords.class.getSimpleName();

    private Context mContext;
    private MwPref mwPref;
    private LayoutInflater mInflater;
    private ArrayList<MedalRecord> mList;

    /**
     * The context is cast to MWMainActivity to read its preference object, so passing any other
     * Context throws ClassCastException here.
     */
    public AdapterMedalRecords(Context context, ArrayList<MedalRecord> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mwPref = ((MWMainActivity)mContext).getPref();
    }

    /**
     * With no list held yet, the passed list itself becomes the backing list, so later appends
     * also change the caller's list. Otherwise isReset clears first and a null list adds nothing,
     * so add(null, true) empties the adapter. Every call ends in a full data-set refresh.
     */
    public void add(ArrayList<MedalRecord> list, boolean isReset) {
        if(mList == null) {
            mList = list;
        } else {
            if(isReset) {
                mList.clear();
            }
            if(list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view = mInflater.inflate(R.layout.item_view_medal_record, parent, false);

        RecyclerView.ViewHolder viewHolder = new ListHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ListHolder) {
            final MedalRecord medalRecord = mList.get(position);
            ListHolder listHolder = (ListHolder) holder;
            // The listener is set again on every bind and captures this position's record, so a
            // recycled row opens the record it now shows.
            listHolder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRecord(medalRecord.getRid());
                }
            });
            listHolder.textViewDate.setText(medalRecord.getDateTime());
        }
    }

    private  void toRecord(String rid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "traindetail");
            obj.put("rid", rid);
            // For rid "42" this gives mwapp:{"cmd":"traindetail","rid":"42"}, which travels in the
            // cmd_info extra of the broadcast.
            String cmd_info = "mwapp:"+obj.toString();
            Intent intent = new Intent();
            intent.setAction("do_cmd");
            intent.putExtra("cmd_info", cmd_info);
            mContext.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ListHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textViewDate;

        public ListHolder(View itemView) {
            super(itemView);
            this.layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemViewMedalRecord);
            this.textViewDate = (TextView) itemView.findViewById(R.id.itemViewMedalRecord_dateTime);
        }
    }

}
