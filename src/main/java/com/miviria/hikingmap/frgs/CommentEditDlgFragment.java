/*
 * Provides a centered dialog with a title, a caller-supplied child view and OK and cancel buttons.
 * Callers configure it through the setters before it is shown. onCreateView applies the title and
 * child view. onResume applies window size, visibility flags, background and the tap-to-dismiss
 * listener, so most setters take effect on the next resume rather than at once. Only setTitle and
 * setView also update views that already exist. OK dismisses the dialog and then passes the child
 * view to the onOKClick listener.
 */
package com.miviria.hikingmap.frgs;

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

public class CommentEditDlgFragment extends DialogFragment {

    public interface onOKClick{
        void okClick(View v);
    }

    Button _ok_btn, _cancel_btn;
    RelativeLayout _act_btn_layout, _child_layout, _comment_edit_layout;
    TextView _title_txt;
    public static final String TAG = "comment_edit_dlg_tag";
    String _title_str = "";
    /**
     * When true, a tap on the comment_edit_layout root dismisses the dialog; onResume attaches
     * that listener.
     */
    boolean _is_other_area_click_back = false;
    /**
     * -1 marks a background that was never set. _is_background_change guards its use, so calling
     * setDlgBackgroundResource(-1) changes nothing.
     */
    int _background_resource = -1;
    boolean _is_background_change = false;
    View _child_view = null;
    boolean _hide_title = false;
    boolean _hide_act = false;

    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so by default both the window and the child
     * view fill their parent.
     */
    int _window_width = -1;
    int _window_height = -1;
    int _view_width = -1;
    int _view_height = -1;
    onOKClick _on_click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int style = DialogFragment.STYLE_NORMAL;
        int theme = 0;
        // getShowsDialog is read before super.onCreate and applied again only on a fresh creation;
        // on restore, the saved state decides.
        final boolean isVirgin = savedInstanceState == null;
        final boolean setShowsDia = getShowsDialog();
        super.onCreate(savedInstanceState);
        if (isVirgin) {
            setShowsDialog(setShowsDia);
        }
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must run before the dialog gets its content, which is why the title bar
        // is removed before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.fragdlg_comment_edit, container, false);
        _title_txt = (TextView)v.findViewById(R.id.title_txt);
        _child_layout = (RelativeLayout)v.findViewById(R.id.child_layout);
        _act_btn_layout = (RelativeLayout) v.findViewById(R.id.act_btn_layout);
        _ok_btn = (Button)v.findViewById(R.id.action_btn);
        _cancel_btn = (Button)v.findViewById(R.id.cancel_btn);
        _comment_edit_layout = (RelativeLayout)v.findViewById(R.id.comment_edit_layout);

        if (_title_str.length() > 0){
            _title_txt.setText(_title_str);
        }

        // custom view
        if (_child_view != null && _child_layout != null){
            _child_layout.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_view_width, _view_height);
            // -1 is RelativeLayout.TRUE, so the child view is centered in child_layout.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            _child_layout.removeView(_child_view);
            _child_layout.addView(_child_view, layoutParams);
        }


        _ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first; the listener then receives _child_view, the view
                // given to setView.
                CommentEditDlgFragment.this.dismiss();
                if (_on_click != null)
                    _on_click.okClick(_child_view);

            }
        });
        _cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel pops the activity's back stack immediately instead of calling dismiss.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return v;
    }

    /**
     * title must be non-null, because its length is read. Before the view exists, the text is only
     * stored; onCreateView then applies it, and an empty title leaves the layout's own text in
     * place.
     */
    public void setTitle(String title){
        _title_str = title;

        if (_title_txt != null){
            if(title.length() > 0){
                _title_txt.setText(_title_str);
            }else{
                _title_txt.setText("");
            }
        }
    }

    public void setWindowSize(int w, int h){
        _window_width = w;
        _window_height = h;
    }
    public void setViewSize(int view_w, int view_h){
        _view_width = view_w;
        _view_height = view_h;
    }

    public void setHideTitle(boolean hide){
        _hide_title = hide;
    }

    public void setHideActLayout(boolean hide){
        _hide_act = hide;
    }

    public void setDlgBackgroundResource(int res){
        if(_background_resource != res){
            _background_resource = res;
            _is_background_change = true;
        }
    }

    public void setOtherAreaClickBack(boolean is_back){
        _is_other_area_click_back = is_back;
    }

    /**
     * If the layout already exists, the new view is swapped in at once using the current view
     * size; otherwise onCreateView adds it. Call setViewSize first, because the layout params are
     * built from it at this moment.
     */
    public void setView(View v){
        _child_view = v;
        if (_child_layout != null){
            _child_layout.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_view_width, _view_height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            _child_layout.addView(_child_view, layoutParams);
        }
    }

    public View getChildView(){
        return _child_view;
    }

    public void setOnOkClick(onOKClick onEvent){
        _on_click = onEvent;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window win = getDialog().getWindow();
        // Size and transparent background are applied on every resume, once the dialog window
        // exists. With the defaults the window fills the available space, and the layout's own
        // background shows through.
        win.setLayout(_window_width, _window_height);
        win.setBackgroundDrawable(new ColorDrawable(0));
        win.setGravity(Gravity.CENTER);

        if (_act_btn_layout != null){
            if(!_hide_act){
                _act_btn_layout.setVisibility(View.VISIBLE);
            }else{
                _act_btn_layout.setVisibility(View.GONE);
            }
        }

        if (_title_txt != null){
            if(!_hide_title){
                _title_txt.setVisibility(View.VISIBLE);
            }else{
                _title_txt.setVisibility(View.GONE);
            }
        }

        if (_comment_edit_layout != null){
            if (_is_background_change){
                _comment_edit_layout.setBackgroundResource(_background_resource);
            }

            if (_is_other_area_click_back){
                _comment_edit_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommentEditDlgFragment.this.dismiss();
                    }
                });
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The child view is supplied by the caller and held in a field. Removing it from
        // child_layout here lets it be added to another parent later, which Android refuses while
        // the view still has a parent.
        if (_child_layout != null && _child_view != null){
            _child_layout.removeView(_child_view);
        }

    }

}
