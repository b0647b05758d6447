/*
 * SimpleAdapter binds each map to its row. getView then wires the row's SMS button to the listener
 * with that row's number.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.List;
import java.util.Map;

/**
 * A contact's phone numbers. The row itself places a call (the list's item click); the SMS button
 * of a row reports its "phoneno" to the OnPhoneClickListener.
 */
public class PhoneListAdapter extends SimpleAdapter {

    public interface OnPhoneClickListener {
        void onPhoneSelected(String phoneNo);
    }

    private OnPhoneClickListener onPhoneClickListener;

    public PhoneListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public void setOnPhoneClickListener(OnPhoneClickListener listener) {
        this.onPhoneClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The number is taken when the row is bound and kept in the click handler, so a recycled
        // row always reports its current item. The value must be a String or null for the cast on
        // tap.
        final Object phoneNo = ((Map<?, ?>) getItem(position)).get("phoneno");
        view.findViewById(R.id.btnPhoneSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (onPhoneClickListener != null) {
                    onPhoneClickListener.onPhoneSelected((String) phoneNo);
                }
            }
        });
        return view;
    }
}
