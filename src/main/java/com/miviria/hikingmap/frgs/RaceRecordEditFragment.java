/*
 * Lets the user fill in a record for one race and send it. The race comes in through the
 * constructor and the arguments bundle, and onCreate reads it back together with the preference
 * store and the user profile. onViewCreated builds a RaceRecordEditView over the layout and
 * connects its photo and certificate callbacks to gallery pick intents. onActivityResult turns
 * each picked image into a file path and hands it back to the edit view. The send button asks the
 * edit view for the finished record, starts an upload task when one is returned, and then finishes
 * the host activity. confirm2Leave shows a discard prompt whose OK sets _back_num to
 * CONFIRM_TO_LEAVE and then finishes the activity.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.RaUploadRecordTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RaceRecordEditView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;
import com.miviria.hikingmap.views.utils.MessageView;

import java.io.File;

public class RaceRecordEditFragment extends MWFragment {
    private static final String ARG_RACE = "race";
    /**
     * Reset to 0 each time the view is created, and set to CONFIRM_TO_LEAVE only from the discard
     * dialog's OK handler.
     */
    public int _back_num = 0;
    public static final int CONFIRM_TO_LEAVE = 100;

    View view;



    MwPref _pref;
    Button _act_send_txt;


    /**
     * Set to true just before the discard dialog is shown.
     */
    public boolean _is_confirm_dlg_showing = false;

    RaceRecordEditView _race_record_edit_view;
    LinearLayout _race_record_layout;

    /**
     * Starts as an empty RaceRecord from either constructor and is passed into the edit view. When
     * send is pressed it is replaced by whatever updateRaceRecord returns.
     */
    RaceRecord _race_record;
    Race _race;
    UserProfile _user;
    TextView _race_txt;


    /**
     * Leaves _race unset; onCreate fills it only when the arguments bundle carries a race.
     */
    public RaceRecordEditFragment()
    {
        _race_record = new RaceRecord();
    }
    /**
     * Only this constructor sets _race, kept in the arguments for a rebuilt screen, and
     * onViewCreated reads _race.getName() unconditionally.
     */
    public RaceRecordEditFragment(Race race)
    {
        _race_record = new RaceRecord();
        _race = race;
        Bundle args = new Bundle();
        args.putParcelable(ARG_RACE, race);
        setArguments(args);
    }

    /**
     * Builds the discard prompt as a SimpleDlg under the tag "simple_dlg_tag". Any fragment
     * already holding that tag is removed in the same transaction, so only one copy of the prompt
     * is shown. The transaction is added to the back stack before show.
     */
    public void confirm2Leave() {

        MessageView msg_view = new MessageView(getActivity());
        msg_view.setMessage(R.string.confirm_to_discard);


        FragmentTransaction ft = ((MWMainActivity)getActivity()).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((MWMainActivity)getActivity()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SimpleDlg dlg = new SimpleDlg(getActivity());
        dlg.setTitle(R.string.cancel);

        dlg.setView(msg_view.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View v) {

                // The value is stored before finish, so it is already in place when the activity
                // closes.
                _back_num = CONFIRM_TO_LEAVE;
                ((MWMainActivity)getActivity()).finish();
            }
        });

        _is_confirm_dlg_showing = true;
        dlg.show(ft, "simple_dlg_tag");

	}
    
	@Override
    public int msgId()
    {
        return PageConsts.PAGE_ID_RACERECORD;
    }
    
    @Override
    public void msgDispatch(Message msg)
    {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _race = getArguments().getParcelable(ARG_RACE);
        }
        // Assumes the host is MWMainActivity. A different host would fail with a
        // ClassCastException here.
        _pref = ((MWMainActivity)getActivity()).getPref();
        _user = _pref.getUserProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The previous view is detached from its old parent before a new one is inflated into the
        // view field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // An InflateException is swallowed. The view field then keeps its earlier value, which is
        // null on the first call, and the child view fields keep their earlier values too.
        try {
            view = inflater.inflate(R.layout.frag_race_record_edit,
                    container, false);

            _race_txt = (TextView)view.findViewById(R.id.race_txt);
            _race_record_layout = (LinearLayout)view.findViewById(R.id.race_record_layout);
            _act_send_txt = (Button)view.findViewById(R.id.mw_send_btn);


        } catch (InflateException e) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Cleared so a value left over from an earlier confirm does not carry into the new view.
        _back_num =0;
        // Needs a non-null _race. It comes from the Race constructor or from the ARG_RACE argument
        // read in onCreate.
        _race_txt.setText(_race.getName());


        // The edit view and the send listener are wired only when the layout contains
        // race_record_layout. Without it, the send button gets no listener.
        if (_race_record_layout != null )
        {

            // Each callback starts a gallery pick under its own request code, and onActivityResult
            // matches on that code to decide where the picked image goes.
            _race_record_edit_view = new RaceRecordEditView(_race_record_layout, new RaceRecordEditView.Event() {
                @Override
                public void addPhoto() {
                    //=== add photo
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,
                            Consts.REQ_CODE_PICK_RECORD_PHOTO);
                }

                @Override
                public void addCert() {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent,
                            Consts.REQ_CODE_PICK_RACE_CERT);
                }
            }, _user, _race, _race_record, _pref.getStrMgr());

            _act_send_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The record returned here replaces _race_record. A null return means nothing
                    // is uploaded.
                    _race_record = _race_record_edit_view.updateRaceRecord();

                    if ( _race_record != null) {
                        // The upload task gets the activity as its context, and the activity is
                        // finished right after the task is started.
                        new RaUploadRecordTask(getActivity(), _race_record).execute();
                    }
                    getActivity().finish();
                }
            });


        }

    }


	
	@Override
	public void onDestroyView()
	{	
		super.onDestroyView();

	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{		
		super.onActivityCreated(savedInstanceState);
		
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		super.onCreateOptionsMenu(menu, inflater);
		
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.edit_record);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	public void onPause()
	{
		super.onPause();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        String filePath;

        // Both branches take the same steps. They differ only in whether the resolved path goes to
        // addPhoto or addCert.
        if (requestCode == Consts.REQ_CODE_PICK_RECORD_PHOTO) {
            // from the gallery
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();

                if (uri != null) {
                    // The URI is queried for the MediaStore DATA column, and the first row's
                    // string becomes the file path. With no rows the path is null and nothing is
                    // added. When the resolver returns no cursor at all, the URI's own path is
                    // used instead.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = this.getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    // Move to first row
                    if (cursor != null) {
                        filePath = cursor.moveToFirst() ? cursor.getString(0) : null;
                        cursor.close();
                    } else {
                        filePath = uri.getPath();
                    }
                    if ( filePath != null)
                        addPhoto(filePath);
                }
            }
        }

        else if (requestCode == Consts.REQ_CODE_PICK_RACE_CERT) {
            // from the gallery
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();

                if (uri != null) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = this.getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                    // Move to first row
                    if (cursor != null) {
                        filePath = cursor.moveToFirst() ? cursor.getString(0) : null;
                        cursor.close();
                    } else {
                        filePath = uri.getPath();
                    }
                    if ( filePath != null)
                        addCert(filePath);
                }
            }
        }


    }

    /**
     * Only paths that name an existing regular file are added. The local path is stored as the
     * PhotoItem's urlThumbnail and passed to the edit view's addCert with true.
     */
    private void addCert(String file_path)
    {

        File file = new File(file_path);
        if (file.isFile()) {

            PhotoItem photo = new PhotoItem();
            photo.urlThumbnail = file_path;
            _race_record_edit_view.addCert(photo, true);
        }
    }
    /**
     * Same check as addCert: the path must name an existing regular file. The item goes to the
     * edit view's addPhoto instead.
     */
    private void addPhoto(String file_path)
    {

        File file = new File(file_path);
        if (file.isFile()) {
            PhotoItem photo = new PhotoItem();
            photo.urlThumbnail = file_path;
            _race_record_edit_view.addPhoto(photo, true);
        }
    }

}
