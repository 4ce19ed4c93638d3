/*
 * Shows a borderless, untitled comment box and passes its trimmed text to a listener set by the
 * caller. setDialogListener should be called before the dialog is shown; without a listener, Send
 * still closes the dialog and the text is discarded.
 */
package com.miviria.hikingmap.frgs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * A comment field with Send and Cancel. Send with text closes the dialog and hands the text to
 * leaveComment; with an empty field it does nothing.
 */
public class DialogFragmentComment extends DialogFragment {

    /**
     * Receives the comment only when the user sends a non-blank one; Cancel never calls it.
     */
    public interface DialogListener {
        void leaveComment(String text);
    }

    private DialogListener dialogListener;

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is turned off here because a window feature has to be requested before the
        // dialog gets its content, which the DialogFragment sets from the view returned below.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_comment, container, false);
        final EditText editComment = v.findViewById(R.id.dialogFragComment_edit);
        Button buttonSend = v.findViewById(R.id.dialogFragComment_send);
        Button buttonCancel = v.findViewById(R.id.dialogFragComment_cancel);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming comes first, so a field of only spaces counts as empty and outer spaces
                // never reach the listener; "  hi " is sent as "hi".
                String text = editComment.getText().toString().trim();
                if (TextUtils.isEmpty(text))
                    return;
                dismiss();
                if (dialogListener != null)
                    dialogListener.leaveComment(text);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
