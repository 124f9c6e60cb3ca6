/*
 * Robolectric tests for the accessibility service that draws a trigger strip and a navigation bar
 * as overlay windows. connect binds and connects the service, and windows reads the views held by
 * the shadow window manager. In that list the trigger is the first window, and the bar, added on
 * its first show, is the last. swipe sends a bare DOWN and UP pair. These static helpers are
 * shared with MainActivityTest. Settings meant to be read at connection are stored before
 * connecting, and @After unbinds so the static instance does not leak into the next test.
 */
package navigationbar.navbar.softkey.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.time.Duration;
import java.util.List;

import navigationbar.navbar.softkey.animation.delay.DelayPreference;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceFloatingTest.ShadowServiceWithInfo.class)
public class ServiceFloatingTest {
    /** Keeps the service info, which a phone hands in from the service's XML. */
    @Implements(AccessibilityService.class)
    public static class ShadowServiceWithInfo extends ShadowAccessibilityService {
        /**
         * Starts as an empty info; setServiceInfo replaces it and getServiceInfo hands back that
         * same object, so a test can read the eventTypes the service set.
         */
        private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

        @Implementation
        protected AccessibilityServiceInfo getServiceInfo() {
            return info;
        }

        @Implementation
        protected void setServiceInfo(AccessibilityServiceInfo info) {
            this.info = info;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Binds and connects the service, as the system does once it is enabled. */
    static ServiceFloating connect(boolean overlayAllowed) {
        // Set before building because connecting checks the overlay permission: without it, the
        // service only shows a toast and adds no window.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        ServiceFloating service = Robolectric.buildService(ServiceFloating.class).create().bind().get();
        // onServiceConnected is called by hand after binding, in the order the system uses; idle
        // then runs whatever the connection posted to the main looper.
        service.onServiceConnected();
        idle();
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<View> windows(ServiceFloating service) {
        // The shadow keeps views in the order they were added and drops them when they are
        // removed, which is what the window counts below depend on.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    static View trigger(ServiceFloating service) {
        // The trigger is added at connection, before any bar, so it sits at index 0.
        return windows(service).get(0);
    }

    static void swipe(View view, float fromY, float toY, int toolType) {
        // Only DOWN and UP are sent, with no MOVE, so the gesture is judged by the y of those two
        // events alone; x stays 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            // A single pointer whose tool type can be set, so the stylus-only filter can be
            // exercised.
            properties.toolType = toolType;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.y = action == MotionEvent.ACTION_DOWN ? fromY : toY;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1,
                    new MotionEvent.PointerProperties[]{properties},
                    new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** Swipes up on the default 40px trigger, past its quarter, and returns the bar. */
    static View showBar(ServiceFloating service) {
        // 500 to 489 moves 11px, just past the 10px quarter of the 40px trigger; exactly 10px does
        // not show the bar, as the swipe test checks.
        swipe(trigger(service), 500, 489, MotionEvent.TOOL_TYPE_FINGER);
        List<View> windows = windows(service);
        // The bar is the last window, whether it was just added or is the existing one shown
        // again.
        return windows.get(windows.size() - 1);
    }

    static List<Integer> actions(ServiceFloating service) {
        // Global actions the service performed, in order, as recorded by the shadow.
        return ((ShadowAccessibilityService) Shadow.extract(service)).getGlobalActionsPerformed();
    }

    private ServiceFloating service;

    @After
    public void unbind() {
        // onUnbind clears ServiceFloating.getInstance(), so a connected service cannot reach the
        // next test's activity.
        if (service != null)
            service.onUnbind(null);
    }

    @Test
    public void connectingAddsTheTriggerSizedFromThePortraitSettings() {
        // Stored before connecting so the trigger is built from them; the default configuration is
        // portrait.
        SettingsStore.setPortraitTriggerHeight(context, 120);
        SettingsStore.setPortraitTriggerWidth(context, 300);
        SettingsStore.setPortraitTriggerX(context, 10);
        service = connect(true);

        assertSame(service, ServiceFloating.getInstance());
        assertEquals(1, windows(service).size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) trigger(service).getLayoutParams();
        assertEquals(120, params.height);
        assertEquals(300, params.width);
        assertEquals(10, params.x);
    }

    @Test
    public void swipeUpPastAQuarterOfTheTriggerShowsTheBar() {
        service = connect(true);
        // 10px is exactly a quarter of 40, and it must not add a window.
        swipe(trigger(service), 500, 490, MotionEvent.TOOL_TYPE_FINGER);
        assertEquals(1, windows(service).size());

        View bar = showBar(service);
        assertEquals(2, windows(service).size());
        // After scheduleHide(true) and a plain idle, with no time advanced, the bar is gone;
        // showing it again reuses the same view rather than adding a third window.
        service.scheduleHide(true);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertSame(bar, showBar(service));
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void buttonsPerformBackHomeRecentsSwappedByTheSettingAndThenHide() {
        service = connect(true);
        View bar = showBar(service);
        // In the unswapped order, start is back, home is home and end is recents.
        bar.findViewById(R.id.IB_button_start).performClick();
        bar.findViewById(R.id.IB_button_home).performClick();
        bar.findViewById(R.id.IB_button_end).performClick();
        // After the swap, start performs recents and end performs back, and start shows the
        // recents icon.
        SettingsStore.setButtonsSwapped(context, true);
        service.refreshFloatingPanel();
        bar.findViewById(R.id.IB_button_start).performClick();
        bar.findViewById(R.id.IB_button_end).performClick();

        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_BACK), actions(service));
        assertEquals(R.drawable.ic_sysbar_recent,
                shadowOf(((android.widget.ImageButton) bar.findViewById(R.id.IB_button_start)).getDrawable()).getCreatedFromResId());
        // The default delay index 5 is 3000 ms, so the bar is hidden by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void longPressesToggleSplitScreenOnRecentsAndOpenTheStorePageFromHome() {
        service = connect(true);
        View bar = showBar(service);
        // A long press on back records nothing, while recents toggles split screen, so only one
        // action is listed.
        bar.findViewById(R.id.IB_button_start).performLongClick();
        bar.findViewById(R.id.IB_button_end).performLongClick();
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), actions(service));

        // A long press on home starts a view intent for the store page instead of performing a
        // global action.
        bar.findViewById(R.id.IB_button_home).performLongClick();
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("http://play.google.com/store/apps/details"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void swipeDownOverAQuarterOfThe48dpBarHidesIt() {
        // xhdpi means density 2.0, so the 48dp bar is 96px and its quarter is 24px.
        service = connect(true);
        SettingsStore.setPortraitTriggerHeight(context, 40);
        View bar = showBar(service);
        // The bar's own height comes from 48dp, independent of the 40px trigger height.
        assertEquals(96, bar.getLayoutParams().height);

        // A 24px drag is exactly a quarter and keeps the bar; 25px hides it.
        swipe(bar, 100, 124, MotionEvent.TOOL_TYPE_FINGER);
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        swipe(bar, 100, 125, MotionEvent.TOOL_TYPE_FINGER);
        idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void delayedHideIsQueuedOnceAndNotPushedBack() {
        // Index 3 maps to 1500 ms.
        SettingsStore.setDelayIndex(context, 3);
        service = connect(true);
        View bar = showBar(service);
        // The second click comes 1000 ms after the first, yet the bar still hides 1500 ms after
        // the first click, so the pending hide is not restarted.
        bar.findViewById(R.id.IB_button_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        bar.findViewById(R.id.IB_button_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void delayOptionsMapToMillis() {
        // Index 0 gives -1, index 1 gives 0, and index 8 also gives -1.
        DelayPreference delay = new DelayPreference(context);
        int[] millis = new int[9];
        for (int index = 0; index < millis.length; index++)
            millis[index] = delay.indexToMillis(index);
        assertArrayEquals(new int[]{-1, 0, 1000, 1500, 2000, 3000, 4000, 5000, -1}, millis);
    }

    @Test
    public void focusedTextInputHidesTheBarWhenTheDelayIsNever() {
        SettingsStore.setEventListeningEnabled(context, true);
        // Index 0 is the option this test's name calls never, so the hide here must come from the
        // focus event alone.
        SettingsStore.setDelayIndex(context, 0);
        service = connect(true);
        assertEquals(AccessibilityEvent.TYPE_VIEW_FOCUSED, service.getServiceInfo().eventTypes);
        View bar = showBar(service);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // A focused Button is not text input and leaves the bar shown; an EditText hides it.
        event.setClassName("android.widget.Button");
        service.onAccessibilityEvent(event);
        assertEquals(View.VISIBLE, bar.getVisibility());
        event.setClassName("android.widget.EditText");
        service.onAccessibilityEvent(event);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void rotationTakesTheLandscapeTriggerAndHidesTheBar() {
        SettingsStore.setLandscapeTriggerHeight(context, 60);
        SettingsStore.setLandscapeTriggerWidth(context, 700);
        SettingsStore.setLandscapeTriggerX(context, 30);
        SettingsStore.setAutoHide(context, true);
        service = connect(true);
        View bar = showBar(service);

        // The qualifiers change the resources' configuration, but the service only learns of it
        // through the explicit onConfigurationChanged call.
        RuntimeEnvironment.setQualifiers("+land");
        service.onConfigurationChanged(service.getResources().getConfiguration());
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) trigger(service).getLayoutParams();
        assertEquals(60, params.height);
        assertEquals(700, params.width);
        assertEquals(30, params.x);
        // Auto-hide is on, so the rotation also hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void destroyRemovesBothWindowsAndUnbindClearsTheInstance() {
        service = connect(true);
        showBar(service);
        // onDestroy removes both the trigger and the bar, but only onUnbind clears the static
        // instance.
        service.onDestroy();
        assertTrue(windows(service).isEmpty());
        service.onUnbind(null);
        assertNull(ServiceFloating.getInstance());
    }

    @Test
    public void stylusOnlyIgnoresFingers() {
        SettingsStore.setStylusOnly(context, true);
        service = connect(true);
        // A finger swipe far past the quarter is ignored, while the same swipe with a stylus adds
        // the bar.
        swipe(trigger(service), 500, 400, MotionEvent.TOOL_TYPE_FINGER);
        assertEquals(1, windows(service).size());
        swipe(trigger(service), 500, 400, MotionEvent.TOOL_TYPE_STYLUS);
        assertEquals(2, windows(service).size());
    }

    @Test
    public void withoutOverlayPermissionOnlyTheToastShows() {
        service = connect(false);
        // With overlays refused, the service shows this toast and adds neither window.
        assertEquals(context.getString(R.string.Toast_allow_system_alert_first), ShadowToast.getTextOfLatestToast());
        assertTrue(windows(service).isEmpty());
    }

    @Test
    public void rippleIsWhiteOnADarkBarAndGrayOnALightOne() {
        service = connect(true);
        View bar = showBar(service);
        // By ColorUtils.isDark's weights, the default black (luminance 0) is dark and gives a
        // white ripple. Yellow, at 0.299·255 + 0.587·255 ≈ 226, is above 128, so after a refresh
        // the ripple turns gray.
        assertEquals(Color.WHITE, rippleColor(bar));
        SettingsStore.setBackgroundColor(context, Color.YELLOW);
        service.refreshFloatingPanel();
        assertEquals(Color.GRAY, rippleColor(bar));
    }

    private static int rippleColor(View bar) {
        // Reads the colour of the mask layer, which a RippleDrawable built with a mask exposes
        // under android.R.id.mask.
        RippleDrawable ripple = (RippleDrawable) bar.findViewById(R.id.IB_button_home).getBackground();
        return ((ColorDrawable) ripple.findDrawableByLayerId(android.R.id.mask)).getColor();
    }
}
