/*
 * Builds a workout setup screen from a layout, loads saved workout preferences into fields and
 * widgets, and writes each user change back through MwPref as it happens. The workout type decides
 * which goal picker (distance, time or calories) fills the goal area and whether the metronome
 * section shows, while setSettingMode decides which group of settings is visible. The constructor
 * runs initViews, which reads preferences, fills the widgets through doUpdateUI and only then
 * attaches the shared listeners. Callers switch type with changeType, store the goal with
 * updateCondVal and read a text summary from infoStringList; a metronome preview can also be
 * played from the screen.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.services.utils.Metronome;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.numberPicker.NumberPicker;
import com.miviria.hikingmap.views.utils.FloatPickerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Holds one setup screen; the fields below mirror preference values so the listeners can skip
 * writes when a value has not changed.
 */
public class WorkoutSetupView {
    Context _cxt;
    WorkoutTypeBarView.EventType _wtype;
    /**
     * Goal value in whole units that depend on the type: tenths of the distance unit for distance
     * runs, minutes for time runs, and the calorie picker value for calorie runs.
     */
    int _cond_val;
    ScrollView _root_view;

    /**
     * Non-null only while a preview is playing; the play button uses this to choose between
     * starting and stopping.
     */
    Metronome _metronome = null;

    MwPref _pref;
    MWStringMgr _str_mgr;

    public ScrollView getView() { return _root_view;}

    RelativeLayout _cond_layout;
    LinearLayout _cond_val_layout;
    TextView _cond_unit_txt;

    LinearLayout _lap_mode_layout;
    RelativeLayout _voice_prompt_layout;
    LinearLayout _metronome_layout;

    CheckBox _voice_en_chk;
    CheckBox _auto_pause_chk;
    CheckBox _count_down_chk;
    CheckBox _lap_chk;
    CheckBox _voice_prompt_chk;
    CheckBox _speed_monitor_chk;
    CheckBox _metronome_chk;
    Spinner _lap_type_spinner;
    Spinner _lap_condition_spinner;
    Spinner _speed_moniter_type_spinner;

    ImageView _metronome_play_mtn;

    boolean _is_metronome_on = false;

    NumberPicker _metronome_num_picker;

    FloatPickerView _float_picker;
    TimePickerView _time_picker;
    NumberPicker _cal_val_picker;

    /**
     * The lap type and speed monitor arrays stay null until their spinner adapters are first
     * built, and doUpdateUI uses that null as the sign that the adapters still have to be created.
     * The condition array also supplies the lap text in infoStringList.
     */
    String[] _lap_condition_spinner_strs;
    String[] _lap_type_spinner_strs;
    String[] _speed_moniter_spinner_strs;

    boolean _enable_auto_pause_mode;
    boolean _enable_countdown_start;
    boolean _is_lap_mode;
    /**
     * A condition id shared by all lap types: 0 to 4 for distance, 5 to 7 for time, 8 for GPS. The
     * spinner position is derived from it with lapCondId2Pos.
     */
    int _lap_condition;
    int _lap_type;
    boolean _is_voice_prompt;
    boolean _is_speed_moniter;
    int _speed_moniter_type_selected;
    boolean _enable_voice_check;
    int _metronome_num;

    /**
     * Set by uiType; setOtherSetting and setSettingMode read them so they do not show sections
     * that the current type has hidden.
     */
    boolean _has_metronome = false;
    boolean _has_cond = false;

    CheckBox newVoicePromptFlow;

    /**
     * pref must be non-null, because its string manager is read at once. The view is fully built
     * and filled when the constructor returns.
     */
    public WorkoutSetupView(MwPref pref, Context cxt, WorkoutTypeBarView.EventType type) {
        _pref = pref;
        _cxt = cxt;
        _wtype = type;
        _str_mgr = _pref.getStrMgr();
        initViews();

    }

