/*
 * Displays one image from a URL in a borderless dialog that closes on any tap. setupImageUrl must
 * be called before the dialog is shown, because the context it stores is used to get the image
 * loader when the view is built.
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
import com.miviria.hikingmap.utils.UtilsMgr;

/**
 * Shows a remote image, loaded through the shared image loader; tapping it or outside closes the
 * dialog.
 */
public class DialogFragmentImage extends DialogFragment {

    /**
     * Only used to obtain the image loader; it is null until setupImageUrl runs.
     */
    private Context mContext;
    private String imageUrl;

    public void setupImageUrl(Context context, String url) {
        mContext = context;
        imageUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Touching outside the image cancels the dialog, and the click listener below handles taps
        // on the image itself.
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialogfrag_simple_image_2, container, false);
        ImageView imageView = v.findViewById(R.id.dialogFragImage_image);
        UtilsMgr.getImageLoader(mContext).displayImage(imageUrl, imageView, UtilsMgr.getDisplayOptions(), null);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
