/*
 * Resolves a fixed set of string resources once, in the constructor, and keeps them in a map keyed
 * by resource id for later lookup. The map is a snapshot of the strings for the Context's
 * configuration at construction time, so a later locale change is not picked up until a new
 * instance is built.
 */
package com.miviria.hikingmap.utils;

import android.content.Context;

import com.miviria.hikingmap.R;

import java.util.HashMap;

/**
 * Callers pass R.string ids to getString instead of going through Resources each time.
 */
public class MWStringMgr {
    /**
     * Kept only so that init can reach Resources.
     */
    private Context _ctx;
    /**
     * Keyed by R.string id with the already resolved text as the value; filled once by init.
     */
    private HashMap<Integer, String> _str_map;
    /**
     * init runs here, so the map is populated before any getString call can be made.
     */
    public MWStringMgr(Context context) {
        _ctx = context;
        init();
    }
    /**
     * Ids that init did not load give null from HashMap.get, not an empty string.
     */
    public String getString(int srdId) {
        if(_str_map != null) {
            return _str_map.get(srdId);
        }
        // Reached only if the map was never created; after construction init has always set it.
        return "";
    }
    /**
     * Each entry calls getResources().getString at once, so an id missing from the resources makes
     * construction throw Resources.NotFoundException.
     */
    void init() {
        // A fresh map on each call, so calling init again rebuilds every entry from current
        // resources.
        _str_map = new HashMap<Integer, String>();
        _str_map.put(R.string.km, _ctx.getResources().getString(R.string.km));
        _str_map.put(R.string.mi, _ctx.getResources().getString(R.string.mi));
        _str_map.put(R.string.dist, _ctx.getResources().getString(R.string.dist));
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.slope, _ctx.getResources().getString(R.string.slope));
        _str_map.put(R.string.accumulate_time, _ctx.getResources().getString(R.string.accumulate_time));
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.place, _ctx.getResources().getString(R.string.place));
        _str_map.put(R.string.weather, _ctx.getResources().getString(R.string.weather));
        _str_map.put(R.string.calorie, _ctx.getResources().getString(R.string.calorie));
        _str_map.put(R.string.total_steps, _ctx.getResources().getString(R.string.total_steps));
        _str_map.put(R.string.SPM, _ctx.getResources().getString(R.string.SPM));
        _str_map.put(R.string.stride, _ctx.getResources().getString(R.string.stride));
        _str_map.put(R.string.temperature, _ctx.getResources().getString(R.string.temperature));
        _str_map.put(R.string.humidity, _ctx.getResources().getString(R.string.humidity));
        _str_map.put(R.string.total_dist, _ctx.getResources().getString(R.string.total_dist));
        // Entries from here on are loaded the same way, one put per id; a repeated id keeps the
        // value of its last put.
        _str_map.put(R.string.say_like, _ctx.getResources().getString(R.string.say_like));
        _str_map.put(R.string.hr, _ctx.getResources().getString(R.string.hr));
        _str_map.put(R.string.speed, _ctx.getResources().getString(R.string.speed));
        _str_map.put(R.string.pace, _ctx.getResources().getString(R.string.pace));
        _str_map.put(R.string.people, _ctx.getResources().getString(R.string.people));
        _str_map.put(R.string.view_comments, _ctx.getResources().getString(R.string.view_comments));
        _str_map.put(R.string.upload, _ctx.getResources().getString(R.string.upload));
        _str_map.put(R.string.manual_upload, _ctx.getResources().getString(R.string.manual_upload));
        // The "ago" texts are stored as raw strings, with no formatting applied here.
        _str_map.put(R.string.years_ago, _ctx.getResources().getString(R.string.years_ago));
        _str_map.put(R.string.months_ago, _ctx.getResources().getString(R.string.months_ago));
        _str_map.put(R.string.days_ago, _ctx.getResources().getString(R.string.days_ago));
        _str_map.put(R.string.hours_ago, _ctx.getResources().getString(R.string.hours_ago));
        _str_map.put(R.string.minutes_ago, _ctx.getResources().getString(R.string.minutes_ago));
        _str_map.put(R.string.seconds_ago, _ctx.getResources().getString(R.string.seconds_ago));
        _str_map.put(R.string.follower, _ctx.getResources().getString(R.string.follower));
        _str_map.put(R.string.follow, _ctx.getResources().getString(R.string.follow));
        _str_map.put(R.string.unfollow, _ctx.getResources().getString(R.string.unfollow));
        _str_map.put(R.string.and, _ctx.getResources().getString(R.string.and));
        // Format strings are cached unformatted; callers must fill in their arguments themselves.
        _str_map.put(R.string.notify_msg_format, _ctx.getResources().getString(R.string.notify_msg_format));
        _str_map.put(R.string.notify_person_msg_format, _ctx.getResources().getString(R.string.notify_person_msg_format));
        _str_map.put(R.string.event_signup, _ctx.getResources().getString(R.string.event_signup));
        _str_map.put(R.string.event_signup_closed, _ctx.getResources().getString(R.string.event_signup_closed));
        _str_map.put(R.string.share, _ctx.getResources().getString(R.string.share));
        _str_map.put(R.string.share_fb, _ctx.getResources().getString(R.string.share_fb));
        _str_map.put(R.string.user_shoes, _ctx.getResources().getString(R.string.user_shoes));
        _str_map.put(R.string.ok, _ctx.getResources().getString(R.string.ok));
        _str_map.put(R.string.total, _ctx.getResources().getString(R.string.total));
        _str_map.put(R.string.pairs, _ctx.getResources().getString(R.string.pairs));
        _str_map.put(R.string.times, _ctx.getResources().getString(R.string.times));
        _str_map.put(R.string.year, _ctx.getResources().getString(R.string.year));
        _str_map.put(R.string.month, _ctx.getResources().getString(R.string.month));
        _str_map.put(R.string.personal_daily, _ctx.getResources().getString(R.string.personal_daily));
        _str_map.put(R.string.friend_ranking_txt, _ctx.getResources().getString(R.string.friend_ranking_txt));
        _str_map.put(R.string.date, _ctx.getResources().getString(R.string.date));
    }
}
