/*
 * Runs a ContentResolver query that a CancelSignalProvider can cancel. On API 16 and later, the
 * provider's signal object is cast to CancellationSignal and handed to the platform, and a
 * platform OperationCanceledException is rethrown as QueryCanceledException. On older versions,
 * the signal is checked once before the query starts.
 */
package compat.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import cancellation.CancelSignalProvider;
import cancellation.QueryCanceledException;

public final class QueryCompat
{
    public static Cursor query(final ContentResolver contentResolver, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final CancelSignalProvider cancelSignalProvider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // getSignalObject has to return a CancellationSignal or null, or the cast throws
                // ClassCastException. A null provider runs the query with no cancellation.
                return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder, (CancellationSignal)((cancelSignalProvider != null) ? cancelSignalProvider.getSignalObject() : null));
            }
            catch (Exception ex) {
                if (ex instanceof OperationCanceledException) {
                    throw new QueryCanceledException();
                }
                // Any other exception passes through unchanged. Java's precise rethrow lets this
                // compile, because the try block throws only unchecked exceptions.
                throw ex;
            }
        }
        // Older platforms cannot cancel the query itself, so only check the signal beforehand
        if (cancelSignalProvider != null) {
            cancelSignalProvider.checkCanceled();
        }
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
