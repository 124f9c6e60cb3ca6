/*
 * Typed getters and setters over the default SharedPreferences, one string key per setting, read
 * by both the settings screen and the service. Booleans default to false, the colour to black, the
 * delay index to 5 and the trigger height to 40 pixels. The trigger width defaults to the whole
 * screen edge for its orientation, and X defaults to 0. Every write goes through apply.
 */
package navigationbar.navbar.softkey.animation.util;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * The app's settings, one key each in the default SharedPreferences. The trigger is sized apart
 * for landscape and portrait.
 */
public class SettingsStore {
    /**
     * In pixels; the 40px trigger that the tests assume comes from this default.
     */
    private static final int DEFAULT_TRIGGER_HEIGHT = 40;
    /**
     * A position in the delay options, not a time; DelayPreference maps index 5 to 3000 ms.
     */
    private static final int DEFAULT_DELAY_INDEX = 5;

    private static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after a set already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    // A strip along the whole bottom edge: the long side of the screen in landscape, the short one
    // in portrait.
    private static int screenWidth(Context context, boolean landscape) {
        // Display metrics describe only the current orientation; taking the max or min makes both
        // defaults right from either orientation. For example, a 1080x1920 screen gives 1920 for
        // landscape and 1080 for portrait, whichever way it is held.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return landscape ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isButtonsSwapped(Context context) {
        return getBoolean(context, "buttons_swapped");
    }

    public static void setButtonsSwapped(Context context, boolean value) {
        putBoolean(context, "buttons_swapped", value);
    }

    public static boolean isStylusOnly(Context context) {
        return getBoolean(context, "stylus_only");
    }

    public static void setStylusOnly(Context context, boolean value) {
        putBoolean(context, "stylus_only", value);
    }

    public static boolean isAutoHide(Context context) {
        return getBoolean(context, "auto_hide");
    }

    public static void setAutoHide(Context context, boolean value) {
        putBoolean(context, "auto_hide", value);
    }

    public static boolean isEventListeningEnabled(Context context) {
        return getBoolean(context, "event_listening");
    }

    public static void setEventListeningEnabled(Context context, boolean value) {
        putBoolean(context, "event_listening", value);
    }

    public static boolean isDescriptionHidden(Context context) {
        return getBoolean(context, "description_hidden");
    }

    public static void setDescriptionHidden(Context context, boolean value) {
        putBoolean(context, "description_hidden", value);
    }

    public static int getBackgroundColor(Context context) {
        // The bar therefore starts black until a colour is picked.
        return getInt(context, "background_color", Color.BLACK);
    }

    public static void setBackgroundColor(Context context, int value) {
        putInt(context, "background_color", value);
    }

    public static int getDelayIndex(Context context) {
        // The result becomes the spinner's selection, so it has to stay within the spinner's
        // entries.
        return getInt(context, "delay_index", DEFAULT_DELAY_INDEX);
    }

    public static void setDelayIndex(Context context, int value) {
        putInt(context, "delay_index", value);
    }

    public static int getLandscapeTriggerHeight(Context context) {
        // Landscape and portrait use separate keys, so a height set in one orientation leaves the
        // other at its default.
        return getInt(context, "landscape_trigger_height", DEFAULT_TRIGGER_HEIGHT);
    }

    public static void setLandscapeTriggerHeight(Context context, int value) {
        putInt(context, "landscape_trigger_height", value);
    }

    public static int getLandscapeTriggerWidth(Context context) {
        // The default is computed on each read from the current display, so it follows the display
        // until a width is stored.
        return getInt(context, "landscape_trigger_width", screenWidth(context, true));
    }

    public static void setLandscapeTriggerWidth(Context context, int value) {
        putInt(context, "landscape_trigger_width", value);
    }

    public static int getLandscapeTriggerX(Context context) {
        return getInt(context, "landscape_trigger_x", 0);
    }

    public static void setLandscapeTriggerX(Context context, int value) {
        putInt(context, "landscape_trigger_x", value);
    }

    public static int getPortraitTriggerHeight(Context context) {
        return getInt(context, "portrait_trigger_height", DEFAULT_TRIGGER_HEIGHT);
    }

    public static void setPortraitTriggerHeight(Context context, int value) {
        putInt(context, "portrait_trigger_height", value);
    }

    public static int getPortraitTriggerWidth(Context context) {
        return getInt(context, "portrait_trigger_width", screenWidth(context, false));
    }

    public static void setPortraitTriggerWidth(Context context, int value) {
        putInt(context, "portrait_trigger_width", value);
    }

    public static int getPortraitTriggerX(Context context) {
        return getInt(context, "portrait_trigger_x", 0);
    }

    public static void setPortraitTriggerX(Context context, int value) {
        putInt(context, "portrait_trigger_x", value);
    }
}
