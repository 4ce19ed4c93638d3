package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.datas.RaceItem;
import com.miviria.hikingmap.datas.RaceRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;
import com.miviria.hikingmap.views.utils.MessageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for a race result: which of the race's items was run, the official time, a description,
 * the finisher certificate and photos. Picking the certificate or a photo is left to the Event
 * listener, which hands the file back through addCert or addPhoto. updateRaceRecord copies the
 * form into the record.
 */
public class RaceRecordEditView {

    public interface Event {
        void addPhoto();

        void addCert();
    }

    Context _cxt;
    Event _evt;
    UserProfile _user;
    Race _race;
    RaceRecord _race_record;
    MWStringMgr _str_mgr;

    LinearLayout _root_view;
    BezelImageView _user_icon_img;
    TextView _user_name_txt;
    Spinner _race_item_spinner;
    TextView _official_time_txt;
    EditText _description_edit;
    ImageView _cert_img;
    ImageView _add_cert_img;
    LinearLayout _photo_layout;
    ImageView _add_photo_img;

    /**
     * The race items shown in the spinner, in its order.
     */
    ArrayList<RaceItem> _race_items = new ArrayList<>();
    long _official_time = 0;

    /**
     * The form is added to parent at once.
     */
    public RaceRecordEditView(LinearLayout parent, Event evt, UserProfile user, Race race, RaceRecord race_record, MWStringMgr str_mgr) {
        _cxt = parent.getContext();
        _evt = evt;
        _user = user;
        _race = race;
        _race_record = race_record;
        _str_mgr = str_mgr;

        _root_view = (LinearLayout) LayoutInflater.from(_cxt).inflate(R.layout.item_race_record_edit, parent, false);
        parent.addView(_root_view);

        findViews();
        initViews();
    }

    void findViews() {
        _user_icon_img = (BezelImageView) _root_view.findViewById(R.id.itemRaceRecordEdit_userIcon);
        _user_name_txt = (TextView) _root_view.findViewById(R.id.itemRaceRecordEdit_userName);
        _race_item_spinner = (Spinner) _root_view.findViewById(R.id.itemRaceRecordEdit_raceItem);
        _official_time_txt = (TextView) _root_view.findViewById(R.id.itemRaceRecordEdit_officialTime);
        _description_edit = (EditText) _root_view.findViewById(R.id.itemRaceRecordEdit_description);
        _cert_img = (ImageView) _root_view.findViewById(R.id.itemRaceRecordEdit_cert);
        _add_cert_img = (ImageView) _root_view.findViewById(R.id.itemRaceRecordEdit_addCert);
        _photo_layout = (LinearLayout) _root_view.findViewById(R.id.itemRaceRecordEdit_photos);
        _add_photo_img = (ImageView) _root_view.findViewById(R.id.itemRaceRecordEdit_addPhoto);
    }

    void initViews() {
        if (_user != null) {
            UtilsMgr.getImageLoader(_cxt).displayImage(_user.img_url, _user_icon_img, UtilsMgr.getDisplayOptions(), null);
            _user_name_txt.setText(_user.name);
        }

        /*
         * Race items: named as the race names them; the item the user planned is preselected.
         */
        ArrayList<String> item_names = new ArrayList<>();
        List<RaceItem> items = _race.getRaceItems();
        int preselect = 0;
        if (items != null) {
            for (RaceItem item : items) {
                if (item == null) continue;
                if (_race.getPlanedRaceItem() != null && item.getId().equals(_race.getPlanedRaceItem()._race_item_id)) {
                    preselect = _race_items.size();
                }
                _race_items.add(item);
                item_names.add(_race.getRaceItemString(item.getId()));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(_cxt, R.layout.sport_spinner_text, item_names);
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        _race_item_spinner.setAdapter(adapter);
        _race_item_spinner.setSelection(preselect);

        /*
         * Official time, picked as hours, minutes and seconds.
         */
        _official_time = _race_record._offical_time_interval;
        _official_time_txt.setText(_race_record.getOfficalTimeIntervalStr());
        _official_time_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOfficialTimeDlg();
            }
        });

        _description_edit.setText(_race_record._description);

