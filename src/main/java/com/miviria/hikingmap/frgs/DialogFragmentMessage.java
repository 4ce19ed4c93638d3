/*
 * Shows a text message in a borderless dialog with a single OK button, which closes the dialog and
 * then notifies an optional listener. The text and listener are set before showing, and the
 * content is copied into the view once, in onCreateView.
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
 * A message with one OK button. OK closes it and tells the optional MessageReadListener.
 */
public class DialogFragmentMessage extends DialogFragment {

    /**
     * Called after OK dismisses the dialog; it is not called when the dialog is closed by other
     * means, such as the back key.
     */
    public interface MessageReadListener {
        void messageReadDone();
    }

    private String content;
    private MessageReadListener messageReadListener;

    public void setDisplayContent(String content) {
        this.content = content;
    }

    public void setMessageReadListener(MessageReadListener listener) {
        this.messageReadListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_message, container, false);
        TextView textViewContent = v.findViewById(R.id.dialogFragMessage_content);
        Button buttonOk = v.findViewById(R.id.dialogFragMessage_ok);

        // A null content leaves the view empty, since a TextView shows nothing for null text.
        textViewContent.setText(content);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (messageReadListener != null)
                    messageReadListener.messageReadDone();
            }
        });
        return v;
    }
}
