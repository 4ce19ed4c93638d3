/*
 * Composite menu view that inflates view_group_more_function into itself and turns presses on its
 * five radio buttons into calls on a registered ViewClickListener. Every button gets the same
 * touch handler. Pressing checks the button so the radio group records it, and releasing
 * dispatches on the group's checked id. Both release and cancel clear the check, so the buttons
 * act as momentary push buttons rather than a lasting selection. With no listener set, presses
 * only toggle the checked state.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.R;

public class GroupMoreFunctionView extends RelativeLayout {
    private static final String TAG = GroupMoreFunctionView.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;

    private RelativeLayout layoutMoreFrame;
    private RadioButton radioButtonMember;
    private RadioButton radioButtonInvite;
    private RadioButton radioButtonLeave;
    private RadioButton radioButtonSetup;
    private RadioButton radioButtonNotification;
    private RadioGroup radioGroupMore;

    private ViewClickListener listener = null;

    /**
     * The two-argument constructor lets the view be declared in XML. The layout is inflated with
     * this as parent before findViews, because the lookups search the inflated children.
     */
    public GroupMoreFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.inflate(getContext(), R.layout.view_group_more_function, this);

        mContext = context;
        findViews();

        initViews();
    }

    /**
     * There is one callback per button; functionClick chooses which one fires from the checked
     * button's id.
     */
    public interface ViewClickListener {
        void member();
        void invite();
        void setup();
        void notifySetup();
        void leaveClub();
    }

    public void setOnViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    private void findViews() {
        layoutMoreFrame = (RelativeLayout)findViewById(R.id.viewGroupMoreFunction_frame);

        radioButtonMember = (RadioButton)findViewById(R.id.viewGroupMoreFunction_buttonMember);
        radioGroupMore = (RadioGroup)findViewById(R.id.viewGroupMoreFunction_radioGroup);
        radioButtonInvite = (RadioButton)findViewById(R.id.viewGroupMoreFunction_buttonInvite);
        radioButtonLeave= (RadioButton)findViewById(R.id.viewGroupMoreFunction_buttonLeaveClub);
        radioButtonSetup = (RadioButton)findViewById(R.id.viewGroupMoreFunction_buttonSetup);
        radioButtonNotification = (RadioButton)findViewById(R.id.viewGroupMoreFunction_notification);
    }

    private void initViews() {
        setTouchHandle(radioButtonMember);
        setTouchHandle(radioButtonInvite);
        setTouchHandle(radioButtonSetup);
        setTouchHandle(radioButtonLeave);
        setTouchHandle(radioButtonNotification);
    }

    /////////////////////////////////////////////////////

    private void setTouchHandle(final RadioButton button) {
        button.setOnTouchListener(new RadioButton.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        button.setChecked(true);
                        break;
                    // There is no break: after dispatching, UP falls through into the CANCEL
                    // branch so the check is cleared in both cases, and a cancelled touch never
                    // reaches functionClick.
                    case MotionEvent.ACTION_UP:
                        functionClick();
                    case MotionEvent.ACTION_CANCEL:
                        button.setChecked(false);
                        radioGroupMore.clearCheck();
                        break;
                }

                // Returning true consumes the touch, so the RadioButton's own click handling does
                // not run and its checked state is only what this handler sets.
                return true;
            }
        });
    }

    private void functionClick() {
        if(listener != null) {
            // This depends on ACTION_DOWN having checked a button beforehand; if the group reports
            // no checked id (-1), no case matches and nothing is called.
            switch (radioGroupMore.getCheckedRadioButtonId()) {
                case R.id.viewGroupMoreFunction_buttonInvite:
                    listener.invite();
                    break;
                case R.id.viewGroupMoreFunction_buttonSetup:
                    listener.setup();
                    break;
                case R.id.viewGroupMoreFunction_buttonLeaveClub:
                    listener.leaveClub();
                    break;
                case R.id.viewGroupMoreFunction_buttonMember:
                    listener.member();
                    break;
                case R.id.viewGroupMoreFunction_notification:
                    listener.notifySetup();
                    break;
            }
        }
    }
}
