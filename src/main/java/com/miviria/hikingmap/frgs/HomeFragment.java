/*
 * Fragment for a user's home screen, shown either for the signed-in user or for another person
 * chosen through the newInstance overloads that take a friend, notification, like, ranking entry,
 * club member, challenge user or rank record. onResume first draws the own home from values cached
 * in prefs. It then posts a background Runnable that calls the profile, goal, summary, streak,
 * count, best-race and equipment endpoints and ends by sending a message tagged with msgId();
 * msgDispatch turns that message into a redraw on the UI handler. The own-home loader writes its
 * results into MwPref, while the personal loader fills only the in-memory _user_profile and writes
 * nothing to prefs, so viewing someone else leaves the cached own data untouched. Medals, race
 * plans, coins, banners, floating icons and the status card come from async tasks whose callbacks
 * redraw their own views, often by posting to the main looper. Floating icons are system overlay
 * windows added in onResume and removed in onPause.
 */
package com.miviria.hikingmap.frgs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.hikingmap.MWApplication;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwEquipment;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.connects.mwapiv1.MwMessage;
import com.miviria.hikingmap.connects.mwapiv1.MwNotify;
import com.miviria.hikingmap.connects.mwapiv1.MwUser;
import com.miviria.hikingmap.connects.mwapiv1.MwWorkout;
import com.miviria.hikingmap.datas.AdapterOMStatus;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.datas.BestRaceItem;
import com.miviria.hikingmap.datas.ChallengeUser;
import com.miviria.hikingmap.datas.ClubMember;
import com.miviria.hikingmap.datas.DragIcon;
import com.miviria.hikingmap.datas.FeedbackReport;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.datas.GomoreStatus;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.datas.Notification;
import com.miviria.hikingmap.datas.OnlineMarathonStatus;
import com.miviria.hikingmap.datas.OsmRankData;
import com.miviria.hikingmap.datas.PlanedRaceItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.datas.UserProfile.Goal;
import com.miviria.hikingmap.frgs.utils.BlockUserTask;
import com.miviria.hikingmap.frgs.utils.CheckEpsonTrainingTask;
import com.miviria.hikingmap.frgs.utils.FollowFriendTask;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetGomoreStatusTask;
import com.miviria.hikingmap.frgs.utils.GetGomoreTrainingLoadTask;
import com.miviria.hikingmap.frgs.utils.GetIndexTopBannerTask;
import com.miviria.hikingmap.frgs.utils.GetMedalsTask;
import com.miviria.hikingmap.frgs.utils.GetMustReadNotifyTask;
import com.miviria.hikingmap.frgs.utils.GetMwCoinsTask;
import com.miviria.hikingmap.frgs.utils.GetRaceByIdTask;
import com.miviria.hikingmap.frgs.utils.GetUserGoalMsgTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowAdsBoardTask;
import com.miviria.hikingmap.frgs.utils.UrCommitFeedbackTask;
import com.miviria.hikingmap.frgs.utils.UrLoadRacePlansTask;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.ios.GdFile;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.BestRaceView;
import com.miviria.hikingmap.views.GomoreStatusView;
import com.miviria.hikingmap.views.HomeMoreFunctionView;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.MedalView;
import com.miviria.hikingmap.views.MyFloatView;
import com.miviria.hikingmap.views.PlatformWebView;
import com.miviria.hikingmap.views.RecycleGroupsView;
import com.miviria.hikingmap.views.utils.WarpLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends MWFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Logging switch: while false, the DEBUG-guarded Log calls in updateProfileTextWithBlockStatus
     * and checkEpson are skipped.
     */
    private static final Boolean DEBUG = false;

    /**
     * Public flag read by the shoes click handler: while true, tapping the shoes row opens
     * FragID.NEW_SHOES with the Personal data on both own and other homes, and the SHOES_EDIT
     * branches run only when it is false.
     */
    public static final Boolean TEST_NEW_SHOES = true;
    /**
     * Gate for showAdsBoard: while false, that method returns at once and the platform web view
     * keeps the visibility its layout gives it.
     */
    private static final Boolean ADS_HOME = false;
    private static final Boolean NEW_GOMORE_STATUS = true;

    /**
     * True when a newInstance overload built the fragment from another user's data. It selects the
     * personal loader in onResume, skips the own-only panels and drag icons, and stops setSummary
     * from writing totals to prefs.
     */
    public boolean _is_personal_home = false;
    /**
     * Follow state of the shown person: set by run_get_personal_profile from the isFollowed field,
     * flipped as soon as a follow or unfollow task is started, before it reports back, and cleared
     * when blocking succeeds.
     */
    boolean _is_followed_person = false;
    /**
     * Id of the shown person; -1 stands for the signed-in user's own home. The profile loaders and
     * the medal and race-plan tasks pass null instead of -1.
     */
    long _personal_id = -1;

    /**
     * The id the message plumbing uses: outgoing profile messages carry it in arg2, and
     * msgDispatch ignores any message whose arg2 differs.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_HOME;
    }

    /**
     * Bundle of who is shown, built by prepareUserData and passed as the argument of
     * replaceFragment to the next page. Being a non-static inner class, each instance also keeps a
     * reference to this fragment.
     */
    public class Personal {
        String _personal_name;
        UserProfile _user_profile;
        long _personal_id = -1;
        boolean _is_personal = true;
    }

    /**
     * Own home: no personal fields are set, so _personal_id stays -1 and onResume posts the
     * own-profile loader.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Another person's home from a friend entry. The id string must parse as a long or
     * Long.parseLong throws NumberFormatException; a null friend gives an own-home fragment, the
     * same as the no-argument factory.
     */
    public static HomeFragment newInstance(Friend friend) {
        HomeFragment fragment = new HomeFragment();
        if (friend != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = friend.getName();
            fragment._personal_img_url = friend.getImgUrl();
            fragment._personal_id = Long.parseLong(friend.getId());
        }
        return fragment;
    }

    /**
     * Only the first sender in _froms supplies name, icon and id, so an empty sender list throws
     * IndexOutOfBoundsException and a non-numeric uid throws NumberFormatException.
     */
    public static HomeFragment newInstance(Notification notification) {
        HomeFragment fragment = new HomeFragment();
        if (notification != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = notification._obj._froms.get(0)._name;
            fragment._personal_img_url = notification._obj._froms.get(0)._icon;
            fragment._personal_id = Long.parseLong(notification._obj._froms.get(0)._uid);
        }
        return fragment;
    }

    /**
     * Same as the friend overload, reading name, image URL and id from the like; the id string
     * must be numeric.
     */
    public static HomeFragment newInstance(Like like) {
        HomeFragment fragment = new HomeFragment();
        if (like != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = like.getName();
            fragment._personal_img_url = like.getImgUrl();
            fragment._personal_id = Long.parseLong(like.getId());
        }
        return fragment;
    }

    /**
     * Ranking entries already give a numeric uid, so nothing is parsed here; a null entry gives an
     * own-home fragment.
     */
    public static Fragment newInstance(RankingItem rankingItem) {
        HomeFragment fragment = new HomeFragment();
        if (rankingItem != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = rankingItem.getUser_name();
            fragment._personal_img_url = rankingItem.getUser_icon();
            fragment._personal_id = rankingItem.getUid();
        }
        return fragment;
    }

    /**
     * Club members carry the id as a string, which goes through Long.parseLong and must be
     * numeric.
     */
    public static Fragment newInstance(ClubMember clubMember) {
        HomeFragment fragment = new HomeFragment();
        if (clubMember != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = clubMember.getUserName();
            fragment._personal_img_url = clubMember.getUserIconPath();
            fragment._personal_id = Long.parseLong(clubMember.getUserId());
        }
        return fragment;
    }

    /**
     * Challenge users supply a numeric id directly, so no parsing can fail here.
     */
    public static Fragment newInstance(ChallengeUser challengeUser) {
        HomeFragment fragment = new HomeFragment();
        if (challengeUser != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = challengeUser.getUserName();
            fragment._personal_img_url = challengeUser.getUserIcon();
            fragment._personal_id = challengeUser.getUserId();
        }
        return fragment;
    }

    /**
     * Reads the public fields of the rank record; uid is a string and must be numeric for
     * Long.parseLong.
     */
    public static HomeFragment newInstance(OsmRankData osmRankData) {
        HomeFragment fragment = new HomeFragment();
        if (osmRankData != null) {
            fragment._is_personal_home = true;
            fragment._personal_name = osmRankData.user_name;
            fragment._personal_img_url = osmRankData.user_icon;
            fragment._personal_id = Long.parseLong(osmRankData.uid);
        }
        return fragment;
    }

    /**
     * Set in onAttach and used for resources, tasks and broadcasts; several click handlers cast it
     * to MWMainActivity.
     */
    private Context mContext;

    // About User;
    private LinearLayout profileLayout, loadingLayout, uploadingLayout,
            myRaces, myShoes, myFriends, goalLayout, sportStatLayout;
    private BezelImageView profileImage;
    private ImageView profileBorder;
    private MwTextView profileText, totalDist, sportTimes, totalTimes,
            runPercentage, ridePercentage, swimPercentage;
    private TextView numberOfRaces, numberOfShoes, numberOfFriends, runValue, bikeValue, swimValue, runText, bikeText, swimText;

    // Goal
    private LinearLayout runGoalLayout, bikeGoalLayout, swimGoalLayout;
    private TextView runGoalText, rideGoalText, swimGoalText;
    private ImageView runGoalImage, bikeGoalImage, swimGoalImage;

    // Function for ME;
    private LinearLayout layoutFunctions, layoutOnlineRace, layoutMyGroup,
            gomoreStatus;
    private RecyclerView recyclerViewOnlineRace;
    private RadioButton radioButtonMessage, radioButtonFollow, radioButtonMore;

    // Function for Personal-Others;
    private HomeMoreFunctionView homeMoreFunctionView;
    private PopupWindow mPopupWindow;

    /**
     * Sport mode, 0 until setSummary assigns it from prefs. Only the own home assigns it, so
     * another person's home keeps 0 and shows the run goal, the shoes row and the run distance. In
     * setGoal 1 selects bike, 2 swim, anything else run.
     */
    private int mSportMode;

    // Activity Another Way;
    private LinearLayout consecutiveSportLayout;
    TextView _consecutive_sport_num;
    ImageView _iv_consecutive_sport_award;
    /**
     * Award images for the streak badge; obtained in findViews, recycled there before each reload
     * and in onDestroy.
     */
    TypedArray _consecutive_sport_awards;
    /**
     * Ascending streak thresholds in days. Index i must match entry i of
     * R.array.consecutive_sport_awards, because the streak code looks up the award image by the
     * index of the last threshold reached.
     */
    ArrayList<Integer> _consecutive_sport_days_list = new ArrayList<>(Arrays.asList(
            10, 20, 30, 40, 50, 100, 150, 200, 250, 300, 400, 500, 600, 700, 800, 900, 1000));
    private LinearLayout bestLayout, bestRaceList, medalLayout, planLayout;

    private WarpLinearLayout layoutMedals;

    private PlatformWebView platformWebView;

    private LinearLayout _MyRacePlans_ll;
    private RecycleGroupsView recycleGroupsView;

    MWStringMgr _str_mgr;
    /**
     * Profile drawn by the personal home and handed to other pages inside Personal; the own-home
     * loader replaces it with the object read back from prefs.
     */
    UserProfile _user_profile;
    String _personal_name, _personal_img_url;
    private AdapterOMStatus adapterOMStatus;
    MwPref _pref;

    // Activity Another Way;
    boolean isFriendBlock = false;

    /**
     * Floating banner icons last read from prefs by checkDragIcon.
     */
    ArrayList<DragIcon> dragIcons = null;
    /**
     * Online race statuses last read from prefs by checkOnlineRaceStatus.
     */
    ArrayList<OnlineMarathonStatus> onlineStatuses = null;

    /**
     * Counts copied from the profile in setSummary; raceNumber gates the races click and
     * shoesNumber the older shoes path of another home.
     */
    int shoesNumber, friendNumber, raceNumber;

    /**
     * Created and started in onAttach, cancelled in onDetach.
     */
    GetUserGoalMsgTask getUserGoalMsgTask;

    private TextView textViewMwCoins;

    private MwTextView textViewMwCoinsValue;

    private LinearLayout layoutMwCoins;

    /**
     * Size of one medal in pixels, computed in initMedals before any medal view is built.
     */
    int medalWidth, medalHeight;
    /**
     * The display width is divided by this to get one medal's width.
     */
    private static final int SPLIT_MEDAL = 4;
    /**
     * Medal height as a multiple of its width.
     */
    private static final double SPLIT_MEDAL_H = 1.2;
    /**
     * Medals last read from prefs by checkMedals.
     */
    ArrayList<Medal> personalMedals = null;

    /**
     * Training-load chart filled by drawChart.
     */
    private LineChart lineChart;

    @Override
    public void msgDispatch(Message msg) {
        // Only messages whose arg2 equals this fragment's msgId() are handled.
        // MSG_UPDATE_USER_PROFILE comes from run_get_user_profile and MSG_GET_PERSONAL_PROFILE
        // from run_get_personal_profile. Both loaders run on the background handler, so the
        // redraw is posted to the UI handler.
        if (msg.arg2 == msgId()) {
            Handler uiHandler = ((MWMainActivity) getActivity()).getUIHandler();
            switch (msg.arg1) {
                case MsgConsts.MSG_UPDATE_USER_PROFILE:
                    uiHandler.post(run_updateUserData);
                    break;
                case MsgConsts.MSG_GET_PERSONAL_PROFILE:
                    uiHandler.post(run_updatePersonalData);
                    break;
            }
        }
    }

    /**
     * Runs before onCreateView, so mContext, the window manager used for floating icons and the
     * goal message task exist before any view code needs them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        getUserGoalMsgTask = new GetUserGoalMsgTask(mContext);
        getUserGoalMsgTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh empty profile per view; the loaders fill or replace it. setupUserSportMode(1)
        // stores mode 1 each time the view is built, and setSummary later reads the stored mode
        // back into mSportMode for the own home.
        _pref = ((MWMainActivity) getActivity()).getPref();
        _user_profile = new UserProfile();
        _str_mgr = _pref.getStrMgr();
        _pref.setupUserSportMode(1);
        View v = inflater.inflate(R.layout.frag_home, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // findViews must come before initViews, which attaches listeners and hides views through
        // the fields findViews sets.
        ButterKnife.bind(this, v);
        findViews(v);
        initViews();
    }

    /**
     * called on the Fragment visible to the user and actively running.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Cleared first so a personal home never draws floating icons; only the own home below
        // sets it back to true before checkDragIcon, and prepareDragView checks it.
        Consts.showDrag = false;
        if (!_is_personal_home) {
            // checkDragIcon, checkOnlineRaceStatus and checkMedals draw what earlier network
            // results left in prefs, so these panels fill before any request returns.
            if (isAdded()) {
                requestOverlayPermission();
                Consts.showDrag = true;
                checkDragIcon();
                checkOnlineRaceStatus();
                checkMustReadNotify();
                checkMedals();
                // Draws at once from cached prefs. The network refresh below then redraws through
                // MSG_UPDATE_USER_PROFILE or MSG_GET_PERSONAL_PROFILE.
                updateUserInfo("onResume");
            }
        }
        // Without a connection nothing is fetched and the cached values stay; for a personal home
        // the loading view stays shown, because only updatePersonalInfo hides it there.
        if (GdInternet.isConnect(getActivity())) {
            Handler bgHandler = ((MWMainActivity) getActivity()).getBGHandler();
            if (!_is_personal_home) {
                bgHandler.post(run_get_user_profile);
            } else {
                bgHandler.post(run_get_personal_profile);
            }
        }
    }

    /**
     * Redraws medals cached by an earlier prepareGetMedals call; with nothing cached the medal
     * views keep their state until the task started in initMedals finishes.
     */
    private void checkMedals() {
        personalMedals = _pref.getPersonalMedals();
        if (personalMedals != null) {
            refreshMedals(personalMedals);
        }
    }

    /**
     * called at the stage before the Fragment exit from running state.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The overlay windows are not part of this fragment's view tree, so they are removed here
        // and re-created on the next resume.
        removeDragViews();
        ((MWMainActivity) getActivity()).removeFrag(this);
        // Only the own home switched the flag on in onResume, so only it switches it off.
        if (!_is_personal_home) {
            Consts.showDrag = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the start in onAttach so the task does not outlive the attachment.
        getUserGoalMsgTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling releases the TypedArray; nulling the field stops a second recycle here or in
        // findViews.
        if (_consecutive_sport_awards != null) {
            _consecutive_sport_awards.recycle();
            _consecutive_sport_awards = null;
        }
    }

    /**
     * Looks up every view of the freshly inflated layout. Later methods use these fields without
     * null checks, apart from enableUploading and the profileText checks, so this must run before
     * initViews and before any loader result is drawn.
     */
    private void findViews(View v) {
        /** Profile Layout start **/
        profileLayout = (LinearLayout) v.findViewById(R.id.homeFrag_profileLayout);
        profileImage = (BezelImageView) v.findViewById(R.id.homeFrag_profileImage);
        profileBorder = (ImageView) v.findViewById(R.id.homeFrag_profileImageBorder);
        profileText = (MwTextView) v.findViewById(R.id.homeFrag_profileText);
        totalDist = (MwTextView) v.findViewById(R.id.homeFrag_totalDist);
        sportTimes = (MwTextView) v.findViewById(R.id.homeFrag_sportTimes);
        totalTimes = (MwTextView) v.findViewById(R.id.homeFrag_totalTime);
        /** Goal Layout start **/
        goalLayout = (LinearLayout) v.findViewById(R.id.homeFrag_goalLayout);
        /** goal list start **/
        runGoalLayout = (LinearLayout) v.findViewById(R.id.homeFrag_runGoalLayout);
        bikeGoalLayout = (LinearLayout) v.findViewById(R.id.homeFrag_bikeGoalLayout);
        swimGoalLayout = (LinearLayout) v.findViewById(R.id.homeFrag_swimGoalLayout);
        runGoalImage = (ImageView) v.findViewById(R.id.homeFrag_runGoalImage);
        bikeGoalImage = (ImageView) v.findViewById(R.id.homeFrag_bikeGoalImage);
        swimGoalImage = (ImageView) v.findViewById(R.id.homeFrag_swimGoalImage);
        runText = (TextView) v.findViewById(R.id.homeFrag_runText);
        bikeText = (TextView) v.findViewById(R.id.homeFrag_bikeText);
        swimText = (TextView) v.findViewById(R.id.homeFrag_swimText);
        runValue = (TextView) v.findViewById(R.id.homeFrag_runValue);
        bikeValue = (TextView) v.findViewById(R.id.homeFrag_bikeValue);
        swimValue = (TextView) v.findViewById(R.id.homeFrag_swimValue);
        runGoalText = (TextView) v.findViewById(R.id.homeFrag_runGoalText);
        runPercentage = (MwTextView) v.findViewById(R.id.homeFrag_runPercentage);
        rideGoalText = (TextView) v.findViewById(R.id.homeFrag_rideGoalText);
        ridePercentage = (MwTextView) v.findViewById(R.id.homeFrag_ridePercentage);
        swimGoalText = (TextView) v.findViewById(R.id.homeFrag_swimGoalText);
        swimPercentage = (MwTextView) v.findViewById(R.id.homeFrag_swimPercentage);
        /** goal list end **/
        /** Goal Layout end **/
        /** Number Layout start **/
        myRaces = (LinearLayout) v.findViewById(R.id.homeFrag_myRaces);
        numberOfRaces = (TextView) v.findViewById(R.id.homeFrag_numberOfRace);
        myShoes = (LinearLayout) v.findViewById(R.id.homeFrag_myShoes);
        numberOfShoes = (TextView) v.findViewById(R.id.homeFrag_numberOfShoes);
        myFriends = (LinearLayout) v.findViewById(R.id.homeFrag_myFriends);
        numberOfFriends = (TextView) v.findViewById(R.id.homeFrag_numberOfFriends);

        layoutMyBikes = (LinearLayout) v.findViewById(R.id.homeFrag_myBikes);
        numberOfBikes = (TextView) v.findViewById(R.id.homeFrag_numberOfBike);
        /** Number Layout end **/
        /** Activity Another Way **/
        sportStatLayout = (LinearLayout) v.findViewById(R.id.homeFrag_sportStatLayout);
        consecutiveSportLayout = (LinearLayout) v.findViewById(R.id.homeFrag_consecutiveSportLayout);
        // Stays hidden until a streak is drawn: at least 3 days on the own home, at least 10 on
        // another person's home.
        consecutiveSportLayout.setVisibility(View.GONE);// hide layout
        _consecutive_sport_num = (TextView) v.findViewById(R.id.ConsecutiveSport_num);
        _iv_consecutive_sport_award = (ImageView) v.findViewById(R.id.iv_consecutive_sport_award);
        // findViews runs for every new view of a kept fragment instance, so the previous award
        // array is recycled before a new one is obtained.
        if (_consecutive_sport_awards != null) {
            _consecutive_sport_awards.recycle();
        }
        _consecutive_sport_awards = getActivity().getResources().obtainTypedArray(R.array.consecutive_sport_awards);
        /** Activity Another Way end **/
        medalLayout = (LinearLayout) v.findViewById(R.id.homeFrag_medalLayout);
        _MyRacePlans_ll = (LinearLayout) v.findViewById(R.id.MyRacePlans_ll);
        planLayout = (LinearLayout) v.findViewById(R.id.homeFrag_planLayout);
        bestLayout = (LinearLayout) v.findViewById(R.id.homeFrag_bestLayout);
        bestRaceList = (LinearLayout) v.findViewById(R.id.homeFrag_bestList);
        /** Profile Layout end **/
        loadingLayout = (LinearLayout) v.findViewById(R.id.homeFrag_loadingLayout);
        uploadingLayout = (LinearLayout) v.findViewById(R.id.homeFrag_uploadingLayout);
        layoutFunctions = (LinearLayout) v.findViewById(R.id.homeFrag_headerFunctions);
        radioButtonMessage = (RadioButton) v.findViewById(R.id.homeFrag_message);
        radioButtonFollow = (RadioButton) v.findViewById(R.id.homeFrag_followNew);
        radioButtonMore = (RadioButton) v.findViewById(R.id.homeFrag_more);

        platformWebView = (PlatformWebView) v.findViewById(R.id.homeFrag_platformWebView);

        layoutMedals = (WarpLinearLayout) v.findViewById(R.id.homeFrag_medals);
        layoutOnlineRace = (LinearLayout) v.findViewById(R.id.homeFrag_onlineRace);
        recyclerViewOnlineRace = (RecyclerView) v.findViewById(R.id.homeFrag_onlineRaceFrameNew);
        layoutMyGroup = (LinearLayout) v.findViewById(R.id.homeFrag_myGroup);
        gomoreStatus = (LinearLayout) v.findViewById(R.id.homeFrag_gomoreStatus);
        lineChart = (LineChart) v.findViewById(R.id.homeFrag_lineChart);

        textViewMwCoins = (TextView) v.findViewById(R.id.homeFrag_mwCoins);
        textViewMwCoinsValue = (MwTextView) v.findViewById(R.id.homeFrag_mwCoinsValue);
        layoutMwCoins = (LinearLayout) v.findViewById(R.id.homeFrag_mwCoinsFrame);
    }

    /**
     * Builds a new menu and popup on each tap of More, so the menu always reflects the block state
     * current at that moment. The popup takes focus and closes on outside touches.
     */
    private void initMoreFunctions(boolean isBlock) {
        homeMoreFunctionView = new HomeMoreFunctionView(mContext, null, isBlock);
        homeMoreFunctionView.setOnViewClickListener(new HomeMoreFunctionView.ViewClickListener() {
            @Override
            public void blockUser(boolean block) {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                // Blocking asks for confirmation first; unblocking runs straight away. The popup
                // is dismissed before either so it does not sit over the dialog.
                if (block) {
                    confirmBlockUserDialog(_personal_name);
                } else {
                    updateBlockStatus(block);
                }
            }

            @Override
            public void reportUser() {
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                displayReportUserDialog(_personal_name);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, radioButtonMore.getId());
        homeMoreFunctionView.setLayoutParams(lp);
        mPopupWindow = new PopupWindow(homeMoreFunctionView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    /**
     * Runs once per view. The ads board and group list are own-home only; medals and race plans
     * load for both homes, keyed by _personal_id. The click handlers read fields such as
     * raceNumber and _personal_id at tap time, so they see values set after this method returns.
     */
    private void initViews() {
        gomoreStatus.setVisibility(View.GONE);
        if (!_is_personal_home) {
            if (isAdded()) {
                showAdsBoard();
                getMyGroup();
            }
        }
        initMedals();
        profileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // move to edit profile page;
                if (!_is_personal_home) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.PERSONAL_EDIT, false, true, null);
                } else {
                    // On another person's home the profile tap opens their record summary instead
                    // of the profile editor.
                    Personal p = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, p);
                }
            }
        });
        requeryMyRacePlan();
        myRaces.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Races open only when the last summary reported at least one race; with zero
                    // the tap does nothing.
                    if (raceNumber > 0) {
                        Personal p = prepareUserData();
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.MY_RACES_LIST, false, true, p);
                    }
                }

            }
        });
        myShoes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (TEST_NEW_SHOES) {
                        Personal p = prepareUserData();
                        ((MWMainActivity) getActivity()).replaceFragment(FragID.NEW_SHOES, false, true, p);
                    } else {
                        if (!_is_personal_home) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, null);
                        } else {
                            // In the older path another home opens the shoe page only when the
                            // person has shoes, passing a Like that carries their id and name and
                            // an empty image URL.
                            if (shoesNumber > 0) {
                                Like like = new Like();
                                like.setId(String.valueOf(_personal_id));
                                like.setName(_personal_name);
                                like.setImgUrl("");
                                ((MWMainActivity) getActivity()).replaceFragment(FragID.SHOES_EDIT, false, true, like);
                            }
                        }
                    }
                }
            }
        });
        layoutMyBikes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // move to my bikes page;
                if (!GdInternet.isConnect(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // The own home passes null rather than the -1 sentinel.
                    String personalId = _personal_id == -1 ? null : String.valueOf(_personal_id);
                    ((MWMainActivity) mContext).replaceFragment(FragID.MY_BIKES, false, true, personalId);
                }
            }
        });
        myFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another user's home opens FRIEND_FRIENDS with their id; the own home opens
                // FRIENDS, whose argument is null in that branch.
                String personalId = _personal_id == -1 ? null : String.valueOf(_personal_id);
                if (personalId != null) {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIEND_FRIENDS, false, true, personalId);
                } else {
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.FRIENDS, false, true, personalId);
                }

            }
        });
        goalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goals can only be edited on the own home; on another home the tap is ignored.
                if (!_is_personal_home) {
                    Personal p = prepareUserData();
                    ((MWMainActivity) getActivity()).replaceFragment(FragID.GOAL_EDIT, false, true, p);
                }
            }
        });
        sportStatLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Personal p = prepareUserData();
                ((MWMainActivity) getActivity()).replaceFragment(FragID.RECORD_SUMMARY, false, true, p);
            }
        });
        layoutOnlineRace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.ACTIVE_ONLINE_RACE, false, true, null);
            }
        });
        gomoreStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MWMainActivity) getActivity()).replaceFragment(FragID.GOMORE_SUMMARY, false, true, null);
            }
        });
    }

    /**
     * The group view is created once and only added to an empty container, so repeated calls do
     * not add it twice; a new view of this screen takes it from the old one.
     */
    private void getMyGroup() {
        if (recycleGroupsView == null) {
            recycleGroupsView = new RecycleGroupsView(mContext, null);
        }
        if (layoutMyGroup.getChildCount() == 0) {
            // Back on this screen its views are new, and the kept group view is still in the old one.
            if (recycleGroupsView.getParent() != null) {
                ((ViewGroup) recycleGroupsView.getParent()).removeView(recycleGroupsView);
            }
            layoutMyGroup.addView(recycleGroupsView);
        }
    }

    /**
     * Medal size: the display width divided by 4 is converted from dp to pixels, and the height is
     * 1.2 times that. Example: a display width of 360 gives 90 dp; if convertDpToPixel turns that
     * into 270 px, the height is 324 px. Must run before any medal view is created.
     */
    private void initMedals() {
        float screenWidth = _pref.getDisplayWidth();
        medalWidth = (int) _pref.convertDpToPixel(screenWidth / SPLIT_MEDAL);
        medalHeight = (int) (SPLIT_MEDAL_H * medalWidth);
        layoutMedals.setGrivate(Gravity.CENTER_HORIZONTAL);
        prepareGetMedals(_personal_id);
    }

    /**
     * A null id asks for the signed-in user's medals. The result is cached with tempPersonalMedals
     * before drawing, and checkMedals draws from getPersonalMedals on the next resume.
     */
    private void prepareGetMedals(long userId) {
        GetMedalsTask task = new GetMedalsTask(mContext,
                userId == -1 ? null : String.valueOf(userId));
        task.setTaskCallback(new GetMedalsTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<Medal> medals) {
                _pref.tempPersonalMedals(medals);
                refreshMedals(medals);
            }
        });
        task.execute();
    }

    /**
     * Clears old views first, so a redraw from the cache and another from the task do not add
     * medals twice; a null or empty list hides both the section and the grid.
     */
    private void refreshMedals(ArrayList<Medal> medals) {
        if (layoutMedals.getChildCount() > 0) {
            layoutMedals.removeAllViews();
        }
        if (medals != null && medals.size() > 0) {
            for (Medal medal : medals) {
                layoutMedals.addView(createMedalViewNew(medal));
            }
            medalLayout.setVisibility(View.VISIBLE);
            layoutMedals.setVisibility(View.VISIBLE);
        } else {
            medalLayout.setVisibility(View.GONE);
            layoutMedals.setVisibility(View.GONE);
        }
    }

    /**
     * Each medal is drawn by a MedalView sized with medalWidth and medalHeight, which initMedals
     * must have set.
     */
    private View createMedalViewNew(Medal medal) {
        MedalView medalView = new MedalView(mContext, null, medal, true, medalWidth, medalHeight);
        return medalView.getView();
    }

    /**
     * Image source priority: the medal link as it is, then the user-defined path prefixed by
     * Consts.addServerHeader, then the bundled resource for the medal type. A medal without
     * content falls through to the resource.
     */
    private ImageView createMedalView(Medal medal) {
        String medalPath;
        String medalLink = null;
        Medal.Content content = medal.getContent();
        if (content != null) {
            medalPath = content.getUserDefineMedal();
            medalLink = content.getMedalLink();
        } else {
            medalPath = null;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                medalWidth, medalHeight);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(layoutParams);

        if (medalLink != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(medalLink,  imageView, UtilsMgr.getDisplayOptions(), null);
        } else if (medalPath != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(Consts.addServerHeader(medalPath),  imageView, UtilsMgr.getDisplayOptions(), null);
        } else {
            imageView.setImageResource(medal.getTypeRes());
        }
        // FIT_XY stretches the picture into the fixed medal box of width by 1.2 times width.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * The own home sends an empty name, another home its name. The profile goes by reference, so
     * later changes to that same object are visible to the receiver; run_get_user_profile swaps
     * the field for a new object instead.
     */
    private Personal prepareUserData() {
        Personal p = new Personal();
        p._is_personal = _is_personal_home;
        p._personal_id = _personal_id;
        p._user_profile = _user_profile;
        if (!_is_personal_home) {
            p._personal_name = "";
        } else {
            p._personal_name = _personal_name;
        }

        return p;
    }

    /**
     * Public refresh hook: posts the own-profile loader whatever _is_personal_home is, and reloads
     * medals and race plans for the current _personal_id.
     */
    public void requeryUserProfile() {
        Log.d(TAG, "requeryUserProfile");
        ((MWMainActivity) getActivity()).getBGHandler().post(run_get_user_profile);
        prepareGetMedals(_personal_id);
        requeryMyRacePlan();
    }

    /**
     * Null-safe, so callers may toggle the uploading banner before findViews has run.
     */
    public void enableUploading(boolean enable) {
        if (uploadingLayout != null) {
            if (enable) {
                uploadingLayout.setVisibility(View.VISIBLE);
            } else {
                uploadingLayout.setVisibility(View.GONE);
            }

        }
    }

    private TextView numberOfBikes;
    private LinearLayout layoutMyBikes;

    /**
     * Draws the own home from prefs. It is called with "onResume" for the cached first draw and
     * with "run_updateUserData" after the network loader, and only the latter starts the status
     * request. It runs on the UI thread; the name update posts itself to the main looper anyway.
     */
    void updateUserInfo(String from) {
        Log.e(TAG, "updateUserInfo" + " from: " + from);
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {
            // ----- user image -------
            if (GdFile.isFileExist(pref.getUserImagePath())) {
                // The photo is read from the local file that run_get_user_profile downloads; an
                // undecodable file or a recycled bitmap leaves the current image in place.
                BitmapDrawable bmd = (BitmapDrawable) BitmapDrawable
                        .createFromPath(pref.getUserImagePath());
                if (profileImage != null && bmd != null) {
                    if (bmd.getBitmap() != null && !bmd.getBitmap().isRecycled()) {
                        profileImage.setImageDrawable(bmd);
                    }
                }
            }
            // ----- user name -------
            UserProfile profile = pref.getUserProfile();
            if (profile != null) {
                // The own home shows name@uid; another home shows the passed name with the block
                // label when blocked.
                if (!_is_personal_home) {
                    if (profileText != null) {
                        if (profile.name != null) {
                            updateProfileTextWithBlockStatus(profile.name, profile.uid, false);
                        }
                    }
                } else {
                    if (profileText != null) {
                        if (_personal_name != null) {
                            updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                        }
                    }
                }

                // setSummary runs before setGoal and the shoes/bikes check because it is where
                // mSportMode is read from prefs.
                setSummary(pref, profile);
                setGoal(profile.goal);

                /** Activity Another Way **/
                if (profile.consecutive_sport_days >= 3) {
                    // The own home shows the badge from 3 days on; the award image needs at least
                    // 10.
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText(String.valueOf(profile.consecutive_sport_days));

                    // count ends as the index of the last threshold reached. Example: 35 days
                    // passes 10, 20 and 30 and stops at 40, so count is 2 and the third award
                    // image is shown; 5 days reaches none, count stays -1 and no award image is
                    // set, though the number is shown.
                    int count = -1;
                    for (int i = 0; i < _consecutive_sport_days_list.size(); i++) {
                        if (profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i))
                            count = i;
                        else
                            break;
                    }
                    if (count != -1) {
                        int res_id = _consecutive_sport_awards.getResourceId(count, -1);
                        _iv_consecutive_sport_award.setImageResource(res_id);
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }
                    // The listener is attached only when a streak is shown.
                    consecutiveSportLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }
                /** Activity Another Way end **/

                myShoes.setVisibility(View.VISIBLE);
                // Mode 1 swaps the shoes row for the bikes row; every other mode shows shoes.
                layoutMyBikes.setVisibility(View.GONE);
                if (mSportMode == 1) {
                    myShoes.setVisibility(View.GONE);
                    layoutMyBikes.setVisibility(View.VISIBLE);
                }
            }
        }
        // Get Gomore status summary
        if (from.equals("run_updateUserData")) {
            // Only after a network refresh, not on the cached draw from onResume.
            getGomoreStatus();
        }
        // Hidden whatever happened above, including when pref is null.
        loadingLayout.setVisibility(View.GONE);
    }

    private void displayConsecutiveSport() {
        // move to consecutive sport page;
        Personal p = prepareUserData();
        ((MWMainActivity) getActivity()).replaceFragment(FragID.CONSECUTIVE_SPORT, false, true, p);
    }

    /**
     * Background loader for the own home, posted to the BG handler from onResume and
     * requeryUserProfile. getUserInfo must succeed first: its JSON is written to prefs, and
     * _user_profile is then re-read from prefs, so every later call fills that fresh object. On a
     * failed call with an expired signature it sends MSG_SIGNATURE_EXPIRED instead. Any other
     * failure sends nothing, and the screen keeps its cached data.
     */
    final Runnable run_get_user_profile = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                MwPref pref = ((MWMainActivity) getActivity()).getPref();
                if (pref == null) {
                    return;
                }
                MwBase.RetVal rv;
                try {
                    MwUser user = new MwUser(pref);
                    rv = user.getUserInfo();
                    if (rv.isOK()) {
                        // Read again after the network call; if it comes back null the profile is
                        // not stored and the follow-up requests are skipped.
                        pref = ((MWMainActivity) getActivity()).getPref();
                        if (pref != null) {
                            pref.setOwnerInfoStr(rv.ret_str);
                            _user_profile = pref.getUserProfile();
                        }

                        // All the further requests run only when the re-read profile and prefs
                        // exist. The MSG_UPDATE_USER_PROFILE message below is still sent either
                        // way.
                        if (_user_profile != null && pref != null) {
                            // When the URL changed, the photo is downloaded and the new URL stored
                            // only if the download succeeds, so a failed download is tried again
                            // on the next load. With the same URL it is downloaded again only when
                            // the file named in prefs is missing.
                            if (!pref.isSameOwnerPhotoUrlStr(_user_profile.img_url)) {
                                MwBase base = new MwBase(pref);
                                if (base.downloadImg(_user_profile.img_url)) {
                                    pref.setOwnerPhotoUrlStr(_user_profile.img_url);
                                }

                            } else if (pref.getUserImagePath() != null
                                    && !TextUtils.isEmpty(pref.getUserImagePath())
                                    && !GdFile.isFileExist(pref.getUserImagePath())) {
                                new MwBase(pref).downloadImg(_user_profile.img_url);
                            }
                            // Each later request stands alone: a failure leaves that part of prefs
                            // and the profile as before, and the next request still runs.
                            rv = user.getUserStat();
                            if (rv.isOK()) {
                                pref.setOwnerStaticsStr(rv.ret_str);
                                _user_profile.setUserStat(rv.ret_str);
                            }
                            // android.text.format.Time numbers months 0 to 11, hence the +1: March
                            // has month 2 and is requested as 3.
                            Time time = new Time();
                            time.setToNow();
                            rv = user.getUserGoal(
                                    time.year,
                                    time.month + 1,
                                    _personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setOwnerGoalStr(rv.ret_str);
                                _user_profile.goal = new Goal();
                                _user_profile.goal.set(rv.ret_str);
                            }
                            rv = user.getUserSummary(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setOwnerSummaryStr(rv.ret_str);
                                _user_profile.setUserSummary(rv.ret_str);

                            }
                            /** Activity Another Way **/
                            rv = user.getUserConsecutiveSport(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setOwnerConsecutiveSportStr(rv.ret_str);
                                _user_profile.setUserConsecutiveSport(rv.ret_str);
                            }
                            /** Activity Another Way end**/
                            rv = user.getRacesShoesFriendsCount(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setNewHomeUserInfo(rv.ret_str);
                                _user_profile.setNewHomeUserInfo(rv.ret_str);
                            }
                            //** Show Best Race **//
                            rv = user.getBestRaces(_personal_id == -1 ? null : String.valueOf(_personal_id));
                            if (rv.isOK()) {
                                pref.setUserBestRaces(rv.ret_str);
                                _user_profile.setUserBestRaces(rv.ret_str);
                            }
                            //** All User Privacy Setting;
                            rv = user.getPrivacySetting();
                            if (rv.isOK()) {
                                try {
                                    JSONObject obj = new JSONObject(rv.ret_str);
                                    if (!obj.isNull("default_privacy")) {
                                        // default_privacy arrives as a string and is parsed to an
                                        // int; a missing or null field leaves the stored privacy
                                        // unchanged.
                                        int privacy = Integer.parseInt(obj.getString("default_privacy"));
                                        pref.setUserPrivacy(privacy);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //** WorkoutTypeStr;
                            if (pref != null) {
                                // The workout type and status lists are requested in the profile's
                                // language_id.
                                rv = new MwWorkout(pref).getWorkoutTypeList(_user_profile.language_id, 0);
                                if (rv.isOK()) {
                                    pref = ((MWMainActivity) mContext).getPref();
                                    if (pref != null) {
                                        pref.setWorkoutTypeStr(rv.ret_str);
                                    }
                                }
                            }
                            // Workout Status
                            if (pref != null) {
                                rv = new MwWorkout(pref).getWorkoutStatusList(_user_profile.language_id);
                                if (rv.isOK()) {
                                    pref = ((MWMainActivity) getActivity()).getPref();
                                    if (pref != null) {
                                        pref.setWorkoutStatusStr(rv.ret_str);
                                    }
                                }
                            }

                            //** Get Own Shoes;
                            if (pref != null) {
                                rv = new MwEquipment(pref).getOwnerShoes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                                if (rv.isOK()) {
                                    pref = ((MWMainActivity) getActivity()).getPref();
                                    if (pref != null) {
                                        pref.setOwnerShoes(rv.ret_str);
                                    }
                                    // Besides the raw string in prefs, the parsed shoe list is
                                    // kept in _shoes.
                                    _shoes = Shoes.getShoes(rv.ret_str);
                                }
                            }

                            //** Get Own Bikes;
                            if (pref != null) {
                                rv = new MwEquipment(pref).getOwnerBikes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                                if (rv.isOK()) {
                                    pref.setPrefOwnerBikeStr(rv.ret_str);
                                }
                            }

                            //** Get Notify Count;
                            if (pref != null) {
                                // Unread notification, message and cart counts are not drawn here;
                                // each is broadcast, and a JSON error skips only that one
                                // broadcast.
                                rv = new MwNotify(pref).getNotifyUnreadCount(null);
                                if (rv.isOK()) {
                                    try {
                                        JSONObject obj = new JSONObject(rv.ret_str);
                                        int unread_cnt = obj.getInt("unread_cnt");
                                        _user_profile.nt_num = unread_cnt;
                                        refreshNotificationBadgeView(unread_cnt);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            //** Get Message Count
                            if (pref != null) {
                                rv = new MwMessage(pref).getMessageUnread(false);
                                if (rv.isOK()) {
                                    ArrayList<MyMessageChannel> unreadedChannels = MyMessageChannel.getInstances(rv.ret_str);
                                    // The unread total is summed over the returned channels by
                                    // MyMessageChannel.getUnreadCount.
                                    int unread_cnt = MyMessageChannel.getUnreadCount(unreadedChannels);
                                    refreshMessageBadgeView(unread_cnt);
                                }
                            }

                            //** Get Shop cart Count
                            if (pref != null) {
                                rv = new MwMall(pref).getCartItemsCount();
                                if (rv.isOK()) {
                                    try {
                                        JSONObject obj = new JSONObject(rv.ret_str);
                                        int cart_count = obj.getInt("cart_count");
                                        refreshCartBadgeView(cart_count);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // These start their own tasks. Their callbacks update the Epson check,
                            // the floating banner icons and the coin row later, independent of the
                            // MSG_UPDATE_USER_PROFILE redraw.
                            checkEpson();
                            getIndexTopBanner();
                            getMwCoins();
                        }
                        // Tagged with msgId() and MSG_UPDATE_USER_PROFILE. msgDispatch matches
                        // this pair and posts run_updateUserData to the UI handler, which redraws
                        // from the profile just cached in prefs. It is sent after every OK
                        // getUserInfo, even when the follow-up requests were skipped.
                        Message msg2 = new Message();
                        msg2.arg1 = MsgConsts.MSG_UPDATE_USER_PROFILE;
                        msg2.arg2 = msgId();
                        Handler bgHandler = ((MWMainActivity) getActivity())
                                .getBGHandler();
                        if (bgHandler != null) {
                            bgHandler.sendMessage(msg2);
                        }
                    }

                    else if (rv.isSignatureExpired()) {
                        // Signature expiry is reported as MSG_SIGNATURE_EXPIRED with this
                        // fragment's msgId. msgDispatch in this class handles only the two profile
                        // messages.
                        Message msg = new Message();
                        msg.arg1 = MsgConsts.MSG_SIGNATURE_EXPIRED;
                        msg.arg2 = msgId();
                        Handler bgHandler = ((MWMainActivity) getActivity())
                                .getBGHandler();
                        if (bgHandler != null) {
                            bgHandler.sendMessage(msg);
                        }
                    }
                } catch (final NullPointerException npe) {
                    // A NullPointerException anywhere above, for example from getActivity() once
                    // the fragment is detached, ends the run without sending any message, so the
                    // screen keeps what it showed.
                    npe.printStackTrace();
                }
            }
        }
    };

    /**
     * Background loader for another person's home, posted from onResume. It copies uid, name,
     * image URL and unit of the signed-in user into _user_profile, then fills the goal, summary,
     * streak, follow and block state, counts, best races and shoes of _personal_id into that
     * object without writing prefs. A failed request is skipped; a NullPointerException ends the
     * run silently with no redraw message.
     */
    final Runnable run_get_personal_profile = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                MwPref pref = ((MWMainActivity) getActivity()).getPref();
                if (pref == null) {
                    return;
                }
                MwBase.RetVal rv;
                try {
                    MwUser user = new MwUser(pref);
                    // These owner fields come from the signed-in profile in prefs; if that profile
                    // is null the NullPointerException ends the run before any request.
                    _user_profile.uid = pref.getUserProfile().uid;
                    _user_profile.name = pref.getUserProfile().name;
                    _user_profile.img_url = pref.getUserProfile().img_url;
                    _user_profile.unit = pref.getUserProfile().unit;
                    Time time = new Time();
                    time.setToNow();
                    rv = user.getUserGoal(
                            time.year,
                            time.month + 1,
                            _personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        _user_profile.goal = new Goal();
                        _user_profile.goal.set(rv.ret_str);
                    }

                    String uid = null;
                    if (_personal_id != -1)
                        uid = String.valueOf(_personal_id);
                    rv = user.getUserSummary(uid);
                    if (rv.isOK()) {
                        _user_profile.setUserSummary(rv.ret_str);
                    }
                    rv = user.getUserConsecutiveSport(uid);
                    if (rv.isOK()) {
                        _user_profile.setUserConsecutiveSport(rv.ret_str);
                    }
                    rv = user.getUserFollowd(_personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        try {
                            JSONObject obj = new JSONObject(rv.ret_str);
                            // isFollowed is a numeric string: 0 means not followed, any other
                            // number means followed.
                            if (!obj.isNull("isFollowed")) {
                                String has_follow = obj.getString("isFollowed");
                                _is_followed_person = Integer.parseInt(has_follow) == 0 ? false : true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    rv = user.getRacesShoesFriendsCount(_personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        _user_profile.setNewHomeUserInfo(rv.ret_str);
                    }
                    rv = user.getBestRaces(_personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        _user_profile.setUserBestRaces(rv.ret_str);
                    }
                    rv = user.isFriendBlock(_personal_id == -1 ? null : String.valueOf(_personal_id));
                    if (rv.isOK()) {
                        try {
                            JSONObject obj = new JSONObject(rv.ret_str);
                            if (!obj.isNull("isBlock")) {
                                String block = obj.getString("isBlock");
                                // The name label is updated at once through the main-looper post
                                // inside updateProfileTextWithBlockStatus, ahead of the full
                                // redraw.
                                isFriendBlock = Integer.parseInt(block) == 0 ? false : true;
                                updateProfileTextWithBlockStatus(_user_profile.name, null, isFriendBlock);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (pref != null) {
                        rv = new MwEquipment(pref).getOwnerShoes(_personal_id == -1 ? null : String.valueOf(_personal_id));
                        if (rv.isOK()) {
                            _shoes = Shoes.getShoes(rv.ret_str);
                        }
                    }

                    // MSG_GET_PERSONAL_PROFILE tagged with msgId() is what msgDispatch turns into
                    // run_updatePersonalData on the UI handler.
                    Message msg2 = new Message();
                    msg2.arg1 = MsgConsts.MSG_GET_PERSONAL_PROFILE;
                    msg2.arg2 = msgId();
                    Handler bgHandler = ((MWMainActivity) getActivity())
                            .getBGHandler();
                    if (bgHandler != null) {
                        bgHandler.sendMessage(msg2);
                    }

                } catch (final NullPointerException npe) {

                }
            }
        }
    };

    /**
     * Posted to the UI handler by msgDispatch; isAdded skips the redraw when the fragment left its
     * activity while the loader ran.
     */
    final Runnable run_updateUserData = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                updateUserInfo("run_updateUserData");
            }
        }
    };

    final Runnable run_updatePersonalData = new Runnable() {
        @Override
        public void run() {
            // Skipped when the fragment is no longer added, as in run_updateUserData.
            if (isAdded()) {
                updatePersonalInfo();
            }
        }
    };

    /**
     * Parsed shoe list, filled by both loaders on the background handler.
     */
    ArrayList<Shoes> _shoes;

    /**
     * True when the shown id equals the signed-in uid, as when users open their own entry from a
     * list. A null uid gives false; a non-numeric uid throws NumberFormatException.
     */
    private boolean isSelfHome() {
        String uid = _pref.getUid();
        if(uid != null && Long.parseLong(uid) == _personal_id) {
            Log.d(TAG, "is self home");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraw for the personal home, from the in-memory _user_profile filled by
     * run_get_personal_profile rather than from prefs. Runs on the UI thread through
     * run_updatePersonalData.
     */
    void updatePersonalInfo() {
        MwPref pref = ((MWMainActivity) getActivity()).getPref();
        if (pref != null) {
            // ----- user image -------
            if (!TextUtils.isEmpty(_personal_img_url)) {
                // The photo comes from _personal_img_url through the image loader and is skipped
                // when that URL is empty.
                UtilsMgr.getImageLoader(mContext).displayImage(_personal_img_url,  profileImage, UtilsMgr.getDisplayOptions(), null);
            }

            if (_user_profile != null) {
                if (!_is_personal_home) {
                    if (profileText != null) {
                        if (_user_profile.name != null) {
                            updateProfileTextWithBlockStatus(_user_profile.name, _user_profile.uid, false);
                        }
                    }
                } else {
                    if (profileText != null) {
                        if (_personal_name != null) {
                            updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                        }
                    }
                }
                setSummary(pref, _user_profile);
                setGoal(_user_profile.goal);

                // The threshold here is 10 days, not 3 as on the own home, so shorter streaks of
                // others are not shown; the award lookup below is the same.
                if (_user_profile.consecutive_sport_days >= 10) {
                    consecutiveSportLayout.setVisibility(View.VISIBLE);
                    _consecutive_sport_num.setText(String.valueOf(_user_profile.consecutive_sport_days));

                    int count = -1;
                    for (int i = 0; i < _consecutive_sport_days_list.size(); i++) {
                        if (_user_profile.consecutive_sport_days >= _consecutive_sport_days_list.get(i))
                            count = i;
                        else
                            break;
                    }
                    if (count != -1) {
                        int res_id = _consecutive_sport_awards.getResourceId(count, -1);
                        _iv_consecutive_sport_award.setImageResource(res_id);
                        _iv_consecutive_sport_award.setVisibility(View.VISIBLE);
                    }

                    consecutiveSportLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayConsecutiveSport();
                        }
                    });
                }
            }

            // Social buttons appear only on someone else's home. For a personal home showing the
            // signed-in user, the else branch hides the buttons and coin row and shows the online
            // race section.
            if (_is_personal_home && !isSelfHome()) {
                layoutOnlineRace.setVisibility(View.GONE);
                layoutFunctions.setVisibility(View.VISIBLE);
                radioButtonMessage.setVisibility(View.VISIBLE);
                radioButtonMessage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new message channel keyed by the person's id, named after them, with
                        // type 0.
                        MyMessageChannel targetChannel = new MyMessageChannel(_personal_id);
                        targetChannel.setChannelName(_personal_name);
                        targetChannel.setChannelType(0);
                        ((MWMainActivity) mContext).replaceFragment(FragID.MESSAGE_NEW, false, true, targetChannel);
                    }
                });
                radioButtonFollow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrainingRecord tr = new TrainingRecord();
                        tr._owner = new TrainingRecord.Owner();
                        tr._owner.id = _personal_id;
                        // Already following: unfollow only after confirmation. Not following: the
                        // follow task starts and the flag flips at once, before the task reports,
                        // and its callback sets the followed look whatever isSuccess is.
                        if (_is_followed_person) {
                            confirmRemoveFollowDialog(_personal_name, tr);
                        } else {
                            FollowFriendTask task = new FollowFriendTask(mContext, tr, true);
                            task.setTaskCallback(new FollowFriendTask.TaskCallback() {
                                @Override
                                public void onFinish(boolean isSuccess) {
                                    updateFriendRelationship(true);
                                }
                            });
                            task.execute();
                            _is_followed_person = true;
                        }
                    }
                });
                // Button text and checked state follow the flag loaded by
                // run_get_personal_profile.
                if (_is_followed_person) {
                    updateFriendRelationship(true);
                } else {
                    updateFriendRelationship(false);
                }
                radioButtonMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is rebuilt on each tap from the current block state.
                        initMoreFunctions(isFriendBlock);
                        // Drops below the tapped button with a 10 pixel vertical offset.
                        mPopupWindow.showAsDropDown(view, 0, 10);
                    }
                });

            } else {
                layoutFunctions.setVisibility(View.GONE);
                layoutOnlineRace.setVisibility(View.VISIBLE);
                layoutMwCoins.setVisibility(View.GONE);
            }
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the main looper because run_get_personal_profile calls it from the background
     * handler. Blocked: the name with HTML markup removed, then the block label. With a uid:
     * name@uid, such as name@42. Otherwise the bare name.
     */
    private void updateProfileTextWithBlockStatus(final String name, final String uid, final boolean isBlock) {
        if (DEBUG) {
            Log.d(TAG, "updateProfileText: " + name + ", isBlock: " + isBlock);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (isBlock) {
                    profileText.setText(Html.fromHtml(name).toString() + mContext.getString(R.string.home_name_block));
                } else if (uid != null) {
                    profileText.setText(name+"@"+uid);
                } else {
                    profileText.setText(name);
                }
            }
        });
    }

    /**
     * Posts to the main looper, so task callbacks on any thread may call it. Following shows
     * R.string.tab_friend and checks the button; not following shows R.string.friend and unchecks
     * it.
     */
    private void updateFriendRelationship(final boolean friend) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (friend) {
                    radioButtonFollow.setText(mContext.getString(R.string.tab_friend));
                } else {
                    radioButtonFollow.setText(mContext.getString(R.string.friend));
                }
                radioButtonFollow.setChecked(friend);
            }
        });
    }

    /**
     * Asks before removing a follow; the name fills the placeholder of the dialog text. Cancelling
     * leaves everything unchanged.
     */
    private void confirmRemoveFollowDialog(String name, final TrainingRecord tr) {
        FragmentTransaction transaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
        String content1 = String.format(mContext.getString(R.string.dlg_msg_lift_friend_relationship), name);
        simpleConfirmDialogFragment.setDisplayContent(content1, null, null);
        simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean state) {
                if (state) {
                    final FollowFriendTask task = new FollowFriendTask(mContext, tr, false);
                    task.setTaskCallback(new FollowFriendTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean isSuccess) {
                            radioButtonFollow.setText(mContext.getString(R.string.friend));
                            radioButtonFollow.setChecked(false);
                        }
                    });
                    task.execute();
                    // Cleared as soon as the task starts, not when it finishes.
                    _is_followed_person = false;
                }
            }
        });
        simpleConfirmDialogFragment.show(transaction, "SimpleConfirmDialogFragment");
    }

    private void confirmBlockUserDialog(String name) {
        FragmentTransaction transaction = ((MWMainActivity) mContext)
                .getSupportFragmentManager()
                .beginTransaction();
        SimpleConfirmDialogFragment simpleConfirmDialogFragment = new SimpleConfirmDialogFragment();
        String content1 = String.format(mContext.getString(R.string.dlg_msg_block_friend), name);
        simpleConfirmDialogFragment.setDisplayContent(content1, null, null);
        simpleConfirmDialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean state) {
                if (state) {
                    // Confirming toggles the current block state.
                    updateBlockStatus(!isFriendBlock);
                }
            }
        });
        simpleConfirmDialogFragment.show(transaction, "SimpleConfirmDialogFragment");
    }

    /**
     * Sends 1 to block and 0 to unblock. BlockUserTask decides which callback runs; both ignore
     * isSuccess and update the local state and name label. Blocking also clears the follow flag
     * and resets the follow button.
     */
    private void updateBlockStatus(boolean isBlock) {
        BlockUserTask task = new BlockUserTask(mContext,
                String.valueOf(_personal_id), isBlock ? 1 : 0);
        task.setBlockCallback(new BlockUserTask.TaskCallback() {
            @Override
            public void addUserBlock(boolean isSuccess) {
                isFriendBlock = true;
                _is_followed_person = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
                updateFriendRelationship(false);
            }

            @Override
            public void deleteUserBlock(boolean isSuccess) {
                isFriendBlock = false;
                updateProfileTextWithBlockStatus(_personal_name, null, isFriendBlock);
            }
        });
        task.execute();
    }

    /**
     * A null goal changes nothing. All three rows are hidden, the row for mSportMode is shown,
     * then the bike and swim rows are also shown whenever that distance is above zero, so several
     * rows may be visible. Titles carry the short month name in the default locale.
     */
    public void setGoal(Goal goal) {
        if (goal != null) {
            String currentMonth = Calendar.getInstance().getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            runGoalLayout.setVisibility(View.GONE);
            bikeGoalLayout.setVisibility(View.GONE);
            swimGoalLayout.setVisibility(View.GONE);
            switch (mSportMode) {
                case 1:
                    bikeGoalLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    swimGoalLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    runGoalLayout.setVisibility(View.VISIBLE);
                    break;
            }
            runText.setText(String.format(this.mContext.getString(R.string.month_goal_run), currentMonth));
            bikeText.setText(String.format(this.mContext.getString(R.string.month_goal_bike), currentMonth));
            swimText.setText(String.format(this.mContext.getString(R.string.month_goal_swim), currentMonth));

            // All three values use the same R.string.run_dist format.
            runValue.setText(String.format(this.mContext.getString(R.string.run_dist), goal.run_dist));
            bikeValue.setText(String.format(this.mContext.getString(R.string.run_dist), goal.bike_dist));
            swimValue.setText(String.format(this.mContext.getString(R.string.run_dist), goal.swimming_dist));
            // Percent is distance over goal times 100, cast to int and capped at 100: 120 against
            // a goal of 60 gives 200, shown as 100%. A zero goal hides label and percentage
            // without dividing; a zero distance leaves them as they were.
            if (goal.run_dist > 0) {
                if (goal.run_goal > 0) {
                    int per = (int) ((goal.run_dist / goal.run_goal) * 100);

                    int r = per > 100 ? 100 : per;
                    runGoalText.setVisibility(View.VISIBLE);
                    runPercentage.setVisibility(View.VISIBLE);
                    runPercentage.setText("" + r + "%");
                } else {
                    runGoalText.setVisibility(View.GONE);
                    runPercentage.setVisibility(View.GONE);
                }
            }
            if (goal.bike_dist > 0) {
                bikeGoalLayout.setVisibility(View.VISIBLE);
                if (goal.bike_goal > 0) {
                    int per = (int) ((goal.bike_dist / goal.bike_goal) * 100);
                    int r = per > 100 ? 100 : per;
                    rideGoalText.setVisibility(View.VISIBLE);
                    ridePercentage.setVisibility(View.VISIBLE);
                    ridePercentage.setText("" + r + "%");
                } else {
                    rideGoalText.setVisibility(View.GONE);
                    ridePercentage.setVisibility(View.GONE);
                }

            }
            if (goal.swimming_dist > 0) {
                swimGoalLayout.setVisibility(View.VISIBLE);
                if (goal.swimming_goal > 0) {
                    int per = (int) ((goal.swimming_dist / goal.swimming_goal) * 100);
                    int r = per > 100 ? 100 : per;
                    swimGoalText.setVisibility(View.VISIBLE);
                    swimPercentage.setVisibility(View.VISIBLE);
                    swimPercentage.setText("" + r + "%");
                } else {
                    swimGoalText.setVisibility(View.GONE);
                    swimPercentage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Writes counts, totals and best races and picks the distance to show. For the own home it
     * reads the sport mode from prefs into mSportMode and stores the new totals; another person's
     * home writes nothing to prefs. A null profile changes nothing.
     */
    public void setSummary(MwPref pref, UserProfile profile) {
        if (profile != null) {
            if (profile != null) {
                sportTimes.setText("" + profile.race_records_no);
                totalTimes.setText("" + profile.total_time);
                // Counts are kept in fields so the click handlers can check them later.
                raceNumber = profile.numberOfRaces;
                shoesNumber = profile.numberOfShoes;
                friendNumber = profile.numberOfFriends;
                numberOfRaces.setText(String.format(mContext.getString(R.string.home_races_count), raceNumber));
                numberOfShoes.setText(String.format(mContext.getString(R.string.home_shoes_count), shoesNumber));
                numberOfBikes.setText(String.format(mContext.getString(R.string.home_bikes_count), profile.numberOfBikes));
                numberOfFriends.setText(String.format(mContext.getString(R.string.home_friend_count), friendNumber));
            }
            double totalDistCount = profile.dist_run;
            // Own home in mode 1 shows the bike distance, truncated to whole units; otherwise the
            // run distance. The assignment sits inside the condition, so on another person's home
            // mSportMode is not updated here.
            if (!_is_personal_home && (mSportMode = _pref.getUserSportMode()) == 1) {
                totalDistCount = (int) profile.dist_bike;
            }
            int totalDistCountInt = (int) totalDistCount;
            updateProfileBorder(totalDistCountInt);
            // Own home with a total that differs from the stored one: the number counts up. The
            // stored total is updated below, so the next draw with the same total skips the
            // animation.
            if (!_is_personal_home && pref.getTotalRunDistance() != totalDistCountInt) {
                ValueAnimator vAnim = new ValueAnimator();
                // Starts from the number on screen, which must parse as an integer; the else
                // branch writes it with %.0f, which gives digits only.
                vAnim.setObjectValues(Integer.parseInt(totalDist.getText().toString()), totalDistCountInt);
                vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        totalDist.setText(String.valueOf(animation.getAnimatedValue()));
                    }
                });
                vAnim.setEvaluator(new TypeEvaluator<Integer>() {
                    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                        // Linear integer interpolation: from 100 to 120 at fraction 0.5 gives 110.
                        return Math.round(startValue + (endValue - startValue) * fraction);
                    }
                });
                vAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the count-up ends, a do_pop_up_event broadcast is sent.
                        Intent intent = new Intent();
                        intent.setAction("do_pop_up_event");
                        mContext.sendBroadcast(intent);
                    }
                });
                vAnim.setDuration(2000);
                vAnim.start();
            } else {
                totalDist.setText(String.format("%.0f", totalDistCount));
                // Without an animation, the pop-up broadcast goes out only when the stored sport
                // count differs from the profile's.
                if (profile.race_records_no != pref.getTotalSportTimes()) {
                    Intent intent = new Intent();
                    intent.setAction("do_pop_up_event");
                    mContext.sendBroadcast(intent);
                }
            }
            if (!_is_personal_home) {
                // Only the own home stores totals; they feed the comparisons above on the next
                // draw.
                pref.setTotalRunDistance(totalDistCountInt);
                pref.setTotalSportTimes(profile.race_records_no);
            }

            displayBestRaces(profile.bestRacesList);
        }
    }

    /**
     * Picks a border drawable by distance bands: 500, 1000, then every further 1000 up to 10000.
     * In mode 1 the distance is halved first: 2500 by bike counts as 1250 and gets ic_border_1000.
     * Below 500 no image is set and the border keeps what it had.
     */
    private void updateProfileBorder(int totalDist) {
        if (mSportMode == 1) {
            totalDist = totalDist / 2;
        }
        int res = -1;
        if (totalDist >= 500) {
            if (totalDist >= 1000) {
                if (totalDist >= 2000) {
                    if (totalDist >= 3000) {
                        if (totalDist >= 4000) {
                            if (totalDist >= 5000) {
                                if (totalDist >= 6000) {
                                    if (totalDist >= 7000) {
                                        if (totalDist >= 8000) {
                                            if (totalDist >= 9000) {
                                                if (totalDist >= 10000) {
                                                    res = R.drawable.ic_border_10000;
                                                } else {
                                                    res = R.drawable.ic_border_9000;
                                                }
                                            } else {
                                                res = R.drawable.ic_border_8000;
                                            }
                                        } else {
                                            res = R.drawable.ic_border_7000;
                                        }
                                    } else {
                                        res = R.drawable.ic_border_6000;
                                    }
                                } else {
                                    res = R.drawable.ic_border_5000;
                                }
                            } else {
                                res = R.drawable.ic_border_4000;
                            }
                        } else {
                            res = R.drawable.ic_border_3000;
                        }
                    } else {
                        res = R.drawable.ic_border_2000;
                    }
                } else {
                    res = R.drawable.ic_border_1000;
                }
            } else {
                res = R.drawable.ic_border_500;
            }
            profileBorder.setImageResource(res);
        }
    }

    /**
     * Loads planned races for the shown person, with a null id on the own home, and draws them
     * through setMyRacePlan in the delegate.
     */
    public void requeryMyRacePlan() {
        UrLoadRacePlansTask task = new UrLoadRacePlansTask(getActivity(), _personal_id == -1 ? null : String.valueOf(_personal_id));
        task.setDelegate(new UrLoadRacePlansTask.TaskDelegate() {
            @Override
            public void updateRacePlan(ArrayList<PlanedRaceItem> planedRaceItems) {
                setMyRacePlan(planedRaceItems);
            }
        });
        task.execute();
    }

    /**
     * An empty list leaves the plan section untouched, earlier rows and visibility included.
     * Otherwise the rows are rebuilt and the section shown.
     */
    public void setMyRacePlan(final ArrayList<PlanedRaceItem> planedRaces) {
        if (planedRaces.size() > 0) {
            if (_MyRacePlans_ll.getChildCount() > 0) {
                _MyRacePlans_ll.removeAllViews();
            }
            for (int i = 0; i < planedRaces.size(); i++) {
                final PlanedRaceItem planedRaceItem = planedRaces.get(i);
                RelativeLayout v1 = (RelativeLayout) LayoutInflater.from(loadingLayout.getContext()).inflate(R.layout.subitem_my_race_plan, null);
                TextView race_name_txt = (TextView) v1.findViewById(R.id.race_name_txt);
                TextView remain_day_num_txt = (TextView) v1.findViewById(R.id.remain_day_num_txt);
                // Each row reads the race date formatted with type 2, a space, then the race name.
                String format = "%1$s %2$s";
                String race_date = Consts.getDateFormatWithType(planedRaceItem.race_date, 2);
                String text = String.format(format, race_date, planedRaceItem._race_name);
                race_name_txt.setText(text);
                remain_day_num_txt.setText(planedRaceItem._remain_day);
                v1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row fetches the full race by id before opening the detail
                        // page; a null race opens nothing.
                        String raceId = planedRaceItem.getRace_id();
                        prepareRace(raceId);
                    }
                });
                _MyRacePlans_ll.addView(v1);
            }
            planLayout.setVisibility(View.VISIBLE);
        }
    }

    private void prepareRace(String raceId) {
        GetRaceByIdTask task = new GetRaceByIdTask(mContext, raceId);
        task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
            @Override
            public void onFinish(Race race) {
                if (race != null) {
                    FragID id = FragID.RACE_DETAIL_NEW;
                    ((MWMainActivity) mContext).replaceFragment(id, false, true, race);
                }
            }
        });
        task.execute();
    }

    /**
     * Requested after the own profile loads; a failed request leaves the coin row as it was.
     */
    private void getMwCoins() {
        GetMwCoinsTask task = new GetMwCoinsTask(mContext);
        task.setTaskCallback(new GetMwCoinsTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String content, int dp, String url) {
                if (success) {
                    displayMwCoins(content, dp, url);
                }
            }
        });
        task.execute();
    }

    /**
     * Visibility and texts are posted to the main looper, while the click listener is set on the
     * calling thread; it opens the URL from this response.
     */
    private void displayMwCoins(final String content, final int dp, final String url) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                layoutMwCoins.setVisibility(View.VISIBLE);
                textViewMwCoins.setText(content);
                textViewMwCoinsValue.setText(dp + "");
            }
        });
        layoutMwCoins.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                displayUrl(url);
            }
        });
    }

    /**
     * Opens the URL through the app's command channel: a JSON object with cmd webview, auth 1 and
     * the url, prefixed with mwapp:, goes to UtilsMgr.sendMwAppCmd.
     */
    private void displayUrl(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "webview");
            jsonObject.put("auth", "1");
            jsonObject.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each must-read notification found becomes a do_cmd broadcast; a failure or an empty list
     * sends nothing.
     */
    private void checkMustReadNotify() {
        GetMustReadNotifyTask task = new GetMustReadNotifyTask(mContext);
        task.setTaskCallback(new GetMustReadNotifyTask.TaskCallback() {
            @Override
            public void onFinish(Boolean success, ArrayList<Notification> notifications) {
                if (success && notifications != null) {
                    if (notifications.size() > 0) {
                        for (Notification ntf : notifications) {
                            prepareDoCommand(ntf);
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * The command string from the notification's extra travels in the cmd_info extra.
     */
    private void prepareDoCommand(Notification notification) {
        Intent intent = new Intent();
        intent.setAction("do_cmd");
        String cmdApp = notification.extra.getCmdApp();
        intent.putExtra("cmd_info", cmdApp);
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns at once while ADS_HOME is false. Otherwise the web view is shown before the task
     * finishes and hidden again if it fails.
     */
    private void showAdsBoard() {
        if (!ADS_HOME) {
            return;
        }
        platformWebView.setVisibility(View.VISIBLE);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_home");
                task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean success, AdsBoard adsBoard) {
                        if (success) {
                            platformWebView.refreshWebView(adsBoard);
                        } else {
                            platformWebView.setVisibility(View.GONE);
                        }
                    }
                });
                task.execute();
            }
        });
    }

    /**
     * The result only reaches the log, and only while DEBUG is true.
     */
    private void checkEpson() {
        CheckEpsonTrainingTask task = new CheckEpsonTrainingTask(mContext);
        task.setCheckCallback(new CheckEpsonTrainingTask.TaskCallback() {
            @Override
            public void onCheckFinish(boolean success, long status) {
                if (DEBUG) {
                    Log.d(TAG, "onCheckFinish " + success + ", status>> " + status);
                }
            }
        });
        task.execute();
    }

    /**
     * The action and the extra key share the same string; the count travels as an int extra.
     */
    private void refreshNotificationBadgeView(int unread) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_NOTIFICATION");
        intent.putExtra("PREF_UNREAD_NOTIFICATION", unread);
        mContext.sendBroadcast(intent);
    }

    private void refreshMessageBadgeView(int unread) {
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", unread);
        mContext.sendBroadcast(intent);
    }

    private void refreshCartBadgeView(int count) {
        Intent intent = new Intent();
        intent.setAction("PREF_CART_ITEMS_COUNT");
        intent.putExtra("PREF_CART_ITEMS_COUNT", count);
        mContext.sendBroadcast(intent);
    }

    /**
     * A non-empty list gets a new adapter and a vertical layout manager. Null or empty clears the
     * cached status in prefs and leaves the current adapter in place.
     */
    private void prepareOnlineMarathonStatusBar(final ArrayList<OnlineMarathonStatus> statuses) {
        if (statuses != null && statuses.size() > 0) {
            recyclerViewOnlineRace.setHasFixedSize(true);
            adapterOMStatus = new AdapterOMStatus(mContext, statuses);
            recyclerViewOnlineRace.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recyclerViewOnlineRace.setAdapter(adapterOMStatus);
        } else {
            _pref.tempOnlineRaceStatus(null);
        }
    }

    /**
     * Rebuilds the best-race rows; null or empty hides the section. The click needs a connection.
     */
    public void displayBestRaces(ArrayList<BestRaceItem> bestRaceItems) {
        if (bestRaceItems != null && bestRaceItems.size() > 0) {
            if (bestRaceList.getChildCount() > 0) {
                bestRaceList.removeAllViews();
            }
            for (int j = 0; j < bestRaceItems.size(); j++) {
                BestRaceItem item = bestRaceItems.get(j);
                BestRaceView view = new BestRaceView(mContext, null, item);
                bestRaceList.addView(view);
            }
            bestLayout.setVisibility(View.VISIBLE);
            bestLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!GdInternet.isConnect(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        Personal p = prepareUserData();
                        // Consts.NEW_SUMMARY_INFO chooses between the summary page and the older
                        // best documentary page.
                        if (Consts.NEW_SUMMARY_INFO) {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.SUMMARY_INFO, false, true, p);
                        } else {
                            ((MWMainActivity) getActivity()).replaceFragment(FragID.BEST_DOCUMENTARY, false, true, p);
                        }
                    }
                }
            });
        } else {
            bestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The confirmed message is handed to prepareReportUser.
     */
    private void displayReportUserDialog(String userName) {
        FragmentTransaction transaction = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
        final DialogFragmentReportUser dialogFragment = new DialogFragmentReportUser();
        dialogFragment.setReportUserName(mContext, userName);
        dialogFragment.setDialogListener(new DialogFragmentReportUser.DialogListener() {
            @Override
            public void onConfirmReport(String message) {
                prepareReportUser(message);
            }
        });
        dialogFragment.show(transaction, "DialogFragmentReportUser");
    }

    /**
     * Report of type 8. The description holds the name and id, the message and device info: for id
     * 42 it reads name (42), a newline, the message, a blank line, then the device info.
     */
    private void prepareReportUser(String message) {
        FeedbackReport report = new FeedbackReport();
        report.setReport_uid(String.valueOf(_personal_id));
        report.setType(String.valueOf(8));
        report.setDescription(_personal_name + " (" + String.valueOf(_personal_id) + ")" + "\n" + message + "\n\n" + _pref.getDeviceInfo());

        new UrCommitFeedbackTask(mContext, report, null).execute();
    }

    /**
     * Draws icons cached by an earlier banner request.
     */
    private void checkDragIcon() {
        dragIcons = _pref.getDragIcons();
        if (dragIcons != null) {
            prepareDragView(dragIcons);
        }
    }

    /**
     * Draws statuses cached by an earlier banner request.
     */
    private void checkOnlineRaceStatus() {
        onlineStatuses = _pref.getOnlineRaceStatus();
        if (onlineStatuses != null) {
            prepareOnlineMarathonStatusBar(onlineStatuses);
        }
    }

    /**
     * On success both lists are cached before drawing, so the next onResume shows them without
     * waiting; a failure keeps the cache and the current views.
     */
    private void getIndexTopBanner() {
        GetIndexTopBannerTask task = new GetIndexTopBannerTask(mContext);
        task.setupTaskCallback(new GetIndexTopBannerTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, ArrayList<DragIcon> icons, ArrayList<OnlineMarathonStatus> statuses) {
                if (success) {
                    _pref.tempDragIcons(icons);
                    _pref.tempOnlineRaceStatus(statuses);
                    prepareDragView(icons);
                    prepareOnlineMarathonStatusBar(statuses);
                }
            }
        });
        task.execute();
    }

    /**
     * Obtained in onAttach; adds and removes the overlay windows.
     */
    private WindowManager windowManager = null;
    /**
     * Layout params taken from the application object and set up once, on the first
     * createDragView.
     */
    private WindowManager.LayoutParams wmParams = null;
    /**
     * Views currently added to the window manager; null when none are shown.
     */
    private ArrayList<MyFloatView> floatViews = null;

    /**
     * Needs an activity, Consts.showDrag and overlay permission; without any of these nothing is
     * drawn. Old windows are removed before adding new ones, so repeated calls do not stack icons;
     * null entries are skipped.
     */
    private void prepareDragView(final ArrayList<DragIcon> dragIcons) {
        if (getActivity() != null && Consts.showDrag && Settings.canDrawOverlays(mContext)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because window views must be added there, and callers
                    // include task callbacks.
                    removeDragViews();
                    if (dragIcons != null && dragIcons.size() > 0) {
                        for (DragIcon iconInfo : dragIcons) {
                            if (iconInfo != null) {
                                createDragView(iconInfo);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks at most once: any stored value other than -1 returns, and 1 is stored before the dialog
     * shows, so cancelling does not bring it back. OK opens the system overlay permission page for
     * this package.
     */
    private void requestOverlayPermission() {
        if (_pref.drawOverlays() != -1) return;

        _pref.setupDrawOverlays(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("請開啟浮動視窗")
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                        Context context = getContext();
                        if (context != null) {
                            context.startActivity(myIntent);
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds one overlay window. The width is 35% of the display width, taken as dp and converted to
     * pixels, and the height keeps the view's aspect ratio.
     */
    private void createDragView(final DragIcon info) {
        if (floatViews == null) {
            floatViews = new ArrayList<>();
        }
        if (wmParams == null) {
            wmParams = ((MWApplication) mContext.getApplicationContext()).getMywmParams();
            wmParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE 不可聚焦
            // FLAG_NOT_TOUCH_MODAL 不影響後面的事件
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 模擬情況調整，調整懸浮窗顯示的停靠位置為左側置頂
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // 以屏幕左上角爲原點，設置x、y初始值，相對於gravity
            wmParams.x = 0;
            wmParams.y = 0;
        }
        MyFloatView view = new MyFloatView(mContext, null, info);
        int viewWidth = view.getViewWidth();
        int viewHeight = view.getViewHeight();
        // Example: a 200 by 100 view has ratio 2; with a display width of 360 the output is 126 by
        // 63 before conversion to pixels.
        float ratio = (float) viewWidth / viewHeight;
        float displayW = _pref.getDisplayWidth();
        int outputW = (int) (displayW * 0.35);
        int outputH = (int) (outputW / ratio);
        viewWidth = (int) _pref.convertDpToPixel(outputW);
        viewHeight = (int) _pref.convertDpToPixel(outputH);
        // 設置懸浮窗口長寬數據
        wmParams.width = viewWidth;
        wmParams.height = viewHeight;
        // Recorded before adding so removeDragViews can take it away later.
        floatViews.add(view);
        windowManager.addView(view, wmParams);
    }

    /**
     * Public hook that redraws floating icons from the cache.
     */
    public void showDragIcon() {
        checkDragIcon();
    }

    /**
     * Removes every overlay window and drops the list, so a second call does nothing. Called from
     * onPause and before each redraw.
     */
    public void removeDragViews() {
        if (floatViews != null) {
            for (MyFloatView view : floatViews) {
                if (windowManager != null) {
                    windowManager.removeView(view);
                }
            }
            floatViews = null;
        }
    }

    /**
     * Started after the own profile refresh; only a successful result is drawn.
     */
    private void getGomoreStatus() {
        GetGomoreStatusTask task = new GetGomoreStatusTask(mContext);
        task.setupTaskCallback(new GetGomoreStatusTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, GomoreStatus status) {
                if (success) {
                    refreshGomoreStatus(status);
                }
            }
        });
        task.execute();
    }

    /**
     * A null status changes nothing; otherwise the card replaces any earlier one on the main
     * thread and the section becomes visible.
     */
    private void refreshGomoreStatus(final GomoreStatus status) {
        if (status == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (gomoreStatus.getChildCount() > 0) {
                    gomoreStatus.removeAllViews();
                }
                gomoreStatus.addView(new GomoreStatusView(mContext, null, status));
                gomoreStatus.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the training load and draws it when a JSON object comes back; null leaves the chart
     * as it was.
     */
    private void getGomoreTrainingLoad() {
        GetGomoreTrainingLoadTask task = new GetGomoreTrainingLoadTask(mContext);
        task.setTaskCallback(new GetGomoreTrainingLoadTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                drawChart(jsonObject);
            }
        });
        task.execute();
    }

    /**
     * Reads data.training_load as an array of daily objects, each with two stamina values, and
     * draws them as two lines on the main thread. A JSON error leaves the chart as it was, yet the
     * status section is still shown.
     */
    private void drawChart(final JSONObject jsonObject) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONArray dataSets = jsonObject.getJSONObject("data").getJSONArray("training_load");
                    ArrayList<Entry> legacyLoadEntries = new ArrayList<>();
                    ArrayList<Entry> workLoadEntries = new ArrayList<>();
                    List<String> labels = new ArrayList<>();
                    for (int i = 0; i < dataSets.length(); i++) {
                        JSONObject jsonObject = dataSets.getJSONObject(i);
                        // Labels count down to the last entry: with 7 entries the first is -7D and
                        // the last -1D; x is the array index.
                        labels.add("-" + (dataSets.length() - i) + "D");
                        float age = i;
                        Entry entry = new Entry(age, (float) jsonObject.getDouble("legacy_load_stamina"));
                        legacyLoadEntries.add(entry);
                        entry = new Entry(age, (float) jsonObject.getDouble("work_load_stamina"));
                        workLoadEntries.add(entry);
                    }
                    LineDataSet legacyDatasets = new LineDataSet(legacyLoadEntries, mContext.getString(R.string.stamina_level));
                    legacyDatasets.setLineWidth(3);
                    legacyDatasets.setDrawCircles(false);
                    legacyDatasets.setColor(mContext.getResources().getColor(R.color.dark_green));
                    legacyDatasets.setDrawValues(false);
                    // The formatter truncates values to whole numbers.
                    legacyDatasets.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) value);
                        }
                    });

                    LineDataSet workDatasets = new LineDataSet(workLoadEntries, mContext.getString(R.string.load));
                    workDatasets.setLineWidth(3);
                    workDatasets.setDrawCircles(false);
                    workDatasets.setColor(mContext.getResources().getColor(R.color.main_green));
                    workDatasets.setDrawValues(false);
                    workDatasets.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return String.valueOf((int) value);
                        }
                    });

                    List<LineDataSet> sets = new ArrayList<>();
                    sets.add(legacyDatasets);
                    sets.add(workDatasets);

                    // Touch is off and both y axes lose labels and lines, so only the two curves,
                    // the legend and the day labels show.
                    lineChart.setTouchEnabled(false);
                    lineChart.getLegend().setEnabled(true);
                    lineChart.getAxisRight().setDrawLabels(false);
                    lineChart.getAxisRight().setDrawAxisLine(false);
                    lineChart.getAxisLeft().setDrawLabels(false);
                    lineChart.getAxisLeft().setDrawAxisLine(false);

                    lineChart.getXAxis().setDrawAxisLine(false);
                    lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                    lineChart.getXAxis().setDrawGridLines(false);
                    lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));

                    lineChart.getDescription().setText("");
                    lineChart.setData(new LineData(sets.toArray(new LineDataSet[0])));
                    //重要, 更新 lineChart
                    lineChart.invalidate();

                    lineChart.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Shown even when parsing failed above.
                gomoreStatus.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Holds 3, the same threshold updateUserInfo writes as a literal for the own home's streak.
     */
    private static final int CONSECUTIVE_DAYS = 3;
}
