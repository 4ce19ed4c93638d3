/*
 * Shows a horizontal list of member users and passes a tap on one of them to the owner. The
 * constructor inflates the layout, finds the list, attaches a new UserInfoAdapter and loads the
 * given members into it. The adapter's own tap callback is relayed to a
 * HorizontalViewClickListener set afterwards, and taps are ignored while none is set.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MwUserInfo;
import com.miviria.hikingmap.datas.UserInfoAdapter;

import java.util.ArrayList;

public class HorizontalListViewMembers extends RelativeLayout {

	private ArrayList<MwUserInfo>		members					= null;

	private MyHorizontalListView		horizontalListView;
	private UserInfoAdapter				userInfoAdapter;
	private HorizontalViewClickListener	listener				= null;

	private Context						mContext				= null;

	public interface HorizontalViewClickListener {
		public void onClick(MwUserInfo user);
	}

	public HorizontalListViewMembers(Context context, AttributeSet attrs, ArrayList<MwUserInfo> getMembers) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_horizontal_listview_members, this);
		mContext = context;
		members = getMembers;
		findViews();
		initViews();
	}

	public void setupHorizontalViewClickListener(HorizontalViewClickListener horizontalViewClickListener) {
		listener = horizontalViewClickListener;
	}

	private void findViews() {
		horizontalListView = (MyHorizontalListView) findViewById(R.id.viewHorizontalListViewMembers_list);
	}

	private void initViews() {
		userInfoAdapter = new UserInfoAdapter(mContext);
		// The adapter is attached before the members are added, so the list shows them as soon as
		// add fills the adapter.
		horizontalListView.setAdapter(userInfoAdapter);
		userInfoAdapter.add(members, true);

		userInfoAdapter.setupUserInfoAdapterListener(new UserInfoAdapter.UserInfoAdapterListener() {
			@Override
			public void onClick(MwUserInfo user) {
				// The listener field is read on each tap, not captured here, so calling
				// setupHorizontalViewClickListener after construction still takes effect.
				if (listener != null) {
					listener.onClick(user);
				}
			}
		});
	}

}
