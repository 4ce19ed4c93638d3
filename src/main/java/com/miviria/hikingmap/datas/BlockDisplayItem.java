package com.miviria.hikingmap.datas;

/**
 * One block of a watch page: the picture of the block's place on the page and the field it
 * shows, as the field's DisplayItem ordinal (the byte the watch uses).
 */
public class BlockDisplayItem {
    private int displayId;
    private int blockValue;

    /**
     * displayId is the drawable of the block; blockValue the DisplayItem ordinal.
     */
    public BlockDisplayItem(int displayId, int blockValue) {
        this.displayId = displayId;
        this.blockValue = blockValue;
    }

    public int getDisplayId() {
        return displayId;
    }

    public int getBlockValue() {
        return blockValue;
    }

    public void setBlockValue(int blockValue) {
        this.blockValue = blockValue;
    }

    /**
     * The field shown. blockValue must be a valid ordinal.
     */
    public WatchSettingConfig.DisplayItem getDisplayItem() {
        return WatchSettingConfig.DisplayItem.values()[blockValue];
    }
}
