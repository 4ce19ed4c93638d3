/*
 * Builds the header panel for one hiking club, showing its logo, total distance, a row of function
 * buttons, a status area that depends on the user's level in the club, and the shared challenges
 * the club has joined. The Group passed to the constructor supplies the id, password, level and
 * child count, and these decide which buttons and status controls appear. Button presses and
 * challenge taps go to a GroupInfoViewListener as FragID values or ChallengeInfo objects. Join,
 * leave, reply and fetch work runs in task objects whose callbacks update the UI. A local
 * "PREF_REFRESH_CLUBINFO" broadcast, sent here after status changes and caught by a receiver
 * registered on demand, reloads applicants and challenges.
 */
package com.miviria.hikingmap.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ChallengeInfo;
import com.miviria.hikingmap.datas.ClubApplicants;
import com.miviria.hikingmap.datas.Group;
import com.miviria.hikingmap.frgs.DialogFragmentPassword;
import com.miviria.hikingmap.frgs.SimpleConfirmDialogFragment;
import com.miviria.hikingmap.frgs.utils.ClubStatusUpdateTask;
import com.miviria.hikingmap.frgs.utils.ClubStatusUpdateTask.ClubStatus;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetClubApplicantTask;
import com.miviria.hikingmap.frgs.utils.GetMyChallengesTask;
import com.miviria.hikingmap.frgs.utils.ReplyClubInviteTask;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

/**
 * 最上方的 Group 資訊介面, 包含群組圖片、累積總里程等資訊.
 */
