/*
 * Modal dialog that lists the title and description of each PermissionInfo it was given and offers
 * a single confirm button. onCreate inflates the layout, stretches the window to full width, and
 * turns off back-press and outside-touch dismissal. It then binds the list adapter and the confirm
 * handler, so confirming is the only way out. Confirming dismisses the dialog and then calls the
 * callback's onConfirm if a callback was passed.
 */
package permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.List;

/**
 * 权限说明框
 */
class PermissionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private List<PermissionInfo> items;
    private ListView listView;
    private PermissionAdapter adapter;
    private PermissionCallback callback;

    public PermissionDialog(Context context, List<PermissionInfo> items, PermissionCallback callback) {
        super(context, R.style.PermissionDialogStyle);
        this.callback = callback;
        this.items = items;
        this.context = context;
    }

    private void initAdapter() {
        // The item layout must contain tv_title and tv_description, which getView looks up.
        adapter = new PermissionAdapter(this.context, R.layout.item_permission_item, this.items);
        listView.setAdapter(adapter);
    }


    private void initViews() {
        listView = findViewById(R.id.lv_root);
        initAdapter();
        // initViews must run after setContentView in onCreate, otherwise findViewById finds no
        // views.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> onConfirmClicked(v));
    }

    private void onConfirmClicked(View v) {
        this.dismiss();
        if (callback != null) {
            callback.onConfirm();
        }
    }

    private void configureWindow() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // Full width, with the height sized to the list content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        configureWindow();
        // Both calls are needed: setCancelable(false) blocks the back key and
        // setCanceledOnTouchOutside(false) blocks taps outside the window.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initViews();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * The adapter is a raw ArrayAdapter, so getItem returns Object and needs the cast to
     * PermissionInfo.
     */
    public class PermissionAdapter extends ArrayAdapter {

        private int layoutResId;

        public PermissionAdapter(Context context, int layoutRes, List<PermissionInfo> infos) {
            super(context, layoutRes, infos);
            this.layoutResId = layoutRes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PermissionInfo info = (PermissionInfo) getItem(position);
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so one is inflated and its two
            // text views are cached in a ViewHolder tag. Recycled rows reuse that tag and only
            // receive new text.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.tv_title);
                viewHolder.descriptionView = convertView.findViewById(R.id.tv_description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(info.title);
            viewHolder.descriptionView.setText(info.description);

            return convertView;
        }
    }

    class ViewHolder {
        TextView titleView;
        TextView descriptionView;
    }


}
