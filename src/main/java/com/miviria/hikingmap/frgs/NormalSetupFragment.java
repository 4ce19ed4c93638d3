/*
 * Settings screen that ties several independent server round trips to one progress bar. On view
 * creation it shows the cached privacy from MwPref, then loads sport mode, privacy and
 * notification settings; each request raises a shared counter and its callback lowers it, and the
 * bar shows while the counter is above zero. Edits go out through the Set tasks: privacy and
 * notification changes reload from the server on success, while a sport mode change keeps the
 * chosen position and stores it in MwPref. The wake-up checkbox only writes MwPref. Each callback
 * returns at once if the fragment no longer has an activity.
 */
package com.miviria.hikingmap.frgs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubNotification;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetPrivacySettingTask;
import com.miviria.hikingmap.frgs.utils.GetSportModeTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.NotifySettingGetTask;
import com.miviria.hikingmap.frgs.utils.NotifySettingSetTask;
import com.miviria.hikingmap.frgs.utils.SetPrivacySettingTask;
import com.miviria.hikingmap.frgs.utils.SetSportModeTask;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

/**
 * The settings of the more tab: the personal profile, the default privacy of new records, the
 * sport mode (run, ride, swim), waking the app, and which notifications the user gets. Each
 * change is sent to the server and the screen shows what the server then holds.
 */
public class NormalSetupFragment extends MWFragment {
    private static final String TAG = "NormalSetupFragment";

    /** The notification kinds by type (GCMNotification 1 to 16): title and description. */
    private static final int[] NOTIFY_ARRAYS = {R.array.noti_1_create_record, R.array.noti_2_new_comment,
            R.array.noti_3_friend_followed, R.array.noti_4_club_invited, R.array.noti_5_club_announce,
            R.array.noti_6_click_like, R.array.noti_7_post_share, R.array.noti_8_race_plan,
            R.array.noti_9_comment_also, R.array.noti_10_race_with_invite, R.array.noti_11_new_feedback,
            R.array.noti_12_shoes_review_status, R.array.noti_13_race_review_status,
            R.array.noti_14_share_convert_feedback, R.array.noti_15_like_comment, R.array.noti_16_race_signup};

    private Context mContext;
    /**
     * Taken from the host in onAttach, so the host must be MWMainActivity.
     */
    private MwPref mwPref;

    private LinearLayout layoutBack;
    private View progressBar;
    private LinearLayout layoutPersonalInfo;
    private LinearLayout layoutPrivacy;
    private TextView textViewPrivacyType;
    private Spinner spinnerSportMode;
    /** The sport mode the server holds, -1 until it is read. */
    private int sportMode = -1;
    private CheckBox checkBoxWakeupApp;
    private LinearLayout layoutGroupChat;
    private LinearLayout layoutGroupList;
    /**
     * Count of server requests in flight; at start it reaches 3 from the sport mode, privacy and
     * notification loads, and the bar hides only after all three return.
     */
    private int loading = 0;

