/*
 * Builds an editable form for one training record inside a given parent and later copies the
 * edited values back through updateTr. The constructor inflates the layout, finds its views and
 * fills each part from the record. Pickers and spinners then change working fields (the start
 * calendar, duration, feel status, race official time and chosen race) rather than the record,
 * except photos, which are added to or removed from the record at once. The Type decides what may
 * change: only a hand-made record lets date, start time, duration and distance be edited, and a
 * watch record locks its sport and hides the race choice. Races of the record's day are fetched in
 * the background when Race is checked, and a date change fetches them again or clears them.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceItem;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.datas.mgrs.ShoesMgr;
import com.miviria.hikingmap.datas.mgrs.WorkoutStatusMgr;
import com.miviria.hikingmap.datas.mgrs.WorkoutTypeMgr;
import com.miviria.hikingmap.frgs.utils.RaLoadRacesTask;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;
import com.miviria.hikingmap.views.utils.MessageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Form for one training record: workout type, training or race (a race of the record's day, its
 * item and the official time), date and start time, distance and duration, how it felt, weather,
 * place, shoes or bike, who may see it, a description and photos. Distance, duration and date can
 * only be typed for a record the user creates by hand; a recorded workout keeps what was
 * measured. updateTr copies the form into the record.
 */
public class RecordEditView {

    /**
     * How the record came to be edited. NEW_USER_CREATED is the only type whose measures can be
     * typed; MODIFIED shows the record's own shoes instead of the default pair; SINGLE_MW_WATCH
     * locks the workout type and hides the training-or-race choice.
     */
    public enum Type {
        NEW_USER_CREATED,
        MODIFIED,
        NEW_WORKOUT,
        SINGLE_MW_WATCH
    }

    /**
     * Called when the add-photo or take-picture icon is tapped; the listener hands a chosen photo
     * back through addPhoto.
     */
    public interface Event {
        void addPhoto();

        void takePicture();
    }

    /**
     * Miles per kilometre: 10 km shows as 10 * 0.621371192 = 6.21 mi, and a typed 6.21 mi is
     * stored as 6.21 / 0.621371192, about 9.99 km.
     */
    private static final double KM_TO_MI = 0.621371192;

    Context _cxt;
    Event _evt;
    UserProfile _user;
    TrainingRecord _tr;
    Type _type;
    MWStringMgr _str_mgr;

    WorkoutTypeMgr _workout_type_mgr;
    WorkoutStatusMgr _workout_status_mgr;
    ShoesMgr _shoes_mgr;
    /**
     * Stays empty when no bikes answer was given, so the bike row is then never shown.
     */
    ArrayList<Bike> _bikes = new ArrayList<>();

    LinearLayout _root_view;
    Spinner _workout_type_spinner;
    RadioGroup _record_type_group;
    LinearLayout _race_layout;
    Spinner _race_spinner;
    Spinner _race_item_spinner;
    TextView _race_official_time_txt;
    TextView _no_race_txt;
    TextView _date_txt;
    TextView _start_time_txt;
    EditText _distance_edit;
    TextView _distance_unit_txt;
    TextView _duration_txt;
    LinearLayout _status_layout;
    EditText _weather_edit;
    EditText _place_edit;
    LinearLayout _shoes_layout;
    Spinner _shoes_spinner;
    LinearLayout _bike_layout;
    Spinner _bike_spinner;
    Spinner _privacy_spinner;
    EditText _description_edit;
    LinearLayout _photo_layout;
    ImageView _add_photo_img;
    ImageView _take_picture_img;

    /**
     * The record's start as a calendar; the date and start-time pickers change it.
     */
    Calendar _start = Calendar.getInstance();
    /**
     * Duration in seconds, edited through the duration dialog and written to the record only for a
     * hand-made record.
     */
    long _time_interval;
    /**
     * The chosen feel status id; the icons change it and updateTr writes it.
     */
    int _status;
    /**
     * Race official time in seconds, written to the record only when Race is checked.
     */
    long _race_official_time;
    /**
     * The workout type row shown first. An existing record's type that the list lacks (a race or
     * multisport type) shows as the first row and is kept unless another row is picked.
     */
    int _initial_workout_type_pos;
    /**
     * True when the record's type has no row of its own, so an untouched spinner must not
     * overwrite it.
     */
    boolean _keep_workout_type;

