package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.List;
import java.util.Map;

/**
 * The dial pad keys: each item's "ItemImage" drawable (a pressed-state selector) goes into the key
 * image, with the item's "key" written over it.
 */
public class HighlightSimpleAdapter extends SimpleAdapter {

    public HighlightSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Object key = ((Map<?, ?>) getItem(position)).get("key");
        ((TextView) view.findViewById(R.id.ItemKey)).setText(key == null ? "" : key.toString());
        return view;
    }
}
