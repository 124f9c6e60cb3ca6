/*
 * Owns an invisible window on the bottom screen edge that brings the floating panel back on an
 * upward swipe. show sizes and places it from the stored portrait or landscape trigger settings
 * and sets the swipe threshold to a quarter of the trigger height. Each touch on it goes through
 * onTouch, which filters by stylus when that setting is on, and then handleSwipe, which compares
 * the release point with the press point.
 */
package navigationbar.navbar.softkey.animation.panel;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import navigationbar.navbar.softkey.animation.ServiceFloating;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

public class EdgeSwipeHandler implements View.OnTouchListener {

    protected ServiceFloating service;
    private View triggerView;
    
    /**
     * Cached copy of the setting; a change takes effect only after loadSettings is called again.
     */
    private boolean stylusOnly;
    private int swipeThreshold;
    /**
     * Raw Y of the last ACTION_DOWN; ACTION_MOVE is ignored, so only the net distance from press
     * to release counts.
     */
    private float lastRawY;

    public EdgeSwipeHandler(ServiceFloating service) {
        this.service = service;
        loadSettings();
        createTriggerView();
    }

    /**
     * Takes height before width, the reverse of the LayoutParams constructor's order. Bottom-left
     * gravity makes x an offset from the left edge, and y = 0 keeps the strip flush with the
     * bottom. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
     */
    private WindowManager.LayoutParams createEdgeParams(int height, int width, int xOffset) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.x = xOffset;
        params.y = 0;
        
        return params;
    }

    // An upward swipe past the threshold shows the bar
    private void handleSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Screen Y grows downward, so an upward swipe gives a positive delta. With a 40 px
                // trigger the threshold is 10; pressing at 1000 and releasing at 985 gives 15,
                // which shows the panel.
                float deltaY = lastRawY - event.getRawY();
                if (deltaY > swipeThreshold) {
                    service.showFloatingPanel();
                }
                break;
        }
    }

    private void createTriggerView() {
        triggerView = new View(service);
        triggerView.setBackgroundColor(Color.TRANSPARENT);
        triggerView.setOnTouchListener(this);
    }

    public void loadSettings() {
        stylusOnly = SettingsStore.isStylusOnly(service);
    }

    /**
     * The trigger view must already be attached through show, because updateViewLayout only works
     * on a view the window manager holds.
     */
    public void updateLayout(WindowManager wm, WindowManager.LayoutParams params) {
        wm.updateViewLayout(triggerView, params);
    }

    /**
     * addView fails if the view is already attached, so show needs a removal between calls.
     */
    public void show(WindowManager wm, boolean landscape) {
        if (landscape) {
            // Integer division: a 30 px trigger height gives a threshold of 7.
            swipeThreshold = SettingsStore.getLandscapeTriggerHeight(service) / 4;
            wm.addView(triggerView, createEdgeParams(
                    SettingsStore.getLandscapeTriggerHeight(service),
                    SettingsStore.getLandscapeTriggerWidth(service),
                    SettingsStore.getLandscapeTriggerX(service)));
        } else {
            swipeThreshold = SettingsStore.getPortraitTriggerHeight(service) / 4;
            wm.addView(triggerView, createEdgeParams(
                    SettingsStore.getPortraitTriggerHeight(service),
                    SettingsStore.getPortraitTriggerWidth(service),
                    SettingsStore.getPortraitTriggerX(service)));
        }
    }

    public void setSwipeThreshold(Integer value) {
        // Takes a trigger height, not a threshold, and quarters it as show does; a null value
        // fails on unboxing.
        this.swipeThreshold = value / 4;
    }

    public View getTriggerView() {
        return triggerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (stylusOnly) {
            // Only the first pointer's tool type is checked.
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                handleSwipe(event);
            }
        } else {
            handleSwipe(event);
        }
        return false;
    }
}
