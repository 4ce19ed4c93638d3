package com.miviria.hikingmap.frgs.utils;

import android.content.Context;

/**
 * The challenges of the club the user is looking at, for its info header: the same load as
 * GetChallengeListTask (running challenges first, then the future and past sections under their
 * headers), under the name the header uses. A failed load is passed on as null.
 */
public class GetMyChallengesTask extends GetChallengeListTask {

    public GetMyChallengesTask(Context context, String clubId) {
        super(context, clubId);
    }
}
