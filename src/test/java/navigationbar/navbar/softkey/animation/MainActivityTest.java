/*
 * Robolectric tests that start the settings screen from its launcher intent. They check that each
 * control lands in SettingsStore and, with a connected service, changes the running bar. They
 * reuse ServiceFloatingTest's static helpers to connect the service, swipe the trigger and read
 * the performed global actions, plus its shadow so the service info round-trips. A test that
 * connects the service keeps it in the field, so the @After method unbinds it and the static
 * instance is cleared before the next test.
 */
package navigationbar.navbar.softkey.animation;

import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.actions;
import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.connect;
import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.showBar;
import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.swipe;
import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.trigger;
import static navigationbar.navbar.softkey.animation.ServiceFloatingTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.larswerkman.holocolorpicker.ColorPicker;

import java.time.Duration;
import java.util.List;

import navigationbar.navbar.softkey.animation.util.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceFloatingTest.ShadowServiceWithInfo.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceFloating service;

    @After
    public void unbind() {
        if (service != null)
            service.onUnbind(null);
    }

    /** Opens the screen from the launcher intent, as the home screen does. */
    private MainActivity open() {
        // Resolving through the package manager also checks the manifest: the assertion fails if
        // the launcher entry is not MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible. The
        // pending transactions are then run so that dialogs shown in onCreate can be found by tag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        activity.getFragmentManager().executePendingTransactions();
        return activity;
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void pickedColourIsStoredAndColoursTheRunningBar() {
        // Hiding the description keeps its dialog out of the way, and red is stored so the
        // picker's starting colour can be checked.
        SettingsStore.setDescriptionHidden(context, true);
        SettingsStore.setBackgroundColor(context, Color.RED);
        service = connect(true);
        View bar = showBar(service);
        MainActivity activity = open();
        assertNull(dialog(activity, "accessibility_error"));

        activity.findViewById(R.id.But_background_color).performClick();
        activity.getFragmentManager().executePendingTransactions();
        View picker = dialog(activity, "color_picker").getDialog().findViewById(R.id.picker);
        assertEquals(Color.RED, ((ColorPicker) picker).getOldCenterColor());
        ((ColorPicker) picker).setColor(Color.BLUE);
        // The expected value is whatever the picker reports after setColor, not the constant
        // itself.
        int picked = ((ColorPicker) picker).getColor();
        dialog(activity, "color_picker").getDialog().findViewById(R.id.But_setting_change_color).performClick();

        assertEquals(picked, SettingsStore.getBackgroundColor(context));
        assertEquals(picked, ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void descriptionChoiceIsStoredOnlyByItsDismissButton() {
        MainActivity activity = open();
        DialogFragment description = dialog(activity, "description");
        assertTrue(description.getDialog().isShowing());
        description.getDialog().findViewById(R.id.CTV_close_description).performClick();
        // Closing the dialog without its dismiss button must not store the choice, even after the
        // first click.
        description.dismiss();
        assertFalse(SettingsStore.isDescriptionHidden(context));

        // A new launch shows the description again; this time the dismiss button stores the flag,
        // and a third launch shows no dialog.
        description = dialog(open(), "description");
        description.getDialog().findViewById(R.id.CTV_close_description).performClick();
        description.getDialog().findViewById(R.id.But_dismiss_description).performClick();
        assertTrue(SettingsStore.isDescriptionHidden(context));
        assertNull(dialog(open(), "description"));
    }

    @Test
    public void withoutTheServiceTheErrorDialogOpensAccessibilitySettings() {
        // No service is connected in this test, so the error dialog is present.
        MainActivity activity = open();
        dialog(activity, "accessibility_error").getDialog().findViewById(R.id.But_go_to_accessibility).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachControlIsStoredAndReachesTheRunningService() {
        SettingsStore.setDescriptionHidden(context, true);
        service = connect(true);
        MainActivity activity = open();

        // With stylus-only on, a finger swipe of 100px, far past a quarter of the trigger, must
        // add no bar window.
        int windowCount = windows(service).size();
        activity.findViewById(R.id.CB_stylus_only).performClick();
        swipe(trigger(service), 500, 400, MotionEvent.TOOL_TYPE_FINGER);
        assertEquals(windowCount, windows(service).size());
        activity.findViewById(R.id.CB_stylus_only).performClick();
        View bar = showBar(service);

        ((Spinner) activity.findViewById(R.id.SP_hide_delay)).setSelection(3);
        // The spinner's selection reaches the listener only when the main looper runs; with the
        // service running, the service stores the index.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, SettingsStore.getDelayIndex(context));
        activity.findViewById(R.id.CB_swap_buttons).performClick();
        // Once swapped, the start button performs recents instead of back.
        bar.findViewById(R.id.IB_button_start).performClick();
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_RECENTS), actions(service));
        // Index 3 is 1500 ms, so the bar is hidden once that much time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.CB_hide_on_text_input).performClick();
        // Turning on hiding for text input makes the service subscribe to focus events.
        assertEquals(AccessibilityEvent.TYPE_VIEW_FOCUSED, service.getServiceInfo().eventTypes);

        showBar(service);
        activity.findViewById(R.id.CB_auto_hide).performClick();
        // With auto-hide on, a configuration change hides the shown bar.
        service.onConfigurationChanged(service.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());

        ((SeekBar) activity.findViewById(R.id.SB_trigger_height)).setProgress(100);
        // The portrait key is used because Robolectric's default configuration is portrait, and
        // the trigger window takes the same height at once.
        assertEquals(100, SettingsStore.getPortraitTriggerHeight(context));
        assertEquals(100, trigger(service).getLayoutParams().height);
        // Stylus-only was clicked twice, so it ends off while the other three stay on.
        assertTrue(SettingsStore.isButtonsSwapped(context) && SettingsStore.isAutoHide(context)
                && SettingsStore.isEventListeningEnabled(context) && !SettingsStore.isStylusOnly(context));
    }
}
