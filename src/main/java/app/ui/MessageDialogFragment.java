package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Loading dialog. The tasks show it while a request runs and dismiss it when the result is in.
 */
public class MessageDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The text is kept under the "message" key, which onCreateDialog reads back.
     */
    public static MessageDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        if (getArguments() != null) {
            dialog.setMessage(getArguments().getString("message"));
        }
        return dialog;
    }
}
