/*
 * Lets the user pick a default bike, or none, from a single-choice list, and saves the choice.
 * setBikeArray must be called before the dialog is shown: it stores the context and bikes and
 * builds the labels. Row 0 of the labels is the "no default" entry, and row n is bike n-1.
 * onCreateView shows the labels with the current default checked. Tapping the complete layout runs
 * updateDefaultBike, which removes or sets the default through a task and then sends
 * PREF_REFRESH_BIKES through LocalBroadcastManager.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Bike;
import com.miviria.hikingmap.frgs.utils.RemoveDefaultBikeTask;
import com.miviria.hikingmap.frgs.utils.SetDefaultBikeTask;

import java.util.ArrayList;
import java.util.List;

public class DialogFragmentBikes extends DialogFragment {

    private static final String TAG = DialogFragmentBikes.class.getSimpleName();

    private Context mContext;

    LinearLayout layoutComplete;

    ListView listView;

    private List<String> arrayBike;

    private ArrayList<Bike> tempBikes;

    /**
     * List position of the current default; it stays 0, the "no default" row, unless setBikeArray
     * finds a match.
     */
    private int indexOfDefault = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NORMAL;
        int theme = 0;
        final boolean virgin = savedInstanceState == null;
        // Read before super.onCreate and applied again only on a fresh creation, as in the other
        // dialog.
        final boolean setShowsDia = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (virgin) {
            setShowsDialog(setShowsDia);
        }
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialog_default_bike, container, false);

        layoutComplete = v.findViewById(R.id.dialogDefaultBike_complete);
        listView = v.findViewById(R.id.dialogDefaultBike_list);

        layoutComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDefaultBike();
            }
        });

        ArrayAdapter adapter2 = new ArrayAdapter<String>(mContext, R.layout.picker_textview, R.id.pickerText, arrayBike);
        listView.setAdapter(adapter2);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking the current default gives updateDefaultBike a starting position to compare the
        // user's choice against.
        listView.setItemChecked(indexOfDefault, true);
        return v;
    }

    private void updateDefaultBike() {
        int selection = listView.getCheckedItemPosition();
        // An unchanged choice just closes the dialog, and no task runs.
        if (selection == indexOfDefault) {
            dismiss();
            return;
        }

        // Row 0 clears the default. The refresh broadcast is sent even when removal fails, while
        // the set branch below sends it only on success.
        if (selection == 0) {
            RemoveDefaultBikeTask task = new RemoveDefaultBikeTask(mContext);
            task.setTaskCallback(new RemoveDefaultBikeTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    sendBroadcastRefreshShoes();
                    dismiss();
                }
            });
            task.execute();
        } else {
            // Positions are shifted by the leading "no default" row, so list position 2 maps to
            // tempBikes index 1.
            Bike selectedBike = tempBikes.get(selection - 1);
            SetDefaultBikeTask task = new SetDefaultBikeTask(mContext, selectedBike);
            task.setTaskCallback(new SetDefaultBikeTask.TaskCallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    if (isSuccess) {
                        sendBroadcastRefreshShoes();
                    }
                    dismiss();
                }
            });
            task.execute();
        }
    }

    public void setBikeArray(Context context, ArrayList<Bike> defaultBike, ArrayList<Bike> bikes) {
        mContext = context;
        tempBikes = bikes;

        // 0 stands for no default; the getId() > 0 test below keeps a bike with id 0 from matching
        // it.
        long defId = 0;

        // Only the first entry of defaultBike is used; a null or empty list leaves defId at 0.
        if (defaultBike != null && defaultBike.size() > 0)
            defId = defaultBike.get(0).getId();

        arrayBike = new ArrayList<>();
        arrayBike.add(mContext.getString(R.string.tab_no_choose_default_bike));
        // Example: bikes with ids 3 and 5 and a default with id 5 give the labels [no default,
        // bike 3, bike 5] and indexOfDefault 2. If ids repeat, the last match wins.
        for (int i = 0; i < bikes.size(); i++) {
            Bike bike = bikes.get(i);
            if (bike.getId() > 0 && bike.getId() == defId)
                indexOfDefault = i + 1;

            String name = bike.getName();
            arrayBike.add(name);
        }
    }

    private void sendBroadcastRefreshShoes() {
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_BIKES");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
