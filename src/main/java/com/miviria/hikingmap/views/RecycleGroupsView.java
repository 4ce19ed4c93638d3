/*
 * Shows the user's clubs in a horizontal RecyclerView. The constructor inflates the layout, finds
 * the list, attaches an adapter with an empty list, and straight away starts GetMyClubTask. The
 * task's callback adds the clubs to the adapter and hides the list when the result is empty.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.RecycleGroupAdapter;
import com.miviria.hikingmap.frgs.utils.GetMyClubTask;

import java.util.ArrayList;

public class RecycleGroupsView extends RelativeLayout {

	private RecyclerView recyclerViewGroup;
	private RecycleGroupAdapter recycleGroupAdapter;
	private Context mContext;

	public RecycleGroupsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_recycle_groups, this);
		mContext = context;

		findViews();
		initViews();
	}

	private void findViews() {

		recyclerViewGroup = (RecyclerView) findViewById(R.id.viewRecycleGroups_list);
	}

	private void initViews() {

		recyclerViewGroup.setHasFixedSize(true);
		// Starts empty. Content arrives only through the asynchronous club task.
		recycleGroupAdapter = new RecycleGroupAdapter(mContext, new ArrayList<Group>());
		recyclerViewGroup.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
		recyclerViewGroup.setAdapter(recycleGroupAdapter);

		getGroup();
	}

	/**
	 * Loads the user's clubs into the list and hides it when there are none
	 */
	private void getGroup() {

		GetMyClubTask myClubTask = new GetMyClubTask(mContext);
		myClubTask.setupGetMyClubTaskCallback(new GetMyClubTask.GetMyClubTaskCallback() {

			@Override
			public void onFinish(boolean isSuccess, ArrayList<Group> infos) {

				if (isSuccess) {
					// The second argument is passed as true, and its effect is decided by
					// RecycleGroupAdapter.add.
					recycleGroupAdapter.add(infos, true);
					// The list is hidden only for a successful, non-null, empty result. A failure
					// or a null list leaves it visible.
					if (infos != null && infos.size() == 0) {
						recyclerViewGroup.setVisibility(GONE);
					}
				}
			}
		});
		myClubTask.execute();
	}
}
