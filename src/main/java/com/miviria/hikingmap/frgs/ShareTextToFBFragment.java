/*
 * Takes a training record from newInstance and puts its earlier share text into the comment box,
 * then waits for the confirm button. Confirm writes the edited text back into that record and
 * copies the record into a new Training. It then starts a Facebook login that asks for publish
 * permission and registers a callback on a manager obtained from the host activity. A successful
 * login starts TrFBShare with the activity's FbApi and closes the page, while cancel and error
 * leave it open. The host must be MWMainActivity, since the callbacks and lifecycle hooks cast to
 * it.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrFBShare;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the user write the text that goes with a record posted to Facebook, then signs in with
 * publish permission and posts the record through TrFBShare.
 */
public class ShareTextToFBFragment extends MWFragment {
    private static final String TAG = "ShareTextToFBFragment";

    /**
     * Host activity, set in onAttach; the login callbacks use it to reach MWMainActivity even
     * though they run later.
     */
    private Context mContext;
    /**
     * Set only by newInstance and never written to the arguments, so an instance made any other
     * way has no record and onViewCreated closes it.
     */
    private TrainingRecord _tr;

    private TextView textViewTitle;
    private EditText editTextComment;
    private Button buttonCancel, buttonConfirm;

    /**
     * A new manager replaces this one on each confirm press.
     */
    private CallbackManager _callbackManager;

    public static ShareTextToFBFragment newInstance(TrainingRecord tr) {
        ShareTextToFBFragment f = new ShareTextToFBFragment();
        f._tr = tr;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_share_text_to_fb, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = view.findViewById(R.id.fragShareTextToFB_title);
        editTextComment = view.findViewById(R.id.fragShareTextToFB_comment);
        buttonCancel = view.findViewById(R.id.fragShareTextToFB_cancel);
        buttonConfirm = view.findViewById(R.id.fragShareTextToFB_confirm);

        textViewTitle.setText(R.string.share_to_facebook);
        // Without a record there is nothing to share, so the page leaves the back stack and the
        // buttons get no listeners.
        if (_tr == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        // Text stored by an earlier confirm is shown again for editing.
        if (_tr._fb_share_dsc != null) {
            editTextComment.setText(_tr._fb_share_dsc);
        }

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored in the record before the Training is built, so both carry it,
                // and it stays in the record even when the login is cancelled or fails.
                _tr._fb_share_dsc = editTextComment.getText().toString();
                doFBShare(getTraining());
            }
        });
    }

    /**
     * The record as a training that is not to be uploaded again (status 100), carrying the text
     * written here.
     */
    private Training getTraining() {
        Training training = new Training(2);
        training.setTrStatus(100);
        training.setRid(_tr._id);
        training.setWorkoutType(_tr._workout_type);
        training.setCondType(_tr._cond_type);
        // The time offset is taken now, at share time, not from the record.
        training.setTimeDiff(Consts.getCurrentTimeDiff());
        training.setDateTime(_tr._date_time_utc);
        training.setDistance(_tr._distance_km);
        training.setInterval(_tr._time_interval);
        training.setStatus(_tr._status);
        training.setWeather(_tr._weather);
        training.setPlace(_tr._place);
        training.setViewLevel(_tr._view_level);
        training.setShoesId(_tr._shoed_id);
        training.setDescription(_tr._description);
        training.setFBShareDsc(_tr._fb_share_dsc);
        // An empty or missing photo list is not passed on, leaving the Training's own photo items
        // as they are.
        if (_tr._photos != null && _tr._photos.size() > 0) {
            training.setPhotoItems(_tr._photos);
        }
        training.setHasMap(_tr.hasMap);
        return training;
    }

    private void doFBShare(final Training training) {
        List<String> permissions = Arrays.asList("publish_actions");
        // The callback manager comes from the activity, whose onActivityResult feeds it the login
        // result.
        _callbackManager = ((MWMainActivity) mContext).createCallbackManager();
        // The login result reaches the callback only later, through the activity's result
        // handling, so registering it right after starting the login still catches it.
        LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FbApi fb_api = ((MWMainActivity) mContext).getFBApi();
                // Without an FbApi nothing is posted, yet the page still closes below.
                if (fb_api != null) {
                    TrFBShare task = new TrFBShare(mContext, fb_api, training);
                    task.execute();
                }
                ((MWMainActivity) mContext).getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onCancel() {
                // A cancelled login only logs; the page and its text stay.
                Log.d(TAG, "CANCEL");
            }

            @Override
            public void onError(FacebookException exception) {
                // The error is logged and a failure message shown; the page stays open for another
                // try.
                Log.d(TAG, exception.toString());
                ((MWMainActivity) mContext).showMsg(R.string.share_fb_failed);
            }
        });
    }

    @Override
    public void onResume() {
        // The page is registered with the activity only while resumed and is removed again in
        // onPause.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SHARE_TEXT_TO_FB;
    }

    /**
     * Messages sent to this page are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {

    }
}
