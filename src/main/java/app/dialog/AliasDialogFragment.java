/*
 * Shows an editor for the alias of one minorNumber and hands the edited text back to a target
 * fragment. newInstance stores minorNumber and alias in the arguments, onCreateDialog prefills the
 * input from alias and wires both buttons to the target's onActivityResult, and onStart can remove
 * color from the window based on a stored preference. Both buttons call getTargetFragment()
 * without a null check, so a target has to be set before either button is pressed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * Non-cancelable dialog for editing the alias of one minorNumber. Both buttons report through
 * onActivityResult on the object returned by getTargetFragment(), using the request code from getTargetRequestCode().
 */
public class AliasDialogFragment extends DialogFragment
{
    /**
     * Set in onCreateDialog and read in onStart to reach the window; it is null until
     * onCreateDialog has run.
     */
    private Dialog dialog;
    /**
     * The confirm handler reads this when the button is clicked, so the result carries what the
     * user typed, not the initial alias.
     */
    EditText aliasInput;
    
    /**
     * Values go into the arguments Bundle so they survive the framework recreating the fragment.
     */
    public static AliasDialogFragment newInstance(final String minorNumber, final String alias) {
        final Bundle bundle = new Bundle();
        bundle.putString("minorNumber", minorNumber);
        bundle.putString("alias", alias);
        final AliasDialogFragment aliasDialogFragment = new AliasDialogFragment();
        aliasDialogFragment.setArguments(bundle);
        return aliasDialogFragment;
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        final View inflate = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_alias, null);
        this.aliasInput = inflate.findViewById(R.id.alias_input);
        this.aliasInput.setText(this.getArguments().getString("alias"));
        final TextView textView = inflate.findViewById(R.id.alias_confirm);
        final TextView textView2 = inflate.findViewById(R.id.alias_cancel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent();
                intent.putExtra("minorNumber", AliasDialogFragment.this.getArguments().getString("minorNumber"));
                // The receiver gets the original minorNumber from the arguments plus the current
                // input text, so it knows which number the new alias belongs to.
                intent.putExtra("alias", AliasDialogFragment.this.aliasInput.getText().toString());
                // Nothing here dismisses the dialog; closing it is left to whoever handles the
                // result.
                AliasDialogFragment.this.getTargetFragment().onActivityResult(AliasDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent();
                // An empty Intent is passed here rather than null, so the receiver can read extras
                // without a null check and simply finds none.
                AliasDialogFragment.this.getTargetFragment().onActivityResult(AliasDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
            }
        });
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getActivity());
        builder.setView(inflate);
        this.dialog = builder.create();
        // Back presses and outside touches do not close the dialog, so the user leaves through the
        // two buttons.
        this.setCancelable(false);
        return this.dialog;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Render the dialog in grayscale when enabled in the preferences
        if (this.getContext().getSharedPreferences("wxh", Context.MODE_PRIVATE).getBoolean("enablegray", false)) {
            // This runs in onStart, after onCreateDialog has set this.dialog. Saturation 0 maps
            // each color to gray, and the hardware layer applies the paint's filter to everything
            // drawn in the decor view.
            final View decorView = this.dialog.getWindow().getDecorView();
            final Paint paint = new Paint();
            final ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
