/*
 * Edits one watch page: its split layout and the field each block shows. readFrame loads split and
 * the seven-entry fields array from the frame. initViews builds a horizontal split picker and a
 * vertical block list whose adapter holds only the blocks of the current split. Before the split
 * changes or the frame is written, keepFields copies the adapter's picks back into fields.
 * getWriteFrame then puts split and the shown blocks into a copy of the frame, which
 * WatchSettingFragment.writeSetting sends.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterDisplayItem;
import com.miviria.hikingmap.datas.AdapterPageSplit;
import com.miviria.hikingmap.datas.BlockDisplayItem;
import com.miviria.hikingmap.datas.PageSplit;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One page of the watch (setting items 11..16): how the page is split (frame byte 3) and the field
 * each block shows (bytes 11..17, DisplayItem ordinals). Splits 0..3 have one to four blocks and
 * split 4 seven; 5..7 are the fixed compass, map and altimeter screens. Update writes the frame
 * back with command 0x21 and returns to the settings list, which takes the watch's answer.
 */
public class WatchSettingDetailFragment extends MWFragment {
    private static final String TAG = "WatchSettingDetailFragment";

    /**
     * Frame index of block 0's field. Block k sits at byte 11 + k.
     */
    private static final int FIRST_BLOCK = 11;
    /**
     * Indexed by split. Split 2 has three blocks (bytes 11..13), split 4 has seven (bytes 11..17),
     * and splits 5..7 have none.
     */
    private static final int[] BLOCK_COUNTS = {1, 2, 3, 4, 7, 0, 0, 0};
    /**
     * Matches R.array.page_split position by position. initViews reads eight descriptions, so that
     * array needs at least eight entries.
     */
    private static final int[] SPLIT_IMAGES = {R.drawable.watch_page_split_0, R.drawable.watch_page_split_1,
            R.drawable.watch_page_split_2, R.drawable.watch_page_split_3, R.drawable.watch_page_split_4,
            R.drawable.watch_page_split_5, R.drawable.watch_page_split_6, R.drawable.watch_page_split_7};
    /**
     * One image per block position. The largest block count is 7, so showBlocks never indexes past
     * this array.
     */
    private static final int[] BLOCK_IMAGES = {R.drawable.watch_page_block_1, R.drawable.watch_page_block_2,
            R.drawable.watch_page_block_3, R.drawable.watch_page_block_4, R.drawable.watch_page_block_5,
            R.drawable.watch_page_block_6, R.drawable.watch_page_block_7};
    /**
     * Indexed by split - 5, so split 5 is the compass, 6 the path map and 7 the altimeter.
     */
    private static final int[] FIXED_SCREENS = {R.string.DISP_COMPASS, R.string.DISP_PATH_MAP, R.string.DISP_ALTIMETER};

    private Context mContext;
    private byte[] frame;
    /**
     * The page's split and the field of each of the seven blocks, as chosen so far.
     */
    private int split = 0;
    /**
     * Holds all seven blocks even when the split shows fewer, so going from split 4 to split 1 and
     * back keeps blocks 2..6.
     */
    private int[] fields = new int[7];

    private TextView textViewHeader;
    private TextView textViewInfo;
    private TextView textViewPageInfo;
    private RecyclerView recyclerViewPageSplit;
    private RecyclerView recyclerViewBlocks;
    private TextView textViewUpdate;

    private String[] splitDescriptions;
    private ArrayList<PageSplit> pageSplits = new ArrayList<>();
    private AdapterPageSplit adapterPageSplit;
    private AdapterDisplayItem adapterDisplayItem;

    public static WatchSettingDetailFragment newInstance(byte[] data) {
        WatchSettingDetailFragment fragment = new WatchSettingDetailFragment();
        fragment.frame = data;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_watch_setting_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        readFrame();
        initViews();
    }

    private void findViews(View v) {
        textViewHeader = (TextView) v.findViewById(R.id.fragWatchSettingDetail_header);
        textViewInfo = (TextView) v.findViewById(R.id.fragWatchSettingDetail_info);
        textViewPageInfo = (TextView) v.findViewById(R.id.fragWatchSettingDetail_pageInfo);
        recyclerViewPageSplit = (RecyclerView) v.findViewById(R.id.fragWatchSettingDetail_pageSplit);
        recyclerViewBlocks = (RecyclerView) v.findViewById(R.id.fragWatchSettingDetail_recycle);
        textViewUpdate = (TextView) v.findViewById(R.id.fragWatchSettingDetail_update);
    }

    /**
     * A split or field byte outside the known values counts as the first one.
     */
    private void readFrame() {
        // A signed byte over 127 reads as negative and becomes split 0.
        split = frame[3];
        if (split < 0 || split >= BLOCK_COUNTS.length) {
            split = 0;
        }
        int itemCount = WatchSettingConfig.DisplayItem.values().length;
        for (int k = 0; k < fields.length; k++) {
            // A frame shorter than 18 bytes gives 0 for the missing blocks. With length 14, blocks
            // 0..2 come from bytes 11..13 and blocks 3..6 are 0.
            int value = (FIRST_BLOCK + k < frame.length) ? frame[FIRST_BLOCK + k] : 0;
            // Values outside the DisplayItem ordinals, including negative bytes, become the first
            // item.
            fields[k] = (value >= 0 && value < itemCount) ? value : 0;
        }
    }

