/*
 * Loads the bike list with GetOwnerBikesTask on each resume and on each PREF_REFRESH_BIKES local
 * broadcast, keeps the last loaded list in bikes, and turns it into adapter rows with buildRows.
 * personalId decides ownership: null means the signed-in user's list, which is the only one
 * showing the add button and reacting to taps. A tap on the choose row opens DialogFragmentBikes
 * with the in-use and default bikes. Other taps, and the add button, open an edit dialog whose
 * save sends a new Bike through UpdateBikeTask and reloads the list on success. The receiver lives
 * only between onResume and onPause, so refreshes arrive only while the screen is shown.
 */
package com.miviria.hikingmap.frgs;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterBikeNew;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.frgs.utils.GetOwnerBikesTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.UpdateBikeTask;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

/**
 * The bikes of the signed-in user (no argument) or of the user whose id is given: a row to
 * choose the default bike (DialogFragmentBikes), then the bikes in use and the retired ones. On
 * the own list, the add button and a tap on a bike edit it (name, in use) through the server;
 * "PREF_REFRESH_BIKES" reloads the list.
 */
public class BikesFragment extends MWFragment {
    private static final String TAG = "BikesFragment";

    private Context mContext;
    /**
     * Null means the signed-in user's own list; any id shows that user's bikes read-only.
     */
    private String personalId = null;

    private ImageView imageViewAdd;
    private LinearLayout layoutLoading;
    private RecyclerView recyclerView;
    private AdapterBikeNew adapterBike;
    private ArrayList<Bike> bikes = new ArrayList<>();

