/*
 * Edits the signed-in user's profile and sends it to the server. The profile is read from MwPref
 * into the form on view creation. A birthday dialog and an image chooser change the profile or the
 * picked photo in place. Saving copies the form back into the profile, runs UpdateUserInfoTask
 * with the profile and the optional new photo path, and the task's callback decides the message,
 * whether the photo replaces the stored one, and whether to go back.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.UpdateUserInfoTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.ios.GdFile;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Edits the signed-in user's profile: picture, name, birthday, gender, height, weight, maximum
 * heart rate and distance unit. Saving sends the whole profile to the server, reads it back into
 * the prefs and goes back; a new picture becomes the user's picture once the server took it.
 */
public class PersonalEditFragment extends MWFragment {
    private static final String TAG = "PersonalEditFragment";

    private Context mContext;
    private MwPref mwPref;
    private UserProfile profile;
    private String newPhotoPath = null;

    private LinearLayout layoutBack;
    private TextView textViewComplete;
    private LinearLayout layoutLoading;
    private BezelImageView imageViewPhoto;
    private EditText editName;
    private TextView textViewBirthday;
    private Spinner spinnerGender;
    private EditText editHeight;
    private EditText editWeight;
    private EditText editMaxHeartRate;
    private Spinner spinnerUnit;

