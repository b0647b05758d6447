/*
 * Shows a dialog that cannot be cancelled, with one tappable view. Tapping it opens the web
 * signing screen for the URL given to newInstance, then dismisses the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;
import com.zennelia.chinaunicom.wxh.android.WebViewHandSignedActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class SignDialogFragment extends DialogFragment {

	String url;
	/**
	 * The URL is kept in the fragment arguments, so it is still there if the fragment is
	 * recreated.
	 */
	public static SignDialogFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		SignDialogFragment fragment = new SignDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void onSignClick(View v) {
		// Read again at click time from the arguments set by newInstance.
		url = getArguments().getString("url");
		WebViewHandSignedActivity.start(getActivity(), R.layout.activity_web_view, "请在下方签字", url);
		dismiss();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Returns the default view; the dialog's content comes only from onCreateDialog.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sign, null);
		TextView signView = view.findViewById(R.id.sign_dialog);
		signView.setOnClickListener(this::onSignClick);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		Dialog dialog = builder.create();
		// Back presses and outside touches do not close the dialog; only tapping the sign view
		// does.
		setCancelable(false);
		return dialog;
	}

}