    /**
     * Reloads the whole list from the server; it is registered only while the fragment is resumed.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBikes();
        }
    };

    public BikesFragment() {
    }

    /**
     * The id goes into the arguments as well as the field, because only the arguments survive when
     * the system recreates the fragment. A null id stores null and so still gives the own list.
     */
    public static BikesFragment newInstance(String personalId) {
        BikesFragment fragment = new BikesFragment();
        fragment.personalId = personalId;
        Bundle args = new Bundle();
        args.putString("personalId", personalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MY_BIKES;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Restores personalId from the arguments after recreation, when the field set by
        // newInstance is gone.
        if (getArguments() != null) {
            personalId = getArguments().getString("personalId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_bikes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imageViewAdd = view.findViewById(R.id.fragBikes_add);
        layoutLoading = view.findViewById(R.id.fragBikes_loading);
        recyclerView = view.findViewById(R.id.fragBikes_recyclerView);

        // The adapter starts empty; rows arrive only through loadBikes.
        adapterBike = new AdapterBikeNew(mContext, new ArrayList<Bike>());
        adapterBike.setupAdapterListener(new AdapterBikeNew.AdapterListener() {
            @Override
            public void onSelect(Bike bike) {
                // On another user's list the rows are read-only, so taps do nothing.
                if (!isOwn()) {
                    return;
                }
                // Only the choose row built in buildRows carries header type 0. Every bike row
                // carries -1, 1 or 2 and opens the edit dialog.
                if (bike.getHeaderType() == 0) {
                    chooseDefaultBike();
                } else {
                    editBike(bike);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterBike);

        if (isOwn()) {
            imageViewAdd.setVisibility(View.VISIBLE);
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editBike(null);
                }
            });
        } else {
            imageViewAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Registered before the first load, so a refresh broadcast sent while that load runs still
        // triggers another load.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(refreshReceiver, new IntentFilter(MwPref.PREF_REFRESH_BIKES));
        loadBikes();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(refreshReceiver);
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private boolean isOwn() {
        return personalId == null;
    }

    private void loadBikes() {
        // The loading overlay is hidden again in the callback, whether the load succeeded or not.
        layoutLoading.setVisibility(View.VISIBLE);
        GetOwnerBikesTask task = new GetOwnerBikesTask(mContext, personalId);
        task.setTaskCallback(new GetOwnerBikesTask.TaskCallback() {
            @Override
            public void onFinish(boolean bSuccess, ArrayList<Bike> list) {
                layoutLoading.setVisibility(View.GONE);
                // A failed or empty result keeps the rows already shown. A fragment no longer
                // attached to an activity ignores the result.
                if (!bSuccess || list == null || getActivity() == null) {
                    return;
                }
                // Kept so that chooseDefaultBike works on the last successfully loaded list.
                bikes = list;
                adapterBike.add(buildRows(list), true);
            }
        });
        task.execute();
    }

    /**
     * On the own list a first row (header type 0), named after the default bike, opens the
     * default-bike choice; then the bikes in use and the retired ones, each section's first row
     * carrying its header (1 and 2).
     */
    private ArrayList<Bike> buildRows(ArrayList<Bike> list) {
        ArrayList<Bike> rows = new ArrayList<>();
        if (isOwn()) {
            Bike chooseRow = new Bike();
            chooseRow.setHeaderType(0);
            chooseRow.setName(getString(R.string.tab_choose_default_bike));
            // If several bikes are marked default, the last one in the list names the row. With
            // none, the row keeps the "choose default bike" text.
            for (Bike bike : list) {
                if (bike.isDefault()) {
                    chooseRow.setName(bike.getName());
                }
            }
            rows.add(chooseRow);
        }
        ArrayList<Bike> active = new ArrayList<>();
        ArrayList<Bike> retired = new ArrayList<>();
        for (Bike bike : list) {
            // Cleared first so that only the first bike of each section shows a header. For
            // example, duty tags [A=1, B=0, C=1] give active [A, C] and retired [B]. A gets header
            // 1, B gets 2 and C gets -1, so the rows are choose, A, C, B.
            bike.setHeaderType(-1);
            // Any duty tag other than 1 counts as retired.
            if (bike.getDutyTag() == 1) {
                active.add(bike);
            } else {
                retired.add(bike);
            }
        }
        if (active.size() > 0) {
            active.get(0).setHeaderType(1);
        }
        if (retired.size() > 0) {
            retired.get(0).setHeaderType(2);
        }
        rows.addAll(active);
        rows.addAll(retired);
        return rows;
    }

    private void chooseDefaultBike() {
        // The dialog gets two lists: bikes in use to choose from, and the current defaults, of
        // which there may be none or several.
        ArrayList<Bike> active = new ArrayList<>();
        ArrayList<Bike> defaults = new ArrayList<>();
        for (Bike bike : bikes) {
            if (bike.getDutyTag() == 1) {
                active.add(bike);
            }
            if (bike.isDefault()) {
                defaults.add(bike);
            }
        }
        DialogFragmentBikes dialog = new DialogFragmentBikes();
        dialog.setBikeArray(mContext, defaults, active);
        dialog.show(getChildFragmentManager(), DialogFragmentBikes.class.getSimpleName());
    }

    /** A null bike adds a new one, bought today. */
    private void editBike(final Bike bike) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit_bike, null);
        final EditText editName = v.findViewById(R.id.dialogEditBike_name);
        final CheckBox checkBoxDuty = v.findViewById(R.id.dialogEditBike_duty);
        if (bike != null) {
            editName.setText(bike.getName());
            checkBoxDuty.setChecked(bike.getDutyTag() == 1);
        } else {
            // A new bike starts as in use.
            checkBoxDuty.setChecked(true);
        }
        new AlertDialog.Builder(mContext)
                .setTitle(bike == null ? R.string.item_add_new_bike : R.string.home_title_my_bikes)
                .setView(v)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = editName.getText().toString().trim();
                        // The name is trimmed, so a blank or whitespace-only name shows a message
                        // and sends nothing.
                        if (TextUtils.isEmpty(name)) {
                            ((MWMainActivity) mContext).showMsg(R.string.error_message_shall_not_empty);
                            return;
                        }
                        // An existing bike is edited on a copy, so a failed save leaves the list as it was.
                        Bike edited = new Bike();
                        if (bike != null) {
                            // Keeping the id makes the save update the existing bike. Buy date and
                            // distance are carried over because the dialog does not edit them.
                            edited.setId(bike.getId());
                            edited.setBuyDate(bike.getBuyDate());
                            edited.setDistance(bike.getDistance());
                        } else {
                            // The buy date is in seconds since the epoch, not milliseconds.
                            edited.setBuyDate(System.currentTimeMillis() / 1000);
                        }
                        edited.setName(name);
                        edited.setDutyTag(checkBoxDuty.isChecked() ? 1 : 0);
                        saveBike(edited);
                    }
                })
                .show();
    }

    private void saveBike(Bike bike) {
        // The overlay stays visible until the server answers. The list is then reloaded whole
        // rather than patched, so the rows show what the server stored.
        layoutLoading.setVisibility(View.VISIBLE);
        UpdateBikeTask task = new UpdateBikeTask(mContext, bike);
        task.setTaskCallback(new UpdateBikeTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, Bike bike) {
                layoutLoading.setVisibility(View.GONE);
                // Once the fragment is detached, neither the reload nor the message is attempted.
                if (getActivity() == null) {
                    return;
                }
                if (status) {
                    loadBikes();
                } else {
                    ((MWMainActivity) getActivity()).showMsg(R.string.save_failed);
                }
            }
        });
        task.execute();
    }
}
