/*
 * Drives a pre-workout setup screen where the user picks a workout kind with radio buttons or a
 * swipeable pager, sets its target in a settings dialog, and taps start to open the sport preview.
 * Each choice is stored in MwPref as a workout type and condition type pair and passed to a
 * WorkoutSetupViewNew, whose info strings fill the condition labels. Location fixes from
 * GdLocation rate GPS accuracy and, on the first fix, start a weather task whose callback fills
 * the temperature, humidity and air-quality views, while a repeating runnable on the activity's UI
 * handler marks GPS weak when accuracy stops changing. Activity material, read first from the
 * preferences cache and then from a background task, sets a dark or light style and background
 * images. Each restyle ends by clicking the run or ride button, so the selection and condition
 * follow the user's sport mode.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.datas.ActivityMaterial;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.datas.PageAdapterWorkoutSetup;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetUserActivityMaterialTask;
import com.miviria.hikingmap.frgs.utils.GetWeatherTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.ShowAdsBoardTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.locations.GdLocation;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.PlatformWebView;
import com.miviria.hikingmap.views.WorkoutSetupViewNew;
import com.miviria.hikingmap.views.WorkoutTypeBarView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.util.ArrayList;

/**
 * Receives location fixes as a GdLocation.Event and weather results as a
 * GetWeatherTask.TaskCallback; both callbacks write into view fields that findViews and initViews
 * must already have set.
 */
public class WorkoutSetupFragmentNew extends MWFragment implements GdLocation.Event, GetWeatherTask.TaskCallback {

    private static final String TAG = "WorkoutSetupFragmentNew";
    /**
     * Gates the ads board: while false, the web view stays hidden and showAdsBoard is never
     * called.
     */
    private static final Boolean NEW_ADS = false;
    /**
     * Set from the host activity in onAttach and used for resources, typefaces, tasks and intents;
     * it is null before attach.
     */
    private Context mContext;
    WorkoutSetupViewNew _workout_setup_view;
    WorkoutTypeBarView _workout_type_bar_view;
    /**
     * UI handler taken from MWMainActivity; when it is null, the GPS watchdog is never scheduled.
     */
    Handler handler;
    LinearLayout menubar_view;
    TextView _cond_txt, _cond_txt_value;
    MwPref _pref;
    /**
     * Coordinates of the first fix, passed to the weather task; both stay 0 until a fix arrives.
     */
    private double firstLat = 0, firstLng = 0;
    private RadioGroup radioGroupTypes;

    /**
     * Maps a stored workout type and condition type back to a bar event; type 6 picks a run
     * variant by condition 1 to 4, type 7 is bike, and anything else, including unknown conditions
     * under type 6, falls back to basic run. For example (6, 3) gives CLICK_DIST_RUN, while (12,
     * 1) gives CLICK_BASIC_RUN.
     */
    public WorkoutTypeBarView.EventType woType2barType(int mWorkoutType, int mWorkoutCondType) {
        WorkoutTypeBarView.EventType barType = WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
        switch (mWorkoutType) {
            case 6:
                switch (mWorkoutCondType) {
                    case 1:
                        barType = WorkoutTypeBarView.EventType.CLICK_BASIC_RUN;
                        break;
                    case 2:
                        barType = WorkoutTypeBarView.EventType.CLICK_TIME_RUN;
                        break;
                    case 3:
                        barType = WorkoutTypeBarView.EventType.CLICK_DIST_RUN;
                        break;
                    case 4:
                        barType = WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN;
                        break;
                }
                break;
            case 7:
                barType = WorkoutTypeBarView.EventType.CLICK_BIKE;
                break;
        }

        return barType;
    }

