/*
 * Lists display blocks, each with an image and a spinner for choosing which display item the block
 * shows. The choices are the given displayItems, turned into labels once in the constructor.
 * Selecting a spinner position stores the chosen item's enum ordinal in the block through
 * setBlockValue. Callers read the edited blocks back through getItems.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class AdapterDisplayItem extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterDisplayItem";
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Labels parallel to displayItems: entry i names displayItems.get(i), so a spinner position
     * maps straight to that list.
     */
    private ArrayList<String> displayStrings = null;
    private ArrayList<BlockDisplayItem> mList;
    private ArrayList<WatchSettingConfig.DisplayItem> displayItems;

    public AdapterDisplayItem(Context context,
                              ArrayList<BlockDisplayItem> list, ArrayList<WatchSettingConfig.DisplayItem> displayItems) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mList = list;
        this.displayItems = displayItems;

        if (displayStrings == null) {
            displayStrings = new ArrayList<String>();
        }
        for (WatchSettingConfig.DisplayItem displayItem : displayItems) {
            // Each item's toString() must name a string resource. Otherwise getIdentifier returns
            // 0, and getString then throws Resources.NotFoundException.
            int id = mContext.getResources().getIdentifier(displayItem.toString(), "string", mContext.getPackageName());
            displayStrings.add(mContext.getString(id));
        }
    }

    /**
     * Returns the live list, so spinner choices already stored in its blocks are visible to the
     * caller.
     */
    public ArrayList<BlockDisplayItem> getItems() {
        return this.mList;
    }

    /* add list */
    public void add(ArrayList<BlockDisplayItem> list, boolean isReset) {
        if (mList == null) {
            mList = list;
        } else {
            if (isReset)
                mList.clear();

            if (list != null)
                mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    /* implement methods */
    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_display_block, parent, false);
        return new ViewHolderDisplayBlock(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BlockDisplayItem displayItem = mList.get(position);
        ((ViewHolderDisplayBlock) holder).imageView.setImageResource(displayItem.getDisplayId());

        // A new ArrayAdapter over the shared label list is built on every bind.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.sport_spinner_text, displayStrings);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        ((ViewHolderDisplayBlock) holder).spinner.setAdapter(adapter);
        ((ViewHolderDisplayBlock) holder).spinner.setSelection(getDisplayIndex(displayItem));
        ((ViewHolderDisplayBlock) holder).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int index = getSelectItemIndex(i);
                displayItem.setBlockValue(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Gives the position of the block's current item in displayItems, or -1 when that item is not
     * offered.
     */
    private int getDisplayIndex(BlockDisplayItem displayItem) {
        WatchSettingConfig.DisplayItem item = displayItem.getDisplayItem();
        return displayItems.indexOf(item);
    }

    /**
     * Converts a spinner position to the item's ordinal in the whole enum, which differs from the
     * position when displayItems is a subset or reordered. If it lists only the second and fourth
     * constants, position 1 gives ordinal 3. valueOf requires toString() to return the constant's
     * name.
     */
    private int getSelectItemIndex(int index) {
        WatchSettingConfig.DisplayItem item = displayItems.get(index);
        String itemName = item.toString();
        return WatchSettingConfig.DisplayItem.valueOf(itemName).ordinal();
    }

    class ViewHolderDisplayBlock extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected Spinner spinner;

        public ViewHolderDisplayBlock(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.itemDisplayBlock_image);
            spinner = (Spinner) view.findViewById(R.id.itemDisplayBlock_itemSpinner);
        }
    }
}
