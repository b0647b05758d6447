/*
 * Lazily created singleton that keeps at most one permission dialog referenced, turning permission
 * strings into PermissionInfo rows and dismissing any previous dialog before showing a new one.
 */
package permission;

import android.content.Context;

import java.util.List;

public class PermissionDialogHelper {

    private PermissionDialog dialog;

    private static class InstanceHolder {
        private static final PermissionDialogHelper INSTANCE = new PermissionDialogHelper();
    }

    private PermissionDialogHelper() {
    }

    public static PermissionDialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void show2(Context context, List<String> items, PermissionCallback callback) {
        if (dialog != null) {
            dialog.dismiss();
        }
        List<PermissionInfo> list = PermissionInfo.infoList(items);
        dialog = new PermissionDialog(context, list, callback);
        // Dropped once dismissed, so the helper does not keep a finished activity.
        dialog.setOnDismissListener(d -> {
            // The identity check stops a late dismiss of a replaced dialog from clearing the field
            // that now holds the new one.
            if (dialog == d) dialog = null;
        });
        dialog.show();
    }

}
