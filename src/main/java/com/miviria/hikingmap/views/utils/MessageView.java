package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

/**
 * Not a View itself: a message text, exposed by getView(), to be shown inside a dialog.
 */
public class MessageView {
    Context _cxt;
    LinearLayout _parent_view;
    TextView _message_txt;

    public MessageView(Context cxt) {
        _cxt = cxt;
        LayoutInflater inflate = LayoutInflater.from(cxt);
        _parent_view = (LinearLayout) inflate.inflate(R.layout.view_message, null);
        _message_txt = (TextView) _parent_view.findViewById(R.id.viewMessage_text);
    }

    public void setMessage(int resId) {
        _message_txt.setText(resId);
    }

    public LinearLayout getView() {
        return _parent_view;
    }
}
