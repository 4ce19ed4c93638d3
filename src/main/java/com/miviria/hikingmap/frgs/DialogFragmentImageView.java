/*
 * Shows one drawable from the app's resources in a borderless dialog that closes on any tap. The
 * resource is set through setupContentResource before the dialog is shown.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * Shows one drawable resource; tapping it or outside closes the dialog.
 */
public class DialogFragmentImageView extends DialogFragment {

    private Context mContext;
    /**
     * Read once in onCreateView; changing it afterwards does not update a dialog already on
     * screen.
     */
    private int contentRes;

    public void setupContentResource(Context context, int res) {
        mContext = context;
        contentRes = res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches cancel the dialog, and taps on the image dismiss it through the listener
        // below.
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialogfrag_simple_image, container, false);
        ImageView imageView = v.findViewById(R.id.dialogFragImageView_image);
        imageView.setImageResource(contentRes);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
