/*
 * Builds and fills the card that shows one training record, either as a compact feed item or as a
 * full detail page chosen by the detail-mode flag. The constructor inflates or reuses a layout,
 * looks up its child views into a ViewHolder, and then calls initViews. initViews formats
 * distance, pace, time, medals, photos and a detail line from the TrainingRecord. In detail mode
 * it also draws pace and lap tables, a map entry, heart-rate and altitude charts, and starts
 * background tasks whose callbacks add charts to the layout later. Like, comment, rating, photo
 * and share actions start tasks or switch fragments through the hosting MWMainActivity, and the
 * Event listener receives share and photo requests.
 */
package com.miviria.hikingmap.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.GomoreData;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.LikeInfo;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.CommentEditDlgFragment;
import com.miviria.hikingmap.frgs.utils.AddCommentToRecordTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetGomoreDataTask;
import com.miviria.hikingmap.frgs.utils.SetRecordLikeTask;
import com.miviria.hikingmap.frgs.utils.TrLoadWPTTask;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.utils.CustomLineChartNew;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance holds one record and one inflated layout for its whole life. Every click listener
 * it installs captures this instance, so later callbacks read and change the same _tr and
 * viewHolder. Nearly every navigation path casts the parent's context to MWMainActivity, so the
 * view must be created inside that activity.
 */
public class RecordItemView {

    /**
     * TAG
     */
    private static final String TAG = RecordItemView.class.getSimpleName();
    /**
     * Turns on most of the Log calls in this class. The altitude-chart summary log and the goRace
     * log run whatever this value is.
     */
    private static final Boolean DEBUG = false;

    /**
     * Caps how many per-km entries the one-line pace summary lists. With 130 laps only the first
     * 100 are written, and the loop stops at index 100.
     */
    private static final Integer DISPLAY_PACE_LIMIT = 100;

    /**
     * Parent view
     */
    Context context;
    /**
     * Root of the card. All findViewById lookups run against it, and getView returns it to the
     * list or page that hosts the card.
     */
    RelativeLayout _parent_layout;

    /**
     * Event Listener
     */
    Event _evt;

    /**
     * View Holder
     */
    private ViewHolder viewHolder;

    /**
     * Data
     */
    TrainingRecord _tr;
    /**
     * Id of the signed-in viewer. It is compared with the owner id to decide who sees the rating
     * edit link, the heart-rate zone chart and a map for restricted records. It is also the id
     * added to or removed from the like list.
     */
    long _user_id;
    String _user_name;
    String _user_icon_url;
    /**
     * Distance unit choice. 1 selects kilometres and most branches treat any other value as miles.
     * The pace-table source in initViews only recognises 2 for miles.
     */
    int _user_unit;
    /**
     * Supplies localised strings for units and labels. Some labels read context.getString directly
     * instead.
     */
    MWStringMgr _str_mgr;
    /**
     * True for the full detail page and false for a feed item. It decides which layout is
     * inflated, whether the detail-only views are looked up, and whether tables and charts are
     * drawn.
     */
    boolean _detail_mode;

    private int win_width = 0;

    /**
     * Lazily built copy of the record in the Training form that the share callback expects.
     * getTraining fills it once and returns the cached object afterwards.
     */
    private Training mTraining;

    /**
     * Holds the last result from GetGomoreDataTask once refreshGomoreChart has run. It stays null
     * until the task reports that data exists.
     */
    private GomoreData gomoreData = null;

    /**
     * Format used for distances with two decimals. For example 5.4321 km is shown as "5.43",
     * followed by the unit string where one is added.
     */
    String distanceFormat = "%1$.2f";

    /**
     * Refers to this instance. Anonymous listeners use it so they can pass the outer object to the
     * Event callbacks.
     */
    private RecordItemView currentView = this;

    /**
     * The altitude chart built by the last successful createAltitudeChart call. The same chart is
     * also added to layoutAltitude.
     */
    CustomLineChartNew customLineChartNew;