        /*
         * Certificate and photos already in the record.
         */
        if (_race_record._cert != null) {
            showCert(_race_record._cert, true);
        } else {
            _cert_img.setVisibility(View.GONE);
        }
        for (int i = 0; i < _race_record.photoNum(); i++) {
            addPhotoView(_race_record._photos.get(i), true);
        }

        _add_cert_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_evt != null) _evt.addCert();
            }
        });
        _add_photo_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_evt != null) _evt.addPhoto();
            }
        });
    }

    /**
     * Sets the certificate, replacing an earlier one. is_local means the photo's thumbnail url is
     * a file path on the device.
     */
    public void addCert(PhotoItem photo, boolean is_local) {
        photo._is_cert = true;
        _race_record._cert = photo;
        showCert(photo, is_local);
    }

    /**
     * Adds a photo to the record and to the form. is_local means the photo's thumbnail url is a
     * file path on the device.
     */
    public void addPhoto(PhotoItem photo, boolean is_local) {
        _race_record.addPhoto(photo);
        addPhotoView(photo, is_local);
    }

    /**
     * Copies the chosen item, official time and description into the record. Returns null when the
     * race has no item to record the result for.
     */
    public RaceRecord updateRaceRecord() {
        int pos = _race_item_spinner.getSelectedItemPosition();
        if (pos < 0 || pos >= _race_items.size()) {
            return null;
        }
        _race_record._item_id = _race_items.get(pos).getId();
        _race_record._offical_time_interval = _official_time;
        _race_record._description = _description_edit.getText().toString().trim();
        return _race_record;
    }

    private void showCert(PhotoItem photo, boolean is_local) {
        _cert_img.setVisibility(View.VISIBLE);
        UtilsMgr.getImageLoader(_cxt).displayImage(photoUri(photo, is_local), _cert_img, UtilsMgr.getDisplayOptions(), null);
    }

    /**
     * Each photo gets a thumbnail; a tap on it asks whether to take the photo out again.
     */
    private void addPhotoView(final PhotoItem photo, boolean is_local) {
        final ImageView image = (ImageView) LayoutInflater.from(_cxt).inflate(R.layout.view_photo_item, _photo_layout, false);
        UtilsMgr.getImageLoader(_cxt).displayImage(photoUri(photo, is_local), image, UtilsMgr.getDisplayOptions(), null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemovePhoto(photo, image);
            }
        });
        _photo_layout.addView(image);
    }

    private String photoUri(PhotoItem photo, boolean is_local) {
        return is_local ? "file://" + photo.urlThumbnail : photo.urlThumbnail;
    }

    private void confirmRemovePhoto(final PhotoItem photo, final ImageView image) {
        MessageView msg_view = new MessageView(_cxt);
        msg_view.setMessage(R.string.confirm_to_remove_photo);

        FragmentTransaction ft = ((FragmentActivity) _cxt).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((FragmentActivity) _cxt).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SimpleDlg dlg = new SimpleDlg(_cxt);
        dlg.setTitle(R.string.photos);
        dlg.setView(msg_view.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                _race_record.removePhoto(photo);
                _photo_layout.removeView(image);
            }
        });
        dlg.show(ft, "simple_dlg_tag");
    }

    private void showOfficialTimeDlg() {
        final TimePickerView tpv = new TimePickerView(_cxt, false);
        tpv.setTime((int) (_official_time / 3600), (int) (_official_time / 60 % 60), (int) (_official_time % 60));

        FragmentTransaction ft = ((FragmentActivity) _cxt).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((FragmentActivity) _cxt).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SimpleDlg dlg = new SimpleDlg(_cxt);
        dlg.setTitle(R.string.time_interval);
        dlg.setView(tpv.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {
            @Override
            public void okClick(View view) {
                // The hour wheel ends at 23, so a result can be at most 23:59:59.
                _official_time = tpv.getHour() * 3600L + tpv.getMin() * 60L + tpv.getSec();
                _race_record._offical_time_interval = _official_time;
                _official_time_txt.setText(_race_record.getOfficalTimeIntervalStr());
            }
        });
        dlg.show(ft, "simple_dlg_tag");
    }
}
