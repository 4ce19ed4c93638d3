package com.miviria.hikingmap.connects.mwapiv1.data;

/**
 * A user as the social answers list one: uid (the id), name and picture URL.
 */
public class MdbFriend extends MdbObj {
    String _img_url;

    public String getImgUrl() {
        return _img_url;
    }

    public void setImgUrl(String img_url) {
        _img_url = img_url;
    }
}
