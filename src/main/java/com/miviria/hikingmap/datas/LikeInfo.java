/*
 * Mutable pair of a like type code and a like record id, with no parsing or checks.
 */
package com.miviria.hikingmap.datas;

public class LikeInfo {

    /**
     * Stays 0 until set.
     */
    private int likeType;
    private String likeRecordId;

    public LikeInfo() {
    }

    public void setLikeRecordId(String likeRecordId) {
        this.likeRecordId = likeRecordId;
    }

    public String getLikeRecordId() {
        return likeRecordId;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public int getLikeType() {
        return likeType;
    }
}
