/*
 * Builds one race record inside a RaceRecordEditView and uploads it. The race comes in through the
 * arguments. The edit view gets the user profile, the race, a fresh RaceRecord and the string
 * manager from the preferences, and requests photos and the certificate through its Event
 * callbacks. Each request opens the gallery with its own request code, and onActivityResult routes
 * the picked file to the photo or certificate list by that code. Send reads the record back from
 * the view, starts RaUploadRecordTask and pops this screen without waiting for the upload.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceRecord;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.RaUploadRecordTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RaceRecordEditView;

import java.io.File;

/**
 * A new record of one race, opened from the race's page: the item run, the official time, a
 * description, the certificate and photos picked from the gallery. Send uploads it and returns to
 * the race.
 */
public class RaceRecordEditFragmentNew extends MWFragment {

    private static final String TAG = RaceRecordEditFragmentNew.class.getSimpleName();
    private static final String ARG_RACE = "ARG_RACE";

    private Context mContext;
    /**
     * Read from the main activity in onCreate; it supplies the profile and string manager the edit
     * view needs.
     */
    private MwPref mwPref;
    private Race mRace;
    /**
     * The empty record handed to the edit view; Send uploads whatever updateRaceRecord returns.
     */
    private RaceRecord mRaceRecord = new RaceRecord();

    private TextView textViewRace;
    private LinearLayout layoutRecord;
    private Button buttonSend;
    private RaceRecordEditView raceRecordEditView;

    public RaceRecordEditFragmentNew() {

    }

    /**
     * The race is the only argument, and onViewCreated reads its name directly, so this factory is
     * the way to create the fragment.
     */
    public static RaceRecordEditFragmentNew newInstance(Race race) {
        RaceRecordEditFragmentNew fragment = new RaceRecordEditFragmentNew();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts and for the upload task.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting the host means this fragment can only run inside MWMainActivity.
        mwPref = ((MWMainActivity) getActivity()).getPref();
        mRace = getArguments().getParcelable(ARG_RACE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_race_record_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewRace = (TextView) view.findViewById(R.id.race_txt);
        layoutRecord = (LinearLayout) view.findViewById(R.id.race_record_layout);
        buttonSend = (Button) view.findViewById(R.id.mw_send_btn);

        // Relies on mRace from the arguments.
        textViewRace.setText(mRace.getName());

        // The view builds its form inside layoutRecord. Its two events only open the gallery, and
        // the picked file comes back through onActivityResult.
        raceRecordEditView = new RaceRecordEditView(layoutRecord, new RaceRecordEditView.Event() {
            @Override
            public void addPhoto() {
                pickImage(Consts.REQ_CODE_PICK_RECORD_PHOTO);
            }

            @Override
            public void addCert() {
                pickImage(Consts.REQ_CODE_PICK_RACE_CERT);
            }
        }, mwPref.getUserProfile(), mRace, mRaceRecord, mwPref.getStrMgr());

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view turns the form into the record to send, or returns null.
                RaceRecord record = raceRecordEditView.updateRaceRecord();
                // A race without items has nothing to record the result for.
                if (record == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_choose_race_item), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The upload task is started and the screen closed at once; this fragment does not
                // wait for a result.
                new RaUploadRecordTask(mContext, record).execute();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void pickImage(int requestCode) {
        // ACTION_PICK on the external images store opens the gallery, and the request code says
        // which list gets the image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A picked gallery image becomes a file path through the MediaStore DATA column, or the uri's
     * path when the query gives no cursor; only an existing file is taken.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or an empty result is ignored.
        if ((requestCode != Consts.REQ_CODE_PICK_RECORD_PHOTO && requestCode != Consts.REQ_CODE_PICK_RACE_CERT)
                || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Uri uri = data.getData();
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks only for the DATA column of the picked uri.
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            // An empty cursor gives no path. The cursor is closed here, before the file check.
            filePath = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
        } else {
            // With no cursor, the uri's own path is tried instead.
            filePath = uri.getPath();
        }
        // A path that doesn't name an existing regular file is dropped with no message.
        if (filePath == null || !new File(filePath).isFile()) {
            return;
        }

        PhotoItem photo = new PhotoItem();
        // Only the local path is set, and it is stored as the thumbnail url.
        photo.urlThumbnail = filePath;
        // The request code chosen in pickImage picks the list: the certificate code goes to
        // addCert, the photo code to addPhoto.
        if (requestCode == Consts.REQ_CODE_PICK_RACE_CERT) {
            raceRecordEditView.addCert(photo, true);
        } else {
            raceRecordEditView.addPhoto(photo, true);
        }
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_RACERECORD;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
