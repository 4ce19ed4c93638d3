/*
 * Maps each FragID screen identifier to two things: a string tag, through getName, and a newly
 * built Fragment, through getFragment. getFragment takes one untyped Object argument and picks a
 * factory or constructor by the argument's runtime type, tested with instanceof in a fixed order.
 * The two lookups share only the FragID enum and the public static tag strings, and neither calls
 * the other, so they can be called in any order. Some identifiers have a tag but produce no
 * fragment, and others produce a fragment but have no tag, so callers must handle null from either
 * method.
 */
package com.miviria.hikingmap.frgs.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.datas.ChallengeUser;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.ClubMember;
import com.miviria.hikingmap.datas.Friend;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.datas.HikingTrackSummary;
import com.miviria.hikingmap.datas.HotRoute;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.LikeInfo;
import com.miviria.hikingmap.datas.MallCartShip;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.datas.MwMap;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.datas.Notification;
import com.miviria.hikingmap.datas.OsmRankData;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.Raceway;
import com.miviria.hikingmap.datas.RankingItem;
import com.miviria.hikingmap.datas.RecordSummaryData;
import com.miviria.hikingmap.datas.RecordTrack;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.datas.WatchSettingConfig;
import com.miviria.hikingmap.frgs.ActivityFeedSegment;
import com.miviria.hikingmap.frgs.BestDocumentaryFragment;
import com.miviria.hikingmap.frgs.BikesFragment;
import com.miviria.hikingmap.frgs.CategoryRankFragment;
import com.miviria.hikingmap.frgs.ChatTakePictureFragment;
import com.miviria.hikingmap.frgs.CheckUploadTrackFragment;
import com.miviria.hikingmap.frgs.ClimbPhotoFragment;
import com.miviria.hikingmap.frgs.ClimbPhotoListFragment;
import com.miviria.hikingmap.frgs.ClimbPhotoWallFragment;
import com.miviria.hikingmap.frgs.ConsecutiveSportFragment;
import com.miviria.hikingmap.frgs.DebugFragment;
import com.miviria.hikingmap.frgs.EventShareFragment;
import com.miviria.hikingmap.frgs.EventsFragment;
import com.miviria.hikingmap.frgs.FitnessHistoryFragment;
import com.miviria.hikingmap.frgs.FriendFragment;
import com.miviria.hikingmap.frgs.FriendFragmentNew;
import com.miviria.hikingmap.frgs.FriendListFragment;
import com.miviria.hikingmap.frgs.GPSWatchFragment;
import com.miviria.hikingmap.frgs.GPXTracksFragment;
import com.miviria.hikingmap.frgs.GarminConnectFragment;
import com.miviria.hikingmap.frgs.GoalEditFragment;
import com.miviria.hikingmap.frgs.GomoreSummaryFragment;
import com.miviria.hikingmap.frgs.GroupAnnounceFragment;
import com.miviria.hikingmap.frgs.GroupChallengeCreateFragment;
import com.miviria.hikingmap.frgs.GroupChallengeDetailFragment;
import com.miviria.hikingmap.frgs.GroupChallengeListFragment;
import com.miviria.hikingmap.frgs.GroupCreateFragment;
import com.miviria.hikingmap.frgs.GroupCreatePrivacyFragment;
import com.miviria.hikingmap.frgs.GroupDetailFragmentNew;
import com.miviria.hikingmap.frgs.GroupInviteFragment;
import com.miviria.hikingmap.frgs.GroupInviteVerifyFragment;
import com.miviria.hikingmap.frgs.GroupListFragment;
import com.miviria.hikingmap.frgs.GroupMembersFragment;
import com.miviria.hikingmap.frgs.GroupNotificationFragment;
import com.miviria.hikingmap.frgs.GroupRankingFragment;
import com.miviria.hikingmap.frgs.GroupSetupFragment;
import com.miviria.hikingmap.frgs.HikingHomeFragment;
import com.miviria.hikingmap.frgs.HomeFragment;
import com.miviria.hikingmap.frgs.HotRouteFragment;
import com.miviria.hikingmap.frgs.LeaderboardWallFragment;
import com.miviria.hikingmap.frgs.LikeListFragment;
import com.miviria.hikingmap.frgs.LoginFbFragment;
import com.miviria.hikingmap.frgs.LoginFragment;
import com.miviria.hikingmap.frgs.LoginMwFragment;
import com.miviria.hikingmap.frgs.LoginNewFragment;
import com.miviria.hikingmap.frgs.MallBillingInfoFragment;
import com.miviria.hikingmap.frgs.MallCartFragment;
import com.miviria.hikingmap.frgs.MallContentListFragment;
import com.miviria.hikingmap.frgs.MallOrderDetailFragment;
import com.miviria.hikingmap.frgs.MallOrderListFragment;
import com.miviria.hikingmap.frgs.MallProductDetailFragmentNew;
import com.miviria.hikingmap.frgs.MallProductRatingFragment;
import com.miviria.hikingmap.frgs.MallSearchFragment;
import com.miviria.hikingmap.frgs.MapAboutFragment;
import com.miviria.hikingmap.frgs.MapFragment;
import com.miviria.hikingmap.frgs.MedalFragment;
import com.miviria.hikingmap.frgs.MedalFragmentNew;
import com.miviria.hikingmap.frgs.MessageFragment;
import com.miviria.hikingmap.frgs.MessageListFragment;
import com.miviria.hikingmap.frgs.MissionFragment;
import com.miviria.hikingmap.frgs.MoreOptionFragmentNew;
import com.miviria.hikingmap.frgs.MwMallContentFragment;
import com.miviria.hikingmap.frgs.MwMallFragment;
import com.miviria.hikingmap.frgs.MwMallMemberFragment;
import com.miviria.hikingmap.frgs.MwMallWishListFragment;
import com.miviria.hikingmap.frgs.MyCouponsFragment;
import com.miviria.hikingmap.frgs.MyMessageFragment;
import com.miviria.hikingmap.frgs.MyRaceListFragment;
import com.miviria.hikingmap.frgs.NewShareFragment;
import com.miviria.hikingmap.frgs.NormalSetupFragment;
import com.miviria.hikingmap.frgs.NotificationFragment;
import com.miviria.hikingmap.frgs.OnlineRaceListFragment;
import com.miviria.hikingmap.frgs.OrderContentFragment;
import com.miviria.hikingmap.frgs.PeakPageFragment;
import com.miviria.hikingmap.frgs.PeakRankingFragment;
import com.miviria.hikingmap.frgs.PeakRecordDetailFragment;
import com.miviria.hikingmap.frgs.PeakRecordsFragment;
import com.miviria.hikingmap.frgs.PersonalEditFragment;
import com.miviria.hikingmap.frgs.PersonalSummaryFragment;
import com.miviria.hikingmap.frgs.PhotosFragment;
import com.miviria.hikingmap.frgs.PopularTracksFragment;
import com.miviria.hikingmap.frgs.PresentAppFragment;
import com.miviria.hikingmap.frgs.RaceConditionFragment;
import com.miviria.hikingmap.frgs.RaceDetailFragmentNew;
import com.miviria.hikingmap.frgs.RaceInfoMoreFragment;
import com.miviria.hikingmap.frgs.RaceListFragment;
import com.miviria.hikingmap.frgs.RaceListFragmentNew;
import com.miviria.hikingmap.frgs.RaceRatingFragmentNew;
import com.miviria.hikingmap.frgs.RaceRecordEditFragment;
import com.miviria.hikingmap.frgs.RaceRecordEditFragmentNew;
import com.miviria.hikingmap.frgs.RacewayFragment;
import com.miviria.hikingmap.frgs.RacewayRankingFragment;
import com.miviria.hikingmap.frgs.RatingFragment;
import com.miviria.hikingmap.frgs.RecordEditFragment;
import com.miviria.hikingmap.frgs.RecordEventFragment;
import com.miviria.hikingmap.frgs.RecordFragment;
import com.miviria.hikingmap.frgs.RecordSummaryNewFragment;
import com.miviria.hikingmap.frgs.RecordTrackFragment;
import com.miviria.hikingmap.frgs.ReviewFragment;
import com.miviria.hikingmap.frgs.RouteDetailFragment;
import com.miviria.hikingmap.frgs.RunsenseFragment;
import com.miviria.hikingmap.frgs.SelectLoginUserFragment;
import com.miviria.hikingmap.frgs.SettingFragment;
import com.miviria.hikingmap.frgs.ShareSelectFragment;
import com.miviria.hikingmap.frgs.ShareSelectFragmentNew;
import com.miviria.hikingmap.frgs.ShareTextToFBFragment;
import com.miviria.hikingmap.frgs.ShipDetailFragment;
import com.miviria.hikingmap.frgs.ShoesEditFragment;
import com.miviria.hikingmap.frgs.ShoesEditFragmentNew;
import com.miviria.hikingmap.frgs.ShoesFragment;
import com.miviria.hikingmap.frgs.SignUpFragment;
import com.miviria.hikingmap.frgs.SportBestDetailFragment;
import com.miviria.hikingmap.frgs.SportBestFragment;
import com.miviria.hikingmap.frgs.SportPreFragment;
import com.miviria.hikingmap.frgs.SummaryChartFragment;
import com.miviria.hikingmap.frgs.SummaryInfoFragment;
import com.miviria.hikingmap.frgs.SummarySelectFragment;
import com.miviria.hikingmap.frgs.SummaryYearFragment;
import com.miviria.hikingmap.frgs.TakePictureFragment;
import com.miviria.hikingmap.frgs.TrackSummaryFragment;
import com.miviria.hikingmap.frgs.TrainingPlanDetailFragment;
import com.miviria.hikingmap.frgs.TrainingPlanFragment;
import com.miviria.hikingmap.frgs.TrainingPlanSetupFragment;
import com.miviria.hikingmap.frgs.UploadRecordsFragment;
import com.miviria.hikingmap.frgs.VerifyCodeNewFragment;
import com.miviria.hikingmap.frgs.WallFragment;
import com.miviria.hikingmap.frgs.WatchSettingAutoLapFragment;
import com.miviria.hikingmap.frgs.WatchSettingDetailFragment;
import com.miviria.hikingmap.frgs.WatchSettingFragment;
import com.miviria.hikingmap.frgs.WatchUpgradeFragment;
import com.miviria.hikingmap.frgs.WebFragment;
import com.miviria.hikingmap.frgs.WeightManageFragment;
import com.miviria.hikingmap.frgs.WorkoutSetupFragmentNew;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds only static members and keeps no state of its own beyond the tag strings, so there is no
 * instance to create or set up before calling getName or getFragment.
 */
