/*
 * Checks QueryCompat.query against a provider registered under the lib.test authority, and
 * PermissionChecker.checkSelfPermission against Robolectric's permission grants. RowsProvider
 * answers every query with a one-row, one-column cursor, after first letting a passed
 * CancellationSignal throw if it has been cancelled. The query test passes the library's
 * CancelSignalProvider rather than a platform signal, and expects a cancelled one to surface as
 * QueryCanceledException.
 */
package compat.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;

import cancellation.CancelSignalProvider;
import cancellation.QueryCanceledException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryCompatTest {

    private static final Uri URI = Uri.parse("content://lib.test/rows");

    /**
     * Only query has behaviour; the write methods and getType do nothing and return null or 0.
     */
    public static class RowsProvider extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o, CancellationSignal signal) {
            // The platform signal throws android.os.OperationCanceledException here; the test
            // passes only if the caller of QueryCompat gets QueryCanceledException instead.
            if (signal != null) signal.throwIfCanceled();
            MatrixCursor c = new MatrixCursor(new String[]{"n"});
            c.addRow(new Object[]{1});
            return c;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return query(uri, p, s, a, o, null); }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues v) { return null; }

        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void runsUntilCancelledThenThrowsItsOwnException() {
        Robolectric.setupContentProvider(RowsProvider.class, "lib.test");
        Application app = RuntimeEnvironment.getApplication();
        CancelSignalProvider signal = new CancelSignalProvider();
        // Before cancel the query runs and the single row comes back, giving a count of 1.
        assertEquals(1, QueryCompat.query(app.getContentResolver(), URI, null, null, null, null, signal).getCount());
        signal.cancel();
        try {
            QueryCompat.query(app.getContentResolver(), URI, null, null, null, null, signal);
            // Reached only when no exception was thrown; an AssertionError is not caught by the
            // QueryCanceledException handler, so it fails the test.
            throw new AssertionError("no exception");
        } catch (QueryCanceledException expected) {
        }
    }

    @Test
    public void permissionCheckFollowsGrants() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric grants nothing at first, so the check reports denied until grantPermissions
        // adds READ_CONTACTS.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionChecker.checkSelfPermission(app, Manifest.permission.READ_CONTACTS));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionChecker.checkSelfPermission(app, Manifest.permission.READ_CONTACTS));
    }
}