    /**
     * Stores the record and viewer data, takes the context from the parent, prepares the
     * ViewHolder and then fills it. convertView may be a recycled card from an adapter. In list
     * mode it must be a card this class created, because its tag is read back as the holder.
     */
    public RecordItemView(Event evt, ViewGroup parent, View convertView, TrainingRecord tr, long id, String name, String icon_url, int user_unit, MWStringMgr str_mgr, boolean detail_mode) {
        /*
         * Keep Data
         */
        _evt = evt;
        _tr = tr;
        _user_id = id;
        _user_name = name;
        _user_icon_url = icon_url;
        _user_unit = user_unit;
        _str_mgr = str_mgr;
        _detail_mode = detail_mode;
        // Every resource lookup and cast to MWMainActivity later goes through this context, so the
        // parent must belong to that activity.
        context = parent.getContext();

        if(DEBUG) Log.d(TAG, "detail_mode: " + detail_mode);

        // Detail mode always builds a new holder and runs findViews, even on a reused view. The
        // holder is never stored in the view's tag on this path.
        if(_detail_mode){
            viewHolder = new ViewHolder();

            if (convertView == null) {
                /*
                 * View Initialization
                 */
                _parent_layout = (RelativeLayout)(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_daily_record_detail, null));

            } else {
                // A reused view keeps the rows and charts added to it earlier. initViews clears
                // the table rows it redraws in detail mode.
                _parent_layout = (RelativeLayout)convertView;
            }

            findViews();
        }else{
            if (convertView == null) {
                /*
                 * View Initialization
                 */
                View mview = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_daily_record, null);

                // List mode looks up all views only once per new view and keeps the holder in the
                // tag. Recycled feed items then skip the findViewById calls.
                viewHolder = new ViewHolder();
                _parent_layout = (RelativeLayout)mview;

                findViews();

                /*
                 * View Store
                 */
                mview.setTag(viewHolder);
            } else {
                // Takes the holder from the tag set when the view was first created. Passing a
                // view inflated elsewhere would give a null or wrongly typed holder here.
                viewHolder = (ViewHolder)convertView.getTag();
                _parent_layout = (RelativeLayout)convertView;
            }
        }

        // Runs last because it relies on both _parent_layout and viewHolder being set by the
        // branch above.
        initViews();
    }

    public View getView() {
        return _parent_layout;
    }

    /**
     * Looks up every child view once and stores it in the holder. The views common to both layouts
     * come first. Table, map and chart views are looked up only in detail mode, so in list mode
     * those holder fields stay null.
     */
    void findViews() {
        /*
         * Find Views
         */
        viewHolder.medal = (ImageView)_parent_layout.findViewById(R.id.dailyRecordItem_medal);

        viewHolder.profileImage = (BezelImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_profileImage);
        viewHolder.profileText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_profileText);

        viewHolder.statusLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_statusLayout);
        viewHolder.statusImage = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_statusImage);
        viewHolder.statusText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_statusText);
        viewHolder.uploadTime = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_uploadTime);
        viewHolder.uploadType = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_uploadType);

        viewHolder.raceSummaryLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_raceSummaryLayout);
        viewHolder.raceName = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_raceName);
        viewHolder.raceDistance = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_raceDistance);
        viewHolder.raceDistanceUnit = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_raceDistanceUnit);
        viewHolder.raceTime = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_raceTime);
        viewHolder.racePace = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_racePace);
        viewHolder.raceUnit = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_racePaceUnit);

        viewHolder.recordSummaryLayout = (RelativeLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_recordSummaryLayout);

        viewHolder.typeImage = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_typeImage);
        viewHolder.distance = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_distance);
        viewHolder.pipe1 = (TextView) _parent_layout.findViewById(
                R.id.dailyRecordItem_pipe1);
        viewHolder.time = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_time);
        viewHolder.pipe2 = (TextView) _parent_layout.findViewById(
                R.id.dailyRecordItem_pipe2);
        viewHolder.pace = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_pace);
        viewHolder.detailText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_detailText);

        viewHolder.layoutRatingScoreFrame = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_scoreFrame);
        viewHolder.ratingBarRatingScore = _parent_layout.findViewById(
                R.id.dailyRecordItem_ratingScore);
        viewHolder.textViewRatingComment = _parent_layout.findViewById(
                R.id.dailyRecordItem_ratingComment);
        viewHolder.textViewCommentModify = _parent_layout.findViewById(
                R.id.dailyRecordItem_ratingCommentModify);
        viewHolder.layoutAddRating = _parent_layout.findViewById(
                R.id.dailyRecordItem_AddRating);
        viewHolder.textViewRacePlanDeclaration = _parent_layout.findViewById(
                R.id.dailyRecordItem_racePlanDeclaration);

        viewHolder.paceSummary = (TextView) _parent_layout.findViewById(
                R.id.dailyRecordItem_paceSummary);

        viewHolder.monthLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_monthLayout);
        viewHolder.monthText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_monthText);
        viewHolder.monthValue = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_monthValue);
        viewHolder.monthValueUnit = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_monthValueUnit);

        viewHolder.goalLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_goalLayout);
        viewHolder.goalText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_goalText);

        viewHolder.equipLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_equipLayout);
        viewHolder.equipImage = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_equipImage);
        viewHolder.equipText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_equipText);
        viewHolder.equipValue = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_equipValue);

        viewHolder.descText = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_descText);

        viewHolder.multiSportLayout = _parent_layout.findViewById(R.id.dailyRecordItem_multiSportLayout);

        viewHolder.picLayout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_picLayout);
        viewHolder.pic1 = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_pic1);
        viewHolder.pic2Layout = (LinearLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_pic2Layout);
        viewHolder.pic2 = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_pic2);
        viewHolder.pic3Layout = (RelativeLayout)_parent_layout.findViewById(
                R.id.dailyRecordItem_pic3Layout);
        viewHolder.pic3 = (ImageView)_parent_layout.findViewById(
                R.id.dailyRecordItem_pic3);
        viewHolder.morePic = (TextView)_parent_layout.findViewById(
                R.id.dailyRecordItem_morePic);

        // Go Race
        viewHolder.layoutGoRace = _parent_layout.findViewById(R.id.dailyRecordItem_goRaceLayout);
        viewHolder.imageViewGoRace = _parent_layout.findViewById(R.id.dailyRecordItem_goRace);

        if(_detail_mode){
            // The views below are only looked up for the detail layout. initViews reaches them
            // only inside its detail-mode block or through null-checking helpers such as
            // showLineChart.
            viewHolder.layoutGomore = (LinearLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_gomoreFrame);

            /*Table*/
            viewHolder.tableLayout = (RelativeLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_tableLayout);
            viewHolder.paceTableLayout = (RelativeLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_paceTableLayout);
            viewHolder.paceTableRowLayout = (LinearLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_paceTableRowLayout);
            viewHolder.morePaceRow = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_morePaceRow);
            viewHolder.lapTableLayout = (RelativeLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_lapTableLayout);
            viewHolder.lapTableRowLayout = (LinearLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_lapTableRowLayout);
            viewHolder.moreLapRow = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_moreLapRow);

            /* Map */
            viewHolder.mapInfoLayout = (RelativeLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_mapInfoLayout);
            viewHolder.hideMapText = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_hideMapText);
            viewHolder.mapLayout = (RelativeLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_mapLayout);
            viewHolder.fakeMap = (ImageView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_fakeMap);

            viewHolder.layoutAltitude = (LinearLayout)_parent_layout.findViewById(R.id.dailyRecordItem_layoutAltitude);

            viewHolder.horizontalBarChart = (HorizontalBarChart)_parent_layout.findViewById(
                    R.id.dailyRecordItem_horizontalBarChart);
            viewHolder.chartDescriptionLayout = (LinearLayout)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescriptionLayout);
            viewHolder.chartTitle1 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartTitle1);
            viewHolder.chartTitle2 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartTitle2);
            viewHolder.chartTitle3 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartTitle3);
            viewHolder.chartTitle4 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartTitle4);
            viewHolder.chartTitle5 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartTitle5);
            viewHolder.chartDescription1 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescription1);
            viewHolder.chartDescription2 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescription2);
            viewHolder.chartDescription3 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescription3);
            viewHolder.chartDescription4 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescription4);
            viewHolder.chartDescription5 = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_chartDescription5);
            viewHolder.horizontalBarChartDescription = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_horizontalBarChartDescription);

            viewHolder.lineChart = (LineChart)_parent_layout.findViewById(
                    R.id.dailyRecordItem_lineChart);

            /*Hr*/
            viewHolder.lineChartHr = (LineChart) _parent_layout.findViewById(R.id.dailyRecordItem_lineChartNew);

            viewHolder.hrMinChartTitle = (TextView)_parent_layout.findViewById(
                    R.id.dailyRecordItem_hrMinChartTitle);
            viewHolder.hrMinChart = (LineChart) _parent_layout.findViewById(
                    R.id.dailyRecordItem_hrMinChart);
        }

        // The like, comment and more-actions bar exists in both layouts. initViews binds it to the
        // record at the end.
        viewHolder.actionLikeCommentView = _parent_layout.findViewById(R.id.dailyRecordItem_actionView);
        viewHolder.textViewWorkoutName = _parent_layout.findViewById(R.id.dailyRecordItem_workoutName);
    }

    /**
     * Does nothing when either the record or the listener is missing. Otherwise it passes the
     * cached Training form of the record to the host.
     */
    void doFbShare() {
        if(_tr != null && _evt != null) {
            _evt.doFBUpload(getTraining());
        }
    }

    /**
     * Copies the record's fields into a new Training the first time it is called and reuses that
     * object afterwards. Later edits to _tr are not seen by the cached copy.
     */
    private Training getTraining(){
        if(mTraining == null){
            mTraining = new Training(2);
            mTraining.setTrStatus(100);
            mTraining.setRid(_tr._id);
            mTraining.setWorkoutType(_tr._workout_type);
            mTraining.setCondType(_tr._cond_type);
            mTraining.setTimeDiff(Consts.getCurrentTimeDiff());
            mTraining.setDateTime(_tr._date_time_utc);
            mTraining.setDistance(_tr._distance_km);
            mTraining.setInterval(_tr._time_interval);
            mTraining.setStatus(_tr._status);
            mTraining.setWeather(_tr._weather);
            mTraining.setPlace(_tr._place);
            mTraining.setViewLevel(_tr._view_level);
            mTraining.setShoesId(_tr._shoed_id);
            mTraining.setDescription(_tr._description);
            mTraining.setFBShareDsc(_tr._fb_share_dsc);
            // Photos are only copied when the list has items, so an empty or null list leaves the
            // Training's own default in place.
            if(_tr._photos != null && _tr._photos.size() > 0){
                mTraining.setPhotoItems(_tr._photos);
            }
            // The map flag is copied on every first build, so a share made after getTraining keeps
            // whatever value hasMap had at that moment.
            mTraining.setHasMap(_tr.hasMap);
        }
        return mTraining;
    }

    /**
     * Appends pace-table rows for laps start to end-1 to paceTableRowLayout, plus a header first
     * when headRow is true. It is called once for the first rows and again by the expand link for
     * the rest. Running-type rows show the lap label, the pace and either heart rate or
     * accumulated time. Cycling rows show the lap label, speed and slope.
     */
    final void drawPaceTable(int start, int end, boolean headRow) {
        DecimalFormat df = new DecimalFormat("0.0");
        int total_time = 0;
        // Accumulated time must continue from earlier rows when drawing a later block. With start
        // = 10 the first ten lap times are summed first, so row 11 shows the time from the start
        // of the workout rather than from lap 11.
        if(start != 0) {
            for(int i = 0; i < start; i++) {
                if(_user_unit == 1) {
                    total_time += _tr._ana.lap_time_km[i];
                }
                else {
                    total_time += _tr._ana.lap_time_mi[i];
                }
            }
        }

        // The header's third column must describe what the rows put in col2. For running types
        // that is heart rate or elapsed time, and for cycling it is slope.
        if(headRow) {
            RelativeLayout pacetableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_pacetable, null));
            TextView col0 = pacetableLayout.findViewById(R.id.pacetable_col0);
            TextView col1 = pacetableLayout.findViewById(R.id.pacetable_col1);
            TextView col2 = pacetableLayout.findViewById(R.id.pacetable_col2);
            switch(_tr._workout_type){
                case 0://Running
                case 1://Marathon
                case 2://Half marathon
                case 3://Ultra marathon
                case 12://Hiking
                case 6://Run for check
                    col0.setBackgroundResource(R.color.logo_yellow);
                    col0.getBackground().setAlpha(100);
                    col1.setBackgroundResource(R.color.logo_yellow);
                    col1.getBackground().setAlpha(50);
                    col2.setBackgroundResource(R.color.logo_yellow);
                    col2.getBackground().setAlpha(100);

                    if(_user_unit == 1) {
                        col0.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        col1.setText(_str_mgr.getString(R.string.pace) + "\n(/km)");
                    }
                    else {
                        col0.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        col1.setText(_str_mgr.getString(R.string.pace) + "\n(/mi)");
                    }
                    col2.setLines(2);
                    // The third column header must match the rows below: average heart rate when
                    // km units are shown and hrKmBpm has data, otherwise accumulated time.
                    if(_user_unit == 1 && _tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0){
                        col2.setText(context.getString(R.string.avg_heart_rate));
                    }else{
                        col2.setText(_str_mgr.getString(R.string.accumulate_time));
                    }
                    viewHolder.paceTableRowLayout.addView(pacetableLayout);
                    break;
                case 7://Cycling
                case 11://Indoor cycling
                    col0.setBackgroundResource(R.color.logo_yellow);
                    col0.getBackground().setAlpha(100);
                    col1.setBackgroundResource(R.color.logo_yellow);
                    col1.getBackground().setAlpha(50);
                    col2.setBackgroundResource(R.color.logo_yellow);
                    col2.getBackground().setAlpha(100);

                    if(_user_unit == 1) {
                        col0.setText(_str_mgr.getString(R.string.dist) + "\n(km)");
                        col1.setText(_str_mgr.getString(R.string.pace) + "\n(km/h)");
                    }
                    else {
                        col0.setText(_str_mgr.getString(R.string.dist) + "\n(mi)");
                        col1.setText(_str_mgr.getString(R.string.pace) + "\n(mph)");
                    }
                    col2.setLines(2);
                    col2.setText(_str_mgr.getString(R.string.slope) + "\n(%)");

                    viewHolder.paceTableRowLayout.addView(pacetableLayout);
                    break;
            }
        }

        // Each lap gets its own inflated row. Rows past the end of the per-km array are skipped
        // without adding a view.
        for(int i_lap = start; i_lap < end; i_lap++) {
            RelativeLayout pacetableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_pacetable, null));
            TextView col0 = (TextView)pacetableLayout.findViewById(R.id.pacetable_col0);
            TextView col1 = (TextView)pacetableLayout.findViewById(R.id.pacetable_col1);
            TextView col2 = (TextView)pacetableLayout.findViewById(R.id.pacetable_col2);

            switch(_tr._workout_type) {
                case 0: // Running
                case 1: // Marathon
                case 2: // Half marathon
                case 3: // Ultra marathon
                case 12://Hiking
                case 6://Run for check
                    if (i_lap < _tr._ana.lap_time_km.length) {
                        if(_user_unit == 1) {
                            // Unit: km
                            if(i_lap != _tr._ana.lap_time_km.length - 1){
                                col0.setText(String.valueOf(i_lap + 1));
                            }else{
                                col0.setText(df.format(_tr._ana.total_distance));
                            }

                            col0.getBackground().setAlpha(30);

                            String strDist;
                            if(i_lap != _tr._ana.lap_time_km.length - 1) {
                                // Lap seconds are split into minutes and seconds. For example 323
                                // s becomes 05'23".
                                strDist = String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_km[i_lap] / 60),
                                        (int)(_tr._ana.lap_time_km[i_lap] % 60));
                            } else {
                                // Last partial lap: scale its time to a full km
                                double diff_dist = _tr._ana.total_distance % 1;
                                // Worked example: total 5.4 km gives diff_dist 0.4, and a 150 s
                                // last lap becomes 150 / 0.4 = 375 s per km, which is shown as
                                // 06'15".
                                int pace_per_km = (int)(_tr._ana.lap_time_km[i_lap] / diff_dist);
                                int pace_min = pace_per_km / 60;
                                int pace_sec = pace_per_km % 60;
                                strDist = String.format("%1$02d\'%2$02d\"", pace_min, pace_sec);
                            }

                            col1.setText(strDist);

                            // Time is accumulated even when the column shows heart rate. That
                            // keeps the running total right for any later row.
                            total_time += _tr._ana.lap_time_km[i_lap];
                            if(_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0){
                                // optString returns an empty string when the array has no value at
                                // this index, so a short heart-rate array leaves those cells
                                // blank.
                                col2.setText(_tr.hrKmBpm.optString(i_lap));
                            }else{
                                String time = Consts.strTime(total_time);
                                col2.setText(time);
                            }

                        }
                        else {
                            // Unit: mi
                            if(i_lap != _tr._ana.lap_time_mi.length - 1){
                                col0.setText(String.valueOf(i_lap + 1));
                            }else{
                                // The mile branch converts the total with the km-to-mile factor,
                                // so a 10 km total is shown as "6.2".
                                col0.setText(df.format(_tr._ana.total_distance * 0.621371192));
                            }
                            col0.getBackground().setAlpha(30);

                            String strDist;
                            if(i_lap != _tr._ana.lap_time_mi.length - 1) {
                                strDist = String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_mi[i_lap] / 60),
                                        (int)(_tr._ana.lap_time_mi[i_lap] % 60));
                            } else {
                                // Last partial lap: scale its time to a full mile
                                double diff_dist = (_tr._ana.total_distance * 0.621371192) % 1;
                                // Same scaling in miles. For example 6.2 mi total gives about 0.2
                                // as the partial fraction, and a 90 s last lap becomes about 450 s
                                // per mile.
                                int pace_per_mi = (int)(_tr._ana.lap_time_mi[i_lap] / diff_dist);
                                int pace_min = pace_per_mi / 60;
                                int pace_sec = pace_per_mi % 60;
                                strDist = String.format("%1$02d\'%2$02d\"", pace_min, pace_sec);
                            }

                            col1.setText(strDist);

                            total_time += _tr._ana.lap_time_mi[i_lap];
                            String time = Consts.strTime(total_time);
                            col2.setText(time);
                        }

                        viewHolder.paceTableRowLayout.addView(pacetableLayout);
                    }
                    break;
                case 7: // Cycling
                case 11: // Indoor Cycling
                    if (end <= 10) {
                        viewHolder.paceTableLayout.setVisibility(View.GONE);
                        break;
                    }
                    if (i_lap < _tr._ana.lap_time_km.length) {
                        if(_user_unit == 1) {
                            // Unit: km

                            if(i_lap != _tr._ana.lap_time_km.length - 1){
                                col0.setText(String.valueOf(i_lap + 1));
                            }else{
                                col0.setText(df.format(_tr._ana.total_distance));
                            }

                            col0.getBackground().setAlpha(30);
                            // The cycling column shows speed: 3600 divided by the seconds per km.
                            // A 120 s lap gives 30.0 km/h.
                            col1.setText(df.format(3600.0 / _tr._ana.lap_time_km[i_lap]));
                            col2.setText(df.format(_tr._wpt._slope[i_lap]) + " %");
                            // The slope cell is tinted with the colour string stored next to the
                            // slope value. Color.parseColor throws IllegalArgumentException for a
                            // string it cannot parse.
                            col2.setBackgroundColor(Color.parseColor(_tr._wpt._slope_tag[i_lap]));
                            col2.getBackground().setAlpha(90);
                        } else {
                            // Unit: mi
                            if(i_lap != _tr._ana.lap_time_mi.length - 1){
                                col0.setText(String.valueOf(i_lap + 1));
                            }else{
                                col0.setText(df.format(_tr._ana.total_distance * 0.621371192));
                            }
                            col0.getBackground().setAlpha(30);
                            // In miles the same division uses seconds per mile, so a 150 s mile
                            // gives 24.0 mph. No slope is shown for miles.
                            col1.setText(df.format(3600.0 / _tr._ana.lap_time_mi[i_lap]));
                            col2.setText("-");
                        }
                        viewHolder.paceTableRowLayout.addView(pacetableLayout);
                    }
                    break;
            }
        }
    }

    /**
     * Appends lap-table rows for laps start to end-1 to lapTableRowLayout. Each row shows the lap
     * time and distance, then the pace or speed compared against the fastest lap min_lap chosen by
     * initViews. The pace is seconds divided by distance from the lap arrays. Swimming divides by
     * ten more so that its pace is per 100 m.
     */
    final void drawLapTable(int start, int end, int min_lap, boolean headRow) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Reference pace of the fastest lap in seconds per distance unit. For example 380 s over
        // 1.0 km gives 380, and every row's difference is measured against it.
        int min_pace = (int)(_tr._ana.lap_time_ary[min_lap] / _tr._ana.lap_dist_ary[min_lap]);

        if(headRow) {
            RelativeLayout laptableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_laptable, null));
            TextView col0 = (TextView)laptableLayout.findViewById(R.id.laptable_col0);
            TextView col1 = (TextView)laptableLayout.findViewById(R.id.laptable_col1);
            TextView col2 = (TextView)laptableLayout.findViewById(R.id.laptable_col2);

            col0.setBackgroundResource(R.color.pt_lap_title_bg);
            col0.getBackground().setAlpha(100);
            col0.setText(R.string.lap_count);
            col1.setBackgroundResource(R.color.pt_time_dist_title_bg);
            col1.getBackground().setAlpha(50);
            col1.setText(R.string.time_dist);
            col2.setBackgroundResource(R.color.pt_pace_title_bg);
            col2.getBackground().setAlpha(100);
            col2.setText(R.string.pace_difference);

            // The header is only added for the listed workout types. The rows below still have
            // their own per-type switch.
            switch(_tr._workout_type) {
                case 0: //Running
                case 1: //Marathon
                case 2: //Half marathon
                case 3: //Ultra marathon
                case 12://Hiking
                case 6://Run for check
                case 7: //Cycling
                case 8: //Swimming
                case 11: //Indoor Cycling
                    viewHolder.lapTableRowLayout.addView(laptableLayout);
                    break;
            }
        }

        // ReCalculate Average Pace Only For Swimming
        if(_tr._workout_type == 8) {
            // Row paces for swimming are also divided by ten. Scaling the reference the same way
            // keeps the difference in seconds per 100 m.
            min_pace /= 10;
        }

        for(int i_lap = start; i_lap < end; i_lap++) {
            RelativeLayout laptableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_laptable, null));
            TextView col0 = (TextView)laptableLayout.findViewById(R.id.laptable_col0);
            TextView col1 = (TextView)laptableLayout.findViewById(R.id.laptable_col1);
            TextView col2 = (TextView)laptableLayout.findViewById(R.id.laptable_col2);

            // Laps are numbered from 1 and get a faint background. That happens before the type
            // switch, so every row shows its number.
            col0.setText(String.valueOf(i_lap + 1));
            col0.getBackground().setAlpha(30);

            switch(_tr._workout_type) {
                case 0: // Running
                case 1: // Marathon
                case 2: // Half marathon
                case 3: // Ultra marathon
                case 12://Hiking
                case 6://Run for check
                    if (i_lap < _tr._ana.lap_time_ary.length) {
                        // Worked example: a 400 s lap over 1.0 km gives 400 s/km. With a fastest
                        // pace of 380 the difference is 20 s, shown as "(+00'20")".
                        int pace_sec = (int)(_tr._ana.lap_time_ary[i_lap] / _tr._ana.lap_dist_ary[i_lap]);
                        int diff_pace = pace_sec - min_pace;

                        if(_user_unit == 1) {
                            // Unit: km
                            col1.setText(String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_ary[i_lap] / 60),
                                    (int)(_tr._ana.lap_time_ary[i_lap] % 60)) + " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i_lap] * 1000)));
                        }
                        else {
                            // Unit: mi
                            col1.setText(String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_ary[i_lap] / 60),
                                    (int)(_tr._ana.lap_time_ary[i_lap] % 60)) + " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i_lap] * 0.621371192 * 1000)));

                            // Converts seconds per km to seconds per mile by dividing by the
                            // km-to-mile factor. 400 s/km becomes 643 s per mile, shown as 10'43".
                            pace_sec = (int)(pace_sec / 0.621371192);
                            diff_pace = (int)(diff_pace / 0.621371192);
                        }

                        String strPaceDiff = "";
                        // Only slower laps get a "+" suffix. The lap whose pace equals the fastest
                        // one is highlighted instead.
                        if(diff_pace > 0) {
                            strPaceDiff = " (+" + String.format("%1$02d\'%2$02d\"", diff_pace / 60, diff_pace % 60) + ")";
                        }
                        else if(diff_pace == 0) {
                            col2.setBackgroundResource(R.color.pt_min_pace_bg);
                            col2.setTextColor(Color.parseColor("#ffffff"));
                        }

                        // A lap with no distance shows a dash, so no pace is printed for it.
                        if(_tr._ana.lap_dist_ary[i_lap] > 0) {
                            col2.setText(String.format("%1$02d\'%2$02d\"", pace_sec / 60, pace_sec % 60) + strPaceDiff);
                        }
                        else {
                            col2.setText("-");
                        }

                        viewHolder.lapTableRowLayout.addView(laptableLayout);

                    }
                    break;
                case 7: // Cycling
                case 11: // Indoor Cycling
                    if(i_lap < _tr._ana.lap_time_ary.length) {
                        // Speed comes from integer seconds per km. A lap of 240 s over 2.0 km
                        // gives 120 s/km and so 30.0 km/h. The fastest lap's speed is the largest,
                        // so other laps normally have a negative difference.
                        double km_per_hour = 3600.0 / (int)(_tr._ana.lap_time_ary[i_lap] / _tr._ana.lap_dist_ary[i_lap]);
                        double km_per_hour_min = 3600.0 / min_pace;
                        double km_per_hour_diff = km_per_hour - km_per_hour_min;

                        if(_user_unit == 1) {
                            // Unit: km
                            col1.setText(String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_ary[i_lap] / 60),
                                    (int)(_tr._ana.lap_time_ary[i_lap] % 60)) + " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i_lap] * 1000)));
                        }
                        else {
                            // Unit: mi
                            col1.setText(String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_ary[i_lap] / 60),
                                    (int)(_tr._ana.lap_time_ary[i_lap] % 60)) + " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i_lap] * 0.621371192 * 1000)));

                            km_per_hour = km_per_hour * 0.621371192;
                            km_per_hour_diff = km_per_hour_diff * 0.621371192;
                        }

                        String strPaceDiff = "";
                        // Slower laps show how much speed they lost, for example " (-2.50)". The
                        // fastest lap, with a zero difference, is highlighted.
                        if(km_per_hour_diff < 0.0) {
                            strPaceDiff = " (-" + df.format(Math.abs(km_per_hour_diff)) + ")";
                        }
                        else if(km_per_hour_diff == 0.0) {
                            col2.setBackgroundResource(R.color.pt_min_pace_bg);
                            col2.setTextColor(Color.WHITE);
                        }

                        if(_tr._ana.lap_dist_ary[i_lap] > 0) {
                            col2.setText(df.format(km_per_hour) + strPaceDiff);
                        }
                        else {
                            col2.setText("-");
                        }

                        viewHolder.lapTableRowLayout.addView(laptableLayout);
                    }
                    break;

                case 8: // Swimming
                    if(i_lap < _tr._ana.lap_time_ary.length) {
                        // Swimming pace is seconds per 100 m. A 120 s lap over 0.1 km gives 1200 /
                        // 10 = 120, shown as 02'00".
                        int pace_sec = (int)(_tr._ana.lap_time_ary[i_lap] / _tr._ana.lap_dist_ary[i_lap]) / 10;
                        int diff_pace = pace_sec - min_pace;

                        // Swimming distances are always shown in metres, whatever the user's unit.
                        col1.setText(String.format("%1$02d\'%2$02d\"", (int)(_tr._ana.lap_time_ary[i_lap] / 60),
                                (int)(_tr._ana.lap_time_ary[i_lap] % 60)) + " / " + String.valueOf((int)(_tr._ana.lap_dist_ary[i_lap] * 1000)));

                        String strPaceDiff = "";
                        if(diff_pace > 0) {
                            strPaceDiff = " (+" + String.format("%1$02d\'%2$02d\"", diff_pace / 60, diff_pace % 60) + ")";
                        }
                        else if(diff_pace == 0) {
                            col2.setBackgroundResource(R.color.pt_min_pace_bg);
                            col2.setTextColor(Color.parseColor("#ffffff"));
                        }

                        if(_tr._ana.lap_dist_ary[i_lap] > 0) {
                            col2.setText(String.format("%1$02d\'%2$02d\"", pace_sec / 60, pace_sec % 60) + strPaceDiff);
                        }
                        else {
                            col2.setText("-");
                        }
                    }

                    viewHolder.lapTableRowLayout.addView(laptableLayout);
                    break;
            }
        }
    }

    /**
     * Fills multiSportLayout with a header row, then one row per leg giving its sport name,
     * distance and time. In detail mode it then adds each leg's split table, separated by blank
     * rows. It shows the layout at the end, after initViews has cleared and hidden it.
     */
    void drawMultiSportTable() {
        RelativeLayout multisportLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                .inflate(R.layout.subitem_daily_record_pacetable, null));
        TextView col0 = multisportLayout.findViewById(R.id.pacetable_col0);
        TextView col1 = multisportLayout.findViewById(R.id.pacetable_col1);
        TextView col2 = multisportLayout.findViewById(R.id.pacetable_col2);

        // Header cells read their text from the context's resources.
        col0.setText(context.getString(R.string.multi_sport_type));
        col1.setText(context.getString(R.string.distance));
        col2.setText(context.getString(R.string.time));

        col0.setTextColor(Color.WHITE);
        col1.setTextColor(Color.WHITE);
        col2.setTextColor(Color.WHITE);

        col0.setBackgroundColor(context.getResources().getColor(R.color.dark_green));
        col1.setBackgroundColor(context.getResources().getColor(R.color.main_green));
        col2.setBackgroundColor(context.getResources().getColor(R.color.dark_green));
        viewHolder.multiSportLayout.addView(multisportLayout);

        // One row per leg. It reuses the pace-table row layout, so it has the same three columns
        // as the header.
        for (int i = 0; i < _tr.multiSports.size(); i++) {
            multisportLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_pacetable, null));
            col0 = multisportLayout.findViewById(R.id.pacetable_col0);
            col1 = multisportLayout.findViewById(R.id.pacetable_col1);
            col2 = multisportLayout.findViewById(R.id.pacetable_col2);

            // Known sport keys are replaced by localised names. Any other key is shown exactly as
            // stored.
            switch (_tr.multiSports.get(i).name) {
                case "running":
                    col0.setText(context.getString(R.string.user_goal_running));
                    break;

                case "cycling":
                    col0.setText(context.getString(R.string.user_goal_cycling));
                    break;

                case "swimming":
                    col0.setText(context.getString(R.string.user_goal_swimming));
                    break;

                default:
                    col0.setText(_tr.multiSports.get(i).name);
                    break;
            }
            col0.setBackgroundColor(Color.WHITE);
            // The leg distance is printed as stored, with no unit conversion. The time is
            // formatted with Consts.strTime.
            col1.setText(String.valueOf(_tr.multiSports.get(i).dist));
            col2.setText(Consts.strTime(_tr.multiSports.get(i).time));

            viewHolder.multiSportLayout.addView(multisportLayout);
        }

        // 詳細訊息展開
        if (_detail_mode && _tr.multiSportDatas != null && _tr.multiSportDatas.size() > 0) {
            // Each split table is preceded by an empty row, which separates it visually from the
            // table above.
            for (int i = 0; i < _tr.multiSportDatas.size(); i++) {
                addBlankRow();
                addSportTable(_tr.multiSportDatas.get(i));
            }
        }

        viewHolder.multiSportLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a titled split table for one sport leg. The first detail row gets a tinted background
     * across all three columns and later rows tint only the first column. The split, data and
     * accumulated-time strings are shown as given.
     */
    private void addSportTable(TrainingRecord.MultiSportData data) {
        addSportHeader(data.sport);

        ArrayList<TrainingRecord.MultiSportDataDetail> dataDetails = data.dataDetails;
        for (int i = 0; i < dataDetails.size(); i++) {
            TrainingRecord.MultiSportDataDetail dataDetail = dataDetails.get(i);

            RelativeLayout laptableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                    .inflate(R.layout.subitem_daily_record_laptable, null));
            TextView col0 = (TextView)laptableLayout.findViewById(R.id.laptable_col0);
            TextView col1 = (TextView)laptableLayout.findViewById(R.id.laptable_col1);
            TextView col2 = (TextView)laptableLayout.findViewById(R.id.laptable_col2);

            // The first entry of each leg's details is styled like a header row.
            if (i == 0) {
                col0.setBackgroundResource(R.color.logo_yellow);
                col0.getBackground().setAlpha(50);
                col1.setBackgroundResource(R.color.logo_yellow);
                col1.getBackground().setAlpha(50);
                col2.setBackgroundResource(R.color.logo_yellow);
                col2.getBackground().setAlpha(50);
            } else {
                col0.setBackgroundResource(R.color.text_normal);
                col0.getBackground().setAlpha(50);
            }

            col0.setText(dataDetail.split);
            col1.setText(dataDetail.data);
            col2.setText(dataDetail.accTime);

            viewHolder.multiSportLayout.addView(laptableLayout);
        }
    }

    /**
     * Adds one row holding only the localised sport name in the first column. The same name
     * mapping is used as in the leg rows.
     */
    private void addSportHeader(String sport) {
        RelativeLayout laptableLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                .inflate(R.layout.subitem_daily_record_laptable, null));
        TextView col0 = (TextView)laptableLayout.findViewById(R.id.laptable_col0);
        TextView col1 = (TextView)laptableLayout.findViewById(R.id.laptable_col1);
        TextView col2 = (TextView)laptableLayout.findViewById(R.id.laptable_col2);

        col0.setBackgroundColor(Color.WHITE);

        switch (sport) {
            case "running":
                col0.setText(context.getString(R.string.user_goal_running));
                break;

            case "cycling":
                col0.setText(context.getString(R.string.user_goal_cycling));
                break;

            case "swimming":
                col0.setText(context.getString(R.string.user_goal_swimming));
                break;

            default:
                col0.setText(sport);
                break;
        }

        col1.setText("");
        col2.setText("");

        viewHolder.multiSportLayout.addView(laptableLayout);
    }

    /**
     * Adds an empty three-column row used as a spacer between multi-sport tables.
     */
    private void addBlankRow() {
        RelativeLayout multisportLayout = (RelativeLayout)(LayoutInflater.from(_parent_layout.getContext())
                .inflate(R.layout.subitem_daily_record_pacetable, null));

        TextView col0 = multisportLayout.findViewById(R.id.pacetable_col0);
        TextView col1 = multisportLayout.findViewById(R.id.pacetable_col1);
        TextView col2 = multisportLayout.findViewById(R.id.pacetable_col2);

        col0.setBackgroundColor(Color.WHITE);
        col0.setText("");
        col1.setText("");
        col2.setText("");

        viewHolder.multiSportLayout.addView(multisportLayout);
    }

    /**
     * Binds every view to _tr in a fixed order. The order is: click handlers, owner, race or
     * record summary, per-type distance and pace, medals, detail line, pace summary, time,
     * multi-sport table, photos, the detail-mode tables and charts, status, description, and
     * finally the action bar. Many views are reset to a known visibility first, because a recycled
     * view may still show a previous record's state. It returns at once when there is no record.
     */
    void initViews() {
        /*
         * Parent View
         */
        if(_tr == null) return;

        // Screen width in pixels from the parent's resources.
        win_width = _parent_layout.getContext().getResources().getDisplayMetrics().widthPixels;

        // Both the go-race image and its layout call goRace, which only writes a log line.
        viewHolder.imageViewGoRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRace();
            }
        });
        viewHolder.layoutGoRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRace();
            }
        });

        /*
         * Owner profile
         */
        if(_tr._owner != null && _tr._owner.photo_img != null && !TextUtils.isEmpty(_tr._owner.photo_img)) {
            // The owner photo is only requested when a non-empty URL exists. Otherwise the image
            // view keeps what it showed before.
            UtilsMgr.getImageLoader(context).displayImage(_tr._owner.photo_img,
                    viewHolder.profileImage,
                    UtilsMgr.getDisplayOptions(),null);
        }
        // Tapping the avatar or the name opens the owner's dashboard. The Like object passed along
        // carries the owner's id, name and photo URL.
        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Like like = new Like();
                like.setId(String.valueOf(_tr._owner.id));
                like.setName(_tr._owner.name);
                like.setImgUrl(_tr._owner.photo_img);

                MWMainActivity activity = (MWMainActivity)_parent_layout.getContext();
                activity.replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });
        if(_tr._owner != null && _tr._owner.name != null && !_tr._owner.name.isEmpty()){
            // Html.fromHtml turns markup and entities in the stored name into plain text. For
            // example "&amp;" becomes "&".
            viewHolder.profileText.setText(Html.fromHtml(_tr._owner.name).toString());
        }else{
            viewHolder.profileText.setText(_tr._owner.name);
        }
        viewHolder.profileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Like like = new Like();
                like.setId(String.valueOf(_tr._owner.id));
                like.setName(_tr._owner.name);
                like.setImgUrl(_tr._owner.photo_img);

                MWMainActivity activity = (MWMainActivity)_parent_layout.getContext();
                activity.replaceFragment(FragUtils.FragID.DASHBOARD, false, true, like);
            }
        });

        /*
         * Time
         */
        Time tw = new Time();
        // tw holds the record's date split into fields. The month text and the date in the detail
        // line below both read from it.
        tw.set(_tr._date_time_utc);
        viewHolder.monthValue.setTypeface(UtilsMgr.getDinTf(context));

        if(_tr._place != ""){
            // Shows the stored place as the workout title.
            viewHolder.textViewWorkoutName.setVisibility(View.VISIBLE);
            viewHolder.textViewWorkoutName.setText(_tr._place);
        }

        // The day is set to 1 before the month so that a lenient Calendar cannot roll over. On the
        // 31st, setting the month to February would otherwise land in March and give the wrong
        // month name.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, tw.month);
        String month_text = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

        // The goal row is always hidden on this card.
        viewHolder.goalLayout.setVisibility(View.GONE);
        viewHolder.goalText.setTextColor(Color.BLACK);

        viewHolder.raceDistance.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.raceTime.setTypeface(UtilsMgr.getDinTf(context));
        viewHolder.racePace.setTypeface(UtilsMgr.getDinTf(context));

        // Hidden first so a recycled view does not keep the add-rating link from an earlier race
        // record.
        viewHolder.layoutAddRating.setVisibility(View.GONE);
        // Race records use the large race summary instead of the one-line record summary. The
        // rating frame and the declaration start hidden and are shown only when there is data for
        // them.
        if(_tr._is_race) {
            viewHolder.raceSummaryLayout.setVisibility(View.VISIBLE);
            viewHolder.recordSummaryLayout.setVisibility(View.GONE);
            viewHolder.layoutRatingScoreFrame.setVisibility(View.GONE);
            viewHolder.textViewRacePlanDeclaration.setVisibility(View.GONE);
            viewHolder.raceName.setText(_tr.raceName);


            // A positive score means a rating exists, so it is shown. Otherwise the owner may get
            // a link to add one.
            int score = _tr.getRatingScore();
            // comment & score
            if (score > 0) {
                viewHolder.layoutRatingScoreFrame.setVisibility(View.VISIBLE);
                viewHolder.textViewCommentModify.setVisibility(View.GONE);
                viewHolder.ratingBarRatingScore.setRating(score);
                viewHolder.textViewRatingComment.setText(_tr.getRatingComment());

                // declaration
                String declaration = _tr.getRacePlanDeclaration();
                if (declaration != null && declaration != "") {
                    viewHolder.textViewRacePlanDeclaration.setVisibility(View.VISIBLE);
                    viewHolder.textViewRacePlanDeclaration.setText(String.format(context.getString(R.string.item_declaration), declaration));
                }

                // Only the owner sees the link to edit an existing rating.
                if (_tr._owner.id == _user_id) {
                    viewHolder.textViewCommentModify.setVisibility(View.VISIBLE);
                    viewHolder.textViewCommentModify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MWMainActivity activity = (MWMainActivity) context;
                            // The current fragment is popped from the back stack first, then the
                            // rating screen is opened with the race data.
                            activity.getSupportFragmentManager().popBackStack();
                            prepareModifyRating();
                        }
                    });
                }
            } else if (_tr._owner.id == _user_id){
                viewHolder.layoutAddRating.setVisibility(View.VISIBLE);
                viewHolder.layoutAddRating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MWMainActivity activity = (MWMainActivity)context;
                        activity.getSupportFragmentManager().popBackStack();
                        prepareModifyRating();
                    }
                });
            }
        }
        else {
            // Non-race records show the compact line with distance, time and pace.
            viewHolder.raceSummaryLayout.setVisibility(View.GONE);
            viewHolder.recordSummaryLayout.setVisibility(View.VISIBLE);
        }

        TrainingRecord.UploadType uploadType = TrainingRecord.UploadType.ANDROID_MANUAL;
        // The upload type is decoded from the record, and its label plus a manual or normal upload
        // word form the text. The space is only added when the label is not empty.
        uploadType.setValue(_tr.getUploadType());
        boolean isManual = uploadType.isManual();
        viewHolder.uploadType.setText(uploadType.getString() + (uploadType.getString() == "" ? "" : " ") + (isManual ? _str_mgr.getString(R.string.manual_upload) : _str_mgr.getString(R.string.upload)));

        // The upload time text comes from UtilsMgr, using the record's creation time.
        viewHolder.uploadTime.setText(UtilsMgr.getUploadTimeString(context, _tr._create_time));

        // Format
        DecimalFormat df = new DecimalFormat("0.00");

        // These are reset to visible because the strength-type branch below hides them, and a
        // recycled view may come from such a record.
        viewHolder.distance.setVisibility(View.VISIBLE);
        viewHolder.pace.setVisibility(View.VISIBLE);
        viewHolder.pipe1.setVisibility(View.VISIBLE);
        viewHolder.pipe2.setVisibility(View.VISIBLE);
        // This must be visible again before getRaceDistanceString runs, because that method hides
        // it for marathon and half-marathon distances.
        viewHolder.raceDistanceUnit.setVisibility(View.VISIBLE);

        viewHolder.monthLayout.setVisibility(View.GONE);
        // Fills distance, race distance, pace, monthly total and equipment according to the
        // workout type. Pace or speed is computed from the total time and distance.
        switch(_tr._workout_type) {
            case 0: // Running
            case 1: // Marathon
            case 2: // Half marathon
            case 3: // Ultra marathon
            case 4: // Triathlon
            case 5: // Duathlon
            case 6: // Run - Check
            case 12: //Hiking
                viewHolder.monthText.setText(month_text + " " + _str_mgr.getString(R.string.total_dist));
                if(_user_unit == 1) {
                    // Unit: km
                    viewHolder.distance.setText(String.format(distanceFormat + _str_mgr.getString(R.string.km), _tr._distance_km));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, false));

                    // Pace is total seconds per km. 1800 s over 5 km gives 360, shown as
                    // "06:00/km". Minutes are taken modulo 60.
                    long secs = (long)(_tr._time_interval / _tr._distance_km);
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", secs / 60 % 60, secs % 60) + "/km");
                    // A zero pace hides the large pace value and its unit instead of showing
                    // 00:00.
                    if(secs == 0){
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    }else{
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", secs / 60 % 60, secs % 60));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/km");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    // The monthly running total comes from the record's summary and shows 0 when
                    // there is none.
                    viewHolder.monthValue.setText(df.format(_tr._summary != null ? _tr._summary.sum_run_dist : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                }
                else {
                    // Unit: mi
                    viewHolder.distance.setText(String.format(distanceFormat + _str_mgr.getString(R.string.mi), _tr._distance_km * 0.621371192));
                    viewHolder.raceDistance.setText(getRaceDistanceString(_tr._distance_km, true));

                    // Same pace computed per mile. 1800 s over 3.1 mi gives 580 s, shown as
                    // "09:40/mi".
                    long secs = (long)(_tr._time_interval / (_tr._distance_km * 0.621371192));
                    viewHolder.pace.setText(String.format("%1$02d:%2$02d", secs / 60 % 60, secs % 60) + "/mi");
                    if(secs == 0){
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    }else{
                        viewHolder.racePace.setText(String.format("%1$02d:%2$02d", secs / 60 % 60, secs % 60));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("/mi");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    viewHolder.monthValue.setText(df.format(_tr._summary != null ? (_tr._summary.sum_run_dist) * 0.621371192 : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }

                // Shoe equipment is shown with its brand, name and total distance in the user's
                // unit. The row is hidden when the record has no shoes.
                if(_tr._equip_shoes != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable._ic_equip_shoe);
                    viewHolder.equipText.setText(_tr._equip_shoes.brand + " " + _tr._equip_shoes.name + " ");
                    if(_user_unit == 1) {
                        viewHolder.equipValue.setText(df.format(_tr._equip_shoes.dist + 0.05) + _str_mgr.getString(R.string.km));
                    }
                    else {
                        viewHolder.equipValue.setText(df.format((_tr._equip_shoes.dist * 0.621371192) + 0.05) + _str_mgr.getString(R.string.mi));
                    }
                }
                else {
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }
                break;
            case 7: // Cycling
            case 11://Indoor cycling
                viewHolder.monthText.setText(month_text + " " + _str_mgr.getString(R.string.total_dist));
                if(_user_unit == 1) {
                    // Unit: km
                    viewHolder.distance.setText(df.format(_tr._dist_bike) + _str_mgr.getString(R.string.km));
                    viewHolder.raceDistance.setText(df.format(_tr._dist_bike));

                    // Speed is distance divided by hours. 30 km over 3600 s gives 30.0 km/h.
                    double km_hour = _tr._dist_bike / ((double)_tr._time_interval / 3600);
                    viewHolder.pace.setText(df.format(km_hour + 0.05) + " km/h");
                    if(km_hour == 0){
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    }else{
                        viewHolder.racePace.setText(df.format(km_hour + 0.05));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("km/h");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    viewHolder.monthValue.setText(df.format(_tr._summary != null ? _tr._summary.sum_bike_dist : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                }
                else {
                    // Unit: mi
                    viewHolder.distance.setText(df.format(_tr._dist_bike * 0.621371192) + _str_mgr.getString(R.string.mi));
                    viewHolder.raceDistance.setText(df.format(_tr._dist_bike * 0.621371192));

                    // The mile branch converts the distance first, so 30 km in one hour becomes
                    // about 18.64 mph.
                    double km_hour = (_tr._dist_bike * 0.621371192) / ((double)_tr._time_interval / 3600);
                    viewHolder.pace.setText(df.format(km_hour + 0.05) + " mph");
                    if(km_hour == 0){
                        viewHolder.racePace.setVisibility(View.GONE);
                        viewHolder.raceUnit.setVisibility(View.GONE);
                    }else{
                        viewHolder.racePace.setText(df.format(km_hour + 0.05));
                        viewHolder.racePace.setVisibility(View.VISIBLE);
                        viewHolder.raceUnit.setText("mph");
                        viewHolder.raceUnit.setVisibility(View.VISIBLE);
                    }

                    viewHolder.monthValue.setText(df.format(_tr._summary != null ? (_tr._summary.sum_bike_dist) * 0.621371192 : 0));
                    viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.mi));
                }

                // Bike equipment uses the bike icon and shows the bike name only, without a brand.
                if(_tr._equip_bike != null) {
                    viewHolder.equipLayout.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setVisibility(View.VISIBLE);
                    viewHolder.equipImage.setImageResource(R.drawable.daily_record_equip_bike);
                    viewHolder.equipText.setText(_tr._equip_bike.name + " ");
                    if(_user_unit == 1) {
                        viewHolder.equipValue.setText(df.format(_tr._equip_bike.dist + 0.05) + _str_mgr.getString(R.string.km));
                    }
                    else {
                        viewHolder.equipValue.setText(df.format((_tr._equip_bike.dist * 0.621371192) + 0.05) + _str_mgr.getString(R.string.mi));
                    }
                }
                else {
                    viewHolder.equipLayout.setVisibility(View.GONE);
                }
                break;
            case 8: // Swimming
                viewHolder.monthText.setText(month_text + " " + _str_mgr.getString(R.string.total_dist));
                // Swim distance is stored in km and shown in whole metres. 1.5 km becomes "1500m".
                viewHolder.distance.setText(String.valueOf((int)(_tr._dist_swim * 1000)) + "m");
                viewHolder.raceDistance.setText(String.valueOf((int)(_tr._dist_swim * 1000)));
                viewHolder.raceDistanceUnit.setText(context.getString(R.string.item_meter));

                // The value is minutes per 100 m. 1800 s over 1.5 km gives 30 min / 15 = 2.0.
                double sec_100m = (double)_tr._time_interval / 60 / (_tr._dist_swim * 10);
                viewHolder.pace.setText(df.format(sec_100m + 0.05) + "/100m");
                if(sec_100m == 0){
                    viewHolder.racePace.setVisibility(View.GONE);
                    viewHolder.raceUnit.setVisibility(View.GONE);
                }else{
                    viewHolder.racePace.setText(df.format(sec_100m + 0.05));
                    viewHolder.racePace.setVisibility(View.VISIBLE);
                    viewHolder.raceUnit.setText("/100m");
                    viewHolder.raceUnit.setVisibility(View.VISIBLE);
                }

                // The monthly swim total is shown with the km unit.
                viewHolder.monthValue.setText(df.format(_tr._summary != null ? _tr._summary.sum_swim_dist : 0));
                viewHolder.monthValueUnit.setText(_str_mgr.getString(R.string.km));
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
            case 9: //核心肌群
            case 13: //重訓
            case 14: //拉伸
            case 15: //有氧
            case 16: //有氧間歇
            case 17: //體能訓練
            case 18: //身體功能訓練
            case 19: //伸展放鬆
            case 20: //TRX
                // Strength and fitness types have no distance, so the distance, pace, separators,
                // equipment and month rows are all hidden.
                viewHolder.distance.setVisibility(View.GONE);
                viewHolder.pace.setVisibility(View.GONE);
                viewHolder.pipe1.setVisibility(View.GONE);
                viewHolder.pipe2.setVisibility(View.GONE);
                viewHolder.equipLayout.setVisibility(View.GONE);
                viewHolder.monthLayout.setVisibility(View.GONE);
                break;
            default:
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
        }

        // For multi-sport records the distance is replaced by the sum of the running, swimming and
        // cycling legs, so other leg names are left out.
        if(_tr.isMultiSport) {
            double runDist = 0;

            if(_tr.multiSports != null) {
                for (TrainingRecord.MultiSport multiSport : _tr.multiSports) {
                    // 只累加跑步 游泳 騎車距離
                    if (TextUtils.equals(multiSport.name, "running") || TextUtils.equals(multiSport.name, "swimming") || TextUtils.equals(multiSport.name, "cycling")) {
                        runDist += multiSport.dist;
                    }
                }
            }

            // The sum is rounded to a whole number. Legs of 1.5 and 40 give 41.5, which is shown
            // as "42" followed by the km string.
            viewHolder.distance.setText(String.format("%.0f"+context.getString(R.string.km), runDist));
            viewHolder.raceDistance.setText(String.format("%.0f"+context.getString(R.string.km), runDist));
        }

        // The medal starts hidden for every record. Only the cases below that find a match show
        // it.
        viewHolder.medal.setVisibility(View.GONE);
        switch(_tr._workout_type) {
            case 1: // M

                // Marathon medals are chosen by finishing time. 3 h 45 min is within four hours,
                // so it gets the sub-4 icon. Anything over five hours gets the plain marathon
                // icon.
                if(_tr._time_interval <= 60 * 60 * 3) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub3);
                }
                else if(_tr._time_interval <= 60 * 60 * 4) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub4);
                }
                else if(_tr._time_interval <= 60 * 60 * 5) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_sub5);
                }
                else {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardicon_m);
                }
                break;
            case 2: // HM
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_hm);
                break;
            case 3: // UM
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardicon_um);
                break;
            case 4: // Triathlon
                // Triathlon medals are chosen by distance. 120 km is at least 113 but below 226,
                // so it gets the 113 km icon.
                if(_tr._distance_km >= 226) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_226k);
                }
                else if(_tr._distance_km >= 113) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_113k);
                }
                else {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconion_triathion_51k);
                }
                break;
            case 5: // Duathlon
                viewHolder.medal.setVisibility(View.VISIBLE);
                viewHolder.medal.setImageResource(R.drawable.awardiconion_duathion);
                break;
            case 6: // Run - Check
                // Every condition type currently maps to the same running icon.
                switch(_tr._cond_type) {
                    case 0:
                    default:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                    case 1:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                    case 2:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                    case 3:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                    case 4:
                        viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                        break;
                }

                if(_tr._summary != null) {
                    // The cast binds before the division, so the monthly distance is truncated
                    // first. 345.6 becomes 345, and 345 / 100 = 3 selects the 300k medal. Values
                    // under 100 show no medal.
                    int run_type = (int)_tr._summary.sum_run_dist / 100;
                    switch(run_type) {
                        case 1:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_100k);
                            break;
                        case 2:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_200k);
                            break;
                        case 3:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_300k);
                            break;
                        case 4:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_400k);
                            break;
                        case 5:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_500k);
                            break;
                        case 6:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_600k);
                            break;
                        case 7:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_700k);
                            break;
                        case 8:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardicon_800k);
                            break;
                        default:
                            if(run_type >= 9) {
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardicon_900k);
                            }
                            break;
                    }
                }
                break;
            case 7: // Cycling
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_cycling);
                if(_tr._summary != null) {
                    // Monthly bike medals start at 300. A total of 250 gives 2, which has no case,
                    // so no medal is shown.
                    int bike_type = (int)_tr._summary.sum_bike_dist / 100;
                    switch(bike_type) {
                        case 3:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month300k);
                            break;
                        case 4:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month400k);
                            break;
                        case 5:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month500k);
                            break;
                        case 6:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month600k);
                            break;
                        case 7:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month700k);
                            break;
                        case 8:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month800k);
                            break;
                        case 9:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_month900k);
                            break;
                        default:
                            if(bike_type >= 10) {
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconbike_month1000k);
                            }
                            break;
                    }
                }
                break;
            case 8://Swimming
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_swimming);
                // A swim race always gets the race medal. Otherwise the monthly swim total in
                // steps of 10 picks a medal, for example 27.3 gives 2.
                if(_tr._is_race) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconswim);
                }
                else {
                    if(_tr._summary != null) {
                        int swim_type = (int)_tr._summary.sum_swim_dist / 10;
                        switch(swim_type) {
                            case 1:
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconswim_month10k);
                                break;
                            case 2:
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconswim_month20k);
                                break;
                            case 3:
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconswim_month30k);
                                break;
                            case 4:
                                viewHolder.medal.setVisibility(View.VISIBLE);
                                viewHolder.medal.setImageResource(R.drawable.awardiconswim_month40k);
                                break;
                            default:
                                if(swim_type >= 5) {
                                    viewHolder.medal.setVisibility(View.VISIBLE);
                                    viewHolder.medal.setImageResource(R.drawable.awardiconswim_month50k);
                                }
                                break;
                        }
                    }
                }
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;
            case 9: //核心肌群
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_workout);
                break;
            case 11://Indoor cycling
                // Indoor cycling uses this single ride's distance. 0 to 99 falls to the default
                // case and still shows the generic bike medal, and 500 or more shows the 500k
                // medal.
                int indoor_bike_type = (int)_tr._dist_bike / 100;
                if(indoor_bike_type >= 5) {
                    viewHolder.medal.setVisibility(View.VISIBLE);
                    viewHolder.medal.setImageResource(R.drawable.awardiconbike_500k);
                }
                else {
                    switch(indoor_bike_type) {
                        case 1:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_100k);
                            break;
                        case 2:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_200k);
                            break;
                        case 3:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_300k);
                            break;
                        case 4:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike_400k);
                            break;
                        default:
                            viewHolder.medal.setVisibility(View.VISIBLE);
                            viewHolder.medal.setImageResource(R.drawable.awardiconbike);
                            break;
                    }
                }
                break;

            // The default case sits in the middle of the switch. Cases 0, 12 and 13 below still
            // match normally, because case order does not affect which label runs.
            default:
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_other);
                viewHolder.equipLayout.setVisibility(View.GONE);
                break;

            case 0: // Running
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_running);
                break;

            case 12: //Hiking
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_hiking);
                break;

            case 13: //重訓
                viewHolder.typeImage.setImageResource(R.drawable.ic_sport_type_yoga);
                break;
        }

        // Time.month is zero-based, hence the +1. A record on 5 March at 07:30 gives "2024-03-05
        // 07:30" in bold style after the date label.
        String strDetail = context.getString(R.string.date) + "：<b>" + String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d",
                tw.year, tw.month + 1, tw.monthDay, tw.hour, tw.minute)
                + "</b>";
        // The extra fields are only appended when at least one of the listed values is present.
        // Average heart rate and cadence alone do not open this block.
        if((_tr._place != null && !TextUtils.isEmpty(_tr._place))
                || (_tr._weather != null && !TextUtils.isEmpty(_tr._weather))
                || _tr._calories > 0
                || (_tr._ana != null && _tr._ana.total_steps > 0)
                || (_tr._ana != null && _tr._ana.SPM > 0)
                || (_tr._ana != null && _tr._ana.stride > 0)
                || (_tr._wc != null && _tr._wc.wcs.size() > 0)) {
            if(_tr._place != null && !TextUtils.isEmpty(_tr._place)) {
                // The date is always present, so in practice the separator is always added.
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                // Place and weather are HTML-escaped because the whole string is later parsed as
                // HTML. A "<" in a place name therefore stays text instead of becoming markup.
                strDetail += context.getString(R.string.place) + "：<b>" + TextUtils.htmlEncode(_tr._place) + "</b>";
            }
            if(_tr._weather != null && !TextUtils.isEmpty(_tr._weather)) {
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.weather) + "：<b>" + TextUtils.htmlEncode(_tr._weather) + "</b>";
            }

            if(_tr.avgBpm > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.avg_heart_rate) + "：<b>" + String.valueOf(_tr.avgBpm) + "</b>";
            }
            if(_tr.getAvgRPM() > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.avg_cadence) + "：<b>" + _tr.getAvgRPM() + "</b>";
            }

            if(_tr._calories > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.calorie) + "：<b>" + String.valueOf(_tr._calories) + "Cal</b>";
            }

            if(_tr._ana != null && _tr._ana.total_steps > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.total_steps) + "：<b>" + String.valueOf(_tr._ana.total_steps) + "</b>";
            }

            if(_tr._ana != null && _tr._ana.SPM > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                strDetail += context.getString(R.string.SPM) + "：<b>" + String.valueOf(_tr._ana.SPM) + "</b>";
            }

            if(_tr._ana != null && _tr._ana.stride > 0){
                if(strDetail.length() > 0){
                    strDetail += " | ";
                }
                // Stride is multiplied by 100000 to get centimetres, so it is treated as km.
                // 0.0012 becomes "120 cm".
                strDetail += context.getString(R.string.stride) + "：<b>" + String.valueOf((int)Math.floor(_tr._ana.stride * 100000)) + " cm</b>";
            }

            if(_tr._ana != null){
                double total_ascent;
                total_ascent = _tr._ana.total_ascent;
                double earth_total_ascent = _tr._ana.earth_total_ascent;
                // The terrain-based ascent replaces the recorded one when it is positive. Ascents
                // of 10 m or less are not shown.
                if(earth_total_ascent > 0){
                    total_ascent = earth_total_ascent;
                }
                if(total_ascent > 10){
                    if(strDetail.length() > 0){
                        strDetail += " | ";
                    }
                    strDetail += context.getString(R.string.total_ascent) + "：<b>" + String.valueOf((int)Math.floor(total_ascent)) + " m</b>";
                }
            }

            //	wc - weather condition
            if(_tr._wc != null && _tr._wc.wcs.size() > 0 && _tr._wc.wcs.get(0).length() > 1){
                // Only the first weather entry is used, and only when it is longer than one
                // character. It is split on commas into positional fields.
                String[] strary = _tr._wc.wcs.get(0).split(",");
                int index;
                String aq;
                for(int i=0; i < strary.length; i++){
                    index = i;
                    // Field 0 is temperature, field 1 is humidity and field 4 is PM2.5. All other
                    // positions are ignored.
                    switch (index){
                        case 0:
                            strDetail += " | " + context.getString(R.string.temperature) + "：<b>" + TextUtils.htmlEncode(strary[0]) + "°C</b>";
                            break;
                        case 1:
                            strDetail += " | " + context.getString(R.string.humidity) + "：<b>" + TextUtils.htmlEncode(strary[1]) + "</b>";
                            break;
                        case 4:
                            // processPM25 returns an empty string for values of zero or less. It
                            // throws NumberFormatException if the field is not an integer.
                            aq = processPM25(strary[4]);
                            if(aq != "") strDetail += " | " + "PM2.5" + "：<b>" + aq + "</b>";
                            break;
                    }
                }
            }
        }
        // Renders the assembled text so the <b> tags appear as bold values.
        viewHolder.detailText.setText(Html.fromHtml(strDetail));

        // The one-line pace summary always reads the per-km laps, whatever the user's unit.
        if(_tr._ana != null && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0) {
            String paceSummaryString = _parent_layout.getContext().getString(R.string.pace) + "：";
            for(int i = 0; i < _tr._ana.lap_time_km.length; i++) {
                if(i < DISPLAY_PACE_LIMIT){
                    // Running-type laps are written as mm:ss. Cycling laps are written as speed
                    // with one decimal, for example 120 s gives "30.0".
                    if(_tr._workout_type != 11 && _tr._workout_type != 7) {
                        paceSummaryString += String.format("%1$02d:%2$02d",
                                (int) (_tr._ana.lap_time_km[i] / 60),
                                (int) (_tr._ana.lap_time_km[i]) % 60) + " /";
                    }
                    else {
                        paceSummaryString += String.format("%.1f", (3600.0 / _tr._ana.lap_time_km[i])) + " /";
                    }
                }else{
                    break;
                }
            }

            // Drops only the final "/" character. Laps of 300 and 315 s end as "05:00 /05:15 "
            // with a trailing space.
            paceSummaryString = paceSummaryString.substring(0, paceSummaryString.length() - 1);
            if(DEBUG) Log.d(TAG, "paceSummaryString: " + paceSummaryString);
            viewHolder.paceSummary.setVisibility(View.VISIBLE);
            viewHolder.paceSummary.setText(paceSummaryString);
        }
        else {
            viewHolder.paceSummary.setVisibility(View.GONE);
        }

        String strTime;
        int typeTime;
        // Strength and fitness types map to an index in the sport-type string array. That label is
        // put in front of the duration, while every other type shows the duration alone.
        switch(_tr._workout_type){
            case 13: typeTime = 5;
                break;//重訓
            case 14: typeTime = 6;
                break;//拉伸
            case 15: typeTime = 7;
                break;//有氧
            case 16: typeTime = 8;
                break;//有氧間歇
            case 17: typeTime = 9;
                break;//體能訓練
            case 18: typeTime = 10;
                break;//身體功能訓練
            case 19: typeTime = 11;
                break;//伸展放鬆
            default: typeTime = 0;
                break;
        }

        /*Set time intervals*/
        strTime = (typeTime > 0 ? context.getResources().getStringArray(R.array.sport_types)[typeTime] + " " :  "") + Consts.strTime(_tr._time_interval);
        // For example type 13 with 2700 s shows the label at index 5 followed by the formatted
        // 45-minute duration.
        viewHolder.time.setText(strTime);
        // A zero duration hides the large race time instead of showing an empty value.
        if(_tr._time_interval == 0){
            viewHolder.raceTime.setVisibility(View.GONE);
        }else{
            viewHolder.raceTime.setText(Consts.strTime(_tr._time_interval));
            viewHolder.raceTime.setVisibility(View.VISIBLE);
        }

        // The layout is cleared and hidden first; drawMultiSportTable shows it again when there are legs.
        viewHolder.multiSportLayout.setVisibility(View.GONE);
        viewHolder.multiSportLayout.removeAllViews();
        if(_tr.multiSports != null && _tr.multiSports.size() > 0) {
            drawMultiSportTable();
        }

        /*Set Pictures*/
        viewHolder.picLayout.setVisibility(View.GONE);
        // Up to three thumbnails are shown, plus a "+N" counter. Every listener records which
        // photo was tapped before opening the photo viewer with the record.
        if(_tr._photos != null && _tr._photos.size() > 0){
            if(_tr._photos.size() == 1) {
                // Get Device Display Size
                context.getResources();
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                int height = 500;
                if(_tr._photos.get(0).height > 0 && _tr._photos.get(0).width > 0) {
                    // A single photo keeps its aspect ratio across the full screen width. A
                    // 4000x3000 photo on a 1080 px screen gives 1080 * 3000 / 4000 = 810 px.
                    // Missing dimensions fall back to 500 px.
                    height = width * _tr._photos.get(0).height / _tr._photos.get(0).width;
                }
                viewHolder.picLayout.getLayoutParams().height = height;
            }
            else {
                // Two or more photos share a fixed 200 dp strip.
                viewHolder.picLayout.getLayoutParams().height = UtilsMgr.dpToPixel(_parent_layout.getContext(),200);
            }
            // requestLayout is needed because the height was changed directly on the existing
            // layout parameters.
            viewHolder.picLayout.requestLayout();
            viewHolder.picLayout.setVisibility(View.VISIBLE);

            // The second and third slots start hidden and are only shown when there are enough
            // photos.
            viewHolder.pic2Layout.setVisibility(View.GONE);
            viewHolder.pic3Layout.setVisibility(View.GONE);

            viewHolder.pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer reads _photo_idx from the record to know which photo to open
                    // first.
                    _tr._photo_idx = 0;

                    Activity activity = (Activity) _parent_layout.getContext();
                    if (null == activity || !(activity instanceof MWMainActivity)) {
                        return;
                    }

                    ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                }
            });

            // Images load through the shared image loader with the common display options.
            UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(0).url, viewHolder.pic1,UtilsMgr.getDisplayOptions(), null);

            if(_tr._photos.size() >= 2){
                viewHolder.pic2Layout.setVisibility(View.VISIBLE);
                viewHolder.pic3Layout.setVisibility(View.GONE);

                viewHolder.pic2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _tr._photo_idx = 1;

                        Activity activity = (Activity) _parent_layout.getContext();
                        if (null == activity || !(activity instanceof MWMainActivity)) {
                            return;
                        }

                        ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                    }
                });

                UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(1).url, viewHolder.pic2,UtilsMgr.getDisplayOptions(), null);

                if(_tr._photos.size() >= 3){
                    viewHolder.pic3Layout.setVisibility(View.VISIBLE);
                    // The counter starts hidden and is only shown when more than three photos
                    // exist.
                    viewHolder.morePic.setVisibility(View.GONE);

                    viewHolder.pic3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            _tr._photo_idx = 2;

                            Activity activity = (Activity) _parent_layout.getContext();
                            if (null == activity || !(activity instanceof MWMainActivity)) {
                                return;
                            }

                            ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.PHOTOS, false, true, _tr);
                        }
                    });

                    UtilsMgr.getImageLoader(context).displayImage(_tr._photos.get(2).url, viewHolder.pic3,UtilsMgr.getDisplayOptions(), null);
                    if(_tr._photos.size() > 3){
                        // With five photos, two are not shown as thumbnails, so the counter reads
                        // "+2".
                        int remain = _tr._photos.size() - 3;
                        viewHolder.morePic.setVisibility(View.VISIBLE);
                        viewHolder.morePic.setText("+"+remain);
                    }
                }
            }
        }

        /*Detail View*/
        if(_detail_mode){
            // A reused detail view still holds rows from its previous binding. They are removed
            // before the tables are redrawn.
            if(viewHolder.paceTableRowLayout.getChildCount() > 0) {
                viewHolder.paceTableRowLayout.removeAllViews();
            }
            if(viewHolder.lapTableRowLayout.getChildCount() > 0) {
                viewHolder.lapTableRowLayout.removeAllViews();
            }

            // Starts the background fetch for the training-effect data. Its charts are added
            // later, in the task callback.
            getGomoreData(_parent_layout.getContext(), _tr._id);

            // The table area is hidden unless there are laps for the chosen unit or lap-split
            // data. The pace and lap sections below can still hide it when they add no rows.
            if(!(_tr._ana != null
                    && ((_user_unit == 1 && _tr._ana.lap_time_km != null && _tr._ana.lap_time_km.length > 0)
                    || (_user_unit == 2 && _tr._ana.lap_time_mi != null && _tr._ana.lap_time_mi.length > 0)
                    || (_tr._ana.lap_time_ary != null && _tr._ana.lap_time_ary.length > 0
                    && _tr._ana.lap_time_ary != null && _tr._ana.lap_time_ary.length > 0)))) {
                viewHolder.tableLayout.setVisibility(View.GONE);
            }
            else {
                viewHolder.tableLayout.setVisibility(View.VISIBLE);

                /*paceTable*/
                boolean bPaceTableVisible = false;
                long[] pace_table = null;
                // Unit 1 takes the per-km laps and unit 2 the per-mile laps. Any other unit leaves
                // pace_table null, so no pace table is drawn.
                if((_user_unit == 1 && _tr._ana.lap_time_km != null) || (_user_unit == 2 && _tr._ana.lap_time_mi != null)) {
                    if(_user_unit == 1) pace_table = _tr._ana.lap_time_km;
                    else if(_user_unit == 2) pace_table = _tr._ana.lap_time_mi;
                }
                if(pace_table != null && pace_table.length > 0) {
                    bPaceTableVisible = true;
                }

                if(bPaceTableVisible) {
                    // Loads the record's waypoints in the background. The altitude chart is only
                    // built after a successful load, because it reads the waypoint altitudes and
                    // coordinates.
                    TrLoadWPTTask trLoadWPTTask = new TrLoadWPTTask(_parent_layout.getContext(), _tr, viewHolder.paceTableRowLayout,
                            viewHolder.paceTableLayout, _user_unit);
                    trLoadWPTTask.setTaskCallback(new TrLoadWPTTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean trLoad) {
                            if(trLoad){
                                createAltitudeChart(_tr);
                            }
                        }
                    });
                    trLoadWPTTask.execute();

                    viewHolder.paceTableLayout.setVisibility(View.VISIBLE);
                    final int pt_rows = pace_table.length;
                    // Up to ten rows are drawn at once. Longer workouts show ten rows and an
                    // expand link that draws the rest on tap.
                    if (pt_rows <= 10) {
                        drawPaceTable(0, pt_rows, true);
                        viewHolder.morePaceRow.setVisibility(View.GONE);
                    } else {
                        drawPaceTable(0, 10, true);

                        viewHolder.morePaceRow.setVisibility(View.VISIBLE);
                        viewHolder.morePaceRow.setText(R.string.spread_analysis);

                        viewHolder.morePaceRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Draws rows 10 onward without a header. drawPaceTable sums the
                                // first ten laps first, so the accumulated time continues
                                // correctly.
                                drawPaceTable(10, pt_rows, false);
                                viewHolder.morePaceRow.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Hides the pace section if drawing produced no rows. Marking it invisible
                    // lets the final check hide the whole table area.
                    if (viewHolder.paceTableRowLayout.getChildCount() <= 0) {
                        viewHolder.paceTableLayout.setVisibility(View.GONE);
                        bPaceTableVisible = false;
                    }
                }
                else {
                    viewHolder.paceTableLayout.setVisibility(View.GONE);
                }

                /*laptable*/
                boolean lapTableVisible = false;
                double[] lap_dists = _tr._ana.lap_dist_ary;
                long[] lap_times = _tr._ana.lap_time_ary;
                // A lap table needs at least two entries in both the distance and the time arrays.
                if(lap_dists != null && lap_dists.length >= 2
                        && lap_times != null && lap_times.length >= 2) {
                    lapTableVisible = true;
                }

                if(lapTableVisible) {
                    viewHolder.lapTableLayout.setVisibility(View.VISIBLE);
                    int min_pace = 100000000;
                    int min_pace_lap = 0;
                    // The fastest lap is searched among all laps except the last, which is often
                    // partial. Laps with no distance give 0 and are skipped. With paces 400, 380,
                    // 390 and a short last lap, lap index 1 is chosen.
                    for(int i = 0; i < lap_times.length - 1; i++) {
                        int pace = (int)((lap_dists[i] > 0) ? lap_times[i] / lap_dists[i] : 0);
                        if(pace > 0 && pace < min_pace) {
                            min_pace_lap = i;
                            min_pace = pace;
                        }
                    }

                    // The lap table row count uses the time array length, the same ten-row split
                    // and the same expand link as the pace table.
                    final int lt_rows = _tr._ana.lap_time_ary.length;
                    if (lt_rows <= 10) {
                        drawLapTable(0, lt_rows, min_pace_lap, true);
                        viewHolder.moreLapRow.setVisibility(View.GONE);
                    } else {
                        drawLapTable(0, 10,min_pace_lap, true);

                        viewHolder.moreLapRow.setVisibility(View.VISIBLE);
                        viewHolder.moreLapRow.setText(R.string.spread_lapanalysis);

                        // Copied into a final local so the click listener can capture it.
                        final int min_lap = min_pace_lap;
                        viewHolder.moreLapRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawLapTable(10, lt_rows, min_lap, false);
                                viewHolder.moreLapRow.setVisibility(View.GONE);
                            }
                        });
                    }

                    if (viewHolder.lapTableRowLayout.getChildCount() <= 0) {
                        viewHolder.lapTableLayout.setVisibility(View.GONE);
                        lapTableVisible = false;
                    }
                }
                else {
                    viewHolder.lapTableLayout.setVisibility(View.GONE);
                }

                // When neither table has any rows, the surrounding table frame is hidden too.
                if(!bPaceTableVisible && !lapTableVisible) {
                    viewHolder.tableLayout.setVisibility(View.GONE);
                }
            }

            /*Show static map image*/
            if(_tr._ana != null && _tr._ana.hasStartPoint()) {
                // For records at view level 1 or 4, viewers other than the owner see a notice
                // instead of the map image.
                if((_tr._view_level == 1 || _tr._view_level == 4) && _tr._owner.id != _user_id) {
                    viewHolder.mapLayout.setVisibility(View.GONE);
                    viewHolder.hideMapText.setVisibility(View.VISIBLE);
                }
                viewHolder.mapInfoLayout.setVisibility(View.VISIBLE);
                // Tapping the map image opens the full map fragment for this record. The tap is
                // ignored when the context is not the main activity.
                viewHolder.fakeMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) _parent_layout.getContext();
                        if (null == activity || !(activity instanceof MWMainActivity)) {
                            return;
                        }
                        ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.MAP, false, true, _tr);
                    }
                });
            }
            else {
                viewHolder.mapInfoLayout.setVisibility(View.GONE);
            }

            /*Draw Tendency Chart*/
            if(_tr.hrSection != null && _tr.hrSection.length > 0 && _tr._owner.id == _user_id && _tr._workout_type != 9) {

                // The heart-rate zone chart is only drawn for the owner, when zone percentages
                // exist, and not for workout type 9.
                viewHolder.horizontalBarChart.setVisibility(View.VISIBLE);

                // Get data
                ArrayList<BarEntry> values = new ArrayList<>();
                for (int i = 0; i < _tr.hrSection.length; i++) {
                    // Each zone's percentage becomes one bar, with the zone index as the x value.
                    values.add(new BarEntry(i, _tr.hrSection[i].floatValue()));
                }

                // Unused data set
                BarDataSet dataSet = new BarDataSet(values, "");
                dataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return ((int)value) + "%";
                    }
                });

                // Generate x label
                final List<String> xValue = new ArrayList<>();
                String hr_zone = context.getString(R.string.hr_zone);
                // Labels are the zone word followed by 1 to 5. The axis formatter returns an empty
                // label for any index outside that list.
                xValue.add(hr_zone + "1");
                xValue.add(hr_zone + "2");
                xValue.add(hr_zone + "3");
                xValue.add(hr_zone + "4");
                xValue.add(hr_zone + "5");

                // Set data
                BarDataSet barDataSet = new BarDataSet(new ArrayList<>(values), "");
                barDataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getBarLabel(BarEntry barEntry) {
                        // Bars are labelled with their truncated percentage, for example 23.7
                        // becomes "23%".
                        return ((int)barEntry.getY()) + "%";
                    }
                });
                BarData data = new BarData(barDataSet);

                // Chart general setting
                data.setValueTextSize(16);
                viewHolder.horizontalBarChart.setTouchEnabled(false);
                viewHolder.horizontalBarChart.getLegend().setEnabled(false);
                viewHolder.horizontalBarChart.getDescription().setText("");
                viewHolder.horizontalBarChart.getAxisRight().setDrawLabels(false);
                viewHolder.horizontalBarChart.getXAxis().setDrawGridLines(false);

                // Set data to chart
                viewHolder.horizontalBarChart.setData(data);

                // Maps each bar's x index to its zone label. Positions between or beyond the bars
                // get no text.
                viewHolder.horizontalBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int)value;
                        if (index >= 0 && index < xValue.size()) {
                            return xValue.get(index);
                        } else {
                            return "";
                        }
                    }
                });

                // Call invalidate to refresh the Chart
                viewHolder.horizontalBarChart.invalidate();

                // Chart description
                int heart_rate_max = _tr.hrMax;
                viewHolder.chartDescriptionLayout.setVisibility(View.VISIBLE);
                viewHolder.chartTitle1.setText("1：" + context.getString(R.string.hr_zone_1));
                viewHolder.chartTitle2.setText("2：" + context.getString(R.string.hr_zone_2));
                viewHolder.chartTitle3.setText("3：" + context.getString(R.string.hr_zone_3));
                viewHolder.chartTitle4.setText("4：" + context.getString(R.string.hr_zone_4));
                viewHolder.chartTitle5.setText("5：" + context.getString(R.string.hr_zone_5));
                // Zone ranges are fixed fractions of the record's maximum heart rate. With a
                // maximum of 190, zone 1 is 123~150, zone 2 is 150~169, zone 3 is 169~174, zone 4
                // is 174~185 and zone 5 is 185~190.
                viewHolder.chartDescription1.setText((int)(heart_rate_max * 0.65) + "~" + (int)(heart_rate_max * 0.79));
                viewHolder.chartDescription2.setText((int)(heart_rate_max * 0.79) + "~" + (int)(heart_rate_max * 0.89));
                viewHolder.chartDescription3.setText((int)(heart_rate_max * 0.89) + "~" + (int)(heart_rate_max * 0.92));
                viewHolder.chartDescription4.setText((int)(heart_rate_max * 0.92) + "~" + (int)(heart_rate_max * 0.975));
                viewHolder.chartDescription5.setText((int)(heart_rate_max * 0.975) + "~" + heart_rate_max);
                // The text explains the maximum heart rate used, with a red call to action
                // rendered through HTML.
                String strDescription = String.format(context.getString(R.string.max_heart_rate_and_setting), heart_rate_max) +
                        " <font color='#FF0000'>" + context.getString(R.string.click_here) + "</font>" +
                        context.getString(R.string.set_max_heart_rate);
                viewHolder.horizontalBarChartDescription.setText(Html.fromHtml(strDescription));
                // Tapping the description opens the personal settings screen, where the maximum
                // heart rate can be changed.
                viewHolder.horizontalBarChartDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MWMainActivity activity = (MWMainActivity)context;
                        activity.replaceFragment(FragUtils.FragID.PERSONAL_EDIT, false, true, null);
                    }
                });

            }

            /*Draw Pace Chart*/
            if(_tr.hrKmBpm != null && _tr.hrKmBpm.length() > 0){

                // Draws one point per km from the per-km heart-rate array, labelled with its whole
                // value.
                viewHolder.lineChart.setVisibility(View.VISIBLE);

                // Get data
                ArrayList<Entry> values = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    try {
                        // Each element is turned into text and parsed as a float. A JSONException
                        // only skips that point. A non-numeric value throws NumberFormatException,
                        // which is not caught here.
                        values.add(new Entry(i, Float.parseFloat(_tr.hrKmBpm.get(i).toString())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Set data set
                LineDataSet dataSet = new LineDataSet(values, "");
                dataSet.setLineWidth(10);
                dataSet.setValueTextSize(15);
                dataSet.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getPointLabel(Entry entry) {
                        return String.valueOf((int)entry.getY());
                    }
                });

                // Generate x label
                List<String> xValue = new ArrayList<>();
                for (int i = 0; i < _tr.hrKmBpm.length(); i++) {
                    xValue.add(String.valueOf(i + 1));
                }

                // Set data
                List<ILineDataSet> dataSets = new ArrayList<>();
                dataSets.add(dataSet);
                final LineData data = new LineData(dataSets);
                // The x axis shows 1-based km numbers, so the point at index 0 is labelled "1".
                viewHolder.lineChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        int index = (int)value;
                        if (index >= 0 && index < xValue.size()) {
                            return xValue.get(index);
                        } else {
                            return "";
                        }
                    }
                });

                // Chart general setting
                viewHolder.lineChart.setTouchEnabled(false);
                viewHolder.lineChart.getLegend().setEnabled(false);
                Description description = new Description();
                description.setText("");
                viewHolder.lineChart.setDescription(description);
                viewHolder.lineChart.getAxisRight().setDrawLabels(false);

                // Set data to chart
                viewHolder.lineChart.setData(data);

                // Call invalidate to refresh the Chart
                viewHolder.lineChart.invalidate();
            }

            try {
                // A JSON failure inside the 100 m heart-rate chart is rethrown unchecked, so it
                // stops the rest of initViews.
                showHrChart(_tr);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // Draw Heart Rate Minute Chart
        if(_tr._workout_type == 9){
            // Runs in both modes. In list mode hrMinChart was never looked up, and showLineChart
            // returns early because the chart is null.
            showLineChart(viewHolder.hrMinChart, viewHolder.hrMinChartTitle, String.format("%s(%s)", context.getString(R.string.avg_heart_rate), context.getString(R.string.minute)), _tr.hrMin);
        }

        // sport status
        viewHolder.statusLayout.setVisibility(View.VISIBLE);
        // Status values 1 to 6 select the matching icon and the entry at status minus one in the
        // feeling array. Any other value hides the status row.
        switch(_tr._status) {
            case 1:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_1);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[0]));
                break;
            case 2:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_2);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[1]));
                break;
            case 3:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_3);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[2]));
                break;
            case 4:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_4);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[3]));
                break;
            case 5:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_5);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[4]));
                break;
            case 6:
                viewHolder.statusImage.setImageResource(R.drawable.daily_status_6);
                viewHolder.statusText.setText(String.format(_parent_layout.getContext().getString(R.string.feeling), _parent_layout.getContext().getResources().getStringArray(R.array.sport_states)[5]));
                break;
            default:
                viewHolder.statusLayout.setVisibility(View.GONE);
                break;
        }

        // The free-text description is only shown when it is non-empty.
        if(_tr._description != null && !TextUtils.isEmpty(_tr._description)) {
            viewHolder.descText.setText(_tr._description);
            viewHolder.descText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.descText.setVisibility(View.GONE);
        }

        // The action bar is rebound to the record each time. In list mode its more-details entry
        // is also enabled.
        viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        if(_detail_mode == false){
            viewHolder.actionLikeCommentView.setMoreLayoutEnable(true);
        }
        // Dispatches the actions from the like and comment bar. Like, comment and like-list start
        // the matching helpers. More-detail opens the record fragment. The photo actions go to the
        // Event listener together with this instance.
        viewHolder.actionLikeCommentView.setActionListener(new ActionLikeCommentView.MyActionListener() {
            @Override
            public void onClickAction(ActionLikeCommentView.MyAction action) {
                switch (action) {
                    case ACTION_LIKE:
                        prepareSetLike(_tr);
                        break;
                    case ACTION_COMMENT:
                        // The comment text is read from the bar itself, and no photo is attached.
                        prepareLeaveComment(viewHolder.actionLikeCommentView.getComment(), null);
                        break;
                    case ACTION_MORE_DETAIL:
                        MWMainActivity mwMainActivity = (MWMainActivity)context;
                        mwMainActivity.replaceFragment(FragUtils.FragID.RECORD, false, true, _tr);
                        break;
                    case ACTION_SHOW_LIKE_LIST:
                        prepareShowLikeList();
                        break;
                    case ACTION_CHOOSE_PHOTO:
                        if(DEBUG) Log.e(TAG, "ACTION_CHOOSE_PHOTO" + " _tr>> " + _tr + ", _evt>> " + _evt);
                        if(_tr != null && _evt != null) {
                            // currentView is passed so the host can call back into this card, for
                            // example with prepareLeaveComment or refreshCommentView.
                            _evt.choosePhoto(_tr, currentView);
                        }
                        break;
                    case ACTION_TAKE_PICTURE:
                        if(DEBUG) Log.e(TAG, "ACTION_TAKE_PICTURE" + " _tr>> " + _tr + ", _evt>> " + _evt);
                        if(_tr != null && _evt != null) {
                            _evt.takePicture(_tr, currentView);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Draws the heart-rate line with one reading per 100 m. It does nothing when that array is
     * missing or empty. The x labels start at "0" and then count up in 0.1 km steps.
     */
    private void showHrChart(TrainingRecord tr) throws JSONException {
        if(tr.hrBpm100m == null || tr.hrBpm100m.length() <= 0){
            return;
        }

        // 畫圖
        viewHolder.lineChartHr.setVisibility(View.VISIBLE);

        // Get data
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < _tr.hrBpm100m.length(); i++) {
            try {
                if(i == 0){
                    values.add(new Entry(i, Float.parseFloat(_tr.hrBpm100m.get(i).toString())));
                }
                values.add(new Entry(i, Float.parseFloat(_tr.hrBpm100m.get(i).toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set data set
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setLineWidth(10);
        dataSet.setValueTextSize(15);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return String.valueOf((int)entry.getY());
            }
        });

        List<String> xValue = new ArrayList<>();
        String label;
        for (int i = 0; i < _tr.hrBpm100m.length(); i++) {
            // Labels are the distance in km with one decimal. The reading at index 4 is labelled
            // "0.5km".
            label = String.format("%.1fkm", (i + 1) * 0.1);
            if(i == 0){
                xValue.add("0");
            }
            xValue.add(label);
        }

        // Set data
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        final LineData data = new LineData(dataSets);

        // Chart general setting
        viewHolder.lineChartHr.setTouchEnabled(false);
        viewHolder.lineChartHr.getLegend().setEnabled(false);
        viewHolder.lineChartHr.setDescription(new Description());
        viewHolder.lineChartHr.getAxisRight().setDrawLabels(false);

        // Set data to chart
        viewHolder.lineChartHr.setData(data);
        viewHolder.lineChartHr.getXAxis().setLabelCount(10, false);
        viewHolder.lineChartHr.getXAxis().setGranularity(1);
        viewHolder.lineChartHr.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int)value;
                // Only every ninth index gets a label to keep the axis readable. Index 9 shows
                // "0.9km" and index 18 shows "1.8km".
                if (index % 9 == 0 && index >= 0 && index < xValue.size()) {
                    return xValue.get(index);
                } else {
                    return "";
                }
            }
        });

        // Call invalidate to refresh the Chart
        viewHolder.lineChartHr.invalidate();
    }

    /**
     * Draws a generic line chart from a JSON array of numbers. It sets the title only when both
     * the view and the text are given. It returns early, drawing nothing, when the chart is null
     * or the data is missing or empty.
     */
    private void showLineChart(LineChart chart, TextView lineChartTitle, String strLineChartTitle, JSONArray jaryChartData) {
        if(chart == null || jaryChartData == null || jaryChartData.length() == 0){
            return;
        }
        if(lineChartTitle != null && !TextUtils.isEmpty(strLineChartTitle)){
            lineChartTitle.setText(strLineChartTitle);
            lineChartTitle.setVisibility(View.VISIBLE);
        }
        // 顯示
        chart.setVisibility(View.VISIBLE);

        final List<String> xValue = new ArrayList<>();
        ArrayList<Entry> values = new ArrayList<>();
        String label;
        for (int i = 0; i < jaryChartData.length(); i++) {
            try {
                label = String.format("%d", i + 1);
                if(i == 0){
                    xValue.add("0");
                    // The first reading is added twice, at x = 0 and x = 1. The line therefore
                    // starts at label "0", and reading k appears at label k. For example, three
                    // values give x labels "0", "1", "2", "3".
                    values.add(new Entry(values.size(), Float.parseFloat(jaryChartData.get(i).toString())));
                }
                xValue.add(label);
                values.add(new Entry(values.size(), Float.parseFloat(jaryChartData.get(i).toString())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Set data set
        LineDataSet dataSet = new LineDataSet(values, "");
        dataSet.setLineWidth(10);
        dataSet.setValueTextSize(15);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getPointLabel(Entry entry) {
                return String.valueOf((int)entry.getY());
            }
        });

        // Set data
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        final LineData data = new LineData(dataSets);

        // Chart general setting
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDescription(new Description());
        chart.getAxisRight().setDrawLabels(false);

        // Set data to chart
        chart.setData(data);
        chart.getXAxis().setLabelCount(10, false);
        chart.getXAxis().setGranularity(1);
        chart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int index = (int)value;
                // As in the 100 m chart, only indices divisible by nine get text: "0", "9", "18"
                // and so on.
                if (index % 9 == 0 && index >= 0 && index < xValue.size()) {
                    return xValue.get(index);
                } else {
                    return "";
                }
            }
        });

        // Call invalidate to refresh the Chart
        chart.invalidate();
    }


    /**
     * Starts the background request. The training-effect charts are only built if the task reports
     * that data exists.
     */
    private void getGomoreData(Context context, String trainingRecId){
        GetGomoreDataTask getGomoreDataTask = new GetGomoreDataTask(context, trainingRecId);
        getGomoreDataTask.setupTaskCallback(new GetGomoreDataTask.TaskCallback() {
            @Override
            public void onFinish(boolean isDataExist, GomoreData gomoreData) {
                if (isDataExist) {
                    refreshGomoreChart(gomoreData);
                }
            }
        });
        getGomoreDataTask.execute();

    }

    /**
     * Appends three gauge views, for stamina, aerobic and anaerobic effect, plus a text legend to
     * the layout. It stores the data in the gomoreData field.
     */
    private void refreshGomoreChart(GomoreData gomoreData){
        if(gomoreData != null){
            this.gomoreData = gomoreData;

            MyHighChart myHighChart;
            myHighChart = new MyHighChart(_parent_layout.getContext(), null, "training_effect_stamina", gomoreData.getTraining_effect_stamina());
            viewHolder.layoutGomore.addView(myHighChart, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            myHighChart = new MyHighChart(_parent_layout.getContext(), null, "training_effect_aerobic", gomoreData.getTraining_effect_aerobic());
            viewHolder.layoutGomore.addView(myHighChart, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            myHighChart = new MyHighChart(_parent_layout.getContext(), null, "training_effect_anaerobic", gomoreData.getTraining_effect_anaerobic());
            viewHolder.layoutGomore.addView(myHighChart, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // description
            String description = "0.0 ~ 1.9 無效果\n" +
                    "2.0 ~ 2.9 維持能力\n" +
                    "3.0 ~ 3.9 提高能力\n" +
                    "4.0 ~ 4.9 大幅強化能力\n" +
                    "5.0 ~ 5.9 過度運動";
            // The legend lists five score bands from 0.0 to 5.9, one per line.
            ChartDescriptionView descriptionView = new ChartDescriptionView(_parent_layout.getContext(), null,description);
            viewHolder.layoutGomore.addView(descriptionView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Opens the list of users who liked this record. The LikeInfo carries the record id and like
     * type 1.
     */
    private void prepareShowLikeList () {
        LikeInfo likeInfo = new LikeInfo();
        likeInfo.setLikeRecordId(_tr._id);
        likeInfo.setLikeType(1);
        MWMainActivity _act = (MWMainActivity)_parent_layout.getContext();
        _act.replaceFragment(FragUtils.FragID.LIKE_LIST, false, true, likeInfo);
    }

    /**
     * Sends a comment with an optional photo in the background. On success the new comment is
     * added to the record and the bar is redrawn. The loading indicator is dismissed whether or
     * not the send worked.
     */
    public void prepareLeaveComment(String content, File photo) {
        AddCommentToRecordTask addCommentTask = new AddCommentToRecordTask(context, _tr._id, content, photo);
        addCommentTask.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {
            @Override
            public void onFinish(boolean isCommentSent, TrainingRecord.Comment comment) {
                if (isCommentSent) {
                    refreshCommentView(comment);
                }

                hideLoadingAction();
            }
        });
        addCommentTask.execute();
    }

    private void hideLoadingAction(){
        if(viewHolder != null && viewHolder.actionLikeCommentView != null){
            viewHolder.actionLikeCommentView.dismissCommentLoading();
        }
    }

    /**
     * Adds the comment to the record first, so the rebind of the action bar shows it at once.
     */
    public void refreshCommentView(TrainingRecord.Comment comment) {
        _tr.addCommentByOwner(comment);
        if (viewHolder.actionLikeCommentView != null) {
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        }
    }

    /**
     * Passes the race name, race id, current score and comment to the rating fragment under fixed
     * keys that the fragment reads.
     */
    private void prepareModifyRating() {
        Bundle data = new Bundle();
        data.putString("race_name", _tr.raceName);
        data.putString("race_id", String.valueOf(_tr.getRaceId()));
        data.putInt("race_rating_score", _tr.getRatingScore());
        data.putString("race_rating_comment", _tr.getRatingComment());

        ((MWMainActivity) context).replaceFragment(FragUtils.FragID.RATING, false, true, data);
    }

    /**
     * Toggles the like on the server. The result is applied locally through handleLikeAction, and
     * the callback ignores the server-finished flag.
     */
    private void prepareSetLike(final TrainingRecord tr) {
        SetRecordLikeTask setRecordLikeTask = new SetRecordLikeTask(context, tr);
        setRecordLikeTask.setLikeRecordCallback(new SetRecordLikeTask.LikeRecordCallback() {
            @Override
            public void onFinish(boolean isServerProgressFinish, boolean isLiked) {
                handleLikeAction(isLiked);
            }
        });
        setRecordLikeTask.execute();
    }

    /**
     * Keeps the record's like flag and like list in step with the server answer. Liking puts the
     * viewer at the front of the list, and unliking removes the viewer's entry by id. The bar is
     * then redrawn.
     */
    private void handleLikeAction (boolean isLiked) {
        _tr._is_liked = isLiked;
        if(isLiked == true) {
            _tr.addLikeToFront(_user_id, _user_name, _user_icon_url);
        }
        else {
            _tr.removeLike(_user_id);
        }
        if(viewHolder.actionLikeCommentView != null){
            viewHolder.actionLikeCommentView.setupTrainingRecord(_tr);
        }
    }

    /**
     * Builds the altitude profile from the waypoint altitudes and coordinates once they have been
     * loaded. The profile is only added when the workout climbs enough: more than 100 m of ascent
     * and more than 45 m between the lowest and highest point.
     */
    private void createAltitudeChart(TrainingRecord tr) {
        if(tr._ana == null || !tr._ana.hasStartPoint() && (tr._wpt == null || tr._wpt._altitudes == null || tr._wpt._coordinates == null)) return;

        int altMaxStatistics = 0;
        int altMinStatistics = 0;
        int alt_diff = 0;

        double total_ascent = tr._ana.total_ascent;
        double earth_total_ascent = tr._ana.earth_total_ascent;
        alt_diff = tr._ana.alt_diff;

        int[] altitudes;
        ArrayList<LatLng> coordinates;

        if(tr._wpt._altitudes != null) {
            // Sorting a copy gives the minimum and maximum while the original order, needed for
            // the chart, stays intact.
            altitudes = Arrays.copyOf(tr._wpt._altitudes, tr._wpt._altitudes.length);
            if(altitudes != null && altitudes.length > 1){
                Arrays.sort(altitudes);
                altMinStatistics = altitudes[0];
                altMaxStatistics = altitudes[altitudes.length - 1];
                int tmpAltitude = altMaxStatistics - altMinStatistics;
                // The larger of the stored altitude difference and the measured range is used. For
                // example a stored 40 and a waypoint range of 60 gives 60.
                if(tmpAltitude > alt_diff){
                    alt_diff = tmpAltitude;
                }
            }
        }

        if (earth_total_ascent > 0) {
            total_ascent = earth_total_ascent;
        }

        Log.e(TAG, "DebugAltitude total_ascent>> " + total_ascent + ", alt_diff>> " + alt_diff + ", altMax: " + altMaxStatistics + ", altMin: " + altMinStatistics);

        // Both limits must be passed. An ascent of 150 m with a 30 m range still draws no chart.
        if(total_ascent <= 100 || alt_diff <= 45) {
            if(DEBUG) Log.e(TAG, "createAltitudeChart no CustomLineChartNew");
            return;
        }

        altitudes = tr._wpt._altitudes;
        coordinates = tr._wpt._coordinates;

        // Only as many points are drawn as both arrays can supply. 500 altitudes with 480
        // coordinates gives 480 points.
        int max = altitudes.length;
        if (max > coordinates.size()) {
            max = coordinates.size();
        }

        ArrayList<Entry> values = new ArrayList<>();
        List<String> xLabel = new ArrayList<>();
        float totalDistance = 0;

        LatLng latLng1 = null;
        LatLng latLng2 = null;
        for (int i = 0; i < max; i++) {
            int altitude = altitudes[i];
            values.add(new Entry(i, altitude));

            latLng2 = coordinates.get(i);

            // The first point is labelled "S" and becomes the start of the first segment.
            if (latLng1 == null) {
                xLabel.add("S");
                latLng1 = latLng2;
                continue;
            }

            // The last point is labelled "E", and its segment is not added to the running
            // distance.
            if (i == max - 1) {
                xLabel.add("E");
                continue;
            }

            float[] results = new float[1];
            // Location.distanceBetween writes the distance between the two points in metres into
            // results[0].
            Location.distanceBetween(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude, results);

            totalDistance += results[0];

            // Labels are cumulative km with one decimal. Segments of 240 m and 300 m give "0.2"
            // and then "0.5".
            xLabel.add(String.format("%.1f", totalDistance / 1000f));

            latLng1 = latLng2;
        }

        customLineChartNew = new CustomLineChartNew(context, null, context.getString(R.string.item_altitude), xLabel, values, 3, -1, 0);
        viewHolder.layoutAltitude.addView(customLineChartNew);
    }


    /**
     * Both go-race click handlers end here. It only writes a log line.
     */
    private void goRace() {
        Log.d(TAG, "Go race");
    }

    /**
     * Marathon-like distances, 41 to 43 km, and half-marathon-like distances, 20 to 22 km, are
     * replaced by their names, and the unit label is hidden for them. Any other distance is
     * formatted with two decimals, converted to miles when isMile is true. 10 km in miles gives
     * "6.21".
     */
    private String getRaceDistanceString(double distanceKM, boolean isMile) {
        if (distanceKM >= 41 && distanceKM <= 43) {
            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.marathon);
        }
        else if (distanceKM >= 20 && distanceKM <= 22) {
            viewHolder.raceDistanceUnit.setVisibility(View.GONE);
            return context.getString(R.string.half_marathon);
        }
        else {
            return String.format(distanceFormat, isMile ? distanceKM * 0.621371192 : distanceKM);
        }
    }

    /**
     * 分享對話框
     */
    public void showDlg(final Fragment fragment) {
        // Any dialog already shown under the same tag is removed in the same transaction, so only
        // one share dialog exists. The transaction is added to the back stack so Back closes it.
        FragmentTransaction ft = ((MWMainActivity)context).
                getSupportFragmentManager().beginTransaction();
        Fragment prev = ((MWMainActivity)context).
                getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The comment dialog is reused as a full-screen, untitled container for the share layout.
        // A tap outside the content closes it.
        final CommentEditDlgFragment c_dlg = new CommentEditDlgFragment();
        c_dlg.setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        c_dlg.setViewSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        c_dlg.setHideTitle(true);
        c_dlg.setHideActLayout(true);
        c_dlg.setDlgBackgroundResource(0);
        c_dlg.setOtherAreaClickBack(true);

        // Create and show the dialog.
        View v = LayoutInflater.from(context).inflate(R.layout.dlg_share,
                null);
        Button sportPic = (Button)v.findViewById(R.id.shareDlg_sportPicture);
        Button plainText = (Button)v.findViewById(R.id.shareDlg_plainText);
        Button cancelBtn = (Button)v.findViewById(R.id.shareDlg_cancel);

        sportPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picture sharing closes the dialog and opens the picture fragment with the
                // record.
                c_dlg.dismiss();

                ((MWMainActivity)context).replaceFragment(FragUtils.FragID.PICTURE, false, true, _tr);
            }
        });
        plainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                c_dlg.dismiss();

                // Plain sharing builds a link share through the Facebook ShareDialog, but only
                // when that dialog reports it can show link content. The dialog is created from
                // the given fragment.
                ShareDialog shareDialog = new ShareDialog(fragment);
                if(ShareDialog.canShow(ShareLinkContent.class)) {
                    String fbDesc = "http://www.trailrunner.example/artapp/fbOpenGraph.php?rid=" +
                            _tr._id + "&ver=2";
                    int workoutType = _tr._workout_type;
                    String type = "跑了";
                    // Cycling types 7 and 11 use a different verb in the share message.
                    if (workoutType == 7 || workoutType == 11) {
                        type = "騎了";
                    }
                    // The shared distance uses the record's distance with two decimals.
                    String shareMsg = "使用 Trail Runner " + type + String.format("%.2f", _tr.getDistance()) + "公里。";
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(fbDesc))
                            .setQuote(shareMsg)
                            .build();

                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                c_dlg.dismiss();
            }
        });
        c_dlg.setView(v);
        // Shows the dialog under the tag that the lookup above uses to find a previous one.
        c_dlg.show(ft, "simple_dlg_tag");
    }

    /**
     * Turns a PM2.5 string into an air-quality word followed by the value in brackets. It throws
     * NumberFormatException for a non-integer string and returns an empty string for zero or less.
     */
    private String processPM25(String pm25str){
        String pm25colorStr = "";
        int pm25 = Integer.parseInt(pm25str);
        if(pm25 > 0){
            // The bands are 1–35 good, 36–53 normal, 54–70 bad and above 70 dangerous. A value of
            // 60 gives the bad label followed by "(60)".
            int pm25Index = pm25 > 35 ? (pm25 > 53 ? (pm25 > 70 ? 3 : 2) : 1) : 0;
            switch(pm25Index){
                case 0:
                    pm25colorStr = context.getString(R.string.item_air_quality_good);
                    break;
                case 1:
                    pm25colorStr = context.getString(R.string.item_air_quality_normal);
                    break;
                case 2:
                    pm25colorStr = context.getString(R.string.item_air_quality_bad);
                    break;
                case 3:
                    pm25colorStr = context.getString(R.string.item_air_quality_dangerous);
                    break;
            }
            pm25colorStr += String.format("(%s)", pm25str);
        }
        return pm25colorStr;
    }

    /**
     * Holds the child views found by findViews so each binding can skip repeated lookups. In list
     * mode it is kept in the root view's tag. The table, map and chart fields are only set in
     * detail mode and stay null otherwise.
     */
    class ViewHolder {
        ImageView medal;
        BezelImageView profileImage;
        TextView profileText;
        LinearLayout statusLayout;
        ImageView statusImage;
        TextView statusText;
        TextView uploadTime;
        TextView uploadType;
        LinearLayout raceSummaryLayout;
        TextView raceName;
        TextView raceDistance;
        TextView raceDistanceUnit;
        TextView raceTime;
        TextView racePace;
        TextView raceUnit;

        RelativeLayout recordSummaryLayout;
        ImageView typeImage;
        TextView distance;
        TextView pipe1;
        TextView time;
        TextView pipe2;
        TextView pace;
        TextView detailText;
        LinearLayout layoutRatingScoreFrame;
        RatingBar ratingBarRatingScore;
        TextView textViewRatingComment;
        TextView textViewCommentModify;

        LinearLayout layoutAddRating;

        TextView textViewRacePlanDeclaration;

        TextView paceSummary;

        LinearLayout monthLayout;
        TextView monthText;
        TextView monthValue;
        TextView monthValueUnit;

        LinearLayout goalLayout;
        TextView goalText;

        LinearLayout equipLayout;
        ImageView equipImage;
        TextView equipText;
        TextView equipValue;

        TextView descText;

        LinearLayout multiSportLayout;

        LinearLayout picLayout;
        ImageView pic1;
        LinearLayout pic2Layout;
        ImageView pic2;
        RelativeLayout pic3Layout;
        ImageView pic3;
        TextView morePic;

        LinearLayout layoutGoRace;
        ImageView imageViewGoRace;

        /**
         * Training-effect gauges and their legend are appended here by refreshGomoreChart.
         */
        LinearLayout layoutGomore;

        HorizontalBarChart horizontalBarChart;
        LinearLayout chartDescriptionLayout;
        TextView chartTitle1;
        TextView chartTitle2;
        TextView chartTitle3;
        TextView chartTitle4;
        TextView chartTitle5;
        TextView chartDescription1;
        TextView chartDescription2;
        TextView chartDescription3;
        TextView chartDescription4;
        TextView chartDescription5;
        TextView horizontalBarChartDescription;

        LineChart lineChart;
        RelativeLayout tableLayout;
        RelativeLayout paceTableLayout;
        LinearLayout paceTableRowLayout;
        TextView morePaceRow;
        RelativeLayout lapTableLayout;
        LinearLayout lapTableRowLayout;
        TextView moreLapRow;

        RelativeLayout mapInfoLayout;
        TextView hideMapText;
        RelativeLayout mapLayout;
        ImageView fakeMap;

        LinearLayout layoutAltitude;

        TextView textViewWorkoutName;

        /*Interface button*/
        ActionLikeCommentView actionLikeCommentView;

        /*Hr*/
        LineChart lineChartHr;
        /**
         * Title and chart for the per-minute heart-rate line, filled by showLineChart for workout
         * type 9 only.
         */
        TextView hrMinChartTitle;
        LineChart hrMinChart;
    }

    /**
     * Host callbacks. doFBUpload receives the cached Training form of the record. choosePhoto and
     * takePicture receive the record and this card, so the host can act on the card afterwards.
     */
    public interface Event {
        void doFBUpload(Training tr);
        void choosePhoto(TrainingRecord tr, RecordItemView view);
        void takePicture(TrainingRecord tr, RecordItemView view);
    }
}
