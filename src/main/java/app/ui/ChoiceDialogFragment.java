/*
 * Builds a non-cancelable two-button survey prompt from R.layout.dialog_choice; each button closes
 * the dialog and then reports its choice to the fragment set with setTargetFragment, so that
 * target must be set before the dialog is shown.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * Asks whether to take part in the survey. Confirm reports -1 and cancel reports 0 through
 * onActivityResult on the target fragment, both with a null Intent.
 */
public class ChoiceDialogFragment extends DialogFragment {

    public static ChoiceDialogFragment newInstance() {
        return new ChoiceDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choice, null);
        TextView confirm = view.findViewById(R.id.choice_confirm);
        TextView cancel = view.findViewById(R.id.choice_cancel);
        confirm.setOnClickListener(v -> {
            dismiss();
            // The values -1 and 0 equal Activity.RESULT_OK and Activity.RESULT_CANCELED, so the
            // target can compare against those constants.
            getTargetFragment().onActivityResult(getTargetRequestCode(), -1, null);
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Back and outside touches do not close the dialog, so the target always hears from one of
        // the two buttons.
        setCancelable(false);
        return dialog;
    }
}
