/*
 * Lists the stored tracks from DBMyTrack and lets the user delete a track after confirming, open a
 * file through the system picker, and send the selected tracks one at a time. Tapping rows toggles
 * them in downloadTracks. The download button turns each selected track into an OsmBinData queued
 * in Consts. prepareDownloadToWatch then takes one queued item, zips it and broadcasts to
 * WakefulBroadcastReceiverOsm. UiReceiver handles progress, done and failure broadcasts; done and
 * failed both call prepareDownloadToWatch again, until the queue returns null and a completion
 * dialog is shown.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterGpxTracks;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.OsmBinData;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.DeleteHikingTrackTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.services.WakefulBroadcastReceiverOsm;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.IOException;
import java.util.ArrayList;

public class GPXTracksFragment extends MWFragment{
    private static final String TAG = "GPXTracksFragment";

    private LinearLayout layoutBack;
    private RecyclerView recyclerViewTracks;
    private AdapterGpxTracks adapterGpxTracks;
    private Button buttonDownload, buttonNew;
    private ArrayList<TrainingRecord.Map> tracks;
    private DBMyTrack dbMyTrack = null;
    /**
     * The tracks the user has selected. Membership uses List.contains, so it follows
     * TrainingRecord.Map.equals.
     */
    private ArrayList<TrainingRecord.Map> downloadTracks = new ArrayList<>();

    private LinearLayout layoutUpload;
    private ProgressBar progressPercent;
    private TextView textViewPercentVal, textViewUploadFile, textViewAddress;
    /**
     * The 1-based number of the item being sent in the current batch. It is shown against
     * downloadTracks.size(), for example "2/3".
     */
    private int uploadCnt = 0;

    MwPref mwPref;
    /**
     * Created lazily and kept as one instance, so registering and unregistering use the same
     * object.
     */
    private UiReceiver uiReceiver;
    private IntentFilter intentFilterUpload;
    private Context mContext;

    public static GPXTracksFragment newInstance(){
        GPXTracksFragment f = new GPXTracksFragment();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gpx_tracks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // initViews registers the receiver on first creation, so the isRegister check stops a
        // second registration here. A null filter means initViews has not run yet.
        if(intentFilterUpload != null && !getUploadReceiver().isRegister) registerUploadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
        if(uiReceiver != null && uiReceiver.isRegister) {
            // mContext is this same activity, so this unregisters from the context the receiver
            // was registered with. The isRegister check matters because Android throws when
            // unregistering a receiver that is not registered.
            getActivity().unregisterReceiver(getUploadReceiver());
            uiReceiver.isRegister = false;
        }
    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragGpxTracks_back);
        recyclerViewTracks = view.findViewById(R.id.fragGpxTracks_tracks);
        buttonDownload = view.findViewById(R.id.fragGpxTracks_download);
        buttonNew = view.findViewById(R.id.fragGpxTracks_new);

        layoutUpload = view.findViewById(R.id.fragGpxTracks_progressFrame);
        progressPercent = view.findViewById(R.id.fragGpxTracks_progressPercent);
        textViewPercentVal = view.findViewById(R.id.fragGpxTracks_percentVal);
        textViewUploadFile = view.findViewById(R.id.fragGpxTracks_uploadFile);
        textViewAddress = view.findViewById(R.id.fragGpxTracks_address);
    }

    private void initViews(){
        // The progress panel stays hidden until a batch starts.
        layoutUpload.setVisibility(View.GONE);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        getGpxTracks();

        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDownloadList();
            }
        });

        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });

        // Two of these action names also serve as the extra keys read in onReceive.
        intentFilterUpload = new IntentFilter();
        // upload
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_DONE");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_PERCENT");
        intentFilterUpload.addAction("PREF_UPLOAD_GPX_FAILED");
        intentFilterUpload.addAction("PREF_NONE_SUPPORT");
        intentFilterUpload.addAction("PREF_OSM_CONNECT_ADDRESS");
        intentFilterUpload.addAction("PREF_START_SCAN");
        registerUploadReceiver();
    }

    private void selectFile(){
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), Consts.FILE_CHOOSER_RESULT_CODE);
        }catch (Exception e){
            Log.e(TAG, " choose file error " + e.toString());
        }
    }

    private void getDownloadList(){
        // Resets the counter for each new batch.
        uploadCnt = 0;
        Log.e(TAG, "getDownloadList>> " + downloadTracks.size());
        if(downloadTracks.size() > 0){
            // Every selected track is queued before the first one is sent. The remaining items are
            // sent as each done or failed broadcast arrives.
            for(TrainingRecord.Map m: downloadTracks){
                createOsmBin(m);
            }
            prepareDownloadToWatch();
        }else{
            Toast.makeText(mContext, mContext.getString(R.string.item_check_select), Toast.LENGTH_LONG).show();
        }
    }

    private void prepareDownloadToWatch(){
        layoutUpload.setVisibility(View.VISIBLE);
        // A null from Consts.get1OsmBinData ends the batch: the panel is hidden and the completion
        // dialog is shown.
        OsmBinData data = Consts.get1OsmBinData();
        if(data != null){
            // The counter advances before the UI update, so the first item shows as "1/N" at 0%.
            uploadCnt++;
            updateUi(0);
            // The name is cleared first so that a missing zip leaves no name from an earlier item.
            Consts.osmZipName = "";
            String zipName = Consts.saveToFileAndZip(mContext, data);
            if(Consts.isDownloadFileExists(mContext, zipName)){
                Log.e(TAG, "FileExists");
                Consts.osmZipName = zipName;
                // The zip name is left in Consts.osmZipName before the broadcast is sent.
                prepareUpload();
            }else{
                Log.e(TAG, "File not Exists");
                // When the zip is missing, the item is skipped without a broadcast and the next
                // one is started directly. It has still been counted in uploadCnt.
                prepareDownloadToWatch();
            }
        }else{
            Log.e(TAG, "Upload done.");
            layoutUpload.setVisibility(View.GONE);
            uploadDone();
        }
    }

    private void createOsmBin(TrainingRecord.Map m){
        try{
            // The builder produces the smallest bounds that contain both stored corner points of
            // the track.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(m._bounds[0]);
            builder.include(m._bounds[1]);

            LatLngBounds bounds = builder.build();
            String name = m.getOsmName();
            Log.e(TAG, "createOsmBin bounds: " + bounds + ", trackName: " + name);
            Consts.addOsmBinData(OsmBinData.newInstance2(m, bounds, name));
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private void getGpxTracks(){
        // The DB helper is created once and reused for reloading and deleting.
        if(dbMyTrack == null ) dbMyTrack = new DBMyTrack(getActivity());
        tracks = dbMyTrack.getUploadTracks();
        adapterGpxTracks = new AdapterGpxTracks(mContext, tracks);
        recyclerViewTracks.setHasFixedSize(true);
        recyclerViewTracks.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewTracks.setAdapter(adapterGpxTracks);
        adapterGpxTracks.setupAdapterListener(new AdapterGpxTracks.AdapterListener() {
            @Override
            public void prepareDelete(long id) {
                confirmDelete(id);
            }

            @Override
            public void onSelect(TrainingRecord.Map m) {
                updateDownloadList(m);
            }
        });
    }

    private void updateDownloadList(TrainingRecord.Map m){
        // Tapping a row toggles it: a selected track is removed from the list, and an unselected
        // one is added.
        if(downloadTracks.contains(m)) {
            Log.e(TAG, "updateDownloadList remove");
            downloadTracks.remove(m);
        }else {
            Log.e(TAG, "updateDownloadList add");
            downloadTracks.add(m);
        }
    }

    private void prepareDelete(final long id){
        // The task runs first. Only on success are the local row deleted and the list reloaded; a
        // failure leaves both unchanged and shows no message.
        DeleteHikingTrackTask task = new DeleteHikingTrackTask(mContext, String.valueOf(id));
        task.setupTaskCallback(new DeleteHikingTrackTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if(isSuccess) {
                    dbMyTrack.deleteTrack("" + id);
                    updateTracks();
                    Toast.makeText(mContext, "刪除成功", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.execute();
    }

    private void updateTracks(){
        tracks = dbMyTrack.getUploadTracks();
        // Passing true replaces the adapter contents with the reloaded tracks.
        if(adapterGpxTracks != null) adapterGpxTracks.add(tracks, true);
    }

    private void confirmDelete(final long id){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
        dialog.setDisplayContent(mContext.getString(R.string.delete) + " [" + id + "] ?", null, null);
        dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirm) {
                // Cancelling the dialog does nothing.
                if(isConfirm) prepareDelete(id);
            }
        });
        dialog.show(ft, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from this fragment's chooser is passed to the activity's
        // handleSendText.
        if(resultCode == Activity.RESULT_OK && requestCode == Consts.FILE_CHOOSER_RESULT_CODE){
            Log.e(TAG, "handleSendText");
            ((MWMainActivity)mContext).handleSendText(data);
        }
    }

    private void prepareUpload(){
        if(mwPref != null){
            // An explicit intent addressed to WakefulBroadcastReceiverOsm. If mwPref is null,
            // nothing is sent.
            final Intent intent = new Intent(mContext, WakefulBroadcastReceiverOsm.class);
            Handler handler = new Handler(Looper.getMainLooper());
            // The broadcast is posted to the main looper, so it is sent from the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.sendBroadcast(intent);
                }
            });
        }
    }

    private void registerUploadReceiver(){
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver these actions to the receiver.
        mContext.registerReceiver(getUploadReceiver(), intentFilterUpload, Context.RECEIVER_NOT_EXPORTED);
        uiReceiver.isRegister = true;
    }

    private GPXTracksFragment.UiReceiver getUploadReceiver() {
        if (uiReceiver == null) uiReceiver = new UiReceiver();
        return uiReceiver;
    }

    public class UiReceiver extends BroadcastReceiver {
        public boolean isRegister = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Done and failed both move on to the next queued item, so one failed send does not
            // stop the batch.
            if(action.equals("PREF_UPLOAD_GPX_DONE")){
                prepareDownloadToWatch();
            }else if(action.equals("PREF_UPLOAD_GPX_PERCENT")){
                // A missing percent extra is shown as 0.
                int percent = intent.getIntExtra("PREF_UPLOAD_GPX_PERCENT", 0);
                updateUi(percent);
            }else if(action.equals("PREF_UPLOAD_GPX_FAILED")){
                prepareDownloadToWatch();
                Toast.makeText(mContext, "Upload gpx failed.", Toast.LENGTH_LONG).show();
            }else if(action.equals("PREF_NONE_SUPPORT")){
                noneSupportAlert();
            }else if(action.equals("PREF_OSM_CONNECT_ADDRESS")){
                String str = intent.getStringExtra("PREF_OSM_CONNECT_ADDRESS");
                // An empty or missing address leaves the current text unchanged.
                if(!TextUtils.isEmpty(str)) textViewAddress.setText("Connect..." + str);
            }else if(action.equals("PREF_START_SCAN")){
                textViewAddress.setText(mContext.getString(R.string.scan_ble)+ "...");
            }
        }

    }

    private void noneSupportAlert(){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage d = new DialogFragmentMessage();
        d.setDisplayContent("找不到裝置或連接裝置不支援此功能");
        d.show(ft, TAG);
        layoutUpload.setVisibility(View.GONE);
    }

    private void uploadFailed(){
        String title = mContext.getString(R.string.wrong);
        AlertCaller.showOkDialog(mContext, title, "找不到裝置或連接裝置不支援此功能", null);
    }

    private void updateUi(final int percent){
        // Posting to the main looper lets this be called from any thread. Example: percent 45,
        // uploadCnt 2 and three tracks selected show "45%" and "2/3".
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressPercent.setProgress(percent);
                textViewPercentVal.setText(percent + "%");
                textViewUploadFile.setText(uploadCnt + "/" + downloadTracks.size());
            }
        });
    }

    private void uploadDone(){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage d = new DialogFragmentMessage();
        d.setDisplayContent("已傳送完成");
        d.show(ft, TAG);
    }

    /**
     * Returns PageConsts.PAGE_GPX_TRACKS as its message id, and msgDispatch ignores every message
     * it receives.
     */
    @Override
    public int msgId() {
        return PageConsts.PAGE_GPX_TRACKS;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
