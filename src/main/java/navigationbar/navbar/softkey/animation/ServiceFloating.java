/*
 * Runs as an accessibility service that puts two overlay windows on screen: an edge trigger panel,
 * created when the service connects if overlay permission exists, and a floating navigation panel,
 * created the first time showFloatingPanel is called. onServiceConnected sets the fields that the
 * public methods use and publishes a static instance, so other code can reach the service. Hiding
 * the floating panel goes through HideHandler messages. scheduleHide and the handler share the
 * hideScheduled flag, which keeps at most one delayed hide queued. An orientation change reloads
 * the trigger geometry from SettingsStore and, when autoHide is on, hides the floating panel at
 * once.
 */
package navigationbar.navbar.softkey.animation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import navigationbar.navbar.softkey.animation.delay.DelayPreference;
import navigationbar.navbar.softkey.animation.panel.BaseNavPanel;
import navigationbar.navbar.softkey.animation.panel.EdgeSwipeHandler;
import navigationbar.navbar.softkey.animation.panel.NavBarPanel;
import navigationbar.navbar.softkey.animation.util.SettingsStore;
import navigationbar.navbar.softkey.animation.util.ScreenUtils;

public class ServiceFloating extends AccessibilityService {
    /**
     * Set in onServiceConnected and cleared in onUnbind, so it is null while the service is not
     * bound.
     */
    private static ServiceFloating instance;
    private WindowManager windowManager;
    private DelayPreference delayConfig;
    private EdgeSwipeHandler navPanel;
    private BaseNavPanel floatingPanel;

    /**
     * landscape is passed to the trigger panel when it is created; autoHide decides whether an
     * orientation change forces a hide.
     */
    private boolean landscape, autoHide;
    /**
     * True while a delayed hide message is queued; the handler or a forced hide resets it.
     */
    private boolean hideScheduled = false;
    private HideHandler hideHandler;

    /**
     * Holds the service through a WeakReference so queued messages do not keep it reachable; the
     * message code is ignored, so any message hides the floating panel.
     */
    private static class HideHandler extends Handler {
        private WeakReference<ServiceFloating> floatingRef;

        HideHandler(ServiceFloating floating) {
            floatingRef = new WeakReference<>(floating);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the service has been collected, the message is dropped.
            ServiceFloating floating = floatingRef.get();
            if (floating == null)
                return;
            if (floating.floatingPanel != null)
                floating.floatingPanel.getRootView().setVisibility(View.GONE);
            // Cleared after hiding so the next non-forced scheduleHide can queue a hide again.
            floating.hideScheduled = false;
        }
    }

    public static ServiceFloating getInstance() {
        return instance;
    }

