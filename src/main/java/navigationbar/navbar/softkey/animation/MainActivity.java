/*
 * Settings screen for the floating navigation bar service. onCreate loads each stored value into
 * its control and only then attaches this activity as the listener. Each listener stores the new
 * value; when ServiceFloating.getInstance() returns a running service, it also passes the change
 * on at once. For the hide delay, the service does the storing while it runs. The trigger height,
 * width and X use landscape or portrait keys, chosen by the orientation read in onCreate. Dialogs
 * are shown through the fragment manager under fixed tags, which the tests look up.
 */
package navigationbar.navbar.softkey.animation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import navigationbar.navbar.softkey.animation.dialog.AccessibilityErrorDialog;
import navigationbar.navbar.softkey.animation.dialog.ColorPickerDialog;
import navigationbar.navbar.softkey.animation.dialog.DescriptionDialog;
import navigationbar.navbar.softkey.animation.util.ScreenUtils;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

/**
 * The settings screen. Each control stores its value and, when the service runs, hands it on.
 * The trigger values belong to the current orientation.
 */
public class MainActivity extends Activity implements ColorPickerDialog.OnColorSelectedListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Fixed upper end of the height seek bar, in pixels; width and X instead reach up to the
     * current screen width.
     */
    private static final int MAX_TRIGGER_HEIGHT = 200;

    /**
     * Read only in onCreate, so every seek bar change writes the keys of the orientation seen at
     * creation.
     */
    private boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        landscape = ScreenUtils.isLandscape(getResources());

        bindCheckBox(R.id.CB_swap_buttons, SettingsStore.isButtonsSwapped(this));
        bindCheckBox(R.id.CB_stylus_only, SettingsStore.isStylusOnly(this));
        bindCheckBox(R.id.CB_auto_hide, SettingsStore.isAutoHide(this));
        bindCheckBox(R.id.CB_hide_on_text_input, SettingsStore.isEventListeningEnabled(this));

        Spinner delaySpinner = findViewById(R.id.SP_hide_delay);
        // Passing false skips the selection animation, and the listener is attached only after the
        // stored index is in place.
        delaySpinner.setSelection(SettingsStore.getDelayIndex(this), false);
        delaySpinner.setOnItemSelectedListener(this);

        // widthPixels follows the current orientation, so in landscape it is the long side,
        // matching the default landscape width that SettingsStore computes.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        bindSeekBar(R.id.SB_trigger_height, MAX_TRIGGER_HEIGHT, landscape
                ? SettingsStore.getLandscapeTriggerHeight(this) : SettingsStore.getPortraitTriggerHeight(this));
        bindSeekBar(R.id.SB_trigger_width, screenWidth, landscape
                ? SettingsStore.getLandscapeTriggerWidth(this) : SettingsStore.getPortraitTriggerWidth(this));
        bindSeekBar(R.id.SB_trigger_x, screenWidth, landscape
                ? SettingsStore.getLandscapeTriggerX(this) : SettingsStore.getPortraitTriggerX(this));

        findViewById(R.id.But_background_color).setOnClickListener(this);

        // The description appears on every launch until its dismiss button stores the hidden flag.
        if (!SettingsStore.isDescriptionHidden(this))
            new DescriptionDialog().show(getFragmentManager(), "description");
        // No instance means the accessibility service is not connected, so the controls can only
        // store values; this dialog sends the user to the system settings.
        if (ServiceFloating.getInstance() == null)
            new AccessibilityErrorDialog().show(getFragmentManager(), "accessibility_error");
    }

    // The listener is set after the stored value, so showing it stores nothing.
    private void bindCheckBox(int id, boolean checked) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * setMax comes before setProgress because SeekBar clamps progress to its current max: with the
     * default max of 100, a stored width of 1080 would be cut to 100. The listener is attached
     * last, so restoring the value stores nothing.
     */
    private void bindSeekBar(int id, int max, int progress) {
        SeekBar seekBar = findViewById(id);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Fetched once per change; when it is null the value is only stored.
        ServiceFloating service = ServiceFloating.getInstance();
        switch (button.getId()) {
            case R.id.CB_swap_buttons:
                SettingsStore.setButtonsSwapped(this, checked);
                if (service != null)
                    service.refreshFloatingPanel();
                break;
            case R.id.CB_stylus_only:
                SettingsStore.setStylusOnly(this, checked);
                // Stylus-only refreshes both panels, while swapping the buttons refreshes only the
                // floating one.
                if (service != null) {
                    service.refreshFloatingPanel();
                    service.refreshNavPanel();
                }
                break;
            case R.id.CB_auto_hide:
                SettingsStore.setAutoHide(this, checked);
                if (service != null)
                    service.setAutoHide(checked);
                break;
            case R.id.CB_hide_on_text_input:
                SettingsStore.setEventListeningEnabled(this, checked);
                if (service != null)
                    service.setServiceEventsEnabled(checked);
                break;
        }
    }

    // The index is the delay option that DelayPreference reads; the service stores it itself.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ServiceFloating service = ServiceFloating.getInstance();
        if (service != null)
            service.setHideDelay(position);
        else
            SettingsStore.setDelayIndex(this, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a programmatic setProgress also stores and applies the value,
        // which the tests rely on.
        ServiceFloating service = ServiceFloating.getInstance();
        switch (seekBar.getId()) {
            case R.id.SB_trigger_height:
                if (landscape)
                    SettingsStore.setLandscapeTriggerHeight(this, progress);
                else
                    SettingsStore.setPortraitTriggerHeight(this, progress);
                // Each slider passes its value in its own argument position (height, width, then
                // X) and null in the other two.
                if (service != null)
                    service.updatePanelLayout(progress, null, null);
                break;
            case R.id.SB_trigger_width:
                if (landscape)
                    SettingsStore.setLandscapeTriggerWidth(this, progress);
                else
                    SettingsStore.setPortraitTriggerWidth(this, progress);
                if (service != null)
                    service.updatePanelLayout(null, progress, null);
                break;
            case R.id.SB_trigger_x:
                if (landscape)
                    SettingsStore.setLandscapeTriggerX(this, progress);
                else
                    SettingsStore.setPortraitTriggerX(this, progress);
                if (service != null)
                    service.updatePanelLayout(null, null, progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // Only the colour button registers this listener, so no id check is needed; the picker
        // starts from the stored colour.
        ColorPickerDialog.newInstance(SettingsStore.getBackgroundColor(this))
                .show(getFragmentManager(), "color_picker");
    }

    @Override
    public void onColorSelected(int newColor) {
        // refreshFloatingPanel takes the colour from the store, as the service tests show, so the
        // store is written first.
        SettingsStore.setBackgroundColor(this, newColor);
        ServiceFloating service = ServiceFloating.getInstance();
        if (service != null)
            service.refreshFloatingPanel();
    }
}
