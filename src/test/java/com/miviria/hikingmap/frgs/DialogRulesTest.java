/*
 * Shows each dialog in a bare FragmentActivity under Robolectric and drives it through its views.
 * Each test then checks what the listener received and whether the dialog is still added. show and
 * click idle the main looper after every step, because fragment transactions and dismissals run as
 * posted main-thread work.
 */
package com.miviria.hikingmap.frgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;
import com.miviria.hikingmap.views.utils.FloatPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers that sign-out, discarding a record, joining a club and the distance goal rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogRulesTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "test");
        // Without idling, the show transaction has not yet run and getDialog would still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmDialogReportsLeftAsTrueAndRightAsFalse() {
        final List<Boolean> answers = new ArrayList<>();
        // Makes one fresh dialog per button; the answers list collects both results in click
        // order.
        for (int id : new int[]{R.id.dialogFragSimpleConfirm_left, R.id.dialogFragSimpleConfirm_right}) {
            SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
            dialog.setDisplayContent("Log out?", null, null);
            dialog.setConfirmListener(answers::add);
            show(dialog);
            click(dialog, id);
            // Either button dismisses the dialog.
            assertFalse(dialog.isAdded());
        }
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void passwordDialogLetsOnlyTheClubPasswordThrough() {
        final int[] passed = {0};
        DialogFragmentPassword dialog = new DialogFragmentPassword();
        dialog.setConfirmPassword(activity, "secret");
        dialog.setConfirmListener(() -> passed[0]++);
        show(dialog);
        EditText edit = dialog.getDialog().findViewById(R.id.dialogFragPassword_edit);

        // The comparison is case-sensitive: "Secret" is refused, the listener is not called and
        // the dialog stays open.
        edit.setText("Secret");
        click(dialog, R.id.dialogFragPassword_confirm);
        assertEquals(0, passed[0]);
        assertTrue(dialog.isAdded());

        edit.setText("secret");
        click(dialog, R.id.dialogFragPassword_confirm);
        assertEquals(1, passed[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void floatPickerKeepsOneDecimal() {
        FloatPickerView picker = new FloatPickerView(activity, 1);
        picker.setValue(5.3);
        // The int cast truncates, so this fails if getValue times 10 falls even slightly under 53.
        assertEquals(53, (int) (picker.getValue() * 10.0));
        picker.setValue(42.195);
        // 42.195 kept to one decimal is 42.2, and the zero delta demands that exact double.
        assertEquals(42.2, picker.getValue(), 0.0);
    }

    @Test
    public void simpleDialogRebuiltAfterARotationClosesInsteadOfCrashing() {
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        SimpleDlg dialog = new SimpleDlg(turned.get());
        dialog.setView(new TextView(turned.get()));
        dialog.show(turned.get().getSupportFragmentManager(), "test");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one. The fragment manager restores the
        // dialog, which must then close itself, leaving no fragment tagged "test".
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("test"));
    }
}
