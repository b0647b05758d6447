/*
 * Shows a list of strings in rows, each with a delete button that reports its row's string to an
 * OnItemClickListener. setItems can replace the list.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;

/**
 * One row per number, each with a delete action that reports the number to the listener.
 */
public class StringListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemSelected(String blackNumber);
    }

    private final Context context;
    private ArrayList<String> items;
    private OnItemClickListener listener;

    public StringListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the list as it is (callers may pass the list already held) and redraws.
     */
    public void setItems(ArrayList<String> items) {
        // The list is not copied, so changes made to it elsewhere show after the next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem and getView are only called for positions below this
        // count.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_string_list, parent, false);
        }
        // The string is captured on each bind, so a recycled row's button reports the string it
        // now shows.
        final String number = items.get(position);
        TextView numberText = convertView.findViewById(R.id.tv_item_text);
        numberText.setText(number);
        View deleteButton = convertView.findViewById(R.id.btn_item_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (listener != null) {
                    listener.onItemSelected(number);
                }
            }
        });
        return convertView;
    }
}
