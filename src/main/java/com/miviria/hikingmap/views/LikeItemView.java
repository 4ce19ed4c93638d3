/*
 * Binds one Like to a list row and returns that row through getView. It inflates the row layout
 * when no recycled view is given, or reuses the given one, then loads the profile image and sets
 * the name using the typeface from UtilsMgr.getDinTf. Pressing the row turns it light grey.
 * Releasing it opens the DASHBOARD fragment for this Like through MWMainActivity.replaceFragment
 * and turns the row white again, and a cancel only turns it white.
 */
package com.miviria.hikingmap.views;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class LikeItemView {
	RelativeLayout	_parent_layout;
	Like			_like;
	int				_user_unit;
	MWStringMgr		_str_mgr;

	private LinearLayout	likeItem;
	private BezelImageView	profileImage;
	private TextView		profileText;

	/**
	 * parent is used only for its context; the row is inflated without being attached to it.
	 */
	public LikeItemView(ViewGroup parent, View convertView, int user_unit, Like like, MWStringMgr str_mgr) {
		_user_unit = user_unit;
		_like = like;
		_str_mgr = str_mgr;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like, null);
			_parent_layout = (RelativeLayout) convertView;
		} else {
			_parent_layout = (RelativeLayout) convertView;
		}

		findViews();
		// findViews must run first, since initViews writes to the three views it finds.
		initViews();
	}

	public View getView() {
		return _parent_layout;
	}

	void findViews() {
		likeItem = (LinearLayout) _parent_layout.findViewById(R.id.likeItem);
		profileImage = (BezelImageView) _parent_layout.findViewById(R.id.likeItem_profileImage);
		profileText = (TextView) _parent_layout.findViewById(R.id.likeItem_profileText);
	}

	void initViews() {
		String url = _like.getImgUrl();

		// Without a URL the loader cancels a load still pending for a reused row and shows its empty-url image.
		if (url != null && !TextUtils.isEmpty(url)) {
			UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(url, profileImage, UtilsMgr.getDisplayOptions(), null);
		} else {
			UtilsMgr.getImageLoader(_parent_layout.getContext()).displayImage(null, profileImage, UtilsMgr.getDisplayOptions(), null);
		}

		profileText.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
		profileText.setText(_like.getName());

		likeItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _like);
			}
		});

		// The row's context is cast to MWMainActivity here and in the click listener, so the row
		// must be shown inside that activity.
		likeItem.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MOVE and other actions change nothing, but the return below still
				// consumes them.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					likeItem.setBackgroundColor(_parent_layout.getContext().getResources().getColor(R.color.light_gray));
					break;
				}

				case MotionEvent.ACTION_UP:
					((MWMainActivity) _parent_layout.getContext()).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, _like);
					// falls through to reset the background

				case MotionEvent.ACTION_CANCEL: {
					likeItem.setBackgroundColor(Color.WHITE);
					break;
				}

				}
				// Returning true keeps this listener receiving the rest of the gesture after
				// ACTION_DOWN, which the UP and CANCEL cases rely on.
				return true;
			}
		});
	}

}