    @Override
    public int msgId() {
        return 0x51310;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Also serves as the activity cast for showMsg calls made from callbacks.
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_normal_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutBack = view.findViewById(R.id.fragNormalSetup_back);
        progressBar = view.findViewById(R.id.fragNormalSetup_progressBar);
        layoutPersonalInfo = view.findViewById(R.id.fragNormalSetup_personalInfo);
        layoutPrivacy = view.findViewById(R.id.fragNormalSetup_privacyFrame);
        textViewPrivacyType = view.findViewById(R.id.fragNormalSetup_personalPrivacyType);
        spinnerSportMode = view.findViewById(R.id.fragNormalSetup_spinSportMode);
        checkBoxWakeupApp = view.findViewById(R.id.fragNormalSetup_wakeupApp);
        layoutGroupChat = view.findViewById(R.id.fragNormalSetup_groupChatFrame);
        layoutGroupList = view.findViewById(R.id.fragNormalSetup_groupList);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        layoutPersonalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.PERSONAL_EDIT, false, true, null);
            }
        });
        layoutPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePrivacy();
            }
        });

        // The cached value is shown first so the label is not blank while loadPrivacy runs.
        showPrivacy(mwPref.getUserPrivacy());
        initSportMode();

        // Wake-up is kept only in MwPref; no request is sent for it.
        checkBoxWakeupApp.setChecked(mwPref.getWakeupAppStatus());
        checkBoxWakeupApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mwPref.wakeupAppStatus(isChecked);
            }
        });

        // The notification section stays hidden until showNotifySettings adds at least one row.
        layoutGroupChat.setVisibility(View.GONE);
        loadPrivacy();
        loadNotifySettings();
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

    private void showLoading(boolean show) {
        // Every showLoading(true) needs exactly one showLoading(false), else the bar stays up for
        // good or hides while a request still runs.
        loading += show ? 1 : -1;
        progressBar.setVisibility(loading > 0 ? View.VISIBLE : View.GONE);
    }

    private void showPrivacy(int privacy) {
        String[] texts = getResources().getStringArray(R.array.privacy_settings);
        // getPrivacyIndex maps the server's privacy value to a position in
        // R.array.privacy_settings; the dialog's checked item uses the same mapping.
        textViewPrivacyType.setText(texts[TrainingRecord.getPrivacyIndex(privacy)]);
    }

    private void loadPrivacy() {
        showLoading(true);
        GetPrivacySettingTask task = new GetPrivacySettingTask(mContext);
        task.setTaskCallback(new GetPrivacySettingTask.TaskCallback() {
            @Override
            public void onFinish(int privacySetting) {
                // getResources and the views are not usable once the fragment has left its
                // activity, so a late result is dropped.
                if (getActivity() == null) {
                    return;
                }
                showLoading(false);
                // The loaded value also refreshes the cache that choosePrivacy and the next screen
                // start read.
                mwPref.setUserPrivacy(privacySetting);
                showPrivacy(privacySetting);
            }
        });
        task.execute();
    }

    private void choosePrivacy() {
        // The checked entry comes from the cached privacy, which loadPrivacy keeps in step with
        // the server.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.privacy_setting)
                .setSingleChoiceItems(R.array.privacy_settings, TrainingRecord.getPrivacyIndex(mwPref.getUserPrivacy()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        showLoading(true);
                        // which is a list position; getPrivacyType turns it back into the value
                        // the server expects.
                        SetPrivacySettingTask task = new SetPrivacySettingTask(mContext, TrainingRecord.getPrivacyType(which));
                        task.setTaskCallback(new SetPrivacySettingTask.TaskCallback() {
                            @Override
                            public void onFinish(boolean isOk) {
                                if (getActivity() == null) {
                                    return;
                                }
                                showLoading(false);
                                if (isOk) {
                                    // On success the value is read back from the server rather
                                    // than taken from which, so the label and the cache show what
                                    // was stored.
                                    loadPrivacy();
                                } else {
                                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                                }
                            }
                        });
                        task.execute();
                    }
                })
                .show();
    }

    /** Mode 0 is running, 1 riding and 2 swimming; the spinner shows the server's mode. */
    private void initSportMode() {
        // The order of this array gives the mode numbers: position 0 running, 1 riding, 2
        // swimming.
        String[] modes = {getString(R.string.user_goal_running), getString(R.string.user_goal_cycling),
                getString(R.string.user_goal_swimming)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_dropdown_item, modes);
        spinnerSportMode.setAdapter(adapter);
        showLoading(true);
        GetSportModeTask load = new GetSportModeTask(mContext);
        load.setTaskCallback(new GetSportModeTask.TaskCallback() {
            @Override
            public void onFinish(int mode) {
                if (getActivity() == null) {
                    return;
                }
                showLoading(false);
                sportMode = mode;
                // A mode outside the spinner's range still becomes sportMode but leaves the
                // spinner on its first entry; for example mode 5 gives sportMode 5 with running
                // shown.
                if (mode >= 0 && mode < spinnerSportMode.getCount()) {
                    spinnerSportMode.setSelection(mode, false);
                }
            }
        });
        load.execute();
        // The listener is attached while the load runs; until the load sets sportMode, the guard
        // below ignores the spinner's first selection event.
        spinnerSportMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Skips the initial event and any selection equal to the held mode, including the
                // one set by the load; for example with server mode 1, choosing 2 sends 2, but the
                // spinner set back to 1 after a failure sends nothing.
                if (sportMode < 0 || position == sportMode) {
                    return;
                }
                showLoading(true);
                SetSportModeTask task = new SetSportModeTask(mContext, position);
                task.setTaskCallback(new SetSportModeTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean isOk) {
                        if (getActivity() == null) {
                            return;
                        }
                        showLoading(false);
                        if (isOk) {
                            sportMode = position;
                            // sportMode is only updated after the server accepts, so it always
                            // holds the last confirmed mode.
                            mwPref.setupUserSportMode(position);
                        } else {
                            ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                            // The spinner is set back to the last confirmed mode; the listener
                            // then sees position equal to sportMode and sends nothing.
                            int mode = sportMode;
                            if (mode >= 0 && mode < spinnerSportMode.getCount()) {
                                spinnerSportMode.setSelection(mode, false);
                            }
                        }
                    }
                });
                task.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadNotifySettings() {
        showLoading(true);
        NotifySettingGetTask task = new NotifySettingGetTask(mContext, null);
        task.setTaskCallback(new NotifySettingGetTask.TaskCallback() {
            @Override
            public void onFinish(boolean ret, List<ClubNotification> settings) {
                if (getActivity() == null) {
                    return;
                }
                showLoading(false);
                // On a failed load the rows already shown stay as they were.
                if (ret && settings != null) {
                    showNotifySettings(settings);
                }
            }
        });
        task.execute();
    }

    private void showNotifySettings(List<ClubNotification> settings) {
        // Cleared first because every successful toggle reloads the whole list and would otherwise
        // add duplicate rows.
        layoutGroupList.removeAllViews();
        for (final ClubNotification setting : settings) {
            int type = setting.getType();
            // Types outside 1 to 16 have no texts and are skipped; type 1 maps to
            // NOTIFY_ARRAYS[0].
            if (type < 1 || type > NOTIFY_ARRAYS.length) {
                continue;
            }
            String[] texts = getResources().getStringArray(NOTIFY_ARRAYS[type - 1]);
            final CheckBox checkBox = new CheckBox(mContext);
            // The first entry of each array is the checkbox label.
            checkBox.setText(texts[0]);
            checkBox.setChecked(setting.isEnable());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isChecked is ignored; setting still holds the state before the tap, which
                    // switchNotify passes on.
                    switchNotify(setting, checkBox);
                }
            });
            layoutGroupList.addView(checkBox);
        }
        layoutGroupChat.setVisibility(layoutGroupList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The task is given the state before the tap and sets the opposite. */
    private void switchNotify(final ClubNotification setting, final CheckBox checkBox) {
        showLoading(true);
        // Disabled so the row cannot be toggled again while its request runs.
        checkBox.setEnabled(false);
        NotifySettingSetTask task = new NotifySettingSetTask(mContext, null, setting.getType(), setting.isEnable());
        task.setTaskCallback(new NotifySettingSetTask.TaskCallback() {
            @Override
            public void onFinish(boolean ret, boolean newState) {
                if (getActivity() == null) {
                    return;
                }
                showLoading(false);
                checkBox.setEnabled(true);
                if (ret) {
                    // Success rebuilds every row from fresh server data, replacing this checkbox
                    // and its setting.
                    loadNotifySettings();
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                    // The listener is taken off while the box is set back to the old state, so
                    // restoring it does not send another request, and then put back.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(setting.isEnable());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            switchNotify(setting, checkBox);
                        }
                    });
                }
            }
        });
        task.execute();
    }
}