    /**
     * Formats a stored goal value for display: a distance of 53 gives "5.3", a time of 95 minutes
     * gives "01:35", calories are printed as they are, and any other type returns null.
     */
    String condFormat(int val) {
        String ret = null;
        switch (_wtype) {
            case CLICK_DIST_RUN:
                ret = String.valueOf((double)val / 10.0);
                break;
            case CLICK_TIME_RUN:
                int hr = val / 60;
                int min = val % 60;
                ret = String.format("%02d:%02d",hr,min);
                break;
            case CLICK_CALORIES_RUN:
                ret = String.valueOf(val);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Does nothing when the type is unchanged; otherwise it re-runs uiType so the goal area and
     * metronome section follow the new type.
     */
    public void changeType(WorkoutTypeBarView.EventType type) {
        if (_wtype == type)
            return;
        _wtype = type;
        uiType();
    }


    /**
     * Reads the goal from the picker for the current type into _cond_val and saves it under that
     * type's preference. Basic runs and bike rides save nothing.
     */
    public void updateCondVal() {
        switch (_wtype) {
            case CLICK_DIST_RUN:
                if (_float_picker != null) {
                    // Rounds to the nearest tenth. A float just under the exact value, such as
                    // 5.2999, stores 53.
                    _cond_val = (int) Math.round(_float_picker.getValue() * 10.0);
                    _pref.setWorkoutDistRunVal(_cond_val);
                }
                break;
            case CLICK_TIME_RUN:
                if (_time_picker != null) {
                    // Stores minutes, so 1 hour 35 minutes becomes 95.
                    _cond_val = _time_picker.getHour() * 60 + _time_picker.getMin();
                    _pref.setWorkoutTimeRunVal(_cond_val);
                }
                break;
            case CLICK_CALORIES_RUN:
                if  (_cal_val_picker != null) {
                    _cond_val = _cal_val_picker.getValue();
                    // This inner switch is reached only when the type is CLICK_CALORIES_RUN, so
                    // only the calorie preference is written here.
                    switch (_wtype) {
                        case CLICK_DIST_RUN:
                            _pref.setWorkoutDistRunVal(_cond_val);
                            break;
                        case CLICK_TIME_RUN:
                            _pref.setWorkoutTimeRunVal(_cond_val);
                            break;
                        case CLICK_CALORIES_RUN:
                            _pref.setWorkoutCalorieRunVal(_cond_val);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Shared by the six setup checkboxes. Each branch compares the new state with its field first,
     * so a call that repeats the current state writes nothing.
     */
    CheckBox.OnCheckedChangeListener _chklistener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (compoundButton == _auto_pause_chk) {
                if (_enable_auto_pause_mode != b) {
                    _enable_auto_pause_mode = b;
                    _pref.setWorkoutAutoPauseMode(_enable_auto_pause_mode);
                }
            }
            else if (compoundButton == _count_down_chk) {
                if (_enable_countdown_start != b) {
                    _enable_countdown_start = b;
                    _pref.setWorkoutCountdownStart(_enable_countdown_start);
                }
            }
            else if (compoundButton == _lap_chk) {
                if (_is_lap_mode != b) {
                    _is_lap_mode = b;
                    _pref.setWorkoutIsLapMode(_is_lap_mode);
                    // Turning laps off also clears voice prompt; the setChecked call re-enters
                    // this listener, which then updates and saves the voice prompt field too.
                    if (_lap_chk.isChecked() == false)
                        _voice_prompt_chk.setChecked(false);
                }
            }
            else if (compoundButton == _speed_monitor_chk) {
                if (_is_speed_moniter != b) {
                    _is_speed_moniter = b;
                    _pref.setWorkoutIsSpeedMonitor(_is_speed_moniter);
                }
            }
            else if (compoundButton == _voice_prompt_chk) {
                if (_is_voice_prompt != b) {
                    _is_voice_prompt = b;
                    _pref.setWorkoutIsVoicePrompt(_is_voice_prompt);
                    // Voice prompt needs lap mode, so checking it turns laps on. The two rules
                    // cannot loop: the re-entered lap branch sees laps on and leaves voice prompt
                    // alone, and the re-entered voice branch sees it off and leaves laps alone.
                    if (_voice_prompt_chk.isChecked() == true)
                        _lap_chk.setChecked(true);
                }
            }
            else if (compoundButton == _metronome_chk) {
                if (_is_metronome_on != b) {
                    _is_metronome_on = b;
                    _pref.setWorkoutMetronomeOnoff(_is_metronome_on);
                    // Unchecking stops a preview that is playing; checking the box does not start
                    // one.
                    if (_is_metronome_on == false)
                        uiStopMetronome();
                }
            }
        }
    };

    /**
     * Handles the three spinners. A selection equal to the current value returns early, so
     * choosing the same entry again writes nothing, and positions outside the known range are
     * ignored.
     */
    AdapterView.OnItemSelectedListener _spinner_listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Spinner sp = (Spinner) adapterView;
            if (sp == _lap_type_spinner) {
                switch (i) {
                    case 0:
                        if (_lap_type == 0)
                            return;
                        _lap_type = 0;
                        break;
                    case 1:
                        if (_lap_type == 1)
                            return;
                        _lap_type = 1;
                        break;
                    case 2:
                        if (_lap_type == 2)
                            return;
                        _lap_type = 2;
                        break;
                    default:
                        return;
                }
                // A new lap type is saved first, and then uiSetLapType swaps in that type's
                // condition list and resets the condition to its default.
                _pref.setWorkoutLapTypeSelected(_lap_type);
                uiSetLapType();
            }
            else if (sp == _lap_condition_spinner) {
                // The position is turned into a shared condition id using the current lap type, so
                // position 0 means id 0 for distance and id 5 for time.
                int lap_cond = lapCondPos2Id(i);
                if (_lap_condition != lap_cond) {
                    _lap_condition = lap_cond;
                    _pref.setWorkoutLapConditionSelected(_lap_condition);
                }
            }
            else if (sp == _speed_moniter_type_spinner) {
                switch (i) {
                    case 0:
                        if (_speed_moniter_type_selected == 0)
                            return;
                        _speed_moniter_type_selected = 0;
                        break;
                    case 1:
                        if (_speed_moniter_type_selected == 1)
                            return;
                        _speed_moniter_type_selected = 1;
                        break;
                    case 2:
                        if (_speed_moniter_type_selected == 2)
                            return;
                        _speed_moniter_type_selected = 2;
                        break;
                    case 3:
                        if (_speed_moniter_type_selected == 3)
                            return;
                        _speed_moniter_type_selected = 3;
                        break;
                    default:
                        return;
                }
                _pref.setWorkoutSpeedMonitorTypeSelected(_speed_moniter_type_selected);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Inflates the layout, finds every widget, copies preference values into fields, creates the
     * three goal pickers and then fills all widgets. The order matters: doUpdateUI runs before the
     * shared checkbox and spinner listeners are attached, so setting the stored states does not
     * run those listeners, write the values back or set off the lap and voice prompt coupling.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)_cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root_view = (ScrollView) inflater.inflate(R.layout.view_setup_basic_run, null);

        _cond_layout = (RelativeLayout) _root_view.findViewById(R.id.cond_layout);

        _cond_val_layout = (LinearLayout) _root_view.findViewById(R.id.cond_val_layout);
        _cond_unit_txt = (TextView) _root_view.findViewById(R.id.cond_unit_txt);

        _auto_pause_chk = (CheckBox) _root_view.findViewById(R.id.auto_pause_chk);

        _count_down_chk = (CheckBox) _root_view.findViewById(R.id.count_down_chk);

        _lap_chk = (CheckBox) _root_view.findViewById(R.id.lap_checkbox);

        _lap_mode_layout = (LinearLayout) _root_view.findViewById(R.id.lap_mode_layout);
        _lap_type_spinner = (Spinner) _root_view.findViewById(R.id.lap_type_spinner);
        _lap_condition_spinner = (Spinner) _root_view.findViewById(R.id.lap_condition_spinner);

        _voice_prompt_layout = (RelativeLayout) _root_view.findViewById(R.id.voice_prompt_layout);

        _voice_prompt_chk = (CheckBox) _root_view.findViewById(R.id.voice_prompt_checkbox);

        _speed_monitor_chk = (CheckBox) _root_view.findViewById(R.id.speed_monitor_checkbox);
        _speed_moniter_type_spinner = (Spinner) _root_view.findViewById(R.id.speed_monitor_type_spinner);

        _metronome_layout = (LinearLayout) _root_view.findViewById(R.id.metronome_layout);
        _metronome_chk = (CheckBox) _root_view.findViewById(R.id.metronome_checkbox);
        _metronome_num_picker = (NumberPicker) _root_view.findViewById(R.id.metronome_num_picker);
        _metronome_play_mtn = (ImageView) _root_view.findViewById(R.id.metronome_play_img);

        // This box and the encouragement box have their own listeners, which save every change
        // without comparing it to a stored field first.
        newVoicePromptFlow = (CheckBox) _root_view.findViewById(R.id.newVoicePromptCheck);
        newVoicePromptFlow.setChecked(_pref.getWorkoutNewVoicePromptFlow());
        newVoicePromptFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                _pref.setWorkoutNewVoicePromptFlow(checked);
            }
        });

        _voice_en_chk = (CheckBox) _root_view.findViewById(R.id.voice_encouragement_chk);
        _voice_en_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                _pref.setServiceWorkoutVoiceEncouragement(checked);
            }
        });

        _enable_voice_check = _pref.getServiceWorkoutVoiceEncouragement();

        _enable_auto_pause_mode = _pref.getWorkoutAutoPauseMode();
        _enable_countdown_start = _pref.getWorkoutCountdownStart();

        _is_lap_mode = _pref.getWorkoutIsLapMode();
        _lap_type = _pref.getWorkoutLapTypeSelected();
        _lap_condition = _pref.getWorkoutLapConditionSelected();

        _is_voice_prompt = _pref.getWorkoutIsVoicePrompt();

        _is_speed_moniter = _pref.getWorkoutIsSpeedMonitor();
        _speed_moniter_type_selected = _pref.getWorkoutSpeedMonitorTypeSelected();

        _is_metronome_on = _pref.getWorkoutMetronomeOnoff();
        _metronome_num = _pref.getWorkoutMetronomeRunningStep();

        // The stored distance is in tenths, so 53 becomes 5.3 in the picker.
        _float_picker = new FloatPickerView(_cxt, 1);
        double tmp = (double)_pref.getWorkoutDistRunVal() / 10.0;
        _float_picker.setValue(tmp);

        _time_picker = new TimePickerView(_cxt, true);
        int tmp_val = _pref.getWorkoutTimeRunVal();
        // Stored minutes are split into hours and minutes; for example, 95 gives 1 and 35.
        int hr = tmp_val / 60;
        int min = tmp_val % 60;
        _time_picker.setTime(hr, min, 0);

        // Calorie goal picker ranging from 100 to 3000. It is kept here and added to the goal area
        // only by uiType.
        _cal_val_picker = new NumberPicker(_cxt);
        _cal_val_picker.setTag("CondVal");

        _cal_val_picker.setMinValue(100);
        _cal_val_picker.setMaxValue(3000);
        _cal_val_picker.setValue(_pref.getWorkoutCalorieRunVal());
        _cal_val_picker.setPadding(0, 0, 10, 0);
        _cal_val_picker.setGravity(Gravity.CENTER);
        setNumberPickerTextColor(_cal_val_picker, Color.BLUE);

        doUpdateUI();

        _auto_pause_chk.setOnCheckedChangeListener(_chklistener);
        _count_down_chk.setOnCheckedChangeListener(_chklistener);
        _lap_chk.setOnCheckedChangeListener(_chklistener);
        _lap_type_spinner.setOnItemSelectedListener(_spinner_listener);
        _lap_condition_spinner.setOnItemSelectedListener(_spinner_listener);
        _speed_monitor_chk.setOnCheckedChangeListener(_chklistener);
        _speed_moniter_type_spinner.setOnItemSelectedListener(_spinner_listener);
        _voice_prompt_chk.setOnCheckedChangeListener(_chklistener);
        _metronome_chk.setOnCheckedChangeListener(_chklistener);

        // Step rate range for the metronome. The chosen value is saved on every change and later
        // sets the beat interval in uiPlayMetronome.
        _metronome_num_picker.setMaxValue(190);
        _metronome_num_picker.setMinValue(140);
        _metronome_num_picker.setValue(_metronome_num);
        _metronome_num_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                _metronome_num = i1;
                _pref.setWorkoutMetronomeRunningStep(_metronome_num);
            }
        });
        // Toggles the preview: stops it if one is playing, otherwise starts a new one at the
        // current step rate.
        _metronome_play_mtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_metronome != null) {
                    uiStopMetronome();
                }
                else {
                    uiPlayMetronome();
                }
            }
        });
    }

    /**
     * Colors a NumberPicker's numbers by finding its EditText child, setting the private
     * mSelectorWheelPaint field through reflection to color the wheel, and setting the EditText's
     * text color. getDeclaredField looks only at the picker's own runtime class, not its
     * superclasses. Returns true on the first child where this works. An exception is printed and
     * the search goes on with later children, and false is returned when no child succeeds.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch(Exception e){

                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Maps a condition spinner position to a shared condition id: distance positions map to
     * themselves, time positions add 5 (position 2 gives 7), and GPS always gives 8. An unknown
     * lap type keeps the current condition.
     */
    int lapCondPos2Id(int pos) {
        int cond = _lap_condition;
        switch (_lap_type) {
            case 0:
                cond = pos;
                break;
            case 1:
                cond = pos + 5;
                break;
            case 2:
                cond = 8;
                break;
        }
        return cond;
    }

    /**
     * Gives the default condition id for the current lap type: 2 for distance, 5 for time and 8
     * for GPS, or the current condition for any other value.
     */
    int lapCondDefValue() {
        int cond = _lap_condition;
        int pos = 0;
        switch (_lap_type) {
            case 0: //lap dist
                pos = 2;
                cond = pos;
                break;
            case 1: //lap time
                pos = 5;
                cond = pos;
                break;
            case 2: //gps
                cond = 8;
                break;
        }
        return cond;
    }

    /**
     * Puts the current type's goal picker into the goal area and records in _has_cond and
     * _has_metronome which sections the type uses. The goal area is emptied before each addView
     * because the three pickers are reused across type changes and a view can have only one
     * parent.
     */
    void uiType() {
        switch (_wtype) {
            case CLICK_DIST_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;


                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_float_picker.getView());
                _cond_unit_txt.setVisibility(View.VISIBLE);
                // A distance unit preference of 1 shows kilometres; any other value shows miles.
                if (_pref.getUserDistanceUnit() == 1)
                    _cond_unit_txt.setText(R.string.km);
                else
                    _cond_unit_txt.setText(R.string.mi);

                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_TIME_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;

                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_time_picker.getView());
                _cond_unit_txt.setVisibility(View.GONE);

                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_CALORIES_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;

                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_cal_val_picker);
                _cond_unit_txt.setVisibility(View.GONE);

                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_BASIC_RUN:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;

                _metronome_layout.setVisibility(View.VISIBLE);
                _has_metronome = true;
                break;
            case CLICK_BIKE:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;

                _metronome_layout.setVisibility(View.GONE);
                _has_metronome = false;
                break;
        }
    }

    /**
     * Shows or hides three groups. key1 controls the lap checkbox, lap options and voice prompt;
     * key2 controls the countdown checkbox; key3 controls voice encouragement, auto pause, speed
     * monitor and the metronome. The metronome is shown only if the current type uses it, so this
     * should run after uiType has set _has_metronome.
     */
    public void setOtherSetting(boolean key1, boolean key2, boolean key3) {
        if (key1) {
            _lap_chk.setVisibility(View.VISIBLE);
            _lap_mode_layout.setVisibility(View.VISIBLE);
            _voice_prompt_layout.setVisibility(View.VISIBLE);
        }
        else {
            _lap_chk.setVisibility(View.GONE);
            _lap_mode_layout.setVisibility(View.GONE);
            _voice_prompt_layout.setVisibility(View.GONE);
        }

        if (key2)
            _count_down_chk.setVisibility(View.VISIBLE);
        else
            _count_down_chk.setVisibility(View.GONE);

        if (key3) {
            _voice_en_chk.setVisibility(View.VISIBLE);
            _auto_pause_chk.setVisibility(View.VISIBLE);

            _speed_monitor_chk.setVisibility(View.VISIBLE);
            _speed_moniter_type_spinner.setVisibility(View.VISIBLE);

            if (_has_metronome)
                _metronome_layout.setVisibility(View.VISIBLE);
            else
                _metronome_layout.setVisibility(View.GONE);
        }
        else {
            _voice_en_chk.setVisibility(View.GONE);
            _auto_pause_chk.setVisibility(View.GONE);

            _speed_monitor_chk.setVisibility(View.GONE);
            _speed_moniter_type_spinner.setVisibility(View.GONE);

            _metronome_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one page of settings: mode 1 shows the goal, 2 the lap group, 3 the countdown and 4
     * the remaining options. The goal area is touched only when the type has a goal, so for basic
     * runs and bike rides it stays hidden. Modes 1 and 3 leave the new voice prompt checkbox as it
     * was, and any other mode changes nothing.
     */
    public void setSettingMode(int mode) {
        switch (mode) {
            case 1:
                if (_has_cond)
                    _cond_layout.setVisibility(View.VISIBLE);
                setOtherSetting(false, false, false);
                break;
            case 2:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(true, false, false);
                newVoicePromptFlow.setVisibility(View.GONE);
                break;
            case 3:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false, true, false);
                break;
            case 4:
                if (_has_cond)
                    _cond_layout.setVisibility(View.GONE);
                setOtherSetting(false, false, true);
                newVoicePromptFlow.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds a summary of a title, a value and a lap entry, in that order. Basic runs and bike
     * rides give two empty strings in place of the title and value.
     */
    public ArrayList<String> infoStringList() {
        String tmp = "";
        ArrayList<String> ret = new ArrayList<String>();
        switch (_wtype) {
            case CLICK_BASIC_RUN:
                ret.add("");
                ret.add("");
                break;
            case CLICK_TIME_RUN:
                ret.add(_cxt.getResources().getString(R.string.how_long));
                // Only non-zero parts are added, so 1 hour 0 minutes gives just the hour part and
                // 0:00 gives an empty value.
                if (_time_picker.getHour() > 0)
                    tmp += String.valueOf(_time_picker.getHour()) + _cxt.getResources().getString(R.string.hr);
                if (_time_picker.getMin() > 0)
                    tmp += String.valueOf(_time_picker.getMin()) + _cxt.getResources().getString(R.string.min);
                ret.add(tmp);
                break;
            case CLICK_DIST_RUN:
                ret.add(_cxt.getResources().getString(R.string.how_far));
                tmp += String.valueOf(_float_picker.getValue());
                if (_pref.getUserDistanceUnit() == 1)
                    tmp += _cxt.getResources().getString(R.string.km);
                else
                    tmp += _cxt.getResources().getString(R.string.mi);
                ret.add(tmp);
                break;
            case CLICK_CALORIES_RUN:
                ret.add(_cxt.getResources().getString(R.string.calorie_goal));
                tmp += String.valueOf(_cal_val_picker.getValue());
                ret.add(tmp);
                break;
            case CLICK_BIKE:
                ret.add("");
                ret.add("");
                break;
        }

        // The lap entry is the text of the selected condition, read from the array that backs the
        // condition spinner, or the "off" string when laps are not enabled.
        if (_lap_chk.isChecked())
            ret.add(_lap_condition_spinner_strs[_lap_condition_spinner.getSelectedItemPosition()]);
        else
            ret.add(_cxt.getResources().getString(R.string.off));
        return ret;
    }

    /**
     * Copies the fields into the checkboxes and the metronome picker on every call. It builds the
     * spinner adapters only the first time, while their string arrays are still null, so later
     * calls do not reset the spinners. It ends by applying the workout type through uiType.
     */
    void doUpdateUI() {
        _voice_en_chk.setChecked(_enable_voice_check);
        _auto_pause_chk.setChecked(_enable_auto_pause_mode);
        _count_down_chk.setChecked(_enable_countdown_start);

        _lap_chk.setChecked(_is_lap_mode);
        _voice_prompt_chk.setChecked(_is_voice_prompt);

        _speed_monitor_chk.setChecked(_is_speed_moniter);

        _metronome_chk.setChecked(_is_metronome_on);

        if (_lap_type_spinner_strs == null) {
            _lap_type_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_type_arrays);
            ArrayAdapter<String> adapter0 = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_type_spinner_strs);
            adapter0.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_type_spinner.setAdapter(adapter0);
            _lap_type_spinner.setSelection(_lap_type);

            switch (_lap_type) {
                case 0:
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                    break;
                case 1:
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                    break;
                case 2:
                    _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                    break;
            }
            if (_lap_condition_spinner_strs != null) {
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
                adapter1.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                _lap_condition_spinner.setAdapter(adapter1);
                // The stored id is turned into a position within the chosen list; for example,
                // time id 6 gives position 1.
                _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
            }
        }

        if (_speed_moniter_spinner_strs == null) {
            _speed_moniter_spinner_strs = _cxt.getResources().getStringArray(R.array.speed_monitors);
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _speed_moniter_spinner_strs);
            adapter2.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _speed_moniter_type_spinner.setAdapter(adapter2);
            _speed_moniter_type_spinner.setSelection(_speed_moniter_type_selected);
        }

        _metronome_num_picker.setValue(_metronome_num);
        uiType();
    }

    /**
     * Loads the condition list for the new lap type, replaces the spinner's adapter, and resets
     * the condition to that type's default and saves it. Switching to time, for example, gives id
     * 5 and selects position 0; switching to distance gives id 2 and position 2.
     */
    void uiSetLapType() {
        switch (_lap_type) {
            case 0:
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_dist_arrays);
                break;
            case 1:
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_time_arrays);
                break;
            case 2:
                _lap_condition_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_cond_gps_arrays);
                break;
        }

        if (_lap_condition_spinner_strs != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
            adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_condition_spinner.setAdapter(adapter);
            _lap_condition = lapCondDefValue();
            _pref.setWorkoutLapConditionSelected(_lap_condition);
            _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
        }
    }

    void uiSetMetronome() {
        _metronome_num_picker.setValue(_metronome_num);
    }

    /**
     * Starts a fresh preview, stopping any one still running first so that only one plays. The
     * beat interval in milliseconds is 60000 divided by the step rate, so 150 steps give 400. The
     * volume preference is divided by 100 before it is set on both channels.
     */
    void uiPlayMetronome() {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_pause);
        if (_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }

        _metronome = new Metronome(_cxt, "ch/metronome.wav");
        int delay = 60000 / _metronome_num;

        _metronome.setDelay(delay);

        float val = (float) _pref.getWorkoutVoiceVolume();
        float volumeVal = (float) (val / 100.0);
        _metronome.setVolume(volumeVal, volumeVal);
        _metronome.start();
    }

    /**
     * Resets the button image and drops the running preview; calling it when nothing plays only
     * resets the image.
     */
    void uiStopMetronome() {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_play);
        if (_metronome != null) {
            _metronome.stop();
            _metronome = null;
        }
    }

    /**
     * Turns a shared condition id into a position in its list: ids 0 to 4 map to themselves, and 5
     * to 7 map to 0 to 2. Any other id, including the GPS id 8, gives position 0.
     */
    int lapCondId2Pos(int id) {
        int x = 0;
        switch (id) {
            // distance conditions
            case 0:
                x = 0;
                break;
            case 1:
                x = 1;
                break;
            case 2: // dist default
                x = 2;
                break;
            case 3:
                x = 3;
                break;
            case 4:
                x = 4;
                break;
            // time conditions
            case 5: // time default
                x = 0;
                break;
            case 6:
                x = 1;
                break;
            case 7:
                x = 2;
                break;
        }
        return x;
    }
}