    /**
     * Races of the record's day in spinner order (row 0 is the prompt, row i + 1 is races[i]), and
     * the items of the chosen race likewise.
     */
    ArrayList<Race> _races = new ArrayList<>();
    ArrayList<RaceItem> _race_items = new ArrayList<>();
    /**
     * The race chosen in the race spinner, or null while the prompt row is chosen or no races are
     * loaded.
     */
    Race _selected_race = null;

    /**
     * The form is added to parent at once. owner_shoes and owner_bikes are the stored answers of
     * the shoes and bikes requests.
     */
    public RecordEditView(LinearLayout parent, Event evt, UserProfile user, TrainingRecord tr, Type type, MWStringMgr str_mgr, String owner_shoes, String owner_bikes) {
        _cxt = parent.getContext();
        _evt = evt;
        _user = user;
        _tr = tr;
        _type = type;
        _str_mgr = str_mgr;

        _workout_type_mgr = new WorkoutTypeMgr(_cxt);
        _workout_status_mgr = new WorkoutStatusMgr(_cxt);
        // The shoes manager is built from the stored answer even when it is null; the bikes answer
        // is parsed only when present.
        _shoes_mgr = new ShoesMgr(owner_shoes);
        if (owner_bikes != null) {
            _bikes = Bike.getInstances(owner_bikes);
        }

        // Inflated without attaching so the parent's layout params apply, then added explicitly.
        _root_view = (LinearLayout) LayoutInflater.from(_cxt).inflate(R.layout.item_record_edit, parent, false);
        parent.addView(_root_view);

        // Views must be found before initViews, which reads and wires all of them.
        findViews();
        initViews();
    }

