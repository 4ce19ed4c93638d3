/*
 * Builds the app's more-options menu screen: it inflates a list of option rows and wires each row
 * either to open another screen through the host activity's replaceFragment, to send a web-view
 * command through UtilsMgr, or to start a background task. Count badges on the notification,
 * feedback, message and mall rows are drawn from static counters on MwPref. Those badges are
 * redrawn whenever an app broadcast updates the counters while the screen is resumed.
 * onViewCreated must run findViews before initViews, since initViews uses the views found there
 * and the preference object set in onAttach. Logout goes through a confirm dialog, then a
 * LogoutTask, then the login screen.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.datas.SyncPartner;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetCouponCountTask;
import com.miviria.hikingmap.frgs.utils.GetRaceCountTask;
import com.miviria.hikingmap.frgs.utils.LogoutTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowAdsBoardTask;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.PlatformWebView;
import com.miviria.hikingmap.views.RecyclePartnersView;
import com.miviria.hikingmap.views.utils.BadgeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every navigation path casts mContext to MWMainActivity, so the fragment only works when hosted
 * by that activity; msgId returns the page id constant for this screen.
 */
public class MoreOptionFragmentNew extends MWFragment {

	private static final String TAG = MoreOptionFragmentNew.class.getSimpleName();
	private static final boolean NEW_LOGOUT = Boolean.TRUE;
	/**
	 * When true, findViews fills the three main badges with a fixed 99 instead of reading the
	 * stored counts.
	 */
	private static final boolean TEST_BADGE = Boolean.FALSE;
	private BadgeView badgeViewNotification;
	private BadgeView badgeViewMessage;
	private BadgeView badgeViewFeedback;
	/**
	 * Stays null unless Consts.TURN_ON_MALL is set, which is why refreshBadgeViewMall checks it
	 * for null.
	 */
	private BadgeView badgeViewMall = null;
	private Context mContext;
	private PlatformWebView platformWebViewBottom;
	private PlatformWebView platformWebView;
	private LinearLayout layoutNotification;
	private LinearLayout layoutSetting;
	private LinearLayout layoutMyDaily;
	private LinearLayout layoutActivity;
	private LinearLayout layoutFriends;
	private LinearLayout layoutFriendSearch;
	private LinearLayout layoutLogout;
	private LinearLayout layoutFeedback;
	private TextView textViewVersion;
	private TextView textViewYear;
	private MwTextView textViewRaceCount;
	private LinearLayout layoutWeeklyReport;
	private LinearLayout layoutMessage;
	private LinearLayout layoutWeightManage;
	private LinearLayout layoutPrivacy;
	private LinearLayout layoutCheckUpload;
	private LinearLayout layoutFrameNotify;
	private LinearLayout layoutFrameMessage;
	private LinearLayout layoutFrameMall;
	private TextView textViewMallTop;
	private TextView textViewMallBottom;
	/**
	 * Both the filter and the receiver are created in initViews; onResume registers the receiver
	 * only once both exist, and onPause unregisters it.
	 */
	IntentFilter updateUIFilter;
	UpdateUIReceiver updateUIReceiver;
	private BroadcastReceiver clubUpdateReceiver;
	private boolean isRegisterClubUpdateReceiver = false;
	private LinearLayout layoutMwMall;
	private LinearLayout layoutPartners;
	private LinearLayout layoutCheckTraining;
	private RecyclePartnersView recyclePartnersView;
	/**
	 * Counts taps on the version label within the current 3-second window; a delayed Handler post
	 * started on the first tap resets it to 0.
	 */
	private int clickCount = 0;
	private MwPref mwPref;
	private RelativeLayout layoutRaceInfoFrame;
	private LinearLayout layoutRaceInfo;
	private LinearLayout layoutUpdateMap;
	private LinearLayout layoutMapAbout;
	private LinearLayout layoutUploadTracks;
	private LinearLayout layoutPopularTracks;
	private LinearLayout layoutLeaderboard;
	private LinearLayout layoutHotRoutes;

