/*
 * Holds the animation delay in milliseconds. The constructor reads a stored option index from
 * SettingsStore and converts it with indexToMillis. setDelayIndex writes a new index back to the
 * store and refreshes the cached value, so getDelayMillis returns the value for the last option
 * set or loaded.
 */
package navigationbar.navbar.softkey.animation.delay;

import android.content.Context;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

public class DelayPreference {
    private int delayMillis;
    private Context context;

    public DelayPreference(Context context) {
        this.context = context;
        // A stored option outside 1-7 leaves delayMillis at -1 from the start.
        delayMillis = indexToMillis(SettingsStore.getDelayIndex(context));
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public void setDelayIndex(int index) {
        SettingsStore.setDelayIndex(context, index);
        // The index is saved as given, even one that maps to -1, so the same -1 comes back on the
        // next construction.
        delayMillis = indexToMillis(index);
    }

    // Maps a stored delay option (1-7) to milliseconds; any other option gives -1.
    public int indexToMillis(int index) {
        int millis = -1;
        switch (index) {
            case 1:
                millis = 0;
                break;
            case 2:
                millis = 1000;
                break;
            case 3:
                millis = 1500;
                break;
            case 4:
                millis = 2000;
                break;
            case 5:
                millis = 3000;
                break;
            case 6:
                millis = 4000;
                break;
            case 7:
                millis = 5000;
                break;
        }
        return millis;
    }
}
