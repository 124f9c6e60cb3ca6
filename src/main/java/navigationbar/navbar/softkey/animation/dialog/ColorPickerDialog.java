/*
 * Lets the user pick a color, starting from one passed in, and passes the chosen color to the
 * hosting context. newInstance puts the starting color in the arguments. onCreateDialog reads it
 * into oldColor before onCreateView shows it as both the picker's old centre color and its current
 * color, with the saturation/value and opacity bars linked to the picker. onAttach requires the
 * host context to implement OnColorSelectedListener. That listener receives the picker's color
 * when the change button is pressed, while cancel only dismisses.
 */
package navigationbar.navbar.softkey.animation.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import navigationbar.navbar.softkey.animation.R;

public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateDialog. It falls back to Color.BLACK when the
     * "oldColor" key is absent.
     */
    private int oldColor;

    private OnColorSelectedListener listener;

    private Button changeButton;
    private Button cancelButton;

    private ColorPicker colorPicker;
    private SVBar svBar;
    private OpacityBar opacityBar;

    /**
     * The starting color goes in the arguments Bundle under "oldColor". onCreateDialog reads it back with the
     * same key.
     */
    public static ColorPickerDialog newInstance(int oldColor){
        Bundle arguments = new Bundle();
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        arguments.putInt("oldColor", oldColor);
        colorPickerDialog.setArguments(arguments);
        return colorPickerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View view =inflater.inflate(R.layout.dialog_color_picker,container);

        colorPicker = view.findViewById(R.id.picker);
        svBar = view.findViewById(R.id.svbar);
        opacityBar = view.findViewById(R.id.opacitybar);
        changeButton = view.findViewById(R.id.But_setting_change_color);
        cancelButton = view.findViewById(R.id.But_setting_cancel);

        // Linking the bars lets adjustments made on them show up in the picker's color, which
        // onClick later reads.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        // oldColor is already set here because DialogFragment calls onCreateDialog before
        // onCreateView.
        colorPicker.setOldCenterColor(oldColor);
        colorPicker.setColor(oldColor);

        changeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails when it attaches, with a message
        // naming the host, instead of failing later on the first color change.
        try {
            listener = (OnColorSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnColorSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        oldColor = getArguments().getInt("oldColor", Color.BLACK);
        return dialog;
    }

    /**
     * Implemented by the hosting context and cast from it in onAttach. It receives the picker's
     * color as a color int.
     */
    public interface OnColorSelectedListener{
        void onColorSelected(int newColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.But_setting_cancel:
                dismiss();
                break;
            case R.id.But_setting_change_color:
                // Sends the picked color to the host before dismissing.
                listener.onColorSelected(colorPicker.getColor());
                dismiss();
                break;
        }
    }
}
