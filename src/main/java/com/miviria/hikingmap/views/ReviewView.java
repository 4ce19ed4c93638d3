/*
 * Builds a two-tab pager with a weekly report and a report for the previous calendar month. Month
 * boundaries are taken from the local calendar and turned into epoch seconds. The tab titles and
 * fragments are kept in two lists that TabPagerAdapter pairs by index, and the tab strip is bound
 * to the pager last.
 */
package com.miviria.hikingmap.views;

import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.ReviewChildFragment;
import com.miviria.hikingmap.frgs.ReviewWeekFragment;
import com.miviria.hikingmap.views.utils.TabPagerAdapter;
import com.library.tabstrip.PagerSlidingTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReviewView {

	public ReviewView(LinearLayout layout, FragmentManager fragmentManager) {

		Calendar calCurrent = Calendar.getInstance();

		// Truncates the time to 00:00:00.000 on the first day of the current month, so every later
		// boundary falls exactly at the start of a month.
		calCurrent.set(Calendar.HOUR_OF_DAY, 0);
		calCurrent.clear(Calendar.MINUTE);
		calCurrent.clear(Calendar.SECOND);
		calCurrent.clear(Calendar.MILLISECOND);
		calCurrent.set(Calendar.DAY_OF_MONTH, 1);

		long cur_month_begin_time = calCurrent.getTimeInMillis()/1000;

		// Calendar.add rolls over the year, so from January this gives December of the previous
		// year.
		calCurrent.add(Calendar.MONTH, -1);

		// The title uses the previous month's abbreviated name in the default locale.
		String title2 = String.format(layout.getContext().getResources().getString(R.string.reviewFrag_monthReport), new SimpleDateFormat("MMM").format(calCurrent.getTime()));
		long last_month_begin_time = calCurrent.getTimeInMillis()/1000;

		calCurrent.add(Calendar.MONTH, -1);
		long last_last_month_begin_time = calCurrent.getTimeInMillis()/1000;;

		ArrayList<String> datas = new ArrayList<>();
		ArrayList<Fragment> frgs = new ArrayList<>();


		datas.add(layout.getContext().getResources().getString(R.string.reviewFrag_weekReport));
		datas.add(title2);

		frgs.add(ReviewWeekFragment.newInstance());
		// The arguments are two pairs of boundaries: last month's start to the current month's
		// start, then the start of the month before that to last month's start.
		frgs.add(ReviewChildFragment.newInstance(last_month_begin_time, cur_month_begin_time, last_last_month_begin_time, last_month_begin_time));

		ViewPager viewPager = (ViewPager)layout.findViewById(R.id.tabFrag_pager);
		viewPager.setAdapter(new TabPagerAdapter(fragmentManager, datas, frgs));

		PagerSlidingTabStrip tabs = layout.findViewById(R.id.tabFrag_tab);
		tabs.setViewPager(viewPager);
	}
}
