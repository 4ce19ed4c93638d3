/*
 * Shows online race entries as a RecyclerView list of ad banners with a sign-up status label, and
 * turns taps into web-view commands for the host app. Rows are appended or replaced through add,
 * which then notifies the RecyclerView so every row is rebound. Binding loads each race's banner
 * through the shared image loader and picks the status text. Both click listeners go to
 * toOnlineRacePage, which builds a JSON command and hands it to UtilsMgr.sendMwAppCmd. The context
 * must be an MWMainActivity, since its preferences supply the user id placed in confirm URLs.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterOnlineRace extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list; it may start null, and getItemCount then reports zero until add supplies one.
     */
    private ArrayList<OnlineRace> mList;
    private MwPref mwPref;

    public AdapterOnlineRace(Context context, ArrayList<OnlineRace> list) {
        mContext = context;
        mwPref = ((MWMainActivity)mContext).getPref();
        mInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    /**
     * With no list held yet, the given list itself is adopted and isNewSearch is ignored, so later
     * calls change that caller's list in place. Otherwise a new search clears the old rows first,
     * and a null list leaves the current rows as they are. For example, holding 5 races, add(3
     * races, false) gives 8 rows and add(3 races, true) gives 3.
     */
    public void add(ArrayList<OnlineRace> list, boolean isNewSearch) {
        if (mList == null) {
            mList = list;
        } else {
            if (isNewSearch) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.view_onlinie_race, parent, false);
        return new ListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListHolder) {
            ListHolder viewHolder = (ListHolder) holder;
            final OnlineRace race = mList.get(position);
            String adIcon = race.getAdsIcon();
            // Rows whose race has no ad icon are cleared, so a recycled holder does not keep what
            // it last showed.
            if (adIcon != null && !TextUtils.isEmpty(adIcon)) {

                // A positive height in dp replaces the image's layout params with full width and
                // that height in pixels. Zero or less keeps whatever params the view already has,
                // which on a recycled holder may be those set for an earlier race.
                int adsHeight = race.getAdsHeight();
                if (adsHeight > 0) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UtilsMgr.dpToPixel(mContext, adsHeight));
                    viewHolder.imageView.setLayoutParams(params);
                }
                // The placeholder is set before the asynchronous load starts, so the view shows it
                // instead of a previous race's banner while the image arrives.
                viewHolder.imageView.setImageResource(R.drawable.ic_loading_product);
                UtilsMgr.getImageLoader(mContext).displayImage(adIcon, viewHolder.imageView, UtilsMgr.getDisplayOptions(), null);

                // A status string from the race takes precedence; the numeric status is mapped to
                // a string resource only when that string is null or empty.
                String signUpStatusString = race.getSignUpStatusString();
                if (signUpStatusString != null && !signUpStatusString.isEmpty()) {
                    viewHolder.textViewStatus.setText(race.getSignUpStatusString());
                } else {
                    int sign_up_status = race.getSignUpStatus();
                    int res_id = 0;
                    switch(sign_up_status) {
                        case 0: // 未報名
                            res_id = R.string.sign_up_status_unsigned;
                            break;
                        case 1: // 已報名
                            res_id = R.string.sign_up_status_signed;
                            break;
                        case 2: // 報名結束
                            res_id = R.string.sign_up_status_close;
                            break;
                    }
                    // Any status other than 0, 1 or 2 leaves res_id at 0, so the label shows empty
                    // text.
                    viewHolder.textViewStatus.setText(res_id != 0 ? mContext.getString(res_id) : "");
                }

                // Tapping the status opens the confirm page with the race's token. Tapping the
                // banner passes a null token and opens the introduction page instead.
                viewHolder.textViewStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOnlineRacePage(race, race.getToken());
                    }
                });

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOnlineRacePage(race, null);
                    }
                });
            } else {
                UtilsMgr.getImageLoader(mContext).cancelDisplayTask(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
                viewHolder.textViewStatus.setText("");
                viewHolder.textViewStatus.setOnClickListener(null);
                viewHolder.imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * Builds a JSON command with cmd set to webview and sends it, prefixed with mwapp:, to
     * UtilsMgr.sendMwAppCmd. A non-null token selects the confirm URL with uid, token and
     * platform_id query parameters appended. A null token sets auth to 1 and uses the introduction
     * URL unchanged. A JSONException is only printed, so no command is sent in that case.
     */
    private void toOnlineRacePage(OnlineRace race, String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "webview");
            if (token != null) {
                String url = race.getUrlConfirm() + "?uid=" + mwPref.getUid() + "&token=" + token + "&platform_id=2";
                json.put("url", url);
            } else {
                json.put("auth", "1");
                json.put("url", race.getUrlIntroduction());
            }
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:"+json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the frame, banner image and status text, looked up once for each inflated
     * view_onlinie_race row.
     */
    class ListHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewStatus;

        public ListHolder(View v) {
            super(v);
            layoutFrame = (RelativeLayout) v.findViewById(R.id.viewOnlineRace);
            imageView = (BezelImageView) v.findViewById(R.id.viewOnlineRace_icon);
            textViewStatus = (TextView) v.findViewById(R.id.viewOnlineRace_status);
        }
    }
}
