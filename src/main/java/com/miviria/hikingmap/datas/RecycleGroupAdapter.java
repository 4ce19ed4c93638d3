/*
 * Shows a list of Group entries in a RecyclerView, and two extra entries with club ids "-1" and
 * "-2" act as menu rows for managing and creating groups. getItemViewType picks the row type from
 * the club id, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * fills the row and sets its click listener. Every click casts mContext to MWMainActivity and asks
 * it to swap in a fragment, so the context must be that activity. add() is the only method that
 * fills the list after construction, and it appends the two menu entries on each call.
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

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class RecycleGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /********** Declare Used Variables *********/
    private Context mContext;
    /**
     * May be null when passed to the constructor; getItemCount then reports zero, and add()
     * creates the list on first use.
     */
    private ArrayList<Group> dataList;

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_CONFIG = 1;


    public RecycleGroupAdapter(Context mContext, ArrayList<Group> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // The club id must be non-null, or equals throws; both menu entries and real groups rely
        // on it to pick the layout.
        String clubId = dataList.get(position).getClub_id();

        //config item
        if (clubId.equals("-1") || clubId.equals("-2")) {
            return VIEW_TYPE_CONFIG;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == VIEW_TYPE_CONFIG) {
            // Inflating with a null parent means the layout_* attributes on the item's root view
            // are not applied.
            viewHolder = new ConfigViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycle_group_config, null));
        } else {
            viewHolder = new ItemRowHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycle_group, null));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        /********** Set Data To Recycle View Row Elements *********/
        final Group group = dataList.get(i);
        String logo = group.getClub_logo();
        final String clubId = group.getClub_id();

        if (viewHolder instanceof ConfigViewHolder) {
            ConfigViewHolder holder = (ConfigViewHolder) viewHolder;

            int icon = R.drawable.ic_setup_new;
            // "-1" keeps the setup icon and "-2" gets the add icon, so the two menu rows look
            // different while sharing one layout.
            if (clubId.equals("-2")) {
                icon = R.drawable.ic_add_green;
            }
            holder.imageView.setImageResource(icon);
            holder.textView.setText(group.getName());

            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "-1" opens the group list; only "-2" switches to group creation, and neither
                    // passes an argument.
                    FragUtils.FragID fragId = FragUtils.FragID.GROUP_LIST;

                    if (clubId.equals("-2")) {
                        //setup new group
                        fragId = FragUtils.FragID.GROUP_CREATE;
                    }

                    ((MWMainActivity) mContext).replaceFragment(fragId, false, true, null);
                }
            });
        } else {
            final ItemRowHolder holder = (ItemRowHolder) viewHolder;

            int level = group.getLevel_in_club();

            //hide border as default
            holder.imageViewBorder.setVisibility(View.INVISIBLE);

            //show border for level 2
            if (level == 2) {
                // Holders are recycled, so the border is reset to INVISIBLE first; without that, a
                // row reused from a level 2 group would keep its border.
                holder.imageViewBorder.setVisibility(View.VISIBLE);
            }

            //load group logo
            if ((logo != null && !TextUtils.isEmpty(logo)))
                UtilsMgr.getImageLoader(mContext).displayImage(logo, holder.imageView, UtilsMgr.getDisplayOptions(), null);
            else
                UtilsMgr.getImageLoader(mContext).displayImage(null, holder.imageView, UtilsMgr.getDisplayOptions(), null);
            // Both logo branches call the loader, so a recycled image view always gets a new
            // request instead of keeping the previous group's logo.
            holder.textViewName.setText(group.getName());
            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked group's club id is passed to the detail fragment so it knows
                    // which group to show.
                    FragUtils.FragID fragId = FragUtils.FragID.GROUP_DETAIL_NEW;
                    ((MWMainActivity) mContext).replaceFragment(fragId, false, true, clubId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * With isClear true the old rows are dropped. Otherwise the new rows follow the existing ones.
     * For example, 3 groups with isClear true give 5 rows, with the menu entries at positions 3
     * and 4. The menu entries are added to the caller's own list, so that list is changed too.
     */
    public void add(ArrayList<Group> list, boolean isClear) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        if (isClear)
            dataList.clear();

        //append config items at end of list
        list.addAll(createConfigItem());

        dataList.addAll(list);
        // Rebinds every row, because rows can be cleared as well as added.
        notifyDataSetChanged();
    }

    /**
     * Builds the "-1" manage entry and then the "-2" create entry, so manage always comes before
     * create. Neither has a logo or level set.
     */
    private ArrayList<Group> createConfigItem() {
        ArrayList<Group> configList = new ArrayList<>();
        Group newItem = new Group();

        //config item
        newItem.setClub_id("-1");
        newItem.setName(mContext.getString(R.string.item_manage));
        configList.add(newItem);

        //add group item
        newItem = new Group();
        newItem.setClub_id("-2");
        newItem.setName(mContext.getString(R.string.item_create_group));
        configList.add(newItem);

        return configList;
    }

    /**
     * Holder for real group rows; imageViewBorder is shown only for level 2 members.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewName;
        protected LinearLayout layoutFrame;
        private ImageView imageViewBorder;

        public ItemRowHolder(View view) {
            super(view);

            imageView = (BezelImageView) view.findViewById(R.id.itemRecycleGroup_image);
            textViewName = (TextView) view.findViewById(R.id.itemRecycleCard_name);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecycleGroup_frame);
            imageViewBorder = (ImageView) view.findViewById(R.id.itemRecycleGroup_border);
        }

    }

    /**
     * Holder for the two menu rows; it has no border view.
     */
    public class ConfigViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textView;
        protected LinearLayout layoutFrame;

        public ConfigViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.itemRecycleGroupConfig_image);
            textView = (TextView) view.findViewById(R.id.itemRecycleGroupConfig_text);
            layoutFrame = (LinearLayout) view.findViewById(R.id.itemRecycleGroupConfig_frame);
        }

    }
}