    /**
     * Starts the GPS watchdog 20 seconds out; because the runnable posts itself again on every
     * run, only the removeCallbacks in onDetach ends the cycle.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must be MWMainActivity; any other activity makes this cast throw
        // ClassCastException.
        MWMainActivity act = (MWMainActivity) activity;
        handler = act.getUIHandler();
        if (handler != null) {
            handler.postDelayed(runGpsCheck, 20000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the location listener; it is created before the view so that
        // onResume and onPause can start and stop it.
        _gd_location = new GdLocation(this.getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MWMainActivity activity = (MWMainActivity) getActivity();
        // Read here because onViewCreated, which runs after this method, calls initViews, and
        // initViews dereferences _pref and uses targetSportMode.
        _pref = activity.getPref();
        targetSportMode = _pref.getUserSportMode();

        return inflater.inflate(R.layout.frag_workout_setup_new, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the self-reposting watchdog so it stops refreshing views after the fragment
        // leaves its activity.
        if (handler != null) {
            handler.removeCallbacks(runGpsCheck);
        }
    }

    /**
     * Copies the setup view's summary into the condition labels. The list must hold exactly three
     * strings: the first becomes the label and the second the value. A null list or any other size
     * leaves both labels unchanged.
     */
    void uiUpdateSetting()
    {
        ArrayList<String> list = _workout_setup_view.infoStringList();
        if(list!=null && list.size()==3)
        {
            _cond_txt.setText(list.get(0));
            _cond_txt_value.setText(list.get(1));
        }
    }

    /**
     * Writes the type and condition pair for a bar event, the inverse of woType2barType, for
     * example CLICK_TIME_RUN stores (6, 2). It then syncs the setup view and labels. The condition
     * row is shown only for distance, time and calorie runs.
     */
    void uiUpdate(WorkoutTypeBarView.EventType eventType) {
        switch (eventType) {
            case CLICK_BASIC_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.GONE);
                break;

            case CLICK_DIST_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                break;

            case CLICK_TIME_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(2);

                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                break;

            case CLICK_CALORIES_RUN:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                break;

            case CLICK_BIKE:
                _pref.setGPSWorkoutTypeSelected(7);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.GONE);
                break;

