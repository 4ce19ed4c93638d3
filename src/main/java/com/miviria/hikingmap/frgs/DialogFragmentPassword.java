/*
 * Gates joining a club behind a password prompt. Before showing, the caller stores the expected
 * password and a context with setConfirmPassword, and a listener with setConfirmListener. Confirm
 * compares the typed text with the expected one: on a mismatch it warns with a toast, and
 * otherwise it closes the dialog and calls the listener. The checkbox switches the field between
 * masked and plain display.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * Asks for a club's password before joining. Only the exact password closes the dialog and calls
 * onConfirmPass; anything else shows a mismatch warning and keeps it open.
 */
public class DialogFragmentPassword extends DialogFragment {

    public interface ConfirmListener {
        void onConfirmPass();
    }

    private Context mContext;
    /**
     * The expected value; if it is null, no typed text can match, because the field's text is
     * never null.
     */
    private String password;
    private ConfirmListener confirmListener;

    public void setConfirmPassword(Context context, String password) {
        mContext = context;
        this.password = password;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_password, container, false);
        final EditText editPassword = v.findViewById(R.id.dialogFragPassword_edit);
        CheckBox checkBoxShow = v.findViewById(R.id.dialogFragPassword_show);
        Button buttonConfirm = v.findViewById(R.id.dialogFragPassword_confirm);
        Button buttonCancel = v.findViewById(R.id.dialogFragPassword_cancel);

        checkBoxShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // TYPE_CLASS_TEXT has to stay in the flags for the variation to take effect;
                // checked shows the characters and unchecked masks them.
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text; for a five-character entry the selection becomes 5.
                editPassword.setSelection(editPassword.getText().length());
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comparison is exact, with no trimming and case-sensitive, so with password
                // "abc" the entries "abc " and "ABC" both fail and the dialog stays open.
                if (!TextUtils.equals(editPassword.getText().toString(), password)) {
                    // mContext is only set by setConfirmPassword, so that method has to run before
                    // Confirm can be pressed.
                    Toast.makeText(mContext, mContext.getString(R.string.dlg_msg_password_not_match), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (confirmListener != null)
                    confirmListener.onConfirmPass();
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
