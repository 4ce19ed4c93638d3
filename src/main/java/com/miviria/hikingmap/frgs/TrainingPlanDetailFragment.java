/*
 * Shows one training-plan workout as a list of sessions with a description footer. newInstance
 * stores the workout id in the arguments, onAttach reads it back, and onCreateView creates the
 * adapter before initViews queries the provider, copies every cursor row into the adapter and
 * builds the footer text. Workout-level fields come from the first row, and each row contributes
 * one session. While loading, initViews sets showAllColumns, which every later getView call reads
 * to show or hide the rep or kg columns, so loading must finish before rows are bound. The adapter
 * picks one of two row layouts from each session's type.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.MyTrainingPlanProviderUtilsImpl;
import com.miviria.hikingmap.datas.TrainingSession;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class TrainingPlanDetailFragment extends MWFragment {
    /**
     * Bundle key that newInstance writes and onAttach reads, so both must use this same constant.
     */
    private static final String ARG_WORKOUT_ID = "ARG_WORKOUT_ID";

    /**
     * Integer race type ids stored in the workout rows; initViews checks only MUSCLE, and every
     * other value, NONE included, takes the run-style branch.
     */
    public enum WorkoutRaceTypeIdEnum {
        NONE        (0),
        SWIM        (1),
        RUN         (2),
        BIKE        (3),
        TRIATHLON   (4),
        MUSCLE      (5);

        private int value;
        WorkoutRaceTypeIdEnum(int value) {
            this.value = value;
        }

        /**
         * Overload that maps stored ids back to constants; any unlisted number falls to NONE, e.g.
         * 0 or 7 both give NONE.
         */
        public static WorkoutRaceTypeIdEnum valueOf(int value) {
            switch (value) {
                case 1:
                    return SWIM;
                case 2:
                    return RUN;
                case 3:
                    return BIKE;
                case 4:
                    return TRIATHLON;
                case 5:
                    return MUSCLE;
                default:
                    return NONE;
            }
        }

        public int value() {
            return this.value;
        }
    }

    private ImageView back;
    private ImageView type;
    private TextView title;
    private ListView list;

    /**
     * Created in onCreateView and filled only by initViews, before it is attached to the list.
     */
    private TrainingPlanDetailViewAdapter mAdapter;
    /**
     * Read from the arguments in onAttach, so it is set before onCreateView runs the query.
     */
    private int mWorkoutId;
    /**
     * Starts false and is only ever switched to true during loading; one qualifying row is enough
     * to show the extra column on every row.
     */
    private boolean showAllColumns = false;

    /**
     * Requires a hosting MWMainActivity, because of the cast, and arguments created by
     * newInstance, because the id is read from them here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MWMainActivity)getActivity()).addFrag(this);
        mWorkoutId = getArguments().getInt(ARG_WORKOUT_ID);
    }

    /**
     * Undoes the registration made in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    /**
     * The adapter must exist before initViews, because initViews adds sessions to it and then
     * hands it to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_training_plan_detail, container, false);

        mAdapter = new TrainingPlanDetailViewAdapter();

        findViews(view);
        initViews();

        return view;
    }

    /**
     * Returns the id 0, and msgDispatch below ignores every message it receives.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    /**
     * Creates the fragment and puts the workout id in its arguments, where onAttach will look for
     * it.
     */
    public static Fragment newInstance(int workoutId) {
        Fragment fragment = new TrainingPlanDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WORKOUT_ID, workoutId);
        fragment.setArguments(args);

        return fragment;
    }

    private void findViews(View view) {
        back = (ImageView) view.findViewById(R.id.trainingPlanDetailFrag_back);
        type = (ImageView) view.findViewById(R.id.trainingPlanDetailFrag_type);
        title = (TextView) view.findViewById(R.id.trainingPlanDetailFrag_title);
        list = (ListView) view.findViewById(R.id.trainingPlanDetailFrag_list);
    }

    /**
     * Wires the back button to pop the fragment back stack, then loads the workout and fills the
     * list in one pass over the cursor.
     */
    private void initViews() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        MyTrainingPlanProviderUtilsImpl utils = new MyTrainingPlanProviderUtilsImpl(getActivity());
        // Each returned row carries both workout_ and session_ columns, so workout values are
        // taken from whichever row the cursor is on.
        Cursor cursor = utils.getCursorByWorkoutId(mWorkoutId);
        String description;

        // The workout fields are read from the first row, so the cursor needs at least one row for
        // the reads below.
        cursor.moveToFirst();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so every
        // name here must exist in the query's projection.
        int workoutRaceTypeIdColumnIndex = cursor.getColumnIndexOrThrow("workout_race_type_id");
        int workoutDescriptionColumnIndex = cursor.getColumnIndexOrThrow("workout_description");
        int workoutMinsColumnIndex = cursor.getColumnIndexOrThrow("workout_mins");

        int sessionNameColumnIndex = cursor.getColumnIndexOrThrow("session_name");
        int sessionIntensityColumnIndex = cursor.getColumnIndexOrThrow("session_intensity");
        int sessionDescriptionColumnIndex = cursor.getColumnIndexOrThrow("session_description");
        int sessionUrlColumnIndex = cursor.getColumnIndexOrThrow("session_url");
        int sessionDurationColumnIndex = cursor.getColumnIndexOrThrow("session_duration");
        int sessionRepColumnIndex = cursor.getColumnIndexOrThrow("session_rep");
        int sessionRestColumnIndex = cursor.getColumnIndexOrThrow("session_rest");
        int sessionPartColumnIndex = cursor.getColumnIndexOrThrow("session_part");
        int sessionImgColumnIndex = cursor.getColumnIndexOrThrow("session_img");
        int sessiionYoutubeKeyColumnIndex = cursor.getColumnIndexOrThrow("session_youtube_key");
        int sessionKgColumnIndex = cursor.getColumnIndexOrThrow("session_kg");
        int sessionTimesColumnIndex = cursor.getColumnIndexOrThrow("session_times");
        int sessionSecsColumnIndex = cursor.getColumnIndexOrThrow("session_secs");

        // Session names already seen, so each name's description is added to the footer once even
        // if the name repeats across rows.
        ArrayList<String> sessionNameList = new ArrayList<>();

        // Muscle workouts use the purpose as title, the muscle icon and the ten-value session
        // constructor; all other types use total minutes, the run icon and the six-value one.
        if (WorkoutRaceTypeIdEnum.valueOf(cursor.getInt(workoutRaceTypeIdColumnIndex)) == WorkoutRaceTypeIdEnum.MUSCLE) {
            int purposeColumnIndex = cursor.getColumnIndexOrThrow("workout_purpose");
            // The footer text starts with the workout description put into the instruction string;
            // session descriptions are appended below it.
            description = String.format(getString(R.string.training_plan_instruction), cursor.getString(workoutDescriptionColumnIndex));
            title.setText(cursor.getString(purposeColumnIndex));
            type.setImageResource(R.drawable.ic_c4g_muscle);

            // Rewinds to the first row so the loop covers every row, including the one already
            // used for the workout fields.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Any row with a non-zero kg turns on the kg column for all muscle rows; kg values
                // "0", "0", "20" give true. Non-numeric kg text throws NumberFormatException.
                if (Integer.valueOf(cursor.getString(sessionKgColumnIndex)) != 0) {
                    showAllColumns = true;
                }

                // Linear search over the names seen so far, which keeps their first-seen order.
                boolean sessionExistsFlag = false;
                for (int i = 0; i < sessionNameList.size(); i++) {
                    if (cursor.getString(sessionNameColumnIndex).equals(sessionNameList.get(i))) {
                        sessionExistsFlag = true;
                        break;
                    }
                }
                if (!sessionExistsFlag) {
                    sessionNameList.add(cursor.getString(sessionNameColumnIndex));
                    // Only the first row of a name adds text, and only when its description is
                    // non-empty, formatted as a blank line then "name:description".
                    if (!cursor.getString(sessionDescriptionColumnIndex).isEmpty()) {
                        description += String.format("\n\n%s:%s",
                                cursor.getString(sessionNameColumnIndex),
                                cursor.getString(sessionDescriptionColumnIndex));
                    }
                }

                // Every row is added, duplicates included; the dedupe above affects only the
                // footer text.
                mAdapter.add(new TrainingSession(
                        cursor.getString(sessionNameColumnIndex),
                        cursor.getString(sessionUrlColumnIndex),
                        cursor.getString(sessionImgColumnIndex),
                        cursor.getString(sessiionYoutubeKeyColumnIndex),
                        cursor.getString(sessionRepColumnIndex),
                        cursor.getString(sessionRestColumnIndex),
                        cursor.getString(sessionPartColumnIndex),
                        cursor.getString(sessionKgColumnIndex),
                        cursor.getString(sessionTimesColumnIndex),
                        cursor.getInt(sessionSecsColumnIndex)));

                cursor.moveToNext();
            }

        } else {
            // The title formats workout_mins as a double, so the string resource must accept a
            // floating-point value.
            description = String.format(getString(R.string.training_plan_instruction), cursor.getString(workoutDescriptionColumnIndex));
            title.setText(String.format(getString(R.string.training_plan_workout_total_mins), cursor.getDouble(workoutMinsColumnIndex)));
            type.setImageResource(R.drawable.ic_c4g_run);

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Shows the rep column if any row's rep differs from 1; reps "1", "1" keep it
                // hidden, while "1", "4" show it for all rows.
                if (Integer.valueOf(cursor.getString(sessionRepColumnIndex)) != 1) {
                    showAllColumns = true;
                }

                boolean sessionExistsFlag = false;
                for (int i = 0; i < sessionNameList.size(); i++) {
                    if (cursor.getString(sessionNameColumnIndex).equals(sessionNameList.get(i))) {
                        sessionExistsFlag = true;
                        break;
                    }
                }
                if (!sessionExistsFlag) {
                    sessionNameList.add(cursor.getString(sessionNameColumnIndex));
                    if (!cursor.getString(sessionDescriptionColumnIndex).isEmpty()) {
                        description += String.format("\n\n%s:%s",
                                cursor.getString(sessionNameColumnIndex),
                                cursor.getString(sessionDescriptionColumnIndex));
                    }
                }

                // Run sessions keep intensity and duration, which getView uses for pace and
                // duration.
                mAdapter.add(new TrainingSession(
                        cursor.getString(sessionNameColumnIndex),
                        cursor.getString(sessionIntensityColumnIndex),
                        cursor.getString(sessionUrlColumnIndex),
                        cursor.getString(sessionDurationColumnIndex),
                        cursor.getString(sessionRepColumnIndex),
                        cursor.getString(sessionRestColumnIndex)));

                cursor.moveToNext();
            }
        }


        // Closed only after every value has been copied into TrainingSession objects; the adapter
        // does not keep the cursor.
        cursor.close();

        // The footer holds the combined description built during the loop.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_training_session_footer, null);
        TextView footerViewDescription = (TextView) footerView.findViewById(R.id.trainingSessionFooterItem_description);
        footerViewDescription.setText(description);

        // The footer is added before setAdapter, since older ListView versions reject
        // addFooterView once an adapter is set.
        list.addFooterView(footerView);
        list.setAdapter(mAdapter);
    }

    /**
     * Binds the loaded sessions to two row layouts and caches their child views in a holder kept
     * as each row's tag.
     */
    public class TrainingPlanDetailViewAdapter extends BaseAdapter {
        /**
         * These ids must match what TrainingSession.getType returns, and they must stay below
         * TYPE_COUNT for ListView's view-type recycling.
         */
        private final static int TYPE_C4G_RUN = 0;
        private final static int TYPE_C4G_MUSCLE = 1;
        private final static int TYPE_COUNT = 2;

        private ArrayList<TrainingSession> trainingPlanDetails;

        public TrainingPlanDetailViewAdapter() {
            trainingPlanDetails = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return trainingPlanDetails.size();
        }

        /**
         * Returns no item and getItemId returns 0, so rows are not looked up through these
         * methods.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Does not notify observers; initViews makes every call before the adapter is attached to
         * the list.
         */
        public void add(TrainingSession trainingPlanDetail) {
            trainingPlanDetails.add(trainingPlanDetail);
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Because each row reports its type, ListView only passes back a recycled view of the same
         * type, so the tag casts in getView match the holder class.
         */
        @Override
        public int getItemViewType(int position) {
            return trainingPlanDetails.get(position).getType();
        }

        /**
         * Inflates the layout for the row's type on first use, or reuses the recycled row's
         * holder, then resets every text, visibility and listener so nothing from an earlier row
         * remains.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View rowView = view;
            RunViewHolder runViewHolder;
            MuscleViewHolder muscleViewHolder;

            TrainingSession trainingSession = trainingPlanDetails.get(position);

            int type = getItemViewType(position);
            switch (type) {
                case TYPE_C4G_RUN:
                    if (rowView == null) {
                        rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan_detail_c4g_run, null);

                        runViewHolder = new RunViewHolder();
                        runViewHolder.runName = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_name);
                        runViewHolder.runRepTitle = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_repTitle);
                        runViewHolder.runDuration = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_duration);
                        runViewHolder.runRest = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_rest);
                        runViewHolder.runRep = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_rep);
                        runViewHolder.runPaceTitle = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_paceTitle);
                        runViewHolder.runPace = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_pace);
                        runViewHolder.runPace1km = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_pace1km);
                        runViewHolder.runTutorial = (Button) rowView.findViewById(R.id.trainingPlanDetailC4gRunItem_tutorial);

                        rowView.setTag(runViewHolder);
                    } else {
                        runViewHolder = (RunViewHolder) rowView.getTag();
                    }

                    runViewHolder.runName.setText(trainingSession.getName());
                    runViewHolder.runDuration.setText(trainingSession.getDuration());
                    runViewHolder.runRest.setText(trainingSession.getRest());
                    runViewHolder.runRep.setText(trainingSession.getRep());

                    // Intensity "d" hides the pace views; the codes e, m, t, i and r read a pace
                    // from preferences, and an unknown code or missing key shows "-".
                    if (!trainingSession.getIntnesity().equals("d")) {
                        // The pace values are read from the private "trainingPlanSetupMisc"
                        // preferences under keys such as "ePace".
                        SharedPreferences prefs = getActivity().getSharedPreferences("trainingPlanSetupMisc", Context.MODE_PRIVATE);
                        String pace = "-";
                        switch (trainingSession.getIntnesity()) {
                            case "e":
                                pace = prefs.getString("ePace", pace);
                                break;
                            case "m":
                                pace = prefs.getString("mPace", pace);
                                break;
                            case "t":
                                pace = prefs.getString("tPace", pace);
                                break;
                            case "i":
                                pace = prefs.getString("iPace", pace);
                                break;
                            case "r":
                                pace = prefs.getString("rPace", pace);
                                break;
                        }

                        runViewHolder.runPace.setText(pace);
                        runViewHolder.runPaceTitle.setVisibility(View.VISIBLE);
                        runViewHolder.runPace.setVisibility(View.VISIBLE);
                        runViewHolder.runPace1km.setVisibility(View.VISIBLE);
                    } else {
                        runViewHolder.runPaceTitle.setVisibility(View.GONE);
                        runViewHolder.runPace.setVisibility(View.GONE);
                        runViewHolder.runPace1km.setVisibility(View.GONE);
                    }

                    // The literal text "null" is treated like an empty URL, so both hide the
                    // tutorial button.
                    if (!trainingSession.getUrl().isEmpty() && !trainingSession.getUrl().equals("null")) {
                        runViewHolder.runTutorial.setVisibility(View.VISIBLE);
                        // The listener is replaced on every bind because recycled rows move
                        // between sessions; it captures the session for this position.
                        runViewHolder.runTutorial.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trainingSession.getUrl()));
                                startActivity(browserIntent);
                            }
                        });
                    } else {
                        runViewHolder.runTutorial.setVisibility(View.GONE);
                    }

                    // Uses the flag worked out over all rows in initViews, so every run row shows
                    // or hides the rep column together.
                    if (showAllColumns) {
                        runViewHolder.runRepTitle.setVisibility(View.VISIBLE);
                        runViewHolder.runRep.setVisibility(View.VISIBLE);
                    } else {
                        runViewHolder.runRepTitle.setVisibility(View.GONE);
                        runViewHolder.runRep.setVisibility(View.GONE);
                    }

                    break;
                case TYPE_C4G_MUSCLE:
                    if (rowView == null) {
                        rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_training_plan_detail_c4g_muscle, null);

                        muscleViewHolder = new MuscleViewHolder();
                        muscleViewHolder.muscleName = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_name);
                        muscleViewHolder.muscleKgTitle = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_kgTitle);
                        muscleViewHolder.muscleKg = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_kg);
                        muscleViewHolder.muscleTimesRep = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_timesRep);
                        muscleViewHolder.muscleRest = (TextView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_rest);
                        muscleViewHolder.muscleTutorialImage = (BezelImageView) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_tutorialImage);
                        muscleViewHolder.muscleTutorialVideo = (Button) rowView.findViewById(R.id.trainingPlanDetailC4gMuscleItem_tutorialVideo);

                        rowView.setTag(muscleViewHolder);
                    } else {
                        muscleViewHolder = (MuscleViewHolder) rowView.getTag();
                    }

                    // The title joins the session name and body part, e.g. "Squat - Legs".
                    muscleViewHolder.muscleName.setText(trainingSession.getName() + " - " + trainingSession.getPart());
                    muscleViewHolder.muscleKg.setText(trainingSession.getKg());
                    // A times value of "0" means a timed exercise, so secs is shown instead; times
                    // "0", secs 30, rep "3" give "30秒 * 3組", and times "12" gives "12次 * 3組".
                    String timesRep1 = trainingSession.getTimes().equals("0") ? Integer.toString(trainingSession.getSecs()) + "秒" : trainingSession.getTimes() + "次";
                    String timesRep2 = trainingSession.getRep() + "組";
                    muscleViewHolder.muscleTimesRep.setText(String.format("%s * %s", timesRep1, timesRep2));
                    muscleViewHolder.muscleRest.setText(trainingSession.getRest());

                    // Shows the kg column only if some row had a non-zero kg during loading.
                    if (showAllColumns) {
                        muscleViewHolder.muscleKgTitle.setVisibility(View.VISIBLE);
                        muscleViewHolder.muscleKg.setVisibility(View.VISIBLE);
                    } else {
                        muscleViewHolder.muscleKgTitle.setVisibility(View.GONE);
                        muscleViewHolder.muscleKg.setVisibility(View.GONE);
                    }

                    // The image is loaded by the shared image loader with the shared display
                    // options, and the view is hidden when the path is empty or "null".
                    if (!trainingSession.getImg().isEmpty() && !trainingSession.getImg().equals("null")) {
                        muscleViewHolder.muscleTutorialImage.setVisibility(View.VISIBLE);
                        UtilsMgr.getImageLoader(viewGroup.getContext()).displayImage(trainingSession.getImg(),
                                muscleViewHolder.muscleTutorialImage, UtilsMgr.getDisplayOptions(), null);
                    } else {
                        muscleViewHolder.muscleTutorialImage.setVisibility(View.GONE);
                    }

                    // The video button appears only for a non-empty key that is not the text
                    // "null".
                    if (!trainingSession.getYoutubeKey().isEmpty() && !trainingSession.getYoutubeKey().equals("null")) {
                        muscleViewHolder.muscleTutorialVideo.setVisibility(View.VISIBLE);
                        muscleViewHolder.muscleTutorialVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String link = trainingSession.getYoutubeKey();
                                // turn a "?start=N" suffix into a "#t=Ns" time fragment
                                if (link.indexOf("?start") != -1) {
                                    link = link.replace("?start", "#t") + "s";
                                }
                                // The key is appended to the watch URL; the key "abc?start=90"
                                // becomes "abc#t=90s", so playback opens at 90 seconds.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + link));
                                startActivity(browserIntent);
                            }
                        });
                    } else {
                        muscleViewHolder.muscleTutorialVideo.setVisibility(View.GONE);
                    }

                    break;
            }

            return rowView;
        }

        /**
         * Cached child views of a run row, stored as the row's tag so recycled rows skip
         * findViewById.
         */
        public class RunViewHolder {
            TextView runName;
            TextView runRepTitle;
            TextView runDuration;
            TextView runRest;
            TextView runRep;
            TextView runPaceTitle;
            TextView runPace;
            TextView runPace1km;
            Button runTutorial;
        }

        /**
         * Cached child views of a muscle row, used the same way as RunViewHolder.
         */
        public class MuscleViewHolder {
            TextView muscleName;
            TextView muscleKgTitle;
            TextView muscleKg;
            TextView muscleTimesRep;
            TextView muscleRest;
            BezelImageView muscleTutorialImage;
            Button muscleTutorialVideo;
        }
    }
}
