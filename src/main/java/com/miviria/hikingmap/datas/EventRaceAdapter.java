/*
 * Feeds race rows and date headers to a sticky-header list. getView binds one Race per row into a
 * recycled ViewHolder: the title with a colored prefix chosen by status, item chips through
 * makeRaceGroupsNew, the sign-up button and dates through checkRaceStatus, a rating block, and
 * location and host lines. getHeaderId and getHeaderView both turn the race date into a seconds
 * value, so adjacent races with the same value share one header, which is colored by weekday.
 * Tapping a row loads the full race by id in the background and then switches the main activity to
 * the race detail fragment. The list is held in races, which may stay null until the first insert
 * or add.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRaceByIdTask;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.utils.RaceGroupView;
import com.miviria.hikingmap.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EventRaceAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private final static String TAG = "EventRaceAdapter";
	private LayoutInflater inflater;
	/**
	 * Holds only the most recently built icon; each call to createRaceItemImage overwrites it.
	 */
	private ImageView imageView;
	/**
	 * Backing list; it is null until insert or add supplies one, and getCount treats null as
	 * empty.
	 */
	private ArrayList<Race> races;
	private Context mContext;

	public EventRaceAdapter(Context context) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Prepends new races: the caller's list becomes the backing list, and the old races are
	 * appended after the new ones, so inputRaces itself is modified. A null argument keeps the
	 * current list but still refreshes the view.
	 */
	public void insert(ArrayList<Race> inputRaces) {
		if (inputRaces != null) {
			if (races != null)
				inputRaces.addAll(races);
			this.races = inputRaces;
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, or with isClear replaces its contents. When no list exists yet,
	 * the argument is adopted as it is, even if null, and isClear is ignored.
	 */
	public void add(ArrayList<Race> inputRaces, boolean isClear) {
		if (races == null) {
			races = inputRaces;
		} else {
			if (isClear)
				races.clear();
			if (inputRaces != null)
				races.addAll(inputRaces);
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the existing list in place, so races stays non-null afterwards if it was already
	 * set.
	 */
	public void clear() {
		if (races != null)
			races.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(races == null){
			return 0;  
		}else{
			return races.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null for a position outside 0 to size()-1, for example size() itself.
	 */
	@Override
	public Race getItem(int position) {
		if (position < 0 || position >= races.size())
			return null;
		return races.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A new row inflates the layout once and caches every child lookup in a ViewHolder stored
		// on the view's tag. Recycled rows reuse that holder, so each field below must be set
		// again for every position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_race_view, parent, false);
			holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.itemRaceView_content);
			holder.layoutFrame = (LinearLayout) convertView.findViewById(R.id.itemRaceView_frame);
			holder.layoutOrganizer = (LinearLayout) convertView.findViewById(R.id.itemRaceView_organizerFrame);
			holder.buttonRaceStatus = (Button) convertView.findViewById(R.id.itemRaceView_status);
			holder.textViewRaceName = (TextView) convertView.findViewById(R.id.itemRaceView_name);
			holder.textViewStartLocation = (TextView) convertView.findViewById(R.id.itemRaceView_startLocation);
			holder.textViewOrganizer = (TextView) convertView.findViewById(R.id.itemRaceView_organizer);
			holder.textViewRegistrationDate = (TextView) convertView.findViewById(R.id.itemRaceView_registrationDate);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.itemRaceView_averageScore);
			holder.layoutScoreFrame = (LinearLayout) convertView.findViewById(R.id.itemRaceView_scoreFrame);
			holder.textViewScoreDescription = (TextView) convertView.findViewById(R.id.itemRaceView_scoreDescription);
			holder.textViewScoreYear = (TextView) convertView.findViewById(R.id.itemRaceView_scoreYear);
			holder.textViewSignupLeft = (TextView) convertView.findViewById(R.id.itemRaceView_signUpLeft);
			holder.layoutWarpItems = (WarpLinearLayout) convertView.findViewById(R.id.itemRaceView_warpItems);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Race race = getItem(position);
		
		int status = race.getCurrentStatus();
		
		String title = race.getName();
		holder.textViewRaceName.setText(title);
		// Status 1 puts a red "New " before the name and status 2 an orange "Update ". Any other
		// value leaves the plain name set just above, which also clears a prefix left on a
		// recycled row.
		if(status > 0){
			switch(status){
				case 1:
					//New
					Consts.insertColoredText(holder.textViewRaceName, "New ", Color.RED);
					break;
				case 2:
					Consts.insertColoredText(holder.textViewRaceName, "Update ", mContext.getResources().getColor(R.color.orange));
					
					break;
			}
		}
		
		makeRaceGroupsNew(holder.layoutWarpItems, race);
		
		checkRaceStatus(race, holder.buttonRaceStatus, holder.textViewRegistrationDate, holder.textViewSignupLeft);		

		// The listener is replaced on each bind, so a recycled row always opens the race it now
		// shows.
		holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareRace(race.getId());
			}
		});
		
		// Optional blocks start hidden on every bind and are shown again below only when this race
		// has data for them, so a recycled row never keeps the previous race's location, host or
		// score.
		holder.layoutOrganizer.setVisibility(View.GONE);	
		holder.textViewStartLocation.setVisibility(View.GONE);
		holder.textViewOrganizer.setVisibility(View.GONE);
		holder.layoutScoreFrame.setVisibility(View.GONE);
		holder.textViewScoreYear.setVisibility(View.GONE);
		
		float score = race.getAverage_score();
		long count = race.getRating_count();
		
		// A current score needs at least 5 ratings; otherwise the past-year score is used under
		// the same threshold. For example, 4.2 from 3 ratings falls back to the past score, and if
		// that also has fewer than 5 ratings the score frame stays hidden.
		if(score > 0 && count >= 5){
			holder.ratingBar.setRating(score);
			String review = String.format(mContext.getString(R.string.item_score_description), score, count);
			holder.textViewScoreDescription.setText(review);
			holder.layoutScoreFrame.setVisibility(View.VISIBLE);
		}else{
			Race.PastScore pastScore = race.getPastScore();
			//往年評分
			if(pastScore != null && pastScore.getCount() >= 5){
				holder.textViewScoreYear.setText(pastScore.getYear());
				holder.textViewScoreYear.setVisibility(View.VISIBLE);
				
				holder.ratingBar.setRating(pastScore.getScore());
				String review = String.format(mContext.getString(R.string.item_score_description), pastScore.getScore(), pastScore.getCount());
				holder.textViewScoreDescription.setText(review);
				holder.layoutScoreFrame.setVisibility(View.VISIBLE);
			}
		}
		
		
		String place = race.getPlace();
		String host = race.getRace_host();
		
		// The flag turns false when either the location or the host is non-empty, and the
		// organizer frame is shown only then; with both empty it stays hidden.
		boolean showOrganizerFrameVisibility = true;
		if(place != null && !place.equals("")){
			place = String.format(mContext.getString(R.string.item_race_start_location), place);
			holder.textViewStartLocation.setText(place);	
			holder.textViewStartLocation.setVisibility(View.VISIBLE);	
			showOrganizerFrameVisibility = false;
		}
		if(host != null && !host.equals("")){
			host = String.format(mContext.getString(R.string.item_race_host), host);
			holder.textViewOrganizer.setText(host);	
			holder.textViewOrganizer.setVisibility(View.VISIBLE);	
			showOrganizerFrameVisibility = false;
		}		
		
		if(!showOrganizerFrameVisibility)
			holder.layoutOrganizer.setVisibility(View.VISIBLE);		
		
		return convertView;
	}
	
	/**
	 * Sets the sign-up button and texts in a fixed order. A past race, or one with no sign-up
	 * dates, hides them. Otherwise the button reads not open, closed or open, and an open race may
	 * then be relabeled for one-key or online marathon sign-up.
	 */
	private void checkRaceStatus(Race race, Button status, TextView registrationDate, TextView signupLeft){
		
		//日期轉換
		long start = Consts.getDateToLongNew(race.getSignupDate(), 1);
		// now is in seconds, so these parsed dates are compared as seconds; a value of 0 or less
		// is treated below as unset.
		long end = Consts.getDateToLongNew(race.getSignupEnd(), 1);		
		long now = System.currentTimeMillis() / 1000;
		long raceDate = Consts.getDateToLongNew(race.getDate(), 8);	
		
		// The days-left label starts hidden and is shown only for an open race close to its
		// deadline.
		signupLeft.setVisibility(View.GONE);
		if(raceDate < now){
			status.setVisibility(View.GONE);
			registrationDate.setVisibility(View.GONE);
			return;
		}
		
		//報名起訖日期都沒有設定時不顯示報名狀態
		if(start <= 0 && end <= 0){
			status.setVisibility(View.GONE);
			registrationDate.setVisibility(View.GONE);
			return;
		}else{
			status.setVisibility(View.VISIBLE);
			registrationDate.setVisibility(View.VISIBLE);
		}		
		
		String startDesc = "";	
		// An unset start or end leaves an empty string in the formatted range, so a race with only
		// an end date still shows its range text.
		if(start > 0){
			startDesc = Consts.getDateFormatWithType(start, 0);
		}
		
		String endDesc = "";
		if(end > 0){
			endDesc = Consts.getDateFormatWithType(end, 0);
		}
		
		String signUpDate = String.format(mContext.getString(R.string.item_race_apply), startDesc, endDesc);
		registrationDate.setText(signUpDate);

		if(start > now){
			status.setText(mContext.getString(R.string.item_race_not_open));
			status.setBackgroundResource(R.drawable.bg_radius_black);
			return;
		}else if(end < now && end > 0){
			status.setText(mContext.getString(R.string.event_signup_closed));
			status.setBackgroundResource(R.drawable.gray_bg);
			return;
		}
	
		status.setText(mContext.getString(R.string.item_race_sign_up_now));
		status.setBackgroundResource(R.drawable.green_bg);	
		
		//顯示剩餘天數
		int left = Consts.dayOfYearDiff(end, now);
		// The days-left label appears only when the difference is 1 to 7; 0, negative values and
		// anything over a week show nothing.
		if(left > 0 && left <= 7){
			String daysLeft = String.format(mContext.getString(R.string.item_sign_up_left), left);
			signupLeft.setText(daysLeft);
			signupLeft.setVisibility(View.VISIBLE);
		}	
		
		long oneKeySignUpId = race.getOneKeySignUpId();
		// A one-key sign-up id overrides the open label and returns, so the online marathon label
		// below applies only when that id is 0 or less.
		if(oneKeySignUpId > 0){
			status.setText(mContext.getString(R.string.app_sign_up));
			status.setBackgroundResource(R.drawable.red_bg);
			return;
		}
		
		if(race.isOnlineMarathonOpen()){
			status.setText(mContext.getString(R.string.online_marathon_sign_up));
			status.setBackgroundResource(R.drawable.om_bg);
		}
		
		return;
	}
	
	/**
	 * Rebuilds the chips from scratch because the group may come from a recycled row that still
	 * holds the previous race's views.
	 */
	private void makeRaceGroupsNew(WarpLinearLayout group, Race race){
		RaceGroupView raceGroupView;

		if (group.getChildCount() > 0)
			group.removeAllViews();

		List<RaceItem> raceItems = race.getRaceItems();
		PlanedRaceItem planedRaceItem = race.getPlanedRaceItem();
		if (raceItems != null && raceItems.size() > 0) {
			boolean isFinsihed = false;
			for (RaceItem raceItem : raceItems) {
				if (raceItem == null)
					continue;
				int type = Integer.parseInt(raceItem.getType());
				// Only items with a positive intervalNo get a chip, and the one whose id equals
				// the planned item's id is drawn as signed.
				if (raceItem != null && raceItem.intervalNo() > 0) {
					boolean isSign = false;
					
					if( planedRaceItem != null )
						isSign = planedRaceItem._race_item_id.equals(raceItem.getId());
					
					String temp = null;
					
					// Types 4 and 5 show their total distance with one decimal, for example 42.195
					// becomes "42.2km". Other types use the race's own label for that item.
					if(type == 4 || type == 5){
						temp = String.format("%.1fkm", raceItem.getTotalDistance());
					}else{
						temp = race.getRaceItemString(raceItem.getId());
					}
					
					//只在第一個項目前加上類型圖示
					if(isFinsihed == false){
						// The icon set depends only on the type of the first item shown, so later
						// items of other types add no icons.
						isFinsihed = true;
						createGroupImagesNew(group, type);
					}
									
					raceGroupView = new RaceGroupView(mContext, null, temp, isSign);
					group.addView(raceGroupView);
				}
			}
		}
	}
	
	/**
	 * Types 8 and 11 add one icon each and types 4 and 5 add three; any other type adds none.
	 */
	private void createGroupImagesNew(WarpLinearLayout group, int type) {
		switch(type){
			case 8:
				group.addView(createRaceItemImage(R.drawable.ic_calendar_swim));
				break;
			case 11:
				group.addView(createRaceItemImage(R.drawable.ic_calendar_bike));
				break;
			case 4:
			case 5:
				group.addView(createRaceItemImage(R.drawable.ic_calendar_swim));
				group.addView(createRaceItemImage(R.drawable.ic_calendar_bike));
				group.addView(createRaceItemImage(R.drawable.ic_calendar_run));
				break;
		}
	}

	private ImageView createRaceItemImage(int res){
		// Icons are fixed at 90 by 90 pixels and stretched to fill that square.
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(90, 90);
		imageView = new ImageView(mContext);
		imageView.setLayoutParams(tvParams);
		imageView.setImageResource(res);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		LinearLayout layoutContent;
		LinearLayout layoutFrame;
		LinearLayout layoutOrganizer;
		
		Button  buttonRaceStatus;
		TextView textViewRaceName;
		TextView textViewStartLocation;
		TextView textViewOrganizer;
		TextView textViewRegistrationDate;		
		TextView textViewScoreDescription;
		TextView textViewScoreYear;
		RatingBar ratingBar;
		LinearLayout layoutScoreFrame;
		TextView textViewSignupLeft;
		WarpLinearLayout layoutWarpItems;
	}

	/**
	 * Text and color come from the race at this position, using the same seconds value as
	 * getHeaderId. Saturday and Sunday get their own colors and every other day gets black.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {		
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.view_race_header, parent, false);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.viewRaceHeader_item);
			holder.textView = (MwTextView) convertView.findViewById(R.id.viewRaceHeader_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		final Race race = races.get(position);
		long date = Consts.getDateToLong(race.getDate());
		long time = date / 1000;

		int day = Consts.getDayOfWeek(time);
		
		switch(day){
		case Calendar.SATURDAY:
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.text_no_data));
			break;
		case Calendar.SUNDAY:
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.star_yellow));
			break;
		case Calendar.MONDAY:
		case Calendar.TUESDAY:
		case Calendar.WEDNESDAY:
		case Calendar.THURSDAY:
		case Calendar.FRIDAY:
		default:
			holder.layout.setBackgroundColor(Color.BLACK);
			break;
		}		
				
		String strDate = Consts.getDateFormatWithType(time, 5);
		holder.textView.setText(strDate);
		
		return convertView;
	}

	/**
	 * The id is the race date converted from milliseconds to seconds, so races whose dates give
	 * the same value share one sticky header. For example, two races at 86,400,000 ms both get id
	 * 86,400.
	 */
	@Override
	public long getHeaderId(int position) {
		final Race race = races.get(position);
		long date = Consts.getDateToLong(race.getDate());
		long time = date / 1000;
		return time;
	}

	class HeaderViewHolder{
		MwTextView textView;
		LinearLayout layout;
	}
	
	/**
	 * Loads the race by id in a background task and, when the result is non-null, opens the detail
	 * fragment. mContext must be an MWMainActivity for that cast, and a null result leaves the
	 * screen unchanged.
	 */
	private void prepareRace(String raceId){
		GetRaceByIdTask grbiTask = new GetRaceByIdTask(mContext, raceId);
		grbiTask.setTaskCallback(new GetRaceByIdTask.TaskCallback() {	
			@Override
			public void onFinish(Race race) {				
				if(race != null){
					((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, race);
				}
			}
		});
		grbiTask.execute();
	}
}
