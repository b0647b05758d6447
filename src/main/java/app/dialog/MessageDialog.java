/*
 * Shows a full-width alert at the top of the screen describing a permission drawn from the given
 * item list. The constructor only stores the context and items. show() maps the items through
 * PermissionInfo.infoList, takes the first entry's title and description, builds and shows a
 * non-cancelable AlertDialog, then swaps in its own layout and fills the text views. dismiss()
 * closes the dialog only while it is showing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import permission.PermissionInfo;

import com.zennelia.chinaunicom.wxh.android.R;

public class MessageDialog {
    private AlertDialog dialog = null;
    private Context context;
    private List<String> items;
    private String title;
    private String message;

    public MessageDialog(Context context, List<String> items) {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        this.context = context;
        this.items = items;
    }

    public void show() {
        // If infoList returns an empty list, title and message keep their earlier values (null on
        // the first call), and those values are what the views display.
        List<PermissionInfo> infoList = PermissionInfo.infoList(items);
        // 展示第一条
        if (!infoList.isEmpty()) {
            title = infoList.get(0).title;
            message = infoList.get(0).description;
        }
        dialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is shown before its content is replaced, because AlertDialog installs its own
        // layout when first shown; setting content afterwards overrides it.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Width fills the screen and height wraps the content. With zero decor padding and TOP
            // gravity, the panel sits flush at the top.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.layout_message_dialog);
        ImageView mIcon = window.findViewById(R.id.icon);
        TextView mTitle = window.findViewById(R.id.title);
        TextView mMessage = window.findViewById(R.id.message);
        mTitle.setText(title);
        mMessage.setText(message);
    }

    /**
     * Does nothing if show() was never called or the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