            // Leaves this screen through the activity's back handling before opening the record
            // editor; the stored workout type is not changed on this path.
            case CLICK_MANUAL_ADD:
                MWMainActivity act = (MWMainActivity) getActivity();
                act.onBackPressed();

                Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Forwards every event from the workout type bar to uiUpdate.
     */
    WorkoutTypeBarView.Event _menubar_evt = new WorkoutTypeBarView.Event() {
        @Override
        public void doAction(WorkoutTypeBarView.EventType eventType) {
            uiUpdate(eventType);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first because initViews and everything it triggers dereference the
        // fields it sets.
        findViews(view);
        initViews();
    }

    private RadioButton buttonRun, buttonHiking, buttonRide, buttonAddRecord;
    private LinearLayout layoutGps, layoutPM25, temperatureLayout;
    private ImageView imageViewGps, imageViewTemperature, imageViewHumidity, imageViewPm25,
            imageViewMusic, imageViewSetting;
    private BezelImageView imageViewStart, imageViewBackground;
    private TextView startWorkout, temperature, humidity, textViewGps, textViewTip, textViewPM25Status,
            textViewPM25Value;
    private ViewPager pager;

    private LinearLayout infoLayout;

    /**
     * A value of 1 means white text and icons over the dark default backgrounds; any other value
     * means black over the light ones. It comes from the first activity material's style.
     */
    private int materialStyle = 1;

    GdLocation _gd_location = null;
    /**
     * True until the first fix arrives and starts the weather request; nothing shown resets it, so
     * each instance asks for weather once.
     */
    private boolean isNeedLocation = true;
    /**
     * Accuracy in metres of the latest GPS-provider fix, or -1 before any; the watchdog compares
     * it with prevGpsAccuracy.
     */
    private float gpsAccuracy = -1;
    private float prevGpsAccuracy = -1;
    /**
     * Loaded from preferences in onCreateView; 1 selects the ride button and bike background, and
     * any other value selects run.
     */
    private int targetSportMode;

    private LinearLayout humidityLayout;

    /**
     * Every 20 seconds it compares the current accuracy with the value from the previous tick and
     * shows weak GPS when they match. With no GPS fix both stay -1 and the screen shows weak; a
     * fix that reports 12.0 m on two ticks in a row also counts as stale.
     */
    private Runnable runGpsCheck = new Runnable() {
        @Override
        public void run() {
            if (gpsAccuracy == prevGpsAccuracy) {
                refreshGpsStatus(3);
            }

            prevGpsAccuracy = gpsAccuracy;
            // The handler is non-null here, because onAttach posts this runnable only after a null
            // check.
            handler.postDelayed(this, 20000);
        }
    };
    private LinearLayout mainSettingLayout;
    private LinearLayout layoutBottom, layoutDivide1, layoutDivide2;

    private CheckBox checkBoxIndoor;
    private Spinner spinnerRunType;
    private boolean isSupportStepCount = false;
    private RelativeLayout layoutStart;
    private LinearLayout layoutBottomFrame, layoutWarning;
    private TextView gpsWarning;
    private ImageView imageViewWarning;
    private PlatformWebView platformWebView;

    /**
     * Resolves all widgets from the frag_workout_setup_new layout; an id missing from that layout
     * leaves its field null, and the first use then throws.
     */
    private void findViews(View view) {
        radioGroupTypes = (RadioGroup) view.findViewById(R.id.fragWorkoutSetupNew_types);

        buttonRun = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeRun);
        buttonHiking = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeHiking);
        buttonRide = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeRide);
        buttonAddRecord = (RadioButton) view.findViewById(R.id.fragWorkoutSetupNew_typeMore);

        platformWebView = (PlatformWebView) view.findViewById(R.id.workoutSetupFrag_platformWebView);

        pager = (ViewPager) view.findViewById(R.id.workoutSetupFrag_pager);
        infoLayout = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_infoLayout);
        gpsWarning = (TextView) view.findViewById(R.id.workoutSetupFrag_gpsWarning);
        imageViewWarning = (ImageView) view.findViewById(R.id.workoutSetupFrag_warning);
        layoutWarning = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_warningFrame);
        humidityLayout = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_humidityLayout);
        humidity = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_humidity);
        temperatureLayout = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_temperatureLayout);
        temperature = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_temperature);
        layoutPM25 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_pm25Layout);
        textViewPM25Status = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Status);
        textViewPM25Value = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Value);
        imageViewTemperature = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_temperatureImage);
        imageViewHumidity = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_humidityImage);
        imageViewPm25 = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_pm25Image);
        layoutStart = (RelativeLayout) view.findViewById(R.id.fragWorkoutSetupNew_start);
        imageViewStart = (BezelImageView) view.findViewById(R.id.fragWorkoutSetupNew_startFrame);
        startWorkout = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_startWorkout);
        imageViewGps = (ImageView) view.findViewById(R.id.fragWorkoutSetupNew_gps);
        layoutGps = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_gpsLayout);
        textViewGps = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_gpsStatus);

        mainSettingLayout = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_mainSettingLayout);
        _cond_txt = (TextView) view.findViewById(R.id.txt_mainset);
        _cond_txt_value = (TextView) view.findViewById(R.id.value_mainset);
        menubar_view = (LinearLayout) view.findViewById(R.id.menubar_layout);
        spinnerRunType = (Spinner) view.findViewById(R.id.workoutSetupFrag_spinnerRunType);
        imageViewMusic = (ImageView) view.findViewById(R.id.workoutSetupFrag_music);
        imageViewSetting = (ImageView) view.findViewById(R.id.workoutSetupFrag_setting);
        layoutDivide1 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_divide1);
        layoutDivide2 = (LinearLayout) view.findViewById(R.id.fragWorkoutSetupNew_divide2);
        imageViewBackground = (BezelImageView) view.findViewById(R.id.fragWorkoutSetupNew_activityBackground);
        layoutBottomFrame = (LinearLayout) view.findViewById(R.id.workoutSetupFrag_bottomFrame);
        textViewTip = (TextView) view.findViewById(R.id.fragWorkoutSetupNew_activityTip);
        checkBoxIndoor = (CheckBox) view.findViewById(R.id.workoutSetupFrag_indoor);
    }

    private void initViews() {
        // Only devices that report a step-count sensor offer the indoor checkbox; on others it
        // keeps its layout visibility and its stored state is never restored here.
        isSupportStepCount = Consts.isSupportStepCountSensor(mContext);
        if (isSupportStepCount) {
            // The listener is cleared before setChecked so that restoring the saved state does not
            // run refreshIndoorStatus.
            checkBoxIndoor.setOnCheckedChangeListener(null);
            checkBoxIndoor.setChecked(_pref.isIndoorRun());
            checkBoxIndoor.setVisibility(View.VISIBLE);
            checkBoxIndoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    refreshIndoorStatus(isChecked);
                }
            });
        }

        // The button listeners must exist before getActivityMaterial runs at the end of this
        // method, because its restyle calls performClick on the run or ride button.
        initWorkoutTypeListener();

        platformWebView.setVisibility(View.GONE);
        if (NEW_ADS) {
            platformWebView.setVisibility(View.VISIBLE);

            showAdsBoard();
        }
        checkBrand();

        // Builds the bar and the setup view from the stored selection; the setup view must exist
        // before uiUpdate, which calls changeType on it.
        WorkoutTypeBarView.EventType eventType = woType2barType(_pref.getGPSWorkoutTypeSelected(),
                _pref.getWorkoutCondType());
        _workout_type_bar_view = new WorkoutTypeBarView(menubar_view, _menubar_evt, eventType);
        _workout_setup_view = new WorkoutSetupViewNew(_pref, getActivity(), eventType);

        uiUpdate(eventType);

        imageViewMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMusic();
            }
        });

        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mode 4 opens the settings dialog with setChangeSize(false); see
                // invokeSettingDlg.
                invokeSettingDlg(4);

            }
        });

        mainSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 opens the settings dialog from the condition row.
                invokeSettingDlg(1);
            }
        });

        humidity.setTypeface(UtilsMgr.getDinTf(mContext));
        temperature.setTypeface(UtilsMgr.getDinTf(mContext));
        textViewGps.setTypeface(UtilsMgr.getDinTf(mContext));

        // Checks run in order: disabled GPS shows an alert and stops; missing permissions are
        // requested; only when both pass and indoor run is off does the activity switch to the
        // sport preview fragment.
        layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_gd_location != null && !_gd_location.isGPSEnable()) {
                    _gd_location.createGpsDisabledAlert();
                    return;
                } else if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_ALL)) {
                    // The request is only issued here; this tap does not navigate, so the user
                    // must tap again once permission is granted.
                    UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_ALL);
                } else {
                    if (!_pref.isIndoorRun()) {
                        FragmentActivity frgAct = getActivity();
                        if (frgAct instanceof MWMainActivity) {
                            ((MWMainActivity) frgAct).replaceFragment(FragUtils.FragID.SPORT_PREVIEW, false, true, null);
                        }
                    }
                }
            }
        });


        // The page order defines the indexes refreshCondition receives: 0 basic, 1 distance, 2
        // time, 3 calorie, 4 bike and 5 manual record.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_run, R.string.basic_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_distance_run, R.string.distance_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_time_run, R.string.time_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_calorie_run, R.string.calorie_run));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_bike, R.string.bike));
        fragments.add(WorkoutSetupTypeFragment.newInstance(R.drawable._ic_workout_setup_manual, R.string.add_record_manual));

        pager.setAdapter(new PageAdapterWorkoutSetup(getChildFragmentManager(), fragments));

        // Overwrites whatever selection woType2barType restored with basic run, so the stored pair
        // matches the pager's first page.
        _pref.setGPSWorkoutTypeSelected(6);
        _pref.setWorkoutCondType(1);
        _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
        uiUpdateSetting();
        mainSettingLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        layoutStart.setVisibility(View.VISIBLE);

        // Each settled page sends its index straight to refreshCondition.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshCondition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs last because it restyles every view and clicks the run or ride button, which sets
        // the final selection.
        getActivityMaterial();
    }

    private void refreshIndoorStatus(boolean isIndoorRun) {
        // Stores the flag that the start button reads to decide whether to open the sport preview.
        _pref.setIndoorRun(isIndoorRun);
    }

    /**
     * Flips the stored show flag and draws the expanded tip, then collapses it if the flag had
     * been true. For example, a stored true becomes false and only the warning icon shows; a
     * stored false becomes true and the text shows with the cross icon.
     */
    private void refreshGpsWarning() {
        boolean isShowEnable = _pref.gpsWarningShow();
        _pref.setGpsWarningShow(!isShowEnable);
        gpsWarning.setVisibility(View.VISIBLE);
        imageViewWarning.setImageResource(R.drawable.ic_cross);
        layoutWarning.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.selector_color_black_alpha_tip));

        if (isShowEnable) {
            gpsWarning.setVisibility(View.INVISIBLE);
            imageViewWarning.setImageResource(R.drawable.warning);
            layoutWarning.setBackgroundDrawable(null);
        }
    }

    /**
     * Fallback look used when no valid material exists: the background follows the user's sport
     * mode, then the full restyle runs.
     */
    private void initDefault() {
        refreshBackground(targetSportMode);

        refreshViewStyle();
    }

    /**
     * Type 1 picks the bike background and any other value picks the general one; materialStyle
     * then chooses the dark or light variant, so type 1 with style 2 gives
     * bg_workout_default_light_bike.
     */
    private void refreshBackground(int type) {
        int background = 0;
        switch (type) {
            case 1:
                background = materialStyle == 1 ? R.drawable.bg_workout_default_dark_bike : R
                        .drawable.bg_workout_default_light_bike;
                break;

            default:
                background = materialStyle == 1 ? R.drawable.bg_workout_default_dark : R
                        .drawable.bg_workout_default_light;
                break;
        }

        imageViewBackground.setImageResource(background);
    }

    /**
     * Applies the cached material, or the defaults, at once so the screen is styled before the
     * network answers; the task callback then restyles again only when it reports isFinish. The
     * restyle and its button click can therefore run twice.
     */
    private void getActivityMaterial() {
        if (_pref.getActivityMaterial() != null) {
            refreshMaterial(_pref.getActivityMaterial());
        } else {
            initDefault();
        }

        GetUserActivityMaterialTask task = new GetUserActivityMaterialTask(mContext);
        task.setupTaskCallback(new GetUserActivityMaterialTask.TaskCallback() {
            @Override
            public void getMaterial(boolean isFinish, ArrayList<ActivityMaterial> materials) {
                if (isFinish) {
                    refreshMaterial(materials);
                }
            }
        });
        task.execute();
    }

    /**
     * Caches the list, then uses only its first entry. An empty or null list, or an expired first
     * entry, clears the cache and falls back to initDefault.
     */
    private void refreshMaterial(ArrayList<ActivityMaterial> materialList) {
        if (materialList != null && materialList.size() > 0) {
            _pref.tempActivityMaterial(materialList);

            ActivityMaterial material = materialList.get(0);

            // Seconds since the epoch, to match getDateEnd; an end of 1000 against a current time
            // of 2000 counts as expired.
            long date = System.currentTimeMillis() / 1000;
            if (material.getDateEnd() < date) {
                _pref.tempActivityMaterial(null);
                initDefault();

                return;
            }

            // The style is taken before refreshViewStyle so that icons, text colours and the start
            // frame follow this material.
            materialStyle = material.getStyle();
            String message = material.getMessage();
            String bottom = material.getBottomText();
            String topImg = material.getBackgroundPath();
            String bottomImg = material.getBackgroundPathBottom();
            // Tip and start texts are replaced only by non-empty values; otherwise the layout's
            // text stays.
            if (!TextUtils.isEmpty(message) && !message.equals("")) {
                textViewTip.setText(message);
            }

            if (!TextUtils.isEmpty(bottom) && !bottom.equals("")) {
                startWorkout.setText(bottom);
            }

            // Runs before the image loads, which then replace the start frame selector and the
            // background that the restyle set.
            refreshViewStyle();

            if (!TextUtils.isEmpty(topImg)) {
                UtilsMgr.getImageLoader(mContext).displayImage(topImg, imageViewBackground, UtilsMgr
                        .getDisplayOptions(), null);
            }

            if (!TextUtils.isEmpty(bottomImg)) {
                UtilsMgr.getImageLoader(mContext).displayImage(bottomImg, imageViewStart, UtilsMgr
                        .getDisplayOptions(), null);
            }
        } else {
            _pref.tempActivityMaterial(null);
            initDefault();
        }
    }

    private void refreshViewStyle() {
        // Style 1 draws text, dividers and icons in white, and any other style draws them in
        // black.
        int color = materialStyle == 1 ? Color.WHITE : Color.BLACK;
        if (materialStyle != 1) {
            imageViewMusic.setImageResource(R.drawable.ic_music_black);
            imageViewSetting.setImageResource(R.drawable.ic_setting_black);
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_black);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_black);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_black);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_running_default_black, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_hiking_default_black, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_biking_default_black, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_add_record_black, 0, 0);
        } else {
            imageViewMusic.setImageResource(R.drawable.ic_music_white);
            imageViewSetting.setImageResource(R.drawable.ic_setting_white);
            imageViewTemperature.setImageResource(R.drawable.ic_temperature_white);
            imageViewHumidity.setImageResource(R.drawable.ic_humidity_white);
            imageViewPm25.setImageResource(R.drawable.ic_pm25_white);
            buttonRun.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_running_default_white, 0, 0);
            buttonHiking.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_hiking_default_white, 0, 0);
            buttonRide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable
                    .selector_biking_default_white, 0, 0);
            buttonAddRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_add_record_white, 0, 0);
        }

        textViewTip.setTextColor(color);
        layoutDivide1.setBackgroundColor(color);
        layoutDivide2.setBackgroundColor(color);
        _cond_txt.setTextColor(color);
        _cond_txt_value.setTextColor(color);
        temperature.setTextColor(color);
        humidity.setTextColor(color);
        textViewPM25Status.setTextColor(color);
        textViewPM25Value.setTextColor(color);
        gpsWarning.setTextColor(color);

        startWorkout.setTextColor(color);
        textViewGps.setTextColor(color);

        int drawable = materialStyle == 1 ? R.drawable.selector_color_white_alpha : R.drawable
                .selector_color_black_alpha;
        imageViewStart.setImageResource(drawable);

        // Resets the GPS indicator to weak in the new colours; the next GPS fix or watchdog tick
        // updates it.
        refreshGpsStatus(3);

        // The click runs the button's listener, so restyling also reapplies the selected workout
        // kind and its background.
        if (targetSportMode != 1) buttonRun.performClick();
        else buttonRide.performClick();
    }

    /**
     * Maps each button to a condition: run uses position 0, hiking uses 6, ride uses 4, and add
     * record opens the record editor.
     */
    private void initWorkoutTypeListener() {
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonRun);
                refreshCondition(0);
                refreshBackground(0);
            }
        });

        buttonHiking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonHiking);
                // Hiking also resets the run type spinner to its first entry before the condition
                // changes.
                spinnerRunType.setSelection(0);

                refreshCondition(6);
                refreshBackground(0);
            }
        });

        buttonRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonRide);

                refreshCondition(4);
                refreshBackground(1);
            }
        });

        buttonAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButtonCheckStatus(buttonAddRecord);

                addRecord();
            }
        });
    }

    /**
     * Resets all four buttons to the base colour over a transparent background, then inverts the
     * chosen one. With style 1 the others get white text and the chosen one gets black text on
     * white; with any other style the chosen one gets white text on black.
     */
    private void refreshButtonCheckStatus(RadioButton radioButton) {
        int color = materialStyle == 1 ? Color.WHITE : Color.BLACK;
        buttonRun.setTextColor(color);
        buttonHiking.setTextColor(color);
        buttonRide.setTextColor(color);
        buttonAddRecord.setTextColor(color);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable
                .selector_color_transparent);
        buttonRun.setBackgroundDrawable(drawable);
        buttonHiking.setBackgroundDrawable(drawable);
        buttonRide.setBackgroundDrawable(drawable);
        buttonAddRecord.setBackgroundDrawable(drawable);

        if (materialStyle != 1) {
            radioButton.setTextColor(Color.WHITE);
            radioButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                    .selector_color_black));
        } else {
            radioButton.setTextColor(Color.BLACK);
            radioButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable
                    .selector_color_white));
        }
    }

    /**
     * Positions 0 to 4 store the same type and condition pairs as uiUpdate and show the info and
     * start areas; the condition row appears only for 1, 2, 3 and 6.
     */
    private void refreshCondition(int position) {
        switch (position) {
            case 0:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BASIC_RUN);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 1:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(3);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_DIST_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 2:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(2);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_TIME_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 3:
                _pref.setGPSWorkoutTypeSelected(6);
                _pref.setWorkoutCondType(4);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_CALORIES_RUN);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            case 4:
                _pref.setGPSWorkoutTypeSelected(7);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.CLICK_BIKE);
                uiUpdateSetting();

                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
            // The manual-record page hides the condition row, info area and start button and
            // leaves the stored type unchanged.
            case 5:
                mainSettingLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                layoutStart.setVisibility(View.GONE);
                break;
            // Reached only from the hiking button: it stores type 12 with condition 1 and tells
            // the setup view NONE, since the bar has no hiking event.
            case 6:
                _pref.setGPSWorkoutTypeSelected(12);
                _pref.setWorkoutCondType(1);
                _workout_setup_view.changeType(WorkoutTypeBarView.EventType.NONE);
                uiUpdateSetting();
                mainSettingLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                layoutStart.setVisibility(View.VISIBLE);
                break;
        }

        if (isSupportStepCount) {
            // The indoor option applies only to basic run and hiking; other positions hide it.
            if (position == 0 || position == 6) {
                checkBoxIndoor.setVisibility(View.VISIBLE);
            } else {
                // Unchecking fires the checkbox listener, which clears the stored indoor flag
                // before the box is hidden.
                checkBoxIndoor.setChecked(false);
                checkBoxIndoor.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads MediaStore's INTENT_ACTION_MUSIC_PLAYER by reflection and starts that action; a
     * missing field, or no activity to handle the intent, is caught and only printed.
     */
    private void prepareMusic() {
        try {
            String INTENT_ACTION_MUSIC_PLAYER = (String) MediaStore.class.getDeclaredField("INTENT_ACTION_MUSIC_PLAYER").get
                    (null);
            Intent musicPlayer = new Intent(INTENT_ACTION_MUSIC_PLAYER);
            startActivity(musicPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addRecord() {
        // Unlike CLICK_MANUAL_ADD in uiUpdate, this opens the record editor and leaves the setup
        // screen in place.
        Intent intent = new Intent(mContext, RecordEditActivity.class);
        startActivity(intent);
    }

    private void checkBrand() {
        int messageId = 0;
        // Hidden by default, so devices whose brand matches none of the four checks never see the
        // warning.
        layoutWarning.setVisibility(View.GONE);

        if (Build.BRAND.equals("htc")) {
            messageId = R.string.gps_htc_warning;
        }
        if (Build.BRAND.equals("Xiaomi")) {
            messageId = R.string.gps_xiaomi_warning;
        }
        if (Build.BRAND.equals("samsung")) {
            messageId = R.string.gps_samsung_warning;
        }
        // This check lowercases the brand first, so any capitalisation of that brand matches; the
        // three earlier checks compare exact case.
        if (Build.BRAND.toLowerCase().equals("oppo")) {
            messageId = R.string.gps_oppo_warning_81;
        }

        // Shows the expanded tip, then collapses it to the warning icon when the stored flag is
        // false; tapping the icon toggles the flag through refreshGpsWarning.
        if (messageId != 0) {
            gpsWarning.setText(getString(messageId));
            gpsWarning.setVisibility(View.VISIBLE);
            imageViewWarning.setImageResource(R.drawable.ic_cross);
            layoutWarning.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.selector_color_black_alpha_tip));
            if (!_pref.gpsWarningShow()) {
                gpsWarning.setVisibility(View.INVISIBLE);
                imageViewWarning.setImageResource(R.drawable.warning);
                layoutWarning.setBackgroundDrawable(null);
            }

            layoutWarning.setVisibility(View.VISIBLE);
            imageViewWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshGpsWarning();
                }
            });
        }
    }

    private void showAdsBoard() {
        // Requests the board stored under "ads_on_workout"; a failed request hides the web view,
        // and a successful one hands the board to the web view to render.
        ShowAdsBoardTask task = new ShowAdsBoardTask(mContext, "ads_on_workout");
        task.setTaskCallback(new ShowAdsBoardTask.TaskCallback() {
            @Override
            public void onFinish(boolean isOk, AdsBoard adsBoard) {
                if (isOk) {
                    platformWebView.refreshWebView(adsBoard);
                } else {
                    platformWebView.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Puts the setup view into the requested mode before its view is placed in the dialog. OK
     * applies the edited condition and refreshes the labels, while dismissing only refreshes them.
     */
    void invokeSettingDlg(int settingMode) {
        _workout_setup_view.setSettingMode(settingMode);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog still registered under the shared tag is removed in the same transaction, so
        // at most one settings dialog is shown under that tag.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag ("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SimpleDlg ad = new SimpleDlg(getActivity());
        // Mode 4, from the settings icon, calls setChangeSize(false); mode 1 leaves the dialog's
        // default.
        if (settingMode == 4) {
            ad.setChangeSize(false);
        }
        ad.setTitle(R.string.setting);
        ad.setView(_workout_setup_view.getView());
        ad.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {
                _workout_setup_view.updateCondVal();
                uiUpdateSetting();
            }
        });
        ad.setOnDismiss(new SimpleDlg.onDismiss() {
            @Override
            public void onDismiss() {
                uiUpdateSetting();
            }
        });
        ad.show(ft, "simple_dlg_tag");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_gd_location != null) {
            // Location updates run only while resumed; onPause stops them.
            _gd_location.onResume();
        }

        MWMainActivity mwAct = (MWMainActivity) getActivity();
        // Registers with the host for the resumed period; onPause removes it, so the two calls
        // stay paired.
        mwAct.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_gd_location != null) {
            _gd_location.onPause();
        }

        MWMainActivity mwAct = (MWMainActivity) getActivity();
        mwAct.removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_PRE_WORKOUT;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    /**
     * The first fix of any provider starts the weather request. Accuracy and the signal icon
     * change only for GPS-provider fixes.
     */
    @Override
    public void onLocationChanged(int reason, Location loc) {
        if (isNeedLocation) {
            isNeedLocation = false;
            firstLat = loc.getLatitude();
            firstLng = loc.getLongitude();

            GetWeatherTask task = new GetWeatherTask(mContext, firstLat, firstLng);
            task.hook(this);
            task.execute();
        }

        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            gpsAccuracy = loc.getAccuracy();
            // For example, 30 m shows strong, 120 m shows okay, and 500 m shows weak.
            if (gpsAccuracy <= 50.0f) {// accuracy <= 50meter, gps is strong
                refreshGpsStatus(1);
            } else if (gpsAccuracy <= 300.0f) {// accuracy <= 300meter, gps is okay
                refreshGpsStatus(2);
            } else {// accuracy > 300meter, gps is weak
                refreshGpsStatus(3);
            }
        }
    }

    /**
     * Status 1 is strong, 2 is okay, and any other value is weak; the icon colour follows
     * materialStyle so it stays readable on the current background.
     */
    private void refreshGpsStatus(int status) {
        int description = status == 1 ? R.string.item_gps_strong :
                status == 2 ? R.string.item_gps_okay :
                        R.string.item_gps_weak;
        textViewGps.setText(mContext.getString(description));

        if (materialStyle != 1) {
            switch (status) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_black);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_black);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_black);
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    imageViewGps.setImageResource(R.drawable.ic_signal_strong_white);
                    break;
                case 2:
                    imageViewGps.setImageResource(R.drawable.ic_signal_normal_white);
                    break;
                default:
                    imageViewGps.setImageResource(R.drawable.ic_signal_weak_white);
                    break;
            }
        }
    }

    @Override
    public void onStatusChanged(int i, int i1, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(int i) {
    }

    @Override
    public void onProviderDisabled(int i) {
    }

    @Override
    public void onGPSStatusEvent(int gpsStatus) {
    }

    /**
     * Fills only fields that came back non-empty and leaves the rest in their layout state;
     * results other than OK change nothing.
     */
    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String city, String humidity, String temperature, String pm25) {
        if (result == TaskResult.OK) {
            if (!TextUtils.isEmpty(humidity)) {
                humidityLayout.setVisibility(View.VISIBLE);
                this.humidity.setText(humidity);
            }

            if (!TextUtils.isEmpty(temperature)) {
                temperatureLayout.setVisibility(View.VISIBLE);
                this.temperature.setText(temperature + "\u00b0C");
            }

            if (!TextUtils.isEmpty(pm25)) {
                // The value must be an integer string; any other text makes parseInt throw. A
                // value of 0 or below leaves the air-quality layout untouched.
                int pm = Integer.parseInt(pm25);
                if (pm > 0) {
                    // Values up to 35 are good, 36 to 53 normal, 54 to 70 bad, and above 70
                    // dangerous; for example 48 shows normal with the value "(48)".
                    int pmText = pm <= 35 ? R.string.item_air_quality_good :
                            pm <= 53 ? R.string.item_air_quality_normal :
                                    pm <= 70 ? R.string.item_air_quality_bad :
                                            R.string.item_air_quality_dangerous;
                    layoutPM25.setVisibility(View.VISIBLE);
                    textViewPM25Status.setText(mContext.getString(pmText));
                    textViewPM25Value.setText(String.format("(%s)", pm25));
                }
            }
        }
    }
}