public class FragUtils {

    /**
     * Every tag below is public, static and not final, so any code can reassign one, and getName
     * then returns the new value for the matching FragID. The stored text does not always match
     * the constant's name. For example, RACES_FRAG_STRING holds "RACE_FRAG", and several constants
     * end in FLAG rather than FRAG. When renaming or searching, go by the constant rather than the
     * literal.
     */
    public static String WORKOUT_SETUP_FRAG_STRING = "WORKOUT_SETUP_FRAG";
    public static String WORKOUT_SETUP_NEW_FRAG_STRING = "WORKOUT_SETUP_NEW_FRAG";
    public static String RATING_FRAG_STRING = "RATING_FRAG";
    public static String RECORD_FRAG_STRING = "RECORD_FRAG";
    /**
     * The text here is "RACE_FRAG", not "RACES_FRAG". It is also distinct from
     * RACE_LIST_FLAG_STRING and RACE_DETAIL_NEW_FLAG_STRING, which belong to other FragID values,
     * so the three race tags cannot be told apart by the word RACE alone.
     */
    public static String RACES_FRAG_STRING = "RACE_FRAG";
    public static String RACE_DETAIL_FRAG_STRING = "RACE_DETAIL_FRAG";
    public static String RACE_RECORD_FRAG_STRING = "RACE_RECORD_FRAG";
    public static String PHOTOS_FRAG_STRING = "PHOTOS_FRAG";
    public static String GPS_WATCH_FRAG_STRING = "GPS_WATCH_FRAG";
    public static String GPS_WATCH_FRAG_NEW_STRING = "GPS_WATCH_FRAG_NEW";
    public static String PICTURE_FRAG_STRING = "PICTURE_FRAG";
    public static String MAP_FRAG_STRING = "MAP_FRAG";
    public static String MAP_ABOUT_FRAG_STRING = "MAP_ABOUT_FRAG";
    public static String SPORT_PREVIEW_FRAG_STRING = "SPORT_PREVIEW_FRAG";
    public static String NOTIFICATION_FRAG_STRING = "NOTIFICATION_FRAG";
    public static String LIKE_LIST_FRAG_STRING = "LIKE_LIST_FRAG";
    public static String EVENT_LIST_FRAG_STRING = "EVENT_LIST_FRAG";
    public static String FRIENDS_FRAG_STRING = "FRIENDS_FRAG";
    public static String RECORD_EVENT_FRAG_STRING = "RECORD_EVENT_FRAG";
    public static String CATEGORY_RANK_FRAG_STRING = "CATEGORY_RANK_FRAG";
    public static String PERSONAL_EDIT_FRAG_STRING = "PERSONAL_EDIT_FRAG";
    public static String SETTING_FRAG_STRING = "SETTING_FRAG";
    public static String SHOES_EDIT_FRAG_STRING = "SHOES_EDIT_FRAG";
    public static String NEW_SHOES_FLAG_STRING = "NEW_SHOES_FLAG";
    public static String NEW_SHOES_EDIT_FLAG_STRING = "NEW_SHOES_EDIT_FLAG";
    public static String GOAL_EDIT_FRAG_STRING = "GOAL_EDIT_FRAG";
    /**
     * getName returns this tag for FragID.FEEDBACK, but getFragment returns null for FEEDBACK, so
     * a caller that receives this tag has no fragment to show with it.
     */
    public static String FEEDBACK_FRAG_STRING = "FEEDBACK_FRAG";
    public static String PERSONAL_SUMMARY_FRAG_STRING = "PERSONAL_SUMMARY_FRAG";
    public static String SUMMARY_CHART_FRAG_STRING = "SUMMARY_CHART_FRAG";
    public static String SUMMARY_SELECT_FRAG_STRING = "SUMMARY_SELECT_FRAG";
    public static String SHARE_SELECT_FRAG_STRING = "SHARE_SELECT_FRAG";
    public static String SHARE_SELECT_FRAG_NEW_STRING = "SHARE_SELECT_FRAG_NEW";
    public static String SHARE_TEXT_TO_FB_STRING = "SHARE_TEXT_TO_FB";
    public static String WEB_FRAG_STRING = "WEB_FRAG";
    public static String WALL_FRAG_STRING = "WALL_FRAG";
    public static String TRAINING_PLAN_FRAG_STRING = "TRAINING_PLAN_FRAG";
    public static String TRAINING_PLAN_DETAIL_FRAG_STRING = "TRAINING_PLAN_DETAIL_FRAG";
    public static String TRAINING_PLAN_SETUP_FRAG_STRING = "TRAINING_PLAN_SETUP_FRAG";
    public static String REVIEW_FRAG_STRING = "REVIEW_FRAG";
    /**
     * DAILY_FRAG_STRING is returned for FragID.DAILY, yet getFragment always returns null for
     * DAILY, the same pairing of a name with no fragment as FEEDBACK.
     */
    public static String DAILY_FRAG_STRING = "DAILY_FRAG";
    public static String DASHBOARD_FRAG_STRING = "DASHBOARD_FRAG";
    public static String LOGIN_FRAG_STRING = "LOGIN_FRAG";
    public static String LOGIN_MW_FRAG_STRING = "LOGIN_MW_FRAG";
    public static String LOGIN_FB_FRAG_STRING = "LOGIN_FB_FRAG";
    public static String LOGIN_NEW_FRAG_STRING = "LOGIN_NEW_FRAG";
    public static String SIGN_UP_FRAG_STRING = "SIGN_UP_FRAG";
    public static String RECORD_EDIT_FRAG_STRING = "RECORD_EDIT_FRAG";
    public static String RECORD_SUMMARY_FRAG_STRING = "RECORD_SUMMARY_FRAG";
    public static String GROUP_LIST_FRAG_STRING = "GROUP_LIST_FRAG";
    public static String GROUP_DETAIL_NEW_FRAG_STRING = "GROUP_DETAIL_NEW_FRAG";
    public static String GROUP_CREATE_FLAG_STRING = "GROUP_CREATE_FLAG";
    public static String GROUP_CREATE_PRIVACY_FLAG_STRING = "GROUP_CREATE_PRIVACY_FLAG";
    public static String GROUP_FUNCTION_RANKING_FLAG_STRING = "GROUP_FUNCTION_RANKING_FLAG";
    /**
     * getName returns this group-prefixed tag for FragID.MESSAGE_NEW, not for a GROUP_FUNCTION_
     * value, and getFragment builds a MyMessageFragment for MESSAGE_NEW. Keep this pairing in mind
     * before renaming either the constant or the enum value.
     */
    public static String GROUP_FUNCTION_MESSAGE_FLAG_STRING = "GROUP_FUNCTION_MESSAGE_FLAG";
    public static String GROUP_FUNCTION_APPLICANT_FLAG_STRING = "GROUP_FUNCTION_APPLICANT_FLAG";
    public static String GROUP_FUNCTION_INVITE_FLAG_STRING = "GROUP_FUNCTION_INVITE_FLAG";
    public static String GROUP_FUNCTION_MEMBERS_FLAG_STRING = "GROUP_FUNCTION_MEMBERS_FLAG";
    public static String GROUP_FUNCTION_NOTIFICATION_FLAG_STRING = "GROUP_FUNCTION_NOTIFICATION_FLAG";
    public static String GROUP_FUNCTION_ANNOUNCE_FLAG_STRING = "GROUP_FUNCTION_ANNOUNCE_FLAG";
    public static String GROUP_FUNCTION_SETUP_FLAG_STRING = "GROUP_FUNCTION_SETUP_FLAG";
    public static String NORMAL_SETUP_FLAG_STRING = "NORMAL_SETUP_FLAG";
    public static String MY_RACES_LIST_FLAG_STRING = "MY_RACES_LIST_FLAG";
    public static String GARMIN_CONNECT_FLAG_STRING = "GARMIN_CONNECT_FLAG";
    public static String RUNSENSE_FLAG_STRING = "RUNSENSE_FLAG";
    public static String FRIEND_FRIENDS_FLAG_STRING = "FRIEND_FRIENDS_FLAG";
    public static String GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING = "GROUP_FUNCTION_CHALLENGE_LIST_FLAG";
    public static String CHALLENGE_DETAIL_FLAG_STRING = "CHALLENGE_DETAIL_FLAG";
    public static String CHALLENGE_CREATE_FLAG_STRING = "CHALLENGE_CREATE_FLAG";
    public static String BEST_DOCUMENTARY_FLAG_STRING = "BEST_DOCUMENTARY_FLAG";
    public static String SPORT_BEST_DETAIL_FLAG_STRING = "SPORT_BEST_DETAIL_FLAG";
    public static String MEDAL_FLAG_STRING = "MEDAL_FLAG";
    public static String SUMMARY_YEAR_FLAG_STRING = "SUMMARY_YEAR_FLAG";
    public static String CONSECUTIVE_SPORT_FLAG_STRING = "CONSECUTIVE_SPORT_FLAG";
    public static String PRESENT_APP_FLAG_STRING = "PRESENT_APP_FLAG";
    public static String RACE_LIST_FLAG_STRING = "RACE_LIST_FLAG";
    public static String CHAT_TAKE_PICTURE_FLAG_STRING = "CHAT_TAKE_PICTURE_FLAG";
    public static String RACE_DETAIL_NEW_FLAG_STRING = "RACE_DETAIL_NEW_FLAG";
    public static String RACE_RATING_LIST_FLAG_STRING = "RACE_RATING_LIST_FLAG";
    public static String RACE_INFO_MORE_FLAG_STRING = "RACE_INFO_MORE_FLAG";
    public static String RACE_RECORD_NEW_FLAG_STRING = "RACE_RECORD_NEW_FLAG";
    public static String MORE_OPTION_NEW_FLAG_STRING = "MORE_OPTION_NEW_FLAG";
    public static String FRIENDS_NEW_FLAG_STRING = "FRIENDS_NEW_FLAG";
    public static String SUMMARY_INFO_FLAG_STRING = "SUMMARY_INFO_FLAG";
    public static String MESSAGE_LIST_FLAG_STRING = "MESSAGE_LIST_FLAG";
    public static String WEIGHT_MANAGE_FLAG_STRING = "WEIGHT_MANAGE_FLAG";
    public static String EVENT_SHARE_FLAG_STRING = "EVENT_SHARE_FLAG";
    public static String NEW_SHARE_FLAG_STRING = "NEW_SHARE_FLAG";
    public static String NEW_RACE_FLAG_STRING = "NEW_RACE_FLAG";
    public static String SETUP_RACE_CONDITION_FLAG_STRING = "SETUP_RACE_CONDITION_FLAG";
    public static String MW_MALL_FLAG_STRING = "MW_MALL_FLAG";
    public static String MW_MALL_DETAIL_FLAG_STRING = "MW_MALL_DETAIL_FLAG";
    public static String MW_MALL_MEMBER_FLAG_STRING = "MW_MALL_MEMBER_FLAG";
    public static String MW_MALL_ORDER_LIST_FLAG_STRING = "MW_MALL_ORDER_LIST_FLAG";
    public static String MW_MALL_ORDER_DETAIL_FLAG_STRING = "MW_MALL_ORDER_DETAIL_FLAG";
    public static String MW_MALL_GROUP_LIST_FLAG_STRING = "MW_MALL_GROUP_LIST_FLAG";
    public static String ACTIVE_ONLINE_RACE_FLAG_STRING = "ACTIVE_ONLINE_RACE_FLAG";
    public static String MY_COUPONS_FLAG_STRING = "MY_COUPONS_FLAG";
    public static String MALL_CART_FLAG_STRING = "MALL_CART_FLAG";
    public static String MALL_BILLING_INFO_FLAG_STRING = "MALL_BILLING_INFO_FLAG";
    public static String MALL_PRODUCT_RATING_FLAG_STRING = "MALL_PRODUCT_RATING_FLAG";
    public static String MALL_SEARCH_PRODUCT_FLAG_STRING = "MALL_SEARCH_PRODUCT_FLAG";
    public static String MALL_CONTENT_LIST_FLAG_STRING = "MALL_CONTENT_LIST_FLAG";
    public static String MALL_ORDER_DETAIL_FLAG_STRING = "MALL_ORDER_DETAIL_FLAG";
    public static String WATCH_SETTING_CONFIG_FLAG_STRING = "WATCH_SETTING_CONFIG_FLAG";
    public static String WATCH_UPGRADE_FLAG_STRING = "WATCH_UPGRADE_FLAG";
    public static String GOMORE_SUMMARY_FRAG_STRING = "GOMORE_SUMMARY_FRAG";
    public static String DEBUG_INFO_FLAG_STRING = "DEBUG_INFO_FLAG";
    public static String MY_BIKES_FLAG_STRING = "MY_BIKES_FLAG";
    public static String UPLOAD_RECORDS_FLAG_STRING = "UPLOAD_RECORDS_FLAG";
    public static String CHECK_UPLOAD_TRACK_FLAG_STRING = "CHECK_UPLOAD_TRACK_FLAG";
    public static String DOWNLOAD_RECORD_TRACK_FLAG_STRING = "DOWNLOAD_RECORD_TRACK_FLAG";
    public static String RACE_WAY_FLAG_STRING = "RACE_WAY_FLAG";
    public static String RACE_WAY_RANKING_FLAG_STRING = "RACE_WAY_RANKING_FLAG";
    public static String MEDAL_NEW_FLAG_STRING = "MEDAL_NEW_FLAG";
    public static String PEAK_PAGE_FLAG_STRING = "PEAK_PAGE_FLAG";
    public static String PEAK_RANKING_FLAG_STRING = "PEAK_RANKING_FLAG";
    public static String HIKING_HOME_FLAG_STRING = "HIKING_HOME_FLAG";
    public static String TRACK_SUMMARY_FLAG_STRING = "TRACK_SUMMARY_FLAG";
    public static String UPLOAD_GPX_TRACKS_FLAG_STRING = "UPLOAD_GPX_TRACKS_FLAG";
    public static String POPULAR_TRACKS_FLAG_STRING = "POPULAR_TRACKS_FLAG";
    public static String PEAK_RECORDS_FLAG_STRING = "PEAK_RECORDS_FLAG";
    public static String PEAK_RECORDS_USE_DEFINE_ID_FLAG_STRING = "PEAK_RECORDS_USE_DEFINE_ID_FLAG";
    public static String PEAK_RECORDS_DETAIL_FLAG_STRING = "PEAK_RECORDS_DETAIL_FLAG";
    public static String LEADERBOARD_FLAG_STRING = "LEADERBOARD_FLAG";
    public static String TOP_SHOT_WALL_FLAG_STRING = "TOP_SHOT_WALL_FLAG";
    public static String TOP_SHOT_DETAIL_FLAG_STRING = "TOP_SHOT_DETAIL_FLAG";
    public static String TOP_SHOT_MSG_FLAG_STRING = "TOP_SHOT_MSG_FLAG";
    public static String HOT_ROUTES_FLAG_STRING = "HOT_ROUTES_FLAG";
    public static String ROUTES_DETAIL_FLAG_STRING = "ROUTES_DETAIL_FLAG";
    public static String TOP_SHOT_LIST_FLAG_STRING = "TOP_SHOT_LIST_FLAG";
    public static String MEDAL_MISSION_FLAG_STRING = "MEDAL_MISSION_FLAG";
    public static String FITNESS_HISTORY_FLAG_STRING = "FITNESS_HISTORY_FLAG";
    public static String SHIP_DETAIL_FLAG_STRING = "SHIP_DETAIL_FLAG";
    /**
     * getName returns this tag for FragID.VERIFY_MAIL, but getFragment has no VERIFY_MAIL case, so
     * that identifier reaches getFragment's default branch and yields null.
     */
    public static String VERIFY_MAIL_FLAG_STRING = "VERIFY_MAIL_FLAG";
    public static String VERIFY_CODE_NEW_FLAG_STRING = "VERIFY_CODE_NEW_FLAG";
    public static String SELECT_LOGIN_USER_FLAG_STRING = "SELECT_LOGIN_USER_FLAG";
    public static String MW_MALL_WISH_LIST_FLAG_STRING = "MW_MALL_WISH_LIST_FLAG";
    public static String ACTIVITY_FEEDS_SEGMENT_FLAG_STRING = "ACTIVITY_FEEDS_SEGMENT_FLAG";
    public static String MALL_ORDER_CONTENT_FLAG_STRING = "MALL_ORDER_CONTENT_FLAG";


