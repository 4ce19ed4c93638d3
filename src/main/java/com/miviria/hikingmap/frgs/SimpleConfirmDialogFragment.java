/*
 * Shows an untitled dialog with a text and two buttons. The texts come from setDisplayContent, and
 * the answer goes to a ConfirmListener; answer dismisses the dialog first and then calls the
 * listener.
 */
package com.miviria.hikingmap.frgs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * A message with two buttons. The left one (confirm by default) reports true, the right one
 * (cancel by default) reports false; either closes the dialog. Closing it any other way reports
 * nothing.
 */
public class SimpleConfirmDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void onClick(boolean isConfirmed);
    }

    private String content;
    private String leftText;
    private String rightText;
    private ConfirmListener confirmListener;

    /**
     * A null button text keeps the default label.
     */
    public void setDisplayContent(String content, String leftText, String rightText) {
        // These are read only in onCreateView, so they must be set before the dialog is shown;
        // later changes have no effect on a built view.
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the window gets content, so it runs first. Color 0 is
        // fully transparent, so the dialog's own window background is not drawn.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_simple_confirm, container, false);
        TextView textViewContent = v.findViewById(R.id.dialogFragSimpleConfirm_content);
        Button buttonLeft = v.findViewById(R.id.dialogFragSimpleConfirm_left);
        Button buttonRight = v.findViewById(R.id.dialogFragSimpleConfirm_right);

        // A null content leaves the text view empty.
        textViewContent.setText(content);
        if (leftText != null)
            buttonLeft.setText(leftText);
        if (rightText != null)
            buttonRight.setText(rightText);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(true);
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(false);
            }
        });
        return v;
    }

    /**
     * The dialog is dismissed before the listener runs. With no listener set, the tap only closes
     * it.
     */
    private void answer(boolean confirmed) {
        dismiss();
        if (confirmListener != null)
            confirmListener.onClick(confirmed);
    }
}
