/*
 * Lists map search results or saved search keys in one RecyclerView, and which of the two it shows
 * depends on the add method called last. add fills the map list and add2 fills the key list. Each
 * sets the showHistory flag, which getItemCount and onBindViewHolder both read to pick the list
 * behind the rows. Taps go to the optional AdapterOsmMapListener as either a selected map or a
 * selected key.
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

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class AdapterOsmMap extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterOsmMap.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<TrainingRecord.Map> mList;
    private ArrayList<String> mList2;
    /**
     * True while key history is shown. The two lists are kept separately, so switching modes hides
     * the other list but does not clear it.
     */
    private boolean showHistory = false;
    private AdapterOsmMapListener listener = null;

    public AdapterOsmMap(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public AdapterOsmMap(Context context, ArrayList<TrainingRecord.Map> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.text_black_left, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (showHistory) {
                final String str = mList2.get(position);
                ((ViewHolder)holder).textView.setText(str);
                ((ViewHolder)holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener set after binding
                        // still receives taps.
                        if (listener != null) {
                            listener.onSelectKey(str);
                        }
                    }
                });
            } else {
                final TrainingRecord.Map map = mList.get(position);
                String name = map.getOsmName();
                String city = map.getOsmCity();
                // A row shows the name, plus a comma and the city when the city is not empty. A
                // name and city give "name, city", and an empty city gives just the name.
                if (!TextUtils.isEmpty(city)) {
                    ((ViewHolder)holder).textView.setText(name + ", " + city);
                } else {
                    ((ViewHolder)holder).textView.setText(name);
                }
                ((ViewHolder)holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSelectOsm(map);
                        }
                    }
                });
            }
        }
    }

    public void setAdapterListener(AdapterOsmMapListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        if (showHistory) {
            return (mList2 != null) ? mList2.size() : 0;
        } else {
            return (mList != null) ? mList.size() : 0;
        }
    }

    /**
     * Switches to map results; the list must not be null, since it goes straight to addAll. The
     * key list is not touched. So add(3 maps, true), then add2(2 keys, true), then add(1 map,
     * false) ends with 4 map rows: the earlier 3 plus the new one.
     */
    public void add(ArrayList<TrainingRecord.Map> list, boolean isNewSearch) {
        showHistory = false;
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (isNewSearch) {
            mList.clear();
        }
        mList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Does the same as add for search keys: it sets history mode, clears on a new search and
     * appends. The list must not be null.
     */
    public void add2(ArrayList<String> list, boolean isNewSearch) {
        showHistory = true;
        if (mList2 == null) {
            mList2 = new ArrayList<>();
        }
        if (isNewSearch) {
            mList2.clear();
        }
        mList2.addAll(list);
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected TextView textView;

        public ViewHolder(View v) {
            super(v);
            layoutFrame = (LinearLayout) v.findViewById(R.id.textBlackLeft_frame);
            textView = (TextView) v.findViewById(R.id.textBlackLeft_content);
        }
    }

    public interface AdapterOsmMapListener {
        void onSelectOsm(TrainingRecord.Map osm);
        void onSelectKey(String key);
    }
}
