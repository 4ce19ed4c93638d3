/*
 * Starts a track upload as soon as the screen's view is built, then prints each upload broadcast
 * it receives into a scrolling debug log. onAttach keeps the activity as the context.
 * onViewCreated builds the intent filter and the receiver, then starts TrUploaderTask. onResume
 * registers that receiver and adds the fragment to MWMainActivity, and onPause undoes both. Each
 * broadcast becomes one line appended to the text view, and the scroll view then moves to its
 * bottom.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrUploaderTask;

public class CheckUploadTrackFragment extends MWFragment {

    private static final String TAG = "CheckUploadTrackFragment";
    private static final Boolean DEBUG = Boolean.TRUE;
    private Context mContext;
    private IntentFilter uploadTrackFilter;
    private UploadTrackReceiver uploadTrackReceiver;

    private ScrollView scrollViewDebug;
    private TextView textViewDebug;

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Uses the filter and receiver made in initViews; the fragment lifecycle runs
        // onViewCreated before onResume, so both already exist here.
        registerUploadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
        unregisterUploadReceiver();
    }

    private void registerUploadReceiver() {
        mContext.registerReceiver(uploadTrackReceiver, uploadTrackFilter);
    }

    private void unregisterUploadReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it prints the stack trace instead of crashing onPause.
            mContext.unregisterReceiver(uploadTrackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_check_upload_track, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        scrollViewDebug = (ScrollView) view.findViewById(R.id.fragCheckUploadTrack_debugScrollView);
        textViewDebug = (TextView) view.findViewById(R.id.fragCheckUploadTrack_debugText);
    }

    private void initViews() {
        uploadTrackFilter = new IntentFilter();
        uploadTrackFilter.addAction("UPLOAD_TRACK_STATUS");
        uploadTrackFilter.addAction("upload_start");
        uploadTrackFilter.addAction("upload_finish");
        uploadTrackReceiver = new UploadTrackReceiver();

        // start checking upload track
        checkUploadTr();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    public class UploadTrackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "UPLOAD_TRACK_STATUS":
                    // The track text is read from a string extra whose key is the action name
                    // itself; a missing extra becomes the text "null" through the concatenation.
                    String trackName = intent.getStringExtra(action);
                    refreshDebugStatus("" + trackName);
                    break;
                default:
                    // The start and finish actions are logged by name with a hash prefix, for
                    // example "#upload_start".
                    refreshDebugStatus("#" + action);
            }

        }
    }

    public void checkUploadTr() {
        // A new task is built on every call; initViews calls this once, so each view creation
        // starts one upload check.
        TrUploaderTask task = new TrUploaderTask(mContext, TAG);
        task.execute();

    }

    private void refreshDebugStatus(final String string) {
        // View changes are posted to the main thread's looper, so this method can be called from
        // any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (textViewDebug != null) {
                    // An empty string adds no line, but the scroll below still runs.
                    if (!TextUtils.isEmpty(string)) {
                        String prevText = textViewDebug.getText() + "";
                        textViewDebug.setText(prevText + string + "\n");
                    }

                }
                scrollBottom();
            }
        });

    }

    private void scrollBottom() {
        // Posting to the scroll view queues the scroll behind the text change, so fullScroll sees
        // the new content height and lands on the last line.
        scrollViewDebug.post(new Runnable() {
            @Override
            public void run() {
                scrollViewDebug.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
