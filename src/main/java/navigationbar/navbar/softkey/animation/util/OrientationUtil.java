package navigationbar.navbar.softkey.animation.util;

import android.content.res.Resources;

public class OrientationUtil {
    // Scaled by the display density: at density 2.0, 48dp gives 96px.
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
