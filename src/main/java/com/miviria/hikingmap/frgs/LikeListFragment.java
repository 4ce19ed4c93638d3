/*
 * Shows the list of likes for one record, with a back area that pops the fragment back stack.
 * newInstance stores the record id and the like type from a LikeInfo in the arguments.
 * onViewCreated reads them back and passes them, along with the shared preferences and the list
 * view, to a new LikeListView. The scroll events that LikeListView reports are received but
 * ignored.
 */
package com.miviria.hikingmap.frgs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.LikeInfo;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.LikeListView;

public class LikeListFragment extends MWFragment {
	private LinearLayout backLayout;
	private ListView list;
	int type;
	String _rid;

	/**
	 * Receives scroll events from LikeListView; both directions and any other event fall through
	 * with no action.
	 */
	LikeListView.Event _like_view_evt = new LikeListView.Event() {

		@Override
		public void doAction(LikeListView.EventType event) {
			switch (event) {
			case SCROLL_UP:
				break;
			case SCROLL_DOWN:
				break;
			default:
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_like_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// _rid is only set when the argument is non-empty, so a missing or empty id leaves it
		// null.
		if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("rid")))
			_rid = getArguments().getString("rid");

		// getInt returns 0 when the type key is absent.
		if (getArguments() != null)
			type = getArguments().getInt("type");

		backLayout = (LinearLayout) view.findViewById(R.id.likeListFrag_backLayout);
		list = (ListView) view.findViewById(R.id.likeListFrag_list);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the previous back stack entry; nothing happens if the back stack is
				// empty.
				getFragmentManager().popBackStack();
			}
		});

		// No reference to the LikeListView is kept; it is handed the list and everything it needs
		// at construction.
		new LikeListView(((MWMainActivity) getActivity()).getPref(), list, _like_view_evt, _rid, type);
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

	public static LikeListFragment newInstance(LikeInfo li) {
		LikeListFragment f = new LikeListFragment();
		Bundle b = new Bundle();
		b.putString("rid", li.getLikeRecordId());
		b.putInt("type", li.getLikeType());
		f.setArguments(b);
		return f;
	}

	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_LIKELIST;
	}
	
}
