/*
 * Builds list rows of OrderInfo records by hand, reusing recycled row views, and sends button taps
 * to a RecordListener. Each getView rebinds the texts, the visibility of the second button and
 * both click handlers. This way a recycled row never acts on the record it showed before.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.OrderInfo;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;

/**
 * One row per sub-number: its sequence, number and alias, a remove button and, for a number whose
 * informed card is still due (mode 2), a button to upload the card photo.
 */
public class RecordListAdapter extends BaseAdapter {

    public interface RecordListener {
        void onCallClicked(OrderInfo record);

        void onActionClicked(OrderInfo record);
    }

    private final Context context;
    private final ArrayList<OrderInfo> records;
    private RecordListener listener;

    public RecordListAdapter(Context context, ArrayList<OrderInfo> records) {
        this.context = context;
        this.records = records;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when records are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record_list, parent, false);
        }
        // The record is captured for the click handlers at bind time.
        final OrderInfo record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_seq)).setText("小号" + record.getId());
        ((TextView) convertView.findViewById(R.id.tv_record_number)).setText(record.getName());
        ((TextView) convertView.findViewById(R.id.tv_record_alias)).setText(record.getSign());

        // The remove button reports through onCallClicked.
        convertView.findViewById(R.id.btn_record_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCallClicked(record);
                }
            }
        });
        View repairButton = convertView.findViewById(R.id.btn_record_repair);
        // Visibility is set on every bind, since a reused row may come from a mode 2 record. The
        // handler is attached even while the button is hidden.
        repairButton.setVisibility(record.getMode() == 2 ? View.VISIBLE : View.GONE);
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClicked(record);
                }
            }
        });
        return convertView;
    }
}
