/*
 * Fills the form from the given shoes, or for a new pair leaves the fields empty and ticks the
 * in-use box, then waits for the complete button. saveShoes checks the fields and writes them into
 * the given object, or into a fresh one with starting values. It then shows the loading layer and
 * runs UpdateShoesTask. The given object is changed before the task runs, so it holds the new
 * values whatever the result, and only success leaves the page.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.UpdateShoesTask;
import com.miviria.hikingmap.utils.consts.PageConsts;

/**
 * Adds a pair of shoes (no argument) or edits the given one: brand, model and whether it is in
 * use. Saving sends it to the server and goes back to the shoes list, which reloads.
 */
public class ShoesEditFragmentNew extends MWFragment {
    private static final String TAG = "ShoesEditFragmentNew";

    private Context mContext;
    /**
     * Null when adding; set only by the one-argument newInstance.
     */
    private Shoes mShoes;

    private TextView textViewTitle;
    private EditText editBrand;
    private EditText editModel;
    private CheckBox checkBoxStatus;
    private TextView textViewComplete;
    private LinearLayout layoutLoading;

    public static ShoesEditFragmentNew newInstance() {
        return new ShoesEditFragmentNew();
    }

    public static ShoesEditFragmentNew newInstance(Shoes shoes) {
        ShoesEditFragmentNew fragment = new ShoesEditFragmentNew();
        fragment.mShoes = shoes;
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_SHOESEDIT;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_shoes_edit_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textViewTitle = view.findViewById(R.id.fragShoesEditNew_title);
        editBrand = view.findViewById(R.id.fragShoesEditNew_brand);
        editModel = view.findViewById(R.id.fragShoesEditNew_model);
        checkBoxStatus = view.findViewById(R.id.fragShoesEditNew_status);
        textViewComplete = view.findViewById(R.id.fragShoesEditNew_complete);
        layoutLoading = view.findViewById(R.id.fragShoesEditNew_loading);

        if (mShoes == null) {
            textViewTitle.setText(R.string.user_shoes_add_shoes);
            // A new pair starts as in use.
            checkBoxStatus.setChecked(true);
        } else {
            textViewTitle.setText(R.string.tab_shoes_edit);
            // The shoes must have a model, since brand and name are read from it.
            editBrand.setText(mShoes.getModel().getBrandName());
            editModel.setText(mShoes.getModel().getName());
            checkBoxStatus.setChecked(mShoes.isDuty());
        }

        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShoes();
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

    private void saveShoes() {
        // Trimmed, so text of only spaces counts as empty and the save stops with a message.
        String brand = editBrand.getText().toString().trim();
        String model = editModel.getText().toString().trim();
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)) {
            ((MWMainActivity) getActivity()).showMsg(R.string.error_message_shall_not_empty);
            return;
        }
        Shoes shoes = mShoes;
        if (shoes == null) {
            shoes = new Shoes();
            // Time.month is zero based (January is 0) and goes to setOwnerDate as it is; the date
            // is today's in the device time zone.
            Time t = new Time();
            t.setToNow();
            shoes.setOwnerDate(t.year, t.month, t.monthDay);
            // A new pair starts with no distance, no description and not as the default.
            shoes.setInitDist("0.00");
            shoes.setDefault(false);
            shoes.setDescription("");
        }
        shoes.getModel().setBrandName(brand);
        shoes.getModel().setName(model);
        // Example: an existing default pair saved with the box cleared is sent as out of use and
        // no longer default.
        shoes.setDuty(checkBoxStatus.isChecked());
        // Shoes out of use cannot stay the default pair.
        if (!checkBoxStatus.isChecked()) {
            shoes.setDefault(false);
        }

        // The loading layer stays until the task calls back.
        layoutLoading.setVisibility(View.VISIBLE);
        UpdateShoesTask task = new UpdateShoesTask(mContext, shoes);
        task.setTaskCallback(new UpdateShoesTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, Shoes shoes) {
                // Hidden before the activity check, so it is cleared even when the page is
                // leaving.
                layoutLoading.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                // On failure the page stays with the form filled in, so the save can be tried
                // again.
                if (success) {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_success);
                    getActivity().onBackPressed();
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                }
            }
        });
        task.execute();
    }
}