    /**
     * Declaration order fixes each constant's ordinal(), so inserting a value in the middle
     * renumbers every constant after it for any code that relies on ordinals. NONE and LOGOUT have
     * a case in neither switch below, so both methods return null for them.
     */
    public enum FragID {NONE,
        SETTING,DASHBOARD,DAILY,LOGIN,SIGNUP,RECORD,START,WORKOUT_SETUP_NEW,RECORD_EDIT,PHOTOS,RACES,RACE_DETAIL,RACE_RECORD,
        FRIENDS,PERSONAL_EDIT,NOTIFICATION,GPSWATCH,GPSWATCH_NEW,LIKE_LIST,SPORT_PREVIEW,EVENT_LIST,SHOES_EDIT,GOAL_EDIT,
        PERSONAL_SUMMARY,WALL,TRAINING_PLAN,TRAINING_PLAN_DETAIL,TRAINING_PLAN_SETUP,REVIEW,RECORD_SUMMARY,LOGIN_MW,LOGIN_FB,
        LOGIN_NEW,MAP,MAP_ABOUT,PICTURE,SHARE_SELECT,SHARE_SELECT_NEW,SHARE_TEXT_TO_FB,RATING,SUMMARY_CHART,SUMMARY_SELECT,RECORD_EVENT,
        CATEGORY_RANK,WEB,LOGOUT,FEEDBACK,GROUP_LIST,GROUP_DETAIL_NEW,GROUP_CREATE,GROUP_CREATE_PRIVACY,GROUP_FUNCTION_RANKING,
        MESSAGE_NEW,GROUP_FUNCTION_APPLICANT,GROUP_FUNCTION_INVITE,GROUP_FUNCTION_MEMBERS,GROUP_FUNCTION_NOTIFICATION,GROUP_FUNCTION_ANNOUNCE,
        GROUP_FUNCTION_SETUP,NORMAL_SETUP,MY_RACES_LIST,GARMIN_CONNECT,RUNSENSE,FRIEND_FRIENDS,GROUP_FUNCTION_CHALLENGE_LIST,
        CHALLENGE_DETAIL,CHALLENGE_CREATE,BEST_DOCUMENTARY,NEW_SHOES,NEW_SHOES_EDIT,SPORT_BEST_DETAIL,MEDAL,SUMMARY_YEAR,
        CONSECUTIVE_SPORT, PRESENT_APP,RACE_LIST,CHAT_TAKE_PICTURE,RACE_DETAIL_NEW,RACE_RATING_LIST,RACE_INFO_MORE,RACE_RECORD_NEW,
        MORE_OPTION_NEW,FRIENDS_NEW,SUMMARY_INFO,MESSAGE_LIST,WEIGHT_MANAGE,EVENT_SHARE,NEW_SHARE,NEW_RACE,SETUP_RACE_CONDITION,MW_MALL,
        MW_MALL_DETAIL,MW_MALL_MEMBER,MW_MALL_ORDER_LIST,MW_MALL_ORDER_DETAIL,MW_MALL_GROUP_LIST,ACTIVE_ONLINE_RACE,MY_COUPONS,MALL_CART,
        MALL_BILLING_INFO,MALL_PRODUCT_RATING,MALL_SEARCH_PRODUCT,MALL_CONTENT_LIST, MALL_ORDER_DETAIL, WATCH_SETTING_CONFIG, WATCH_SETTING_CONFIG_DETAIL,
        WATCH_SETTING_CONFIG_AUTO_LAP, WATCH_UPGRADE, GOMORE_SUMMARY, DEBUG_INFO, MY_BIKES, UPLOAD_RECORDS, CHECK_UPLOAD_TRACK, DOWNLOAD_RECORD_TRACK,
        RACE_WAY, RACE_WAY_RANKING, MEDAL_NEW, PEAK_PAGE, PEAK_RANKING, HIKING_HOME, TRACK_SUMMARY, UPLOAD_GPX_TRACKS, POPULAR_TRACKS, PEAK_RECORDS,
        PEAK_RECORDS_USE_DEFINE_ID, PEAK_RECORDS_DETAIL, LEADERBOARD, TOP_SHOT_WALL, TOP_SHOT_DETAIL, TOP_SHOT_MSG, HOT_ROUTES, ROUTES_DETAIL,
        TOP_SHOT_LIST, MEDAL_MISSION, FITNESS_HISTORY, SHIP_DETAIL, VERIFY_MAIL, VERIFY_CODE_NEW, SELECT_LOGIN_USER,
        MW_MALL_WISH_LIST, MALL_ORDER_CONTENT, ACTIVITY_FEEDS_SEGMENT}

