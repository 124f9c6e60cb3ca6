/*
 * Builds the concrete bottom navigation bar. It inflates the three-button layout and paints the
 * background and ripple colours from the stored settings. It puts the back and recents icons on
 * the sides chosen by the swap setting, and lets a downward swipe on the bar hide it.
 * createLayoutParams turns the bar height computed in applyColors into a full-width window
 * anchored at the bottom, so applyColors must run first, which the base constructor ensures.
 */
package navigationbar.navbar.softkey.animation.panel;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import navigationbar.navbar.softkey.animation.R;
import navigationbar.navbar.softkey.animation.ServiceFloating;
import navigationbar.navbar.softkey.animation.util.ColorUtils;
import navigationbar.navbar.softkey.animation.util.OrientationUtil;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

public class NavBarPanel extends BaseNavPanel {

    public NavBarPanel(ServiceFloating service) {
        super(service);
    }

    @Override
    void initViews() {
        LayoutInflater inflater = LayoutInflater.from(service);
        // With a null parent the attach flag has no effect, and the layout's own root view is
        // returned. The ids below must exist in that layout, or the buttons stay null and the
        // listener setup in the base class throws.
        rootView = inflater.inflate(R.layout.nav_bar_t_l, null, true);

        homeButton = rootView.findViewById(R.id.IB_button_home);
        startButton = rootView.findViewById(R.id.IB_button_start);
        endButton = rootView.findViewById(R.id.IB_button_end);
    }

    @Override
    void applyColors() {
        // barHeight is computed here rather than in initViews, so every refresh sets it again, as
        // 48 dp converted to pixels.
        barHeight = OrientationUtil.dpToPx(service.getResources(), 48);
        int bgColor = SettingsStore.getBackgroundColor(service);
        rootView.setBackgroundColor(bgColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // White ripples on a dark background and grey ones otherwise keep press feedback
            // visible. Ripple drawables need API 21, so older versions fall back to a static
            // drawable.
            int buttonColor = ColorUtils.isDark(bgColor) ? Color.WHITE : Color.GRAY;
            homeButton.setBackground(ColorUtils.createRippleDrawable(buttonColor));
            endButton.setBackground(ColorUtils.createRippleDrawable(buttonColor));
            startButton.setBackground(ColorUtils.createRippleDrawable(buttonColor));
        } else {
            homeButton.setBackgroundResource(R.drawable.nav_background);
            startButton.setBackgroundResource(R.drawable.nav_background);
            endButton.setBackgroundResource(R.drawable.nav_background);
        }
    }

    @Override
    void updateIcons() {
        // Must match the click mapping in BaseNavPanel, where swapping turns start into recents
        // and end into back.
        if (swapButtons) {
            startButton.setImageResource(R.drawable.ic_sysbar_recent);
            endButton.setImageResource(R.drawable.ic_sysbar_back);
        } else {
            startButton.setImageResource(R.drawable.ic_sysbar_back);
            endButton.setImageResource(R.drawable.ic_sysbar_recent);
        }
    }

    @Override
    void setupTouch() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            // Raw Y of the last ACTION_DOWN on the bar.
            private float startY;

            // A downward swipe longer than a quarter of the bar height hides the bar
            private void handleSwipe(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Screen Y grows downward, so a downward swipe is positive. barHeight / 4
                        // is integer division: with a 96 px bar the limit is 24, so a 30 px drag
                        // hides the bar and a 20 px drag does not.
                        float distance = event.getRawY() - startY;
                        if (distance > barHeight / 4) {
                            service.scheduleHide(true);
                        }
                        break;
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called on every event before the stylus filter, so any touch on the bar reaches
                // scheduleHide(false) even when the swipe itself is ignored.
                service.scheduleHide(false);
                
                if (useStylusOnly) {
                    if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                        handleSwipe(event);
                    }
                } else {
                    handleSwipe(event);
                }
                return false;
            }
        });
    }

    @Override
    public WindowManager.LayoutParams createLayoutParams() {
        // The window is full width and barHeight pixels tall. FLAG_NOT_FOCUSABLE leaves key input
        // with the app below, and FLAG_WATCH_OUTSIDE_TOUCH also reports touches outside the bar as
        // ACTION_OUTSIDE.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                barHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        // Reuses the platform's input-method animation for showing and hiding the window.
        params.windowAnimations = android.R.style.Animation_InputMethod;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        params.y = 0;
        
        return params;
    }
}
