/*
 * Shows the permission dialog for CALL_PHONE plus an unknown permission name and checks that only
 * the known one gets a row with its title and description, and that confirming calls back once and
 * dismisses the dialog.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.android.R;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void listsKnownPermissionsAndCallsBackOnConfirm() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicInteger confirmed = new AtomicInteger();
        PermissionDialogHelper.getInstance().show2(activity,
                Arrays.asList(Manifest.permission.CALL_PHONE, "no.such.permission"), confirmed::incrementAndGet);

        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_root);
        // Two names go in but the unknown one is dropped, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        // The row is built straight from the adapter, without relying on the ListView's layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("拨打电话", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("App用于小号呼出", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());

        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming calls the callback exactly once.
        assertEquals(1, confirmed.get());
        assertFalse(dialog.isShowing());
    }
}
