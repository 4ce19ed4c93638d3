/*
 * Prompts for one line of text in a borderless dialog, with an optional label above the field and
 * an optional hint inside it. The caller sets the label, hint and listener before showing it.
 * onCreateView reads them once, so later setter calls do not change a dialog already on screen. OK
 * passes the raw, untrimmed text.
 */
package com.miviria.hikingmap.frgs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * A label, one text field and OK/Cancel. OK closes the dialog and hands the text, possibly empty,
 * to enterFinished; Cancel closes it and calls cancel.
 */
public class DialogFragmentEditText extends DialogFragment {

    public interface EnterListener {
        void enterFinished(String enterContent);

        void cancel();
    }

    /**
     * Null hides the label view entirely; an empty string keeps the label visible but blank.
     */
    private String contentText;
    /**
     * Null leaves whatever hint the layout itself defines.
     */
    private String contentHint;
    private EnterListener enterListener;

    public void setContentText(String text) {
        this.contentText = text;
    }

    public void setContentHint(String hint) {
        this.contentHint = hint;
    }

    public void setEnterListener(EnterListener listener) {
        this.enterListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_simple_edittext, container, false);
        TextView textViewContent = v.findViewById(R.id.dialogFragEditText_content);
        final EditText editText = v.findViewById(R.id.dialogFragEditText_edit);
        Button buttonOk = v.findViewById(R.id.dialogFragEditText_ok);
        Button buttonCancel = v.findViewById(R.id.dialogFragEditText_cancel);

        // Without a label the field stands alone.
        if (contentText != null)
            textViewContent.setText(contentText);
        else
            textViewContent.setVisibility(View.GONE);
        if (contentHint != null)
            editText.setHint(contentHint);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs. The text is neither trimmed
                // nor checked, so an empty field yields "" and "  a " arrives unchanged.
                dismiss();
                if (enterListener != null)
                    enterListener.enterFinished(editText.getText().toString());
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the comment, password and report dialogs, Cancel here also notifies the
                // listener, so a caller can tell a cancel apart from an empty entry.
                dismiss();
                if (enterListener != null)
                    enterListener.cancel();
            }
        });
        return v;
    }
}
