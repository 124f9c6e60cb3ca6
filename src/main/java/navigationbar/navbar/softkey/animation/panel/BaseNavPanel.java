/*
 * Holds the shared behaviour of a floating three-button navigation bar driven by an accessibility
 * service. The constructor loads the swap and stylus settings. It then has the subclass build its
 * views, set icons and colours, and wire touch handling. Last, it attaches click and long-click
 * handlers that turn presses into global actions on the service. refresh re-reads the settings and
 * reapplies icons and colours on the same views.
 */
package navigationbar.navbar.softkey.animation.panel;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import navigationbar.navbar.softkey.animation.ServiceFloating;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

public abstract class BaseNavPanel {
    protected ServiceFloating service;
    protected View rootView;
    protected ImageButton homeButton;
    protected ImageButton startButton;
    protected ImageButton endButton;

    /**
     * Read by the click and long-click handlers when each event arrives, so after a refresh the
     * choice of which of startButton and endButton means back and which means recents changes
     * without rewiring any listener.
     */
    protected boolean swapButtons;
    protected boolean useStylusOnly;
    /**
     * Pixel height of the bar; it stays 0 until a subclass sets it, as NavBarPanel does in
     * applyColors.
     */
    protected int barHeight;

    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Order matters here. Settings must be loaded before updateIcons reads swapButtons. initViews
     * must assign rootView and the three buttons before any later step touches them. These
     * abstract hooks run inside the superclass constructor, so a subclass's own field initializers
     * have not run yet when they are called.
     */
    public BaseNavPanel(ServiceFloating service) {
        setService(service);
        loadSettings();
        initViews();
        updateIcons();
        applyColors();
        setupTouch();
        setupListeners();
    }

    private void setService(ServiceFloating service) {
        this.service = service;
    }

    private void loadSettings() {
        swapButtons = SettingsStore.isButtonsSwapped(service);
        useStylusOnly = SettingsStore.isStylusOnly(service);
    }

    abstract void initViews();
    abstract void applyColors();
    abstract void updateIcons();
    abstract void setupTouch();
    public abstract WindowManager.LayoutParams createLayoutParams();

    private void setupListeners() {
        clickListener = new View.OnClickListener() {
            // performGlobalAction needs API 16, hence the annotation.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                
                // By default start is back and end is recents; swapButtons exchanges the two, and
                // home is always home. Buttons are told apart by view id, so the three ids must
                // differ.
                if (v.getId() == startButton.getId()) {
                    if (swapButtons) {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    } else {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    }
                } else if (v.getId() == homeButton.getId()) {
                    service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                } else if (v.getId() == endButton.getId()) {
                    if (swapButtons) {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                    } else {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    }
                }
                // Runs after every click on any of the three buttons.
                service.scheduleHide(false);
            }
        };

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == startButton.getId()) {
                    // Split screen is toggled only from the side that currently shows recents, and
                    // only on API 24 or later; on older versions the long press does nothing but
                    // is still consumed.
                    if (swapButtons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    }
                } else if (v.getId() == homeButton.getId()) {
                    Intent launchIntent = service.getPackageManager()
                            .getLaunchIntentForPackage("");
                    if (launchIntent != null) {
                        // NEW_TASK is required because the activity is started from a service
                        // rather than an activity; CLEAR_TASK, used together with it, clears the
                        // existing task before the launch.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(launchIntent);
                    } else {
                        // Not installed: open its store page instead
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                           Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                           Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        storeIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id="));
                        service.startActivity(storeIntent);
                    }
                } else if (v.getId() == endButton.getId()) {
                    if (!swapButtons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    }
                }
                // Returning true marks the long press as handled, so the click listener does not
                // also fire for the same press.
                return true;
            }
        };

        // One shared listener of each kind serves all three buttons and branches on the view id.
        startButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        endButton.setOnClickListener(clickListener);
        startButton.setOnLongClickListener(longClickListener);
        homeButton.setOnLongClickListener(longClickListener);
        endButton.setOnLongClickListener(longClickListener);
    }

    /**
     * Listeners are not recreated, because they already read swapButtons and useStylusOnly when
     * each event arrives.
     */
    public void refresh() {
        loadSettings();
        updateIcons();
        applyColors();
    }

    public View getRootView() {
        return rootView;
    }
}
