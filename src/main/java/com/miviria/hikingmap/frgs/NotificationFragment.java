/*
 * Shows the user's notifications as a list that loads page by page as it is scrolled, and opens
 * the screen a tapped notification points to. The fragment sets up the list and asks the inner
 * adapter for the first page. The adapter starts one NtLoadNtsTask at a time and keeps the start
 * time of the next page. The task hands each page back through add, which also ends paging on an
 * empty page. A tap marks the row viewed and switches on the notification type to pick a fragment
 * and an argument for the main activity.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Notification;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.NtLoadNtsTask;
import com.miviria.hikingmap.frgs.utils.SetNotificationViewedTask;
import com.miviria.hikingmap.services.gcm.GCMNotification;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

/**
 * The "notification" tab: the user's notifications, newest first, paged in as the list is scrolled
 * to its end. A tap marks one viewed and opens what it is about: the record, the user, the club,
 * the share, the record's event or the medals.
 */
public class NotificationFragment extends MWFragment {
    private static final String TAG = "NotificationFragment";

    /** The title and description of the notification types 1 to 16. */
    private static final int[] TYPE_TEXTS = {0, R.array.noti_1_create_record, R.array.noti_2_new_comment,
            R.array.noti_3_friend_followed, R.array.noti_4_club_invited, R.array.noti_5_club_announce,
            R.array.noti_6_click_like, R.array.noti_7_post_share, R.array.noti_8_race_plan,
            R.array.noti_9_comment_also, R.array.noti_10_race_with_invite, R.array.noti_11_new_feedback,
            R.array.noti_12_shoes_review_status, R.array.noti_13_race_review_status,
            R.array.noti_14_share_convert_feedback, R.array.noti_15_like_comment, R.array.noti_16_race_signup};

