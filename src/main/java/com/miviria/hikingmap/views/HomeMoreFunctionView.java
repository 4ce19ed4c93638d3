/*
 * Shows a two-action menu for a user: block or unblock, and report. The constructor takes the
 * current block state, inflates the layout, finds the two text views, and then labels and wires
 * them. Clicks go to a ViewClickListener registered later and are dropped while none is set.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

public class HomeMoreFunctionView extends RelativeLayout {

	// Debug 用
	@SuppressWarnings("unused")
	private static final String		TAG	= HomeMoreFunctionView.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final Boolean	DEBUG	= Boolean.TRUE;

	private ViewClickListener	listener	= null;

	private Context				mContext	= null;
	private TextView			textViewBlock;
	private TextView			textViewReport;

	/**
	 * Set only in the constructor; a click does not change it, so every click sends the same
	 * requested value and the label never switches.
	 */
	private boolean				isBlock;

	public interface ViewClickListener {
		public void blockUser(boolean isBlock);

		public void reportUser();
	}

	public HomeMoreFunctionView(Context context, AttributeSet attrs, boolean isBlockI) {
		super(context, attrs);
		inflate(getContext(), R.layout.view_home_more, this);
		mContext = context;
		isBlock = isBlockI;
		findViews();
		initViews();
	}

	public void setOnViewClickListener(ViewClickListener viewClickListener) {
		listener = viewClickListener;
	}

	private void findViews() {
		textViewBlock = (TextView) findViewById(R.id.viewHomeMore_block);
		textViewReport = (TextView) findViewById(R.id.viewHomeMore_report);
	}

	private void initViews() {
		// Example: isBlock false shows the block label and a click calls blockUser(true); isBlock
		// true shows the unblock label and a click calls blockUser(false).
		int i = R.string.home_more_block;

		if (isBlock) {
			i = R.string.home_more_unblock;
		}

		textViewBlock.setText(mContext.getString(i));

		textViewBlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after construction still receives
				// clicks.
				if (listener != null) {
					listener.blockUser(!isBlock);
				}
			}
		});

		textViewReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.reportUser();
				}
			}
		});
	}

}
