/*
 * Decides at start, from the stored sign-in state, whether the user sees the dashboard under the
 * tab bar or the login screen. It then routes every later request for a screen through show, with
 * showRoot clearing the back stack first. Tab clicks, app-command broadcasts, notification intents
 * and shared GPX files all end in those two calls. onCreate must create _pref before
 * super.onCreate and start the background thread before any screen is shown. The background thread
 * runs dispatchMsg for each Message and hands UI work back through _ui_h. The _frags list is the
 * one piece of state that thread shares with the rest, so every access to it takes its monitor.
 */
package com.miviria.hikingmap;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.frgs.WallFragment;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetAppUpgradeNoticeTask;
import com.miviria.hikingmap.frgs.utils.GetEventTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.PutHikingTrackTask;
import com.miviria.hikingmap.frgs.utils.SetLoginTimeTask;
import com.miviria.hikingmap.frgs.utils.TrUploaderTask;
import com.miviria.hikingmap.services.gcm.GCMNotification;
import com.miviria.hikingmap.services.gcm.MyFcmListenerService;
import com.miviria.hikingmap.services.gcm.RegistrationIntentService;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.MsgConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The start: a content frame with the tab bar below it (start, wall, group, notification, me,
 * more). Signed in, it opens the home screen; signed out, the login screen. Every screen comes from
 * FragUtils. Live screens register through addFrag; a Message sent to the background handler
 * reaches the fragment whose msgId() equals its arg2, and the app-wide MsgConsts codes are acted on
 * here.
 */
public class MWMainActivity extends AppCompatActivity {
    private static final String TAG = "MWMainActivity";

    /** The tabs in bar order, and the screen each one opens. */
    private static final int[] TAB_IDS = {R.id.activityMain_tabStart, R.id.activityMain_tabWall,
            R.id.activityMain_tabGroup, R.id.activityMain_tabNotification, R.id.activityMain_tabMe,
            R.id.activityMain_tabMore};
    private static final FragID[] TAB_FRAGS = {FragID.HIKING_HOME, FragID.WALL, FragID.GROUP_LIST,
            FragID.NOTIFICATION, FragID.DASHBOARD, FragID.MORE_OPTION_NEW};
    /**
     * The icons for tab i when it is checked (ON) or not (OFF); the checked-change listener and
     * the click loop index TAB_IDS, TAB_FRAGS and these two arrays by the same i, so all four must
     * keep the same length and order.
     */
    private static final int[] TAB_ICONS_ON = {R.drawable._ic_main_tab_start_on, R.drawable._ic_main_tab_wall_on,
            R.drawable._ic_main_tab_group_on, R.drawable._ic_main_tab_notification_on,
            R.drawable._ic_main_tab_me_on, R.drawable._ic_main_tab_more_on};
    private static final int[] TAB_ICONS_OFF = {R.drawable._ic_main_tab_start_off, R.drawable._ic_main_tab_wall_off,
            R.drawable._ic_main_tab_group_off, R.drawable._ic_main_tab_notification_off,
            R.drawable._ic_main_tab_me_off, R.drawable._ic_main_tab_more_off};
    /**
     * Index of the "me" tab in TAB_IDS; showHome checks it while showing DASHBOARD, which sits at
     * the same index in TAB_FRAGS, so both must move together if the tab order changes.
     */
    private static final int TAB_ME = 4;
    /** The kind of upgrade notice the app asks for: its own version's. */
    private static final String UPGRADE_NOTICE_TYPE = "1";

