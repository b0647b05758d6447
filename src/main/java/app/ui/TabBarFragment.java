/*
 * Draws a four-tab bar (call, SMS, contacts, me) and reports taps to a listener. bindViews looks
 * up each tab's container, icon and label, routes clicks on all four containers to onClick, and
 * marks the "me" tab active at startup. onClick passes the clicked view's id, not a tab name, to
 * the OnTabSelectedListener. The host must therefore call setOnTabSelectedListener before the
 * first tap, and must itself call setTabSelected to change which tab looks active.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.android.R;

public class TabBarFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout callTab;
    private RelativeLayout smsTab;
    private RelativeLayout contactTab;
    private RelativeLayout meTab;
    private TextView callLabel;
    private TextView smsLabel;
    private TextView contactLabel;
    private TextView meLabel;

    private ImageView callIcon;
    private ImageView smsIcon;
    private ImageView contactIcon;
    private ImageView meIcon;
    /**
     * Receives the id of each tapped tab container. onClick dereferences it directly, so it has to
     * be set before any tap.
     */
    private OnTabSelectedListener tabListener;

    private void bindViews(View v) {
        this.callTab = v.findViewById(R.id.call_tab);
        this.smsTab = v.findViewById(R.id.sms_tab);
        this.contactTab = v.findViewById(R.id.contact_tab);
        this.meTab = v.findViewById(R.id.me_tab);
        this.callTab.setOnClickListener(this);
        this.smsTab.setOnClickListener(this);
        this.contactTab.setOnClickListener(this);
        this.meTab.setOnClickListener(this);
        this.callIcon = v.findViewById(R.id.call_tab_icon);
        this.smsIcon = v.findViewById(R.id.sms_tab_icon);
        this.contactIcon = v.findViewById(R.id.contact_tab_icon);
        this.meIcon = v.findViewById(R.id.me_tab_icon);
        this.callLabel = v.findViewById(R.id.call_tab_label);
        this.smsLabel = v.findViewById(R.id.sms_tab_label);
        this.contactLabel = v.findViewById(R.id.contact_tab_label);
        this.meLabel = v.findViewById(R.id.me_tab_label);
        // Only the "me" tab is highlighted here; the other three keep whatever icons and colors
        // the layout defines.
        setTabSelected("meFragment", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabbar, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The id is call_tab, sms_tab, contact_tab or me_tab, since only those containers have
        // this listener.
        this.tabListener.onTabSelected(v.getId());
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        this.tabListener = l;
    }

    /**
     * tab names a fragment ("callFragment", "smsFragment", "contactFragment" or "meFragment");
     * status 0 means active and 1 means normal. Each call touches one tab only, so switching takes
     * two calls, for example setTabSelected("meFragment", 1) and then
     * setTabSelected("callFragment", 0). Unknown names or other status values change nothing.
     */
    public void setTabSelected(String tab, int status) {
        if (tab.equals("callFragment")) {
            if (status == 0) {
                this.callIcon.setImageResource(R.drawable.call_icon_active);
                this.callLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_active));
            } else if (status == 1) {
                this.callIcon.setImageResource(R.drawable.call_icon_normal);
                this.callLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_normal));
            }
        } else if (tab.equals("smsFragment")) {
            if (status == 0) {
                this.smsIcon.setImageResource(R.drawable.message_icon_active);
                this.smsLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_active));
            } else if (status == 1) {
                this.smsIcon.setImageResource(R.drawable.message_icon_normal);
                this.smsLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_normal));
            }
        } else if (tab.equals("contactFragment")) {
            if (status == 0) {
                this.contactIcon.setImageResource(R.drawable.person_icon_active);
                this.contactLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_active));
            } else if (status == 1) {
                this.contactIcon.setImageResource(R.drawable.person_icon_normal);
                this.contactLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_normal));
            }
        } else if (tab.equals("meFragment")) {
            if (status == 0) {
                this.meIcon.setImageResource(R.drawable.my_icon_active);
                this.meLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_active));
            } else if (status == 1) {
                this.meIcon.setImageResource(R.drawable.my_icon_normal);
                this.meLabel.setTextColor(getResources().getColor(R.color.tab_item_text_color_normal));
            }
        }
    }

    /**
     * Implemented by the host to learn which tab container was clicked.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int i);
    }
}