    private void initViews() {
        // frame[2] is the setting item. For example, 15 gives the lap count title, and 11 or any
        // unknown item gives page 1.
        textViewHeader.setText(getPageTitle(frame[2]));
        // Built once from the values read. It shows what the watch holds, not the picks made on
        // this screen.
        textViewInfo.setText(getFieldsText());

        splitDescriptions = mContext.getResources().getStringArray(R.array.page_split);
        pageSplits.clear();
        for (int i = 0; i < SPLIT_IMAGES.length; i++) {
            PageSplit pageSplit = new PageSplit();
            pageSplit.setResId(SPLIT_IMAGES[i]);
            pageSplit.setDescription(splitDescriptions[i]);
            pageSplit.setSelectStatus(i == split);
            pageSplits.add(pageSplit);
        }
        adapterPageSplit = new AdapterPageSplit(mContext, pageSplits);
        adapterPageSplit.setAdapterListener(new AdapterPageSplit.AdapterPageSplitListener() {
            @Override
            public void onSelectSplit(int index) {
                // Must run before split changes, while the adapter still holds the old split's
                // blocks.
                keepFields();
                split = index;
                adapterPageSplit.selectSplit(index);
                showBlocks();
            }
        });
        recyclerViewPageSplit.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        recyclerViewPageSplit.setAdapter(adapterPageSplit);

        adapterDisplayItem = new AdapterDisplayItem(mContext, new ArrayList<BlockDisplayItem>(),
                new ArrayList<>(Arrays.asList(WatchSettingConfig.DisplayItem.values())));
        recyclerViewBlocks.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewBlocks.setAdapter(adapterDisplayItem);
        showBlocks();

        textViewUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepFields();
                if (WatchSettingFragment.writeSetting(mContext, getWriteFrame())) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void showBlocks() {
        textViewPageInfo.setText(splitDescriptions[split]);
        ArrayList<BlockDisplayItem> blocks = new ArrayList<>();
        // The first BLOCK_COUNTS[split] entries of fields seed the blocks. Splits 5..7 add none.
        for (int k = 0; k < BLOCK_COUNTS[split]; k++) {
            blocks.add(new BlockDisplayItem(BLOCK_IMAGES[k], fields[k]));
        }
        adapterDisplayItem.add(blocks, true);
    }

    /**
     * Takes the fields picked in the spinners of the blocks shown.
     */
    private void keepFields() {
        ArrayList<BlockDisplayItem> blocks = adapterDisplayItem.getItems();
        for (int k = 0; k < blocks.size(); k++) {
            // Only the shown blocks are copied; the rest of fields keeps its earlier values.
            fields[k] = blocks.get(k).getBlockValue();
        }
    }

    /**
     * The read frame with command 0x21, the chosen split and the fields of its blocks.
     */
    private byte[] getWriteFrame() {
        // Pads with zero bytes when the frame ends before the last block byte. A 13-byte frame
        // with split 4 becomes 18 bytes. A longer frame keeps its full length.
        byte[] cmd = Arrays.copyOf(frame, Math.max(frame.length, FIRST_BLOCK + BLOCK_COUNTS[split]));
        cmd[0] = WatchSettingFragment.BLE_CMD_SETTING_CONFIG_WRITE;
        cmd[3] = (byte) split;
        // Only the chosen split's blocks are overwritten; the other block bytes go back as read.
        for (int k = 0; k < BLOCK_COUNTS[split]; k++) {
            cmd[FIRST_BLOCK + k] = (byte) fields[k];
        }
        return cmd;
    }

    /**
     * The fields the watch shows on this page now, joined with "/".
     */
    private String getFieldsText() {
        // Splits 5..7 have no blocks, so one fixed screen name stands for the page. Split 6 gives
        // DISP_PATH_MAP.
        if (split >= 5) {
            return mContext.getString(FIXED_SCREENS[split - 5]);
        }
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < BLOCK_COUNTS[split]; k++) {
            String name = WatchSettingConfig.DisplayItem.values()[fields[k]].toString();
            // The enum constant's text is used as a string resource name, so each DisplayItem
            // needs a string resource of that exact name for getString to succeed.
            int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
            if (k > 0) {
                text.append("/");
            }
            text.append(mContext.getString(id));
        }
        return text.toString();
    }

    private int getPageTitle(int item) {
        switch (item) {
            case 12:
                return R.string.item_page_2;
            case 13:
                return R.string.item_page_3;
            case 14:
                return R.string.item_page_4;
            case 15:
                return R.string.lap_count;
            case 16:
                return R.string.home_title_my_race;
            case 11:
            default:
                return R.string.item_page_1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) mContext).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) mContext).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_WATCH_SETTING_DETAIL;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
