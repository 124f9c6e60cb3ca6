package navigationbar.navbar.softkey.animation.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

public class ColorUtils {
    // Dark when its perceived luminance is below half.
    public static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }

    /**
     * Needs API 21. The mask bounds the ripple to the button; only its alpha counts, so it takes
     * the ripple's color too.
     */
    public static RippleDrawable createRippleDrawable(int color) {
        return new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(color));
    }
}