    @Override
    public int msgId() {
        return 0x51400;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        // The host must be MWMainActivity, since the prefs are taken from it here and it is cast
        // to it on resume, pause and save.
        super.onAttach(context);
        mContext = context;
        mwPref = ((MWMainActivity) context).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_personal_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutBack = view.findViewById(R.id.personalEditFrag_back);
        textViewComplete = view.findViewById(R.id.personalEditFrag_complete);
        layoutLoading = view.findViewById(R.id.personalEditFrag_loading);
        imageViewPhoto = view.findViewById(R.id.personalEditFrag_photo);
        editName = view.findViewById(R.id.personalEditFrag_name);
        textViewBirthday = view.findViewById(R.id.personalEditFrag_birthday);
        spinnerGender = view.findViewById(R.id.personalEditFrag_gender);
        editHeight = view.findViewById(R.id.personalEditFrag_height);
        editWeight = view.findViewById(R.id.personalEditFrag_weight);
        editMaxHeartRate = view.findViewById(R.id.personalEditFrag_maxHeartRate);
        spinnerUnit = view.findViewById(R.id.personalEditFrag_unit);

        spinnerGender.setAdapter(ArrayAdapter.createFromResource(mContext, R.array.genders, android.R.layout.simple_spinner_dropdown_item));
        spinnerUnit.setAdapter(ArrayAdapter.createFromResource(mContext, R.array.distance_units, android.R.layout.simple_spinner_dropdown_item));

        profile = mwPref.getUserProfile();
        // With no stored profile the form starts from an empty one, which save then fills and
        // sends.
        if (profile == null) {
            profile = new UserProfile();
        }
        showProfile();

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        textViewBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
        imageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.app_name)), Consts.REQ_CODE_PICK_IMAGE);
            }
        });
        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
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

    private void showProfile() {
        // The stored picture is shown only if its file exists and decodes to a bitmap that is not
        // recycled; otherwise the layout's default image stays.
        if (GdFile.isFileExist(mwPref.getUserImagePath())) {
            BitmapDrawable bmd = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
            if (bmd != null && bmd.getBitmap() != null && !bmd.getBitmap().isRecycled()) {
                imageViewPhoto.setImageDrawable(bmd);
            }
        }
        editName.setText(profile.name);
        showBirthday();
        // Gender ids start at 1, in the order of R.array.genders.
        if (profile.gender >= 1 && profile.gender <= spinnerGender.getCount()) {
            spinnerGender.setSelection(profile.gender - 1);
        }
        editHeight.setText(formatNumber(profile.height));
        editWeight.setText(formatNumber(profile.weight));
        // A heart rate of 0 or less is shown as an empty field.
        editMaxHeartRate.setText(profile.maxHeartRate > 0 ? String.valueOf(profile.maxHeartRate) : "");
        // Unit 1 is km and 2 is miles, in the order of R.array.distance_units.
        if (profile.unit >= 1 && profile.unit <= spinnerUnit.getCount()) {
            spinnerUnit.setSelection(profile.unit - 1);
        }
    }

    private void showBirthday() {
        if (profile.b_year > 0) {
            // Example: year 1985, month 3, day 7 shows as 1985/03/07. A year of 0 means no
            // birthday is set.
            textViewBirthday.setText(String.format(Locale.US, "%04d/%02d/%02d", profile.b_year, profile.b_month, profile.b_day));
        } else {
            textViewBirthday.setText(R.string.birthday_default);
        }
    }

    private String formatNumber(double value) {
        // Values of 0 or less show as empty. Whole numbers drop the fraction, so 70.0 shows "70"
        // while 70.5 shows "70.5".
        if (value <= 0) {
            return "";
        }
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private void pickBirthday() {
        // With no birthday set the dialog opens on January 1, 1990. DatePickerDialog months run 0
        // to 11, hence the -1 here and the +1 in onDateSet.
        int year = profile.b_year > 0 ? profile.b_year : 1990;
        int month = profile.b_month > 0 ? profile.b_month - 1 : 0;
        int day = profile.b_day > 0 ? profile.b_day : 1;
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                // Only the in-memory profile changes; nothing is stored until save succeeds.
                profile.b_year = y;
                profile.b_month = m + 1;
                profile.b_day = d;
                showBirthday();
            }
        }, year, month, day).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Consts.REQ_CODE_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // The picked content is copied into a temp file first, since the chooser returns a content
        // URI rather than a path.
        String temp = mwPref.getTempImagePath("profile_pick.jpg");
        if (temp == null) {
            return;
        }
        try (InputStream in = mContext.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(temp)) {
            if (in == null) {
                return;
            }
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | SecurityException e) {
            // On a read or permission error the earlier photo, if any, is kept.
            Log.e(TAG, "onActivityResult: " + e);
            return;
        }
        // The path returned by createNewImage is what gets uploaded and displayed. If it is null,
        // nothing changes.
        String path = mwPref.createNewImage(temp);
        if (path != null) {
            newPhotoPath = path;
            BitmapDrawable bmd = (BitmapDrawable) BitmapDrawable.createFromPath(path);
            if (bmd != null) {
                imageViewPhoto.setImageDrawable(bmd);
            }
        }
    }

    private void saveProfile() {
        String name = editName.getText().toString().trim();
        // An empty name after trimming stops the save with a message, and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            ((MWMainActivity) getActivity()).showMsg(R.string.error_message_shall_not_empty);
            return;
        }
        profile.name = name;
        // Spinner positions are 0-based, so +1 gives back the 1-based ids that showProfile reads.
        profile.gender = spinnerGender.getSelectedItemPosition() + 1;
        profile.height = parseNumber(editHeight, profile.height);
        profile.weight = parseNumber(editWeight, profile.weight);
        // The parsed value is truncated, so "180.7" becomes 180.
        profile.maxHeartRate = (int) parseNumber(editMaxHeartRate, profile.maxHeartRate);
        profile.unit = spinnerUnit.getSelectedItemPosition() + 1;
        if (profile.uid == null) {
            profile.uid = mwPref.getUid();
        }

        // The loading layer stays up until the task's callback.
        layoutLoading.setVisibility(View.VISIBLE);
        UpdateUserInfoTask task = new UpdateUserInfoTask(mContext, profile, newPhotoPath);
        task.setTaskCallback(new UpdateUserInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean success) {
                // The loading layer is hidden before the activity check, so it is cleared even
                // when the fragment has been detached.
                layoutLoading.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                if (success) {
                    // The picked photo replaces the stored one only after the server accepted the
                    // update; on failure the old picture stays.
                    if (newPhotoPath != null) {
                        mwPref.replaceNewImage(newPhotoPath);
                    }
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_success);
                    getActivity().onBackPressed();
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                }
            }
        });
        task.execute();
    }

    /** An empty entry keeps the old value; an unreadable one too. */
    private double parseNumber(EditText editText, double old) {
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return old;
        }
        try {
            // Double.parseDouble accepts only a dot as the decimal separator, so "72,5" keeps the
            // old value.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return old;
        }
    }
}