    private Context mContext;
    private ListView listView;
    private ProgressBar loadBar;
    private View loadingView;
    private NotifyAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.fragNotification_list);
        loadBar = view.findViewById(R.id.fragNotification_loadBar);
        loadingView = LayoutInflater.from(mContext).inflate(R.layout.item_loading, listView, false);

        adapter = new NotifyAdapter();
        // The footer is added before the adapter so the list can take it later.
        listView.addFooterView(loadingView, null, false);
        listView.setAdapter(adapter);
        // Taken off again at once, so the first page shows only the separate loadBar; loadMore
        // adds the footer back only once the list has rows.
        listView.removeFooterView(loadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end of the list, a count that
                // includes the footer while it is shown. Requiring at least one row leaves the
                // first load to the call at the end of onViewCreated, and the adapter's loading
                // flag drops repeat calls made while a page is in flight.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    adapter.loadMore();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer was added with null data, so a tap on it yields no Notification and
                // is ignored.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Notification) {
                    openNotification((Notification) item);
                }
            }
        });

        adapter.loadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_NOTIFICATION;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * The notification's object id names the record, club or share it is about.
     */
    private void openNotification(Notification notification) {
        // The flag is set locally before the task runs, so the row repaints at once with the read
        // background. A second tap sends no further request.
        if (!notification._is_viewed) {
            notification._is_viewed = true;
            new SetNotificationViewedTask(mContext, notification._id).execute();
            adapter.notifyDataSetChanged();
        }
        MWMainActivity activity = (MWMainActivity) mContext;
        // Null when the notification carries no object; the cases below that need an id then do
        // nothing.
        String objId = notification._obj != null ? notification._obj._id : null;
        switch (notification._type) {
            case GCMNotification.CREATE_RECORD:
            case GCMNotification.NEW_COMMENT:
            case GCMNotification.CLICK_LIKE:
            case GCMNotification.COMMENT_ALSO:
            case GCMNotification.LIKE_COMMENT:
                // TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty check is
                // what keeps "" away from Integer.parseInt.
                if (objId != null && TextUtils.isDigitsOnly(objId) && !objId.isEmpty()) {
                    activity.replaceFragment(FragID.RECORD, false, true, Integer.parseInt(objId));
                }
                break;
            case GCMNotification.FRIEND_FOLLOWED:
            case GCMNotification.FOUND_FB_FRIEND:
            case GCMNotification.FB_FRIEND_SIGNUP:
                if (notification._obj != null && notification._obj._froms != null && !notification._obj._froms.isEmpty()) {
                    // The dashboard gets the whole notification rather than an id, and is only
                    // opened when there is at least one sender.
                    activity.replaceFragment(FragID.DASHBOARD, false, true, notification);
                }
                break;
            case GCMNotification.CLUB_INVITED:
            case GCMNotification.CLUB_ANNOUNCE:
            case GCMNotification.CLUB_POST:
                if (objId != null) {
                    // Club ids are passed as strings and are not checked for digits.
                    activity.replaceFragment(FragID.GROUP_DETAIL_NEW, false, true, objId);
                }
                break;
            case GCMNotification.POST_SHARE:
                if (objId != null && TextUtils.isDigitsOnly(objId) && !objId.isEmpty()) {
                    // The share id must be all digits here, yet it is passed on as a string.
                    activity.replaceFragment(FragID.EVENT_SHARE, false, true, objId);
                }
                break;
            case GCMNotification.NEW_FASTEST_5K:
            case GCMNotification.NEW_FASTEST_10K:
            case GCMNotification.NEW_FASTEST_21K:
            case GCMNotification.NEW_FASTEST_42K:
            case GCMNotification.LONGEST_DISTANCE:
            case GCMNotification.LONGEST_TIME:
                if (notification.extra != null) {
                    // The record event page takes the notification's extra field rather than the
                    // object id.
                    activity.replaceFragment(FragID.RECORD_EVENT, false, true, notification.extra);
                }
                break;
            case GCMNotification.GETTING_NEW_MEDAL:
            case GCMNotification.LOST_PEAK_VIP_MEDAL:
                // The medal page needs no argument, so these two types open it unconditionally.
                activity.replaceFragment(FragID.MEDAL_NEW, false, true, null);
                break;
            default:
                break;
        }
    }

    /**
     * The text of a notification: who did it and the server's text of what was done ("Ann: liked
     * your record", "Ann and 2 others ..."); without the server's text, the type's description.
     */
    private String getText(Notification notification) {
        Notification.NotiObj obj = notification._obj;
        String name = null;
        int others = 0;
        // The first sender names the row and the rest are counted: with three senders, name is the
        // first one and others is 2.
        if (obj != null && obj._froms != null && !obj._froms.isEmpty()) {
            name = obj._froms.get(0)._name;
            others = obj._froms.size() - 1;
        }
        if (obj != null && !TextUtils.isEmpty(obj._str)) {
            if (name == null) {
                return obj._str;
            }
            if (others > 0) {
                // With others > 0 the result is built as "name" plus the other-people text, then
                // formatted with obj._str.
                String who = name + " " + mContext.getString(R.string.item_number_of_other_people, others);
                return mContext.getString(R.string.notify_msg_format, who, obj._str);
            }
            return mContext.getString(R.string.notify_person_msg_format, name, obj._str);
        }
        // Index 0 of TYPE_TEXTS is a placeholder, so only types 1 to 16 are looked up. Other types
        // fall through to _type_str.
        if (notification._type > 0 && notification._type < TYPE_TEXTS.length) {
            String[] texts = mContext.getResources().getStringArray(TYPE_TEXTS[notification._type]);
            // The last entry of each type's string array is the one shown.
            return texts[texts.length - 1];
        }
        return notification._type_str != null ? notification._type_str : "";
    }

    /**
     * Holds the notifications in the order the pages arrive. It is fed by NtLoadNtsTask through
     * add and read by the ListView.
     */
    public class NotifyAdapter extends BaseAdapter {
        private final ArrayList<Notification> notifications = new ArrayList<>();
        /** The start time of the next page, in seconds; 0 asks for the newest, -1 means no more. */
        private long nextStartTime = 0;
        /**
         * True from the start of a request until add is called. It keeps scroll events from
         * starting overlapping tasks.
         */
        private boolean loading = false;

        void loadMore() {
            // After an empty page nextStartTime is -1, so no further requests are ever made.
            if (loading || nextStartTime < 0) {
                return;
            }
            loading = true;
            // On the first request the list is empty and the loadBar is showing, so no footer is
            // added.
            if (!notifications.isEmpty()) {
                listView.addFooterView(loadingView, null, false);
            }
            new NtLoadNtsTask(nextStartTime, mContext, this).execute();
        }

        /**
         * One page, oldest last; null or an empty page ends the paging.
         */
        public void add(ArrayList<Notification> page) {
            loading = false;
            if (page == null || page.isEmpty()) {
                // A null or empty page is taken as the end of the data.
                nextStartTime = -1;
            } else {
                notifications.addAll(page);
                // The next page starts one second before the oldest notification shown. If the
                // last post_time is 1700, the next request asks from 1699, so that row is not
                // fetched again.
                nextStartTime = page.get(page.size() - 1)._post_time - 1;
            }
            // The task can finish after the view is gone; then the widgets are left alone and only
            // the data is kept.
            if (NotificationFragment.this.getView() != null) {
                loadBar.setVisibility(View.GONE);
                listView.removeFooterView(loadingView);
            }
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so they are not stable across changes to the data.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled rows are reused as they are; every field below is set again, so nothing
            // from the row's earlier notification is left on it.
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false);
            }
            Notification notification = notifications.get(position);
            BezelImageView image = v.findViewById(R.id.itemNotification_image);
            TextView text = v.findViewById(R.id.itemNotification_text);
            TextView time = v.findViewById(R.id.itemNotification_time);

            String icon = null;
            // The first sender's icon is the row picture; with no sender a null URI goes to the
            // image loader.
            if (notification._obj != null && notification._obj._froms != null && !notification._obj._froms.isEmpty()) {
                icon = notification._obj._froms.get(0)._icon;
            }
            UtilsMgr.getImageLoader(mContext).displayImage(icon, image, UtilsMgr.getDisplayOptions(), null);
            text.setText(getText(notification));
            time.setText(UtilsMgr.getUploadTimeString(mContext, notification._post_time));
            // Notifications not seen yet stand out.
            v.setBackgroundResource(notification._is_viewed ? R.color.white_bg : R.color.item_press_bg);
            return v;
        }
    }
}