    /**
     * Returns the tag string for id through one switch statement in which each case returns a
     * field directly. Values with no case, namely NONE, LOGOUT, WATCH_SETTING_CONFIG_DETAIL and
     * WATCH_SETTING_CONFIG_AUTO_LAP, reach the default branch and get null. Because the fields are
     * mutable, the result reflects any reassignment made before the call.
     */
    public static String getName(FragID id){

        // A switch on an enum dereferences its selector, so passing null for id throws
        // NullPointerException here rather than reaching the default branch.
        switch(id){
            case SETTING:
                return SETTING_FRAG_STRING;
            case MORE_OPTION_NEW:
                return MORE_OPTION_NEW_FLAG_STRING;
            case DASHBOARD:
                return DASHBOARD_FRAG_STRING;
            case DAILY:
                return DAILY_FRAG_STRING;
            case LOGIN:
                return LOGIN_FRAG_STRING;
            case SIGNUP:
                return SIGN_UP_FRAG_STRING;
            case RECORD:
                return RECORD_FRAG_STRING;
            // START has no START_ tag and maps to the older workout-setup tag, while
            // WORKOUT_SETUP_NEW maps to its own tag. The two identifiers therefore never share a
            // name.
            case START:
                return WORKOUT_SETUP_FRAG_STRING;
            case WORKOUT_SETUP_NEW:
                return WORKOUT_SETUP_NEW_FRAG_STRING;
            case RATING:
                return RATING_FRAG_STRING;
            case SUMMARY_CHART:
                return SUMMARY_CHART_FRAG_STRING;
            case SUMMARY_SELECT:
                return SUMMARY_SELECT_FRAG_STRING;
            case RACE_RECORD:
                return RACE_RECORD_FRAG_STRING;
            case RACE_RECORD_NEW:
                return RACE_RECORD_NEW_FLAG_STRING;
            case PHOTOS:
                return PHOTOS_FRAG_STRING;
            case RACES:
                return RACES_FRAG_STRING;
            case RACE_DETAIL:
                return RACE_DETAIL_FRAG_STRING;
            case FRIENDS:
                return FRIENDS_FRAG_STRING;
            case FRIENDS_NEW:
                return FRIENDS_NEW_FLAG_STRING;
            case CATEGORY_RANK:
                return CATEGORY_RANK_FRAG_STRING;
            case FEEDBACK:
                return FEEDBACK_FRAG_STRING;
            case PERSONAL_EDIT:
                return PERSONAL_EDIT_FRAG_STRING;
            case SHOES_EDIT:
                return SHOES_EDIT_FRAG_STRING;
            case NEW_SHOES:
                return NEW_SHOES_FLAG_STRING;
            case NEW_SHOES_EDIT:
                return NEW_SHOES_EDIT_FLAG_STRING;
            case GOAL_EDIT:
                return GOAL_EDIT_FRAG_STRING;
            case PERSONAL_SUMMARY:
                return PERSONAL_SUMMARY_FRAG_STRING;
            case NOTIFICATION:
                return NOTIFICATION_FRAG_STRING;
            case LIKE_LIST:
                return LIKE_LIST_FRAG_STRING;
            case SPORT_PREVIEW:
                return SPORT_PREVIEW_FRAG_STRING;
            case EVENT_LIST:
                return EVENT_LIST_FRAG_STRING;
            case RECORD_EDIT:
                return RECORD_EDIT_FRAG_STRING;
            case RECORD_SUMMARY:
                return RECORD_SUMMARY_FRAG_STRING;
            case RACE_INFO_MORE:
                return RACE_INFO_MORE_FLAG_STRING;
            case RACE_LIST:
                return RACE_LIST_FLAG_STRING;
            case RACE_RATING_LIST:
                return RACE_RATING_LIST_FLAG_STRING;
            case RECORD_EVENT:
                return RECORD_EVENT_FRAG_STRING;
            case GPSWATCH:
                return GPS_WATCH_FRAG_STRING;
            case GPSWATCH_NEW:
                return GPS_WATCH_FRAG_NEW_STRING;
            case LOGIN_MW:
                return LOGIN_MW_FRAG_STRING;
            case LOGIN_FB:
                return LOGIN_FB_FRAG_STRING;
            case LOGIN_NEW:
                return LOGIN_NEW_FRAG_STRING;
            case WALL:
                return WALL_FRAG_STRING;
            case WEB:
                return WEB_FRAG_STRING;
            case TRAINING_PLAN:
                return TRAINING_PLAN_FRAG_STRING;
            case TRAINING_PLAN_DETAIL:
                return TRAINING_PLAN_DETAIL_FRAG_STRING;
            case TRAINING_PLAN_SETUP:
                return TRAINING_PLAN_SETUP_FRAG_STRING;
            case REVIEW:
                return REVIEW_FRAG_STRING;
            case MAP:
                return MAP_FRAG_STRING;
            case MAP_ABOUT:
                return MAP_ABOUT_FRAG_STRING;
            case SHARE_SELECT:
                return SHARE_SELECT_FRAG_STRING;
            case SHARE_SELECT_NEW:
                return SHARE_SELECT_FRAG_NEW_STRING;
            case SHARE_TEXT_TO_FB:
                return SHARE_TEXT_TO_FB_STRING;
            case PICTURE:
                return PICTURE_FRAG_STRING;
            case GROUP_LIST:
                return GROUP_LIST_FRAG_STRING;
            case GROUP_DETAIL_NEW:
                return GROUP_DETAIL_NEW_FRAG_STRING;
            case GROUP_CREATE:
                return GROUP_CREATE_FLAG_STRING;
            case GROUP_CREATE_PRIVACY:
                return GROUP_CREATE_PRIVACY_FLAG_STRING;
            case GROUP_FUNCTION_RANKING:
                return GROUP_FUNCTION_RANKING_FLAG_STRING;
            // MESSAGE_NEW maps to the group message tag. No GROUP_FUNCTION_MESSAGE value exists in
            // FragID, so this is the only case that returns that string.
            case MESSAGE_NEW:
                return GROUP_FUNCTION_MESSAGE_FLAG_STRING;
            case GROUP_FUNCTION_APPLICANT:
                return GROUP_FUNCTION_APPLICANT_FLAG_STRING;
            case GROUP_FUNCTION_INVITE:
                return GROUP_FUNCTION_INVITE_FLAG_STRING;
            case GROUP_FUNCTION_MEMBERS:
                return GROUP_FUNCTION_MEMBERS_FLAG_STRING;
            case GROUP_FUNCTION_NOTIFICATION:
                return GROUP_FUNCTION_NOTIFICATION_FLAG_STRING;
            case GROUP_FUNCTION_ANNOUNCE:
                return GROUP_FUNCTION_ANNOUNCE_FLAG_STRING;
            case GROUP_FUNCTION_SETUP:
                return GROUP_FUNCTION_SETUP_FLAG_STRING;
            case NORMAL_SETUP:
                return NORMAL_SETUP_FLAG_STRING;
            case MY_RACES_LIST:
                return MY_RACES_LIST_FLAG_STRING;
            case GARMIN_CONNECT:
                return GARMIN_CONNECT_FLAG_STRING;
            case RUNSENSE:
                return RUNSENSE_FLAG_STRING;
            case FRIEND_FRIENDS:
                return FRIEND_FRIENDS_FLAG_STRING;
            case GROUP_FUNCTION_CHALLENGE_LIST:
                return GROUP_FUNCTION_CHALLENGE_LIST_FLAG_STRING;
            case CHALLENGE_DETAIL:
                return CHALLENGE_DETAIL_FLAG_STRING;
            case CHALLENGE_CREATE:
                return CHALLENGE_CREATE_FLAG_STRING;
            case BEST_DOCUMENTARY:
                return BEST_DOCUMENTARY_FLAG_STRING;
            case SPORT_BEST_DETAIL:
                return SPORT_BEST_DETAIL_FLAG_STRING;
            case MEDAL:
                return MEDAL_FLAG_STRING;
            case SUMMARY_YEAR:
                return SUMMARY_YEAR_FLAG_STRING;
            case CONSECUTIVE_SPORT:
                return CONSECUTIVE_SPORT_FLAG_STRING;
            case PRESENT_APP:
                return PRESENT_APP_FLAG_STRING;
            case CHAT_TAKE_PICTURE:
                return CHAT_TAKE_PICTURE_FLAG_STRING;
            case RACE_DETAIL_NEW:
                return RACE_DETAIL_NEW_FLAG_STRING;
            case SUMMARY_INFO:
                return SUMMARY_INFO_FLAG_STRING;
            case MESSAGE_LIST:
                return MESSAGE_LIST_FLAG_STRING;
            case WEIGHT_MANAGE:
                return WEIGHT_MANAGE_FLAG_STRING;
            case EVENT_SHARE:
                return EVENT_SHARE_FLAG_STRING;
            case NEW_SHARE:
                return NEW_SHARE_FLAG_STRING;
            case NEW_RACE:
                return NEW_RACE_FLAG_STRING;
            case SETUP_RACE_CONDITION:
                return SETUP_RACE_CONDITION_FLAG_STRING;
            case MW_MALL:
                return MW_MALL_FLAG_STRING;
            case MW_MALL_DETAIL:
                return MW_MALL_DETAIL_FLAG_STRING;
            case MW_MALL_MEMBER:
                return MW_MALL_MEMBER_FLAG_STRING;
            case MW_MALL_ORDER_LIST:
                return MW_MALL_ORDER_LIST_FLAG_STRING;
            case MW_MALL_ORDER_DETAIL:
                return MW_MALL_ORDER_DETAIL_FLAG_STRING;
            case MW_MALL_GROUP_LIST:
                return MW_MALL_GROUP_LIST_FLAG_STRING;
            case ACTIVE_ONLINE_RACE:
                return ACTIVE_ONLINE_RACE_FLAG_STRING;
            case MY_COUPONS:
                return MY_COUPONS_FLAG_STRING;
            case MALL_CART:
                return MALL_CART_FLAG_STRING;
            case MALL_BILLING_INFO:
                return MALL_BILLING_INFO_FLAG_STRING;
            case MALL_PRODUCT_RATING:
                return MALL_PRODUCT_RATING_FLAG_STRING;
            case MALL_SEARCH_PRODUCT:
                return MALL_SEARCH_PRODUCT_FLAG_STRING;
            case MALL_CONTENT_LIST:
                return MALL_CONTENT_LIST_FLAG_STRING;
            case MALL_ORDER_DETAIL:
                return MALL_ORDER_DETAIL_FLAG_STRING;
            // Only the top-level watch settings value has a tag. WATCH_SETTING_CONFIG_DETAIL and
            // WATCH_SETTING_CONFIG_AUTO_LAP fall to the default branch here and return null, even
            // though getFragment builds fragments for both.
            case WATCH_SETTING_CONFIG:
                return WATCH_SETTING_CONFIG_FLAG_STRING;
            case WATCH_UPGRADE:
                return WATCH_UPGRADE_FLAG_STRING;
            case GOMORE_SUMMARY:
                return GOMORE_SUMMARY_FRAG_STRING;
            case DEBUG_INFO:
                return DEBUG_INFO_FLAG_STRING;
            case MY_BIKES:
                return MY_BIKES_FLAG_STRING;
            case UPLOAD_RECORDS:
                return UPLOAD_RECORDS_FLAG_STRING;
            case CHECK_UPLOAD_TRACK:
                return CHECK_UPLOAD_TRACK_FLAG_STRING;
            case DOWNLOAD_RECORD_TRACK:
                return DOWNLOAD_RECORD_TRACK_FLAG_STRING;
            case RACE_WAY:
                return RACE_WAY_FLAG_STRING;
            case RACE_WAY_RANKING:
                return RACE_WAY_RANKING_FLAG_STRING;
            case MEDAL_NEW:
                return MEDAL_NEW_FLAG_STRING;
            case PEAK_PAGE:
                return PEAK_PAGE_FLAG_STRING;
            case PEAK_RANKING:
                return PEAK_RANKING_FLAG_STRING;
            case HIKING_HOME:
                return HIKING_HOME_FLAG_STRING;
            case TRACK_SUMMARY:
                return TRACK_SUMMARY_FLAG_STRING;
            case UPLOAD_GPX_TRACKS:
                return UPLOAD_GPX_TRACKS_FLAG_STRING;
            case POPULAR_TRACKS:
                return POPULAR_TRACKS_FLAG_STRING;
            case PEAK_RECORDS:
                return PEAK_RECORDS_FLAG_STRING;
            case PEAK_RECORDS_USE_DEFINE_ID:
                return PEAK_RECORDS_USE_DEFINE_ID_FLAG_STRING;
            case PEAK_RECORDS_DETAIL:
                return PEAK_RECORDS_DETAIL_FLAG_STRING;
            case LEADERBOARD:
                return LEADERBOARD_FLAG_STRING;
            case TOP_SHOT_WALL:
                return TOP_SHOT_WALL_FLAG_STRING;
            case TOP_SHOT_DETAIL:
                return TOP_SHOT_DETAIL_FLAG_STRING;
            case TOP_SHOT_MSG:
                return TOP_SHOT_MSG_FLAG_STRING;
            case HOT_ROUTES:
                return HOT_ROUTES_FLAG_STRING;
            case ROUTES_DETAIL:
                return ROUTES_DETAIL_FLAG_STRING;
            case TOP_SHOT_LIST:
                return TOP_SHOT_LIST_FLAG_STRING;
            case MEDAL_MISSION:
                return MEDAL_MISSION_FLAG_STRING;
            case FITNESS_HISTORY:
                return FITNESS_HISTORY_FLAG_STRING;
            case SHIP_DETAIL:
                return SHIP_DETAIL_FLAG_STRING;
            case VERIFY_MAIL:
                return VERIFY_MAIL_FLAG_STRING;
            case VERIFY_CODE_NEW:
                return VERIFY_CODE_NEW_FLAG_STRING;
            case SELECT_LOGIN_USER:
                return SELECT_LOGIN_USER_FLAG_STRING;
            case MW_MALL_WISH_LIST:
                return MW_MALL_WISH_LIST_FLAG_STRING;
            case ACTIVITY_FEEDS_SEGMENT:
                return ACTIVITY_FEEDS_SEGMENT_FLAG_STRING;
            case MALL_ORDER_CONTENT:
                return MALL_ORDER_CONTENT_FLAG_STRING;
            // Reached by any FragID without a case above, including NONE, LOGOUT and the two
            // watch-setting sub-identifiers. Returning null rather than throwing leaves the check
            // to the caller.
            default:
                return null;
        }
    }