	/**
	 * Keeps the activity as the context and takes its preference object; the cast requires the
	 * host to be MWMainActivity, and mwPref must be set here before initViews reads the app
	 * version and the user profile.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mwPref = ((MWMainActivity) activity).getPref();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_more_option_new_list, container, false);

		return rootView;
	}

	/**
	 * The order matters: findViews fills every field that initViews dereferences, and both run
	 * each time the view is recreated, so the listeners and badges are rebuilt for the new view.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		findViews(view);
		initViews();
	}
	
	@Override
	public void msgDispatch(Message msg) {
		
	}

	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_MORE_OPTION_NEW;
	}
	
	public static MoreOptionFragmentNew newInstance() {
		MoreOptionFragmentNew f = new MoreOptionFragmentNew();
	    return f;
	}
	
	public MoreOptionFragmentNew() {
		
	}

	/**
	 * Registers the fragment with the host and, while resumed, listens for the badge broadcasts;
	 * RECEIVER_NOT_EXPORTED keeps other apps from delivering to it, and each registration here is
	 * matched by the unregister in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MWMainActivity mainActivity = (MWMainActivity) getActivity();
		mainActivity.addFrag(this);
		
		if(updateUIReceiver!=null && updateUIFilter!=null)
			mContext.registerReceiver(updateUIReceiver, updateUIFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		super.onPause();
		MWMainActivity mainActivity = (MWMainActivity) getActivity();
		mainActivity.removeFrag(this);
		if(updateUIReceiver!=null)
			mContext.unregisterReceiver(updateUIReceiver);
	}
	
	/**
	 * Each broadcast carries the new count as an int extra under the same key as its action; the
	 * count is stored in the static MwPref field first, then the matching badge is redrawn from
	 * it, and a missing extra reads as 0, which hides the badge.
	 */
	public class UpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			if(action.equals("ACTION_FEEDBACK")){
				MwPref.numFeedbackComment = intent.getIntExtra("ACTION_FEEDBACK", 0);
				refreshFeedbackBadgeView();
			}else if(action.equals("PREF_UNREAD_NOTIFICATION")){
				MwPref.unreadNotificationCount = intent.getIntExtra("PREF_UNREAD_NOTIFICATION", 0);
				refreshNotificationBadgeView();
			}        
		}
	}

	/**
	 * Besides looking up views, this creates the badges, so each badge step must come after the
	 * lookup of the row it attaches to; the feedback badge passes position 8 while the others pass
	 * 0.
	 */
	private void findViews(View view) {

		platformWebViewBottom = (PlatformWebView) view.findViewById(R.id.fragMoreOptionNew_platformWebViewBottom);
		platformWebView = (PlatformWebView) view.findViewById(R.id.fragMoreOptionNew_platformWebView);

		layoutNotification = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_notification);
		layoutSetting = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_setting);
		layoutMyDaily = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_myDaily);
		layoutActivity = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_activity);
		layoutFriends = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_friends);
		layoutFriendSearch = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_friendSearch);
		layoutLogout = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_logout);
		layoutFeedback = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_feedback);
		textViewVersion = (TextView) view.findViewById(R.id.fragMoreOptionNew_appVersion);
		layoutWeeklyReport = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_weeklyReport);
		layoutMessage = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_message);
		layoutWeightManage = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_weightManage);
		layoutPrivacy = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_privacy);
		layoutCheckUpload = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_checkUploadTrack);
		layoutMwMall = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_mall);
		layoutPartners = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_syncPartners);
		
		layoutCheckTraining = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_checkTraining);
		
		layoutFrameNotify = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameNotification);
		layoutFrameMessage = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameMessage);
		layoutFrameMall = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_frameMall);
		textViewMallTop = (TextView) view.findViewById(R.id.fragMoreOptionNew_mallTop);
		textViewMallBottom = (TextView) view.findViewById(R.id.fragMoreOptionNew_mallBottom);
		badgeViewNotification = initBadgeView(layoutNotification, 0);
		badgeViewFeedback = initBadgeView(layoutFeedback, 8);
		badgeViewMessage = initBadgeView(layoutMessage, 0);
		if(Consts.TURN_ON_MALL)
			badgeViewMall = initBadgeView(layoutMwMall, 0);
		
		layoutRaceInfoFrame = (RelativeLayout) view.findViewById(R.id.fragMoreOptionNew_raceInfoFrame);
		layoutRaceInfo = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_raceInfo);
		textViewYear = (TextView)view.findViewById(R.id.fragMoreOptionNew_yearTotal);
		textViewRaceCount = (MwTextView)view.findViewById(R.id.fragMoreOptionNew_yearRaces);
		
		// Badges are filled from the current counters right away, so they are correct before any
		// broadcast arrives.
		if(TEST_BADGE) {
			badgeViewNotification.setText("99");
			badgeViewNotification.show();
			badgeViewFeedback.setText("99");
			badgeViewFeedback.show();
			badgeViewMessage.setText("99");
			badgeViewMessage.show();
		}else {
			refreshNotificationBadgeView();
			refreshFeedbackBadgeView();
			refreshMessageBadgeView();
			refreshBadgeViewMall();	
		}
		
		layoutUpdateMap = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_updateMap);
		layoutMapAbout = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_mapAbout);
		layoutUploadTracks = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_uploadTrack);
		layoutPopularTracks = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_popularTrack);
		layoutLeaderboard = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_leaderboard);
		layoutHotRoutes = (LinearLayout) view.findViewById(R.id.fragMoreOptionNew_hotRoutes);
	};

	private void initViews() {

		platformWebView.setVisibility(View.GONE);
		platformWebViewBottom.setVisibility(View.GONE);

		textViewVersion.setText(mwPref.getAppVersion());
		textViewVersion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetDbHandle();
			}
		});
		
		// The stored profile's country_id decides whether the mall row is shown: with the mall
		// switched on, only ids 1, 4 and 5 make it visible, and any other id, or the mall switched
		// off, leaves it gone.
		int country_id = mwPref.getUserProfile().country_id;
		
		layoutFrameMall.setVisibility(View.GONE);
		if(Consts.TURN_ON_MALL) {
			if(country_id == 1 || country_id == 4
					|| country_id == 5) {
				layoutFrameMall.setVisibility(View.VISIBLE);
			}
		}
		
		updateUIFilter = new IntentFilter();
        updateUIFilter.addAction("ACTION_FEEDBACK");
		updateUIFilter.addAction("PREF_UNREAD_NOTIFICATION");
		updateUIReceiver = new UpdateUIReceiver();
		
		layoutFrameNotify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.NOTIFICATION, false, true, null);
			}
		});
		
		layoutSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.NORMAL_SETUP, false, true, null);
			}
		});
		
		layoutMyDaily.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.RECORD_SUMMARY, false, true, null);
			}
		});
		
		// Several rows (friends, friend search, weekly report, weight, upload check, activity,
		// training, race info) are hidden here yet still get listeners, so making one visible
		// again is enough to make it work.
		layoutFriends.setVisibility(View.GONE);
		layoutFriends.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.FRIENDS_NEW, false, true, 1);
			}
		});
		// Opens the same screen as the friends row, passing 2 instead of 1 as the last argument.
		layoutFriendSearch.setVisibility(View.GONE);
		layoutFriendSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.FRIENDS_NEW, false, true, 2);
			}
		});
		
		layoutLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				confirmLogout();
			}
		});
		
		layoutFeedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The feedback row opens a message screen for a fixed channel built here, named
				// after the app and given type 0.
				MyMessageChannel mmc = new MyMessageChannel(307204L);
	        	mmc.setChannelName(mContext.getString(R.string.app_name));
	        	mmc.setChannelType(0L);
	            ((MWMainActivity)mContext).replaceFragment(FragID.MESSAGE_NEW, false, true, mmc);
			}
		});
		
		layoutWeeklyReport.setVisibility(View.GONE);
		layoutWeeklyReport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.REVIEW, false, true, null);
			}
		});
		
		layoutFrameMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.MESSAGE_LIST, false, true, null);
			}
		});
		
		layoutWeightManage.setVisibility(View.GONE);
		layoutWeightManage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.WEIGHT_MANAGE, false, true, null);
			}
		});
		
		layoutPrivacy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				displayPrivacyPage();
			}
		});
		
		layoutCheckUpload.setVisibility(View.GONE);
		layoutCheckUpload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((MWMainActivity)mContext).replaceFragment(FragID.CHECK_UPLOAD_TRACK, false, true, null);
			}
		});
		
		layoutActivity.setVisibility(View.GONE);
		layoutActivity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goActivityPage();
			}
		});
		
		// Repeats the earlier hide for the case where the mall is switched off; when it is on, the
		// country check above has already decided visibility.
		if(!Consts.TURN_ON_MALL)
			layoutFrameMall.setVisibility(View.GONE);
		layoutFrameMall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.MW_MALL, false, true, null);
			}
		});
		
		layoutCheckTraining.setVisibility(View.GONE);
		layoutCheckTraining.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.DEBUG_INFO, false, true, 1);
			}
		});
		
		layoutRaceInfoFrame.setVisibility(View.GONE);
		layoutRaceInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.NEW_RACE, false, true, null);
			}
		});
		
		// Must run after findViews, since it adds the partner view to layoutPartners.
		getSyncPartners();
		
		layoutUpdateMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the map update status to 1 in preferences before the map screen opens.
				if(mwPref!=null)
					mwPref.updateMapStatus(1);
				((MWMainActivity)mContext).replaceFragment(FragID.MAP, false, true, null);
			}
		});
		
		layoutMapAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.MAP_ABOUT, false, true, null);
			}
		});
		
		layoutUploadTracks.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUploadTracks();
			}
		});
		
		layoutHotRoutes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MWMainActivity)mContext).replaceFragment(FragID.HOT_ROUTES, true, true, null);
			}
		});
		
		layoutPopularTracks.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopularTracks();
			}
		});
		
		layoutLeaderboard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLeaderboard();
			}
		});
	}
	
	private void showLeaderboard() {
		((MWMainActivity)mContext).replaceFragment(FragID.LEADERBOARD, true, true, null);
	}

	private void showPopularTracks() {
		((MWMainActivity)mContext).replaceFragment(FragID.POPULAR_TRACKS, true, true, null);
	}

	// Repeated taps on the version label within 3 seconds clear the map database.
	private void resetDbHandle() {
		// Trace: the first tap finds 0, schedules the reset, counts to 1 and shows 5; taps two to
		// six count up to 6 and show 4 down to 0; a seventh tap inside the window finds 6 and
		// clears the database without counting further, and later taps clear it again until the
		// reset fires.
		if(clickCount == 0) {
			// Handler() binds to the calling thread's looper; this runs from a click listener, so
			// the reset is posted back to the main thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					clickCount = 0;
				}
			}, 3000);
		}else if(clickCount>=6) {
			cleanMapDb();
			return;
		}
		clickCount++;
		
		String msg = "再點 " + (6-clickCount) + " 下清除MAP.";
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	private void cleanMapDb() {
		new DBMyTrack(getActivity()).cleanDB();
	}

	private void getSyncPartners() {
		
		// The view is built once per fragment instance and added only while the container has no
		// children, so repeated calls do not add a second copy; a new view of this screen takes
		// it from the old one.
		if(recyclePartnersView == null)
			recyclePartnersView = new RecyclePartnersView(mContext, null, initPartners());
		
		if(layoutPartners.getChildCount() == 0) {
			// A view can belong to only one parent and addView throws if it still has one, so the
			// view is detached from the previous screen's container first.
			if(recyclePartnersView.getParent() != null)
				((ViewGroup) recyclePartnersView.getParent()).removeView(recyclePartnersView);
			layoutPartners.addView(recyclePartnersView);
		}
	}

	/**
	 * Shows the cached race year and count at once, then starts GetRaceCountTask, whose successful
	 * result overwrites them; on failure the cached values, or the layout's own text, stay.
	 */
	private void prepareRaceInfo() {
		
		checkTempInfo();
		// 取得最新 Race count
		GetRaceCountTask grcTask = new GetRaceCountTask(mContext);
		grcTask.setTaskCallback(new GetRaceCountTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean success, String raceYear, String raceCount) {
				if(success) {
					textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), raceYear));
					textViewRaceCount.setText(raceCount);
				}
			}
		});
		grcTask.execute();
	}

	/**
	 * Reads the cached race info as JSON with keys race_year and race_count; the views change only
	 * when both are present and non-null, and unparsable JSON is ignored, so the earlier text
	 * stays.
	 */
	private void checkTempInfo() {
		String tempInfo = mwPref.getTempRaceCountInfo();
		String raceYear = "";
		String raceCount = "";
		if(tempInfo != null) {
			try {
				JSONObject country = new JSONObject(tempInfo);
				if(!country.isNull("race_year") && !country.isNull("race_count")) {
					
					raceYear = country.getString("race_year");
					raceCount = country.getString("race_count");
					
					textViewYear.setText(String.format(mContext.getString(R.string.more_option_new_year_total), raceYear));
					textViewRaceCount.setText(raceCount);
					
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Builds the fixed list of four sync partners handed to RecyclePartnersView, in the order
	 * added: the first has only a name; the second adds an icon and watch type 1, which still
	 * applies after being added because the list holds the same object; the last two each carry a
	 * sync URL and external-browser flag 1.
	 */
	private ArrayList<SyncPartner> initPartners() {

		ArrayList<SyncPartner> partners = new ArrayList<SyncPartner>();
		SyncPartner partner = new SyncPartner();
		partner.setName("MW Watch");
		partners.add(partner);
		
		partner = new SyncPartner();
		partner.setName("CR-5");
		partner.setResourceId(R.drawable.ic_divestory);
		partners.add(partner);
		partner.setWatchType(1);
		
		partner = new SyncPartner();
		partner.setName("Garmin Connect");
		partner.setResourceId(R.drawable.ic_garmin_connect_new);

		partner.setUrl("https://www.trailsync.example/api/v1/GarminConnectSynchronize.php");
		partner.setExternalBrowser(1);
		partners.add(partner);
		
		partner = new SyncPartner();
		partner.setName("Strava");
		partner.setResourceId(R.drawable.ic_strava);
		partner.setUrl("https://www.trailsync.example/api/strava/synchronizeStrava.php");
		partner.setExternalBrowser(1);
		partners.add(partner);
		
		return partners;
	}

	private void showUploadTracks() {
		((MWMainActivity)mContext).replaceFragment(FragID.UPLOAD_GPX_TRACKS, true, true, null);
	}

	/**
	 * Builds a command object with cmd, auth and url and sends it, prefixed with mwapp:, through
	 * UtilsMgr.sendMwAppCmd; auth is "0" here and "1" for the activity page below.
	 */
	private void displayPrivacyPage() {
		Consts.isLanguageChinese();
		String privacyUrl = "https://www.trailsync.example/artapp/privacy_hikingmap.php";
		
		try {
			JSONObject data = new JSONObject();
			data.put("cmd", "webview");
			data.put("auth", "0");
			data.put("url", privacyUrl);
			UtilsMgr.sendMwAppCmd(mContext, "mwapp:"+data.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void goActivityPage() {
		try {
			JSONObject data = new JSONObject();
			data.put("cmd", "webview");
			data.put("auth", "1");
			data.put("url", "https://www.trailsync.example/product/event/activity/showActivity.php");
			UtilsMgr.sendMwAppCmd(mContext, "mwapp:"+data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts ShowAdsBoardTask for the ads_on_more slot on the UI thread, so it may be called from
	 * any thread; a failed lookup hides both banner web views, and a successful one hands the
	 * board to refreshBanner.
	 */
	private void showAdsBoard() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowAdsBoardTask adsTask = new ShowAdsBoardTask(mContext, "ads_on_more");
				adsTask.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
					@Override
					public void onFinish(boolean result, AdsBoard board) {
						if (result) {
							refreshBanner(board);
						} else {
							platformWebView.setVisibility(View.GONE);
							platformWebViewBottom.setVisibility(View.GONE);
						}
					}
				});
				adsTask.execute();
			}
		});
	}

	/**
	 * Each banner gets its own AdsBoard holding only the URL, height and auth flag of its slot,
	 * and a slot whose URL is null leaves its web view untouched; a non-empty store slogan
	 * replaces the lower mall label's text, and a null board changes nothing.
	 */
	private void refreshBanner(AdsBoard board) {
		
	    if (board != null) {
			if (board.getBoardUrl() != null) {
				AdsBoard boardObj = new AdsBoard();
				boardObj.setBoardUrl(board.getBoardUrl());
				boardObj.setBoardHeight(board.getBoardHeight());
				boardObj.setNeedAuth(board.getNeedAuth());
				
				platformWebView.refreshWebView(boardObj);
			}

			if (board.getBoardUrl_2nd() != null) {
				AdsBoard boardObj = new AdsBoard();
				boardObj.setBoardUrl(board.getBoardUrl_2nd());
				boardObj.setBoardHeight(board.getBoardHeight_2nd());
				boardObj.setNeedAuth(board.getNeedAuth_2nd());
				
				platformWebViewBottom.refreshWebView(boardObj);
			}
			
			String slogan = board.getStore_entry_slogan();
			
			if(!TextUtils.isEmpty(slogan))
				textViewMallBottom.setText(slogan);
		}
	}
	
	/**
	 * Creates a red-dot badge on the given row; position 0 is turned into 9 before being applied,
	 * so callers passing 0 all get position 9, while 8 passes through unchanged.
	 */
	private BadgeView initBadgeView(LinearLayout frame, int position) {
		BadgeView badgeView = new BadgeView(mContext, frame);
		badgeView.setTextSize(14);
		badgeView.setBackgroundResource(R.drawable.ic_dot_red);
		
		if(position == 0)
			position = 9;
		badgeView.setBadgePosition(position);
		badgeView.setVisibility(View.VISIBLE);
		
		return badgeView;
	}
	
	/**
	 * Hides first, so a count of 0 or less leaves the badge hidden, while a count of 3 shows "3";
	 * it is public, so it can be called from outside this class after MwPref.unreadMessageCount
	 * changes.
	 */
	public void refreshMessageBadgeView() {
		int unreadMessageCount = MwPref.unreadMessageCount;
		badgeViewMessage.hide();
		if(unreadMessageCount>0){
			badgeViewMessage.setText(String.valueOf(unreadMessageCount));
			badgeViewMessage.show();
		}
	}
	
	private void refreshFeedbackBadgeView() {
		int numFeedbackComment = MwPref.numFeedbackComment;
		badgeViewFeedback.hide();
		if(numFeedbackComment>0){
			badgeViewFeedback.setText(String.valueOf(numFeedbackComment));
			badgeViewFeedback.show();
		}
	}
	
	private void refreshNotificationBadgeView() {
		int unreadNotificationCount = MwPref.unreadNotificationCount;
		badgeViewNotification.hide();
		if(unreadNotificationCount>0){
			badgeViewNotification.setText(String.valueOf(unreadNotificationCount));
			badgeViewNotification.show();
		}
	}
	
	/**
	 * Does nothing when the mall badge was never created; otherwise it applies the same
	 * hide-then-show rule to the cart item count.
	 */
	public void refreshBadgeViewMall() {
		int cartItemsCount = MwPref.cartItemsCount;
		
		if(badgeViewMall!=null){
			badgeViewMall.hide();
			if(cartItemsCount>0){
				badgeViewMall.setText(String.valueOf(cartItemsCount));
				badgeViewMall.show();
			}
		}
		
	}
	
	/**
	 * Shows a SimpleConfirmDialogFragment with the confirm-logout message through the activity's
	 * support fragment manager; only an OK answer goes on to logoutAction.
	 */
	private void confirmLogout() {
		String logoutMsg = mContext.getString(R.string.dlg_msg_confirm_logout);
		FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
	    	FragmentTransaction ft = fm.beginTransaction();
	    
	    SimpleConfirmDialogFragment simpleDlg = new SimpleConfirmDialogFragment();
	    			simpleDlg.setDisplayContent(logoutMsg, null, null);
	    			simpleDlg.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
					
						@Override
						public void onClick(boolean isOK) {
							if(isOK)
								logoutAction();
						}
					});
			simpleDlg.show(ft, TAG);
	}

	/**
	 * LogoutTask is given the isFBLogin flag from preferences; only a true result moves on to the
	 * login page, so on failure the user stays here and setLogout is not called.
	 */
	private void logoutAction() {
		LogoutTask lgTask = new LogoutTask(mContext, mwPref.isFBLogin());
		lgTask.setTaskCallback(new LogoutTask.TaskCallback() {
			
			@Override
			public void onFinish(Boolean result) {
				if(result) 
					transferToLoginPage();
			}
		});
		lgTask.execute();
	}
	
	/**
	 * Clears the login state in preferences before swapping to the login screen.
	 */
	private void transferToLoginPage() {
		mwPref.setLogout();
		((MWMainActivity)mContext).replaceFragment(FragID.LOGIN, true, true, null);
	}

	/**
	 * Only a successful lookup with a positive count changes the mall label; a zero count or a
	 * failure leaves it as it is.
	 */
	private void getMyCoupons() {
		GetCouponCountTask gccTask = new GetCouponCountTask(mContext);
		gccTask.setTaskCallback(new GetCouponCountTask.TaskCallback() {
			
			@Override
			public void onFinish(boolean success, int couponCount) {
				if(success) {
					if(couponCount>0)
						refreshCouponText(couponCount);
				}
			}
		});
		gccTask.execute();
	}

	/**
	 * Appends rather than replaces: with a count of 3, the top mall label gains "/" plus the
	 * coupon string plus "(3)", and each call adds another such suffix.
	 */
	private void refreshCouponText(int couponCount) {
		textViewMallTop.append(String.format("/%s(%d)", mContext.getString(R.string.item_coupons), couponCount));
	}
	
}
