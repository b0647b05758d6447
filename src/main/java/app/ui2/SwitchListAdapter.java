package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import app.model.OrderInfo;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.ArrayList;

/**
 * Rows of the home screen's minor-number list: sequence, number, alias, a power switch, a "more"
 * entry and, for a number that can still get the AI service, an upgrade entry. Actions go to the
 * listener given through setOnActionListener.
 */
public class SwitchListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OrderInfo> orders;
    private OnSwitchActionListener listener;

    public SwitchListAdapter(Context context, ArrayList<OrderInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOnActionListener(OnSwitchActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_minor_switch, parent, false);
        }
        final OrderInfo order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.item_minor_seq)).setText("小号" + order.getId());
        ((TextView) convertView.findViewById(R.id.item_minor_number)).setText(order.getName());
        ((TextView) convertView.findViewById(R.id.item_minor_alias)).setText(order.getSign());

        // Code "0" is a powered-off number. The switch shows the stored state; a tap asks for
        // the other one, and the list is redrawn once the server has accepted it.
        final Switch power = convertView.findViewById(R.id.item_minor_power);
        final boolean on = !"0".equals(order.getCode());
        power.setChecked(on);
        power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                power.setChecked(on);
                if (listener != null) {
                    listener.onPowerToggled(order, on ? "0" : "1");
                }
            }
        });

        convertView.findViewById(R.id.item_minor_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked(order);
                }
            }
        });

        // The same rule as the home screen's upgrade banner: type 1 and status 0.
        TextView ai = convertView.findViewById(R.id.item_minor_ai);
        ai.setVisibility(order.getType() == 1 && order.getStatus() == 0 ? View.VISIBLE : View.GONE);
        ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAiRequested(order);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(order);
                }
            }
        });
        return convertView;
    }

    public interface OnSwitchActionListener {
        void onItemClicked(OrderInfo order);

        void onMoreClicked(OrderInfo order);

        void onPowerToggled(OrderInfo order, String switchType);

        void onAiRequested(OrderInfo order);
    }
}
