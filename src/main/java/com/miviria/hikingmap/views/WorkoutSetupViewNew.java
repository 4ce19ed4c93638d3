/*
 * Builds a workout setup panel from a layout, loads saved workout settings from MwPref into
 * fields, and pushes them into checkboxes, spinners and pickers through doUpdateUI. Most controls
 * then write each change straight back to MwPref through listeners, while the goal pickers are
 * only saved when updateCondVal is called. The workout type in _wtype decides which goal picker
 * (distance, time or calories) fills the condition area and whether the metronome row shows;
 * changeType and uiType swap it. The lap type and lap condition spinners share one mapping between
 * list positions and stored condition ids. A Metronome object exists only while it plays and is
 * stopped on pause, bike type, hidden settings or view detach.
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

public class WorkoutSetupViewNew {

    Context _cxt;
    MwPref _pref;


    ScrollView _root_view;
    RelativeLayout _cond_layout;
    LinearLayout _cond_val_layout;
    TextView _cond_unit_txt;
    CheckBox _auto_pause_chk;
    CheckBox _lap_chk;

    LinearLayout _lap_mode_layout;

    Spinner _lap_type_spinner;
    String [] _lap_type_spinner_strs;
    Spinner _lap_condition_spinner;

    String [] _lap_condition_spinner_strs;
    RelativeLayout _voice_prompt_layout;
    CheckBox _voice_prompt_chk;
    CheckBox _voice_en_chk;
    CheckBox _speed_monitor_chk;
    Spinner _speed_moniter_type_spinner;
    String [] _speed_moniter_spinner_strs;
    LinearLayout _metronome_layout;
    CheckBox _metronome_chk;
    NumberPicker _metronome_num_picker;
    ImageView _metronome_play_mtn;
    Metronome _metronome = null;

    boolean _enable_voice_check;
    boolean _enable_auto_pause_mode;
    boolean _is_lap_mode;
    int _lap_type;
    int _lap_condition;
    boolean _is_voice_prompt;
    boolean _is_speed_moniter;
    int _speed_moniter_type_selected;
    boolean _is_metronome_on = false;
    int _metronome_num;
    boolean _has_metronome = false;
    boolean _has_cond = false;

    FloatPickerView _float_picker;
    TimePickerView _time_picker;
    NumberPicker _cal_val_picker;
    int _cond_val;


    WorkoutTypeBarView.EventType _wtype;
    MWStringMgr _str_mgr;


    CheckBox newVoicePromptFlow;


    /**
     * Recolours both the wheel paint and the EditText child, reading the paint through reflection
     * on the field "mSelectorWheelPaint" declared on the picker's own runtime class. It returns
     * true after the first EditText child that is recoloured. If the reflection throws, the trace
     * is printed and the loop moves to the next child. It returns false when no EditText child
     * exists or every attempt failed.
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
     * Preferences must be usable before this runs, because initViews reads every saved setting and
     * builds all pickers during construction.
     */
    public WorkoutSetupViewNew(MwPref pref, Context cxt, WorkoutTypeBarView.EventType wtype)
    {
        _pref = pref;
        _cxt = cxt;
        _wtype = wtype;
        _str_mgr = _pref.getStrMgr();

        initViews();
    }






    public ScrollView getView()
    {
        return _root_view;
    }

    /**
     * Turns a stored integer goal into display text for the current type. Distance is kept in
     * tenths, so 52 becomes "5.2". Time is kept in minutes, so 95 becomes "01:35". Calories are
     * shown as they are. For basic run or bike no case matches and null is returned.
     */
    String condFormat(int val)
    {
        String fval = null;

        switch(_wtype)
        {
            case CLICK_DIST_RUN:
                fval = String.valueOf((double)val / (double)10);
                break;

            case CLICK_TIME_RUN:
            {
                int hr = val / 60;
                int min = val % 60;
                fval = String.format("%02d:%02d", hr, min);
                break;
            }

            case CLICK_CALORIES_RUN:
                fval = String.valueOf(val);
                break;
        }

        return fval;
    }


    /**
     * Rebuilds the goal area only when the type really changes, so repeated calls with the same
     * type leave the pickers alone.
     */
    public void changeType(WorkoutTypeBarView.EventType wtype)
    {
        if(_wtype != wtype)
        {
            _wtype = wtype;
            uiType();
        }
    }

    /**
     * Reads the picker that matches the current type, converts it to the stored integer form and
     * saves it. Nothing is saved for basic run or bike.
     */
    public void updateCondVal()
    {
        switch (_wtype)
        {
            case CLICK_DIST_RUN:
                if(_float_picker != null)
                {
                    // Distance is saved in tenths with rounding, so 5.26 becomes 52.6, which
                    // rounds to 53.
                    _cond_val = (int) Math.round(_float_picker.getValue() * (double)10);
                    _pref.setWorkoutDistRunVal(_cond_val);
                }
                break;

            case CLICK_TIME_RUN:
                if(_time_picker != null)
                {
                    // Time is saved as total minutes: 1 hour 35 minutes becomes 95.
                    _cond_val = _time_picker.getHour() * 60 + _time_picker.getMin();
                    _pref.setWorkoutTimeRunVal(_cond_val);
                }
                break;

            case CLICK_CALORIES_RUN:
                if(_cal_val_picker != null)
                {
                    _cond_val = _cal_val_picker.getValue();
                    // _wtype is already known to be calories here, so this inner switch can only
                    // reach the calorie setter.
                    switch (_wtype)
                    {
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
     * The order matters. Saved values are read into fields, then doUpdateUI copies them into the
     * widgets, and only then are most listeners attached. Because of this, the initial setChecked
     * calls do not trigger write-backs. The fields act as the last known state that every listener
     * compares against.
     */
    private void initViews()
    {
        LayoutInflater linflater = (LayoutInflater) _cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _root_view = (ScrollView) linflater.inflate(R.layout.view_setup_basic_run_new, null);

        // This ImageView acts as the countdown on/off switch. Its field and enableCountDown are
        // declared further down.
        imageViewCountDown = (ImageView) _root_view.findViewById(R.id.workoutSetting_countDownSwitch);

        _cond_layout = (RelativeLayout)_root_view.findViewById(R.id.cond_layout);
        _cond_val_layout = (LinearLayout) _root_view.findViewById(R.id.cond_val_layout);
        _cond_unit_txt = (TextView) _root_view.findViewById(R.id.cond_unit_txt);

        _auto_pause_chk = (CheckBox)_root_view.findViewById(R.id.auto_pause_chk);
        _lap_chk = (CheckBox)_root_view.findViewById(R.id.lap_checkbox);

        _lap_mode_layout = (LinearLayout)_root_view.findViewById(R.id.lap_mode_layout);
        _lap_type_spinner = (Spinner)_root_view.findViewById(R.id.lap_type_spinner);
        _lap_condition_spinner = (Spinner)_root_view.findViewById(R.id.lap_condition_spinner);

        _voice_prompt_layout = (RelativeLayout)_root_view.findViewById(R.id.voice_prompt_layout);
        _voice_prompt_chk = (CheckBox)_root_view.findViewById(R.id.voice_prompt_checkbox);

        _speed_monitor_chk = (CheckBox)_root_view.findViewById(R.id.speed_monitor_checkbox);
        _speed_moniter_type_spinner = (Spinner)_root_view.findViewById(R.id.speed_monitor_type_spinner);

        _metronome_layout = (LinearLayout)_root_view.findViewById(R.id.metronome_layout);
        _metronome_chk = (CheckBox)_root_view.findViewById(R.id.metronome_checkbox);
        _metronome_num_picker = (NumberPicker)_root_view.findViewById(R.id.metronome_num_picker);

        _metronome_play_mtn = (ImageView) _root_view.findViewById(R.id.metronome_play_img);

        newVoicePromptFlow = (CheckBox) _root_view.findViewById(R.id.newVoicePromptCheck);
        // The saved state is applied before the listener is attached, so loading does not write
        // the value back.
        newVoicePromptFlow.setChecked(_pref.getWorkoutNewVoicePromptFlow());
        newVoicePromptFlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _pref.setWorkoutNewVoicePromptFlow(isChecked);
            }
        });

        _voice_en_chk = (CheckBox)_root_view.findViewById(R.id.voice_encouragement_chk);
        // This listener is attached before doUpdateUI. The setChecked call there therefore fires
        // it and saves the same value that was just read.
        _voice_en_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _pref.setServiceWorkoutVoiceEncouragement(isChecked);

            }
        });

        // Each of these fields mirrors one preference. The listeners below compare against them so
        // that an unchanged value is never re-saved.
        enableCountDown = _pref.getWorkoutCountdownStart();
        _enable_voice_check = _pref.getServiceWorkoutVoiceEncouragement();
        _enable_auto_pause_mode = _pref.getWorkoutAutoPauseMode();
        _is_lap_mode = _pref.getWorkoutIsLapMode();
        _lap_type = _pref.getWorkoutLapTypeSelected();
        _lap_condition = _pref.getWorkoutLapConditionSelected();
        _is_voice_prompt = _pref.getWorkoutIsVoicePrompt();
        _is_speed_moniter = _pref.getWorkoutIsSpeedMonitor();
        _speed_moniter_type_selected = _pref.getWorkoutSpeedMonitorTypeSelected();
        _is_metronome_on = _pref.getWorkoutMetronomeOnoff();
        _metronome_num = _pref.getWorkoutMetronomeRunningStep();


        // The stored distance is in tenths, so a saved 52 is shown as 5.2.
        _float_picker = new FloatPickerView(_cxt, 1);
        double dist_val = ((double)_pref.getWorkoutDistRunVal()) / (double)10;
        _float_picker.setValue(dist_val);

        _time_picker = new TimePickerView(_cxt, true);
        int run_time_val = _pref.getWorkoutTimeRunVal();
        // The stored time is in minutes, so 95 is split into 1 hour and 35 minutes, with 0
        // seconds.
        _time_picker.setTime(run_time_val/60, run_time_val%60, 0);

        _cal_val_picker = new NumberPicker(_cxt);
        _cal_val_picker.setTag("CondVal");
        // The calorie goal range is 100 to 3000. This picker is tagged and styled here because it
        // is added directly to the goal area, unlike the other two pickers, which supply their own
        // views.
        _cal_val_picker.setMinValue(100);
        _cal_val_picker.setMaxValue(3000);
        _cal_val_picker.setValue(_pref.getWorkoutCalorieRunVal());
        _cal_val_picker.setPadding(0, 0, 10, 0);
        _cal_val_picker.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The return value is ignored, so a failed recolour leaves the default colours in place.
        setNumberPickerTextColor(_cal_val_picker, Color.BLUE);


        // This runs before the listeners below exist, so setting their checked state and spinner
        // selections here does not save anything.
        doUpdateUI();


        // Auto-pause is saved as off every time the panel is built, and its checkbox is hidden.
        // The field keeps the value read above.
        _pref.setWorkoutAutoPauseMode(false);

        _auto_pause_chk.setVisibility(View.GONE);
        _auto_pause_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_enable_auto_pause_mode != isChecked)
                {
                    _enable_auto_pause_mode = isChecked;
                    _pref.setWorkoutAutoPauseMode(_enable_auto_pause_mode);
                }
            }
        });

        // Voice prompts depend on lap mode. Unchecking lap also unchecks voice prompt, whose
        // listener then saves false. The guard on the field stops the two listeners from bouncing
        // back and forth.
        _lap_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_lap_mode != isChecked)
                {
                    _is_lap_mode = isChecked;
                    _pref.setWorkoutIsLapMode(_is_lap_mode);
                    if(_lap_chk.isChecked() == false)
                        _voice_prompt_chk.setChecked(false);


                }
            }
        });

        // One shared listener serves all three spinners and tells them apart by identity.
        _lap_type_spinner.setOnItemSelectedListener(_spinner_listener);
        _lap_condition_spinner.setOnItemSelectedListener(_spinner_listener);

        _speed_monitor_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_speed_moniter != isChecked)
                {
                    _is_speed_moniter = isChecked;
                    _pref.setWorkoutIsSpeedMonitor(_is_speed_moniter);

                }
            }
        });



        _speed_moniter_type_spinner.setOnItemSelectedListener(_spinner_listener);

        // This is the other half of the lap/voice-prompt link. Checking voice prompt forces lap
        // on, and the lap listener then saves lap mode as true.
        _voice_prompt_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(_is_voice_prompt != isChecked)
                {
                    _is_voice_prompt = isChecked;
                    _pref.setWorkoutIsVoicePrompt(_is_voice_prompt);
                    if(_voice_prompt_chk.isChecked())
                        _lap_chk.setChecked(true);

                }
            }
        });

        // Turning the metronome setting off also stops any playback that is in progress.
        _metronome_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (_is_metronome_on != isChecked) {
                    _is_metronome_on = isChecked;
                    _pref.setWorkoutMetronomeOnoff(_is_metronome_on);

                    if(_is_metronome_on == false)
                        uiStopMetronome();

                }
            }
        });

        // Steps per minute are limited to 140 to 190. The saved value is applied after the range
        // is set.
        _metronome_num_picker.setMaxValue(190);
        _metronome_num_picker.setMinValue(140);
        _metronome_num_picker.setValue(_metronome_num);

        _metronome_num_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                _metronome_num = newVal;
                _pref.setWorkoutMetronomeRunningStep(_metronome_num);
            }
        });

        // A non-null _metronome means playback is running, so this single icon toggles between
        // play and stop.
        _metronome_play_mtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_metronome != null)
                    uiStopMetronome();
                else
                    uiPlayMetronome();
            }
        });

        // Playback is stopped when the panel leaves the window, so the sound does not keep going
        // after the view is gone.
        _root_view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                uiStopMetronome();
            }
        });

        // Applies the saved countdown state to the icon, which also saves it again. Each tap then
        // flips it.
        updateCountDownStatus(enableCountDown);
        imageViewCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCountDownStatus(!enableCountDown);
            }
        });

    }

    /**
     * Keeps the field, the icon and the preference in step. The icon is the only visible sign of
     * the state.
     */
    private void updateCountDownStatus(boolean enable) {
        enableCountDown = enable;
        imageViewCountDown.setImageResource(enable?R.drawable._ic_switch_on:R.drawable._ic_switch_off);
        _pref.setWorkoutCountdownStart(enable);
    }

    boolean enableCountDown = false;
    ImageView imageViewCountDown;

    /**
     * Pushes the field values into the widgets. The spinner adapters are built only the first
     * time, when the string arrays are still null. Later calls just refresh the checkboxes, the
     * metronome value and the goal area.
     */
    void doUpdateUI()
    {
        _voice_en_chk.setChecked(_enable_voice_check);
        _auto_pause_chk.setChecked(_enable_auto_pause_mode);
        _lap_chk.setChecked(_is_lap_mode);
        _voice_prompt_chk.setChecked(_is_voice_prompt);
        _speed_monitor_chk.setChecked(_is_speed_moniter);
        _metronome_chk.setChecked(_is_metronome_on);



        if(_lap_type_spinner_strs == null)
        {
            _lap_type_spinner_strs = _cxt.getResources().getStringArray(R.array.lap_type_arrays);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_type_spinner_strs);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_type_spinner.setAdapter(spinnerArrayAdapter);
            _lap_type_spinner.setSelection(_lap_type);

            // Lap type 0 uses the distance list, 1 the time list and 2 the GPS list. Any other
            // value leaves the condition list null, so no condition adapter is set.
            switch (_lap_type)
            {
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

            if(_lap_condition_spinner_strs != null)
            {
                ArrayAdapter<String> condArrAdapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
                condArrAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
                _lap_condition_spinner.setAdapter(condArrAdapter);
                // The stored condition id is converted to a list position; for example, id 6 for a
                // time lap selects position 1.
                _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
            }
        }



        if(_speed_moniter_spinner_strs == null)
        {
            _speed_moniter_spinner_strs = _cxt.getResources().getStringArray(R.array.speed_monitors);
            ArrayAdapter<String> speedMoArrayAdapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _speed_moniter_spinner_strs);
            speedMoArrayAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _speed_moniter_type_spinner.setAdapter(speedMoArrayAdapter);
            _speed_moniter_type_spinner.setSelection(_speed_moniter_type_selected);
        }


        _metronome_num_picker.setValue(_metronome_num);
        uiType();
    }



    /**
     * Spinners call onItemSelected after layout even without a user tap. That is why each branch
     * returns early when the value is unchanged. Without that guard, the first callback on the lap
     * type spinner would run uiSetLapType and reset the saved lap condition to its default.
     */
    AdapterView.OnItemSelectedListener _spinner_listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            Spinner sel_s = (Spinner)parent;

            if(sel_s == _lap_type_spinner)
            {

                // nothing to do when the lap type is unchanged
                switch (pos)
                {
                    // Only positions 0 to 2 are valid lap types; any other position is ignored.
                    case  0:
                        if(_lap_type == 0)
                            return;

                        _lap_type = 0;
                        break;

                    case 1:
                        if(_lap_type == 1)
                            return;

                        _lap_type = 1;
                        break;

                    case 2:
                        if(_lap_type == 2)
                            return;

                        _lap_type = 2;
                        break;

                    default:
                        return;
                }

                // A real change of lap type is saved, and then the condition list is rebuilt,
                // which also resets the condition.
                _pref.setWorkoutLapTypeSelected(_lap_type);

                uiSetLapType();
            }
            else if(sel_s == _lap_condition_spinner)
            {
                // The position is only meaningful together with the current lap type, so it is
                // turned into a global condition id before comparing and saving.
                int condid = lapCondPos2Id(pos);

                if(_lap_condition != condid)
                {
                    _lap_condition = condid;
                    _pref.setWorkoutLapConditionSelected(_lap_condition);
                }
            }
            else if(sel_s == _speed_moniter_type_spinner)
            {
                // Speed monitor types 0 to 3 are accepted and saved only when they differ; other
                // positions are ignored.
                switch (pos)
                {
                    case  0:
                        if(_speed_moniter_type_selected == 0)
                            return;

                        _speed_moniter_type_selected = 0;
                        break;

                    case 1:
                        if(_speed_moniter_type_selected == 1)
                            return;

                        _speed_moniter_type_selected = 1;
                        break;

                    case 2:
                        if(_speed_moniter_type_selected == 2)
                            return;

                        _speed_moniter_type_selected = 2;
                        break;

                    case 3:
                        if(_speed_moniter_type_selected == 3)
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
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Maps a condition list position to a stored id that is unique across lap types. Distance ids
     * equal the position (0 to 4). Time ids are the position plus 5, so position 2 becomes 7. GPS
     * always maps to 8. For an unknown lap type the current condition is kept.
     */
    int lapCondPos2Id(int pos)
    {
        int condid = _lap_condition;

        switch (_lap_type)
        {
            case 0:
                condid = pos;
                break;

            case 1:
                condid = pos + 5;
                break;

            case 2:
                condid = 8;
                break;
        }

        return condid;
    }

    /**
     * This is the reverse of lapCondPos2Id: ids 0 to 4 give the same position, and 5 to 7 give 0
     * to 2, so 6 becomes 1. Id 8 and any unknown id fall to position 0.
     */
    int lapCondId2Pos(int id)
    {
        int pos;

        switch (id)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                pos = id;
                break;

            case 5:
            case 6:
            case 7:
                pos = id - 5;
                break;

            default:
                pos = 0;
                break;
        }
        return pos;
    }

    /**
     * Gives the condition used when the lap type changes: 2 for distance, 5 (the first time entry)
     * for time, and 8 for GPS. An unknown type keeps the current condition.
     */
    int lapCondDefValue()
    {
        int condid = _lap_condition;

        switch (_lap_type)
        {
            case 0:
                condid = 2;
                break;

            case 1:
                condid = 5;
                break;

            case 2:
                condid = 8;
                break;
        }

        return condid;
    }

    /**
     * For each goal type, the condition container is emptied and filled with that type's picker,
     * so only one picker is ever inside it. The _has_cond and _has_metronome flags remember the
     * result for setSettingMode and setOtherSetting.
     */
    void uiType()
    {
        switch(_wtype)
        {
            case CLICK_DIST_RUN:
                _cond_layout.setVisibility(View.VISIBLE);
                _has_cond = true;
                _cond_val_layout.removeAllViews();
                _cond_val_layout.addView(_float_picker.getView());
                _cond_unit_txt.setVisibility(View.VISIBLE);
                // A distance unit setting of 1 shows km; any other value shows mi.
                if(_pref.getUserDistanceUnit() == 1)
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

            // Bike has no goal and no metronome, so any running metronome is stopped here as well.
            case CLICK_BIKE:
                _cond_layout.setVisibility(View.GONE);
                _has_cond = false;
                _metronome_layout.setVisibility(View.GONE);
                _has_metronome = false;
                uiStopMetronome();
                break;
        }
    }

    /**
     * Only the general flag is read; lap and sport do not change anything. When general is true,
     * the auto-pause checkbox still stays hidden, and the metronome row appears only if the
     * current type allows it. When general is false, the general controls are hidden and playback
     * stops.
     */
    public void setOtherSetting(boolean lap, boolean sport, boolean general)
    {
        if(general == true)
        {
            _voice_en_chk.setVisibility(View.VISIBLE);
            _speed_monitor_chk.setVisibility(View.VISIBLE);
            _speed_moniter_type_spinner.setVisibility(View.VISIBLE);
            if(_has_metronome)
                _metronome_layout.setVisibility(View.VISIBLE);
            else
                _metronome_layout.setVisibility(View.GONE);
        }
        else
        {
            _voice_en_chk.setVisibility(View.GONE);
            _auto_pause_chk.setVisibility(View.GONE);
            _speed_monitor_chk.setVisibility(View.GONE);
            _speed_moniter_type_spinner.setVisibility(View.GONE);
            _metronome_layout.setVisibility(View.GONE);
            uiStopMetronome();
        }
    }

    /**
     * Loads the condition list for the new lap type and installs a fresh adapter. It then resets
     * the condition to that type's default, saves it and selects it. The later selection callback
     * finds the id unchanged and does nothing.
     */
    void uiSetLapType()
    {
        switch (_lap_type)
        {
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

        if(_lap_condition_spinner_strs != null)
        {
            ArrayAdapter<String> condArrAdapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_text, _lap_condition_spinner_strs);
            condArrAdapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
            _lap_condition_spinner.setAdapter(condArrAdapter);
            _lap_condition = lapCondDefValue();
            _pref.setWorkoutLapConditionSelected(_lap_condition);
            _lap_condition_spinner.setSelection(lapCondId2Pos(_lap_condition));
        }
    }

    /**
     * Re-syncs the picker with the field, for example after the field was changed somewhere other
     * than the picker.
     */
    void uiSetMetronome()
    {
        _metronome_num_picker.setValue(_metronome_num);
    }

    /**
     * Any running metronome is stopped first, so only one instance ever plays.
     */
    void uiPlayMetronome()
    {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_pause);


        if(_metronome != null)
        {
            _metronome.stop();
            _metronome = null;
        }

        _metronome = new Metronome(_cxt, "ch/metronome.wav");
        // Beat delay in milliseconds: 60000 / 150 steps gives 400 ms.
        _metronome.setDelay(60000 / _metronome_num);

        // The volume preference is a percentage, so 80 becomes 0.8 for both channels.
        float vol = (float)_pref.getWorkoutVoiceVolume() / (float)100;
        _metronome.setVolume(vol, vol);
        _metronome.start();
    }

    /**
     * Always resets the icon to play. When nothing is playing, it does nothing else.
     */
    void uiStopMetronome()
    {
        _metronome_play_mtn.setImageResource(R.drawable.sport_music_play);


        if(_metronome != null)
        {
            _metronome.stop();
            _metronome = null;
        }
    }

    /**
     * Mode 1 shows the goal, if the type has one, and hides the other settings. Modes 2 and 3 hide
     * both, and mode 2 also hides the new voice prompt checkbox. Mode 4 hides the goal and shows
     * the general settings along with that checkbox. Any other mode changes nothing.
     */
    public void setSettingMode(int mode)
    {
        switch (mode)
        {
            case 1:
                if(_has_cond)
                    _cond_layout.setVisibility(View.VISIBLE);

                setOtherSetting(false, false, false);
                break;

            case 2:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);

                setOtherSetting(true, false, false);
                newVoicePromptFlow.setVisibility(View.GONE);
                break;

            case 3:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);

                setOtherSetting(false, true, false);
                break;

            case 4:
                if(_has_cond)
                    _cond_layout.setVisibility(View.GONE);

                setOtherSetting(false, false, true);
                newVoicePromptFlow.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Builds summary text: a goal label and a goal value, followed by one lap entry. Basic run and
     * bike add two empty strings so the lap entry stays in the third slot.
     */
    public ArrayList<String> infoStringList()
    {
        String tmp;
        ArrayList<String> infolist = new ArrayList<String>();

        switch (_wtype)
        {
            case CLICK_DIST_RUN:
                infolist.add(_cxt.getResources().getString(R.string.how_far));
                tmp = "";
                tmp += String.valueOf(_float_picker.getValue());
                if(_pref.getUserDistanceUnit() == 1)
                    tmp += _cxt.getResources().getString(R.string.km);
                else
                    tmp += _cxt.getResources().getString(R.string.mi);

                infolist.add(tmp);
                break;

            case CLICK_TIME_RUN:
                infolist.add(_cxt.getResources().getString(R.string.how_long));
                tmp = "";

                // Hours and minutes are added only when they are non-zero. So 1 h 35 min gives "1"
                // plus the hour label plus "35" plus the minute label, while 0 h 0 min gives an
                // empty string.
                if(_time_picker.getHour() > 0)
                    tmp += String.valueOf(_time_picker.getHour()) + _cxt.getResources().getString(R.string.hr);

                if(_time_picker.getMin() > 0)
                    tmp += String.valueOf(_time_picker.getMin()) + _cxt.getResources().getString(R.string.min);

                infolist.add(tmp);
                break;

            case CLICK_CALORIES_RUN:
                infolist.add(_cxt.getResources().getString(R.string.calorie_goal));
                tmp = "";
                tmp += String.valueOf(_cal_val_picker.getValue());
                infolist.add(tmp);
                break;

            case CLICK_BASIC_RUN:
            case CLICK_BIKE:
                infolist.add("");
                infolist.add("");
                break;

        }

        // When lap is on, the selected condition label is looked up in the current list. This
        // relies on _lap_condition_spinner_strs having been loaded by doUpdateUI or uiSetLapType.
        if(_lap_chk.isChecked())
        {
            infolist.add(_lap_condition_spinner_strs[_lap_condition_spinner.getSelectedItemPosition()]);
        }
        else
        {
            tmp = _cxt.getResources().getString(R.string.off);
            infolist.add(tmp);
        }

        return infolist;

    }
}
