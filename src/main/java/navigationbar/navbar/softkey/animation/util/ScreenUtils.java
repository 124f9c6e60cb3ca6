/*
 * Reports whether the given resources' current configuration is landscape.
 */
package navigationbar.navbar.softkey.animation.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {
    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
