package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

/**
 * Asks for one phone number (a blacklist entry). OK reports RESULT_OK with the entered text in the
 * "msg" extra, cancel reports RESULT_CANCELED; both go to onActivityResult of the target fragment,
 * which dismisses this dialog.
 */
public class InputDialogFragment extends DialogFragment {

    EditText numberInput;

    public static InputDialogFragment newInstance() {
        return new InputDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_number, null);
        numberInput = view.findViewById(R.id.et_input_number);
        TextView okButton = view.findViewById(R.id.btn_input_ok);
        TextView cancelButton = view.findViewById(R.id.btn_input_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("msg", numberInput.getText().toString().trim());
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Only the two buttons close it, so the target always gets a result.
        setCancelable(false);
        return dialog;
    }
}
