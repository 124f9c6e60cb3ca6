/*
 * Shows a title-less dialog whose single button opens the system accessibility settings screen.
 * onCreateDialog builds the window, then onCreateView inflates the layout and wires the button to
 * onClick. onClick starts the settings intent when that button is the source, then dismisses the
 * dialog.
 */
package navigationbar.navbar.softkey.animation.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import navigationbar.navbar.softkey.animation.R;

public class AccessibilityErrorDialog extends DialogFragment implements View.OnClickListener {
    private Button goToSettingsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.nav_dialog_accessibility_service_error,container);
        goToSettingsButton = view.findViewById(R.id.But_go_to_accessibility);
        goToSettingsButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before the dialog's content is attached, so it is
        // requested here, ahead of onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // DialogFragment applies this flag to the dialog after onCreateView has run, so it takes
        // effect after the touch-outside setting made there.
        setCancelable(false);
        return dialog;
    }

    private void openAccessibilitySettings(){
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.But_go_to_accessibility:
                openAccessibilitySettings();
                break;
        }
        // This sits after the switch, so every click closes the dialog, whether or not settings
        // were opened.
        dismiss();
    }
}
