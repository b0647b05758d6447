/*
 * Shows a bottom-anchored list of minor numbers to pick from and reports the choice to the target
 * fragment. The factory stores a list of JSON strings, and onCreateDialog parses each into a row
 * map with the number and a label, binds the rows to a SimpleAdapter and wires the row and cancel
 * handlers. A row tap returns RESULT_OK with the number in the "minor" extra, and the cancel area
 * returns RESULT_CANCELED with an empty intent.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorNumberDialogFragment extends DialogFragment {
    /**
     * Row maps keyed "minor" and "desc", read both by the adapter and by the click handler through
     * the tapped position.
     */
    List<Map<String, String>> items = new ArrayList<>();
    private Map<String, String> createItem(String minor, String seqNo) {
        Map<String, String> mapCharges = new HashMap<String, String>();
        mapCharges.put("minor", minor);
        // The label is a fixed prefix followed by seqNo, so seqNo "2" gives the prefix with 2
        // appended.
        mapCharges.put("desc", "小号"+seqNo);
        return mapCharges;
    }

    public static MinorNumberDialogFragment newInstance(ArrayList<String> minorNumbers) {
        MinorNumberDialogFragment fragment = new MinorNumberDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("items", minorNumbers);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each entry must be a JSON object with string fields "minor" and "seqNo"; a bad entry
        // throws JSONException, which is caught per entry, so that entry is skipped and the rest
        // still load.
        List<String> minorNumbers = getArguments().getStringArrayList("items");
        for (String str : minorNumbers) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(str);
                items.add(createItem(jsonObject.getString("minor"), jsonObject.getString("seqNo")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_minor_number, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_dialog_minor_number);
        RelativeLayout cancelButton = (RelativeLayout) view.findViewById(R.id.rl_dialog_minor_number_cancel);
        SimpleAdapter adapter = new SimpleAdapter(
                getContext(),
                items,
                R.layout.item_minor_number,
                new String[]{"minor", "desc"},
                new int[]{R.id.tv_dialog_minor_number, R.id.tv_dialog_minor_number_desc});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes items directly, which holds because the adapter was built
                // over this same list.
                data.putExtra("minor", items.get(position).get("minor"));
                getTargetFragment().onActivityResult(MinorNumberDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                getTargetFragment().onActivityResult(MinorNumberDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, data);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Back presses and outside taps no longer end the dialog, so leaving it goes through the
        // row or cancel handlers.
        setCancelable(false);

        //show在底部
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Bottom gravity on the window attributes anchors the dialog to the lower edge of the
        // screen.
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
        return dialog;
    }
}
