package com.miviria.hikingmap.views.dlgs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miviria.hikingmap.R;

/**
 * Dialog that wraps a caller-supplied view with a title and OK/Cancel buttons. OK closes the dialog
 * and hands the view to the onOKClick callback so the caller can read what was entered; Cancel
 * just closes it. Every close, OK included, reaches the onDismiss callback. Unless setChangeSize(false)
 * is called, the window takes the standard pop-up size (dlg_pop_width x dlg_pop_height).
 */
public class SimpleDlg extends DialogFragment {

    public interface onOKClick {
        void okClick(View v);
    }

    public interface onDismiss {
        void onDismiss();
    }

    Context _cxt;
    TextView _title_txt;
    RelativeLayout _child_layout;
    Button _ok_btn, _cancel_btn;
    int _title_res = 0;
    View _child_view = null;
    boolean _change_size = true;
    onOKClick _on_click;
    onDismiss _on_dismiss;

    public SimpleDlg(Context cxt) {
        _cxt = cxt;
    }

    /** The form that the system rebuilds the dialog with, after a rotation or a restore. */
    public SimpleDlg() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt dialog has lost the caller's view and callbacks, so it closes.
        if (savedInstanceState != null)
            dismissAllowingStateLoss();
    }

    public void setTitle(int resId) {
        _title_res = resId;
        if (_title_txt != null)
            _title_txt.setText(resId);
    }

    public void setView(View v) {
        _child_view = v;
    }

    public void setChangeSize(boolean change) {
        _change_size = change;
    }

    public void setOnOkClick(onOKClick onEvent) {
        _on_click = onEvent;
    }

    public void setOnDismiss(onDismiss onEvent) {
        _on_dismiss = onEvent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dlg_simple, container, false);
        _title_txt = (TextView) v.findViewById(R.id.title_txt);
        _child_layout = (RelativeLayout) v.findViewById(R.id.child_layout);
        _ok_btn = (Button) v.findViewById(R.id.action_btn);
        _cancel_btn = (Button) v.findViewById(R.id.cancel_btn);

        if (_title_res != 0)
            _title_txt.setText(_title_res);

        if (_child_view != null) {
            // A view shown before may still sit in the layout of an earlier dialog.
            if (_child_view.getParent() != null)
                ((ViewGroup) _child_view.getParent()).removeView(_child_view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            _child_layout.addView(_child_view, layoutParams);
        }

        _ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDlg.this.dismiss();
                if (_on_click != null)
                    _on_click.okClick(_child_view);
            }
        });
        _cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDlg.this.dismiss();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(0));
        win.setGravity(Gravity.CENTER);
        if (_change_size) {
            win.setLayout(getResources().getDimensionPixelSize(R.dimen.dlg_pop_width),
                    getResources().getDimensionPixelSize(R.dimen.dlg_pop_height));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_on_dismiss != null)
            _on_dismiss.onDismiss();
    }

    @Override
    public void onDestroyView() {
        // A View can have only one parent; detaching lets the caller show the same view again.
        if (_child_layout != null && _child_view != null)
            _child_layout.removeView(_child_view);
        super.onDestroyView();
    }
}