public class GroupInfoView extends RelativeLayout
                           implements ReplyClubInviteTask.ReplyDelegate,
                                      GetClubApplicantTask.TaskCallback {
    private static final String TAG = "GroupInfoView";
    private RelativeLayout parentLayout;
    /**
     * Content of the More popup; created in initMoreFrame and shown only through mPopupWindow,
     * never added to this layout directly.
     */
    GroupMoreFunctionView groupMoreFunctionView;

    // UI.
    private RelativeLayout groupInfoItem;               // 最外層 Layout.
    private BezelImageView groupInfoLogo;               // Group 圖片.
    private MwTextView groupInfoDistance;               // 累積里程.
    private Button groupInfoStatus;                     // 狀態.
    private RelativeLayout layoutFunctionFrame;         // 操作按鍵背景.
    private RadioGroup groupInfoFunctions;              // 按鍵群組.
    private RadioButton groupInfoRanking,               // 按鍵: 排行榜.
                        groupInfoChallenge,             // 按鍵: 挑戰活動.
                        groupInfoChat,                  // 按鍵: 聊天室.
                        groupInfoAnnounce,              // 按鍵: 公告.
                        groupInfoMore;                  // 按鍵: 更多.
    private LinearLayout groupInfoStatusBar;            // 隊友驗證按鍵背景.
    private Button groupInfoConfirmVerify,              // 隊友驗證: 接受.
                   groupInfoConfirmRefuse;              // 隊友驗證: 拒絕.
    private TextView groupInfoApplicantTip;             // 審核提示.
    private RelativeLayout groupInfoNeedVerify;         // 需要驗證 Frame.
    private LinearLayout groupInfoChallengeGot;         // 已加入的共同累積挑戰.
    private ChallengeGotView challengeGotView;          // 共同累積挑戰資訊 CELL.
    /**
     * Created once in initMoreFrame; its dismiss listener resets the check state of the function
     * row.
     */
    private PopupWindow mPopupWindow;
    /**
     * May be null; every use checks for null first, so events are dropped until a listener is set.
     */
    private GroupInfoViewListener listener;             // Listener.

    // VAR.
    private String clubId = "";
    /**
     * A null value means no password: the join button skips the password dialog, and a successful
     * join then shows the under-review state instead of the member layout.
     */
    private String clubPassword = "";
    private Group mGroup;                               // 隊伍資料物件.
    /**
     * Read from the group in initViews. Levels 0 to 2 hide most function buttons, while 1, 2, 3
     * and 10 choose specific status bar layouts.
     */
    private int levelInClub = -1;                       // 所屬權限.
    /**
     * A nonzero value means initStatusBar is never called from initViews and the More button is
     * hidden.
     */
    private int childNumber = 0;
    private Context mContext;

    /**
     * Tracks whether verifyReceiver is registered, so register and unregister are not repeated
     * across attach, detach and re-creation.
     */
    private boolean isRegisterVerifyReceiver = false;
    /**
     * Null until the applicant frame or the challenge button is first used; each such use builds a
     * new one in initVerifyReceiver.
     */
    private BroadcastReceiver verifyReceiver;
    
    /**
     * Callbacks to the hosting screen. This view never navigates by itself; it only reports the
     * chosen challenge or function, or that membership ended after a leave or a refused reply.
     */
    public interface GroupInfoViewListener {
        // 進入挑戰資訊.
        void onClick(ChallengeInfo challengeInfo);
        // 功能鍵按下.
        void onClickFunction(FragID id);
        // 通知退會.
        void confirmRefused();
    }

    /**
     * Can be set at any time; events that arrive earlier are ignored.
     */
    public void setGroupInfoViewListener(GroupInfoViewListener listener) {
        this.listener = listener;
    }

    /**
     * 指定 Group 創建一個 GroupInfo view.
     */
    public GroupInfoView(Context context, AttributeSet attrs, Group group) {
        super(context, attrs);
        // Inflation must come first because findViews looks up children of the inflated layout.
        inflate(getContext(), R.layout.view_group_info, this);

        // mContext must be set before findViews, since initMoreFrame, called at the end of
        // findViews, builds the popup content with it.
        mContext = context;
        mGroup = group;
        clubId = group.getClub_id();
        clubPassword = mGroup.getClub_pw();
        // These cached values must be in place before initViews, which reads childNumber, and
        // before any join, which reads clubPassword.
        childNumber = mGroup.getChild_number();
        findViews();
        initViews();
    }

    /**
     * 取出 View 佈局中的物件.
     */
    private void findViews() {
        groupInfoItem = (RelativeLayout) findViewById(R.id.viewGroupInfo_item);
        groupInfoLogo = (BezelImageView) findViewById(R.id.viewGroupInfo_logo);
        groupInfoDistance = (MwTextView) findViewById(R.id.viewGroupInfo_distance);
        groupInfoStatus = (Button) findViewById(R.id.viewGroupInfo_status);
        layoutFunctionFrame = (RelativeLayout) findViewById(R.id.viewGroupInfo_functionFrame);
        groupInfoFunctions = (RadioGroup) findViewById(R.id.viewGroupInfo_functionGroup);
        groupInfoRanking = (RadioButton) findViewById(R.id.viewGroupInfo_buttonRanking);
        groupInfoChallenge = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChallenge);
        groupInfoChat = (RadioButton) findViewById(R.id.viewGroupInfo_buttonChat);
        groupInfoAnnounce = (RadioButton) findViewById(R.id.viewGroupInfo_announce);
        groupInfoMore = (RadioButton) findViewById(R.id.viewGroupInfo_buttonMore);
        groupInfoStatusBar = (LinearLayout) findViewById(R.id.viewGroupInfo_statusBar);
        groupInfoConfirmVerify = (Button) findViewById(R.id.viewGroupInfo_statusVerify);
        groupInfoConfirmRefuse = (Button) findViewById(R.id.viewGroupInfo_statusRefuse);
        groupInfoNeedVerify = (RelativeLayout) findViewById(R.id.viewGroupInfo_needVerify);
        groupInfoApplicantTip = (TextView) findViewById(R.id.viewGroupInfo_applicantTip);
        groupInfoChallengeGot = (LinearLayout) findViewById(R.id.viewGroupInfo_challenges);
        // Runs last because it anchors the popup content below layoutFunctionFrame, which must
        // already be found.
        initMoreFrame();
    }

    /**
     * View 初始設定.
     * Group 資料操作初始化.
     * UI 初始設定.
     */
    private void initViews() {
        // 隱藏 Challenge 鍵.
        groupInfoChallenge.setVisibility(View.GONE);

        // Functions.
        levelInClub = mGroup.getLevel_in_club();
        // updateFunctions assigns the Challenge button's visibility again from the level, so the
        // final state of that button comes from there.
        updateFunctions(levelInClub);

        // childNumber 為 0 時才設定 StatusBar.
        if (childNumber == 0) {
            // Example: level 2 with childNumber 0 shows the accept and refuse buttons; with a
            // nonzero childNumber the status bar keeps its layout default.
            initStatusBar(levelInClub);
        }

        // Distance.
        groupInfoDistance.setText(String.format("%d km", mGroup.getClub_total_distance()));
        // The text above formats the total as an integer, so 42 becomes "42 km".
        groupInfoDistance.setTypeface(UtilsMgr.getAvenirTf(mContext));

        // Logo.
        String logoUrl = mGroup.getClub_logo();
        // A null or empty URL skips loading and leaves whatever image the layout sets.
        if (logoUrl != null && !TextUtils.isEmpty(logoUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(logoUrl, groupInfoLogo, UtilsMgr.getDisplayOptions(), null);
        }

        // Functions action listener for ranking、challenge、chat、announce.
        setTouchHandle(groupInfoRanking);
        // These buttons navigate through setTouchHandle's touch listener rather than a click
        // listener, so the FragID comes from which RadioGroup button is checked.
        setTouchHandle(groupInfoChallenge);
        setTouchHandle(groupInfoChat);
        setTouchHandle(groupInfoAnnounce);

        // More uses a click listener instead. It stays checked while the popup is open, and the
        // popup's dismiss listener unchecks it.
        groupInfoMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                groupInfoMore.setChecked(true);
                // Shows the menu below the More button, shifted 10 pixels down.
                mPopupWindow.showAsDropDown(v, 0, 10);
            }
        });

        // 待審核提示.
        groupInfoNeedVerify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickFunction(FragID.GROUP_FUNCTION_APPLICANT);
                    // Registering here means that a later PREF_REFRESH_CLUBINFO broadcast reloads
                    // applicants and challenges. This happens only when a listener is set.
                    initVerifyReceiver();
                }
            }
        });
    }


    private void initVerifyReceiver() {
        // Drops any earlier receiver first, so repeated taps leave a single registered instance.
        unregisterVerifyReceiver();
        verifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null) {
                    if (action.equals("PREF_REFRESH_CLUBINFO")) {
                        // Both fetches run on every refresh, including refreshes that this view
                        // sends to itself through sendBroadcastRefreshClub.
                        getClubApplicant();
                        getMyChallenges();
                    }
                }
            }
        };
        registerVerifyReceiver();
    }

    private void registerVerifyReceiver() {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(verifyReceiver,
                new IntentFilter("PREF_REFRESH_CLUBINFO"));
        // Set after registering so unregisterVerifyReceiver knows there is something to remove.
        isRegisterVerifyReceiver = true;
    }

    private void unregisterVerifyReceiver() {
        if (isRegisterVerifyReceiver) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(verifyReceiver);
            isRegisterVerifyReceiver = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach only if a receiver was created earlier; before first use
        // there is nothing to register.
        if (verifyReceiver != null && !isRegisterVerifyReceiver) {
            registerVerifyReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops refreshes while the view is off the window;
        // onAttachedToWindow registers the receiver again.
        unregisterVerifyReceiver();
        super.onDetachedFromWindow();
    }

    private void initMoreFrame() {
        // Built in code with null attrs; the callbacks below route each menu pick to the listener.
        groupMoreFunctionView = new GroupMoreFunctionView(mContext, null);
        groupMoreFunctionView.setOnViewClickListener(
                new GroupMoreFunctionView.ViewClickListener() {
                    @Override
                    public void member() {
                        // ClubInfo 存在時才進入.
                        if (mGroup.getClubInfo() != null) {
                            // Members and setup are ignored until the group has ClubInfo.
                            // Dismissing the popup first also resets the function row through the
                            // dismiss listener.
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            if (listener != null) {
                                listener.onClickFunction(FragID.GROUP_FUNCTION_MEMBERS);
                            }
                        }
                    }

                    @Override
                    public void notifySetup() {
                        // 通知設定 Push Notification.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        if (listener != null) {
                            listener.onClickFunction(FragID.GROUP_FUNCTION_NOTIFICATION);
                        }
                    }

                    @Override
                    public void invite() {
                        // Invite.
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        if (listener != null) {
                            listener.onClickFunction(FragID.GROUP_FUNCTION_INVITE);
                        }
                    }

                    @Override
                    public void leaveClub() {
                        // The popup stays open here; it is dismissed only after a successful
                        // CLUB_LEAVE in clubJoinOrLeave.
                        displayConfirmDialog();
                    }

                    @Override
                    public void setup() {
                        // ClubInfo 存在時才進入.
                        if (mGroup.getClubInfo() != null) {
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            if (listener != null) {
                                listener.onClickFunction(FragID.GROUP_FUNCTION_SETUP);
                            }
                        }
                    }
                });
        LayoutParams params = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, layoutFunctionFrame.getId());
        groupMoreFunctionView.setLayoutParams(params);

        // The last argument makes the popup focusable; it spans the full width and wraps its
        // height.
        mPopupWindow = new PopupWindow(groupMoreFunctionView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background, even one with no bitmap, works with setOutsideTouchable so that
        // touches outside the popup can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a menu pick, an outside touch or a leave,
                // so More never stays checked after the popup closes.
                groupInfoMore.setChecked(false);
                groupInfoFunctions.clearCheck();
            }
        });
    }

    // 輸入密碼加入社團.
    private void displayPasswordDialog() {
        // mContext must be an MWMainActivity; for any other context this cast throws
        // ClassCastException.
        FragmentTransaction ft = ((MWMainActivity) mContext).
                getSupportFragmentManager().beginTransaction();
        DialogFragmentPassword passwordDialog = new DialogFragmentPassword();
        // The dialog gets the club password and reports success through onConfirmPass, which
        // starts the join.
        passwordDialog.setConfirmPassword(mContext, clubPassword);
        passwordDialog.setConfirmListener(new DialogFragmentPassword.ConfirmListener() {
            @Override
            public void onConfirmPass() {
                clubJoinOrLeave(ClubStatus.CLUB_JOIN);
            }
        });
        passwordDialog.show(ft, "DialogFragmentPassword");
    }

    // Wanna leave?
    private void displayConfirmDialog() {
        FragmentTransaction ft = ((MWMainActivity) mContext).
                getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialog = new SimpleConfirmDialogFragment();
        confirmDialog.setDisplayContent(mContext.getString(R.string.dlg_msg_leave_club),
                null, null);
        confirmDialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirmed) {
                // Cancelling does nothing; only a confirmation sends CLUB_LEAVE.
                if (isConfirmed) {
                    clubJoinOrLeave(ClubStatus.CLUB_LEAVE);
                }
            }
        });
        confirmDialog.show(ft, "SimpleConfirmDialogFragment");
    }

    /**
     * 取得未審核的隊員名單
     */
    private void getClubApplicant() {
        // This view is the delegate, so results arrive in onFinish(ArrayList<ClubApplicants>).
        GetClubApplicantTask getClubApplicantTask = new GetClubApplicantTask(mContext, mGroup, null);
        getClubApplicantTask.delegate = this;
        getClubApplicantTask.execute();
    }

    // Touch event handle.
    private void setTouchHandle(final RadioButton button) {
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Checking on press marks this button in the RadioGroup so that
                        // functionClick can tell which button was used.
                        button.setChecked(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // There is no break here, so execution falls into the cancel branch and
                        // unchecks the button. functionClick must run first because it reads the
                        // checked id before it is cleared.
                        functionClick();
                    case MotionEvent.ACTION_CANCEL:
                        button.setChecked(false);
                        // A cancel alone unchecks without navigating, and up or cancel both leave
                        // the row unselected between presses.
                        groupInfoFunctions.clearCheck();
                        break;
                }
                // Returning true consumes every event, so the RadioButton's own click handling
                // never runs.
                return true;
            }
        });
    }

    /**
     * 狀態按鍵初始設定.
     */
    private void initStatusBar(int mStatus) {
        // Shown first; the member branch hides it again.
        groupInfoStatusBar.setVisibility(View.VISIBLE);
        switch (mStatus) {
            // Replies "1" and "2" go to replyClubInvite; the outcome arrives in replyCallback.
            case 2:
                // 審核.
                groupInfoConfirmVerify.setVisibility(View.VISIBLE);
                groupInfoConfirmRefuse.setVisibility(View.VISIBLE);
                groupInfoStatus.setVisibility(View.GONE);
                groupInfoConfirmVerify.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyClubInvite("1");
                    }
                });
                groupInfoConfirmRefuse.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyClubInvite("2");
                    }
                });
                break;
            case 1:
                // 審核中.
                groupInfoConfirmVerify.setVisibility(View.GONE);
                groupInfoConfirmRefuse.setVisibility(View.GONE);
                groupInfoStatus.setVisibility(View.VISIBLE);
                // While under review, the status button only shows text and cannot be pressed.
                groupInfoStatus.setClickable(false);
                groupInfoStatus.setText(mContext.
                        getString(R.string.mwgroup_club_status_under_review));
                break;
            case 3:
            // Members get no status bar but load the pending applicant count and the joined
            // challenges at once.
            case 10:
                // 會員.
                groupInfoStatusBar.setVisibility(View.GONE);
                getClubApplicant();
                getMyChallenges();
                break;
            // Any other level, such as 0, offers a join button. For example, with a null
            // clubPassword a tap calls clubJoinOrLeave(CLUB_JOIN) directly; otherwise the password
            // dialog comes first.
            default:
                // Non-member.
                groupInfoConfirmVerify.setVisibility(View.GONE);
                groupInfoConfirmRefuse.setVisibility(View.GONE);
                groupInfoStatus.setVisibility(View.VISIBLE);
                groupInfoStatus.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clubPassword != null) {
                            displayPasswordDialog();
                        } else {
                            clubJoinOrLeave(ClubStatus.CLUB_JOIN);
                        }
                    }
                });
                break;
        }
    }

    /**
     * 取得一個組隊活動資料.
     */
    private void getMyChallenges() {
        // Fetches by clubId; the result reaches displayMyChallenges through the callback.
        GetMyChallengesTask getMyChallengesTask = new GetMyChallengesTask(mContext, clubId);
        getMyChallengesTask.setTaskCallback(new GetMyChallengesTask.TaskCallback() {
            @Override
            public void onFinish(ArrayList<ChallengeInfo> challengeInfos) {
                displayMyChallenges(challengeInfos);
            }
        });
        getMyChallengesTask.execute();
    }

    /**
     * 取回組隊資料後, 更新介面上 Group Status 資訊.
     * 主要是顯示目前進行中的組隊挑戰.
     *
     * @param challengeInfos 進行中的挑戰資料結果.
     */
    private void displayMyChallenges(ArrayList<ChallengeInfo> challengeInfos) {
        // Old cells are removed even when the new result is empty, so a refresh can clear the
        // list.
        if (groupInfoChallengeGot.getChildCount() > 0) {
            groupInfoChallengeGot.removeAllViews();
        }
        // On a null or empty result the container keeps its current visibility.
        if (challengeInfos == null || challengeInfos.size() <= 0) {
            return;
        }
        groupInfoChallengeGot.setVisibility(View.VISIBLE);
        for (ChallengeInfo challengeInfo : challengeInfos) {
            int status = challengeInfo.getChallengeStatus();
            // 只顯示沒有 Header 且狀態為 1 的挑戰.
            if (challengeInfo.getChallengeHeader() == null
                    && status == 1) {
                // Example: for three results with statuses 1, 1 and 2, where the first has a
                // header, only the second gets a cell. challengeGotView ends up referring to the
                // last cell added.
                challengeGotView = new ChallengeGotView(mContext, null, challengeInfo);
                challengeGotView.setViewListener(new ChallengeGotView.ViewListener() {
                    @Override
                    public void onClick(ChallengeInfo challengeInfo) {
                        // Each cell reports taps through enterChallenge to the listener.
                        enterChallenge(challengeInfo);
                    }
                });
                groupInfoChallengeGot.addView(challengeGotView);
            }
        }
    }

    private void enterChallenge(ChallengeInfo challengeInfo) {
        if (listener != null) {
            listener.onClick(challengeInfo);
        }
    }

    /**
     * 依 level 更新功能鍵狀態.
     * ChildNumber 不為 0 時, 隱藏 More 鍵.
     *
     * @param level 目前所屬 level.
     */
    private void updateFunctions(int level) {
        switch (level) {
            case 0:
            case 1:
            case 2:
                // INVISIBLE keeps the space of these buttons in the row; higher levels, such as 3
                // after a join, show them.
                groupInfoChallenge.setVisibility(View.INVISIBLE);
                groupInfoAnnounce.setVisibility(View.INVISIBLE);
                groupInfoMore.setVisibility(View.INVISIBLE);
                break;
            default:
                groupInfoChallenge.setVisibility(View.VISIBLE);
                groupInfoAnnounce.setVisibility(View.VISIBLE);
                groupInfoMore.setVisibility(View.VISIBLE);
        }
        // Applied after the level switch, so a nonzero childNumber hides More even at member
        // levels, and GONE also removes its space.
        if (childNumber != 0) {
            groupInfoMore.setVisibility(View.GONE);
        }
    }

    /**
     * 加入或離開 Club.
     *
     * @param status 狀態值.
     */
    private void clubJoinOrLeave(final ClubStatus status) {
        ClubStatusUpdateTask clubStatusUpdateTask =
                new ClubStatusUpdateTask(mContext, clubId, status, "");
        clubStatusUpdateTask.setDelegate(new ClubStatusUpdateTask.TaskDelegate() {
            @Override
            public void onFinish(ClubStatus status, boolean isSuccess) {
                switch (status) {
                    case CLUB_LEAVE:
                        // A failed leave only logs; the popup stays open and the listener is not
                        // told.
                        if (!isSuccess) {
                            Log.d(TAG, "CLUB_LEAVE failed.");
                            break;
                        }
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        // The refresh broadcast goes out before the host is notified through
                        // confirmRefused.
                        sendBroadcastRefreshClub();
                        if (listener != null) {
                            listener.confirmRefused();
                        }
                        break;
                    default:
                        // Join club.
                        if (isSuccess) {
                            if (clubPassword != null) {
                                initStatusBar(3);
                                updateFunctions(3);
                                sendBroadcastRefreshClub();
                            } else {
                                initStatusBar(1);
                                sendBroadcastRefreshClub();
                            }
                        } else {
                            Log.d(TAG, "CLUB_JOIN failed.");
                        }
                }
            }
        });
        clubStatusUpdateTask.execute();
    }

    /**
     * 回覆加入請求.
     *
     * @param reply 1 同意加入要求; 2 拒絕要求.
     */
    private void replyClubInvite(String reply) {
        // The reply string passes through the task and comes back in replyCallback together with
        // the success flag.
        ReplyClubInviteTask replyClubInviteTask =
                new ReplyClubInviteTask(mContext, clubId, reply, null);
        replyClubInviteTask.delegate = this;
        replyClubInviteTask.execute();
    }

    @Override
    public void replyCallback(boolean isSuccess, String reply) {
        // Unsuccessful replies change nothing in the view.
        if (isSuccess) {
            if (reply == "1") {
                initStatusBar(3);
                updateFunctions(3);
                sendBroadcastRefreshClub();
            } else {
                sendBroadcastRefreshClub();
                if (listener != null) {
                    listener.confirmRefused();
                }
            }
        }
    }

    /**
     * 待審核人數更新.
     */
    @Override
    public void onFinish(ArrayList<ClubApplicants> applicantsList) {
        // Example: three pending applicants make the verify frame visible with 3 formatted into
        // the tip, while zero hides the frame.
        int number = applicantsList.size();
        if (number > 0) {
            groupInfoNeedVerify.setVisibility(View.VISIBLE);
            groupInfoApplicantTip.setText(String.format(
                    mContext.getString(R.string.mwgroup_club_applicant_tip), number));
        } else {
            groupInfoNeedVerify.setVisibility(View.GONE);
        }
    }

    /**
     * Action button click handler.
     */
    private void functionClick() {
        if (listener != null) {
            FragID fragID;
            // Reads the button checked by the touch handler's ACTION_DOWN. Ranking, and any id not
            // matched here, go to the default case.
            switch (groupInfoFunctions.getCheckedRadioButtonId()) {
                case R.id.viewGroupInfo_announce:
                    fragID = FragID.GROUP_FUNCTION_ANNOUNCE;
                    break;
                case R.id.viewGroupInfo_buttonChallenge:
                    // 挑戰進入時, 註冊 Broadcast.
                    initVerifyReceiver();
                    fragID = FragID.GROUP_FUNCTION_CHALLENGE_LIST;
                    break;
                case R.id.viewGroupInfo_buttonChat:
                    fragID = FragID.MESSAGE_NEW;
                    break;
                default:
                    // 預設進入排行榜.
                    fragID = FragID.GROUP_FUNCTION_RANKING;
            }
            listener.onClickFunction(fragID);
        }
    }

    private void sendBroadcastRefreshClub() {
        Intent intent = new Intent();
        // This is the same action the view's own receiver listens for, so when that receiver is
        // registered it refreshes this view too.
        intent.setAction("PREF_REFRESH_CLUBINFO");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
