package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of power on/off slots built from BusinessHours.toMap(): "weekly", "opentime", "closetime"
 * and "valid". Each row binds itself; a tap reports the row and the switch reports the wished
 * state, while the shown state follows the data until the caller changes it.
 */
public class OpenTimeAdapter extends SimpleAdapter {

    public interface OpenTimeItemListener {
        void onItemClick(int position);

        void onValidChanged(int position, boolean isOpen);
    }

    private final ArrayList<HashMap<String, Object>> data;
    private OpenTimeItemListener listener;

    public OpenTimeAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    public void setListener(OpenTimeItemListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> item = data.get(position);

        ((TextView) view.findViewById(R.id.tv_weekly)).setText((String) item.get("weekly"));
        ((TextView) view.findViewById(R.id.tv_open_time)).setText((String) item.get("opentime"));
        ((TextView) view.findViewById(R.id.tv_close_time)).setText((String) item.get("closetime"));

        Switch validSwitch = view.findViewById(R.id.sw_valid);
        // Set without a listener so that binding never reports a change.
        validSwitch.setOnCheckedChangeListener(null);
        validSwitch.setChecked(Boolean.TRUE.equals(item.get("valid")));
        validSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onValidChanged(position, isChecked);
                }
                // Back to the stored state; the row changes once the server has accepted it.
                notifyDataSetChanged();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return view;
    }
}