    void findViews() {
        _workout_type_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_workoutType);
        _record_type_group = (RadioGroup) _root_view.findViewById(R.id.itemRecordEdit_recordType);
        _race_layout = (LinearLayout) _root_view.findViewById(R.id.itemRecordEdit_raceLayout);
        _race_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_race);
        _race_item_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_raceItem);
        _race_official_time_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_raceOfficialTime);
        _no_race_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_noRace);
        _date_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_date);
        _start_time_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_startTime);
        _distance_edit = (EditText) _root_view.findViewById(R.id.itemRecordEdit_distance);
        _distance_unit_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_distanceUnit);
        _duration_txt = (TextView) _root_view.findViewById(R.id.itemRecordEdit_duration);
        _status_layout = (LinearLayout) _root_view.findViewById(R.id.itemRecordEdit_status);
        _weather_edit = (EditText) _root_view.findViewById(R.id.itemRecordEdit_weather);
        _place_edit = (EditText) _root_view.findViewById(R.id.itemRecordEdit_place);
        _shoes_layout = (LinearLayout) _root_view.findViewById(R.id.itemRecordEdit_shoesLayout);
        _shoes_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_shoes);
        _bike_layout = (LinearLayout) _root_view.findViewById(R.id.itemRecordEdit_bikeLayout);
        _bike_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_bike);
        _privacy_spinner = (Spinner) _root_view.findViewById(R.id.itemRecordEdit_privacy);
        _description_edit = (EditText) _root_view.findViewById(R.id.itemRecordEdit_description);
        _photo_layout = (LinearLayout) _root_view.findViewById(R.id.itemRecordEdit_photos);
        _add_photo_img = (ImageView) _root_view.findViewById(R.id.itemRecordEdit_addPhoto);
        _take_picture_img = (ImageView) _root_view.findViewById(R.id.itemRecordEdit_takePicture);
    }

    void initViews() {
        initWorkoutType();
        // The record's day must be known before the race part can load that day's races.
        initDateAndTime();
        initRecordType();
        initDistance();
        initStatus();
        initEquipment();
        initPrivacy();

        _weather_edit.setText(_tr._weather);
        _place_edit.setText(_tr._place);
        _description_edit.setText(_tr._description);

        if (_tr._photos != null) {
            for (PhotoItem photo : _tr._photos) {
                addPhotoView(photo, false);
            }
        }
        _add_photo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_evt != null) _evt.addPhoto();
            }
        });
        _take_picture_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_evt != null) _evt.takePicture();
            }
        });
    }

    /**
     * Copies the form into the record and returns it.
     */
    public TrainingRecord updateTr() {
        // The type is written unless it is a kept one and its row is still the one first shown;
        // picking any other row replaces it.
        int type_pos = _workout_type_spinner.getSelectedItemPosition();
        if (!_keep_workout_type || type_pos != _initial_workout_type_pos) {
            _tr._workout_type = _workout_type_mgr.pos2Id(type_pos);
        }

        // Date, duration and distance are written only for a hand-made record; any other type
        // keeps its measured values.
        if (isEditableMeasure()) {
            _tr._date_time_utc = _start.getTimeInMillis();
            _tr._time_interval = _time_interval;
            // The distance is typed in the user's unit and kept in km.
            double distance = 0;
            String str = _distance_edit.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                try {
                    // An empty field leaves distance at 0, so the record's distance becomes 0.
                    distance = Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // On unreadable text the record's current distance, in the user's unit, is
                    // taken instead, so the conversion below returns about the same km value.
                    distance = isKm() ? _tr._distance_km : _tr._distance_km * KM_TO_MI;
                }
            }
            _tr._distance_km = isKm() ? distance : distance / KM_TO_MI;
        }

        _tr._status = _status;
        _tr._weather = _weather_edit.getText().toString().trim();
        _tr._place = _place_edit.getText().toString().trim();
        _tr._description = _description_edit.getText().toString().trim();
        // The privacy row is turned into a view level by TrainingRecord.
        _tr._view_level = TrainingRecord.getPrivacyType(_privacy_spinner.getSelectedItemPosition());

        // Shoes go with foot sports and a bike with cycling; the other one is cleared.
        if (_shoes_layout.getVisibility() == View.VISIBLE) {
            // The shoes are looked up by spinner position through the shoes manager.
            _tr._shoed_id = _shoes_mgr.getShoesId(_shoes_spinner.getSelectedItemPosition());
        } else {
            _tr._shoed_id = null;
        }
        int bike_pos = _bike_spinner.getSelectedItemPosition();
        // Row 0 is the "not chosen" prompt, so bike i sits at row i + 1; no bike, a hidden row or
        // the prompt all store id 0.
        if (_bike_layout.getVisibility() == View.VISIBLE && bike_pos > 0) {
            _tr._bike_id = _bikes.get(bike_pos - 1).getId();
        } else {
            _tr._bike_id = 0;
        }

        // A race record names its race item and official time; "0" means no item was chosen.
        if (_record_type_group.getCheckedRadioButtonId() == R.id.itemRecordEdit_recordTypeRace) {
            _tr._is_race = true;
            int item_pos = _race_item_spinner.getSelectedItemPosition();
            // Item i of the chosen race sits at row i + 1, and the race's name is stored along
            // with the item.
            if (_selected_race != null && item_pos > 0) {
                _tr.raceItemId = _race_items.get(item_pos - 1).getId();
                _tr.raceName = _selected_race.getName();
            } else if (_selected_race != null || _tr.raceItemId == null) {
                _tr.raceItemId = "0";
            }
            _tr.raceOfficialTime = _race_official_time;
        } else {
            _tr._is_race = false;
            // A training record drops any race item.
            _tr.raceItemId = null;
        }

        return _tr;
    }

    /**
     * The race chosen in this form, or null.
     */
    public String getRaceId() {
        // Null while Race is not chosen, even if the record already names a race.
        return _selected_race != null ? _selected_race.getId() : null;
    }

    public String getRaceName() {
        return _selected_race != null ? _selected_race.getName() : null;
    }

    /**
     * Above 0 when the chosen race is a race record whose results are analysed (it then asks for
     * the bib number); 0 otherwise.
     */
    public long isRaceSupportAnalysis() {
        // The value comes from the chosen race and counts only while Race is checked, so a race
        // chosen and then switched back to Training gives 0.
        if (_selected_race != null && _record_type_group.getCheckedRadioButtonId() == R.id.itemRecordEdit_recordTypeRace) {
            return _selected_race.getSupportAnalysis();
        }
        return 0;
    }

    /**
     * Adds a photo to the record and to the form. is_local means the photo's thumbnail url is a
     * file path on the device.
     */
    public void addPhoto(PhotoItem item, boolean is_local) {
        // The photo goes into the record at once, not when updateTr runs.
        _tr.addPhoto(item);
        addPhotoView(item, is_local);
    }

    private boolean isEditableMeasure() {
        return _type == Type.NEW_USER_CREATED;
    }

    /**
     * Unit 1 is km; any other unit is miles.
     */
    private boolean isKm() {
        // A missing user counts as a km user.
        return _user == null || _user.unit == 1;
    }

    /*
     * Workout type
     */
    private void initWorkoutType() {
        // The names and icons arrays are indexed by the same position, so icons must have an entry
        // for every workout type name.
        final String[] names = _cxt.getResources().getStringArray(R.array.workout_type);
        final int[] icons = _workout_type_mgr.getWorkoutTypeResArray();

        // Both the closed spinner and its drop-down rows get the icon of their position, since the
        // plain ArrayAdapter only fills the text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_cxt, R.layout.sport_spinner_icon_text, R.id.item_txt, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.item_img)).setImageResource(icons[position]);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.item_img)).setImageResource(icons[position]);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_icon_text);
        _workout_type_spinner.setAdapter(adapter);
        // A kept type is detected when the row id2Pos maps it to stands for a different id; a
        // hand-made record never keeps its type.
        _initial_workout_type_pos = _workout_type_mgr.id2Pos(_tr._workout_type);
        _keep_workout_type = _type != Type.NEW_USER_CREATED
                && _workout_type_mgr.pos2Id(_initial_workout_type_pos) != _tr._workout_type;
        _workout_type_spinner.setSelection(_initial_workout_type_pos);
        // A watch record keeps the sport the watch recorded.
        _workout_type_spinner.setEnabled(_type != Type.SINGLE_MW_WATCH);

        _workout_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On the first row of a kept type the record's own type decides which equipment
                // shows, not the row's id.
                boolean kept = _keep_workout_type && position == _initial_workout_type_pos;
                refreshEquipment(kept ? _tr._workout_type : _workout_type_mgr.pos2Id(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /*
     * Training or race
     */
    private void initRecordType() {
        // The time starts from the record and is changed only through the dialog below.
        _race_official_time = _tr.raceOfficialTime;
        _race_official_time_txt.setText(Consts.strTime(_race_official_time));
        _race_official_time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDlg(R.string.time_interval, _race_official_time, false, new TimeListener() {
                    @Override
                    public void onTime(long seconds) {
                        _race_official_time = seconds;
                        _race_official_time_txt.setText(Consts.strTime(seconds));
                    }
                });
            }
        });

        _race_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the prompt; race i sits at row i + 1, and the race items are rebuilt
                // for each choice.
                _selected_race = position > 0 ? _races.get(position - 1) : null;
                refreshRaceItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The listener is set before check below, so checking Race here already starts loading
        // races; races are fetched only while the list is empty.
        _record_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean is_race = checkedId == R.id.itemRecordEdit_recordTypeRace;
                _race_layout.setVisibility(is_race ? View.VISIBLE : View.GONE);
                if (is_race && _races.isEmpty()) {
                    loadRaces();
                }
            }
        });
        _record_type_group.check(_tr._is_race ? R.id.itemRecordEdit_recordTypeRace : R.id.itemRecordEdit_recordTypeTraining);
        // Set directly as well, because the checked-change listener runs only when check actually
        // changes the checked button.
        _race_layout.setVisibility(_tr._is_race ? View.VISIBLE : View.GONE);
        // A watch record uploads as it was recorded, without a race.
        if (_type == Type.SINGLE_MW_WATCH) {
            // Only the choice is hidden; the race part still follows the record's own is_race.
            _record_type_group.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the races of the user's country held on the record's day ("yyyy-MM-dd").
     */
    private void loadRaces() {
        // Without a user the country id is 0.
        int country_id = _user != null ? _user.country_id : 0;
        // Calendar.MONTH counts from 0, hence + 1; Locale.US keeps ASCII digits, so a day-5
        // January start prints as "...-01-05".
        String date = String.format(Locale.US, "%d-%02d-%02d", _start.get(Calendar.YEAR), _start.get(Calendar.MONTH) + 1, _start.get(Calendar.DAY_OF_MONTH));

        // The task runs in the background; its callback rebuilds the race spinner.
        RaLoadRacesTask task = new RaLoadRacesTask(_cxt, country_id, date);
        task.taskCallback = new RaLoadRacesTask.TaskCallback() {
            @Override
            public void raceLoadFinish(ArrayList<Race> races) {
                refreshRaces(races);
            }
        };
        task.execute();
    }

    /**
     * Null, as passed after a date change while Training is checked, clears the list so that
     * checking Race later fetches again.
     */
    private void refreshRaces(ArrayList<Race> races) {
        _races.clear();
        if (races != null) {
            _races.addAll(races);
        }
        _no_race_txt.setVisibility(_races.isEmpty() ? View.VISIBLE : View.GONE);

        ArrayList<String> names = new ArrayList<>();
        names.add(_cxt.getString(R.string.please_choose_race_event));
        int preselect = 0;
        for (int i = 0; i < _races.size(); i++) {
            names.add(_races.get(i).getName());
            // A race record being edited shows its race chosen again.
            if (_tr.raceName != null && _tr.raceName.equals(_races.get(i).getName())) {
                // Races are matched by name; when two share the name, the last one wins.
                preselect = i + 1;
            }
        }
        _race_spinner.setAdapter(simpleAdapter(names));
        _race_spinner.setSelection(preselect);
        // Set directly instead of waiting for the spinner listener, which may run later or not at
        // all when the row does not change, so the items below are built for the right race.
        _selected_race = preselect > 0 ? _races.get(preselect - 1) : null;
        refreshRaceItems();
    }

    /**
     * Rebuilt on every race change; with no race only the prompt row remains.
     */
    private void refreshRaceItems() {
        _race_items.clear();
        ArrayList<String> names = new ArrayList<>();
        names.add(_cxt.getString(R.string.please_choose_race_item));
        int preselect = 0;
        if (_selected_race != null) {
            List<RaceItem> items = _selected_race.getRaceItems();
            if (items != null) {
                for (RaceItem item : items) {
                    if (item == null) continue;
                    _race_items.add(item);
                    names.add(_selected_race.getRaceItemString(item.getId()));
                    if (item.getId().equals(_tr.raceItemId)) {
                        // The item matching the record's item id is preselected; its row is its
                        // index + 1, which equals the list size right after adding it.
                        preselect = _race_items.size();
                    }
                }
            }
        }
        _race_item_spinner.setAdapter(simpleAdapter(names));
        _race_item_spinner.setSelection(preselect);
    }

    /*
     * Date, start time, duration
     */
    private void initDateAndTime() {
        // A time of 0 or less leaves the calendar at the moment the form was built.
        if (_tr._date_time_utc > 0) {
            _start.setTimeInMillis(_tr._date_time_utc);
        }
        _time_interval = _tr._time_interval;
        refreshDateAndTime();

        // Other types only show date, start time and duration, with no listeners to change them.
        if (!isEditableMeasure()) {
            return;
        }
        _date_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDlg();
            }
        });
        _start_time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds since midnight from hour and minute, for example 14:30 gives 14 * 3600 +
                // 30 * 60 = 52200.
                long seconds = _start.get(Calendar.HOUR_OF_DAY) * 3600L + _start.get(Calendar.MINUTE) * 60L;
                showTimeDlg(R.string.time, seconds, true, new TimeListener() {
                    @Override
                    public void onTime(long seconds) {
                        // The start-time dialog has no seconds wheel, so only hour and minute are
                        // set; 52200 gives back 14 and 30.
                        _start.set(Calendar.HOUR_OF_DAY, (int) (seconds / 3600));
                        _start.set(Calendar.MINUTE, (int) (seconds / 60 % 60));
                        refreshDateAndTime();
                    }
                });
            }
        });
        _duration_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDlg(R.string.time_interval, _time_interval, false, new TimeListener() {
                    @Override
                    public void onTime(long seconds) {
                        _time_interval = seconds;
                        refreshDateAndTime();
                    }
                });
            }
        });
    }

    private void refreshDateAndTime() {
        // The formatting helpers take seconds, not milliseconds.
        long seconds = _start.getTimeInMillis() / 1000;
        _date_txt.setText(Consts.getDateFormatWithType(seconds, Consts.DATEFORMAT_YMD));
        _start_time_txt.setText(Consts.getDateFormatWithType(seconds, Consts.DATEFORMAT_HM));
        _duration_txt.setText(Consts.strTime(_time_interval));
    }

    /*
     * Distance
     */
    private void initDistance() {
        // Shown with two decimals in the user's unit; a distance of 0 leaves the field empty.
        _distance_unit_txt.setText(isKm() ? _str_mgr.getString(R.string.km) : _str_mgr.getString(R.string.mi));
        double distance = isKm() ? _tr._distance_km : _tr._distance_km * KM_TO_MI;
        if (distance > 0) {
            _distance_edit.setText(String.format(Locale.US, "%.2f", distance));
        }
        // The field keeps its text but can be typed in only for a hand-made record.
        _distance_edit.setEnabled(isEditableMeasure());
    }

    /*
     * How it felt: one icon per status, the chosen one fully shown.
     */
    private void initStatus() {
        _status = _tr._status;
        int[] icons = _workout_status_mgr.getWorkoutStatusResArray();
        // Icons are 40 dp square with 4 dp margins, converted to pixels for this screen.
        int size = UtilsMgr.dpToPixel(_cxt, 40);
        int margin = UtilsMgr.dpToPixel(_cxt, 4);
        for (int i = 0; i < icons.length; i++) {
            // Each icon keeps its own status id, so a tap needs no lookup.
            final int status = _workout_status_mgr.pos2Id(i);
            ImageView icon = new ImageView(_cxt);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            icon.setLayoutParams(params);
            icon.setImageResource(icons[i]);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _status = status;
                    refreshStatus();
                }
            });
            _status_layout.addView(icon);
        }
        refreshStatus();
    }

    private void refreshStatus() {
        for (int i = 0; i < _status_layout.getChildCount(); i++) {
            // The chosen status is fully opaque and the others drawn at 30 percent; a status with
            // no icon leaves all of them faded.
            _status_layout.getChildAt(i).setAlpha(_workout_status_mgr.pos2Id(i) == _status ? 1f : 0.3f);
        }
    }

    /*
     * Shoes and bike
     */
    private void initEquipment() {
        // The shoes spinner is filled only when the user has shoes; refreshEquipment keeps the row
        // hidden otherwise.
        if (_shoes_mgr.getShoesNum() > 0) {
            _shoes_spinner.setAdapter(simpleAdapter(_shoes_mgr.getShoesNameArrayNew()));
            // A new record gets the default shoes; an existing one shows its own.
            if (_type == Type.MODIFIED) {
                _shoes_spinner.setSelection(_shoes_mgr.id2Pos(_tr._shoed_id));
            } else {
                // A negative preselect index falls back to the first pair.
                _shoes_spinner.setSelection(Math.max(_shoes_mgr.getPreselectIdx(), 0));
            }
        }

        ArrayList<String> bike_names = new ArrayList<>();
        bike_names.add(_cxt.getString(R.string.item_bike_not_choose));
        int preselect = 0;
        for (int i = 0; i < _bikes.size(); i++) {
            bike_names.add(_bikes.get(i).getName());
            // The record's bike is preselected by id; no match leaves the "not chosen" row.
            if (_bikes.get(i).getId() == _tr._bike_id) {
                preselect = i + 1;
            }
        }
        _bike_spinner.setAdapter(simpleAdapter(bike_names));
        _bike_spinner.setSelection(preselect);

        // Uses the record's own type rather than the spinner's row, so a kept type still shows the
        // right equipment.
        refreshEquipment(_tr._workout_type);
    }

    /**
     * Cycling (training 7, race 11) shows the bikes; swimming (8) shows nothing; any other sport
     * shows the shoes, when the user has some.
     */
    private void refreshEquipment(int workout_type) {
        boolean is_bike = workout_type == WorkoutTypeMgr.TRAINING_BICYCLE_ID || workout_type == WorkoutTypeMgr.RACE_BIKE_ID;
        boolean is_swim = workout_type == WorkoutTypeMgr.TRAINING_SWIM_ID;
        // Cycling shows the bike row only when the user has bikes; updateTr then stores bike 0.
        _bike_layout.setVisibility(is_bike && !_bikes.isEmpty() ? View.VISIBLE : View.GONE);
        _shoes_layout.setVisibility(!is_bike && !is_swim && _shoes_mgr.getShoesNum() > 0 ? View.VISIBLE : View.GONE);
    }

    /*
     * Who may see the record
     */
    private void initPrivacy() {
        String[] texts = _cxt.getResources().getStringArray(R.array.privacy_settings);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, texts);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _privacy_spinner.setAdapter(adapter);
        // The record's view level is turned into a spinner row by TrainingRecord.
        _privacy_spinner.setSelection(TrainingRecord.getPrivacyIndex(_tr._view_level));
    }

    /*
     * Photos
     */
    private void addPhotoView(final PhotoItem photo, boolean is_local) {
        final ImageView image = (ImageView) LayoutInflater.from(_cxt).inflate(R.layout.view_photo_item, _photo_layout, false);
        // A local photo shows its thumbnail file; a stored one shows its full-size url.
        String uri = is_local ? "file://" + photo.urlThumbnail : photo.url;
        UtilsMgr.getImageLoader(_cxt).displayImage(uri, image, UtilsMgr.getDisplayOptions(), null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemovePhoto(photo, image);
            }
        });
        _photo_layout.addView(image);
    }

    private void confirmRemovePhoto(final PhotoItem photo, final ImageView image) {
        MessageView msg_view = new MessageView(_cxt);
        msg_view.setMessage(R.string.confirm_to_remove_photo);

        SimpleDlg dlg = new SimpleDlg(_cxt);
        dlg.setTitle(R.string.photos);
        dlg.setView(msg_view.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // Only the record's list is changed; a photo not in it just loses its view.
                if (_tr._photos != null) {
                    _tr._photos.remove(photo);
                }
                _photo_layout.removeView(image);
            }
        });
        showDlg(dlg);
    }

    /*
     * Dialogs
     */
    private interface TimeListener {
        void onTime(long seconds);
    }

    /**
     * Hours, minutes and (unless no_sec) seconds; the hour wheel ends at 23.
     */
    private void showTimeDlg(int title, long seconds, boolean no_sec, final TimeListener time_listener) {
        final TimePickerView tpv = new TimePickerView(_cxt, no_sec);
        // Seconds are split into wheel values, for example 3725 gives 1 h, 2 min, 5 s.
        tpv.setTime((int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60));

        SimpleDlg dlg = new SimpleDlg(_cxt);
        dlg.setTitle(title);
        dlg.setView(tpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // The wheels are joined back into seconds, so 1, 2 and 5 give 3725; with no
                // seconds wheel getSec is added as the picker reports it.
                time_listener.onTime(tpv.getHour() * 3600L + tpv.getMin() * 60L + tpv.getSec());
            }
        });
        showDlg(dlg);
    }

    /**
     * A new day keeps the start time; races are loaded again for it.
     */
    private void showDateDlg() {
        final DatePickerView dpv = new DatePickerView(_cxt);
        // The picker is given a 1-based month while the calendar's months start at 0.
        dpv.setDate(_start.get(Calendar.YEAR), _start.get(Calendar.MONTH) + 1, _start.get(Calendar.DAY_OF_MONTH));

        SimpleDlg dlg = new SimpleDlg(_cxt);
        dlg.setTitle(R.string.date);
        dlg.setView(dpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                Calendar calendar = dpv.getCalendar();
                // Only year, month and day are set, so the start hour and minute stay as they
                // were.
                _start.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                refreshDateAndTime();
                // With Training checked the list is cleared instead, so switching to Race fetches
                // races of the new day.
                if (_record_type_group.getCheckedRadioButtonId() == R.id.itemRecordEdit_recordTypeRace) {
                    loadRaces();
                } else {
                    refreshRaces(null);
                }
            }
        });
        showDlg(dlg);
    }

    private void showDlg(SimpleDlg dlg) {
        FragmentTransaction ft = ((FragmentActivity) _cxt).getSupportFragmentManager().beginTransaction();
        // Only one of these dialogs is open at a time; Back closes it.
        Fragment prev = ((FragmentActivity) _cxt).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        dlg.show(ft, "simple_dlg_tag");
    }

    /**
     * Plain text spinner adapter shared by the race, race item, shoes and bike spinners.
     */
    private ArrayAdapter<String> simpleAdapter(List<String> texts) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, texts);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        return adapter;
    }
}
