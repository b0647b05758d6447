/*
 * Asks the user to confirm or cancel and reports the choice to a target fragment. onCreateDialog
 * inflates the layout, wires the two buttons to the target's onActivityResult, centers the window
 * and makes the dialog non-cancelable. onStart can then draw the whole window without color,
 * depending on a stored preference.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * Two-button confirmation that takes no arguments. Confirm reports -1 and cancel reports 0 through
 * onActivityResult on getTargetFragment(), both with a null Intent.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    /**
     * Set in onCreateDialog and read in onStart to reach the dialog's window.
     */
    private Dialog dialog;
    
    /**
     * No arguments are stored, so a caller tells different uses apart only by the target request
     * code.
     */
    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        final View inflate = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        final TextView textView = inflate.findViewById(R.id.button_confirm);
        final TextView textView2 = inflate.findViewById(R.id.button_cancel);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getActivity());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // No dismiss happens in either handler; the target decides whether to close the
                // dialog.
                ConfirmDialogFragment.this.getTargetFragment().onActivityResult(ConfirmDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ConfirmDialogFragment.this.getTargetFragment().onActivityResult(ConfirmDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
        builder.setView(inflate);
        this.dialog = builder.create();
        // Back presses and outside taps do not cancel it, which leaves the two buttons as the
        // user's way out.
        this.setCancelable(false);
        final Window window = this.dialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Gravity is set on the window attributes before the dialog is shown, so it opens centered
        // both horizontally and vertically.
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        return this.dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Render the dialog in grayscale when enabled in the preferences
        if (this.getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("enablegray", false)) {
            // Reached only after onCreateDialog, so this.dialog is set. A zero-saturation filter
            // drawn through a hardware layer turns the whole window gray.
            final View decorView = this.dialog.getWindow().getDecorView();
            final Paint paint = new Paint();
            final ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
