/*
 * Collects a reason for reporting a named user. setReportUserName must run before the dialog is
 * shown, since its context builds the header text and the confirm warning. The listener is
 * optional and receives the trimmed reason after the dialog closes, while Cancel closes it with no
 * callback.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * Asks why a user is being reported. Confirm with an empty reason only shows a warning and keeps
 * the dialog open; otherwise the dialog closes and the reason goes to onConfirmReport.
 */
public class DialogFragmentReportUser extends DialogFragment {

    public interface DialogListener {
        void onConfirmReport(String message);
    }

    /**
     * Used for string lookups and toasts; it is null until setReportUserName runs.
     */
    private Context mContext;
    private String userName;
    private DialogListener dialogListener;

    public void setReportUserName(Context context, String name) {
        mContext = context;
        userName = name;
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.dialogfrag_report_user, container, false);
        TextView textViewName = v.findViewById(R.id.dialogFragReportUser_name);
        final EditText editMessage = v.findViewById(R.id.dialogFragReportUser_message);
        Button buttonConfirm = v.findViewById(R.id.dialogFragReportUser_confirm);
        Button buttonCancel = v.findViewById(R.id.dialogFragReportUser_cancel);

        // The header is the report label, a colon and the name, built once when the view is
        // created.
        textViewName.setText(mContext.getString(R.string.home_more_report_user) + ": " + userName);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a reason of only spaces or line breaks count as empty, and the
                // reason is passed on without its outer whitespace.
                String message = editMessage.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(mContext, mContext.getString(R.string.dlg_msg_description_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only with a non-empty reason; the dialog is dismissed before the
                // listener receives it.
                dismiss();
                if (dialogListener != null)
                    dialogListener.onConfirmReport(message);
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
