/*
 * Asks the user to enable location in a borderless dialog with two buttons. Each button closes the
 * dialog and then reports the choice to the listener set through setupLocationListener. With no
 * listener set, either button only closes the dialog.
 */
package com.miviria.hikingmap.frgs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * Explains that recording needs the location and asks to turn it on. Either button closes the
 * dialog and tells the LocationListener which one was chosen.
 */
public class DialogFragmentRequestLocation extends DialogFragment {

    /**
     * One method is called per button press; neither is called if the dialog is dismissed with the
     * back key.
     */
    public interface LocationListener {
        void turnOn();

        void cancel();
    }

    /**
     * Null until setupLocationListener runs; as a plain field it is not kept if the system
     * recreates the dialog.
     */
    private LocationListener locationListener;

    public void setupLocationListener(LocationListener listener) {
        this.locationListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_request_location, container, false);
        Button buttonTurnOn = v.findViewById(R.id.dialogFragRequestLocation_turnOn);
        Button buttonCancel = v.findViewById(R.id.dialogFragRequestLocation_cancel);

        buttonTurnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback always follows dismiss, the same order the Cancel button uses.
                dismiss();
                if (locationListener != null)
                    locationListener.turnOn();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (locationListener != null)
                    locationListener.cancel();
            }
        });
        return v;
    }
}
