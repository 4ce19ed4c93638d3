/*
 * Fills one row for a planned race entry with the owner's photo, plan date, owner name, race item
 * and optional comment. A passed-in convertView is reused, but findViews runs on every bind, so
 * the child lookups are repeated each time. initViews must follow findViews because it writes to
 * the fields findViews assigns. The Race resolves the plan's race item id into display text.
 */
package com.miviria.hikingmap.views;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PlanedRaceItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.Calendar;

public class RacePlanItemView {

    RelativeLayout _parent_layout;
    RelativeLayout _user_layout;
    BezelImageView _user_icon_img;
    TextView _plan_date_txt;
    TextView _user_name_txt;
    RelativeLayout _race_item_layout;
    TextView _race_item_txt;
    RelativeLayout _desc_layout;
    TextView _desc_txt;

    Race _race;
    PlanedRaceItem _pri;
    MWStringMgr _str_mgr;

    public RacePlanItemView(ViewGroup parent, View convertView, Race race, PlanedRaceItem pri, MWStringMgr str_mgr) {
        _race = race;
        _pri = pri;
        _str_mgr = str_mgr;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with no parent, so the root gets no layout params from the list until it is
            // attached.
            _parent_layout = (RelativeLayout) inflater.inflate(R.layout.item_race_plan, null);
        }else {
            _parent_layout = (RelativeLayout) convertView;
        }

        findViews();
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    /**
     * Each cast assumes the view type declared in item_race_plan; a mismatch throws at bind time.
     */
    void findViews() {
        _user_layout = (RelativeLayout) _parent_layout.findViewById(R.id.user_layout);
        _user_icon_img = (BezelImageView) _parent_layout.findViewById(R.id.user_icon_img);
        _plan_date_txt = (TextView) _parent_layout.findViewById(R.id.user_planed_date_txt);
        _user_name_txt = (TextView) _parent_layout.findViewById(R.id.user_name_txt);
        _race_item_layout = (RelativeLayout) _parent_layout.findViewById(R.id.race_item_layout);
        _race_item_txt = (TextView) _parent_layout.findViewById(R.id.race_item_txt);
        _desc_layout = (RelativeLayout) _parent_layout.findViewById(R.id.desc_layout);
        _desc_txt = (TextView) _parent_layout.findViewById(R.id.desc_txt);
    }

    void initViews() {
        // The owner photo is only requested when one is present. Otherwise the icon is reset to the
        // loader's empty image.
        if(_pri._owner != null && _pri._owner.photo_img != null && !TextUtils.isEmpty(_pri._owner.photo_img))
            UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(_pri._owner.photo_img, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
        else
            UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(null, _user_icon_img, UtilsMgr.getDisplayOptions(), null);

        // create time is in seconds
        Calendar c = Calendar.getInstance();
        // Multiplying by 1000L converts seconds to milliseconds in long arithmetic, e.g.
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, past the int range.
        c.setTimeInMillis(_pri._create_time*1000L);
        // Calendar.MONTH is zero-based, hence the +1, e.g. January 5 of year 2020 prints as
        // 2020/01/05. The date uses the device's default time zone.
        _plan_date_txt.setText(String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)));

        // With no owner the name is cleared rather than left from a recycled row.
        _user_name_txt.setText(_pri._owner != null ? _pri._owner.name : null);
        _race_item_txt.setText(_race.getRaceItemString(_pri._race_item_id));
        String desc = _pri._comment;
        // Both branches set visibility because a recycled row may still show an older comment.
        if(desc != null && !TextUtils.isEmpty(desc)) {
            _desc_txt.setText(desc);
            _desc_layout.setVisibility(View.VISIBLE);
        }else {
            _desc_layout.setVisibility(View.GONE);
        }
    }
}
