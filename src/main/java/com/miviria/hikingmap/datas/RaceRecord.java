/*
 * Holds one race result: its ids, a description, the official finishing time in seconds, a
 * certificate photo, other photos, and overall and group ranks. The photo list is created on first
 * add, so it can be null.
 */
package com.miviria.hikingmap.datas;

import java.util.ArrayList;

public class RaceRecord {
    public String _id;
    public String _item_id;
    public String _description;
    /**
     * Stored in seconds, as the divisions in getOfficalTimeIntervalStr show.
     */
    public long _offical_time_interval = 0l;
    public PhotoItem _cert;
    public ArrayList<PhotoItem> _photos;
    public int _total_people = 0;
    public int _total_rank = 0;
    public int _grp_people = 0;
    public int _grp_rank = 0;

    /**
     * Formats the time as hh:mm:ss. For example, 3725 s gives 3725 % 60 = 5 s, (3725 / 60) % 60 =
     * 2 min and 3725 / 3600 = 1 h, so "01:02:05". Hours do not wrap at 24, so 90000 s gives
     * "25:00:00".
     */
    public String getOfficalTimeIntervalStr(){
        int secs = (int)(_offical_time_interval % 60);
        int mins = (int) ((_offical_time_interval / 60) % 60);
        int hrs = (int) (_offical_time_interval / 3600);

        return String.format("%1$02d:%2$02d:%3$02d", hrs, mins, secs);
    }

    public void addPhoto(PhotoItem pi){
        if(_photos == null)
            _photos = new ArrayList<>();
        _photos.add(pi);
    }

    /**
     * Returns 0 both before any photo is added and after all photos are removed.
     */
    public int photoNum(){
        return _photos == null ? 0 : _photos.size();
    }

    public void removePhoto(PhotoItem pi){
        if(_photos != null)
            _photos.remove(pi);
    }
}
