/*
 * Shows a list dialog built from arguments and reports the tapped row's index to the target
 * fragment. newInstance stores an optional title and the items. onCreateDialog reads them back,
 * inflates list_dialog with a single-choice row layout, and sends each tap as a RESULT_OK intent
 * carrying "selectItem".
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

public class ListDialogFragment extends DialogFragment {

    String[] items;

    /**
     * Use this factory when the dialog needs a title. The other one leaves "title" out, so it
     * reads back as null and the title bar is removed.
     */
    public static ListDialogFragment newInstance(String title, String[] items){
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListDialogFragment newInstance(String[] items){
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must be non-null, so the fragment is expected to come from one of the
        // newInstance factories.
        String title = getArguments().getString("title");
        items = getArguments().getStringArray("items");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.list_dialog, null);
        ListView list = (ListView) view.findViewById(R.id.dialog_list_view);
        list.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.select_dialog_single_choice_layout, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("selectItem", position);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);

        Dialog dialog = builder.create();

        // requestWindowFeature has to come before the dialog's content is shown, which is the case
        // here because the dialog is only created.
        if(title == null)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        else
            dialog.setTitle(title);

        // Back presses and outside taps do not dismiss it, so it stays up until dismissed in code.
        setCancelable(false);

        return dialog;
    }
}
