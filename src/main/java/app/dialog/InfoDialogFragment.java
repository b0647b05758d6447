/*
 * Builds a non-cancelable dialog with an icon, an optional title, an optional focus line, a
 * message and one or two buttons, and reports the pressed button to a target fragment. newInstance
 * stores the optional values only when they are non-null. onCreateDialog treats a missing key as a
 * request to hide the matching view. Confirm reports RESULT_OK and cancel reports RESULT_CANCELED
 * to getTargetFragment(), with no Intent.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

public class InfoDialogFragment extends DialogFragment {
    /**
     * title, focus and processText are skipped when null, so their keys stay absent. message and
     * cancelText are stored even when null.
     */
    public static InfoDialogFragment newInstance(int resId, String title, String focus, String message, String processText, String cancelText) {
        Bundle bundle = new Bundle();
        bundle.putInt("resId", resId);
        if (title != null) {
            bundle.putString("title", title);
        }

        if (focus != null) {
            bundle.putString("focus", focus);
        }

        bundle.putString("message", message);
        if (processText != null) {
            bundle.putString("btn_process", processText);
        }

        bundle.putString("btn_cancel", cancelText);
        InfoDialogFragment fragment = new InfoDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // resId is passed straight to setImageResource, so it has to name a drawable resource.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_info_icon, null);
        ((ImageView)view.findViewById(R.id.info_icon_image)).setImageResource(this.getArguments().getInt("resId"));
        TextView textView = view.findViewById(R.id.dialog_title_text);
        // An absent key reads back as null and hides the title with GONE, so it takes no space.
        // For example, newInstance(icon, null, ...) gives a dialog with no title row.
        if (this.getArguments().getString("title") != null) {
            textView.setText(this.getArguments().getString("title"));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // The same variable is reused for the focus line, which follows the same rule: absent
        // means hidden.
        textView = view.findViewById(R.id.info_focus_text);
        if (this.getArguments().getString("focus") != null) {
            textView.setText(this.getArguments().getString("focus"));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.info_message_text)).setText(this.getArguments().getString("message"));
        Button processButton = view.findViewById(R.id.button_confirm);
        Button cancelButton = view.findViewById(R.id.button_cancel);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getActivity());
        builder.setView(view);
        // Without btn_process, the confirm button is hidden and cancel becomes the only button,
        // shown in its own color.
        if (this.getArguments().getString("btn_process") != null) {
            processButton.setText(this.getArguments().getString("btn_process"));
            processButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoDialogFragment.this.getTargetFragment().onActivityResult(InfoDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            });
        } else {
            processButton.setVisibility(View.GONE);
            cancelButton.setTextColor(this.getResources().getColor(R.color.dialog_cancel_single));
        }

        // cancelText is not checked for null, and the cancel button is never hidden in this code.
        cancelButton.setText(this.getArguments().getString("btn_cancel"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with confirm, this handler does not close the dialog; that is left to the
                // target.
                InfoDialogFragment.this.getTargetFragment().onActivityResult(InfoDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });
        AlertDialog dialog = builder.create();
        // Set on the fragment, so back presses and outside taps do not close the dialog.
        this.setCancelable(false);
        return dialog;
    }
}
