/*
 * Shows a title-less description dialog with a checkable line and a dismiss button. Pressing
 * dismiss saves the check state through SettingsStore.setDescriptionHidden and then closes the
 * dialog.
 */
package navigationbar.navbar.softkey.animation.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import navigationbar.navbar.softkey.animation.R;
import navigationbar.navbar.softkey.animation.util.SettingsStore;

public class DescriptionDialog extends DialogFragment implements View.OnClickListener{
    private Button dismissButton;
    private CheckedTextView closeCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dialog_description,container);
        closeCheckBox = view.findViewById(R.id.CTV_close_description);
        closeCheckBox.setOnClickListener(this);
        dismissButton = view.findViewById(R.id.But_dismiss_description);
        dismissButton.setOnClickListener(this);
        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Same window setup as the other dialogs: no title bar, and the fragment is marked
        // non-cancelable.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.CTV_close_description:
                // CheckedTextView holds a checked state but does not flip it on click, so the
                // toggle is done by hand here.
                closeCheckBox.toggle();
                break;
            case R.id.But_dismiss_description:
                // Only this branch saves the state. Toggling the box alone stores nothing until
                // dismiss is pressed.
                SettingsStore.setDescriptionHidden(getContext(),closeCheckBox.isChecked());
                dismiss();
                break;
        }
    }
}
