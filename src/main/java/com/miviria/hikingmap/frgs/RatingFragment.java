/*
 * Lets the user score a race from one to five and write a comment, then sends the rating. The
 * argument bundle carries race_name and race_id, and it may also carry race_rating_score and
 * race_rating_comment, which switch the screen to editing a rating with those values filled in.
 * refreshStars sets the shared selectScore and highlights the matching row. Finish requires a
 * score and a non-blank comment, starts AddRatingTask, and then either pops the back stack when
 * editing or records connectivity in preferences, starts TrUploaderTask and returns to a new
 * MWMainActivity.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.frgs.utils.AddRatingTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrUploaderTask;
import com.miviria.hikingmap.utils.prefs.MwPref;

public class RatingFragment  extends MWFragment {
    private final static String TAG = RatingFragment.class.getSimpleName();
    private MwPref _pref;

    private Context mContext;
    private TextView title, finish;
    private RelativeLayout veryGood, good, average, bad, veryBad;
    private ImageView veryGoodImage, goodImage, averageImage, badImage, veryBadImage;
    private EditText desc;
    /**
     * Zero means no score has been chosen yet; finish refuses to submit until refreshStars sets a
     * value from 1 to 5.
     */
    private int selectScore = 0;
    private Bundle arguments;
    /**
     * Holds only the score passed in for editing; the submitted score is always selectScore.
     */
    int ratingScore = 0;
    String ratingComment;
    String raceName;
    String raceId;


    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message message) {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // Arguments are cached at attach time; initViews and prepareUploadTraining read keys from
        // this bundle, so newInstance must be given a non-null bundle.
        arguments = getArguments();
        // Preferences come from whichever of the two known host activities is attached; with any
        // other host _pref stays null, and updateConnectStatus would then fail when it writes to
        // it.
        if(_pref == null) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof RecordEditActivity) {
                _pref = ((RecordEditActivity) fragmentActivity).getPref();
            }
            if(fragmentActivity instanceof MWMainActivity) {
                _pref = ((MWMainActivity)fragmentActivity).getPref();
            }
        }
    }

    public static RatingFragment newInstance(Bundle bundle) {
        RatingFragment fragment = new RatingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        findViews(view);
        initViews();
    }

    private void findViews(View view){
        title = view.findViewById(R.id.ratingFrag_title);
        finish = view.findViewById(R.id.ratingFrag_finish);
        veryGood = view.findViewById(R.id.ratingFrag_veryGood);
        good = view.findViewById(R.id.ratingFrag_good);
        average = view.findViewById(R.id.ratingFrag_average);
        bad = view.findViewById(R.id.ratingFrag_bad);
        veryBad = view.findViewById(R.id.ratingFrag_veryBad);
        veryGoodImage = view.findViewById(R.id.ratingFrag_veryGoodImage);
        goodImage = view.findViewById(R.id.ratingFrag_goodImage);
        averageImage = view.findViewById(R.id.ratingFrag_averageImage);
        badImage = view.findViewById(R.id.ratingFrag_badImage);
        veryBadImage = view.findViewById(R.id.ratingFrag_veryBadImage);
        desc = view.findViewById(R.id.ratingFrag_desc);
    }

    private void initViews(){
        raceName = arguments.getString("race_name");
        raceId = arguments.getString("race_id");
        title.setText(raceName);
        // Runs after findViews because it writes into desc and the score images.
        checkIfModifyRating();

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a score and a comment with non-whitespace text are required; a comment of
                // only spaces trims to empty and shows the error on the comment field instead.
                if(selectScore != 0 && !desc.getText().toString().trim().isEmpty()) {
                    // The rating task is started and not waited for, so the navigation in
                    // prepareUploadTraining happens immediately after.
                    addRaceRating();
                    prepareUploadTraining();
                } else
                    desc.setError(getActivity().getString(R.string.please_give_score_and_comment));
            }
        });
        veryGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row maps to a fixed score, from very good at 5 down to very bad at 1.
                refreshStars(5);
            }
        });
        good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(4);
            }
        });
        average.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(3);
            }
        });
        bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(2);
            }
        });
        veryBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStars(1);
            }
        });
    }

    private void addRaceRating(){
        // Sends the comment untrimmed; trimming is used only for the empty check in the finish
        // handler.
        AddRatingTask addRatingTask = new AddRatingTask(getActivity(), raceId, selectScore, desc.getText().toString());
        addRatingTask.execute();
    }

    private void prepareUploadTraining(){
        // Editing an existing rating only returns to the previous screen
        if(arguments.containsKey("race_rating_score") && arguments.containsKey("race_rating_comment")) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // Connectivity is recorded in preferences before the upload task starts.
            updateConnectStatus();
            TrUploaderTask t = new TrUploaderTask(getActivity(), TAG);
            t.execute();
            // Starts the main activity and finishes the hosting one, so back navigation does not
            // return to this rating screen.
            Intent i = new Intent(getActivity(), MWMainActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    private void checkIfModifyRating(){
        // Edit mode needs both keys; passing the stored score through refreshStars also sets
        // selectScore, so finish accepts it without a new tap as long as the comment is not blank.
        if(arguments.containsKey("race_rating_score") && arguments.containsKey("race_rating_comment")) {
            ratingScore = arguments.getInt("race_rating_score");
            desc.setText(arguments.getString("race_rating_comment"));
            refreshStars(ratingScore);
        }
    }

    private void refreshStars(int i){
        // selectScore is stored even for a value outside 1 to 5; 0, for example, clears every
        // image and keeps finish blocked.
        selectScore = i;
        // Every image is reset to off first so that at most one row shows as selected.
        veryGoodImage.setImageResource(R.drawable._ic_radio_off);
        goodImage.setImageResource(R.drawable._ic_radio_off);
        averageImage.setImageResource(R.drawable._ic_radio_off);
        badImage.setImageResource(R.drawable._ic_radio_off);
        veryBadImage.setImageResource(R.drawable._ic_radio_off);

        switch (i){
            case 5:
                veryGoodImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 4:
                goodImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 3:
                averageImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 2:
                badImage.setImageResource(R.drawable._ic_radio_on);
                break;
            case 1:
                veryBadImage.setImageResource(R.drawable._ic_radio_on);
                break;
            default:
                break;
        }
    }

    private void updateConnectStatus(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network counts as offline, while a connecting network already counts as
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        _pref.setRecordFinishStatus(isConnected);
    }
}