    /**
     * Builds a new Fragment for id on every call; no instance is cached or reused. The argument o
     * is untyped, and each case checks it with instanceof in a fixed order, then casts it to pick
     * a typed factory overload. Some cases fall back to a no-argument factory when o is null or of
     * an unexpected type, some return null, and some cast without a check, which throws
     * ClassCastException for a wrong type. Identifiers without a case, such as START,
     * GPSWATCH_NEW, MW_MALL_ORDER_DETAIL and VERIFY_MAIL, return null.
     */
    public static Fragment getFragment(FragID id, Object o){
        // As in getName, a null id throws NullPointerException at this switch, before any case or
        // the default is reached.
        switch(id){
            case SETTING:
                return new SettingFragment();
            case DASHBOARD:
                // When o is null, the no-argument factory at the end of this case runs. When o is
                // non-null, the first matching type wins, in the order Like, Friend, Notification,
                // RankingItem, ClubMember, ChallengeUser, OsmRankData.
                if(o != null){
                    if(o instanceof Like)
                        return HomeFragment.newInstance((Like)o);
                    if(o instanceof Friend)
                        return HomeFragment.newInstance((Friend)o);
                    if(o instanceof Notification)
                        return HomeFragment.newInstance((Notification)o);
                    if(o instanceof RankingItem)
                        return HomeFragment.newInstance((RankingItem)o);
                    if(o instanceof ClubMember)
                        return HomeFragment.newInstance((ClubMember)o);
                    if(o instanceof ChallengeUser)
                        return HomeFragment.newInstance((ChallengeUser)o);
                    if(o instanceof OsmRankData)
                        return HomeFragment.newInstance((OsmRankData)o);
                    // A non-null argument of any other type, for example a String user id, gives
                    // null here. It does not fall back to the no-argument home fragment, which is
                    // used only when o is null.
                    return null;
                }
                return HomeFragment.newInstance();
            case DAILY:
                // DAILY always produces no fragment, whatever o is, even though getName gives it a
                // tag.
                return null;
            case LOGIN:
                return new LoginFragment();
            case SIGNUP:
                return new SignUpFragment();
            case RECORD_EDIT:
                return new RecordEditFragment();
            case RECORD:
                // An Integer selects the int overload, unboxed by the (int) cast. Anything else is
                // cast to TrainingRecord, so null reaches the TrainingRecord overload as null, and
                // any other type, such as a Long 5L, throws ClassCastException. A boxed 5 takes
                // the int path.
                if(o instanceof Integer)
                    return RecordFragment.newInstance((int)o);
                return RecordFragment.newInstance((TrainingRecord)o);
            case WORKOUT_SETUP_NEW:
                return new WorkoutSetupFragmentNew();
            case PHOTOS:
                // Only a TrainingRecord yields a PhotosFragment. Null or any other type returns
                // null, with no default fragment.
                if(o != null && o instanceof TrainingRecord)
                    return PhotosFragment.newInstance((TrainingRecord)o);
                else
                    return null;
            case RACES:
                // RACES and RACE_DETAIL have tags in getName, but both always return null here.
                // The race detail screen is reached through RACE_DETAIL_NEW below.
                return null;
            case RACE_DETAIL:
                return null;
            case RACE_RECORD:
                // Uses a constructor rather than a factory, and the Race cast is unchecked. Null
                // passes through as a null Race, and a non-Race argument throws
                // ClassCastException.
                return new RaceRecordEditFragment((Race)o);
            case RACE_LIST:
                // A String is passed to the one-argument factory. Null or any other type gets the
                // no-argument list, so this case never returns null.
                if(o != null && o instanceof String)
                    return RaceListFragment.newInstance((String)o);
                else
                    return RaceListFragment.newInstance();
            case FRIENDS:
                if(o != null){
                    // When o is non-null, an Integer picks the Integer factory, and every other
                    // non-null value is cast to String. A Long, for example, throws
                    // ClassCastException rather than falling back. Null selects the no-argument
                    // factory.
                    if(o instanceof Integer)
                        return FriendFragment.newInstance((Integer)o);
                    else
                        return FriendFragment.newInstance((String)o);

                }else{
                    return FriendFragment.newInstance();

                }
            case FRIENDS_NEW:
                // Unlike FRIENDS, this accepts only an Integer. A String or null returns null
                // instead of a default fragment.
                if(o != null && o instanceof Integer)
                    return FriendFragmentNew.newInstance((Integer)o);
                else
                    return null;
            case FEEDBACK:
                return null;
            case PERSONAL_EDIT:
                return new PersonalEditFragment();
            case SHOES_EDIT:
                if(o != null){
                    // A Like builds a fragment for that item. Any other non-null type returns
                    // null, while null alone gives the empty editor from the no-argument factory.
                    if(o instanceof Like)
                        return ShoesEditFragment.newInstance((Like)o);
                    return null;
                }else{
                    return ShoesEditFragment.newInstance();
                }
            case NEW_SHOES:
                // Needs a HomeFragment.Personal. Any other input, null included, returns null, so
                // this screen cannot open without that object.
                if (o != null && o instanceof HomeFragment.Personal)
                    return ShoesFragment.newInstance((HomeFragment.Personal)o);
                else
                    return null;
            case NEW_SHOES_EDIT:
                // Falls back to the no-argument editor both for null and for a non-Shoes object,
                // so a Shoes instance is the only way to prefill it and the case never returns
                // null.
                if(o == null)
                    return ShoesEditFragmentNew.newInstance();
                if(o instanceof Shoes)
                    return ShoesEditFragmentNew.newInstance((Shoes)o);
                else
                    return ShoesEditFragmentNew.newInstance();
            case GOAL_EDIT:
                if(o != null){
                    // A Personal and a String each have their own overload, checked in that order.
                    // Other non-null types return null, and null alone gives the no-argument goal
                    // editor.
                    if(o instanceof HomeFragment.Personal)
                        return GoalEditFragment.newInstance((HomeFragment.Personal)o);
                    if(o instanceof String)
                        return GoalEditFragment.newInstance((String)o);
                    else
                        return null;
                }
                else {
                    return GoalEditFragment.newInstance();
                }
            case PERSONAL_SUMMARY:
                if(o != null){
                    // The checks run in the order Personal, RecordSummaryData, then Integer. An
                    // unmatched non-null type returns null, while null builds the default summary
                    // from the no-argument factory below.
                    if(o instanceof HomeFragment.Personal)
                        return PersonalSummaryFragment.newInstance((HomeFragment.Personal)o);
                    if(o instanceof RecordSummaryData){
                        return PersonalSummaryFragment.newInstance((RecordSummaryData) o);
                    }
                    if(o instanceof Integer){
                        return PersonalSummaryFragment.newInstance((Integer) o);
                    }
                    return null;
                }
                return PersonalSummaryFragment.newInstance();
            case NOTIFICATION:
                return new NotificationFragment();
            case LIKE_LIST:
                // Requires a LikeInfo. Null or any other type returns null.
                if(o != null && o instanceof LikeInfo)
                    return LikeListFragment.newInstance((LikeInfo)o);
                else
                    return null;
            case SPORT_PREVIEW:
                return new SportPreFragment();
            case EVENT_LIST:
                return new EventsFragment();
            case RECORD_SUMMARY:
                // The condition is negated: null or any type other than Personal selects the
                // no-argument summary, and only a Personal is passed through. This case never
                // returns null.
                if(o == null || !(o instanceof HomeFragment.Personal))
                    return RecordSummaryNewFragment.newInstance();
                else
                    return RecordSummaryNewFragment.newInstance((HomeFragment.Personal)o);
            case RATING:
                // Any non-null value is cast to Bundle without an instanceof check, so a
                // non-Bundle argument throws ClassCastException. Null returns null.
                if (o != null)
                    return RatingFragment.newInstance((Bundle)o);
                else
                    return null;
            case RACE_RATING_LIST:
                // A Race or a String each reaches its own overload. Null and other types return
                // null.
                if (o == null)
                    return null;
                if (o instanceof Race)
                    return RaceRatingFragmentNew.newInstance((Race)o);
                if (o instanceof String)
                    return RaceRatingFragmentNew.newInstance((String)o);
                else
                    return null;
            case RACE_INFO_MORE:
                if (o == null)
                    return null;
                // The Race cast is unchecked once null is ruled out, so a non-Race argument throws
                // ClassCastException instead of returning null.
                return RaceInfoMoreFragment.newInstance((Race)o);
            case SUMMARY_CHART:
                if(o == null)
                    return null;
                // SUMMARY_CHART and SUMMARY_SELECT both accept only RecordSummaryData and return
                // null for anything else, null included, but build different fragment classes from
                // the same data.
                if(o instanceof RecordSummaryData)
                    return SummaryChartFragment.newInstance((RecordSummaryData)o);
                else
                    return null;
            case SUMMARY_SELECT:
                if(o == null)
                    return null;
                if(o instanceof RecordSummaryData)
                    return SummarySelectFragment.newInstance((RecordSummaryData)o);
                else
                    return null;
            case RECORD_EVENT:
                if(o == null)
                    return null;
                // RECORD_EVENT and CATEGORY_RANK both take a PopupEvent and differ only in the
                // fragment class built. Null or any other type returns null.
                if(o instanceof PopupEvent)
                    return RecordEventFragment.newInstance((PopupEvent)o);
                else
                    return null;
            case CATEGORY_RANK:
                if(o == null)
                    return null;
                if(o instanceof PopupEvent)
                    return CategoryRankFragment.newInstance((PopupEvent)o);
                else
                    return null;
            case GPSWATCH:
                // A RecordTrack goes to the factory. Null and every other type build a default
                // GPSWatchFragment with its public constructor, so this case never returns null.
                if(o != null){
                    if(o instanceof RecordTrack){
                        return GPSWatchFragment.newInstance((RecordTrack)o);
                    }else{
                        return new GPSWatchFragment();
                    }
                }else{
                    return new GPSWatchFragment();
                }
            case LOGIN_MW:
                return LoginMwFragment.newInstance();
            case LOGIN_FB:
                // Needs a String. Null or any other type returns null.
                if(o != null && o instanceof String)
                    return LoginFbFragment.newInstance((String)o);
                else
                    return null;
            case LOGIN_NEW:
                return LoginNewFragment.newInstance();
            case MAP:
                // The checks run in the order MwMap, TrainingRecord.Map, LatLng. Anything else,
                // null included, is cast to TrainingRecord, because instanceof is false for null
                // and the cast lets null through. Null therefore reaches the TrainingRecord
                // overload, and an unrelated type such as a String throws ClassCastException.
                if(o instanceof MwMap)
                    return MapFragment.newInstance((MwMap)o);
                else if (o instanceof TrainingRecord.Map)
                    return MapFragment.newInstance((TrainingRecord.Map)o);
                else if(o instanceof LatLng)
                    return MapFragment.newInstance((LatLng) o);
                else
                    return MapFragment.newInstance((TrainingRecord)o);
            case MAP_ABOUT:
                return MapAboutFragment.newInstance();
            case PICTURE:
                // TrainingRecord.Map is tested first. Everything else, null included, is cast to
                // TrainingRecord, so an unrelated type throws ClassCastException rather than
                // returning null.
                if(o instanceof TrainingRecord.Map)
                    return TakePictureFragment.newInstance((TrainingRecord.Map)o);
                else
                    return TakePictureFragment.newInstance((TrainingRecord)o);
            case SHARE_SELECT:
                // Both share-select identifiers require a Training from the contents package, not
                // a TrainingRecord. Passing a TrainingRecord returns null unless it is also a
                // Training, which the shown code does not establish.
                if(o instanceof Training)
                    return ShareSelectFragment.newInstance((Training)o);
                else
                    return null;
            case SHARE_SELECT_NEW:
                if(o instanceof Training)
                    return ShareSelectFragmentNew.newInstance((Training)o);
                else
                    return null;
            case SHARE_TEXT_TO_FB:
                // Accepts a TrainingRecord only. Null and other types return null.
                if(o instanceof TrainingRecord)
                    return ShareTextToFBFragment.newInstance((TrainingRecord)o);
                else
                    return null;
            case WALL:
                return WallFragment.newInstance();
            case WEB:
                if(o == null)
                    return null;
                // A String or a RecordTrack each reaches its own overload. Null and other types
                // return null.
                if(o instanceof String)
                    return WebFragment.newInstance((String)o);
                else if(o instanceof RecordTrack)
                    return WebFragment.newInstance((RecordTrack)o);
                else
                    return null;
            case TRAINING_PLAN:
                return TrainingPlanFragment.newInstance();
            case TRAINING_PLAN_DETAIL:
                // The Integer cast is unchecked, so a Long or String argument throws
                // ClassCastException. Null is passed on as a null Integer.
                return TrainingPlanDetailFragment.newInstance((Integer)o);
            case TRAINING_PLAN_SETUP:
                return TrainingPlanSetupFragment.newInstance();
            case REVIEW:
                return ReviewFragment.newInstance();
            case GROUP_LIST:
                return new GroupListFragment();
            case GROUP_DETAIL_NEW:
                if(o == null)
                    return null;
                // A Group or a String each reaches its own overload, in that order. Null and other
                // types return null.
                if(o instanceof Group)
                    return GroupDetailFragmentNew.newInstance((Group)o);
                if(o instanceof String)
                    return GroupDetailFragmentNew.newInstance((String)o);
                else
                    return null;
            case GROUP_CREATE:
                return new GroupCreateFragment();
            case GROUP_CREATE_PRIVACY:
                // Requires a Group. Null fails instanceof and returns null.
                if(o instanceof Group)
                    return GroupCreatePrivacyFragment.newInstance((Group)o);
                else
                    return null;
            case GROUP_FUNCTION_RANKING:
                // Requires a Group, the same check as GROUP_CREATE_PRIVACY. Anything else returns
                // null.
                if(o instanceof Group)
                    return GroupRankingFragment.newInstance((Group)o);
                else
                    return null;
            case MESSAGE_NEW:
                // A MyMessageChannel opens that channel. Null or any other type gets the
                // no-argument message fragment, so this case never returns null.
                if(o != null && o instanceof MyMessageChannel)
                    return MyMessageFragment.newInstance((MyMessageChannel)o);
                else
                    return MyMessageFragment.newInstance();
            case GROUP_FUNCTION_APPLICANT:
                // GROUP_FUNCTION_APPLICANT and GROUP_FUNCTION_INVITE both cast any non-null value
                // to Group without an instanceof check, so a non-Group throws ClassCastException.
                // Null selects the no-argument factory.
                if(o != null)
                    return GroupInviteVerifyFragment.newInstance((Group)o);
                else
                    return GroupInviteVerifyFragment.newInstance();
            case GROUP_FUNCTION_INVITE:
                if(o != null)
                    return GroupInviteFragment.newInstance((Group)o);
                else
                    return GroupInviteFragment.newInstance();
            case GROUP_FUNCTION_MEMBERS:
                // Unlike APPLICANT and INVITE above, members are guarded by instanceof, so a
                // non-Group returns null rather than throwing.
                if(o instanceof Group)
                    return GroupMembersFragment.newInstance((Group)o);
                else
                    return null;
            case GROUP_FUNCTION_NOTIFICATION:
                // GROUP_FUNCTION_NOTIFICATION and GROUP_FUNCTION_ANNOUNCE take a String, not a
                // Group, unlike the neighbouring group cases. A Group argument here returns null.
                if(o instanceof String)
                    return GroupNotificationFragment.newInstance((String)o);
                else
                    return null;
            case GROUP_FUNCTION_ANNOUNCE:
                if(o instanceof String)
                    return GroupAnnounceFragment.newInstance((String)o);
                else
                    return null;
            case GROUP_FUNCTION_SETUP:
                // Requires a Group. Null or any other type returns null.
                if(o instanceof Group)
                    return GroupSetupFragment.newInstance((Group)o);
                else
                    return null;
            case NORMAL_SETUP:
                return new NormalSetupFragment();
            case MY_RACES_LIST:
                // Null and non-Personal arguments both get the no-argument list, so only a
                // HomeFragment.Personal changes the result, and the case never returns null.
                if(o == null)
                    return MyRaceListFragment.newInstance();
                if(o instanceof HomeFragment.Personal)
                    return MyRaceListFragment.newInstance((HomeFragment.Personal)o);
                else
                    return MyRaceListFragment.newInstance();
            case GARMIN_CONNECT:
                return new GarminConnectFragment();
            case RUNSENSE:
                return new RunsenseFragment();
            case FRIEND_FRIENDS:
                // Uses the class's newInstanceForFriends factory rather than a plain newInstance,
                // and requires a String. Anything else returns null.
                if(o instanceof String)
                    return FriendListFragment.newInstanceForFriends((String)o);
                else
                    return null;
            case GROUP_FUNCTION_CHALLENGE_LIST:
                // The challenge list takes a String, as does CHALLENGE_CREATE below. Null and
                // other types return null.
                if(o instanceof String)
                    return GroupChallengeListFragment.newInstance((String)o);
                else
                    return null;
            case CHALLENGE_DETAIL:
                if(o == null)
                    return null;
                // A ChallengeInfo is checked before a String, and each reaches its own overload.
                // Null and other types return null.
                if(o instanceof ChallengeInfo)
                    return GroupChallengeDetailFragment.newInstance((ChallengeInfo)o);
                if(o instanceof String)
                    return GroupChallengeDetailFragment.newInstance((String)o);
                else
                    return null;
            case CHALLENGE_CREATE:
                // Requires a String. Null or any other type returns null.
                if(o instanceof String)
                    return GroupChallengeCreateFragment.newInstance((String)o);
                else
                    return null;
            case BEST_DOCUMENTARY:
                if(o == null)
                    return BestDocumentaryFragment.newInstance();
                // Null selects the no-argument factory, and RecordSummaryNewFragment.Data has its
                // own overload. Every other value is cast to HomeFragment.Personal without a
                // check, so a wrong type throws ClassCastException instead of returning null.
                if(o instanceof RecordSummaryNewFragment.Data)
                    return BestDocumentaryFragment.newInstance((RecordSummaryNewFragment.Data)o);
                else
                    return BestDocumentaryFragment.newInstance((HomeFragment.Personal) o);
            case SPORT_BEST_DETAIL:
                if(o == null)
                    return null;
                // After null is ruled out, InfoDetail is tested, and anything else is cast to
                // SportBestFragment.GetBestDetail without a check, so an unrelated type throws
                // ClassCastException.
                if(o instanceof SummaryInfoFragment.InfoDetail)
                    return SportBestDetailFragment.newInstance((SummaryInfoFragment.InfoDetail)o);
                else
                    return SportBestDetailFragment.newInstance((SportBestFragment.GetBestDetail)o);
            case MEDAL:
                if(o == null)
                    return null;
                // This older medal screen accepts only a HomeFragment.Personal and returns null
                // otherwise. MEDAL_NEW below accepts many more argument types.
                if(o instanceof HomeFragment.Personal)
                    return MedalFragment.newInstance((HomeFragment.Personal)o);
                else
                    return null;
            case SUMMARY_YEAR:
                if(o == null)
                    return SummaryYearFragment.newInstance();
                // Null and non-Data arguments both fall back to the no-argument factory, so this
                // case never returns null.
                if(o instanceof RecordSummaryNewFragment.Data)
                    return SummaryYearFragment.newInstance((RecordSummaryNewFragment.Data)o);
                else
                    return SummaryYearFragment.newInstance();

            case CONSECUTIVE_SPORT:
                if(o == null)
                    return ConsecutiveSportFragment.newInstance();
                // Same shape as SUMMARY_YEAR, but keyed on HomeFragment.Personal: only a Personal
                // is passed, and everything else gets the default fragment.
                if(o instanceof HomeFragment.Personal)
                    return ConsecutiveSportFragment.newInstance((HomeFragment.Personal)o);
                else
                    return ConsecutiveSportFragment.newInstance();

            case MORE_OPTION_NEW:
                // Ignores o entirely, as do the other cases below that call a factory with no
                // arguments.
                return MoreOptionFragmentNew.newInstance();

            case PRESENT_APP:
                return PresentAppFragment.newInstance();

            case CHAT_TAKE_PICTURE:
                if(o == null)
                    return ChatTakePictureFragment.newInstance();
                // A String is forwarded, and null or any other type gets the no-argument picture
                // fragment, so a fragment is always returned.
                if(o instanceof String)
                    return ChatTakePictureFragment.newInstance((String) o);
                else
                    return ChatTakePictureFragment.newInstance();

            case RACE_DETAIL_NEW:
                if(o == null)
                    return null;
                // A Race is checked before a String, and each reaches its own overload. Null and
                // other types return null.
                if(o instanceof Race)
                    return RaceDetailFragmentNew.newInstance((Race)o);
                if(o instanceof String)
                    return RaceDetailFragmentNew.newInstance((String)o);
                else
                    return null;

            case SUMMARY_INFO:
                if(o == null)
                    return null;
                // After null is ruled out, a RecordSummaryNewFragment.Data goes to its overload,
                // and any other value is cast to HomeFragment.Personal without a check. The result
                // is ClassCastException for a wrong type, matching BEST_DOCUMENTARY.
                if(o instanceof RecordSummaryNewFragment.Data)
                    return SummaryInfoFragment.newInstance((RecordSummaryNewFragment.Data)o);
                else
                    return SummaryInfoFragment.newInstance((HomeFragment.Personal) o);

            case MESSAGE_LIST:
                return MessageListFragment.newInstance();
            case RACE_RECORD_NEW:
                if(o == null)
                    return null;
                // Requires a Race. Null and other types return null, unlike RACE_RECORD above,
                // which casts without checking.
                if(o instanceof Race)
                    return RaceRecordEditFragmentNew.newInstance((Race)o);
                else
                    return null;

            case WEIGHT_MANAGE:
                return WeightManageFragment.newInstance();

            case EVENT_SHARE:
                if(o == null)
                    return null;
                // A String is tested before a TrainingRecord, and each has its own overload. Null
                // and other types return null.
                if(o instanceof String)
                    return EventShareFragment.newInstance((String)o);
                if(o instanceof TrainingRecord)
                    return EventShareFragment.newInstance((TrainingRecord)o);
                else
                    return null;
            case NEW_SHARE:
                return NewShareFragment.newInstance();

            case NEW_RACE:
                return RaceListFragmentNew.newInstance();

            case SETUP_RACE_CONDITION:
                return RaceConditionFragment.newInstance();

            case MW_MALL:
                return MwMallFragment.newInstance();

            case MW_MALL_DETAIL:
                if(o == null)
                    return null;
                // Requires a MallProduct. Null or any other type returns null.
                if(o instanceof MallProduct)
                    return MallProductDetailFragmentNew.newInstance((MallProduct)o);
                else
                    return null;
            case MW_MALL_MEMBER:
                return MwMallMemberFragment.newInstance();

            case MW_MALL_ORDER_LIST:
                return MallOrderListFragment.newInstance();

            case MW_MALL_GROUP_LIST:
                if(o == null)
                    return null;
                // A MallProduct is tested before a String, both building MwMallContentFragment
                // through different overloads. Null and other types return null.
                if(o instanceof MallProduct)
                    return MwMallContentFragment.newInstance((MallProduct)o);
                if(o instanceof String)
                    return MwMallContentFragment.newInstance((String)o);
                else
                    return null;
            case ACTIVE_ONLINE_RACE:
                return OnlineRaceListFragment.newInstance();
            case MY_COUPONS:
                return MyCouponsFragment.newInstance();
            case MALL_CART:
                return MallCartFragment.newInstance();
            case MALL_BILLING_INFO:
                if(o == null)
                    return null;
                // Requires a MallCartShip. Null or any other type returns null.
                if(o instanceof MallCartShip)
                    return MallBillingInfoFragment.newInstance((MallCartShip)o);
                else
                    return null;

            case MALL_PRODUCT_RATING:
                if(o == null)
                    return null;
                // Takes a String for the product to rate. Null or any other type returns null.
                if(o instanceof String)
                    return MallProductRatingFragment.newInstance((String)o);
                else
                    return null;
            case MALL_SEARCH_PRODUCT:
                return MallSearchFragment.newInstance();
            case MALL_CONTENT_LIST:
                if(o == null)
                    return null;
                // Requires a MallCategory. Null or any other type returns null.
                if (o instanceof MallCategory)
                    return MallContentListFragment.newInstance((MallCategory) o);
                else
                    return null;

            case MALL_ORDER_DETAIL:
                if(o == null)
                    return null;
                // Takes a String, not a Long, so a numeric order value must be converted before
                // the call or the result is null. MALL_ORDER_CONTENT below accepts both types.
                if(o instanceof String)
                    return MallOrderDetailFragment.newInstance((String) o);
                else
                    return null;

            case WATCH_SETTING_CONFIG:
                if (o == null)
                    return null;
                // Requires a WatchSettingConfig. Null or any other type returns null.
                if (o instanceof WatchSettingConfig) {
                    return WatchSettingFragment.newInstance((WatchSettingConfig) o);
                } else {
                    return null;
                }
            case WATCH_SETTING_CONFIG_DETAIL:
                if (o == null)
                    return null;
                // Takes a raw byte array, as AUTO_LAP does below. Null or any other type, a List
                // of bytes for instance, returns null.
                if (o instanceof byte[]) {
                    return WatchSettingDetailFragment.newInstance((byte[]) o);
                } else {
                    return null;
                }

            case WATCH_UPGRADE:
                // Unlike the two byte-array cases around it, this cast is unchecked. Null passes
                // through as a null array, and a non-array argument throws ClassCastException.
                return WatchUpgradeFragment.newInstance((byte[])o);

            case WATCH_SETTING_CONFIG_AUTO_LAP:
                if (o == null)
                    return null;
                if (o instanceof byte[]) {
                    // Same contract as WATCH_SETTING_CONFIG_DETAIL: a byte array or null.
                    return WatchSettingAutoLapFragment.newInstance((byte[]) o);
                } else {
                    return null;
                }
            case GOMORE_SUMMARY:
                return GomoreSummaryFragment.newInstance();
            case DEBUG_INFO:
                if (o == null)
                    return null;
                // Requires a boxed Integer, which is unboxed by the (int) cast. A Long such as 3L
                // fails instanceof and returns null.
                if (o instanceof Integer) {
                    return DebugFragment.newInstance((int)o);
                } else {
                    return null;
                }

            case MY_BIKES:
                if(o == null)
                    return new BikesFragment();
                // A String is forwarded to the factory. Null or any other type builds a default
                // BikesFragment with its public constructor, so this case never returns null.
                if(o instanceof String)
                    return BikesFragment.newInstance((String)o);
                else
                    return new BikesFragment();

            case UPLOAD_RECORDS:
                if(o == null)
                    return null;
                // Any ArrayList passes, whatever its element type, because generic element types
                // are erased at runtime. A LinkedList or another List returns null.
                if(o instanceof ArrayList)
                    return UploadRecordsFragment.newInstance((ArrayList) o);
                else
                    return null;

            case CHECK_UPLOAD_TRACK:
                return new CheckUploadTrackFragment();

            case DOWNLOAD_RECORD_TRACK:
                if(o == null)
                    return null;
                // Needs an Integer, unboxed by the (int) cast. A Long or a String returns null.
                if(o instanceof Integer)
                    return RecordTrackFragment.newInstance((int)o);
                else
                    return null;

            case RACE_WAY:
                if(o == null)
                    return null;
                // Needs a boxed Long. For example, passing 42L reaches the factory as 42, but
                // passing 42, which autoboxes to Integer, fails instanceof and returns null.
                if(o instanceof Long)
                    return RacewayFragment.newInstance((long)o);
                else
                    return null;
            case RACE_WAY_RANKING:
                if(o == null)
                    return null;
                // Requires a Raceway. Null or any other type returns null.
                if(o instanceof Raceway)
                    return RacewayRankingFragment.newInstance((Raceway)o);
                else
                    return null;

            case MEDAL_NEW:
                if(o == null)
                    return MedalFragmentNew.newInstance();
                // Null gives the no-argument medal page. Otherwise the types are tried in the
                // order MedalOwner, OsmRankData, ClimbPhoto, UserBasicInfo, and any other type
                // also falls back to the no-argument page, so this case never returns null.
                if(o instanceof MedalOwner)
                    return MedalFragmentNew.newInstance((MedalOwner) o);
                else if(o instanceof OsmRankData) {
                    // Build the medal owner from the ranking entry
                    UserBasicInfo userBasicInfo = new UserBasicInfo();
                    OsmRankData osmRankData = (OsmRankData) o;
                    // The ranking entry's uid is parsed as a base-10 long; for example, "1024"
                    // becomes 1024L. A null, empty or non-numeric uid makes Long.parseLong throw
                    // NumberFormatException, which propagates out of getFragment.
                    userBasicInfo.setUid(Long.parseLong(osmRankData.uid));
                    userBasicInfo.setName(osmRankData.user_name);
                    userBasicInfo.setIcon(osmRankData.user_icon);
                    return MedalFragmentNew.newInstance(userBasicInfo);
                } else if (o instanceof ClimbPhoto) {
                    // A ClimbPhoto goes straight to its own factory overload rather than being
                    // converted into a UserBasicInfo like OsmRankData above.
                    return MedalFragmentNew.newInstance((ClimbPhoto) o);
                } else if (o instanceof UserBasicInfo) {
                    return MedalFragmentNew.newInstance((UserBasicInfo) o);
                } else {
                    return MedalFragmentNew.newInstance();
                }

            case PEAK_PAGE:
                if(o == null)
                    return null;
                // A Medal, a String and a Long each choose a differently named factory. The String
                // goes to newInstanceMapMedal and the Long to newInstanceMapPeak, so the
                // argument's type decides which page variant is built. Null and other types return
                // null.
                if(o instanceof Medal)
                    return PeakPageFragment.newInstance((Medal)o);
                if(o instanceof String)
                    return PeakPageFragment.newInstanceMapMedal((String)o);
                if(o instanceof Long)
                    return PeakPageFragment.newInstanceMapPeak((Long) o);
                else
                    return null;
            case PEAK_RANKING:
                if(o == null)
                    return null;
                // The checks run in the order Medal, raw ArrayList, JSONObject, each with its own
                // factory. A JSONArray or any other type returns null.
                if(o instanceof Medal)
                    return PeakRankingFragment.newInstance((Medal)o);
                if(o instanceof ArrayList)
                    return PeakRankingFragment.newInstanceArr((ArrayList)o);
                if( o instanceof JSONObject)
                    return PeakRankingFragment.newInstanceObj((JSONObject) o);
                else
                    return null;
            case HIKING_HOME:
                return HikingHomeFragment.newInstance();
            case TRACK_SUMMARY:
                if(o == null)
                    return null;
                // Requires a HikingTrackSummary. Null or any other type returns null.
                if(o instanceof HikingTrackSummary)
                    return TrackSummaryFragment.newInstance((HikingTrackSummary) o);
                else
                    return null;
            case UPLOAD_GPX_TRACKS:
                return GPXTracksFragment.newInstance();
            case POPULAR_TRACKS:
                return PopularTracksFragment.newInstance();
            case PEAK_RECORDS:
                // PEAK_RECORDS and PEAK_RECORDS_USE_DEFINE_ID both need a boxed Long but call
                // different factories, newInstance and newInstanceMedal. The same number therefore
                // builds different fragments depending on the id, and an Integer returns null for
                // both.
                if(o instanceof Long)
                    return PeakRecordsFragment.newInstance((long)o);
                else
                    return null;
            case PEAK_RECORDS_USE_DEFINE_ID:
                if(o instanceof Long)
                    return PeakRecordsFragment.newInstanceMedal((long)o);
                else
                    return null;
            case PEAK_RECORDS_DETAIL:
                // Requires a String. Null or any other type returns null.
                if(o instanceof String)
                    return PeakRecordDetailFragment.newInstance((String)o);
                else
                    return null;
            case LEADERBOARD:
                return LeaderboardWallFragment.newInstance();
            case TOP_SHOT_WALL:
                // Ignores o and uses the newInstanceN factory rather than newInstance.
                return ClimbPhotoWallFragment.newInstanceN();
            case TOP_SHOT_LIST:
                // Any ArrayList passes regardless of element type, as with UPLOAD_RECORDS. Null
                // and other collection types return null.
                if(o == null)
                    return null;
                else if(o instanceof ArrayList)
                    return ClimbPhotoListFragment.newInstance((ArrayList) o);
                else
                    return null;
            case HOT_ROUTES:
                return HotRouteFragment.newInstance();
            case ROUTES_DETAIL:
                // Requires a HotRoute. Null or any other type returns null.
                if(o instanceof HotRoute)
                    return RouteDetailFragment.newInstance((HotRoute)o);
                else
                    return null;
            case TOP_SHOT_DETAIL:
                // TOP_SHOT_DETAIL and TOP_SHOT_MSG take the same ClimbPhoto but build different
                // classes: ClimbPhotoFragment here and MessageFragment below. Null or any other
                // type returns null for both.
                if(o instanceof ClimbPhoto)
                    return ClimbPhotoFragment.newInstance((ClimbPhoto) o);
                else
                    return null;
            case TOP_SHOT_MSG:
                if(o instanceof ClimbPhoto)
                    return MessageFragment.newInstance((ClimbPhoto) o);
                else
                    return null;
            case MEDAL_MISSION:
                // Requires a String. Null or any other type returns null.
                if(o instanceof String)
                    return MissionFragment.newInstance((String)o);
                else
                    return null;
            case FITNESS_HISTORY:
                // The String cast is unchecked, so null is passed on as null and a non-String
                // argument throws ClassCastException.
                return FitnessHistoryFragment.newInstance((String)o);
            case SHIP_DETAIL:
                // Requires a boxed Long. An Integer shipment value such as 7 returns null, while
                // 7L builds the fragment.
                if(o instanceof Long) {
                    return ShipDetailFragment.newInstance((Long) o);
                }
                return null;
            case VERIFY_CODE_NEW:
                // VERIFY_CODE_NEW and SELECT_LOGIN_USER each require a String and return null
                // otherwise.
                if(o instanceof String) {
                    return VerifyCodeNewFragment.newInstance((String)o);
                }
                return null;
            case SELECT_LOGIN_USER:
                if(o instanceof String) {
                    return SelectLoginUserFragment.newInstance((String)o);
                }
                return null;
            case MW_MALL_WISH_LIST:
                return MwMallWishListFragment.newInstance();

            case MALL_ORDER_CONTENT:
                // A String goes to newInstance and a Long to newInstanceOld, so the argument type
                // picks which factory runs. Null, an Integer or any other type returns null.
                if (o == null)
                    return null;
                if (o instanceof String)
                    return OrderContentFragment.newInstance((String) o);
                else if (o instanceof Long)
                    return OrderContentFragment.newInstanceOld((Long) o);
                else
                    return null;

            case ACTIVITY_FEEDS_SEGMENT:
                return ActivityFeedSegment.newInstance();

            // Reached by any FragID without a case in this switch, for example NONE, START,
            // GPSWATCH_NEW, LOGOUT, MW_MALL_ORDER_DETAIL and VERIFY_MAIL. The argument o is
            // ignored, and null is returned.
            default:
                return null;

        }

    }
}
