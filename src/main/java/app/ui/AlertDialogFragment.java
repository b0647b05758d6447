/*
 * Builds a custom-layout alert dialog from values stored in its argument bundle and reports the
 * user's button choice to the target fragment through onActivityResult. One of the three static
 * factories fills the bundle, and onCreateDialog later reads the same keys to set the title, the
 * optional focus line, the message and the button labels. The process button yields RESULT_OK and
 * the cancel button RESULT_CANCELED, each with the target request code and null data, so callers
 * set a target fragment before showing it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * AlertDialog Fragment
 */
public class AlertDialogFragment extends DialogFragment {

    public static AlertDialogFragment newInstanceCancelable(String title, String message, String processText, String cancelText, boolean cancelOnClickOutside) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Leaving the key out rather than storing null makes onCreateDialog hide the process
        // button, so passing null here gives a single-button dialog.
        if (processText != null) {
            args.putString("btn_process", processText);
        }
        args.putString("btn_cancel", cancelText);
        // Only this factory stores the flag; the other factories leave it absent, which
        // onCreateDialog reads as true.
        args.putBoolean("cancelableOutside", cancelOnClickOutside);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialogFragment newInstance(String title, String message, String processText, String cancelText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        if (processText != null) {
            args.putString("btn_process", processText);
        }
        args.putString("btn_cancel", cancelText);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlertDialogFragment newInstanceWithFocus(String title, String focus, String message, String processText, String cancelText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        // A null focus is stored as null, which onCreateDialog treats as absent and hides the
        // focus line.
        args.putString("focus", focus);
        args.putString("message", message);
        if (processText != null) {
            args.putString("btn_process", processText);
        }
        args.putString("btn_cancel", cancelText);
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);
        final TextView titleView = (TextView) layout.findViewById(R.id.dialog_title);
        titleView.setText(getArguments().getString("title"));

        final TextView focusView = (TextView) layout.findViewById(R.id.dialog_info_focus);
        // The focus line is shown only when a focus string was supplied; GONE also removes its
        // space from the layout.
        if (getArguments().getString("focus") != null) {
            focusView.setText(getArguments().getString("focus"));
            focusView.setVisibility(View.VISIBLE);
        } else {
            focusView.setVisibility(View.GONE);
        }

        final TextView messageView = (TextView) layout.findViewById(R.id.dialog_info_message);
        messageView.setText(getArguments().getString("message"));

        final Button processView = (Button) layout.findViewById(R.id.dialog_button_process);
        final Button cancelView = (Button) layout.findViewById(R.id.dialog_button_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (getArguments().getString("btn_process") != null) {
            processView.setText(getArguments().getString("btn_process"));
            processView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before reporting, so the target's handler runs with this dialog
                    // already closing; the result intent is always null.
                    dismiss();
                    getTargetFragment().onActivityResult(
                            AlertDialogFragment.this.getTargetRequestCode(),
                            Activity.RESULT_OK,
                            null);
                }
            });
        } else {
            processView.setVisibility(View.GONE);
        }

        // The cancel button is always shown and always reports RESULT_CANCELED; a null label
        // leaves it without text.
        cancelView.setText(getArguments().getString("btn_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getTargetFragment().onActivityResult(
                        AlertDialogFragment.this.getTargetRequestCode(),
                        Activity.RESULT_CANCELED,
                        null);
            }
        });
        builder.setView(layout);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        // The default true applies when the key is missing, so only newInstanceCancelable with
        // cancelOnClickOutside false makes the fragment non-cancelable.
        if (!getArguments().getBoolean("cancelableOutside", true)) {
            setCancelable(false);
        }
        return dialog;
    }
}
