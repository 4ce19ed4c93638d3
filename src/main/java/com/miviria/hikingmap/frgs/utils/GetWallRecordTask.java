package com.miviria.hikingmap.frgs.utils;

import android.content.Context;

import com.miviria.hikingmap.views.RecordView;

/**
 * Loads one page of a wall list (hot, nearby, friends, personal, club, shares, event feeds; rtype
 * as RecordView.getApiType gives it) into the RecordView's adapter. This is the same two-step page
 * load as GetClubRecordTask: the ids and dates older than the start time, then their records.
 */
public class GetWallRecordTask extends GetClubRecordTask {

    public GetWallRecordTask(int rtype, String query_uid, long tr_start_time, Context context, RecordView.RecordAdapter adapter, long eventTime) {
        super(rtype, query_uid, tr_start_time, context, adapter, eventTime);
    }
}