    /**
     * Requests focus events only, or no events at all, so onAccessibilityEvent receives focus
     * events only while this is enabled.
     */
    private void applyEventTypes(boolean enabled) {
        AccessibilityServiceInfo info = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info = getServiceInfo();
        }
        if (enabled) {
            info.eventTypes = AccessibilityEvent.TYPE_VIEW_FOCUSED;
        } else {
            info.eventTypes = 0;
        }
        setServiceInfo(info);
    }

    private boolean hasOverlayPermission() {
        // Before Android M the overlay permission is granted at install time, so only M and later
        // ask canDrawOverlays.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    private void createNavPanel() {
        navPanel = new EdgeSwipeHandler(this);
        navPanel.show(windowManager, landscape);
    }

    public void setHideDelay(int delayIndex) {
        delayConfig.setDelayIndex(delayIndex);
    }

    /**
     * A null argument leaves that dimension unchanged; for example (120, null, null) sets the
     * height and swipe threshold to 120 and keeps the width and x. Nothing happens if the trigger
     * panel was never created.
     */
    public void updatePanelLayout(Integer height, Integer width, Integer offsetX) {
        if (navPanel != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) navPanel.getTriggerView().getLayoutParams();
            if (height != null) {
                navPanel.setSwipeThreshold(height);
                params.height = height;
            }
            if (width != null) {
                params.width = width;
            }
            if (offsetX != null) {
                params.x = offsetX;
            }
            navPanel.updateLayout(windowManager, params);
        }
    }

    public void setServiceEventsEnabled(boolean enabled) {
        applyEventTypes(enabled);
    }

    public void refreshFloatingPanel() {
        if (floatingPanel != null) {
            floatingPanel.refresh();
        }
    }

    public void setAutoHide(boolean enabled) {
        autoHide = enabled;
    }
    
    public void refreshNavPanel() {

        if (navPanel != null) {
            navPanel.loadSettings();
        }
    }
    // force hides the panel now; otherwise hides it after the configured delay, if not already pending
    public void scheduleHide(boolean force) {
        if (force) {
            // Drops any pending delayed hide so it cannot fire later, then hides right away
            // through the same handler path.
            hideHandler.removeCallbacksAndMessages(null);
            hideScheduled = false;
            hideHandler.sendEmptyMessage(0);
        } else if (delayConfig.getDelayMillis() >= 0) {
            // With a 3000 ms delay, the first call queues a hide 3 s later; calls made before it
            // fires are ignored and do not restart the timer.
            if (!hideScheduled) {
                hideHandler.sendEmptyMessageDelayed(0, delayConfig.getDelayMillis());
                hideScheduled = true;
            }
        }
    }

    public void showFloatingPanel() {
        // Only the first call adds the view to the window manager; later calls make the existing
        // view visible again after a hide.
        if (floatingPanel == null) {
            floatingPanel = new NavBarPanel(this);
            windowManager.addView(floatingPanel.getRootView(), floatingPanel.createLayoutParams());
        } else {
            floatingPanel.getRootView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // hide the floating panel when a text input gets focus and the delay is set to -1
        try {
            // Loads the event's class by name in this process; a name that is not on this
            // classpath throws and is only logged.
            Class<?> clazz = Class.forName(event.getClassName().toString());
            if ((Editable.class.isAssignableFrom(clazz) || EditText.class.isAssignableFrom(clazz))
                    && delayConfig.getDelayMillis() == -1 && floatingPanel != null) {
                floatingPanel.getRootView().setVisibility(View.GONE);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each orientation has its own stored trigger height, width and x.
        if (ScreenUtils.isLandscape(getResources())) {
            landscape = true;
            updatePanelLayout(SettingsStore.getLandscapeTriggerHeight(this), SettingsStore.getLandscapeTriggerWidth(this), SettingsStore.getLandscapeTriggerX(this));
        } else {
            landscape = false;
            updatePanelLayout(SettingsStore.getPortraitTriggerHeight(this), SettingsStore.getPortraitTriggerWidth(this), SettingsStore.getPortraitTriggerX(this));
        }
        if (autoHide)
            scheduleHide(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the views this service added itself.
        if (navPanel != null)
            windowManager.removeView(navPanel.getTriggerView());
        if (floatingPanel != null)
            windowManager.removeView(floatingPanel.getRootView());
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        delayConfig = new DelayPreference(this);
        hideHandler = new HideHandler(this);
        autoHide = SettingsStore.isAutoHide(this);
        // Event types are applied before the permission check, so they take effect even when no
        // overlay can be shown.
        applyEventTypes(SettingsStore.isEventListeningEnabled(this));

        if (hasOverlayPermission()) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            landscape = ScreenUtils.isLandscape(getResources());
            createNavPanel();
        } else {
            // Without permission, windowManager and navPanel stay null, so updatePanelLayout and
            // refreshNavPanel do nothing.
            Toast.makeText(this, getString(R.string.Toast_allow_system_alert_first), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // After unbinding, getInstance returns null; returning false means onRebind will not be
        // called.
        instance = null;

        return false;
    }


}