    /**
     * Shared with the API tasks and the receivers, and read on the background thread in
     * dispatchMsg.
     */
    private MwPref _pref;
    /**
     * Background thread whose looper runs _bg_h; started once by startHandler and quit by
     * stopHandler, which also nulls both handlers.
     */
    private HandlerThread _bg_ht;
    private Handler _bg_h;
    /**
     * Main-thread handler that dispatchMsg posts screen changes to; null after onDestroy, which
     * dispatchMsg checks before posting.
     */
    private Handler _ui_h;
    /**
     * Screens registered to receive background messages; dispatchMsg reads this list on the
     * background thread, so every access takes its monitor.
     */
    private final ArrayList<Fragment> _frags = new ArrayList<>();
    private FbApi _fb_api;
    /**
     * Set only by createCallbackManager; until then onActivityResult skips it.
     */
    private CallbackManager _callback_mgr;
    private RadioGroup _tab_group;
    /** App commands ("mwapp:" plus JSON) that screens, web pages and pushes send as "do_cmd". */
    private final BroadcastReceiver _cmd_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra (null) or text that is not an app command is dropped inside
            // doAppCmd.
            doAppCmd(intent.getStringExtra("cmd_info"));
        }
    };
    /**
     * Home sends "do_pop_up_event" when its totals show a new record: the events of the record
     * uploaded last pop up (GetEventTask).
     */
    private final BroadcastReceiver _pop_up_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up the locally stored training whose id was saved as the last upload; only one
            // with a server record id that is neither null nor "0" asks the server for its events.
            Training training = MyTracksProviderUtils.Factory.get(MWMainActivity.this).getTraining(_pref.getLastUploadTrainingId());
            if (training != null && training.getRid() != null && !"0".equals(training.getRid())) {
                new GetEventTask(MWMainActivity.this, training.getRid(), _pref).execute();
            }
        }
    };
    /** Set by the map screen while a workout is being recorded. */
    public boolean isRecording = false;

    public MwPref getPref() {
        return _pref;
    }

    public Handler getBGHandler() {
        return _bg_h;
    }

    public Handler getUIHandler() {
        return _ui_h;
    }

    public FbApi getFBApi() {
        return _fb_api;
    }

    /** Facebook's callback manager; onActivityResult feeds it the results of Facebook's screens. */
    public CallbackManager createCallbackManager() {
        // Each call replaces the earlier manager, so only the one created last receives activity
        // results.
        _callback_mgr = _fb_api.createCallbackManager();
        return _callback_mgr;
    }

    public void addFrag(Fragment frag) {
        synchronized (_frags) {
            // The contains check keeps a screen that registers twice from getting each message
            // twice.
            if (!_frags.contains(frag)) {
                _frags.add(frag);
            }
        }
    }

    public void removeFrag(Fragment frag) {
        synchronized (_frags) {
            _frags.remove(frag);
        }
    }

    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /** Shows or hides the tab bar. */
    public void viewRadioGroup(boolean show) {
        _tab_group.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the screen for id, built by FragUtils from o and tagged with its name; a null screen is
     * not shown. With add the screen goes on top of the current one, which stays alive below it,
     * otherwise it takes its place; with addToBackStack, back returns to the screen before.
     */
    public void replaceFragment(FragID id, boolean add, boolean addToBackStack, Object o) {
        if (id == FragID.LOGIN) {
            // signed out: the login screen replaces every screen and the tab bar
            showLogin();
            return;
        }
        show(id, add, addToBackStack, o);
    }

    private void show(FragID id, boolean add, boolean addToBackStack, Object o) {
        // A null result means FragUtils has no screen for this id or argument; it is logged and
        // the current screen stays.
        Fragment frag = FragUtils.getFragment(id, o);
        if (frag == null) {
            Log.e(TAG, "replaceFragment: no screen for " + id);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for this change, then the pop-enter and pop-exit ones played
        // when back undoes it.
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        // add leaves the previous fragment attached in the same container; replace removes every
        // fragment currently in it.
        if (add) {
            transaction.add(R.id.content_view, frag, FragUtils.getName(id));
        } else {
            transaction.replace(R.id.content_view, frag, FragUtils.getName(id));
        }
        if (addToBackStack) {
            // The entry is named after the screen; showRoot pops all entries at once by passing a
            // null name.
            transaction.addToBackStack(FragUtils.getName(id));
        }
        // Allows the commit even after the activity state was saved, e.g. when a background
        // message arrives late, at the cost that the change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    /** Picks a photo from the gallery; onActivityResult hands it to the wall screen that asked. */
    public void sendChoosePhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Any app that serves images can answer; the chooser is titled with the app name and the
        // result returns with REQ_CODE_PICK_IMAGE.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), Consts.REQ_CODE_PICK_IMAGE);
    }

    /** Uploads a GPX file, picked in the GPX tracks screen or shared to the app, as a hiking track. */
    public void handleSendText(Intent data) {
        // A picked file arrives as the intent's data, a shared one as EXTRA_STREAM, which is tried
        // second.
        Uri uri = data.getData();
        if (uri == null) {
            uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            return;
        }
        // Fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        // A provider may refuse the query or lack the column; any runtime error keeps the fallback
        // name.
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                name = c.getString(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "handleSendText name: " + e);
        }
        // getName keeps only the part after the last separator, e.g. "a/b.gpx" becomes "b.gpx"; a
        // cached file of the same name is overwritten.
        File file = copyToCache(uri, new File(name).getName());
        if (file == null) {
            showMsg(R.string.upload_failed);
            return;
        }
        // Only the name is lowercased for the test, so the constant is taken as lower case; the
        // cut uses the suffix length, so the kept part retains its own case.
        String trackName = name.toLowerCase().endsWith(Consts.TRACK_GPX_SUF_NAME)
                ? name.substring(0, name.length() - Consts.TRACK_GPX_SUF_NAME.length()) : name;
        // The task gets the cached copy's path, so it does not depend on the content Uri staying
        // readable.
        PutHikingTrackTask task = new PutHikingTrackTask(this, file.getAbsolutePath(), trackName);
        task.setupTaskCallback(new PutHikingTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                showMsg(success ? R.string.upload_success : R.string.upload_failed);
            }
        });
        task.execute();
    }

    /** Starts uploading the recorded trainings that still wait for it. */
    public void checkUploadTr() {
        // Checks the local store first, so no task starts when nothing waits.
        if (MyTracksProviderUtils.Factory.get(this).needToUpload()) {
            new TrUploaderTask(this, TAG).execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the screens that super.onCreate restores read the preferences as they attach
        _pref = new MwPref(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        _fb_api = new FbApi(this, _pref);
        // Started before any screen transaction, so getBGHandler is non-null by the time screens
        // attach.
        startHandler();
        startService(new Intent(this, RegistrationIntentService.class));

        _tab_group = findViewById(R.id.activityMain_radioGroup);
        _tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Redraws all six tabs on each change, so only the checked one shows its on icon
                // and text color.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    RadioButton tab = findViewById(TAB_IDS[i]);
                    boolean on = TAB_IDS[i] == checkedId;
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, on ? TAB_ICONS_ON[i] : TAB_ICONS_OFF[i], 0, 0);
                    tab.setTextColor(getResources().getColor(on ? R.color.main_tab_button_text_on : R.color.main_tab_button_text));
                }
            }
        });
        // a tap on a tab opens its screen as the root
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Copied into a final local so each listener keeps its own tab's screen.
            final FragID tabFrag = TAB_FRAGS[i];
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click does not call setChecked; the RadioButton checks itself in the
                    // group, which fires the listener above.
                    showRoot(tabFrag);
                }
            });
        }

        // On recreation the fragment manager restores the screens, so none is shown again and the
        // launch intent is not handled a second time.
        if (savedInstanceState == null) {
            if (_pref.isLogin()) {
                showHome();
                new SetLoginTimeTask(this).execute();
                checkUploadTr();
                // For a launch from a notification, the screen it names then replaces home, and
                // back returns to home.
                openNotified(getIntent());
            } else {
                showLogin();
            }
            // Runs either way; handleShared itself ignores files while the user is signed out.
            handleShared(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent.
        setIntent(intent);
        if (_pref.isLogin()) {
            openNotified(intent);
        }
        handleShared(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MWApplication.activityResumed();
        // The receivers are registered only between onResume and onPause, so commands and pop-ups
        // sent while the activity is in the background are not received.
        registerReceiver(_cmd_receiver, new IntentFilter(Consts.BC_ACTION_DO_CMD), RECEIVER_NOT_EXPORTED);
        registerReceiver(_pop_up_receiver, new IntentFilter(Consts.BC_ACTION_DO_POP_UP_EVENT), RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MWApplication.activityPaused();
        // Each unregister matches a register in onResume; unregistering a receiver that is not
        // registered would throw.
        unregisterReceiver(_cmd_receiver);
        unregisterReceiver(_pop_up_receiver);
    }

    /**
     * Runs an app command: "webview" opens its url (with the user's credentials when auth is "1"),
     * "store" a product of the mall, "traindetail" a record. Other commands are ignored.
     */
    private void doAppCmd(String cmdInfo) {
        if (cmdInfo == null || !UtilsMgr.isMwAppCmd(cmdInfo)) {
            return;
        }
        try {
            // Parses the text after the first colon, which belongs to the prefix even though the
            // JSON has colons of its own: mwapp:{"cmd":"traindetail","rid":"42"} opens record 42.
            JSONObject cmd = new JSONObject(cmdInfo.substring(cmdInfo.indexOf(':') + 1));
            // optString gives "" for a missing cmd, which reaches the default branch.
            switch (cmd.optString("cmd")) {
                case "webview":
                    // getString throws JSONException when url is missing; it is caught below and
                    // only logged.
                    String url = cmd.getString("url");
                    if ("1".equals(cmd.optString("auth"))) {
                        url = UtilsMgr.genUrlWithAuth(url, _pref);
                    }
                    // Every command screen replaces the current one and goes on the back stack.
                    replaceFragment(FragID.WEB, false, true, url);
                    break;
                case "store":
                    MallProduct product = new MallProduct();
                    // product and rid arrive as strings; a non-number throws
                    // NumberFormatException, which is also only logged.
                    product.setId(Integer.parseInt(cmd.getString("product")));
                    replaceFragment(FragID.MW_MALL_DETAIL, false, true, product);
                    break;
                case "traindetail":
                    replaceFragment(FragID.RECORD, false, true, Integer.parseInt(cmd.getString("rid")));
                    break;
                default:
                    Log.e(TAG, "doAppCmd: unknown command " + cmdInfo);
                    break;
            }
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "doAppCmd: " + cmdInfo + " " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; from here on the background handler and the UI handler are
        // gone.
        stopHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the callback manager when one exists, before the image check
        // below.
        if (_callback_mgr != null) {
            _callback_mgr.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == Consts.REQ_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The millisecond time in the name gives each pick its own cache file.
            File photo = copyToCache(data.getData(), "pick_" + System.currentTimeMillis() + ".jpg");
            // The wall screen is found by the tag show gave it; if no WallFragment holds that tag,
            // the copied photo is left unused.
            Fragment wall = getSupportFragmentManager().findFragmentByTag(FragUtils.getName(FragID.WALL));
            if (photo != null && wall instanceof WallFragment) {
                ((WallFragment) wall).prepareLeaveComment("", photo);
            }
        }
    }

    /** The home screen as the root, with the "me" tab marked; a signed-in start asks for the upgrade notice. */
    private void showHome() {
        viewRadioGroup(true);
        ((RadioButton) findViewById(TAB_IDS[TAB_ME])).setChecked(true);
        // The "me" tab and DASHBOARD share one index, so the checked tab matches the screen shown.
        showRoot(FragID.DASHBOARD);
        checkAppUpgrade();
    }

    /**
     * The server's notice when a newer version of the app is out (version_state not 0): its message
     * with "upgrade now", which opens the app's store page, and "later".
     */
    private void checkAppUpgrade() {
        GetAppUpgradeNoticeTask task = new GetAppUpgradeNoticeTask(this, UPGRADE_NOTICE_TYPE);
        task.setTaskCallback(new GetAppUpgradeNoticeTask.TaskCallback() {
            @Override
            public void onFinish(boolean successfull, int version_state, String state_msg, String current_version) {
                // Nothing is shown after a failed request or version_state 0, nor once the
                // activity is finishing, since the dialog needs a live window.
                if (!successfull || version_state == 0 || isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(MWMainActivity.this)
                        .setMessage(state_msg)
                        .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // MARKET_URL opens in whichever app handles ACTION_VIEW for it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Consts.MARKET_URL)));
                            }
                        })
                        .setNegativeButton(R.string.upgrade_later, null)
                        .show();
            }
        });
        task.execute();
    }

    /** The login screen as the root, without the tab bar; the app presents itself first once. */
    private void showLogin() {
        // Hidden first, so a signed-out user cannot switch tabs.
        viewRadioGroup(false);
        showRoot(FragID.LOGIN);
        // PRESENT_APP is added over the login screen with a back stack entry, so back returns to
        // login.
        if (!_pref.isPresentAppYet()) {
            replaceFragment(FragID.PRESENT_APP, true, true, null);
        }
    }

    /** Clears the back stack and shows id as the root screen. */
    private void showRoot(FragID id) {
        FragmentManager fm = getSupportFragmentManager();
        // With a null name and INCLUSIVE every entry is popped, synchronously, before the new
        // root's transaction begins.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // No back stack entry, so back from a root screen leaves the activity.
        show(id, false, false, null);
    }

    /** Opens the screen that a push notification's intent names. */
    private void openNotified(Intent intent) {
        // An intent without the type extra is an ordinary launch and leaves the current screen.
        String type = intent.getStringExtra(MyFcmListenerService.FCM_TYPE);
        if (type == null) {
            return;
        }
        String uid = intent.getStringExtra(MyFcmListenerService.FCM_UID);
        int notificationType;
        // A type that is not a number also leaves the current screen.
        try {
            notificationType = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return;
        }
        switch (notificationType) {
            case GCMNotification.CREATE_RECORD:
            case GCMNotification.NEW_COMMENT:
                // uid carries the record id here; a missing uid or "0" breaks out to the
                // notification list.
                if (uid != null && !uid.equals("0")) {
                    replaceFragment(FragID.RECORD, false, true, Integer.parseInt(uid));
                    return;
                }
                break;
            case GCMNotification.NEW_FASTEST_5K:
            case GCMNotification.NEW_FASTEST_10K:
            case GCMNotification.NEW_FASTEST_21K:
            case GCMNotification.NEW_FASTEST_42K:
            case GCMNotification.LONGEST_DISTANCE:
            case GCMNotification.LONGEST_TIME:
                // The record pop-up is built from the extras; a missing int extra becomes 0.
                if (uid != null) {
                    PopupEvent event = new PopupEvent();
                    event.setEventNum(intent.getStringExtra(MyFcmListenerService.FCM_EXTRA_EVENT_NUM));
                    event.setRid(uid);
                    event.setDistance(intent.getIntExtra(MyFcmListenerService.FCM_EXTRA_DISTANCE, 0));
                    event.setDuration(intent.getIntExtra(MyFcmListenerService.FCM_EXTRA_DURATION, 0));
                    event.setYear(intent.getIntExtra(MyFcmListenerService.FCM_EXTRA_YEAR, 0));
                    event.setMonth(intent.getIntExtra(MyFcmListenerService.FCM_EXTRA_MONTH, 0));
                    replaceFragment(FragID.RECORD_EVENT, false, true, event);
                    return;
                }
                break;
            case GCMNotification.GETTING_NEW_MEDAL:
            case GCMNotification.LOST_PEAK_VIP_MEDAL:
                replaceFragment(FragID.MEDAL_NEW, false, true, null);
                return;
            case GCMNotification.GARMIN_SYNC:
                replaceFragment(FragID.GARMIN_CONNECT, false, true, null);
                return;
            case GCMNotification.MESSAGE_PUSH:
                // A message push opens its channel when one is attached, otherwise the message
                // list.
                MyMessageChannel channel = intent.getParcelableExtra(MyFcmListenerService.FCM_MESSAGE_CHANNEL);
                if (channel != null) {
                    replaceFragment(FragID.MESSAGE_NEW, false, true, channel);
                } else {
                    replaceFragment(FragID.MESSAGE_LIST, false, true, null);
                }
                return;
            default:
                break;
        }
        ((RadioButton) findViewById(R.id.activityMain_tabNotification)).setChecked(true);
        showRoot(FragID.NOTIFICATION);
    }

    /** A GPX file shared to the app. */
    private void handleShared(Intent intent) {
        String action = intent.getAction();
        // Both sending a file to the app and opening one with it count.
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) && _pref.isLogin()) {
            handleSendText(intent);
        }
    }

    private File copyToCache(Uri uri, String name) {
        // The copy goes to the app's cache directory under the given name.
        File file = new File(getCacheDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // The output file is already created, empty, when the provider returns no stream.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            // Copies in 8 KB blocks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyToCache: " + e);
            return null;
        }
    }

    private void startHandler() {
        // The guard keeps a second call from starting a second thread.
        if (_bg_ht == null) {
            _bg_ht = new HandlerThread("background_hander");
            _bg_ht.start();
            // Every message sent through getBGHandler runs dispatchMsg on this thread, one at a
            // time, in send order.
            _bg_h = new Handler(_bg_ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    dispatchMsg(msg);
                }
            };
            // Bound to the calling thread's looper; onCreate calls this on the main thread, so its
            // posts run on the UI thread.
            _ui_h = new Handler();
        }
    }

    private void stopHandler() {
        if (_bg_ht != null) {
            // quitSafely lets messages already due finish and drops delayed ones.
            _bg_ht.quitSafely();
            // Nulling the handlers makes getBGHandler return null afterwards and stops dispatchMsg
            // from posting.
            _bg_ht = null;
            _bg_h = null;
            _ui_h = null;
        }
    }

    /** Runs on the background thread: the app-wide codes first, then the fragment that sent it. */
    private void dispatchMsg(Message msg) {
        // Read once into a local, so the null check and the post see the same handler even if
        // stopHandler clears the field meanwhile.
        final Handler ui = _ui_h;
        // arg1 carries the app-wide code and arg2 the target screen id, so one message can do
        // both.
        switch (msg.arg1) {
            case MsgConsts.MSG_LOG_SUCCESS:
            case MsgConsts.MSG_FBLOGIN_SUCCESS:
            case MsgConsts.MSG_FBLOGIN_NEW:
                if (ui != null) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            // showHome touches views and fragments, so it runs through the UI
                            // handler rather than on this thread.
                            showHome();
                            new SetLoginTimeTask(MWMainActivity.this).execute();
                        }
                    });
                }
                break;
            case MsgConsts.MSG_SIGNATURE_EXPIRED:
                // The sign-out is stored at once on this thread; only the screen change waits for
                // the UI thread.
                _pref.setLogout();
                if (ui != null) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            showMsg(R.string.account_check_failed_relogin);
                            showLogin();
                        }
                    });
                }
                break;
            default:
                break;
        }
        ArrayList<Fragment> frags;
        // A copy taken under the lock lets screens register or leave while messages are delivered,
        // without a concurrent-modification error.
        synchronized (_frags) {
            frags = new ArrayList<>(_frags);
        }
        for (Fragment frag : frags) {
            // msgDispatch runs on this background thread, so a screen must post any view change to
            // the UI thread itself.
            if (frag instanceof MWFragment && ((MWFragment) frag).msgId() == msg.arg2) {
                ((MWFragment) frag).msgDispatch(msg);
            }
        }
    }
}
